/*
 * Connects a web page's JavaScript bridge to native Android actions for an in-app browser screen.
 * registerHandlers installs named handlers on the bridge web view. Each one parses the JSON string
 * the page sends and then drives the view (loading, navigation, full screen, dialogs), reaches the
 * system (clipboard, external browser, screen capture), or forwards the call to logic handlers
 * supplied through the core singleton. Screen capture spans two steps: the handler stores the page
 * callback in curCallBackFunction and starts a service, and onActivityResult, which the hosting
 * activity must forward, later answers through that stored callback. Device info and reflective
 * native calls are served only when the shown page has the same scheme and authority as the launch
 * address.
 */
package com.nd.browser.mvp.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.nd.browser.inner.NDBrowserCore;
import com.nd.browser.jsbridge.BridgeHandler;
import com.nd.browser.jsbridge.CallBackFunction;
import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.logic.LogicCallBack;
import com.nd.browser.logic.LogicHandler;
import com.nd.browser.manager.DialogManager;
import com.nd.browser.mvp.presenter.ipresenter.IBrowserPresenter;
import com.nd.browser.mvp.view.BrowserDialog;
import com.nd.browser.mvp.view.iview.IBrowserView;
import com.nd.browser.sdk.Config;
import com.nd.browser.service.ScreenShotService;
import com.nd.browser.util.MyUtils;
import com.nd.browser.util.PhotoUtils;
import com.nd.browser.util.PictureLoader;
import com.nd.browser.util.PictureUtils;
import com.nd.browser.util.ScreenShotHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserPresenter implements IBrowserPresenter {

    private static final String TAG = "BaseWebPresenter";
    /**
     * Page callback shared by chooseFile, screenshot and onActivityResult. A newer request
     * overwrites an older one, so only the latest pending callback receives a result.
     */
    private CallBackFunction curCallBackFunction;
    protected IBrowserView mView;
    /**
     * Captured once in the constructor so setOriginalOrientation can undo later orientation
     * changes, such as those made for full screen.
     */
    private int originalOrientation;
    /**
     * Set together with mScreenShotConnection by the screenshot handler and released by
     * closeScreenshotService. Both stay null until the first screenshot request.
     */
    private Intent mScreenshotServiceIntent;
    private ServiceConnection mScreenShotConnection;
    /**
     * onActivityResult treats results carrying this code as the answer to a screen-capture
     * request.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 0x1001;//录屏截屏请求码
    private Activity mActivity;

    /**
     * Reads the activity from the view immediately, so the view must already be attached to its
     * activity when the presenter is built.
     */
    public BrowserPresenter(IBrowserView iView) {
        this.mView = iView;
        this.originalOrientation = mView.getActivityContext().getRequestedOrientation();
        this.mActivity = mView.getActivityContext();
    }

    /**
     * Whether the page shown has the scheme, host and port of the address the app launched the
     * browser with; other pages, opened from it or reached by a link, are not trusted.
     */
    private boolean isLaunchOrigin() {
        String pageUrl = mView.getWebView().getPageUrl();
        String launchUrl = NDBrowserCore.getInstance().getLaunchUrl();
        // With no page loaded or no launch address, the page is treated as foreign.
        if (pageUrl == null || launchUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri launch = Uri.parse(launchUrl);
        return TextUtils.equals(page.getScheme(), launch.getScheme()) && TextUtils.equals(page.getAuthority(), launch.getAuthority());
    }

    public void registerHandlers(IBridgeWebView bridgeWebView) {
        //未注册的方法统一回调空字符串
        bridgeWebView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("");
            }
        });
        //设备相关信息 区分平台
        bridgeWebView.registerHandler("getDeviceInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A foreign page, or a call without a callback, gets no reply at all, and the page
                // callback never fires.
                if (function != null && isLaunchOrigin()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        Config config = mView.getConfig();
                        // UniDeviceId and UniToken are left out when the config is missing or the
                        // value is empty, so the page must check whether each key is present.
                        // Platform and the later keys are always set.
                        if (config != null && !TextUtils.isEmpty(config.getUniDeviceId())){
                            jsonObject.put("UniDeviceId", config.getUniDeviceId());
                        }
                        if (config != null && !TextUtils.isEmpty(config.getUniToken())){
                            jsonObject.put("UniToken", config.getUniToken());
                        }
                        jsonObject.put("Platform", "Android");
                        // SDK_INT is the integer API level, for example 33, not the release name.
                        jsonObject.put("SystemVersion", Build.VERSION.SDK_INT);
                        jsonObject.put("AppVersion", MyUtils.getVersionName(mActivity));
                        jsonObject.put("NetEnv", MyUtils.getNetWorkState(mActivity));
                        function.onCallBack(jsonObject.toString());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        //显示正在加载动画
        bridgeWebView.registerHandler("showLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Ignores data and sends no reply. The handlers from here through
                // toggleBottomMenu, along with the navigation ones, act only on the view.
                mView.showLoading();
            }
        });

        //隐藏正在加载
        bridgeWebView.registerHandler("hideLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mView.hideLoading();
            }
        });

        //前进
        bridgeWebView.registerHandler("forward", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The canGoForward check makes this a silent no-op at the end of history. back
                // behaves the same at the start.
                if (mView.getWebView().canGoForward()){
                    mView.getWebView().goForward();
                }
            }
        });

        //回退
        bridgeWebView.registerHandler("back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mView.getWebView().canGoBack()){
                    mView.getWebView().goBack();
                }
            }
        });

        //关闭网页 相当于点击了关闭按钮
        bridgeWebView.registerHandler("closePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                DialogManager.back();
            }
        });

        //在当前页面打开链接
        bridgeWebView.registerHandler("open", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    // data must be a JSON object with a "url" key. Malformed JSON throws, the
                    // error is logged, and the page gets no reply.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("url")){
                        String url = jsonObject.getString("url");
                        if (!url.startsWith("https://") && !url.startsWith("http://")){
                            url =  "http://" + url;
                        }
                        mView.getWebView().loadUrl(url);
                    } else {
                        Log.e(TAG, "open:" + "param have not url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "open:" + e.getMessage());
                }
            }
        });

        //弹框外链
        bridgeWebView.registerHandler("openTarget", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("url")){
                        String url = jsonObject.getString("url");
                        if (!url.startsWith("https://") && !url.startsWith("http://")){
                            url =  "http://" + url;
                        }
                        // The class and value arrays are passed in matching order: a String for
                        // the url, then the Config.
                        DialogManager.showDialog(BrowserDialog.class, mActivity,
                                new Class[]{String.class, Config.class},
                                new Object[]{url, mView.getConfig()});
                    } else {
                        Log.e(TAG, "openTarget:" + "param have not url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "openTarget:" + e.getMessage());
                }
            }
        });

        //切换全屏
        bridgeWebView.registerHandler("toggleFullScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mView.toggleFullScreen();
            }
        });

        //切换底部菜单显示隐藏
        bridgeWebView.registerHandler("toggleBottomMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mView.toggleBottomMenu();
            }
        });

        //打开外部浏览器操作系统浏览器
        bridgeWebView.registerHandler("openOutBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("url")){
                        String uri = jsonObject.getString("url");
                        if (!uri.startsWith("https://") && !uri.startsWith("http://")){
                            uri =  "http://" + uri;
                        }
                        // ACTION_VIEW lets the system choose an app for the address. If none can
                        // handle it, startActivity throws ActivityNotFoundException, which the
                        // catch below logs.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        mActivity.startActivity(intent);
                    } else {
                        Log.e(TAG, "openOutBrowser:" + "param have not url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "openOutBrowser:" + e.getMessage());
                }
            }
        });

        //注册外部传入方法
        Map<String, LogicHandler> allLogic = NDBrowserCore.getInstance().getAllLogic();
        if (allLogic != null && !allLogic.isEmpty()){
            Set<String> allLogicKey = allLogic.keySet();
            for (final String key : allLogicKey) {
                bridgeWebView.registerHandler(key, new BridgeHandler() {
                    @Override
                    public void handler(String data, final CallBackFunction callBackFunction) {
                        // The handler is looked up again at call time, so if the map no longer has
                        // the key the page gets {"code":0,"msg":"method don't support"}. Here code
                        // is a number, unlike the string codes from callbackInfo.
                        LogicHandler method = allLogic.get(key);
                        JSONObject retObject = new JSONObject();
                        if (method == null){
                            if (callBackFunction != null){
                                try {
                                    retObject.put("code", 0);
                                    retObject.put("msg", "method don't support");
                                    callBackFunction.onCallBack(retObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The logic handler decides the format of the result and when it is
                            // sent. The result is passed to the page unchanged. A null page
                            // callback ends in an exception that is caught and printed here.
                            method.handler(data, new LogicCallBack() {
                                @Override
                                public void onCallBack(String result) {
                                    try {
                                        callBackFunction.onCallBack(result);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }
                    }
                });
            }
        }

        //打开原生类处理
        bridgeWebView.registerHandler("openNativeHandle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Expects {"target": class name, "method": public method name, "params": [{"type":
                // class name, "value": ...}]}. It never replies to the page.
                if (!isLaunchOrigin()) {
                    Log.e(TAG, "openNativeHandle:" + "page not of the launched origin");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String target = jsonObject.optString("target", "");
                    if (TextUtils.isEmpty(target)){
                        Log.e(TAG, "openNativeHandle:" + "param have not target");
                        return;
                    }
                    String method = jsonObject.optString("method", "");
                    if (TextUtils.isEmpty(method)){
                        Log.e(TAG, "openNativeHandle:" + "param have not method");
                        return;
                    }
                    JSONArray params = jsonObject.optJSONArray("params");
                    Class<?>[] clzList = null;
                    Object[] valueList = null;
                    // Example: params [{"type":"java.lang.String","value":"hi"}] gives clzList
                    // [String.class] and valueList ["hi"]. Primitive names such as "int" cannot be
                    // loaded by Class.forName, and JSON numbers arrive as Integer, Long or Double,
                    // so the declared types must be boxed classes that match those runtime values.
                    if (params != null && params.length() > 0){
                        clzList = new Class[params.length()];
                        valueList = new Object[params.length()];
                        for (int i = 0; i < params.length(); i++) {
                            JSONObject one = params.getJSONObject(i);
                            clzList[i] = Class.forName(one.getString("type"));
                            valueList[i] = one.get("value");
                        }
                    }
                    Class<?> clz = Class.forName(target);
                    // getMethod finds only public methods, inherited ones included. When there are
                    // no params, clzList stays null, which getMethod treats as an empty parameter
                    // list.
                    Method targetMethod = clz.getMethod(method, clzList);
                    targetMethod.setAccessible(true);
                    // The null receiver only suits static methods. An instance method throws
                    // NullPointerException, which the catch below logs.
                    targetMethod.invoke(null, valueList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "openNativeHandle:" + (e != null ? e.getMessage() : ""));
                }
            }
        });

        //发送消息到外部aapp
        bridgeWebView.registerHandler("sendMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (NDBrowserCore.getInstance().getCallback() != null) {
                    // Forwards the raw data string to the host app unchanged and sends no reply to
                    // the page.
                    NDBrowserCore.getInstance().getCallback().sendMessage(data);
                }
            }
        });

        //拿到回调接口
        bridgeWebView.registerHandler("chooseFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only stores the callback. PhotoUtils.onActivityResult later answers through it
                // when the picker started from onFileSelect returns.
                curCallBackFunction = function;
            }
        });

        //保存图片到相册 web向安卓native传输图片base64格式 uri 或者  http https 类型图片
        bridgeWebView.registerHandler("saveImage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("url") && jsonObject.has("type")) {
                        String url = jsonObject.getString("url");
                        final String type = jsonObject.getString("type");
                        // Both outcomes reply through callbackInfo: code "1" with the saved path,
                        // or code "0" with an empty path.
                        PictureLoader pictureLoader = new PictureLoader(mActivity, new PictureLoader.OnLoadListener() {
                            @Override
                            public void onSuccess(Bitmap bitmap, String path) {
                                callbackInfo(function, "1", "保存成功", path, "saveImage");
                            }

                            @Override
                            public void onFail(String msg) {
                                callbackInfo(function, "0", "保存失败", "", "saveImage");
                                Log.e(TAG, "saveImage:" + msg);
                            }
                        });

                        // Only type "1" with an address starting with "http" is downloaded. Every
                        // other combination, including type "1" with a data string, is decoded as
                        // base64.
                        if ("1".equals(type) && url.startsWith("http")){
                            pictureLoader.loadFromUrl(url, true);
                        } else {
                            pictureLoader.loadFromBase64(url, true);
                        }

                    } else {
                        Log.e(TAG, "saveImage: param error");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveImage:" + e.getMessage());
                }
            }
        });

        //截屏
        bridgeWebView.registerHandler("screenshot", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                // Screen capture relies on the media projection API, available from Lollipop. On
                // older systems the page gets no reply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // The stored callback is answered later in onActivityResult.
                    curCallBackFunction = function;
                    mScreenshotServiceIntent = new Intent(mActivity, ScreenShotService.class);
                    // From Android O a background start of the service must go through
                    // startForegroundService.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        mActivity.startForegroundService(mScreenshotServiceIntent);
                    } else {
                        mActivity.startService(mScreenshotServiceIntent);
                    }

                    // A fresh connection replaces any earlier one, and closeScreenshotService
                    // unbinds only the latest. The binder cast assumes the service runs in this
                    // process and returns a ScreenShotBinder.
                    mScreenShotConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            ((ScreenShotService.ScreenShotBinder) service).startScreenShot(mActivity);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    };
                    // BIND_AUTO_CREATE creates the service if the start call has not done so yet.
                    // Capture begins only once onServiceConnected runs.
                    mActivity.bindService(mScreenshotServiceIntent, mScreenShotConnection, Context.BIND_AUTO_CREATE);

                } else {
                    Log.e(TAG, "screenshot: 系统版本过低，暂不支持");
                }
            }
        });

        //复制信息到系统剪切板
        bridgeWebView.registerHandler("copy", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("type")) {
                        String type = jsonObject.getString("type");
                        // Types "1", "2" and "3" read content, image and url respectively, and all
                        // three are copied as plain text. A missing field or an unknown type gets
                        // no reply. Only a thrown exception replies with code "0".
                        switch (type) {
                            case "1":
                                if (jsonObject.has("content")) {
                                    String content = jsonObject.getString("content");
                                    copyText(content);
                                    callbackInfo(function, "1", "", "", "copy");
                                }
                                break;
                            case "2":
                                if (jsonObject.has("image")) {
                                    String image = jsonObject.getString("image");
                                    copyText(image);
                                    callbackInfo(function, "1", "", "", "copy");
                                }
                                break;
                            case "3":
                                if (jsonObject.has("url")) {
                                    String url = jsonObject.getString("url");
                                    copyText(url);
                                    callbackInfo(function, "1", "", "", "copy");
                                }
                                break;
                            default:
                                Log.e(TAG, "copy: type param unknow");
                                break;
                        }
                    } else {
                        Log.e(TAG, "copy: type param not found");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveImage:" + e.getMessage());
                    callbackInfo(function, "0", "", "", "copy");
                }
            }
        });

        //系统退出
        bridgeWebView.registerHandler("exitApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // finish alone would leave the process and any other activities alive.
                // System.exit(0) ends the process at once, so later lifecycle callbacks may not
                // run.
                mActivity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Builds {"code": code} and adds msg and data only for saveImage and screenshot. For example,
     * copy yields {"code":"1"}, while a saved image yields {"code":"1","msg":"保存成功","data":path}.
     * A null callback is skipped.
     */
    private void callbackInfo(CallBackFunction function, String code, String msg, String path, String type) {
        if (function != null) {
            try {
                JSONObject retObject = new JSONObject();
                retObject.put("code", code);
                if ("saveImage".equals(type) || "screenshot".equals(type)) {
                    retObject.put("msg", msg);
                    retObject.put("data", path);
                }
                function.onCallBack(retObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //复制数据
    private void copyText(String content) {
        // Replaces whatever is on the system clipboard with a plain-text clip under a fixed label.
        ClipboardManager myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("label", content);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Relies on the fields set by the screenshot handler, so it must only run after that handler
     * has started and bound the service.
     */
    private void closeScreenshotService(){
        mActivity.unbindService(mScreenShotConnection);
        mActivity.stopService(mScreenshotServiceIntent);
    }

    /**
     * Fallback capture from the view's drawing cache. The file name is the current time in
     * milliseconds. The cache is destroyed after saving to free its bitmap, and the caller checks
     * the returned path for emptiness.
     */
    private String saveViewScreenshot(View view, Context context){
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        String path = PictureUtils.savePicture(context, view.getDrawingCache(), String.valueOf
                (System.currentTimeMillis()), "ndbrowser screenshot");
        view.destroyDrawingCache();
        return path;
    }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Runs for every result, before the screen-capture branch, so file-picker results reach
        // the page through the stored callback whatever the request code.
        PhotoUtils.onActivityResult(activity, requestCode, resultCode, data, curCallBackFunction);
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The granted projection data drives the capture. On success the service is closed
                // and the bitmap is saved under a millisecond timestamp name.
                ScreenShotHelper screenShotHelper = new ScreenShotHelper(activity, resultCode, data, new ScreenShotHelper.OnScreenShotListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        closeScreenshotService();
                        String imagePath = PictureUtils.savePicture(activity, bitmap, String.valueOf
                                (System.currentTimeMillis()), "ndbrowser screenshot");
                        callbackInfo(curCallBackFunction, "1", "截图成功", imagePath, "screenshot");
                    }

                    @Override
                    public void onFail(String msg) {
                        closeScreenshotService();
                        Log.d(TAG, msg);
                        // When projection capture fails, the on-screen container view is drawn
                        // instead, so the page can still receive an image.
                        String imagePath = saveViewScreenshot(mView.getContainerView(), mActivity);
                        if (!TextUtils.isEmpty(imagePath)) {
                            callbackInfo(curCallBackFunction, "1", "截图成功", imagePath, "screenshot");
                        } else {
                            callbackInfo(curCallBackFunction, "0", "截图失败", "", "screenshot");
                            Log.e(TAG, "screenshot fail");
                        }
                    }
                });
                screenShotHelper.startScreenShot();
                // Returning here leaves the service running, because the listener closes it on
                // success or failure.
                return;
            } else if (resultCode == Activity.RESULT_CANCELED){
                Log.d(TAG, "用户已取消截图");
            }
            // A cancelled or failed grant, or missing data, closes the service without replying to
            // the page.
            closeScreenshotService();
        }
    }

    @Override
    public void setOriginalOrientation() {
        mActivity.setRequestedOrientation(originalOrientation);
    }

    @Override
    public void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg, String[] acceptTypes) {
        boolean isImage = false;
        if (acceptTypes != null){
            for (String acceptType : acceptTypes) {
                if (acceptType != null && acceptType.contains("image/*")){
                    isImage = true;
                }
            }
        }
        if (isImage){
            PhotoUtils.startAlbum((Activity) context, filePathCallback, uploadMsg);
        } else {
            PhotoUtils.startSystemFile((Activity) context, filePathCallback, uploadMsg);
        }
    }
}
