/*
 * Lets the user choose who can see their avatar from three option rows (rule values 0, 3 and 1)
 * and edit the not-share and share exception lists shown by two PrivacyItem rows. Every change
 * goes through applyRuleValue, which rebuilds currentRange, refreshes the views and, when
 * pendingUpdate is set, sends the range to SettingManager. onUpdateResult then either records that
 * range as savedRange or rolls the screen back to it. Exception edits go to PrivacyRangeHelper's
 * editor and come back through onActivityResult, which passes along the pendingValue recorded when
 * the editor was opened. finish hands the ranges back to the caller only when something changed.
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

import androidx.fragment.app.Fragment;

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

public class SettingAvatarActivity extends BaseUI {
  /**
   * 真实的用户设置
   */
  public static final String EXTRA_USER_RANGE_REAL = "user_range_real";
  /**
   * Second range that this screen never modifies; finish returns it unchanged next to the real
   * one.
   */
  public static final String EXTRA_USER_RANGE_ALTERNATIVE = "user_range_alternative";
  /**
   * Only start writes this key; onCreate falls back to 10 when it is absent.
   */
  private static final String EXTRA_USER_RANGE_TYPE = "user_range_type";
  private final ArrayList<AvatarOptionHolder> optionHolders = new ArrayList<>();
  /**
   * onActivityResult merges exception-list results only when they carry this code.
   */
  private final int REQUEST_CODE = 133;
  /**
   * Read once when the activity is constructed, so every save and event from this screen uses the
   * same user id.
   */
  private final long userId = CurrentUser.getUserId();
  CallbackUtils.Callback2<Integer> onRuleSelected = this::onRuleSelected;
  CallbackUtils.BiCallback<Integer, Integer> onSubRuleSelected = this::onSubRuleSelected;
  /**
   * When false, a successful save still updates savedRange but posts no SET-UPDT-PRIVACY event;
   * nothing in this class clears it.
   */
  boolean notifyOnUpdate = true;
  private View lineView;
  /**
   * Value last passed to onRuleSelected or onSubRuleSelected; onActivityResult forwards it to
   * applyContactsToRange.
   */
  private int pendingValue;
  /**
   * Raised right before a change that must be saved; saveIfChanged consumes and clears it, so
   * applyRuleValue calls without it (initial bind, rollback) only refresh the screen.
   */
  private boolean pendingUpdate;
  /**
   * Set when a save is started, or after a failed save when savedRange is no longer the opening
   * object; finish uses it to report list edits that keep the same rule value.
   */
  private boolean changed;
  private PrivacyItem notShareView;
  private PrivacyItem shareView;
  private UserRange originalRange;
  private UserRange currentRange;
  /**
   * Last range accepted by a successful save, or the opening range; restored when a save fails.
   */
  private UserRange savedRange;
  private UserRange alternativeRange;
  private int rangeType;

  private void setupToolbar() {
    TitleBarBuilder builder = new DefaultTitleBarBuilder();
    builder.titleRes = R.string.setting_avatar;
    setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
  }

  private void bindViews() {
    optionHolders.add(new AvatarOptionHolder(findView(R.id.all_ll), 0, onRuleSelected));
    optionHolders.add(new AvatarOptionHolder(findView(R.id.contact_ll), 3, onRuleSelected));
    optionHolders.add(new AvatarOptionHolder(findView(R.id.no_one_ll), 1, onRuleSelected));

    lineView = findView(R.id.line_v);

    notShareView = new PrivacyItem(findView(R.id.not_share_ll), 0, currentRange, onSubRuleSelected);

    shareView = new PrivacyItem(findView(R.id.share_ll), 1, currentRange, onSubRuleSelected);
    // Both snapshots are taken before applyRuleValue swaps currentRange for a rebuilt copy, so
    // they keep the exact object received in the intent.
    originalRange = currentRange;
    savedRange = currentRange;
    // pendingUpdate is still false here, so this call only syncs the checks and visibility and
    // sends nothing.
    applyRuleValue(originalRange.getRuleValue());
  }

  private void onRuleSelected(Integer value) {
    // Raised before applyRuleValue so that the new rule is saved inside that call.
    pendingUpdate = true;
    applyRuleValue(value);
    pendingValue = value;
  }

  private void onSubRuleSelected(Integer value, Integer subValue) {
    // Opens the exception editor for a result; 0x110 and subValue are passed through as they are,
    // and the answer arrives later in onActivityResult.
    PrivacyRangeHelper.startRangeEditor(this, REQUEST_CODE, value, 0x110, subValue, currentRange);
    pendingValue = value;
  }

  private void onUpdateResult(Boolean success, String message) {

    if (success) {
      savedRange = currentRange;
      if (notifyOnUpdate) {
        SettingManager.postSettingEvent(userId, "SET-UPDT-PRIVACY",
                            new Pair<>(rangeType, currentRange));
      }
    } else {
      if (!TextUtils.isEmpty(message)) {
        PopTipUtils.showTip(message);
      } else {
        PopTipUtils.showShortToastRes(R.string.user_info_update_failed);
      }
      // Example: the screen opens on rule 0, the user taps rule 3 and the save fails; currentRange
      // returns to the rule-0 range, option 0 is checked again, and changed is false because
      // savedRange is still originalRange. pendingUpdate is already false, so applyRuleValue does
      // not resend.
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
    setContentView(R.layout.setting_privacy_avatar_layout);
    currentRange = (UserRange) getIntent().getSerializableExtra(EXTRA_USER_RANGE_REAL);
    alternativeRange = (UserRange) getIntent().getSerializableExtra(EXTRA_USER_RANGE_ALTERNATIVE);
    rangeType = getIntent().getIntExtra(EXTRA_USER_RANGE_TYPE, 10);
    setupToolbar();
    // bindViews dereferences currentRange, so the extras must be read first and the real range
    // must be present.
    bindViews();
  }

  private void saveIfChanged() {
    if (pendingUpdate) {
      // pendingUpdate is cleared before the asynchronous save, so a rollback that re-enters
      // applyRuleValue does not trigger another save.
      changed = true;
      pendingUpdate = false;
      UserRange range = currentRange;
      // The range is sent wrapped as Pair(0, range) together with rangeType.
      SettingManager.getInstance(userId).updateSharePreference(rangeType, Pair.create(0, range),
                                                              true, this::onUpdateResult);
    }
  }

  private void applyRuleValue(int ruleValue) {
    // Works on a copy with the new rule; the result replaces currentRange only at the end, before
    // any save.
    UserRange.Builder builder = currentRange.toBuilder().setRuleValue(ruleValue);

    for (AvatarOptionHolder holder : optionHolders) {
      // Only the holder whose value equals ruleValue stays checked.
      holder.setChecked(holder.getRuleValue2() == ruleValue);
    }

    if (ruleValue == 0) {
      notShareView.setViewVisibility(View.VISIBLE);
      shareView.setViewVisibility(View.GONE);
      lineView.setVisibility(View.GONE);
      // Rule 0 hides the share list and separator, drops both whitelists and clears the share
      // count; rules 3 and 1 show both lists. Any other value keeps the current visibility but
      // still sets the rule.
      builder.clearWhitelist().clearGroupWhitelist();
      shareView.updateCount(null);
    } else if (ruleValue == 3) {
      notShareView.setViewVisibility(View.VISIBLE);
      shareView.setViewVisibility(View.VISIBLE);
      lineView.setVisibility(View.VISIBLE);
    } else if (ruleValue == 1) {
      notShareView.setViewVisibility(View.VISIBLE);
      shareView.setViewVisibility(View.VISIBLE);
      lineView.setVisibility(View.VISIBLE);
    }
    currentRange = builder.build();
    saveIfChanged();
  }

  public static void start(Activity activity, int ruleBelongListType, UserRange realRange,
                           UserRange alternativeRange, int requestCode) {
    // A null activity makes this a no-op.
    if (activity != null) {
      Intent starter = new Intent(activity, SettingAvatarActivity.class);
      starter.putExtra(EXTRA_USER_RANGE_TYPE, ruleBelongListType);
      starter.putExtra(EXTRA_USER_RANGE_REAL, realRange);
      starter.putExtra(EXTRA_USER_RANGE_ALTERNATIVE, alternativeRange);
      activity.startActivityForResult(starter, requestCode);
    }
  }

  @Override
  public void finish() {
    // Without this branch the caller receives the default canceled result and no data.
    if (currentRange != null && originalRange != null &&
        (currentRange.getRuleValue() != originalRange.getRuleValue() ||
            changed
        )) {
      Intent data = new Intent();
      data.putExtra(EXTRA_USER_RANGE_REAL, currentRange);
      data.putExtra(EXTRA_USER_RANGE_ALTERNATIVE, alternativeRange);
      setResult(RESULT_OK, data);
    }
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && resultCode == RESULT_OK) {
      // Every successful result with data is first forwarded to all attached fragments, whatever
      // its request code.
      for (Fragment fragment : getSupportFragmentManager().getFragments()) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
      if (requestCode == REQUEST_CODE) {
        if (currentRange == null) {
          return;
        }
        UserRange userRange = PrivacyRangeHelper
            .applyContactsToRange(CurrentUser.getUserId(), currentRange, pendingValue, data);
        // A null merge leaves the screen and pending state untouched.
        if (userRange == null) {
          return;
        }

        shareView.updateCount(userRange);
        notShareView.updateCount(userRange);
        currentRange = userRange;
        // Makes saveIfChanged send the merged range and mark the screen changed.
        pendingUpdate = true;

        saveIfChanged();
      }
    }
  }

  /**
   * Wraps one option row: shows PrivacySetting's text for its rule value and reports that value to
   * the callback when tapped.
   */
  private static class AvatarOptionHolder {
    TextView messageView;
    ImageView selectIcon;
    CallbackUtils.Callback2<Integer> callback;
    int ruleValue;

    public AvatarOptionHolder(View view, int value,
                              CallbackUtils.Callback2<Integer> callback2) {
      this.selectIcon = view.findViewById(R.id.select_iv);
      this.messageView = view.findViewById(R.id.message_tv);
      this.ruleValue = value;
      this.callback = callback2;
      messageView.setText(PrivacySetting.getRuleText(value));
      view.setOnClickListener(this::onOptionClick);
    }

    private void onOptionClick(View view) {
      callback.onCallBack(ruleValue);
    }

    public int getRuleValue2() {
      return ruleValue;
    }

    public void setChecked(boolean checked) {
      selectIcon.setSelected(checked);
    }
  }
}
