/*
 * Lays tabs out as a row of equal-width children and keeps one of them selected. Each tab's click
 * calls setCurrentItem with the index the tab was added at. That call swaps the selected states
 * and reports the change to the listener.
 */
package com.tordarex.muyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of BottomBarTabs with equal widths. Exactly one tab is selected at a time.
 */
public class BottomBar extends LinearLayout {

    /**
     * Starts at 0, matching addItem, which selects only the first tab.
     */
    private int mCurrentPosition;
    private OnTabSelectedListener mListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(BottomBarTab tab) {
        // The index is the child count at add time. It matches getItem only while tabs are added
        // through here and never removed.
        final int position = getChildCount();
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        tab.setSelected(position == 0);
        // Width 0 with weight 1 shares the row equally; four tabs get a quarter each.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public BottomBarTab getItem(int index) {
        return (BottomBarTab) getChildAt(index);
    }

    public void setCurrentItem(int position) {
        // Clicking the current tab only reports a reselect. The listener must be set before any
        // tab can be clicked.
        if (position == mCurrentPosition) {
            mListener.onTabReselected(position);
            return;
        }
        int prePosition = mCurrentPosition;
        mCurrentPosition = position;
        getItem(prePosition).setSelected(false);
        getItem(position).setSelected(true);
        mListener.onTabSelected(position, prePosition);
        mListener.onTabUnselected(prePosition);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
