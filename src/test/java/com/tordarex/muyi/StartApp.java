/*
 * Runs the app end to end and prints what it shows instead of asserting anything. Phone serves the
 * chosen JSON on loopback, then launches the app and lets it run, optionally relaunching it. The
 * test then reads the top activity, the latest alert dialog and, once MainFragment has a view,
 * every bottom-bar tab with its page URL. It ends by painting the window, and any dialog over it,
 * into a PNG. Each launch returns the Phone to use next, and stopServer comes last.
 */
package com.tordarex.muyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.tordarex.muyi.fragment.TabFragment;
import com.tordarex.muyi.view.BottomBar;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start here: the app server on loopback, then the app under Robolectric from its launcher
 * until it settles; prints what the screen shows and writes it to target/screen.png.
 * -Ddata=stubs/server/data/X.json picks the server's data; -Dlaunches=2 starts the app a second time
 * (a splash ad shows the image that the first launch stored).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone().serve(Paths.get(System.getProperty("data", "stubs/server/data/app.json")));
        phone.launch(3000).run(1500);
        // With the default of 1 the loop body never runs; -Dlaunches=3 relaunches twice, each time
        // with launch(3000) followed by run(1500).
        for (int i = Integer.getInteger("launches", 1); i > 1; i--) {
            phone = phone.relaunch(3000).run(1500);
        }
        Activity top = phone.top();
        System.out.println("== screen: " + top.getClass().getSimpleName());
        // Only the latest alert dialog is looked at, so an older one still showing goes
        // unreported.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // No tab lines are printed while the start is held before MainFragment, for example by an
        // update prompt.
        if (phone.mainFragment() != null && phone.mainFragment().getView() != null) {
            BottomBar bar = (BottomBar) phone.mainFragment().getView().findViewById(R.id.bottomBar);
            for (int i = 0; i < bar.getChildCount(); i++) {
                // Item i of the bar is read against fragments.get(i), so both are assumed to be in
                // the same order; a tab that is not hidden is the one on screen.
                TabFragment tab = phone.mainFragment().fragments.get(i);
                WebView web = (WebView) tab.getView().findViewById(R.id.webView);
                System.out.println("tab " + i + (tab.isHidden() ? "" : " (shown)") + ": "
                        + ((android.widget.TextView) bar.getItem(i).getChildAt(1)).getText()
                        + " -> " + shadowOf(web).getLastLoadedUrl());
            }
        }
        View decor = top.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, and createBitmap throws if either side is 0,
        // so the activity must have been laid out by now.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // A dialog lives in its own window, so it is drawn separately and centred over the
            // decor: a 360×640 decor and a 300×200 dialog translate by (30, 220).
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/screen.png");
        phone.stopServer();
    }
}
