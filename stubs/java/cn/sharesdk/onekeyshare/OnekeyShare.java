// Stand-in for the share service's OnekeyShare. No share service can be reached here: the dialog
// only shows what would be shared, then reports an error or a cancel, never a completed share.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        // Nothing to authorize in the stand-in.
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // The listener always gets a Platform named "OnekeyShare", whereas the real class passes
        // the platform the user shared to.
        final Platform platform = new Platform("OnekeyShare");
        StringBuilder message = new StringBuilder();
        // titleUrl is stored but left out of the message and never used.
        for (String part : new String[]{text, url, imageUrl}) {
            if (part != null && !part.isEmpty()) {
                message.append(message.length() > 0 ? "\n" : "").append(part);
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onError(platform, Platform.ACTION_SHARE,
                                    new IllegalStateException("The share service is not available"));
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel(platform, Platform.ACTION_SHARE);
                        }
                    }
                })
                .show();
    }
}
