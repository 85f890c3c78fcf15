package com.im.setting.privacy;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import com.im.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Texts of the server privacy rules. A rule says who may see or do something: 0 everybody,
 * 1 contacts, 2 nobody, 3 groups and contacts, 4 non-contacts. Each rule has exception lists
 * ({@link ListType}) and belongs to one setting ({@link PrivacyOwner}).
 */
public final class PrivacySetting {

    /** 0: never share with, 1: always share with, 2: hide theirs from me. */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListType {
    }

    /** 1: last seen, 2: calls, 9: forwarded messages, 10: profile photo, 11: online status, 274: alternative photo. */
    @IntDef({1, 2, 9, 10, 11, 274})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrivacyOwner {
    }

    private PrivacySetting() {
    }

    @StringRes
    public static int getRuleDescription(int rule) {
        switch (rule) {
            case 1:
                return R.string.privacy_rule_contacts;
            case 2:
                return R.string.privacy_rule_nobody;
            case 3:
                return R.string.privacy_rule_groups_and_contacts;
            case 4:
                return R.string.privacy_rule_non_contacts;
            default:
                return R.string.privacy_rule_everybody;
        }
    }

    @StringRes
    public static int getRuleText(int rule) {
        return getRuleDescription(rule);
    }

    @StringRes
    public static int getOptionText(int rule) {
        return getRuleDescription(rule);
    }

    @StringRes
    public static int getRuleName(int rule) {
        return getRuleDescription(rule);
    }

    /** Hint under the options of the last seen, online status and forwarded messages pages. */
    @StringRes
    public static int getHint(int owner) {
        switch (owner) {
            case 9:
                return R.string.privacy_hint_forward;
            case 11:
                return R.string.privacy_hint_status;
            default:
                return R.string.privacy_hint_last_seen;
        }
    }

    /** Hint under the options of the calls and profile photo pages. */
    @StringRes
    public static int getRangeHint(int owner) {
        return owner == 2 ? R.string.privacy_hint_call : R.string.privacy_hint_photo;
    }

    @StringRes
    public static int getListTypeTitle(@ListType int listType) {
        return getListTitleRes(listType);
    }

    @StringRes
    public static int getListTitleRes(@ListType int listType) {
        switch (listType) {
            case 0:
                return R.string.privacy_list_never_share;
            case 1:
                return R.string.privacy_list_always_share;
            default:
                return R.string.privacy_list_hide_theirs;
        }
    }
}
