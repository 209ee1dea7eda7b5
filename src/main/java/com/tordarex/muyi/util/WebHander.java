package com.tordarex.muyi.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tordarex.muyi.alipay.AuthResult;
import com.tordarex.muyi.alipay.PayResult;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.fragment.TabFragment;
import com.tordarex.muyi.fragment.WebFragment;
import com.tordarex.muyi.loader.GlideImageLoader;
import com.tordarex.muyi.model.Resp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Keeps per-request state between a request and its asynchronous reply. The instance that handled
 * a ChooseImage or Tel request must also receive onActivityResult or onRequestPermissionsResult
 * for it.
 */
public class WebHander {

    private static final String TAG = WebHander.class.getSimpleName();

    /**
     * Name of the JavaScript function taken from the Callback parameter of the most recent mynet
     * URL. It is null when that URL had no Callback. It is read later by mHandler, the TenPay
     * receiver and loadImagesCompleted.
     */
    private String mCallback;
    /**
     * Assigned on every handler call, before the scheme check, so even a non-mynet URL replaces
     * it.
     */
    private WebView mWebView;

    /**
     * Selection limit handed to ImagePicker by takePhoto and getPhotoFromAlbum; set from the
     * ChooseImage Count field.
     */
    private int imageCount;
    /**
     * Target JPEG size in bytes for picked images. onActivityResult unboxes it, so ChooseImage
     * must supply SizeLimit. A value of zero or less skips the size search and uses quality 100.
     */
    private Integer maxFileSize;
    /**
     * Width limit handed to ImageUtils.resizeToMaxWidth for each picked image.
     */
    private Integer maxWidthSize;

    /**
     * URLs still to be saved by the SaveToAlbum chain. The head entry is the one currently
     * loading, and each success removes it.
     */
    private List<String> saveImageQueue;

    /**
     * URLs still to be loaded by the ShareImage chain, consumed from the head like saveImageQueue.
     */
    private List<String> shareImageQueue;
    /**
     * Content or file URIs of the images saved so far, in load order. The final
     * ACTION_SEND_MULTIPLE intent sends them.
     */
    private ArrayList<Uri> shareImages;


    /**
     * Message codes for mHandler: the Alipay thread posts SDK_PAY_FLAG with the result map as
     * msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Maps the Alipay resultStatus to PayState: "9000" gives 1, "6001" gives 3,
                    // and any other value, including null, gives 2. For example "4000" becomes 2.
                    // The reply always has code 0, and the page reads the outcome from PayState.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // The starting value is replaced in every branch below.
                    int PayState = 2;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        PayState = 1;
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            PayState = 3;
                        } else {
                            PayState = 2;
                        }
                    }

                    Resp resp = new Resp();
                    resp.setCode(0);
                    resp.setMsg("处理成功");
                    resp.put("PayState", PayState);
                    // Uses the fields, not values captured at request time, so another mynet
                    // request made during payment takes over the reply.
                    evaluateJavascript(mWebView, mCallback, resp);
                    break;
                }
                // Authorization results only show a toast on MainFragment's activity; nothing is
                // sent back to the page.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(AppUtils.getMainFragment().getActivity(), "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppUtils.getMainFragment().getActivity(), "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 处理 mynet:// 协议的页面请求
     *
     * @return 是否已处理
     */
    public boolean handler(Uri uri, final SupportFragment targetFragment, WebView webView) {
        mWebView = webView;
        boolean flag;

        if (uri.getScheme().equals("mynet")) {
            String action = uri.getHost();

            String dataStr = uri.getQueryParameter("Data");
            // The casts below throw ClassCastException if a field has another JSON type than the
            // one cast to, and unboxing a missing Integer field into int throws
            // NullPointerException.
            Map<String, Object> data = JSONObject.parseObject(dataStr);

            String Callback = uri.getQueryParameter("Callback");
            // Kept in the field for the asynchronous replies. Synchronous replies use the local
            // Callback directly.
            mCallback = Callback;

            // Nav picks its behaviour from Type: Push, Present, Back, Tab, Redirect or Launch.
            // Type must be present because equals is called on it. Any other value does nothing.
            if (action.equals("Nav")) {
                String Type = (String) data.get("Type");
                String Url = (String) data.get("Url");

                if (Type.equals("Push")) {
                    // 新页面压栈（当前页面保留）
                    WebFragment webFragment = WebFragment.newInstance(URLPath.getURLPath(Url));
                    AppUtils.getMainFragment().start(webFragment);

                } else if (Type.equals("Present")) {
                    // 新页面压栈（当前页面保留）
                    WebFragment webFragment = WebFragment.newInstance(URLPath.getURLPath(Url));
                    // A presented page cannot be closed by swiping back; it leaves through
                    // dismissFragment.
                    webFragment.setSwipeBackEnable(false);
                    AppUtils.getMainFragment().presentFragment(webFragment);

                } else if (Type.equals("Back")) {
                    // 返回指定页面（在栈中，关闭该页面以上的页面）
                    int delta = 0, count = 2;
                    if (data.get("Delta") != null) {
                        delta = (Integer) data.get("Delta");
                    }

                    if(AppUtils.getMainFragment().presentFragment != null) {
                        AppUtils.getMainFragment().dismissFragment(null);
                    } else {
                        // Read once, so the loop bounds stay based on the count taken before any
                        // pop.
                        int fragmentSize = AppUtils.getMainFragment().getFragmentManager().getFragments().size();

                        if (delta <= 1) {
                            targetFragment.pop();
                        } else {
                            // 跳转页面数大于现有页面数 则返回至首页
                            if (fragmentSize - count > delta) {
                                for (int i = fragmentSize; i > fragmentSize - delta; i--) {
                                    SupportFragment fragment = (SupportFragment) AppUtils.getMainFragment().getFragmentManager().getFragments().get(i - 1);
                                    fragment.pop();
                                }
                            } else {
                                AppUtils.getMainFragment().popTo(MainFragment.class, false);
                            }
                        }
                    }

                } else if (Type.equals("Tab")) {
                    // 切换标签栏（标签栈数清零）
                    int Index = (Integer) data.get("Index");

                    if(AppUtils.getMainFragment().presentFragment != null) {
                        AppUtils.getMainFragment().dismissFragment(null);
                    } else {
                        // Does nothing; it only fills the popTo overload that takes an after-pop
                        // action.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                        targetFragment.popTo(MainFragment.class, false, runnable);

                    }
                    AppUtils.getMainFragment().switchTabbar(Index, URLPath.getURLPath(Url), Callback);

                } else if (Type.equals("Redirect")) {
                    // 重定向页面（标签栈数不变，页面压栈数不变，仅展示页面切换）
                    if (targetFragment instanceof TabFragment) {
                        ((TabFragment) targetFragment).loadUrl(URLPath.getURLPath(Url));
                    } else if (targetFragment instanceof WebFragment) {
                        ((WebFragment) targetFragment).loadUrl(URLPath.getURLPath(Url));
                    }

                } else if (Type.equals("Launch")) {
                    // 重新加载（关闭除首页面以外的所有页面）
                    targetFragment.startWithPopTo(WebFragment.newInstance(URLPath.getURLPath(Url)), MainFragment.class, true);
                }
            } else if (action.equals("Clipboard")) {
                // Text is copied as plain text. The page only gets a reply when Callback is
                // non-empty.
                String Text = (String) data.get("Text");
                ClipData clipData = ClipData.newPlainText("text", Text);
                ClipboardManager cmb = (ClipboardManager) targetFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(clipData);

                if (StringUtils.isNotEmpty(Callback)) {
                    Resp resp = new Resp();
                    resp.setCode(0);
                    resp.setMsg("处理成功");
                    evaluateJavascript(webView, Callback, resp);
                }
            } else if (action.equals("ChooseImage")) {
                // Source "Camera" or "Album" offers a single option, and any other value offers
                // both. Source must be present because equals is called on it. Count is unboxed
                // into the int field, so it must be present too.
                String Source = (String) data.get("Source");
                Integer Count = (Integer) data.get("Count");
                Integer SizeLimit = (Integer) data.get("SizeLimit");
                Integer WidthLimit = (Integer) data.get("WidthLimit");

                imageCount = Count;
                maxFileSize = SizeLimit;
                maxWidthSize = WidthLimit;

                List<String> titles = new ArrayList<>();
                if (Source.equals("Camera")) {
                    titles.add("拍照");
                } else if (Source.equals("Album")) {
                    titles.add("从相册选择");
                } else {
                    titles.add("拍照");
                    titles.add("从相册选择");
                }
                new AlertDialog.Builder(targetFragment.getActivity()).setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice comes from the tapped label, not its position, because the
                        // list may hold one or two items. With Source "Album" the only item is at
                        // position 0 yet still opens the album.
                        switch (titles.get(which).equals("拍照") ? 0 : 1) {
                            case 0:
                                takePhoto(targetFragment);
                                break;
                            case 1:
                                getPhotoFromAlbum(targetFragment);
                                break;
                        }
                    }
                }).show();

            } else if (action.equals("PreviewImage")) {
                // Shows the images starting at Index; no reply is sent.
                List<String> Urls = (List<String>) data.get("Urls");
                Integer Index = (Integer) data.get("Index");

                AppUtils.previewImages(targetFragment.getActivity(), Urls, Index);
            } else if (action.equals("OpenDocument")) {
                String Type = (String) data.get("Type");
                String Url = (String) data.get("Url");

                // Hands Url to whatever app handles ACTION_VIEW for it; the Type field plays no
                // part.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Url));
                targetFragment.getActivity().startActivity(intent);
            } else if (action.equals("SaveToAlbum")) {
                // Urls must be present, since the list is copied into the queue. Loading is shown
                // before the empty check and hidden at once for an empty list. Otherwise the first
                // load starts a chain that requestSaveImage continues.
                List<String> Urls = (List<String>) data.get("Urls");
                String Album = (String) data.get("Album");

                DialogUtils.showLoading(targetFragment.getActivity());
                saveImageQueue = new ArrayList<>(Urls);
                if (saveImageQueue.size() > 0) {
                    requestSaveImage(saveImageQueue.get(0), Album, targetFragment);
                } else {
                    DialogUtils.hideLoading();
                }
            } else if (action.equals("Tel")) {
                // From Android M on, CALL_PHONE is a runtime permission. Without it,
                // targetFragment is parked in MainFragment and the request uses code 333, which
                // onRequestPermissionsResult matches. In that branch the number is not kept and no
                // call is placed.
                String Number = (String) data.get("Number");
                String Prompt = (String) data.get("Prompt");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(targetFragment.getActivity(), Manifest.permission.CALL_PHONE);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        AppUtils.getMainFragment().targetFragment = targetFragment;
                        ActivityCompat.requestPermissions(targetFragment.getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 333);
                    } else {
                        AppUtils.callPhone(targetFragment.getActivity(), Number, Prompt);
                    }
                } else {
                    AppUtils.callPhone(targetFragment.getActivity(), Number, Prompt);
                }
            } else if (action.equals("Sms")) {
                String Number = (String) data.get("Number");
                String Text = (String) data.get("Text");

                // The smsto: URI carries the number, and the sms_body extra carries the text.
                final String launchPrefix = "smsto:" + Number;

                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(launchPrefix));
                intent.putExtra("sms_body", Text);
                final PackageManager manager = targetFragment.getActivity().getPackageManager();
                // Checks that some installed app handles the intent before starting it, and shows
                // a toast otherwise.
                final List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent, 0);
                boolean isCanSMS = false;
                if(resolveInfoList!=null && !resolveInfoList.isEmpty())
                    isCanSMS = true;

                if(isCanSMS) {
                    targetFragment.getActivity().startActivity(intent);
                }else{
                    ToastUtils.show(targetFragment.getActivity(), "不支持发送短信");
                }

            } else if (action.equals("ShareLink")) {
                // Type "Open" opens the ShareSDK panel, whose listener only logs and shows a
                // toast. Any other Type, including none, uses the system chooser with plain text.
                // Neither path replies to the page.
                String type = (String) data.get("Type");
                String title = (String) data.get("Title");
                String desc = (String) data.get("Desc");
                String url = (String) data.get("Url");
                String thumb = URLPath.getURLPath((String) data.get("Thumb"));

                if ("Open".equals(type)) {
                    OnekeyShare oks = new OnekeyShare();
                    // Called before the content setters, as OnekeyShare setup is done here.
                    oks.disableSSOWhenAuthorize();

                    oks.setTitle(title);
                    oks.setTitleUrl(url);
                    oks.setText(desc);
                    oks.setImageUrl(thumb);
                    oks.setUrl(url);

                    oks.setCallback(new PlatformActionListener() {
                        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                            Log.i(TAG, "======OnekeyShare-onComplete:" + platform.getName());
                            ToastUtils.show(targetFragment.getActivity(), "分享完成");
                        }

                        public void onError(Platform platform, int action, Throwable t) {
                            Log.i(TAG, "======OnekeyShare-onError:" + platform.getName());
                            ToastUtils.show(targetFragment.getActivity(), "分享失败");
                        }

                        public void onCancel(Platform platform, int action) {
                            Log.i(TAG, "======OnekeyShare-onCancel:" + platform.getName());
                            ToastUtils.show(targetFragment.getActivity(), "取消分享");
                        }
                    });
                    oks.show(targetFragment.getContext());
                } else {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                    share_intent.setType("text/plain");//设置分享内容的类型
                    share_intent.putExtra(Intent.EXTRA_SUBJECT, title);//添加分享内容标题
                    // Html.fromHtml strips markup before formatting. A desc of "<b>新品</b>" with
                    // url "u" becomes "新品\n链接：u".
                    String text = String.format("%s\n链接：%s", Html.fromHtml(desc), url);
                    share_intent.putExtra(Intent.EXTRA_TEXT, text);//添加分享内容
                    //创建分享的Dialog
                    share_intent = Intent.createChooser(share_intent, "分享");
                    targetFragment.getActivity().startActivity(share_intent);
                }

            } else if (action.equals("ShareImage")) {
                // Album defaults to "商品图片" when absent. Urls must be present. As in SaveToAlbum,
                // loading is shown before the empty check.
                List<String> Urls = (List<String>) data.get("Urls");
                String Desc = (String) data.get("Desc");
                String Album = (String) data.get("Album");
                if (Album == null) {
                    Album = "商品图片";
                }

                shareImageQueue = new ArrayList<>(Urls);
                // The size only sets the initial capacity; entries are added one per loaded image.
                shareImages = new ArrayList<>(Urls.size());

                DialogUtils.showLoading(targetFragment.getActivity());
                if (shareImageQueue.size() > 0) {
                    requestShareImage(shareImageQueue.get(0), Desc, Album, targetFragment);
                } else {
                    DialogUtils.hideLoading();
                }
            } else if (action.equals("ShareMiniProgram")) {
                // The thumbnail must be a Bitmap for WXMediaMessage, so Glide loads Thumb first
                // and the WeChat request is built only once the image is ready. MiniprogramType is
                // unboxed, so it must be present. A failed load hides loading and shows a toast;
                // no reply reaches the page either way.
                int MiniprogramType = (Integer) data.get("MiniprogramType");
                String Title = (String) data.get("Title");
                String Thumb = (String) data.get("Thumb");
                String Desc = (String) data.get("Desc");
                String WebpageUrl = (String) data.get("WebpageUrl");
                String Path = (String) data.get("Path");
                String UserName = (String) data.get("UserName");

                DialogUtils.showLoading(targetFragment.getActivity());
                Glide.with(targetFragment)
                        .load(Thumb)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                miniProgramObj.webpageUrl = WebpageUrl; // 兼容低版本的网页链接
                                miniProgramObj.userName = UserName;     // 小程序原始id
                                miniProgramObj.path = Path;            //小程序页面路径

                                miniProgramObj.miniprogramType = MiniprogramType;// 正式版:0，测试版:1，体验版:2

                                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                                msg.title = Title;                    // 小程序消息title
                                msg.description = Desc;               // 小程序消息desc
                                msg.setThumbImage(resource);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "miniProgram";
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession; // 目前支持会话

                                // A new API object is created for each share with a null app id,
                                // unlike TenPay, which uses AppUtils.WXAPI.
                                IWXAPI api = WXAPIFactory.createWXAPI(AppUtils.getContext(), null);
                                api.sendReq(req);

                                DialogUtils.hideLoading();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                DialogUtils.hideLoading();
                                ToastUtils.show(targetFragment.getActivity(), "分享失败");
                            }
                        });
            } else if (action.equals("Device")) {
                // Device data is only gathered when there is a Callback to receive it. Each
                // identifier comes from DeviceUtils or JPushInterface.
                if (StringUtils.isNotEmpty(Callback)) {
                    Resp resp = new Resp();
                    resp.setCode(0);
                    resp.setMsg("处理成功");
                    resp.put("SerialId", DeviceUtils.getSerialId());
                    resp.put("DeviceId", DeviceUtils.getDeviceId(AppUtils.getContext()));
                    resp.put("MacAddress", DeviceUtils.getMacAddress(AppUtils.getContext()));
                    resp.put("AndroidId", DeviceUtils.getAndroidId(AppUtils.getContext()));
                    resp.put("RegistrationID", JPushInterface.getRegistrationID(AppUtils.getContext()));
                    evaluateJavascript(webView, Callback, resp);
                }
            } else if (action.equals("AliPay")) {
                // Html.fromHtml(...).toString() turns HTML entities in the order string back into
                // characters, for example "&amp;" into "&", before payV2 receives it.
                final String Url = Html.fromHtml((String) data.get("Url")).toString();

                // payV2 blocks until payment ends, so it runs on a new thread. The result map is
                // handed to mHandler so the reply is made on the handler's thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(targetFragment.getActivity());

                        Map<String, String> result = alipay.payV2(Url, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;

                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (action.equals("TenPay")) {
                // Every PayReq field is read as a String, so the page must send each one as a JSON
                // string, TimeStamp included.
                PayReq request = new PayReq();
                request.appId = (String)data.get("AppId");
                request.partnerId = (String)data.get("PartnerId");
                request.prepayId= (String)data.get("PrepayId");
                request.packageValue = (String)data.get("Package");
                request.nonceStr = (String)data.get("NonceStr");
                request.timeStamp = (String)data.get("TimeStamp");
                request.sign = (String)data.get("Sign");

                // Only the sendReq return value is logged; the page's reply comes from the
                // receiver below.
                boolean reqFlag = AppUtils.WXAPI.sendReq(request);
                Log.i(TAG, "TenPay WXAPI-sendReq:" + reqFlag);

                final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(targetFragment.getActivity());
                // Listens for the local action "com.tordarex.pay" and replies with its PayState
                // extra, or 0 when the extra is missing. Each TenPay request registers its own
                // receiver, so one broadcast reaches every receiver still registered, and each
                // replies through the current mCallback.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Resp resp = new Resp();
                        resp.setCode(0);
                        resp.setMsg("处理成功");
                        resp.put("PayState", intent.getIntExtra("PayState", 0));
                        evaluateJavascript(mWebView, mCallback, resp);

                        // Unregistering inside onReceive makes each receiver answer a single
                        // broadcast.
                        localBroadcastManager.unregisterReceiver(this);
                    }
                };
                localBroadcastManager.registerReceiver(receiver, new IntentFilter("com.tordarex.pay"));

            }

            // True for any mynet URL, whether or not the action was recognized.
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * Clears the fragment parked by takePhoto or getPhotoFromAlbum, then acts only on
     * ImagePicker's items result with REQUEST_CODE_SELECT. The photos are decoded, rotated,
     * resized and compressed on a background thread, and each finished image is posted to the UI
     * thread for the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.getMainFragment().targetFragment = null;

        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                final ArrayList<ImageItem> photos = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                DialogUtils.showLoading(AppUtils.getMainFragment().getActivity());

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (photos != null && photos.size() > 0) {
                            for (ImageItem imageItem : photos) {

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                // The image is first decoded at full size, turned upright by the
                                // degrees from ImageUtils.getImageDegrees, then scaled by
                                // resizeToMaxWidth to maxWidthSize.
                                Bitmap bitmap = BitmapFactory.decodeFile(imageItem.path);
                                int degrees = ImageUtils.getImageDegrees(imageItem.path);
                                if (degrees != 0) {
                                    bitmap = ImageUtils.rotateImage(bitmap, degrees);
                                }
                                bitmap = ImageUtils.resizeToMaxWidth(bitmap, maxWidthSize);

                                byte[] bytes = null;

                                int quality = 100;
                                if (maxFileSize > 0) {
                                    int min = 0;
                                    int max = 100;

                                    // 二分查找压缩质量，使文件大小落在上限的90%~100%之间
                                    for(int i = 0; i < 6; i++) {
                                        quality = (min + max) / 2;
                                        baos.reset();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                        bytes = baos.toByteArray();

                                        if(bytes.length < maxFileSize * 0.9) {
                                            min = quality;
                                        } else if(bytes.length > maxFileSize) {
                                            max = quality;
                                        } else {
                                            break;
                                        }
                                    }
                                    // 最后一步仍超出上限时，改用下限质量min重新压缩
                                    if (bytes.length > maxFileSize) {
                                        baos.reset();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, min, baos);
                                        bytes = baos.toByteArray();
                                    }
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                    bytes = baos.toByteArray();
                                }
                                // Base64.DEFAULT wraps lines with newline characters; JSON
                                // serialization later escapes them inside the string.
                                String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                // Width, Height and Size are sent as strings, not JSON numbers.
                                JSONObject image = new JSONObject();
                                image.put("Base64", base64);
                                image.put("Width", String.valueOf(width));
                                image.put("Height", String.valueOf(height));
                                image.put("Extension", ".jpg");
                                image.put("Size", String.valueOf(bytes.length));

                                // A new array is built for each image, so the page callback runs
                                // once per image with a one-element Images array. Three picks give
                                // three calls.
                                JSONArray images = new JSONArray();
                                images.add(image);

                                AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadImagesCompleted(images);
                                    }
                                });
                            }

                            // Posted after the per-image posts from the same thread, so loading is
                            // hidden after every image has been delivered.
                            AppUtils.getMainFragment().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.hideLoading();
                                }
                            });
                        }
                    }
                }).start();
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                System.out.println("preview");
            }
        }

    }

    /**
     * Clears the parked fragment, then handles code 333 from the Tel action. Only the first grant
     * result is checked, and it only chooses which toast to show. An empty grantResults array, as
     * from an interrupted request, shows nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppUtils.getMainFragment().targetFragment = null;

        if (requestCode == 333) {
            if (grantResults.length >= 1) {
                int callPhoneResult = grantResults[0];
                boolean callPhoneGranted = callPhoneResult == PackageManager.PERMISSION_GRANTED;
                if (callPhoneGranted) {
                    ToastUtils.show(AppUtils.getMainFragment().getActivity(), "权限申请成功", Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(AppUtils.getMainFragment().getActivity(), "权限申请失败", Toast.LENGTH_LONG);
                }
            }

        }
    }


    /**
     * Replies through the stored mWebView and mCallback, so the images go to whichever page made
     * the latest mynet request.
     */
    private void loadImagesCompleted(JSONArray images) {
        Resp resp = new Resp();
        resp.setCode(0);
        resp.setMsg("处理成功");
        resp.put("Images", images);
        evaluateJavascript(mWebView, mCallback, resp);
    }

    /**
     * Serializes resp with fastjson and calls the page function as Callback(json). With Callback
     * "onPay" the script is onPay({...}). The name is inserted verbatim, and a null Callback
     * becomes the text null. From KITKAT on, evaluateJavascript runs the script and logs its
     * return value. Older versions load it as a javascript: URL.
     */
    public void evaluateJavascript(WebView webView, String Callback, Resp resp) {
        String json = JSONObject.toJSONString(resp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("%s(%s)", Callback, json), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(TAG, "evaluateJavascript receive:" + value);
                }
            });
        } else {
            webView.loadUrl(String.format("javascript:%s(%s)", Callback, json));
        }
    }

    private static final int TAKE_PHOTO = 957;

    /**
     * Parks targetFragment in MainFragment until onActivityResult clears it. It configures the
     * shared ImagePicker singleton, whose settings persist between picks, so each entry point sets
     * them all. EXTRAS_TAKE_PICKERS asks ImageGridActivity to open the camera directly.
     */
    public void takePhoto(SupportFragment targetFragment) {
        AppUtils.getMainFragment().targetFragment = targetFragment;

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);                      //显示拍照按钮
        imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(imageCount);              //选中数量限制
        imagePicker.setMultiMode(true);

        imagePicker.setSelectLimit(imageCount);

        Intent intent = new Intent(AppUtils.getMainFragment().getActivity(), ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
        AppUtils.getMainFragment().getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT);

    }

    private static final int CHOOSE_PHOTO = 110;

    /**
     * Same picker setup as takePhoto, but it opens the image grid without the camera extra. Both
     * paths share REQUEST_CODE_SELECT, so onActivityResult treats their results alike.
     */
    public void getPhotoFromAlbum(SupportFragment targetFragment) {
        AppUtils.getMainFragment().targetFragment = targetFragment;

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);                      //显示拍照按钮
        imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(imageCount);              //选中数量限制
        imagePicker.setMultiMode(true);

        imagePicker.setSelectLimit(imageCount);

        Intent intent = new Intent(AppUtils.getMainFragment().getActivity(), ImageGridActivity.class);
        AppUtils.getMainFragment().getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * Matched in onActivityResult to recognise results from takePhoto and getPhotoFromAlbum.
     */
    private static final int REQUEST_CODE_SELECT = 660;
    private static final int REQUEST_CODE_PREVIEW = 661;

    /**
     * Loads one URL at a time and starts the next load only from the success callback, so images
     * are saved in queue order. The media-scan broadcast lets gallery apps see the saved file.
     * remove by value drops the first equal entry, which is the head just loaded, so duplicate
     * URLs are each saved. A failure stops the chain, and the rest of the queue stays until the
     * next SaveToAlbum replaces it.
     */
    private void requestSaveImage(String imageUrl, final String Album, SupportFragment targetFragment) {

        Glide.with(targetFragment)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        File f = AppUtils.saveImageToAlbum(bitmap, Album);
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
                        targetFragment.getActivity().sendBroadcast(scanIntent);

                        saveImageQueue.remove(imageUrl);
                        if (saveImageQueue.size() < 1) {
                            DialogUtils.hideLoading();
                            ToastUtils.show(targetFragment.getActivity(), "保存成功");
                        } else {
                            requestSaveImage(saveImageQueue.get(0), Album, targetFragment);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        DialogUtils.hideLoading();
                        ToastUtils.show(targetFragment.getActivity(), "保存失败");
                    }
                });
    }

    /**
     * Works as a chain like requestSaveImage, but also collects a shareable URI per saved image.
     * When the queue is empty, it copies Desc to the clipboard and shows an instruction dialog.
     * The share chooser opens only when the user confirms.
     */
    private void requestShareImage(String imageUrl, final String Desc, final String Album, SupportFragment targetFragment) {

        Glide.with(targetFragment)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        File file = AppUtils.saveImageToAlbum(bitmap, Album);
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                        targetFragment.getActivity().sendBroadcast(scanIntent);

                        Uri imageUri = null;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String filePath = file.getAbsolutePath();

                            Cursor cursor = AppUtils.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                Uri baseUri = Uri.parse("content://media/external/images/media");
                                imageUri = Uri.withAppendedPath(baseUri, "" + id);
                            } else {
                                if (file.exists()) {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.DATA, filePath);
                                    imageUri = AppUtils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                } else {
                                    // 图片不存在
                                }
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } else {
                            imageUri = Uri.fromFile(file);
                        }

                        shareImages.add(imageUri);

                        // indexOf plus remove(int) drops the first matching entry, which is the
                        // head just loaded.
                        int index = shareImageQueue.indexOf(imageUrl);
                        shareImageQueue.remove(index);
                        if (shareImageQueue.size() < 1) {
                            if (StringUtils.isNotEmpty(Desc)) {
                                ClipData clipData = ClipData.newPlainText("text", Desc);
                                ClipboardManager cmb = (ClipboardManager) targetFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(clipData);
                            }

                            AlertDialog.Builder builder= new AlertDialog.Builder(targetFragment.getActivity());
                            builder.setMessage("√图片已经保存到相册\n√分享文本已经复制到剪贴板\n\n\n请在微信发表朋友圈时：\n①选择相册图片\n②长按文本框粘帖分享文本");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                    intent.setType("image/*");
                                    // Because loads are sequential, shareImages holds the URIs in
                                    // the same order as the original Urls.
                                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImages);
                                    intent.putExtra(Intent.EXTRA_SUBJECT, Desc);
                                    intent.putExtra(Intent.EXTRA_TEXT, Desc);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // Lets the receiving app open the content URIs built
                                        // above.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }

                                    targetFragment.getActivity().startActivity(Intent.createChooser(intent, "分享到"));
                                }
                            });
                            builder.show();

                            // Called after the dialog is shown, so the loading indicator stays up
                            // until the confirmation dialog appears.
                            DialogUtils.hideLoading();
                        } else {
                            requestShareImage(shareImageQueue.get(0), Desc, Album, targetFragment);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Stops the chain; images saved before the failure stay in the album and
                        // no chooser opens.
                        DialogUtils.hideLoading();
                        ToastUtils.show(targetFragment.getActivity(), "分享失败");
                    }
                });
    }
}
