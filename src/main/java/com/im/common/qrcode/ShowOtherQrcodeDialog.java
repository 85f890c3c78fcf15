/*
 * Shows the text of a scanned QR code in a dialog with copy and open-link actions, and reports
 * when the dialog closes whether a link was opened. The static show method builds the dialog,
 * calls setupViews to inflate and bind the layout and choose the buttons, then shows it.
 * setupViews picks one of three button layouts from the invalid and multiLine flags. Every button
 * action dismisses the dialog, which triggers onDialogDismiss and the ResultCallback. The copied
 * flag is shared state: only openUrl sets it, and onDialogDismiss passes it on.
 */
package com.im.common.qrcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.common.string.LinkHandler;
import com.im.common.util.ChatViewUtilities;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ShowOtherQrcodeDialog extends BaseDialog {

    private Context context;
    private String content;
    private String url;
    private boolean multiLine = false;
    private boolean invalid;
    /**
     * Set to true only after openLink returns without an exception; copyToClipboard leaves it
     * unchanged.
     */
    private boolean copied;
    private ResultCallback resultCallback;

    interface ResultCallback {

        void onResult(boolean copied);

    }

    public ShowOtherQrcodeDialog(Context context, String content, boolean multiLine,
                                 String url, boolean invalid, ResultCallback resultCallback) {
        super(context, R.style.Dialog);
        this.context = context;
        this.content = content;
        this.multiLine = multiLine;
        this.url = url;
        this.invalid = invalid;
        this.resultCallback = resultCallback;
    }

    private Unbinder unbinder;

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.tv_copy)
    TextView tvCopy;
    @BindView(R.id.tv_open_url)
    TextView tvOpenUrl;
    @BindView(R.id.tv_single_copy)
    TextView tvSingleCopy;
    @BindView(R.id.ll_multi)
    LinearLayout llMulti;

    /**
     * When invalid, the single button reads OK and only dismisses; otherwise it copies the content
     * first.
     */
    private void onSingleButtonClick(View view) {
        if (!invalid) {
            copyToClipboard();
        }
        dismiss();
    }

    private void onCopyClick(View view) {
        copyToClipboard();
        dismiss();
    }

    private void onOpenUrlClick(View view) {
        openUrl();
        dismiss();
    }

    /**
     * Runs on every dismissal, whichever way it happens, so the callback sees false unless openUrl
     * succeeded.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        if (resultCallback != null) {
            resultCallback.onResult(copied);
        }
    }

    private void openUrl() {
        try {
            String fullUrl = this.url;
            if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://") &&
                    !LinkHandler.isSchemeLink(fullUrl)) {
                fullUrl = "http://" + fullUrl;
            }
            SettingManager.getCurrentBrowserSetting().openLink(fullUrl);
            copied = true;
        } catch (Exception e) {
            LogUtils.debug("visit link:" + e.getLocalizedMessage());
        }
    }

    static public void show(Context host, String content, boolean multiLine,
                            String url, boolean invalid, ResultCallback resultCallback) {
        // With a null host nothing is shown and the callback is never called.
        if (host == null) return;

        ShowOtherQrcodeDialog dialog =
                new ShowOtherQrcodeDialog(host, content, multiLine, url, invalid, resultCallback);
        dialog.setupViews();
        dialog.show();
    }

    private void setupViews() {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_show_other_qrcode, null);
        unbinder = ButterKnife.bind(this, contentView);
        setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Limit the scroll area height and add side margins on wide screens, once after first layout
        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Example: if dp2 returns 345 for 115 and 414 for 138, then top is 2 * 345
                        // + 414 = 1104. With h of 2340, the scroll view is capped at 1236 px once
                        // its measured height reaches that value.
                        final int h = StatusBarUtil.getRealScreenLength(true);
                        final int top = (2 * BaseAndroidUtilities.dp2(115.0F)) + BaseAndroidUtilities.dp2(138.0F);
                        final int w = h - top;
                        if (scrollView.getMeasuredHeight() >= w) {
                            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                            lp.height = w;
                            scrollView.setLayoutParams(lp);
                        }

                        // When the length for false exceeds the length for true, each side margin
                        // becomes a sixth of it, for example 2340 / 6 = 390.
                        int hh = StatusBarUtil.getRealScreenLength(false);
                        if (hh > h) {
                            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)
                                    contentView.getLayoutParams();
                            flp.leftMargin = flp.rightMargin = hh / 6;
                            contentView.setLayoutParams(flp);
                        }

                        // Removing the listener keeps the setLayoutParams calls above from running
                        // this again on the layout passes they cause.
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // There are three layouts. An invalid code shows one OK button, a valid multi-line code
        // shows the copy and open-link pair, and a valid single-line code shows one Copy button.
        if (invalid) {
            llMulti.setVisibility(View.GONE);
            tvSingleCopy.setVisibility(View.VISIBLE);
            tvSingleCopy.setText(R.string.ok);
        } else {
            if (multiLine) {
                llMulti.setVisibility(View.VISIBLE);
                tvSingleCopy.setVisibility(View.GONE);
            } else {
                llMulti.setVisibility(View.GONE);
                tvSingleCopy.setVisibility(View.VISIBLE);
            }
            tvSingleCopy.setText(R.string.copy);
        }
        // Only invalid codes get fallback text; an empty valid code is shown empty.
        if (invalid && TextUtils.isEmpty(content)) {
            content = ApplicationUtil.getResString(R.string.qrcode_invalid);
        }
        tvContent.setText(content);
        tvSingleCopy.setOnClickListener(view -> onSingleButtonClick(view));
        tvCopy.setOnClickListener(view -> onCopyClick(view));
        tvOpenUrl.setOnClickListener(view -> onOpenUrlClick(view));
        setOnDismissListener(dialog -> onDialogDismiss(dialog));
    }

    private void copyToClipboard() {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the content, possibly replaced above, under the clip label qrcode and confirms
        // with a short toast.
        ClipData clipData = ClipData.newPlainText("qrcode", content);
        clipboard.setPrimaryClip(clipData);
        PopTipUtils.showShortToastRes(R.string.group_copyed_to_clipboard);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        if (window != null) {
            // The width is 90% of the display width, truncated, for example 1080 * 0.9 = 972 px;
            // the height wraps the content.
            window.setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
