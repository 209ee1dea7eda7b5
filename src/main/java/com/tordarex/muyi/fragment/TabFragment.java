package com.tordarex.muyi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A WebFragment shown as a bottom bar tab. Tab pages have no swipe-back.
 */
public class TabFragment extends WebFragment {

    public static TabFragment newInstance(String url) {
        return withUrl(new TabFragment(), url);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
    }
}
