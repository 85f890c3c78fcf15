/*
 * Shows one link inside an in-app WebView with a toolbar, a progress bar and an options menu.
 * onCreate binds the views, reads the URL extra, configures the WebView and loads the URL. The
 * activity then serves as the MessageStateListener for both BrowseChromeClient and
 * BrowseWebViewClient, which drive the progress bar and the title text. The title TextView doubles
 * as the current address: it starts as the URL, each URL whose load starts overwrites it, and the
 * copy and open-elsewhere menu items read it back. Back presses step through the WebView history
 * before the activity closes.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.common.activity.BaseUI;

public class BrowseLinkActivity extends BaseUI implements MessageStateListener {

    /**
     * Intent extra key that holds the address to open. start writes it and readIntentUrl reads it.
     */
    public static final String EXTRA_URL = "extra_url";

    @BindView(R.id.iv_backpress)
    ImageButton ivBackpress;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(com.dorlalor.im.R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ll_link_root)
    LinearLayout llLinkRoot;
    @BindView(com.dorlalor.im.R.id.tv_title)
    TextView tvTitle;

    /**
     * Colors the whole menu title with prompt_text. A null or empty title yields null, which then
     * becomes the item's title.
     */
    private SpannableString highlightText(final CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            SpannableString colorMenuString = new SpannableString(text);
            colorMenuString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.prompt_text)), 0, colorMenuString.length(), 0);
            return colorMenuString;
        }
        return null;
    }

    private String url;

    /**
     * url stays null when there is no intent or no extra under EXTRA_URL.
     */
    private void readIntentUrl() {

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(EXTRA_URL);
        }
    }

    /**
     * The settings and both clients are installed before loadUrl, so the first page already
     * reports progress and start and finish events to this activity.
     */
    private void setupViews() {
        tvTitle.setText(url);
        setSupportActionBar(toolbar);
        configureWebSettings();
        disableFileAccess();
        webView.loadUrl(url);
        ivBackpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        // Starts at 100 percent scale; text zoom is also fixed at 100 percent further down.
        webView.setInitialScale(100);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setTextZoom(100);
        webView.setWebChromeClient(new BrowseChromeClient(this));
        webView.setWebViewClient(new BrowseWebViewClient(this));
    }

    /**
     * Runs after configureWebSettings. It turns off file access for this WebView, including access
     * from file URLs, and stops the view from saving its state.
     */
    private void disableFileAccess() {
        if (null != webView) {
            webView.setSaveEnabled(false);
            WebSettings settings = webView.getSettings();
            if(settings!=null) {
                settings.setAllowFileAccess(false);
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
        }
    }

    /**
     * Builds an explicit intent that carries the address under EXTRA_URL and starts this activity
     * from the given context.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra(BrowseLinkActivity.EXTRA_URL, url);
        intent.setClass(context, BrowseLinkActivity.class);
        context.startActivity(intent);
    }

    /**
     * percent comes from BrowseChromeClient. At 100 the bar is hidden, and onEnabledChanged shows
     * it again when the next page starts.
     */
    @Override
    public void onStatusChanged(int percent) {
        pb.setProgress(percent);
        if (percent == 100) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * BrowseWebViewClient.onPageStarted feeds this with the URL being loaded, so the title shows
     * an address rather than a page title. An empty value keeps the previous text.
     */
    @Override
    public void onTitleChanged(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * When the WebView has history, back goes one page back and counts as handled; otherwise
     * BaseUI decides.
     */
    @Override
    protected boolean interceptBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.interceptBackPress();
    }

    // Opens the given link in an external app.
    @Override
    public void onNameChanged(String url) {
        // The intent is marked browsable and started in a new task. If starting it throws, for
        // example because no app handles the address, the call does nothing.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and bound before readIntentUrl and setupViews, because setupViews
        // uses the bound views and the url read here.
        setContentView(R.layout.activity_link_web);
        ButterKnife.bind(this);
        readIntentUrl();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_menu, menu);
        MenuItem freshMenu = menu.findItem(R.id.fresh);
        // Each title goes through highlightText, so all three items share the prompt color.
        freshMenu.setTitle(highlightText(freshMenu.getTitle()));
        MenuItem copyLink = menu.findItem(R.id.copy_link);
        copyLink.setTitle(highlightText(copyLink.getTitle()));
        MenuItem openByOthers = menu.findItem(R.id.open_by_others);
        openByOthers.setTitle(highlightText(openByOthers.getTitle()));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent and blanks it with empty HTML. It then stops
        // loading, unhooks both clients so no more callbacks reach this activity, and destroys the
        // view. The field is nulled so later null checks skip it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back either steps back in the WebView history and consumes the key, or finishes the
        // activity. When it finishes, and for every other key, it returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch still falls through to super. Copy and open-elsewhere act on the title
        // text, which holds the last URL whose load started.
        int itemId = item.getItemId();
        if (itemId == R.id.copy_link) {
            StatusBarUtil.copyToClipboard(tvTitle.getText().toString());
            PopTipUtils.showShortToast(getString(R.string.group_copyed_to_clipboard));
        } else if (itemId == R.id.fresh) {
            if (webView != null) {
                webView.reload();
            }
        } else if (itemId == R.id.open_by_others) {
            onNameChanged(tvTitle.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * BrowseWebViewClient passes true when a page starts and false when it finishes.
     */
    @Override
    public void onEnabledChanged(boolean canLoad) {
        if (canLoad) {
            pb.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
        }
    }
}
