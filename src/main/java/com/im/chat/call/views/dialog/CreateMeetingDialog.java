/*
 * Asks for a meeting name and sends it to the meeting service, either to create a new meeting link
 * or, when a MeetingLink is passed in, to rename that link. onCreate inflates the layout, finds
 * the views and sizes the window before setupViews runs, because setupViews fills those views and
 * sets rename mode from whether a link was given. On confirm, submitMeeting picks the name and
 * calls createOrUpdateMeetingLink. On success it reports the saved link to the listener. The
 * dialog dismisses itself on an empty name, on error and on success.
 */
package com.im.chat.call.views.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.call.MeetingManager;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ScreenUtils;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import im.MeetingLink;
import im.meeting.CreateOrUpdateMeetingLinkResp;

public class CreateMeetingDialog extends BaseDialog implements TextWatcher {

    private TextView confirmButton;
    private TextView titleView;
    private EditText nameEdit;
    private boolean isRename;
    /**
     * Null means a new meeting; otherwise this is the link being renamed, and its id goes with the
     * request.
     */
    private final MeetingLink meetingLink;
    private final CreateMeetingListener listener;

    public CreateMeetingDialog(@NonNull Context context, @Nullable MeetingLink meetingLink, CreateMeetingListener listener) {
        super(context);
        this.meetingLink = meetingLink;
        this.listener = listener;
    }

    private void setupViews() {
        // In rename mode the field starts with the current name. A new meeting instead gets a
        // default name built from the user's nickname, and it is set only as a hint, so the field
        // itself starts empty.
        isRename = meetingLink != null;
        titleView.setText(isRename ? R.string.av_call_meeting_rename : R.string.av_call_new_meeting);
        if (isRename) {
            nameEdit.setText(meetingLink.getName());
        } else {
            UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
            if (userInfo != null) {
                String hint = getContext().getString(R.string.av_call_default_meeting_name, userInfo.getNick());
                // parseEmoji runs with the field's paint so that emoji in the nickname are drawn
                // at the field's text size.
                nameEdit.setHint(EmojiUtils2.parseEmoji(hint, nameEdit.getPaint()));
            }
        }
        nameEdit.addTextChangedListener(this);
        confirmButton.setOnClickListener(this::onConfirmClick);
        findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        submitMeeting();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Returning true for Enter consumes the key, so the edit text does not act on it; every other
     * key is passed through.
     */
    private static boolean isEnterKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    private void submitMeeting() {
        // The typed text wins when it is not empty. A new meeting with only spaces typed trims to
        // empty and falls back to the hint. A rename always uses the typed text, so clearing the
        // field in rename mode closes the dialog without any request.
        String name = isRename || !TextUtils.isEmpty(getInputText()) ? getInputText() : nameEdit.getHint().toString();
        if (TextUtils.isEmpty(name)) {
            dismiss();
            return;
        }
        MeetingManager meetingManager = CallManager.getInstance().getMeetingService();
        // The id is null for a new meeting, which is how the service call tells create from
        // update.
        meetingManager.createOrUpdateMeetingLink(name, meetingLink != null ? meetingLink.getId() : null, true, new CallListeners.ResultCallback<CreateOrUpdateMeetingLinkResp>() {
            @Override
            public void onError(int code, Packet packet, Throwable ex, boolean isNetworkError) {
                PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(code, isNetworkError));
                dismiss();
            }

            @Override
            public void onSuccess(CreateOrUpdateMeetingLinkResp result) {
                if (listener != null) {
                    // The first argument tells the listener whether this was a rename.
                    listener.onMeetingSaved(meetingLink != null, result.getMeetingLink());
                }
                dismiss();
            }
        });
    }

    private String getInputText() {
        // Returns the text trimmed at both ends, or null when the field has no Editable.
        if (nameEdit.getText() == null) {
            return null;
        }
        return nameEdit.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        titleView.setEnabled(!TextUtils.isEmpty(editable));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_av_call_create_meeting);
        confirmButton = findViewById(R.id.tv_ok);
        titleView = findViewById(com.dorlalor.im.R.id.tv_title);
        nameEdit = findViewById(R.id.edit);
        nameEdit.setOnKeyListener(CreateMeetingDialog::isEnterKey);
        //设置窗口宽度为屏幕的0.9
        int width = ScreenUtils.getDisplayWidth(getContext());
        getWindow().setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置窗口摆放的位置
        getWindow().setGravity(Gravity.CENTER);
        setupViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the watcher that setupViews added, so the dialog stops receiving text events
        // after it leaves the window.
        nameEdit.removeTextChangedListener(this);
    }

    public interface CreateMeetingListener {

        /**
         * rename is true when the dialog was opened with an existing MeetingLink.
         */
        void onMeetingSaved(boolean rename, MeetingLink meetingLink);
    }
}
