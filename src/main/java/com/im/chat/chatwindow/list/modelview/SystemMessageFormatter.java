/*
 * Builds the sentence shown for a system alert from its SystemMsgContent. getText passes the
 * wrapped message's dialog id, session id, alert and user id to createText. formatSystemMessage
 * reaches the same method with the session id as text and forLink set to false. createText chooses
 * a string resource by alert type and fills in the operator and target names. Wherever an operator
 * or target id equals the account id, the "you" string is used in place of the name.
 */
package com.im.chat.chatwindow.list.modelview;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.message.constant.SystemMsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.model.message.SystemMsgContent;
import com.zenlenix.utils.ApplicationUtil;

import java.util.Map;

/**
 * Turns the system alert of a system or tip message into the sentence shown in the chat, such as
 * "Anna added Ben to the group". Names come from the alert itself; the account's own actions read
 * "You".
 */
public class SystemMessageFormatter {

    /**
     * Told to redraw when the text of the message it shows may have changed.
     */
    public interface SystemMessageListener {
        void refresh();
    }

    private final DefaultImplMessage message;
    private final boolean forLink;
    @Nullable
    private SystemMessageListener listener;

    public SystemMessageFormatter(@NonNull DefaultImplMessage message, boolean forLink) {
        this.message = message;
        this.forLink = forLink;
    }

    @NonNull
    public CharSequence getText() {
        return createText(message.getDialogId(), message.getSessionId(), message.getSystemMsgContent(), (int) message.userId, forLink);
    }

    /**
     * The alert type, one of SystemMsgTypeEnum's values; 0 when the message carries no alert.
     */
    public int getType() {
        SystemMsgContent content = message.getSystemMsgContent();
        // When there is no alert, the value of unKnown is returned instead of a real type.
        return content == null ? SystemMsgTypeEnum.unKnown.getValue() : content.getType();
    }

    /**
     * The name of the user who caused the alert.
     */
    @NonNull
    public String getFirstName() {
        SystemMsgContent content = message.getSystemMsgContent();
        // Returns an empty string when there is no alert or the alert has no operator name.
        return content == null || content.getOperatorName() == null ? "" : content.getOperatorName();
    }

    public void attach(@NonNull SystemMessageListener listener) {
        this.listener = listener;
    }

    public void detach() {
        listener = null;
    }

    @NonNull
    public static CharSequence formatSystemMessage(long userId, String dialogId, boolean isTeam, int sessionId, @Nullable SystemMsgContent content) {
        // The session id is passed as text in the team-id position, and forLink is always false.
        return createText(dialogId, String.valueOf(sessionId), content, (int) userId, false);
    }

    @NonNull
    public static CharSequence createText(String dialogId, String teamId, @Nullable SystemMsgContent content, int accountId, boolean forLink) {
        // No alert gives an empty sentence, not the generic alert text.
        if (content == null) {
            return "";
        }
        // The operator is compared with the account by id. Example: operator 42 with account 42
        // gives the system_you string, not the stored name.
        String operator = content.getOperator() == accountId ? string(R.string.system_you) : nonNull(content.getOperatorName());
        String targets = targetNames(content, accountId);
        // Any type without a case below falls to default and shows the generic str_system_alert
        // text.
        switch (SystemMsgTypeEnum.typeOfValue(content.getType())) {
            case createTeam:
                return string(R.string.system_create_team, operator, nonNull(content.getGroupName()));
            case inviteInTeam:
                return string(R.string.system_invite_in_team, operator, targets);
            case inviteInTeamByLink:
                // A join by link names the targets, or the operator when there are no targets.
                return string(R.string.system_join_by_link, targets.isEmpty() ? operator : targets);
            case kickFromTeam:
                return string(R.string.system_kick_from_team, operator, targets);
            case leftFromTeam:
                return string(R.string.system_left_team, operator);
            case editTeamName:
                return string(R.string.system_edit_team_name, operator, nonNull(content.getGroupName()));
            case editTeamPhoto:
                return string(R.string.system_edit_team_photo, operator);
            case deleteTeamPhoto:
                return string(R.string.system_delete_team_photo, operator);
            case upgradeTeamToSuper:
                return string(R.string.system_upgrade_team, operator);
            case userKeyChanged:
                return string(R.string.system_key_changed, operator);
            case notMutualContact:
                return string(R.string.system_not_mutual_contact);
            case groupOwnerEdited:
                return string(R.string.system_edit_team_intro, operator);
            case contactAdded:
                return string(R.string.system_contact_added, operator);
            case updateSelfDestructTime:
                return string(R.string.system_self_destruct_time, operator);
            case messagePinned:
                return string(R.string.system_message_pinned, operator);
            case groupDismissed:
                return string(R.string.system_group_dismissed, operator);
            case anonymousIdRefreshed:
                return string(R.string.system_anonymous_id_refreshed, operator);
            case screenCaptured:
                return string(R.string.system_screen_captured, operator);
            case meetingStarted:
                return string(R.string.system_meeting_started, operator);
            case meetingEnded:
                return string(R.string.system_meeting_ended);
            case faceBlueTurnedOn:
                return string(R.string.system_face_blur_on, operator);
            case faceBlueTurnedOff:
                return string(R.string.system_face_blur_off, operator);
            case receiptComplete:
                return string(R.string.system_receipt_complete);
            case webLoggedIn:
                return string(R.string.system_web_logged_in);
            case messageLimitUpdated:
                return string(R.string.system_message_limit, operator);
            case topicUpdated:
                return string(R.string.system_topic_updated, operator);
            case topicSupportEnabled:
                return string(R.string.system_topic_enabled, operator);
            case dismissAtUpdated:
                return string(R.string.system_dismiss_at_updated, operator);
            case restrictedModeUpdated:
                return string(R.string.system_restricted_mode, operator);
            default:
                return string(R.string.str_system_alert);
        }
    }

    @NonNull
    private static String targetNames(@NonNull SystemMsgContent content, int accountId) {
        // A non-empty targets map is used first, with keys compared against the account id written
        // as a decimal string. Names are joined in the map's iteration order. Example:
        // {"7":"Ben","42":"Anna"} with account 42 gives "Ben" and the "you" string, separated by a
        // comma. Without a map, the single target name is used instead.
        Map<String, String> targets = content.getTargets();
        if (targets == null || targets.isEmpty()) {
            return nonNull(content.getTargetName());
        }
        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, String> target : targets.entrySet()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(String.valueOf(accountId).equals(target.getKey()) ? string(R.string.system_you) : nonNull(target.getValue()));
        }
        return names.toString();
    }

    @NonNull
    private static String nonNull(@Nullable String text) {
        // Both null and empty text become "".
        return TextUtils.isEmpty(text) ? "" : text;
    }

    @NonNull
    private static String string(int id, Object... args) {
        // The arguments are filled into the resource's format string in the order they are given.
        return ApplicationUtil.getResources2().getString(id, args);
    }
}
