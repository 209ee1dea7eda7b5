package com.tordarex.muyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tordarex.cqlm.wxapi.WXPayEntryActivity;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Job 6: ChooseImage, PreviewImage, SaveToAlbum, ShareImage, AliPay, TenPay. */
@RunWith(RobolectricTestRunner.class)
public class ImagePayActionsTest {

    /**
     * Begins with the JSON quote, so IMG plus a file name and a closing quote forms one quoted
     * JSON string.
     */
    static final String IMG = "\"http://127.0.0.1:" + Phone.PORT + "/img/guide";
    /**
     * The object is left open, so each test appends its own fields and the closing brace.
     */
    static final String URLS = "{\"Urls\":[" + IMG + "1.png\"," + IMG + "2.png\"]";
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();
    private WebView web;

    @Before
    public void setUp() throws Exception {
        phone.serve(Phone.DATA.resolve("app.json")).launch(2500);
        web = phone.mainFragment().fragments.get(0).getView().findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        phone.stopServer();
    }

    private void send(String action, String json) {
        // Calls the client directly, as a page navigation would. Data carries the url-encoded
        // JSON, and Callback names the function the app answers through.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mynet://" + action + "?Data=" + Uri.encode(json) + "&Callback=cb");
    }

    private JSONObject answer() throws Exception {
        // Polls until some script has been evaluated, for at most 60 runs of the looper.
        for (int i = 0; i < 60 && shadowOf(web).getLastEvaluatedJavascript() == null; i++) phone.run(50);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("cb("));
        // Strips the cb( prefix and the closing parenthesis, so cb({"Data":{...}}) parses as the
        // object that holds Data.
        return JSONObject.parseObject(js.substring(3, js.length() - 1)).getJSONObject("Data");
    }

    private List<String> scanned(String album) {
        List<String> paths = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps only scan requests for files whose parent folder is the album, so each saved
            // image counts once.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                    && new File(i.getData().getPath()).getParentFile().getName().equals(album)) {
                paths.add(i.getData().getPath());
            }
        }
        return paths;
    }

    @Test
    public void chooseImageFromAlbumIsTurnedAndNarrowed() throws Exception {
        File f = File.createTempFile("pic", ".jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // Marks the 400x300 picture as turned a quarter, so the app has to rotate it to 300x400
        // before narrowing it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        send("ChooseImage", "{\"Source\":\"Album\",\"Count\":3,\"SizeLimit\":20000,\"WidthLimit\":200}");
        // Picks the first option of the source dialog, which the test expects to open the album
        // grid without the take-picture extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        phone.run(100);
        ImageGridActivity picker = phone.find(ImageGridActivity.class);
        assertFalse(picker.getIntent().hasExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS));
        ImageItem item = new ImageItem();
        item.path = f.getPath();
        // Hands back the picked file as the picker would. Phone.run delivers it to the starting
        // activity once the picker finishes.
        picker.setResult(ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(item))));
        picker.finish();
        JSONObject img = answer().getJSONArray("Images").getJSONObject(0);
        // Rotated to 300x400, then narrowed to the 200 width limit: 400 * 200 / 300 is 266.7,
        // which rounds to 267.
        assertEquals("200x267", img.getString("Width") + "x" + img.getString("Height"));
        assertTrue(img.getIntValue("Size") <= 20000);
    }

    @Test
    public void previewImageFromIndex() {
        send("PreviewImage", URLS + ",\"Index\":1}");
        ViewPager pager = (ViewPager) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void saveToAlbumSavesEach() throws Exception {
        send("SaveToAlbum", URLS + ",\"Album\":\"相册A\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        phone.run(1500);
        assertEquals(2, scanned("相册A").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A url the test expects to fail, reported by a failure toast after the dialog closes.
        send("SaveToAlbum", "{\"Urls\":[" + IMG + "9.png\"],\"Album\":\"相册A\"}");
        phone.run(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageSavesCopiesAndShares() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", null); // takes _data as for targetSdk 28
        send("ShareImage", URLS + ",\"Desc\":\"好物\"}");
        phone.run(1500);
        List<String> saved = scanned("商品图片");
        assertEquals(2, saved.size());
        // The second insert's _data must be the path of the second scanned file.
        assertEquals(saved.get(1), shadowOf(app.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsString("_data"));
        assertEquals("好物", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser, and the send intent with both images sits in its
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aliPayUnpaid() throws Exception {
        send("AliPay", "{\"Url\":\"a=1&amp;b=2\"}");
        // PayState 2 is the answer the test expects for an order that was not paid.
        assertEquals(2, answer().getIntValue("PayState"));
    }

    @Test
    public void tenPayAnswersOnce() throws Exception {
        send("TenPay", "{\"PrepayId\":\"p1\",\"Package\":\"Sign=WXPay\"}");
        // A success code of 0 is answered with PayState 1.
        wechatAnswers(0);
        assertEquals(1, answer().getIntValue("PayState"));
        // A later cancel code of -2 leaves the last callback still reporting 1, so no second
        // answer replaces it.
        wechatAnswers(-2);
        assertEquals(1, answer().getIntValue("PayState"));
    }

    private void wechatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // Carries the response bundle plus the extras a response from the payment app holds, with
        // a checksum the SDK computes over content, version and package.
        String content = "weixin://pay", pkg = "com.tencent.mm";
        Intent i = new Intent(app, WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, pkg));
        // The entry activity must be finishing right after it handles the response.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get().isFinishing());
        phone.run(100);
    }
}
