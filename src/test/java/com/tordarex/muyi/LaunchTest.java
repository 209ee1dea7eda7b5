/*
 * Checks the launch path. SplashActivity posts app info to the stub server, keeps the host and
 * tabs it returns, and opens MainActivity once the splash time ends. A failed request, or a reply
 * with a non-success code, shows a retry dialog whose button sends the request again.
 */
package com.tordarex.muyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import appserver.AppServer;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: launch with app info, and its retry dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stopServer();
    }

    @Test
    public void launchPostsAppInfoKeepsItAndOpensMain() throws Exception {
        // One second is still within the splash time, so the info has arrived while SplashActivity
        // stays on top.
        phone.serve(Phone.DATA.resolve("app.json")).launch(1000);
        assertTrue(AppServer.lastInfoRequest.contains("OS=Android"));
        assertTrue(AppServer.lastInfoRequest.contains("Flavor=ChaQiLianMeng"));
        assertEquals(2, AppUtils.tabs.getItems().size());
        // The host saved for URLPath, here the stub server on its loopback port.
        assertEquals("http://127.0.0.1:18080", SharedPreferencesUtils.getString("Host", null));
        // splashTime is not over yet
        assertTrue(phone.top() instanceof SplashActivity);

        phone.run(1500);
        assertTrue(phone.top() instanceof MainActivity);
        // SplashActivity finishes once it has handed over to MainActivity.
        assertTrue(phone.find(SplashActivity.class) == null);
    }

    @Test
    public void transportErrorAndServerCodeShowRetryDialog() throws Exception {
        // No server is started, so the info request fails at the transport level.
        phone.launch(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络请求失败", shadowOf(dialog).getTitle().toString());
        assertEquals("请检查您的网络重新加载", shadowOf(dialog).getMessage().toString());

        java.nio.file.Path data = java.nio.file.Files.createTempFile("info", ".json");
        java.nio.file.Files.write(data, "{\"Code\":3,\"Msg\":\"维护中\",\"Data\":{}}".getBytes("UTF-8"));
        // Serves a body with Code 3, so the retry reaches the server but is refused, and its Msg
        // becomes the dialog message.
        phone.serve(data);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(500);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("维护中", shadowOf(dialog).getMessage().toString());

        phone.serve(Phone.DATA.resolve("app.json"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(2500);
        // Serving the normal data again lets the next retry complete the launch.
        assertTrue(phone.top() instanceof MainActivity);
    }
}
