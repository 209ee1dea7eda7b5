/*
 * Hosts the home screen: a bottom bar and one TabFragment per tab entry in AppUtils.tabs, each
 * loading its tab's URL resolved through URLPath. Bar items and tab fragments come from the same
 * list in the same order, so a bar position is also an index into fragments; selecting a tab shows
 * its fragment and hides the previous one. Tab icons are fetched with Glide and set on the bar as
 * they arrive. Other screens are pushed on top through openUrl, which holds one URL until onStart
 * has run, and presentFragment, which allows one presented fragment until dismissFragment.
 */
package com.tordarex.muyi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordarex.muyi.R;
import com.tordarex.muyi.model.Tab;
import com.tordarex.muyi.model.Tabs;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.URLPath;
import com.tordarex.muyi.view.BottomBar;
import com.tordarex.muyi.view.BottomBarTab;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * 1. 主页由多个TabFragment组成
 * 2. TabFragment.java对应一个网址
 */
public class MainFragment extends SupportFragment implements View.OnClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();


    private BottomBar mBottomBar;

    /**
     * Tab fragments in bar order, so index i matches bar item i; it is null until onStart has run
     * once.
     */
    public List<TabFragment> fragments;

    //只允许存在一个转场Fragment
    public SupportFragment presentFragment;

    /**
     * Only read in this class; while it is null, forwarded activity and permission results are
     * dropped.
     */
    public SupportFragment targetFragment;

    /**
     * Set by presentFragment and cleared by dismissFragment; while true, further present requests
     * are ignored.
     */
    private boolean hasPresent;

    /**
     * Becomes true in onStart; until then openUrl only stores its URL in actionUrl.
     */
    private boolean isLaunched = false;

    private List<String> tabImageQueue;

    /**
     * A single slot, so a second openUrl before launch replaces the first URL; cleared once the
     * web screen is started.
     */
    private String actionUrl;



    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: tabs are built first, and isLaunched is set before openUrl, or the pending
        // url would only be queued again.
        initFragment();
        isLaunched = true;

        if(StringUtils.isNotEmpty(actionUrl))
        {
            openUrl(actionUrl);
        }

    }

    private void initFragment() {
        // onStart runs again whenever the fragment comes back, so tabs are built only when no
        // TabFragment child exists yet; restored children are only collected.
        TabFragment tabFragment = findChildFragment(TabFragment.class);
        // First start: for each tab, two icon downloads begin and one TabFragment is made for its
        // resolved URL.
        if (tabFragment == null) {
            //初始化底栏按钮时先下载图标
            Tabs tabs = AppUtils.tabs;

            fragments = new ArrayList<>(tabs.getItems().size());
            for (int i = 0; i < tabs.getItems().size(); i++) {
                Tab tab = tabs.getItems().get(i);
                //预下载tab图片
                downloadTabImage(i, tab.getIcon());
                downloadTabImage(i, tab.getIconSelected());
                String url = URLPath.getURLPath(tab.getUrl());
                TabFragment f = TabFragment.newInstance(url);
                fragments.add(f);
            }
            // Adds every tab to tab_container at once and shows index 0; the others start hidden.
            loadMultipleRootFragment(R.id.tab_container, 0,
                    fragments.toArray(new TabFragment[fragments.size()]));
        } else if (fragments == null) {
            // Restored with this fragment: the tabs are the TabFragment children, in bar order.
            fragments = new ArrayList<>();
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof TabFragment) {
                    fragments.add((TabFragment) f);
                }
            }
        }
    }


    private void initView(View view) {
        initBottomBar(view);
    }


    //初始化底栏
    private void initBottomBar(View view) {
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        // Without tab config the bar stays empty and no selection listener is set.
        if (null != AppUtils.tabs) {
            for (Tab tab : AppUtils.tabs.getItems()) {
                // Each item starts with a bundled placeholder icon and the tab title until the
                // downloaded bitmaps arrive. Color.parseColor throws IllegalArgumentException on a
                // colour string it cannot parse.
                BottomBarTab bottomBarTab = new BottomBarTab(_mActivity, R.drawable.ic_message_white_24dp, tab.getTitle());
                bottomBarTab.setTabNormalColor(Color.parseColor(AppUtils.tabs.getTextColor()));
                bottomBarTab.setTabSelectedColor(Color.parseColor(AppUtils.tabs.getTextColorSelected()));
                mBottomBar.addItem(bottomBarTab);
            }
            mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position, int prePosition) {
                    // Bar positions index fragments directly because both were built in tab order;
                    // moving from tab 0 to tab 2 shows fragments[2] and hides fragments[0].
                    showHideFragment(fragments.get(position), fragments.get(prePosition));
                }

                @Override
                public void onTabUnselected(int position) {

                }

                @Override
                public void onTabReselected(int position) {

                }
            });
        }
    }


    @Override
    public void onClick(View view) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach targetFragment only when it is a TabFragment or WebFragment; any other
        // type, or null, drops them.
        if (targetFragment != null) {
            if (targetFragment instanceof TabFragment) {
                ((TabFragment) targetFragment).onActivityResult(requestCode, resultCode, data);
            } else if (targetFragment instanceof WebFragment) {
                ((WebFragment) targetFragment).onActivityResult(requestCode, resultCode, data);
            }
        }

    }


    @Override

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike activity results, permission results go to a target of any fragment type.
        if (targetFragment != null) {
            targetFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 下载TabIcon
     *
     * @param tabIndex
     * @param url
     */
    private void downloadTabImage(final int tabIndex, String url) {
        // The SOURCE disk cache keeps the fetched image for later loads. The SimpleTarget callback
        // fires only on success, so a failed load leaves the placeholder icon.
        Glide.with(_mActivity).load(url).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        downloadTabImageCompleted(tabIndex, url, resource);
                    }
                });
    }

    /**
     * 下载TabIcon完成
     *
     * @param tabIndex
     * @param url
     * @param bitmap
     */
    private void downloadTabImageCompleted(int tabIndex, String url, Bitmap bitmap) {
        // The slot is chosen by comparing the URL with the tab's config. If the icon and selected
        // icon share one URL, the first branch wins and both downloads set the normal bitmap.
        BottomBarTab barTab = mBottomBar.getItem(tabIndex);
        Tab tab = AppUtils.tabs.getItems().get(tabIndex);
        if (url.equals(tab.getIcon())) {
            barTab.setTabNormalBitmap(bitmap);
        } else if (url.equals(tab.getIconSelected())) {
            barTab.setTabSelectedBitmap(bitmap);
        }
    }

    /**
     * 转场
     *
     * @param toFragment
     */
    public void presentFragment(ISupportFragment toFragment) {

        // Only one presented fragment at a time: a call made before dismissFragment is logged and
        // ignored.
        if (hasPresent) {
            Log.w(TAG, "has present fragment");
            return;
        }
        // The cast needs a SupportFragment; any other ISupportFragment throws ClassCastException
        // here, before anything is started.
        presentFragment = (SupportFragment) toFragment;
        start(toFragment);
        hasPresent = true;
    }

    /**
     * 取消转场
     */
    public void dismissFragment(ISupportFragment targetFragment) {
        if (null != presentFragment) {
            // Pops the presented fragment if one exists; hasPresent is reset in every case, so
            // presenting works again afterwards.
            presentFragment.pop();
            presentFragment = null;
        }
        hasPresent = false;
    }

    /**
     * 切换底栏
     *
     * @param tabIndex
     * @param url
     * @param jsCodes
     */
    public void switchTabbar(final int tabIndex, String url, String jsCodes) {
        mBottomBar.setCurrentItem(tabIndex);


        // JavaScript takes precedence: with jsCodes set, only the target tab runs it and url is
        // ignored. With only url set, for example tabIndex 1 of three tabs, tabs 0 and 2 reload,
        // and tab 1 loads url and reloads again 100 ms later. With both empty, only the bar
        // selection changes.
        if (StringUtils.isNotEmpty(jsCodes)) {
            fragments.get(tabIndex).evaluateJavascript(jsCodes);
        } else if (StringUtils.isNotEmpty(url)) {
            for (int i = 0; i < fragments.size(); i++) {
                if (i != tabIndex) {
                    fragments.get(i).reload();
                } else {
                    fragments.get(tabIndex).loadUrl(url);
                    // new Handler() binds to the calling thread's looper, so this must run on a
                    // thread that has one, such as the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragments.get(tabIndex).reload();
                        }
                    }, 100);
                }
            }
        }
    }


    public void openUrl(String urlString) {
        // Before onStart the URL is only kept, and onStart replays it; after that, each call
        // pushes a new WebFragment at once.
        if (isLaunched) {
            WebFragment webFragment = WebFragment.newInstance(urlString);
            start(webFragment);
            actionUrl = null;
        } else {
            actionUrl = urlString;
        }
    }

}
