/*
 * A checkbox-style row: tapping the root flips the checked flag, retints and swaps the check icon,
 * and notifies the listener, while tapping the instruction icon shows a dialog built once. The
 * Async methods change the state without notifying; each applies the change at once on the main
 * thread or posts it there from other threads. setCheckText formats a string resource with a
 * keyword and bolds the tail of the result.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ViewUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ThreadCheckView extends LinearLayout {

    @BindView(R.id.check_image)
    ImageView mCheckIcon;
    @BindView(R.id.check_rootlayout)
    RelativeLayout mRootLayout;
    @BindView(R.id.check_text)
    EmojiAppCompatTextView mCheckText;
    @BindView(R.id.instruction_image)
    ImageView mInstructionIcon;

    private CommonDialog instructionDialog;
    /**
     * Written only in toggleCheckedState and applyChecked, which run on the main thread when
     * reached through the click listener or the Async methods.
     */
    private volatile boolean checked = false;

    private CheckedChangeListener listener;

    public ThreadCheckView(Context context) {
        super(context);
        initView();
    }

    public ThreadCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThreadCheckView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The flag flips before the icon update, so the branch shows the new state: the theme tint
     * with the on drawable when checked, the checker drawable with Integer.MAX_VALUE passed as the
     * tint otherwise.
     */
    private void toggleCheckedState() {
        checked = !checked;
        if (checked) {
            ViewUtils.setImageTint(mCheckIcon, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            mCheckIcon.setImageResource(R.drawable.picture_original_check_on);
        } else {
            ViewUtils.setImageTint(mCheckIcon, Integer.MAX_VALUE);
            mCheckIcon.setImageResource(R.drawable.input_panel_thread_checker);
        }
    }

    /**
     * Same icon update as toggleCheckedState, but it sets the flag directly and does not notify
     * the listener.
     */
    private void applyChecked(boolean isChecked) {
        this.checked = isChecked;
        if (checked) {
            ViewUtils.setImageTint(mCheckIcon, SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            mCheckIcon.setImageResource(R.drawable.picture_original_check_on);
        } else {
            ViewUtils.setImageTint(mCheckIcon, Integer.MAX_VALUE);
            mCheckIcon.setImageResource(R.drawable.input_panel_thread_checker);
        }
    }

    private void initView() {
        // With attach true, the inflater returns this view, so binding fills the four fields
        // before the listeners below use them.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.thread_check_layout, this, true));
        mInstructionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstructionDialog();
            }
        });
        mRootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheckedState();
                // Only user taps reach the listener, after the toggle, with the new value.
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });
    }

    /**
     * Matches the dialog button listener signature for the method reference; both arguments are
     * ignored.
     */
    private void dismissDialog(DialogInterface dialog, int which){
        instructionDialog.dismiss();
    }

    /**
     * The dialog is built on first use and reused after that, and the soft keyboard is kept hidden
     * each time it shows.
     */
    private void showInstructionDialog(){
        if (instructionDialog == null) {
            instructionDialog = new CommonDialog.Builder(getContext())
                    .setMessageRes(R.string.input_panel_thread_send_instruction)
                    .setLeftButtonRes(R.string.closeByPreview, this::dismissDialog)
                    .setRightColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor())
                    .build();
        }
        Window window = instructionDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        instructionDialog.show();
    }

    public void setClickEnabled(boolean enabled) {
        // Only the root's clickability changes, so the instruction icon stays tappable.
        mRootLayout.setClickable(enabled);
    }

    public boolean hasText() {
        return mCheckText.getText() != null && mCheckText.getText().length() > 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The resource needs one format slot for keyword. Example: template "Send to %s" (10 chars)
     * with "Bob" gives "Send to Bob"; setBoldSpan gets 8 to 11, which covers "Bob". A bad range is
     * logged and leaves the plain text.
     */
    public void setCheckText(@StringRes int textRes, String keyword) {
        String text = getResources().getString(textRes);
        String result = String.format(text, keyword);
        mCheckText.setText(result);
        try {
            CharSequence mesTex = mCheckText.getText();
            mesTex = MarkdownSpanUtils.setBoldSpan(mesTex,
                    text.length() - 2, mCheckText.length());
            mCheckText.setText(mesTex);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs at once on the main thread and is posted there otherwise; neither path notifies the
     * listener.
     */
    public void toggleCheckedAsync() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            toggleCheckedState();
        } else {
            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleCheckedState();
                }
            });
        }
    }

    /**
     * The posted runnable captures isChecked, so the value applied is the one passed here.
     */
    public void setCheckedAsync(boolean isChecked) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            applyChecked(isChecked);
        } else {
            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyChecked(isChecked);
                }
            });
        }
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
