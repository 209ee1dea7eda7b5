/*
 * Checks how push broadcasts open a page. A message in the foreground first asks through a dialog.
 * A notification opened while the app runs goes straight to a WebFragment in MainActivity. One
 * opened before launch starts SplashActivity and is replayed after the launch. The opened page is
 * read from the WebFragment's url argument.
 */
package com.tordarex.muyi;

import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.fragment.WebFragment;
import com.tordarex.muyi.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: push message in the foreground, notification opened while running and before launch. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String URL = "http://127.0.0.1:" + Phone.PORT + "/mine.html";
    private final Phone phone = new Phone();

    @Before
    public void setUp() throws Exception {
        phone.serve(Phone.DATA.resolve("app.json"));
    }

    @After
    public void tearDown() {
        phone.stopServer();
    }

    private void push(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action).putExtra(EXTRA_EXTRA, "{\"url\":\"" + URL + "\"}"));
    }

    private String webUrl() {
        MainActivity main = phone.find(MainActivity.class);
        WebFragment web = main == null ? null : main.findFragment(WebFragment.class);
        // Null when MainActivity or its WebFragment is absent, so a dismissed message reads as
        // null.
        return web == null ? null : web.getArguments().getString("url");
    }

    @Test
    public void messageInForegroundAsksThenShows() throws Exception {
        phone.launch(2500);
        push(ACTION_MESSAGE_RECEIVED);
        phone.run(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新的推送消息！是否显示？", shadowOf(dialog).getMessage().toString());
        // The neutral button closes the message without opening the page.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        phone.run(300);
        assertNull(webUrl());

        push(ACTION_MESSAGE_RECEIVED);
        phone.run(100);
        // Each message brings its own dialog, and the assignment inside the check keeps the new
        // one.
        assertNotSame(dialog, dialog = ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.run(300);
        assertEquals(URL, webUrl());
    }

    @Test
    public void notificationOpenedWhileRunningIsRouted() throws Exception {
        phone.launch(2500);
        push(ACTION_NOTIFICATION_OPENED);
        phone.run(300);
        assertEquals(URL, webUrl());
        // Routing reuses the running MainActivity rather than starting again from the splash.
        assertNull(phone.find(SplashActivity.class));
    }

    @Test
    public void notificationOpenedBeforeLaunchIsReplayed() throws Exception {
        push(ACTION_NOTIFICATION_OPENED);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // The broadcast is handled outside any activity, so the start needs a new task.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The opened notification is held here until the launched app replays it.
        assertNotNull(AppUtils.notificationParams);

        phone.launch(0);
        // Polls for the page for up to 20 runs of Phone.run(250).
        for (int t = 0; t < 5000 && webUrl() == null; t += 250) phone.run(250);
        assertEquals(URL, webUrl());
        // Cleared once replayed, so the page opens only once.
        assertNull(AppUtils.notificationParams);
    }
}
