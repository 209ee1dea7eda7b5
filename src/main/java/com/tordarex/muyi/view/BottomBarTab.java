/*
 * Builds a vertical tab with a 24dp icon above an 11sp title. Both are redrawn by applyState from
 * the selected state whenever a colour, a bitmap or the state itself changes. Until a bitmap is
 * set, the icon shows the resource given to the constructor.
 */
package com.tordarex.muyi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One bottom bar button: an icon above a title. Colours and bitmaps follow the selected state.
 */
public class BottomBarTab extends LinearLayout {

    private ImageView mIcon;
    private TextView mTitle;
    /**
     * Kept so that applyState can fall back to the resource when no bitmap is set.
     */
    private int mIconRes;
    private int mNormalColor;
    private int mSelectedColor;
    private Bitmap mNormalBitmap;
    private Bitmap mSelectedBitmap;

    public BottomBarTab(Context context, int iconRes, CharSequence title) {
        super(context);
        mIconRes = iconRes;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // The icon is a fixed square, so a bitmap of another size is fitted into it by the
        // ImageView.
        int iconSize = dp(24);
        mIcon = new ImageView(context);
        mIcon.setImageResource(iconRes);
        addView(mIcon, new LayoutParams(iconSize, iconSize));

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(11);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(2);
        addView(mTitle, titleParams);

        // Until the colours are set, both states keep the TextView's default colour.
        mNormalColor = mSelectedColor = mTitle.getCurrentTextColor();
    }

    public void setTabNormalColor(int color) {
        mNormalColor = color;
        // Each setter redraws at once, so colours and bitmaps can be set before or after the tab
        // is selected.
        applyState();
    }

    public void setTabSelectedColor(int color) {
        mSelectedColor = color;
        applyState();
    }

    public void setTabNormalBitmap(Bitmap bitmap) {
        mNormalBitmap = bitmap;
        applyState();
    }

    public void setTabSelectedBitmap(Bitmap bitmap) {
        mSelectedBitmap = bitmap;
        applyState();
    }

    @Override
    public void setSelected(boolean selected) {
        // The state is stored first because applyState reads it back through isSelected.
        super.setSelected(selected);
        applyState();
    }

    private void applyState() {
        boolean selected = isSelected();
        mTitle.setTextColor(selected ? mSelectedColor : mNormalColor);
        // A selected tab without its own bitmap shows the normal one; with neither, iconRes shows.
        Bitmap bitmap = selected && mSelectedBitmap != null ? mSelectedBitmap : mNormalBitmap;
        if (bitmap != null) {
            mIcon.setImageBitmap(bitmap);
        } else {
            // Also restores the resource after the bitmaps have been set back to null.
            mIcon.setImageResource(mIconRes);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 24dp at density 1.5 is 36, plus 0.5 makes 36.5, which
        // truncates to 36.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
