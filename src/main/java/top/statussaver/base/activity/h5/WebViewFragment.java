/*
 * Shows a web page in a WebView, from the URL in the "content_url" argument or set through
 * setWebUrl. Each load goes through a Sonic session when one can be created, and through a plain
 * loadUrl otherwise. The WebViewClient keeps the load state: onPageStarted arms a 20-second
 * timeout on the main-thread handler, and onPageFinished marks success and shows the web view. The
 * timeout case replaces the web view with a retry button while no page has finished. File inputs
 * on the page get an image picked from the gallery after a storage permission check, and
 * onActivityResult hands it back to whichever upload callback is pending.
 */
package top.statussaver.base.activity.h5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.socks.library.KLog;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionClient;
import com.tencent.sonic.sdk.SonicSessionConfig;

import pub.devrel.easypermissions.EasyPermissions;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.base.BaseFragment;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.base.utils.Constants;
import top.statussaver.base.utils.SystemUtils;

/**
 * 网页内容 Fragment
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener, DataStatusSaver.OnUserTokenListener {

    /**
     * Only compared in onRequestPermissionsResult, where a granted result is just logged.
     */
    public static final int STORAGE_PERMISSION_REQ_CODE = 2001;

    private Button mRetryButton;
    public WebView mWebView;
    public LinearLayout mAdContainer;
    private String webUrl;
    private String currentUrl;
    /**
     * Set in onPageFinished and read by the timeout case; nothing here sets it back to false, so
     * after the first finished page later timeouts show no error.
     */
    private boolean mIsPageLoadSuccess = false;
    /**
     * Set after goBack in onBackPressed and read by the next onPageStarted, which either finishes
     * the activity or clears it.
     */
    private boolean goingBack = false;

    /**
     * Of these codes, doHandleMessage acts only on MSG_TIMEOUT; subclasses can override
     * doHandleMessage to handle the others.
     */
    public static final int MSG_TIMEOUT = 2000;
    public static final int MSG_REFRESH = 2001;
    public static final int MSG_SCREEN_CAPTURE = 2002; //截图
    public static final int MSG_LAUNCH_OFFER = 2003;
    public static final int MSG_UPDATE_COIN = 2004; //更新金币
    public static final int MSG_REMOVE_BANNER = 2005; //删除广告栏
    public static final int MSG_LUCKY_TASK_LOAD = 2006; //luckytask 广告加载
    public static final int MSG_REQUEST_CONTACTS_PERMISSION = 2007; // 通过网页跳到请求读取通讯录的权限
    private boolean register = false;

    /* 设置网页加载20s的超时时间 */
    public static final long LOADING_TIME_LIMIT_MILLIS = 20 * 1000L;


    /**
     * One session per loadWebPage call. It is destroyed before the next one is created, when back
     * has no web history left, and in onDestroy. The WebViewClient reads it to answer intercepted
     * requests.
     */
    private SonicSession sonicSession;
    private SonicSessionClient sonicClient = null;
    /**
     * Keeps openLoginUrl from loading the token URL twice. It is cleared when a page finishes or
     * an error is received.
     */
    private boolean bLogin = false;

    /**
     * Bound to the main looper, so the delayed timeout runs on the UI thread and can touch views.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            doHandleMessage(msg.what, msg.obj);
        }
    };

    public WebViewFragment() {
        // 空的构造器
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments webUrl stays null unless setWebUrl is called before onCreateView runs.
        if (getArguments() != null) {
            webUrl = getArguments().getString("content_url");
        }
        // Cleared again in onDestroy, so token updates stop reaching this fragment once it is
        // gone.
        App.getInstance().getDataStatusSaver().setUserTokenListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // If the web layout fails to inflate, the empty layout is returned and initWebView never
        // runs. mWebView then stays null, which the null checks in the other methods allow for.
        try {
            view = inflater.inflate(R.layout.fragment_web_statussaver, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            return inflater.inflate(R.layout.fragment_home_empty, container, false);
        }
        // Must come before loadWebPage, which uses mWebView and mRetryButton.
        initWebView(view);
        loadWebPage(webUrl);
        return view;
    }

    /**
     * @param url
     */
    private void loadWebPage(String url) {
        /* 判断网络是否可用, 不可用则直接显示 error 页面 */
        if (getActivity() != null && SystemUtils.isNetworkAvailable(getActivity()) && !getActivity().isFinishing()) {
            // Hides the retry button but does not show the web view again; onPageFinished does
            // that once the page loads.
            if (mRetryButton != null){
                mRetryButton.setVisibility(View.GONE);
            }

            // Sonic 加载如下
            // 加载之前删除前一个页面的 sonicSession 信息
            if (sonicSession != null) {
                KLog.e("loadWebPage, close sonic!" + sonicSession);
                sonicSession.destroy();
                sonicSession = null;
            }
            SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
            builder.setSessionMode(1);
            // createSession may return null, in which case the plain loadUrl branch below runs
            // with the same URL built by AppUtil.appendWebUrl.
            sonicSession = SonicEngine.getInstance().createSession(AppUtil.appendWebUrl(getActivity(), url, null), builder.build());
            SonicSessionClientImpl sonicSessionClientImpl = null;
            if (null != sonicSession) {
                sonicSessionClientImpl = new SonicSessionClientImpl();
                sonicSession.bindClient(sonicSessionClientImpl);
            } else {
                KLog.e("create sonic sonicSession fail!");
            }
            // step 2: bind javascript
            if (null != sonicSessionClientImpl) {
                // The JavaScript interface gets the activity's intent, stamped with this load's
                // start time.
                Intent intent = getActivity().getIntent();
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                intent.putExtra("loadUrlTime", System.currentTimeMillis());
                mWebView.addJavascriptInterface(new SonicJavaScriptInterface(sonicSessionClientImpl, intent), "sonic");
                // webView is ready now, just tell session client to bind
                sonicSessionClientImpl.bindWebView(mWebView);
                sonicSessionClientImpl.clientReady();
                sonicClient = sonicSessionClientImpl;
            } else { // default mode
                mWebView.loadUrl(AppUtil.appendWebUrl(getActivity(), url, null));
            }

        } else {
            // Reached when there is no activity, no network or the activity is finishing; the page
            // then shows the retry button instead.
            KLog.e("loadWebPage, bad!");
            showOnErrorViews();
        }
    }

    /**
     * Needs a layout holding web_view, btn_retry and banner_container. JavaScript is enabled both
     * for the "sonic" and "android" bridges and for the pages themselves.
     */
    public void initWebView(View view) {
        mWebView = view.findViewById(R.id.web_view);
        mRetryButton = view.findViewById(R.id.btn_retry);
        mRetryButton.setOnClickListener(this);
        mAdContainer = view.findViewById(R.id.banner_container);

        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowContentAccess(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // 设置定位的数据库路径
        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        ws.setGeolocationDatabasePath(dir);

        mWebView.setWebViewClient(new AppWebViewClient());
        mWebView.setWebChromeClient(new AppWebChromeClient());
        // Exposes this fragment to page scripts as "android"; on API 17 and later, requestBack is
        // the only callable method because it is the only one annotated.
        mWebView.addJavascriptInterface(this, "android");
    }

    private void showOnErrorViews() {
        // mWebView is null when the fallback empty layout was used.
        if (mWebView == null) {
            return;
        }
        mWebView.stopLoading();
        mWebView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            // Retry reloads the original webUrl, not currentUrl, and does nothing when webUrl is
            // empty.
            if (!TextUtils.isEmpty(webUrl)) {
                loadWebPage(webUrl);
            }
        }
    }


    public class AppWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            KLog.e("getDefaultVideoPoster ");
            // Replaces the WebView's default video poster with a 1×1 opaque black bitmap.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(255, 0, 0, 0);
            return bitmap;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            KLog.e("Console: " + " [" + consoleMessage.messageLevel() + "] "
                    + consoleMessage.message() + "("
                    + consoleMessage.sourceId() + ":"
                    + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // The dialog only displays the text. result.confirm() below runs at once, so the
            // page's alert() returns without waiting for the user.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .create().show();
            // confirm() 表示确定操作
            result.confirm();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            chooseMedia();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            chooseMedia();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            chooseMedia();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means this client must answer filePathCallback, either with results
            // in onActivityResult or with null from cancelCallback.
            uploadMessageAboveL = filePathCallback;
            chooseMedia();
            return true;
        }
    }

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Answers any pending upload callback with null, so the page's file input gets an empty
     * result.
     */
    public void cancelCallback() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
    }

    /**
     * Returns true only when the picker activity was started. A missing permission triggers a
     * request with code 103 and cancels the upload; a missing picker app shows a toast and cancels
     * it too.
     */
    public boolean chooseMedia() {
        KLog.d("chooseMedia request:");
        String perm[] = Constants.STORAGE_PERMISSION;
        Context context = getContext();

        if (!EasyPermissions.hasPermissions(context, perm)) {
            EasyPermissions.requestPermissions(getActivity(),
                    getResources().getString(R.string.permisison_request_msg), 103, perm);
            cancelCallback();
            return false;
        }

        // Always asks for one image from external media, whatever the page's accept type was.
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        try {
            // Request code 1005 is matched in onActivityResult and onActivityResultAboveL.
            startActivityForResult(intent, 1005);
        } catch (ActivityNotFoundException e) {
            KLog.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getContext(),
                    R.string.not_found_application, Toast.LENGTH_SHORT).show();
            // the page's file input gets its empty answer
            cancelCallback();
            return false;
        }
        return true;
    }

    public class AppWebViewClient extends WebViewClient {
        //页面加载完后
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Lets the Sonic session know the page has finished loading.
            if (sonicSession != null) {
                sonicSession.getSessionClient().pageFinish(url);
            }

            KLog.d("onPageFinished: url : " + url);
            mIsPageLoadSuccess = true;
            mWebView.setVisibility(View.VISIBLE);
            // Allows openLoginUrl to load the token URL again.
            bLogin = false;
        }

        //页面加载开始
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KLog.d("onPageStarted: url : " + url + " goingBack:" + goingBack);
            super.onPageStarted(view, url, favicon);
            // For example, a back press calls goBack to a URL ending in "?startpage=true". This
            // branch then finishes the activity instead of showing that page, and the timeout is
            // not armed.
            if (goingBack && url.contains("startpage=true")) {
                getActivity().finish();
                return;
            }
            goingBack = false;
            currentUrl = url;
            // A pending timeout is removed before a new one is armed, so each navigation gets its
            // own 20-second window.
            mHandler.removeMessages(MSG_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, LOADING_TIME_LIMIT_MILLIS);
        }

        //加载页面出现错误时
        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors here are only logged and clear bLogin; they do not show the retry button.
            super.onReceivedError(view, request, error);
            KLog.i("onReceivedError:" + error.getErrorCode() + "  " + error.getDescription().toString() + ")");
            bLogin = false;
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Passes the request URL to the String overload, so both API paths use the Sonic
            // session.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KLog.i("shouldOverrideUrlLoading, url:" + url);
            // Hook for subclasses: returning true consumes the URL, and false lets the WebView
            // load it.
            if (doShouldOverrideUrlLoading(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // Returns the session's response for the URL; null makes the WebView fetch the
            // resource itself.
            if (null != sonicSession && null != sonicSession.getSessionClient()) {
                return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
            }
            return null;
        }
    }

    /**
     * Subclasses override this to handle URLs themselves; the base class claims none.
     */
    public boolean doShouldOverrideUrlLoading(WebView view, String url) {
        KLog.d("doShouldOverrideUrlLoading  base url : " + url);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        KLog.d("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);

        if (requestCode == 1005) {
            // A cancelled pick or a missing intent gives null.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
                    : intent.getData();
            // The array callback is checked first; only one of the two is answered, and that one
            // is cleared.
            if (uploadMessageAboveL != null) {
                Uri[] results = onActivityResultAboveL(requestCode, resultCode, intent);
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 1001 || requestCode == 1002) {
            if (resultCode == -100) {
                reloadWebPage();
            }
        }
    }

    /**
     * Android L (Android 5.0) 时提供的 API 进行上传图片的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @TargetApi(21)
    public Uri[] onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1005) {
            return null;
        }

        Uri uris[] = null;
        if (resultCode == Activity.RESULT_OK && data != null) {

            String dataStr = data.getDataString();
            ClipData clipData = data.getClipData();

            // Several picked items fill the array from the ClipData. A non-null data string then
            // replaces the whole array: for example, two clip items plus a data URI give a
            // one-element array.
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris[i] = item.getUri();
                }
            }

            if (dataStr != null) {
                uris = new Uri[]{Uri.parse(dataStr)};
            }
        }
        return uris;

    }

    /**
     * Returns true when web history handled the back press. Otherwise it destroys the Sonic
     * session and returns false, leaving the back press to the caller.
     */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            goingBack = true;
            return true;
        }
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        return false;
    }


    public String getWebUrl() {
        return webUrl;
    }


    public void setWebUrl(String mWebUrl) {
        this.webUrl = mWebUrl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.e("onDestroy");
        // Unregisters first, so a token update during teardown does not call reloadWebPage.
        App.getInstance().getDataStatusSaver().setUserTokenListener(null);
        /* Sonic destory*/
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }

        if (null != mWebView) {
            // The client is removed before stopping and destroying the view, so its callbacks no
            // longer touch this fragment's fields.
            mWebView.setWebViewClient(null);
            mWebView.stopLoading();
            mWebView.destroy();
        }

    }

    @JavascriptInterface
    public void requestBack() {
        // JavaScript interface methods run off the UI thread, so the back press is posted to the
        // UI thread. getActivity is checked again there because the fragment may have been
        // detached meanwhile.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * 带上 id_token 加载登录页面
     *
     * @param idToken
     */
    public void openLoginUrl(String idToken) {
        KLog.e("********************************************");
        KLog.e("openLoginUrl, idToken received");
        // For example, two token updates before any page finishes load the token URL only once;
        // bLogin is cleared by onPageFinished or onReceivedError.
        if (bLogin) {
            KLog.e("openLoginUrl, already login");
            return;
        }

        bLogin = true;
        if (mWebView != null) {
            // The token is added with "?", so this expects webUrl to have no query string of its
            // own.
            mWebView.loadUrl(AppUtil.appendWebUrl(getActivity(), webUrl + "?id_token=" + idToken, null));
        }
        KLog.e("********************************************");
    }

    public void reloadWebPage() {
        KLog.i("reloadWebPage");
        if (mWebView != null) {
            // Loads directly in the WebView, with no Sonic session and no network check.
            mWebView.loadUrl(AppUtil.appendWebUrl(getActivity(), webUrl, null));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == STORAGE_PERMISSION_REQ_CODE) {
                KLog.e("onRequestPermissionsResult, STORAGE_PERMISSION_REQ_CODE");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the WebView together with the fragment.
        if (mWebView != null) {
            mWebView.onPause();
        }
        KLog.d("onPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.d("onResume ");
        if (mWebView != null) {
            mWebView.onResume();
        }

    }

    public void doHandleMessage(int what, Object obj) {
        switch (what) {
            // 加载网页超时
            case MSG_TIMEOUT:
                // An error is shown only if the fragment is still attached, no page has finished
                // and the activity is still alive.
                if (!isDetached()) {
                    if (!mIsPageLoadSuccess) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            showOnErrorViews();
                        }
                    }
                }
                break;

        }
    }

    /**
     * 用户 token 更新后重新加载页面
     */
    @Override
    public void onUpdateUserToken() {
        // A new token reloads the base webUrl, without the id_token that openLoginUrl would add.
        reloadWebPage();
    }
}
