/*
 * Shows a call participant's display name and keeps it current. bindUser or bindOptions stores the
 * user and dialog, looks up the name through TaskRunner from group or single-chat info, and
 * registers with ChatInfoManager for changes. Attach and detach register and unregister again,
 * guarded by the bound flag. Every name, whether looked up, taken from a name-map update or built
 * from the fallback id, goes through setReplacedName. That method cleans line breaks, replaces
 * emoji, applies the optional format string and sets the text on the UI thread.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.call.model.CallOptions;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.util.TeamUtils;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.Map;

public class UserNameTextView extends com.im.common.view.EmojiAppCompatTextView implements com.im.chat.ChatInfoManager.ChatInfoListener {
    private CharSequence emojiName = "";
    private String userName;
    private long userId;
    private boolean isGroup;
    private String dialogId;
    /**
     * Used as the key into name-map updates, and as the shown text when the lookup finds nothing.
     */
    private int fallbackId;
    /**
     * True while this view is registered with ChatInfoManager; it prevents registering or
     * unregistering twice.
     */
    private boolean bound;
    /**
     * Zero means the name is shown as is; otherwise this is a format string that receives the
     * name.
     */
    private int nameFormatRes;

    public UserNameTextView(Context context) {
        super(context);
    }

    public UserNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyUserName() {
        setText(userName);
    }

    public CharSequence getUserName() {
        return userName;
    }

    @Override
    public void onCertifiedMapChanged(String dialogId, Map purveyorMap) {
        // These map callbacks only hand their data to ChatInfoNotifier, with this view as the
        // target.
        ChatInfoNotifier.notifyUserTypeMapChanged(UserNameTextView.this,dialogId,purveyorMap);
    }

    @Override
    public void onUserTypeMapChanged(String dialogId, Map userTypeMap) {
        ChatInfoNotifier.notifyNameMapChanged(UserNameTextView.this,dialogId,userTypeMap);
    }

    public void bindUser(long userId, String dialogId, boolean isGroup, int fallbackId){
        // Unregisters before the fields are overwritten, so the old registration is removed with
        // the ids it was made under.
        if (bound){
            if (this.isGroup){
                ChatInfoManager.getInstance().unregisterGroupChatMonitor(this.userId,TeamUtils.parseGroupId(this.dialogId),this);
            }else {
                ChatInfoManager.getInstance().unregisterSingleChatMonitor(this.userId,this.dialogId,this);
            }
            bound=false;
        }
        this.userId=userId;
        this.dialogId=dialogId;
        this.fallbackId=fallbackId;
        this.isGroup=isGroup;

        // The lookup uses the method arguments, not the fields, so a later rebind does not change
        // what this task looks up.
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ChatInfoManager.UserSimpleInfo userSimpleInfo;
                if (isGroup){
                    userSimpleInfo= ChatInfoManager.getInstance().getUserInfoMapFromGroup(userId, TeamUtils.parseGroupId(dialogId),fallbackId,true);
                }else {
                    userSimpleInfo= ChatInfoManager.getInstance().getUserInfoFromSingleChat(userId,dialogId,fallbackId,true);
                }

                if (userSimpleInfo!=null){
                    UserNameTextView.this.setReplacedName(userSimpleInfo.getName());
                }else {
                    // When no info is found, the fallback id itself becomes the name, so 42 is
                    // shown as "42".
                    UserNameTextView.this.setReplacedName(String.valueOf(fallbackId));
                }
            }
        });

        // bound is false here, either from the start or from the unregister above, so this always
        // registers with the new ids.
        if (!bound){
            if (isGroup){
                ChatInfoManager.getInstance().registerGroupChatMonitor(this.userId,TeamUtils.parseGroupId(dialogId),this);
            }else {
                ChatInfoManager.getInstance().registerSingleChatMonitor(this.userId,dialogId,this);
            }
            bound=true;
        }
    }

    public void setOptions(CallOptions options, int fallbackId){
        // Passes 0 as the format, so the name is shown unformatted.
        bindOptions(options, fallbackId, 0);
    }

    @Override
    public void onAppLogicIdMapChanged(String dialogId, Map appIdMap) {
        ChatInfoNotifier.notifyCertifiedMapChanged(UserNameTextView.this,dialogId,appIdMap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on attach only if not already bound, so a view bound before attaching is not
        // registered twice.
        if (!bound){
            if (isGroup){
                ChatInfoManager.getInstance().registerGroupChatMonitor(userId,TeamUtils.parseGroupId(dialogId),this);
            }else {
                ChatInfoManager.getInstance().registerSingleChatMonitor(userId,dialogId,this);
            }
            bound=true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching unregisters with the current ids; attaching again registers once more.
        if (bound){
            if (isGroup){
                ChatInfoManager.getInstance().unregisterGroupChatMonitor(userId,TeamUtils.parseGroupId(dialogId),this);
            }else {
                ChatInfoManager.getInstance().unregisterSingleChatMonitor(userId,dialogId,this);
            }
            bound=false;
        }
    }

    @Override
    public void onNameMapChanged(@NonNull String dialogId, @NonNull Map<Integer, String> newUserNickNameMap) {

        // Only updates for this view's dialog apply, and the new name is looked up by fallbackId.
        // A missing or empty name leaves the current text.
        if (!TextUtils.isEmpty(dialogId) && TextUtils.equals(dialogId, this.dialogId)) {
            String newName = newUserNickNameMap.get(fallbackId);
            if (!TextUtils.isEmpty(newName)){
                setReplacedName(newName);
            }
        }
    }

    public void bindOptions(CallOptions options, int fallbackId, @StringRes int nameFormatRes) {
        // Null options are ignored. The format is stored before bindUser so the looked-up name is
        // formatted with it.
        if (options != null) {
            this.nameFormatRes = nameFormatRes;
            bindUser(options.getUserId(), options.getDialogId(), options.isGroup(), fallbackId);
        }
    }

    @Override
    public void onSuspiciousMapChanged(String dialogId, Map userRiskMap) {
        ChatInfoNotifier.notifySuspiciousMapChanged(UserNameTextView.this,dialogId,userRiskMap);
    }

    protected void setReplacedName(CharSequence emojiName) {
        // Resets the shared ScalarView paint and sets a dp12 text size, and the emoji replacement
        // below uses that paint.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(com.im.chat.chatwindow.widgets.BaseLayout.getDp12());
        // "\r" is removed and "\n" becomes a space, so "ab\r\ncd" becomes "ab cd" before emoji
        // replacement.
        this.emojiName = EmojiUtils2.replaceEmoji(TextUtils.replace(emojiName, new String[]{"\r", "\n"}
                , new String[]{"", " "}).toString(), ScalarView.getPaint(), false, true);
        if (nameFormatRes!=0){
            this.userName=ApplicationUtil.getResStringFormatted(this.nameFormatRes, this.emojiName);
        }else {
            this.userName=this.emojiName.toString();
        }

        // The text is applied on the UI thread because this method is also called from the
        // TaskRunner lookup task.
        BaseAndroidUtilities.runOnUiThread(this::applyUserName);
    }
}
