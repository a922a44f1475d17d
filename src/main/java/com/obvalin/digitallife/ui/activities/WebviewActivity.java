/*
 * Shows a web page in a WebView whose address comes from the launching intent, and sends every
 * http or https navigation through checkUrl. checkUrl fills in the {$token}, {$mobile} and
 * {$location} placeholders, sends the user to login when a placeholder needs an account, and asks
 * for location permission before loading map.qq.com pages. Pages call back into the activity
 * through two injected JavaScript objects. One asks for an access token, which is delivered later
 * by calling the page's setToken. The other starts WeChat shares, whose outcome arrives as a local
 * broadcast and is passed to the page's onMenuShareResult. The current address lives in _url,
 * which the navigation callbacks and the asynchronous token and permission callbacks all read and
 * rewrite.
 */
package com.obvalin.digitallife.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.CheckAppAvilible;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlPermissionManager;
import com.obvalin.digitallife.utils.DlWXShareUtil;

/**
 * 网页
 */

public class WebviewActivity extends AppCompatActivity implements View.OnClickListener{

    private Context _context;

    private AppBarLayout act_toolbar_layout;

    private RelativeLayout act_rl;

    /**
     * Set in showWebview and set to null in onDestroy. The asynchronous token, permission and
     * broadcast callbacks test it for null, so a result that arrives after destruction loads
     * nothing.
     */
    private WebView act_webview;
    private ProgressBar act_webview_pb;

    private ImageView toolbar_left_cancel;
    private ImageView toolbar_left_close;
    private TextView toolbar_title_tv;

    //当前地址
    private String _url;

    //分享方式 0=分享至好友 1=朋友圈
    private int _shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Paired with the unregister in onDestroy; the listener passes the WeChat share result on
        // to the page.
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_WECHAT_SHARED_RESULT, listener);

        toolbar_left_cancel = (ImageView) findViewById(R.id.toolbar_left_cancel);
        toolbar_left_cancel.setOnClickListener(this);

        toolbar_left_close = (ImageView) findViewById(R.id.toolbar_left_close);
        toolbar_left_close.setOnClickListener(this);

        toolbar_title_tv = (TextView) findViewById(R.id.toolbar_title_tv);

        act_rl = (RelativeLayout) findViewById(R.id.act_rl);

        act_toolbar_layout = (AppBarLayout) findViewById(R.id.act_toolbar_layout);

        act_webview_pb = (ProgressBar) findViewById(R.id.act_webview_pb);

        // Runs after the toolbar title and progress bar are bound, because the WebView callbacks
        // set up there write to them.
        showWebview();
    }


    /**
     * Configures the WebView before reading the URL extra, so the very first page already goes
     * through the chrome and navigation clients below.
     */
    @SuppressLint("JavascriptInterface")
    private void showWebview() {
        act_webview = (WebView) findViewById(R.id.act_webview);

        WebSettings webSettings = act_webview.getSettings();

        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// 使用localStorage则必须打开
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);

        //将自身的类添加至js中形成function对象
        act_webview.addJavascriptInterface(new NativeJavaScriptInterface(),"jsObj");
        // Pages reach these objects as window.jsObj and window.lehuo. Their methods run on a
        // WebView background thread, which is why they post their UI work with runOnUiThread.
        act_webview.addJavascriptInterface(new DiaitalLifeJavaScriptInterface(),"lehuo");

        // Downloads are not saved here. The address is handed to whatever app can view it, and
        // nothing happens if no app can.
        act_webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {}

            }
        });

        act_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The dialog cannot be cancelled by tapping outside, so the site gets its answer
                // only from OK or Cancel. The last argument false means the choice is not kept for
                // later requests from the same origin.
                new AlertDialog.Builder(WebviewActivity.this)
                        .setMessage("是否允许 " + origin + " 获取您的位置？")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The toolbar title follows the title of the page being shown.
                toolbar_title_tv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, progress 40 makes the bar visible if it was hidden and sets it to
                // 40. Reaching 100 hides it until the next load reports less than 100.
                if (newProgress == 100) {
                    act_webview_pb.setVisibility(View.GONE);
                } else {
                    if (act_webview_pb.getVisibility() == View.GONE) {act_webview_pb.setVisibility(View.VISIBLE);}
                    act_webview_pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        act_webview.setWebViewClient(new WebViewClient() {


            // Both overloads return true for every address, so the WebView never navigates on its
            // own. An http or https address goes through checkUrl, which substitutes placeholders
            // and calls loadUrl. Any other scheme is offered to external apps and is silently
            // dropped if none can open it. _url is overwritten before the scheme test, so after an
            // external hand-off it holds the external address.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                String scheme = request.getUrl().getScheme();

                _url = request.getUrl().toString();

                if (scheme.equals("http") || scheme.equals("https")){
                    checkUrl();
                }else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(_url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {}
                }

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Lower-cased only for the prefix test; _url keeps the address exactly as given.
                String lowerCaseURL = url.toLowerCase();
                _url = url;

                if (lowerCaseURL.startsWith("http://") || lowerCaseURL.startsWith("https://")){
                    checkUrl();

                }else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(_url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {}
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finishes and declares a page global lehuo bound to the
                // injected window.lehuo object.
                view.loadUrl("javascript:var lehuo=window.lehuo;");
                super.onPageFinished(view, url);

                // The close button is shown only when there is page history; with none, the cancel
                // button already leaves the screen.
                if (!view.canGoBack()) {
                    WebviewActivity.this.toolbar_left_close.setVisibility(View.GONE);
                }else{
                    WebviewActivity.this.toolbar_left_close.setVisibility(View.VISIBLE);
                }
            }
        });

        // The initial address. gotoWebviewActivity never starts this screen with a null or blank
        // one.
        _url = getIntent().getStringExtra("URL");

        checkUrl();
    }

    /**
     * Tests the address in this order: {$token} or {$mobile} first, then map.qq.com, then
     * {$location}. An address that matches an earlier test therefore never gets the later
     * substitutions, and a null _url loads nothing. A logged-out user is sent to login. With the
     * ISOPERATION extra this uses request code 200, so onActivityResult can run this method again;
     * without it the screen closes.
     */
    private void checkUrl() {
        if (_url != null){

            if (_url.contains("{$token}") || _url.contains("{$mobile}")) {//当地址包含token
                if (LoginInfo.getInstance() == null) {//若未登录，则前去登陆
                    if (getIntent().hasExtra("ISOPERATION")) {
                        Intent i = new Intent(this, LoginActivity.class);
                        startActivityForResult(i, 200);
                    } else {
                        LoginActivity.gotoLoginActivity(this);
                        finish();
                    }
                } else {
                    // A token is fetched only when {$token} appears on the opened site. Anywhere
                    // else only {$mobile} is replaced, so a {$token} on another site stays in the
                    // address as literal text. For example, ?t={$token} becomes ?t=abc once the
                    // token abc arrives, and the page loads on the UI thread; a null token leaves
                    // ?t= empty.
                    if (_url.contains("{$token}") && onOpenedSite(_url)) {

                        DLCMCCLoginUtils.getAccessTokenByUserName(LoginInfo.getInstance().userInfo.mobile + "", new DlCallback<String>() {
                            @Override
                            public void process(final String token) {
                                //若已登录，获取token后更新地址
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _url = _url.replace("{$token}", token == null ? "" : token);

                                        if (act_webview != null) {
                                            act_webview.loadUrl(_url);
                                        }
                                    }
                                });

                            }
                        });

                    } else {
                        _url = _url.replace("{$mobile}", "" + LoginInfo.getInstance().userInfo.mobile);

                        if (act_webview != null) {
                            act_webview.loadUrl(_url);
                        }
                    }
                }

            } else if (_url.contains("map.qq.com")) {
                // The map address is loaded unchanged, by permissionCallback, once location access
                // is granted.
                checkPermission();

            } else if (_url.contains("{$location}")) {
                // A missing location becomes an empty string rather than the text null.
                _url = _url.replace("{$location}", MainFrameActivity._location == null ? "" : MainFrameActivity._location);
                if (act_webview != null) {
                    act_webview.loadUrl(_url);
                }

            } else {
                if (act_webview != null) {
                    act_webview.loadUrl(_url);
                }

            }
        }

    }

    /**
     * Whether the address is on the site (host and port) that this screen was opened with. Only that site's pages
     * get the user's token; a page reached by following a link to another site does not.
     */
    private boolean onOpenedSite(String url) {
        Uri opened = Uri.parse(getIntent().getStringExtra("URL"));
        Uri page = Uri.parse(url == null ? "" : url);
        // getPort returns -1 when no port is written. So an opened address without a port does not
        // match a page with an explicit :443. A null page address parses with no host and never
        // matches.
        return opened.getHost() != null && opened.getHost().equalsIgnoreCase(page.getHost())
                && opened.getPort() == page.getPort();
    }

    /**
     * Asks only for location access. The current _url is loaded when permissionCallback runs.
     */
    private void checkPermission() {
        // 有需要的权限直接放进去哈，定位、存储这种的
        String[] permissionArray = {DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_LOCATION)};

        // 只需要一个check方法，然后把参数传进去就好了
        DlPermissionManager.checkPermission(this, permissionArray, 0X2C0, permissionCallback);

    }

    private DlPermissionManager.PermissionCallback permissionCallback = new DlPermissionManager.PermissionCallback() {
        @Override
        public void callback() {
            // 权限获得后加载当前地址
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (act_webview != null) {
                        act_webview.loadUrl(_url);
                    }
                }
            });
        }
    };

    /**
     * Acts on the first grant result whatever the request code, which fits the single permission
     * requested in checkPermission. A denial only shows a toast and leaves the map page unloaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.callback();

            } else {
                Toast.makeText(this, "请到系统设置页打开位置权限", Toast.LENGTH_SHORT).show();
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_cancel: {//回退网页或回到主界面

                if (act_webview.canGoBack()) {//回退网页
                    act_webview.goBack();

                } else {//回到主界面

                    // Leaving the screen: an operation launch opens MainFrameActivity first, then
                    // this activity always finishes. The toolbar close button and the back key
                    // follow the same rule.
                    if (getIntent().hasExtra("ISOPERATION")){
                        Intent i = new Intent(this, MainFrameActivity.class);
                        startActivity(i);
                    }
                    finish();
                }

                break;
            }
            case R.id.toolbar_left_close: {//回到主界面
                if (getIntent().hasExtra("ISOPERATION")){
                    Intent i = new Intent(this, MainFrameActivity.class);
                    startActivity(i);
                }
                finish();

                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request code 100 comes from getToken and 200 comes
        // from checkUrl.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (LoginInfo.getInstance() == null) {
                    // Still logged out, so the page is given an empty token.
                    act_webview.loadUrl("javascript:setToken('')");
                } else {
                    DLCMCCLoginUtils.getAccessTokenByUserName(LoginInfo.getInstance().userInfo.mobile + "", new DlCallback<String>() {
                        @Override
                        public void process(final String token) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str = "";
                                    if (token != null) {
                                        str = token;
                                    }

                                    // The site check uses the page shown when the token arrives,
                                    // not the one shown when login started.
                                    if (act_webview != null && onOpenedSite(act_webview.getUrl())) {
                                        act_webview.loadUrl("javascript:setToken('" + str + "')");
                                    }
                                }
                            });
                        }
                    });
                }

            } else if (requestCode == 200) {
                // With no login, the user leaves for MainFrameActivity. Otherwise checkUrl runs
                // again and can now substitute the placeholders.
                if (LoginInfo.getInstance() == null) {
                    Intent i = new Intent(this, MainFrameActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    checkUrl();
                }
            }

        }
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for a
     * string it cannot read.
     */
    private void setToolbarBg(String color) {
        act_toolbar_layout.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first. With no history it leaves like the cancel button
        // does, and since true is returned only after goBack, the default back handling then runs
        // as well.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (act_webview.canGoBack()) {//回退网页
                act_webview.goBack();
                return true;

            } else {
                if (getIntent().hasExtra("ISOPERATION")){
                    Intent i = new Intent(this, MainFrameActivity.class);
                    startActivity(i);
                }

                finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        // The view is removed from act_rl before destroy(). The field is then set to null so that
        // late callbacks which check act_webview do nothing.
        act_webview.clearHistory();
        act_rl.removeView(act_webview);
        act_webview.removeAllViews();

        act_webview.destroy();
        act_webview = null;
        DLLocalBroadcast.unRegisterReceiver(DLLocalBrocastType.BROADCAST_TYPE_WECHAT_SHARED_RESULT, listener);
        super.onDestroy();
    }

    /**
     * 跳转至-WebviewActivity
     */
    public static void gotoWebviewActivity(Context context, String url) {
        // A null, empty or whitespace-only address starts nothing; for example, a string of spaces
        // is ignored.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Intent i = new Intent(context, WebviewActivity.class);
        i.putExtra("URL", url);
        context.startActivity(i);
    }

    public static void gotoWebviewActivity(Context context, String url, boolean isOperation) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }

        Intent i = new Intent(context, WebviewActivity.class);
        // The activity reads only whether this extra is present, so passing false still marks an
        // operation launch.
        i.putExtra("ISOPERATION", isOperation);
        i.putExtra("URL", url);
        context.startActivity(i);
    }

    /**
     * Exposed to pages as jsObj. getToken returns nothing itself; it answers by calling the page's
     * setToken function. A logged-out user is sent to login first, and the answer then comes from
     * onActivityResult with request code 100.
     */
    public class NativeJavaScriptInterface {

        //H5获取token
        @JavascriptInterface
        public void getToken() {
            if (LoginInfo.getInstance() == null) {
                Intent i = new Intent(WebviewActivity.this, LoginActivity.class);
                startActivityForResult(i, 100);
            } else {
                DLCMCCLoginUtils.getAccessTokenByUserName(LoginInfo.getInstance().userInfo.mobile + "", new DlCallback<String>() {
                    @Override
                    public void process(final String token) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String str = "";
                                if (token != null) {
                                    str = token;
                                }

                                if (act_webview != null && onOpenedSite(act_webview.getUrl())) {
                                    act_webview.loadUrl("javascript:setToken('" + str + "')");
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Exposed to pages as lehuo. Each share records its kind in _shareType before calling
     * DlWXShareUtil, so the broadcast listener can report which share finished. If WeChat is not
     * installed, only a toast is shown.
     */
    public class DiaitalLifeJavaScriptInterface {

        //H5调用分享给微信好友
        @JavascriptInterface
        public void onMenuShareAppMessage(final String title, final String desc, final String link, final String imgUrl) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CheckAppAvilible.isWeChatAvilible(WebviewActivity.this)) {
                        _shareType = 0;
                        DlWXShareUtil.shareUrl(title, desc, link, imgUrl, 0);

                    } else {
                        DLApplication.getInstance().shortToast("未检测到微信应用");
                    }
                }
            });

        }

        //H5调用分享到微信朋友圈
        @JavascriptInterface
        public void onMenuShareTimeline(final String title, final String link, final String imgUrl) {
            WebviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CheckAppAvilible.isWeChatAvilible(WebviewActivity.this)) {
                        _shareType = 1;
                        // Timeline shares pass an empty description.
                        DlWXShareUtil.shareUrl(title, "", link, imgUrl, 1);

                    } else {
                        DLApplication.getInstance().shortToast("未检测到微信应用");
                    }

                }
            });

        }
    }


    /**
     * Maps the recorded kind to the code the page expects: 0 (friend) becomes 1 and 1 (timeline)
     * becomes 2. A successful friend share, for example, calls onMenuShareResult('1','true'). A
     * missing code extra reads as false. The mapped value stays in _shareType, so a later result
     * with no new share turns 1 into 2 and leaves 2 as it is.
     */
    private BroadcastListener listener = new BroadcastListener() {

        @Override
        public void onReceive(Intent data) {
            boolean code = data.getBooleanExtra("code", false);

            if (_shareType == 0) {
                _shareType = 1;//分享给好友向h5发送1
            } else if (_shareType == 1) {
                _shareType = 2;//分享至朋友圈向h5发送2
            }

            if (act_webview != null) {
                act_webview.loadUrl("javascript:onMenuShareResult('" + _shareType + "','" + code + "')"); //调用js方法
            }

        }

    };

}
