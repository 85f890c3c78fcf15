/*
 * Edits a last-seen or status privacy range. Three rule options set the rule value, and up to
 * three PrivacyItem rows open a contact picker for exception lists. A rule click or picker result
 * produces a new userRange that is sent through SettingManager. On success the saved range is
 * recorded, an event is posted and ContactManager is given the old and new ranges; on failure the
 * screen rolls back. rangeType picks the title, the last-seen hint and whether the third row
 * shows.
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
import com.im.contact.ContactManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.PrivacyRangeHelper;
import com.im.setting.privacy.PrivacySetting;

import im.user.UserRange;

import java.util.ArrayList;

/**
 * 最近在线/状态
 */
public class SettingLastSeenOrStatusActivity extends BaseUI {
    /**
     * The range being edited; every applyRule and picker result replaces it with a new built
     * instance.
     */
    private UserRange userRange;
    private UserRange originalRange;
    /**
     * Last range the server accepted, restored when an update fails.
     */
    private UserRange savedRange;
    /**
     * Defaults to 1 when the extra is missing. Only 1 gets the last-login title and keeps the
     * last-seen hint, and only 11 shows hideRow.
     */
    private int rangeType;
    private PrivacyItem notShareRow;
    private PrivacyItem shareRow;
    private PrivacyItem hideRow;
    private final ArrayList<LastSeenRuleOption> ruleOptions = new ArrayList<>();
    private final long userId = CurrentUser.getUserId();
    private static final int REQUEST_CODE = 111;
    private static final String EXTRA_RANGE_TYPE = "user_range_type";
    private static final String EXTRA_RANGE = "user_range";
    private View divider;
    /**
     * Stores which picker row was opened, so onActivityResult merges the result into the matching
     * list.
     */
    private int pendingValue;
    /**
     * Set by picker results so finish reports list edits even when the rule value is unchanged.
     */
    private boolean rangeChanged;

    public static void start(Activity activity, int rangeType, UserRange range, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingLastSeenOrStatusActivity.class);
            intent.putExtra(EXTRA_RANGE_TYPE, rangeType);
            intent.putExtra(EXTRA_RANGE, range);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void finish() {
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
        // Any OK result with data is merged, whatever the request code. All three rows refresh
        // their counts before the merged range is stored and submitted.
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
            hideRow.updateCount(newRange);

            userRange = newRange;
            rangeChanged = true;
            pendingUpdate = true;
            submitIfPending();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_privacy_detail_layout);
        userRange = (UserRange) getIntent().getSerializableExtra(EXTRA_RANGE);
        rangeType = getIntent().getIntExtra(EXTRA_RANGE_TYPE, 1);
        setupToolbar();
        initViews();
    }


    private void setupToolbar() {
        TitleBarBuilder tb = new DefaultTitleBarBuilder();
        if (rangeType == 1) {
            tb.titleRes = R.string.setting_last_login;
        } else {
            tb.titleRes = R.string.setting_privacy_status;
        }
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, tb);
    }

    private void initViews() {
        ruleOptions.add(new LastSeenRuleOption(findView(R.id.all_ll), 0, onRuleSelected));
        ruleOptions.add(new LastSeenRuleOption(findView(R.id.contact_ll), 1, onRuleSelected));
        ruleOptions.add(new LastSeenRuleOption(findView(R.id.no_one_ll), 2, onRuleSelected));
        divider = findView(R.id.line_v);
        notShareRow = new PrivacyItem(findView(R.id.not_share_ll), 0, userRange, onRuleSelectedWithValues);
        shareRow = new PrivacyItem(findView(R.id.share_ll), 1, userRange, onRuleSelectedWithValues);
        hideRow = new PrivacyItem(findView(R.id.hide_their_ll), 2, userRange, onRuleSelectedWithValues);
        TextView hintLabel = findView(R.id.hint_tv);
        hintLabel.setText(PrivacySetting.getHint(rangeType));
        // Both start as the same object as userRange. pendingUpdate is still false, so the next
        // applyRule only draws the initial state.
        originalRange = userRange;
        savedRange = userRange;
        applyRule(originalRange.getRuleValue());
        if (rangeType != 1) {
            TextView tvHint = findView(R.id.tv_lastseen_hint);
            tvHint.setVisibility(View.GONE);
        }
    }

    private void onRuleChanged(Integer rule) {
        // Set before applyRule because applyRule ends by submitting; set afterwards, the change
        // would not be sent.
        pendingUpdate = true;
        applyRule(rule);
    }

    private void openContactPicker(Integer selectType, Integer idType) {
        pendingValue = selectType;
        PrivacyRangeHelper.startRangeEditor(this, REQUEST_CODE, selectType, 272, idType, userRange);
    }

    private void onUpdateResult(Boolean success, String errMsg) {
        if (success) {
            SettingManager.postSettingEvent(userId, "SET-UPDT-PRIVACY", new Pair<>(rangeType, userRange));
            // Receives the range as the screen opened and the range just saved.
            ContactManager.getInstance(userId).removeSpecialListFromContacts(originalRange, userRange);
            savedRange = userRange;
        } else if (!TextUtils.isEmpty(errMsg)) {
            PopTipUtils.showShortToast(errMsg);
        } else {
            PopTipUtils.showShortToastRes(R.string.user_info_update_failed);
        }
        // Failure restores the last saved range. rangeChanged is a reference test that stays true
        // once any save replaced savedRange. applyRule then redraws without resubmitting, because
        // pendingUpdate was cleared when the request went out.
        if (!success) {
            userRange = savedRange;
            rangeChanged = savedRange != originalRange;
            shareRow.updateCount(userRange);
            notShareRow.updateCount(userRange);
            hideRow.updateCount(userRange);
            applyRule(userRange.getRuleValue());
        }
    }

    private void submitIfPending() {
        if (pendingUpdate) {
            // Cleared before the request so later applyRule calls, such as the rollback, send
            // nothing.
            pendingUpdate = false;
            SettingManager.getInstance(userId).updateSharePreference(rangeType, userRange, true,
                    this::onUpdateResult);
        }
    }

    private void applyRule(int value) {
        // Value 0 clears both whitelists and hides the share row. Value 2 clears both blacklists
        // and hides the not-share row. Value 1 shows both rows and the divider and keeps both
        // lists. Other values change only the rule value and option checks.
        UserRange.Builder builder = userRange.toBuilder().setRuleValue(value);
        for (LastSeenRuleOption button : ruleOptions) {
            button.setChecked(button.getValue() == value);
        }
        if (value == 0) {
            notShareRow.setViewVisibility(View.VISIBLE);
            shareRow.setViewVisibility(View.GONE);
            builder.clearWhitelist().clearGroupWhitelist();
            shareRow.updateCount(null);
            divider.setVisibility(View.GONE);
        } else if (value == 2) {
            shareRow.setViewVisibility(View.VISIBLE);
            notShareRow.setViewVisibility(View.GONE);
            builder.clearBlacklist().clearGroupBlacklist();
            notShareRow.updateCount(null);
            divider.setVisibility(View.GONE);
        } else if (value == 1) {
            notShareRow.setViewVisibility(View.VISIBLE);
            shareRow.setViewVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        // Set on every call, so hideRow stays hidden for any range type but 11 whatever the rule.
        hideRow.setViewVisibility(rangeType == 11 ? View.VISIBLE : View.GONE);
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
     * A tappable rule row labelled by PrivacySetting.getOptionText for its value; a click passes
     * that value to the callback, and setChecked marks the icon selected.
     */
    private static class LastSeenRuleOption {
        int value;
        CallbackUtils.Callback2<Integer> callback;
        ImageView selectIcon;
        TextView messageView;

        public LastSeenRuleOption(View root, int value, CallbackUtils.Callback2<Integer> callback) {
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
