/*
 * Holds process-wide state in static fields: the server's app info sections, a pending
 * notification bundle, the WeChat API object, the application context and the current
 * MainFragment. init must run before getContext and anything built on it, such as getVersionCode,
 * AppConfig and SharedPreferencesUtils; MyApplication calls it first in onCreate. The other
 * helpers call a phone number, preview images full-screen, and save a bitmap into the public
 * Pictures folder.
 */
package com.tordarex.muyi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.model.Ad;
import com.tordarex.muyi.model.App;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.model.Tabs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppUtils {

    // Filled by SplashActivity from the server's app info.
    public static App app;
    public static Ad ad;
    public static Cover cover;
    public static Tabs tabs;

    /**
     * Set by PushReceiver when MainActivity is not attached, so the notification's extras outlive
     * the receiver.
     */
    public static Bundle notificationParams;

    /**
     * Created and registered in MyApplication.onCreate. WXPayEntryActivity passes its callback
     * intents through it.
     */
    public static IWXAPI WXAPI;

    /**
     * Always the application context, because init stores getApplicationContext, so holding it
     * statically keeps no activity alive.
     */
    private static Context context;
    /**
     * Read by PushReceiver and Router. Router.handle expects it to be set.
     */
    private static MainFragment mainFragment;

    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static MainFragment getMainFragment() {
        return mainFragment;
    }

    public static void setMainFragment(MainFragment mainFragment) {
        AppUtils.mainFragment = mainFragment;
    }

    public static int getVersionCode() {
        try {
            // Returns the installed versionCode of this package, or 0 if the package manager
            // cannot find the package.
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Needs the CALL_PHONE permission. A non-empty prompt is confirmed first.
     */
    public static void callPhone(final Activity activity, String number, String prompt) {
        // ACTION_CALL places the call directly instead of opening the dialer. The number goes into
        // the tel: uri unchanged.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // A null prompt and an empty prompt both skip the confirmation dialog.
        if (StringUtils.isNotEmpty(prompt)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(prompt);
            builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Full-screen pager over the images, starting at index. Tapping an image closes it.
     */
    public static void previewImages(final Activity activity, final List<String> urls, int index) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager viewPager = new ViewPager(activity);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Each page's url is loaded only when the pager builds that page, and Glide ties
                // the load to the activity's lifecycle.
                Glide.with(activity).load(urls.get(position)).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Drops pages the pager no longer keeps, so only the pages near the current one
                // stay in the container.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so there are pages to move to; ViewPager clamps an out-of-range
        // index to the nearest page.
        viewPager.setCurrentItem(index);
        dialog.setContentView(viewPager);
        dialog.show();
    }

    /**
     * Saves the bitmap as a JPEG in Pictures/album, named by the current time.
     */
    public static File saveImageToAlbum(Bitmap bitmap, String album) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws, and the method returns null.
        dir.mkdirs();
        // The file is named by the current millisecond, for example 1234567890123.jpg, so two
        // saves in the same millisecond target the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality. try-with-resources closes the stream on success and
            // on failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
