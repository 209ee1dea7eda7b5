/*
 * Base fragment built on the swipe-back fragment type, adding a findViewById shortcut that
 * searches the fragment's own view.
 */
package com.tordarex.muyi.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public class BaseFragment extends SwipeBackFragment {


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Works only between onCreateView and view destruction, since getView() returns null outside
     * that span.
     */
    public View findViewById(int id){
        return getView().findViewById(id);
    }
}
