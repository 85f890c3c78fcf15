/*
 * Edits the privacy range for forwarded messages. Three rule options set the rule value, and two
 * PrivacyItem rows open a contact picker for the exception lists. A rule click sets pendingUpdate
 * and calls applyRule, which rebuilds userRange, updates the rows and submits through
 * SettingManager. A picker result is merged by PrivacyRangeHelper and submitted the same way.
 * onUpdateResult keeps or rolls back to the last saved range, and finish hands the range back when
 * the rule or the lists changed.
 */
package com.im.setting.privacy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.PrivacyRangeHelper;
import com.im.setting.privacy.PrivacySetting;

import im.user.UserRange;

import java.util.ArrayList;

/**
 * 转发
 */
public class SettingForwardActivity extends BaseUI {
    /**
     * The range being edited. applyRule and each picker result replace it with a newly built
     * instance.
     */
    private UserRange userRange;
    /**
     * The range as it came in, used by finish to tell whether the rule changed.
     */
    private UserRange originalRange;
    /**
     * Last range the server accepted; a failed update restores it.
     */
    private UserRange savedRange;
    /**
     * Passed on to the hint text, the update call and the posted event; it is 9 when the extra is
     * missing.
     */
    private int rangeType;
    private PrivacyItem notShareRow;
    private PrivacyItem shareRow;

    private final ArrayList<ForwardRuleOption> ruleOptions = new ArrayList<>();
    private final long userId = CurrentUser.getUserId();
    private static final int REQUEST_CODE = 132;
    private static final String EXTRA_RANGE_TYPE = "user_range_type";
    private static final String EXTRA_RANGE = "user_range";
    private View divider;
    /**
     * Set to the picker row's select type by openContactPicker and to the rule by onRuleChanged;
     * onActivityResult hands it to PrivacyRangeHelper for merging.
     */
    private int pendingValue;
    /**
     * Marks list edits, so finish returns a result even when the rule value is unchanged.
     */
    private boolean rangeChanged;
    private TextView nameView;
    @Nullable
    private TextView tipsView;

    public static void start(Activity activity, int rangeType, UserRange range, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingForwardActivity.class);
            intent.putExtra(EXTRA_RANGE_TYPE, rangeType);
            intent.putExtra(EXTRA_RANGE, range);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void finish() {
        // When nothing changed no result is set, so the caller receives RESULT_CANCELED.
        if (userRange != null) {
            if (originalRange != null
                    && (userRange.getRuleValue() != originalRange.getRuleValue() || rangeChanged)) {
                Intent intent = new Intent();
                intent.putExtra("data", userRange);
                setResult(Activity.RESULT_OK, intent);
            }
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result with data is merged, whatever its request code. A null merge leaves the
        // screen and range untouched.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (userRange == null) {
                return;
            }
            UserRange newRange = PrivacyRangeHelper.applyContactsToRange(userId, userRange, pendingValue, data);
            if (newRange == null) {
                return;
            }
            shareRow.updateCount(newRange);
            notShareRow.updateCount(newRange);

            userRange = newRange;
            rangeChanged = true;
            pendingUpdate = true;

            submitIfPending();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_privacy_forward_layout);
        userRange = (UserRange) getIntent().getSerializableExtra(EXTRA_RANGE);
        rangeType = getIntent().getIntExtra(EXTRA_RANGE_TYPE, 9);
        setupToolbar();
        initViews();
        AppearanceHelper.applyFontScale(findViewById(R.id.tips), 1.0f);
    }

    private void setupToolbar() {
        TitleBarBuilder tb = new DefaultTitleBarBuilder();
        tb.titleRes = R.string.setting_forwarded_messages;

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, tb);
    }

    private void initViews() {
        nameView = findView(R.id.tv_forward_name);
        tipsView = findView(R.id.forwardTips);
        ruleOptions.add(new ForwardRuleOption(findView(R.id.all_ll), 0, onRuleSelected));
        ruleOptions.add(new ForwardRuleOption(findView(R.id.contact_ll), 1, onRuleSelected));
        ruleOptions.add(new ForwardRuleOption(findView(R.id.no_one_ll), 2, onRuleSelected));
        divider = findView(R.id.line_v);
        notShareRow = new PrivacyItem(findView(R.id.not_share_ll), 0, userRange, onRuleSelectedWithValues);
        shareRow = new PrivacyItem(findView(R.id.share_ll), 1, userRange, onRuleSelectedWithValues);
        TextView hintLabel = findView(R.id.hint_tv);
        hintLabel.setText(PrivacySetting.getHint(rangeType));

        // Both start as the same object as userRange. initViews must run after the intent is read,
        // because the rows and applyRule use userRange.
        originalRange = userRange;
        savedRange = userRange;
        int ruleValue = originalRange.getRuleValue();
        // pendingUpdate is still false here, so this first applyRule only draws the screen and
        // sends nothing.
        applyRule(ruleValue);
        updateTips();
    }

    private void updateTips() {
        if (tipsView == null) {
            return;
        }
        String res = "";
        if (userRange.getRuleValue() == 0) {
            res = getString(R.string.forward_everyone);
        } else if (userRange.getRuleValue() == 2) {
            res = getString(R.string.forward_nobody);
        } else if (userRange.getRuleValue() == 1) {
            res = getString(R.string.forward_contact);
        }
        tipsView.setText(res);
    }

    private void onRuleChanged(Integer rule) {
        // Must be set before applyRule, which ends with submitIfPending; set afterwards, the new
        // rule would not be sent.
        pendingUpdate = true;
        applyRule(rule);
        pendingValue = rule;
        if (nameView != null) {
            updateTips();
        }
    }

    private void openContactPicker(Integer selectType, Integer idType) {
        PrivacyRangeHelper.startRangeEditor(this, REQUEST_CODE, selectType, 273, idType, userRange);
        pendingValue = selectType;
    }

    /**
     * On success a SET-UPDT-PRIVACY event carries the range type and the range as sent. On failure
     * the server message is shown, or a generic toast if it is empty, and the screen returns to
     * the last range the server saved.
     */
    private void onUpdateResult(Boolean success, String errMsg) {
        if (success) {
            savedRange = userRange;
            SettingManager.postSettingEvent(userId, "SET-UPDT-PRIVACY", new Pair<>(rangeType, userRange));
            return;
        } else if (!TextUtils.isEmpty(errMsg)) {
            PopTipUtils.showShortToast(errMsg);
        } else {
            PopTipUtils.showShortToastRes(R.string.user_info_update_failed);
        }
        userRange = savedRange;
        // A reference comparison, true only once a save made after opening replaced savedRange, so
        // finish still reports lists the server accepted.
        rangeChanged = savedRange != originalRange;
        shareRow.updateCount(userRange);
        notShareRow.updateCount(userRange);
        // pendingUpdate is false at this point, so redrawing the restored rule does not resubmit
        // it.
        applyRule(userRange.getRuleValue());
        updateTips();
    }

    private void submitIfPending() {
        if (pendingUpdate) {
            // Cleared before the call so later applyRule calls, such as the rollback, do not
            // resend.
            pendingUpdate = false;
            SettingManager.getInstance(userId).updateSharePreference(rangeType, userRange, true,
                    this::onUpdateResult);
        }
    }

    private void applyRule(int value) {
        // Works on a copy. Value 0 clears both whitelists and hides the share row, value 2 clears
        // both blacklists and hides the not-share row, and value 1 keeps both lists and shows both
        // rows with the divider. Any other value changes only the rule value and the option
        // checks.
        UserRange.Builder builder = userRange.toBuilder().setRuleValue(value);
        for (ForwardRuleOption button : ruleOptions) {
            button.setChecked(button.getValue() == value);
        }
        if (value == 0) {
            notShareRow.setViewVisibility(View.VISIBLE);
            shareRow.setViewVisibility(View.GONE);
            builder.clearWhitelist().clearGroupWhitelist();
            shareRow.updateCount(null);
            divider.setVisibility(View.GONE);
            nameView.setTextColor(AppearanceManager.getThemeColor(userId));

        } else if (value == 2) {
            notShareRow.setViewVisibility(View.GONE);
            builder.clearBlacklist().clearGroupBlacklist();
            notShareRow.updateCount(null);
            shareRow.setViewVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            nameView.setTextColor(getResources().getColor(R.color.color_ffcccccc_ff606266));
        } else if (value == 1) {
            notShareRow.setViewVisibility(View.VISIBLE);
            shareRow.setViewVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            nameView.setTextColor(AppearanceManager.getThemeColor(userId));
        }
        userRange = builder.build();
        submitIfPending();
    }

    /**
     * Set by onRuleChanged and onActivityResult, cleared by submitIfPending.
     */
    boolean pendingUpdate;
    CallbackUtils.Callback2<Integer> onRuleSelected = this::onRuleChanged;

    CallbackUtils.BiCallback<Integer, Integer> onRuleSelectedWithValues = this::openContactPicker;

    /**
     * One tappable rule row. Its label comes from PrivacySetting.getOptionText for its value, a
     * click passes that value to the callback, and setChecked marks the icon selected.
     */
    private static class ForwardRuleOption {
        int value;
        CallbackUtils.Callback2<Integer> callback;
        ImageView selectIcon;
        TextView messageView;

        public ForwardRuleOption(View root, int value, CallbackUtils.Callback2<Integer> callback) {
            this.selectIcon = root.findViewById(R.id.select_iv);
            this.messageView = root.findViewById(R.id.message_tv);
            this.value = value;
            this.callback = callback;
            this.messageView.setText(PrivacySetting.getOptionText(value));
            root.setOnClickListener(this::onClick);
        }

        private void onClick(View view) {
            callback.onCallBack(value);
        }

        public int getValue() {
            return value;
        }

        public void setChecked(boolean checked) {
            selectIcon.setSelected(checked);
        }
    }
}
