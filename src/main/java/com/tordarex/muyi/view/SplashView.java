/*
 * Shows a full-screen image over the activity's content, with a skip button that counts down once
 * a second. The view ends by timeout, by skip or by an image click, and dismiss lets only the
 * first of these reach the listener. showSplashView reads the image from a file in the app's files
 * folder, or falls back to a drawable. updateSplashData fills that file and the stored click url
 * for later launches. The countdown runs on a Handler of the creating thread's looper and is
 * cancelled on dismiss.
 */
package com.tordarex.muyi.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Splash ad laid over the activity's content, with a skip button counting down the seconds left.
 * The image is the one saved by an earlier updateSplashData, so a new ad shows from the next launch.
 */
public class SplashView extends FrameLayout {

    private static final String IMAGE_FILE = "splash_ad.jpg";
    private static final String KEY_URL = "SplashUrl";
    private static final String KEY_VERSION = "SplashVer";

    /**
     * Bound to the looper of the thread that builds the view, so ticks and clicks run on the same
     * thread.
     */
    private final Handler mHandler = new Handler();
    private final TextView mSkipView;
    private final OnSplashViewActionListener mListener;
    private int mSecondsLeft;
    private boolean mDismissed;

    private final Runnable mCountdown = new Runnable() {
        @Override
        public void run() {
            // Counts down from durationSeconds. With 3, the button shows 3, then 2 after one
            // second and 1 after two, and the view closes after three.
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                // Reports a timeout rather than a skip, and only when no click has already
                // dismissed the view.
                if (dismiss()) {
                    mListener.onSplashViewDismiss(false);
                }
            } else {
                updateSkipText();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private SplashView(Activity activity, int durationSeconds, Bitmap bitmap, Integer defaultImageRes,
                       final String actionUrl, OnSplashViewActionListener listener) {
        super(activity);
        mListener = listener;
        mSecondsLeft = durationSeconds;

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Unboxes defaultImageRes. showSplashView only gets here with a null bitmap when that
            // resource is non-null.
            imageView.setImageResource(defaultImageRes);
        }
        if (StringUtils.isNotEmpty(actionUrl)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the url is reported only if neither the countdown nor
                    // skip has already ended the view.
                    if (dismiss()) {
                        mListener.onSplashImageClick(actionUrl);
                    }
                }
            });
        }
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSkipView = new TextView(activity);
        mSkipView.setTextColor(Color.WHITE);
        mSkipView.setTextSize(14);
        mSkipView.setBackgroundColor(0x66000000);
        mSkipView.setPadding(dp(12), dp(6), dp(12), dp(6));
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismiss()) {
                    mListener.onSplashViewDismiss(true);
                }
            }
        });
        // The top margin keeps the button clear of a translucent status bar.
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.topMargin = dp(32);
        skipParams.rightMargin = dp(16);
        addView(mSkipView, skipParams);
        // Sets the first number before the countdown's first tick.
        updateSkipText();
    }

    public static void showSplashView(Activity activity, int durationSeconds, Integer defaultImageRes,
                                      OnSplashViewActionListener listener) {
        File file = getImageFile(activity);
        // A missing or undecodable file leaves bitmap null, which falls back to defaultImageRes.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null && defaultImageRes == null) {
            // Nothing to show: report at once so the caller goes on loading its pages.
            listener.onSplashViewDismiss(false);
            return;
        }
        // The click url saved together with the current image; a null or empty url leaves the
        // image without a click handler.
        String actionUrl = SharedPreferencesUtils.getString(KEY_URL, null);
        SplashView splashView = new SplashView(activity, durationSeconds, bitmap, defaultImageRes, actionUrl, listener);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Added last to android.R.id.content, so it lies above the activity's own layout.
        content.addView(splashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The first tick is a second away, so the full durationSeconds shows before the count
        // drops.
        splashView.mHandler.postDelayed(splashView.mCountdown, 1000);
    }

    /**
     * Downloads and saves the ad image when version differs from the saved one. The url and version
     * are stored only after the image is written, so a failed download is retried next launch.
     */
    public static void updateSplashData(Activity activity, String imageUrl, final String actionUrl, final int version) {
        // Skips an empty url or an unchanged version. With nothing stored, the default -1 is
        // compared, so a version of -1 never downloads.
        if (!StringUtils.isNotEmpty(imageUrl) || version == SharedPreferencesUtils.getInt(KEY_VERSION, -1)) {
            return;
        }
        final File file = getImageFile(activity);
        // Loads through the application context, so the request is not tied to the activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Writes JPEG at quality 90 whatever the source format, matching the .jpg file
                    // name.
                    resource.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                SharedPreferencesUtils.putString(KEY_URL, actionUrl);
                SharedPreferencesUtils.putInt(KEY_VERSION, version);
            }
        });
    }

    private static File getImageFile(Activity activity) {
        return new File(activity.getFilesDir(), IMAGE_FILE);
    }

    /**
     * Removes the view and stops the countdown. Returns false if already dismissed, so each
     * outcome is reported once.
     */
    private boolean dismiss() {
        if (mDismissed) {
            return false;
        }
        mDismissed = true;
        // Drops any pending tick, so a skip or click is not followed by a timeout callback.
        mHandler.removeCallbacks(mCountdown);
        ((ViewGroup) getParent()).removeView(this);
        return true;
    }

    private void updateSkipText() {
        mSkipView.setText("跳过 " + mSecondsLeft);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 12dp at density 2.75 is 33, plus 0.5 makes 33.5, which
        // truncates to 33.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String actionUrl);

        /**
         * True when the user pressed skip; false after the countdown ends or when there was no
         * image at all.
         */
        void onSplashViewDismiss(boolean initiativeDismiss);
    }
}
