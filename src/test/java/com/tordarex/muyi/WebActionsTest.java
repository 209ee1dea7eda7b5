package com.tordarex.muyi;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.fragment.TabFragment;
import com.tordarex.muyi.util.SharedPreferencesUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: WebHander's Nav, Clipboard, OpenDocument, Tel, Sms, Device, ShareLink, ShareMiniProgram. */
@RunWith(RobolectricTestRunner.class)
public class WebActionsTest {

    /**
     * Page paths resolve against this host unless the Host preference is set, as pushAndBack does.
     */
    private static final String HOST = "http://127.0.0.1:" + Phone.PORT;
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private MainFragment mf;
    private TabFragment tab;

    @Before
    public void setUp() throws Exception {
        phone.serve(Phone.DATA.resolve("app.json")).launch(2500);
        main = phone.find(MainActivity.class);
        mf = phone.mainFragment();
        tab = mf.fragments.get(0);
    }

    @After
    public void tearDown() {
        phone.stopServer();
    }

    private WebView web(Fragment f) {
        return f.getView().findViewById(R.id.webView);
    }

    private void go(Fragment f, String url) {
        // The URL goes straight to the app's override hook, the same way a link tapped in the page
        // reaches it, without loading anything first.
        shadowOf(web(f)).getWebViewClient().shouldOverrideUrlLoading(web(f), url);
    }

    private void send(Fragment f, String action, String json) {
        go(f, "mynet://" + action + "?Data=" + Uri.encode(json.replace('\'', '"')) + "&Callback=cb");
    }

    private Fragment nav(Fragment f, String json) throws Exception {
        send(f, "Nav", json);
        phone.run(50);
        // Gives the newest fragment in the manager's list, which is whatever the Nav left on top
        // after run(50).
        return stack().get(stack().size() - 1);
    }

    private List<Fragment> stack() {
        // Right after launch this list holds 2 fragments, the floor that Back never goes below in
        // pushAndBack.
        return main.getSupportFragmentManager().getFragments();
    }

    private String loaded(Fragment f) {
        return shadowOf(web(f)).getLastLoadedUrl();
    }

    private String js(Fragment f) {
        // Double quotes in the script become single, so the expected strings below need no
        // escapes.
        return shadowOf(web(f)).getLastEvaluatedJavascript().replace('"', '\'');
    }

    private Intent started() {
        // Takes the next started intent off the shadow application's queue, or gives null if there
        // is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private void click(int button) {
        getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button's handler queued before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushAndBack() throws Exception {
        // The Host preference replaces the base, so /a.html loads from port 1 instead of HOST.
        SharedPreferencesUtils.putString("Host", "http://127.0.0.1:1");
        Fragment top = nav(tab, "{'Type':'Push','Url':'/a.html'}");
        assertEquals("http://127.0.0.1:1/a.html", loaded(top));
        // Each push adds one fragment: 3 after the first push, then 6 after three more.
        for (int i = 0; i < 3; i++) top = nav(top, "{'Type':'Push','Url':'/a.html'}");
        assertEquals(6, stack().size());
        top = nav(top, "{'Type':'Back'}");
        assertEquals(5, stack().size());
        // Delta pops that many fragments: from 5, a Delta of 2 leaves 3.
        top = nav(top, "{'Type':'Back','Delta':2}");
        assertEquals(3, stack().size());
        // A Delta larger than the number of pushed pages stops at the launch list of 2.
        nav(top, "{'Type':'Back','Delta':5}");
        assertEquals(2, stack().size());
    }

    @Test
    public void present() throws Exception {
        Fragment p = nav(tab, "{'Type':'Present','Url':'/p.html'}");
        // Present puts the page in presentFragment with swipe-back off, and a second Present from
        // it reuses that same fragment instead of adding one.
        assertSame(p, mf.presentFragment);
        assertFalse((Boolean) ReflectionHelpers.getField(p, "swipeBackEnable"));
        assertSame(p, nav(p, "{'Type':'Present','Url':'/q.html'}"));
        // Back from the presented page returns to 2 and clears presentFragment.
        nav(p, "{'Type':'Back','Delta':3}");
        assertEquals(2, stack().size());
        assertNull(mf.presentFragment);
    }

    @Test
    public void tabSwitch() throws Exception {
        Fragment a = nav(tab, "{'Type':'Push','Url':'/a.html'}");
        // This URL has no Callback, unlike the ones send() builds; Tab from a pushed page pops it,
        // shows tab 1 with the given Url and reloads the first tab once.
        go(a, "mynet://Nav?Data=" + Uri.encode("{\"Type\":\"Tab\",\"Index\":1,\"Url\":\"/t.html\"}"));
        phone.run(200);
        TabFragment second = mf.fragments.get(1);
        assertEquals(2, stack().size());
        assertTrue(tab.isHidden() && !second.isHidden());
        assertEquals(HOST + "/t.html", loaded(second));
        assertEquals(1, shadowOf(web(tab)).getReloadInvocations());
        nav(second, "{'Type':'Tab','Index':0}");
        assertFalse(tab.isHidden());
        // Switching back to tab 0 with a callback runs a script that is just the callback name in
        // that tab's WebView.
        assertEquals("cb", js(tab));
    }

    @Test
    public void redirectAndLaunch() throws Exception {
        Fragment a = nav(tab, "{'Type':'Push','Url':'/a.html'}");
        // Redirect loads the new URL into the same fragment instead of pushing one.
        nav(a, "{'Type':'Redirect','Url':'/r.html'}");
        assertEquals(HOST + "/r.html", loaded(a));
        Fragment b = nav(a, "{'Type':'Push','Url':'/b.html'}");
        Fragment l = nav(b, "{'Type':'Launch','Url':'/l.html'}");
        // Launch drops the pushed pages and opens a new fragment, which makes 2 + 1 = 3 fragments
        // and is neither a nor b.
        assertEquals(3, stack().size());
        assertTrue(l != a && l != b);
        assertEquals(HOST + "/l.html", loaded(l));
    }

    @Test
    public void clipboard() {
        send(tab, "Clipboard", "{'Text':'hi'}");
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // A success calls the callback name with Code 0, the success message and an empty Data
        // object.
        assertEquals("cb({'Code':0,'Msg':'处理成功','Data':{}})", js(tab));
    }

    @Test
    public void openDocument() {
        send(tab, "OpenDocument", "{'Type':'pdf','Url':'http://d/x.pdf'}");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Only the action and URL are checked here; Type is not.
        assertEquals("http://d/x.pdf", i.getDataString());
    }

    @Test
    public void tel() {
        String tel = "{'Number':'10086','Prompt':'拨打?'}";
        send(tab, "Tel", tel);
        // Tel first asks with Prompt as the message, and the positive button starts ACTION_CALL on
        // tel: plus the number.
        assertEquals("拨打?", shadowOf(getLatestAlertDialog()).getMessage().toString());
        click(BUTTON_POSITIVE);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // With CALL_PHONE denied, Tel requests the permission instead, and a result of 0 (granted)
        // or -1 (denied) gives one toast each.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        for (int r : new int[]{0, -1}) {
            send(tab, "Tel", tel);
            String[] perms = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.CALL_PHONE, perms[0]);
            // Activity turns away a new permission request while this flag is set and no real
            // result arrives here to clear it, so the second pass would not request anything.
            ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
            main.onRequestPermissionsResult(333, perms, new int[]{r});
            assertEquals(r == 0 ? "权限申请成功" : "权限申请失败", getTextOfLatestToast());
        }
    }

    @Test
    public void sms() {
        send(tab, "Sms", "{'Number':'10086','Text':'hi'}");
        // With no app for smsto: the action only toasts; once a ResolveInfo is registered it
        // starts SENDTO with the text in sms_body.
        assertEquals("不支持发送短信", getTextOfLatestToast());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086")), new ResolveInfo());
        send(tab, "Sms", "{'Number':'10086','Text':'hi'}");
        Intent i = started();
        assertEquals("smsto:10086", i.getDataString());
        assertEquals("hi", i.getStringExtra("sms_body"));
    }

    @Test
    public void device() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei");
        // Only AndroidId and DeviceId are seeded; the other fields are what the app reads with
        // nothing set up.
        send(tab, "Device", "{}");
        assertEquals("cb({'Code':0,'Msg':'处理成功','Data':{'SerialId':'unknown','DeviceId':'imei',"
                + "'MacAddress':'02:00:00:00:00:00','AndroidId':'aid','RegistrationID':''}})", js(tab));
    }

    @Test
    public void shareLink() {
        String open = "{'Type':'Open','Title':'T','Desc':'D','Url':'http://u/','Thumb':'/t.png'}";
        // With Type Open the share dialog shows Desc, Url and the Thumb resolved against HOST,
        // each on its own line.
        send(tab, "ShareLink", open);
        AlertDialog d = getLatestAlertDialog();
        assertEquals("T", shadowOf(d).getTitle().toString());
        assertEquals("D\nhttp://u/\n" + HOST + "/t.png", shadowOf(d).getMessage().toString());
        click(BUTTON_POSITIVE);
        assertEquals("分享失败", getTextOfLatestToast());
        send(tab, "ShareLink", open);
        click(BUTTON_NEGATIVE);
        assertEquals("取消分享", getTextOfLatestToast());
        // Without Type the share goes through a system chooser, whose EXTRA_INTENT holds the
        // share; the HTML tags in Desc are dropped and the link follows 链接：.
        send(tab, "ShareLink", "{'Title':'T','Desc':'<b>D</b>','Url':'http://u/'}");
        Intent s = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("T", s.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("D\n链接：http://u/", s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareMiniProgram() throws Exception {
        send(tab, "ShareMiniProgram", "{'MiniprogramType':0,'UserName':'gh_1','Thumb':'" + HOST + "/img/tab_normal.png'}");
        // A dialog shows at once and is closed again within run(1000).
        assertTrue(getLatestDialog().isShowing());
        phone.run(1000);
        assertFalse(getLatestDialog().isShowing());
    }

    @Test
    public void otherUrlLoads() {
        // A URL without the mynet scheme is simply loaded into the same WebView.
        go(tab, HOST + "/mine.html");
        assertEquals(HOST + "/mine.html", loaded(tab));
    }
}
