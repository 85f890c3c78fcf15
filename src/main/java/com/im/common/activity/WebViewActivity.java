package com.im.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;

public class WebViewActivity extends BaseUI {

    private WebView webView;
    private TextView toolbarTitle;
    private String pageTitle;
    /**
     * Read once from the intent in onCreate; false when the extra is absent, as with
     * openWithTitle.
     */
    private boolean innerBrowserMode;
    private static final String INNER_BROWSER_MODE_KEY = "innerBrowserMode";

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra(INNER_BROWSER_MODE_KEY, true);
        context.startActivity(intent);
    }

    public static void openWithTitle(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_PAGE_TITLE", title);
        ctx.startActivity(intent);
    }

    @Override
    protected boolean interceptBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Set before super.attachBaseContext so the value is already in place when that call runs.
        setTextConfigType(-1);
        super.attachBaseContext(newBase);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        innerBrowserMode = getIntent().getBooleanExtra(INNER_BROWSER_MODE_KEY, false);

        String url = getIntent().getStringExtra("EXTRA_WEB_URL");
        // An empty or missing URL ends the screen before the toolbar and WebView are set up.
        if (TextUtils.isEmpty(url)) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            finish();
            return;
        }

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        // The close icon replaces the default back arrow; the other settings come from
        // DefaultTitleBarBuilder.
        builder.navIconRes = R.drawable.login_close;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        // Null when the screen was opened through openUrl; the title callbacks in setupWebView
        // then fill the toolbar from the page.
        pageTitle = getIntent().getStringExtra("EXTRA_PAGE_TITLE");
        toolbarTitle.setSelected(true); // Start marquee
        webView = findViewById(R.id.webView);
        // Stops the parent from intercepting touches so the WebView receives its own scroll and
        // zoom gestures.
        webView.setOnTouchListener((v, event) -> disallowParentIntercept(v, event));
        setupWebView(url);
        LogUtils.debug("WebViewActivity", "open url: " + url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url) {
        // pageTitle may be null, which leaves the title blank until the page reports one.
        toolbarTitle.setText(pageTitle);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Cookies, including third-party ones for this WebView, are accepted in both modes.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // These settings apply only to screens started through openUrl.
        if (innerBrowserMode) {
            WebSettings wSet = webView.getSettings();
            wSet.setLoadWithOverviewMode(true);
            wSet.setUseWideViewPort(true);

            wSet.setSupportZoom(true);
            wSet.setBuiltInZoomControls(true);
            wSet.setDisplayZoomControls(false);

            wSet.setBlockNetworkImage(false);
            wSet.setAllowFileAccess(true);
            wSet.setSaveFormData(true);
            wSet.setGeolocationEnabled(true);
            wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        // onReceivedTitle and onPageFinished both set the toolbar from the page, and only when no
        // fixed pageTitle was given; whichever fires first is enough.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(pageTitle) && toolbarTitle != null) {
                    toolbarTitle.setText(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // view.getTitle() covers pages where onReceivedTitle didn't fire; an empty title
                // leaves the toolbar as it is.
                if (TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(title)) {
                    if (toolbarTitle != null) {
                        toolbarTitle.setText(title);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Outside inner mode every link loads in this WebView.
                if (!innerBrowserMode) {
                    return false;
                }
                Uri uri = webResourceRequest.getUrl();
                String scheme = uri.getScheme();
                // http and https load here; any other scheme, such as mailto: or an app deep link,
                // is handed to an external app.
                boolean loadInInnerWebBrowser = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                if (loadInInnerWebBrowser) {
                    return false;
                } else {
                    try {
                        // If no app handles the link, this retries with the URL the screen was
                        // opened with, then shows a failure toast if that fails too.
                        openExternal(uri);
                    } catch (Exception e) {
                        LogUtils.error("BF109", "WebViewActivity:" + e.getMessage());
                        try {
                            openExternal(Uri.parse(url));
                        } catch (Exception e1) {
                            LogUtils.error("BF109", "wtf WebViewActivity:" + e1.getMessage());
                            //跳转失败，说明系统中没有的浏览器，给个提示就行了
                            PopTipUtils.showShortToastRes(R.string.general_fail);
                        }
                    }
                    // Returning true tells the WebView not to load the link itself, whether or not
                    // the handoff worked.
                    return true;
                }
            }


        });
        webView.loadUrl(url);
    }

    /**
     * Tags the intent with this app's package through Browser.EXTRA_APPLICATION_ID so a browser
     * can reuse one window for this app's links.
     */
    private void openExternal(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        startActivity(intent);
    }

    /**
     * Returning false leaves the event for the WebView to handle as usual.
     */
    private static boolean disallowParentIntercept(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
