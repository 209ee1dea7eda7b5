/*
 * Shows the guide: one GuideFragment per image in AppUtils.cover, paged in a ViewPager with a
 * depth transition and a page indicator. Only the last page takes clicks, and that click leaves
 * the guide.
 */
package com.tordarex.muyi.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.StatusBarUtils;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {


    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private List<Fragment> mFragment = new ArrayList<Fragment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);

        StatusBarUtils.setStatusBarLayoutStyle(this);


        mViewPager = (ViewPager) findViewById(R.id.viewpager);


        int imageCount = AppUtils.cover.getImages().size();
        for (int i = 0; i < imageCount; i++) {
            GuideFragment guideFragment = new GuideFragment();
            guideFragment.setImageUrl(AppUtils.cover.getImages().get(i));
            // Only index imageCount - 1 gets a click handler; with three images, pages 0 and 1 are
            // view-only and page 2 is the exit. With no images the pager is empty.
            guideFragment.setImageClickEnabled(i == imageCount - 1);
            mFragment.add(guideFragment);
        }


        // Returns the prebuilt fragments by position instead of creating new ones.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }
        };
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(mAdapter);
        PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setViewPager(mViewPager);
    }
}
