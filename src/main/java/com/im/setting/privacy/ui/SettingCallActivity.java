/*
 * Lets the user choose who may call them from three option rows (rule values 3, 1 and 2), with
 * not-share and share exception lists shown by two PrivacyItem rows and a hint chosen by
 * rangeType. applyRuleValue rebuilds currentRange, refreshes the views and saves through
 * SettingManager when pendingUpdate is set; onUpdateResult keeps the saved range or rolls back to
 * it. Edited exception lists come back through onActivityResult and are saved at once. finish
 * returns the current range under the "data" key only when the rule or a list changed.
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

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.privacy.PrivacyRangeHelper;
import com.im.setting.privacy.PrivacySetting;

import im.user.UserRange;

import java.util.ArrayList;

public class SettingCallActivity extends BaseUI {

  private static final String EXTRA_USER_RANGE_TYPE = "user_range_type";
  private static final String EXTRA_USER_RANGE = "user_range";
  /**
   * Request code for the exception editor; onActivityResult does not compare it.
   */
  private static final int REQUEST_CODE = 131;
  /**
   * Raised before a change that must be saved; saveIfChanged clears it, so rollbacks and the
   * initial bind only refresh the views.
   */
  boolean pendingUpdate;
  private final ArrayList<CallOptionHolder> optionHolders = new ArrayList<>();
  CallbackUtils.Callback2<Integer> onRuleSelected = this::onRuleSelected;
  CallbackUtils.BiCallback<Integer, Integer> onSubRuleSelected = this::onSubRuleSelected;
  private View lineView;
  private int pendingValue;
  private PrivacyItem notShareView;
  private PrivacyItem shareView;
  private UserRange originalRange;
  private int rangeType;
  private UserRange currentRange;
  private UserRange savedRange;
  /**
   * Set by an exception edit, or after a failed save when savedRange is no longer the opening
   * object; rule-only changes are detected in finish by comparing rule values instead.
   */
  private boolean changed;

  private void setupToolbar() {
    TitleBarBuilder builder = new DefaultTitleBarBuilder();
    builder.titleRes = R.string.setting_privacy_notice;
    setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
  }

  private void bindViews() {
    optionHolders.add(new CallOptionHolder(findView(R.id.all_ll), 3, onRuleSelected));
    optionHolders.add(new CallOptionHolder(findView(R.id.contact_ll), 1, onRuleSelected));
    optionHolders.add(new CallOptionHolder(findView(R.id.no_one_ll), 2, onRuleSelected));

    lineView = findView(R.id.line_v);
    notShareView = new PrivacyItem(findView(R.id.not_share_ll), 0, currentRange, onSubRuleSelected);
    shareView = new PrivacyItem(findView(R.id.share_ll), 1, currentRange, onSubRuleSelected);
    TextView hintTv = (TextView) findView(R.id.hint_tv);
    hintTv.setText(PrivacySetting.getRangeHint(rangeType));
    originalRange = currentRange;
    savedRange = currentRange;
    // Runs with pendingUpdate false, so the opening rule is shown without being saved.
    applyRuleValue(originalRange.getRuleValue());
  }

  private void onRuleSelected(Integer value) {
    // Raised first so applyRuleValue saves the new rule.
    pendingUpdate = true;
    applyRuleValue(value);
    pendingValue = value;
  }

  private void onSubRuleSelected(Integer value, Integer subValue) {
    // The editor's answer arrives in onActivityResult, which passes pendingValue to
    // applyContactsToRange.
    PrivacyRangeHelper.startRangeEditor(this, REQUEST_CODE, value, 0x110, subValue, currentRange);
    pendingValue = value;
  }

  /**
   * userId is the value captured when the save began, so the event goes to that user.
   */
  private void onUpdateResult(long userId, Boolean success, String message) {
    if (success) {
      savedRange = currentRange;
      SettingManager
          .postSettingEvent(userId, "SET-UPDT-PRIVACY", new Pair<>(rangeType, currentRange));
    } else {
      if (!TextUtils.isEmpty(message)) {
        PopTipUtils.showTip(message);
      } else {
        PopTipUtils.showShortToastRes(R.string.user_info_update_failed);
      }
      // Rolls back to the last accepted range; changed stays false while no save has succeeded,
      // because savedRange is then still originalRange.
      currentRange = savedRange;
      changed = savedRange != originalRange;
      shareView.updateCount(currentRange);
      notShareView.updateCount(currentRange);
      applyRuleValue(currentRange.getRuleValue());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_privacy_call_layout);
    currentRange = (UserRange) getIntent().getSerializableExtra(EXTRA_USER_RANGE);
    // Falls back to 2 when the caller gives no type.
    rangeType = getIntent().getIntExtra(EXTRA_USER_RANGE_TYPE, 2);
    setupToolbar();
    // bindViews dereferences currentRange, so the extra must be present and read first.
    bindViews();
  }

  private void saveIfChanged() {
    if (pendingUpdate) {
      pendingUpdate = false;
      long userId = CurrentUser.getUserId();
      // Unlike the avatar screen, the range is sent directly, not wrapped in a Pair.
      SettingManager.getInstance(userId)
          .updateSharePreference(rangeType, currentRange, true, (b, s) -> {
            onUpdateResult(userId, b, s);
          });
    }
  }

  private void applyRuleValue(int ruleValue) {
    // Example: choosing 2 on a range with blacklist entries hides the not-share row and separator,
    // drops both blacklists and clears that count, while the share row stays visible; 3 and 1 show
    // every row.
    UserRange.Builder builder = currentRange.toBuilder().setRuleValue(ruleValue);
    for (CallOptionHolder holder : optionHolders) {
      // Only the holder matching ruleValue stays checked.
      holder.setChecked(holder.getRuleValue3() == ruleValue);
    }
    if (ruleValue == 3) {
      notShareView.setViewVisibility(View.VISIBLE);
      shareView.setViewVisibility(View.VISIBLE);
      lineView.setVisibility(View.VISIBLE);
    } else if (ruleValue == 2) {
      notShareView.setViewVisibility(View.GONE);
      builder.clearBlacklist().clearGroupBlacklist();
      notShareView.updateCount(null);
      shareView.setViewVisibility(View.VISIBLE);
      lineView.setVisibility(View.GONE);
    } else if (ruleValue == 1) {
      notShareView.setViewVisibility(View.VISIBLE);
      shareView.setViewVisibility(View.VISIBLE);
      lineView.setVisibility(View.VISIBLE);
    }
    // Assigned before saveIfChanged so the save sends the rebuilt range.
    currentRange = builder.build();
    saveIfChanged();
  }

  public static void start(Activity activity, int ruleBelongListType, UserRange userRange,
                           int requestCode) {
    if (activity != null) {
      Intent starter = new Intent(activity, SettingCallActivity.class);
      starter.putExtra(EXTRA_USER_RANGE_TYPE, ruleBelongListType);
      starter.putExtra(EXTRA_USER_RANGE, userRange);
      activity.startActivityForResult(starter, requestCode);
    }
  }

  @Override
  public void finish() {
    // Without this branch the caller receives the default canceled result and no data.
    if (currentRange != null && originalRange != null &&
        (currentRange.getRuleValue() != originalRange.getRuleValue() || changed)) {
      Intent data = new Intent();
      data.putExtra("data", currentRange);
      setResult(RESULT_OK, data);
    }
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && resultCode == RESULT_OK) {
      // Any successful result with data is handled here, whatever its request code.
      if (currentRange == null) {
        return;
      }
      UserRange userRange = PrivacyRangeHelper
          .applyContactsToRange(CurrentUser.getUserId(), currentRange, pendingValue, data);
      if (userRange == null) {
        return;
      }

      shareView.updateCount(userRange);
      notShareView.updateCount(userRange);
      currentRange = userRange;
      pendingUpdate = true;
      // Marks the screen changed at once, so finish reports the edit even if the rule value is
      // unchanged.
      changed = true;
      saveIfChanged();
    }
  }

  /**
   * Wraps one option row: shows PrivacySetting's text for its rule value and reports that value to
   * the callback when tapped.
   */
  private static class CallOptionHolder {
    TextView messageView;
    ImageView selectIcon;
    CallbackUtils.Callback2<Integer> callback;
    int ruleValue;

    public CallOptionHolder(View view, int value, CallbackUtils.Callback2<Integer> callback) {
      this.selectIcon = view.findViewById(R.id.select_iv);
      this.messageView = view.findViewById(R.id.message_tv);
      this.ruleValue = value;
      this.callback = callback;
      messageView.setText(PrivacySetting.getRuleText(value));
      view.setOnClickListener(this::onOptionClick);
    }

    private void onOptionClick(View view) {
      callback.onCallBack(ruleValue);
    }

    public int getRuleValue3() {
      return ruleValue;
    }

    public void setChecked(boolean checked) {
      selectIcon.setSelected(checked);
    }
  }
}
