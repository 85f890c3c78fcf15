/*
 * Lets the user choose one of three call-network options, "never", "mobile" or "always", by
 * showing a check mark on the chosen row, storing the choice in SettingsManager and handing it
 * back to the screen that opened this one. onCreate binds the views and then shows the stored
 * option without writing it back. Each row click applies and stores the new option at once. finish
 * attaches the current choice as the activity result.
 */
package com.im.setting.dataManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;

@SuppressLint("NonConstantResourceId")
public class SettingCallNetActivity extends BaseUI {

    @BindView(R.id.select_never)
    View mSelectNever;

    @BindView(R.id.select_mobile)
    View mSelectMobile;

    @BindView(R.id.select_always)
    View mSelectAlways;

    /**
     * Last applied option string; stays null until restoreOption or a click applies one, and
     * finish returns a result only when it is non-empty.
     */
    private String selectedOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_call_net);
        // initViews must run first because ButterKnife.bind fills the mSelect* views that
        // restoreOption changes through applyOption.
        initViews();
        restoreOption();
    }

    private void restoreOption() {
        String option = SettingsManager.getInstance().getCallNetOption();
        // With nothing stored, the marks stay as the layout defines them and selectedOption stays
        // null; an unknown stored value also matches no branch below.
        if (TextUtils.isEmpty(option)) {
            return;
        }
        if (TextUtils.equals("never", option)) {
            // store is false because the value was just read from SettingsManager, so writing it
            // back would change nothing.
            applyOption(true, false, false, false);
        } else if (TextUtils.equals("mobile", option)) {
            applyOption(false, true, false, false);
        } else if (TextUtils.equals("always", option)) {
            applyOption(false, false, true, false);
        }
    }

    private void initViews() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.setting_call_net;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
        ButterKnife.bind(this);
    }

    public static void start(Activity activity, int requestCode) {
        // Launched for result so the caller's onActivityResult receives the choice under the
        // request code it passed.
        Intent intent = new Intent(activity, SettingCallNetActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @OnClick({R.id.layout_never, R.id.layout_mobile, R.id.layout_always})
    public void handleOnclick(View view) {
        if (view.getId() == R.id.layout_never) {
            // store is true, so the choice is saved as soon as the row is tapped, even if the user
            // then leaves with back.
            applyOption(true, false, false, true);
        } else if (view.getId() == R.id.layout_mobile) {
            applyOption(false, true, false, true);
        } else if (view.getId() == R.id.layout_always) {
            applyOption(false, false, true, true);
        }

    }

    /**
     * Hides all three marks first, so at most one is visible afterwards. The flags are tested in
     * the order never, mobile, always, so the first true one wins; with all false, every mark is
     * hidden and selectedOption keeps its old value.
     */
    private void applyOption(boolean never, boolean mobile, boolean always, boolean store) {
        mSelectNever.setVisibility(View.GONE);
        mSelectMobile.setVisibility(View.GONE);
        mSelectAlways.setVisibility(View.GONE);
        if (never) {
            mSelectNever.setVisibility(View.VISIBLE);
            selectedOption = "never";
        } else if (mobile) {
            mSelectMobile.setVisibility(View.VISIBLE);
            selectedOption = "mobile";
        } else if (always) {
            mSelectAlways.setVisibility(View.VISIBLE);
            selectedOption = "always";
        }

        if (store) {
            SettingsManager.getInstance().setCallNetOption(selectedOption);
        }
    }

    @Override
    public void finish() {
        // With no selection, setResult is never called and the caller receives the default
        // RESULT_CANCELED.
        if (!TextUtils.isEmpty(selectedOption)) {
            Intent data = new Intent();
            data.putExtra("EXTRA_CALL_LESS_DATA", selectedOption);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
