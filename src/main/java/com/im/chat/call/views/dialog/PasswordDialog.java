/*
 * Asks for a meeting password, shows the link's id regrouped in threes, and looks the link up with
 * that password. onCreate binds the views with ButterKnife before setupViews reads them.
 * setupViews closes the dialog at once when there is no link or id. Confirm with an empty field
 * just closes the dialog. Otherwise joinMeeting calls getMeetingLink, reports the fetched link or
 * the error code to the listener, and then dismisses.
 */
package com.im.chat.call.views.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.chat.call.utils.CallUtils;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ScreenUtils;
import com.im.main.CurrentUser;

import im.MeetingLink;
import im.meeting.GetMeetingLinkResp;

/**
 * 输入密码弹框
 */
@SuppressLint("NonConstantResourceId")
public class PasswordDialog extends BaseDialog {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(com.dorlalor.im.R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.edit)
    EditText mEdit;
    @BindView(R.id.tv_ok)
    TextView mTvOk;
    private final MeetingLink meetingLink;
    private final PasswordJoinListener listener;

    public PasswordDialog(@NonNull Context context, @Nullable MeetingLink meetingLink, PasswordJoinListener listener) {
        super(context);
        this.meetingLink = meetingLink;
        this.listener = listener;
    }

    private void setupViews() {
        // With no link or no id there is nothing to show or look up, so the dialog closes before
        // any view is wired.
        if (meetingLink == null || TextUtils.isEmpty(meetingLink.getId())) {
            dismiss();
            return;
        }
        String id = meetingLink.getId();
        // 去掉原有横线，按位置每3位插入横线
        StringBuilder builder = new StringBuilder();
        int dropLength = 0;
        // Example: the id "ab-cdefg" becomes "abc-def-g". The existing dash is skipped, a dash is
        // inserted before d when it is the fourth kept character, and another before g when it is
        // the seventh.
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '-') {
                builder.append(id.charAt(i));
                // The position among the id's characters without dashes, so a dash goes before
                // the characters at index 3, 6, 9 and so on.
                int pos = builder.length() - dropLength - 1;
                if (pos > 0 && pos % 3 == 0) {
                    builder.insert(pos + dropLength, '-');
                    dropLength++;
                }
            }
        }
        mTvTitle.setText(builder);
        mTvOk.setOnClickListener(this::onConfirmClick);
        findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        // An empty password closes the dialog without a request; the text is sent exactly as
        // typed, without trimming.
        if (TextUtils.isEmpty(mEdit.getText().toString())) {
            dismiss();
        } else {
            joinMeeting();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void joinMeeting() {
        // The lookup uses the current user's id, the link id and the typed password.
        CallManager.getInstance().getMeetingService().getMeetingLink(CurrentUser.getUserId(), meetingLink.getId(), "", mEdit.getText().toString(), true, new CallListeners.ResultCallback<GetMeetingLinkResp>() {
            @Override
            public void onError(int code, Packet packet, Throwable ex, boolean isNetworkError) {
                // Codes 404 and 400 get the not-active message; any other code gets the message
                // from CallUtils. The listener hears the code in every case.
                if (code == 404 || code == 400) {
                    PopTipUtils.showShortToastRes(R.string.av_call_join_failed_not_active);
                } else {
                    PopTipUtils.showShortToast(CallUtils.getErrorMessageOrDefault(code, isNetworkError));
                }
                if (listener != null) {
                    listener.onJoinFailed(code);
                }
                dismiss();
            }

            @Override
            public void onSuccess(GetMeetingLinkResp result) {
                // A null result still dismisses the dialog, but the listener is not told.
                if (result != null && listener != null) {
                    listener.onJoinSucceeded(result.getMeetingLink());
                }
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_av_call_input_password);
        ButterKnife.bind(this);
        //设置窗口宽度为屏幕的0.9
        int width = ScreenUtils.getDisplayWidth(getContext());
        getWindow().setLayout((int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置窗口摆放的位置
        getWindow().setGravity(Gravity.CENTER);
        setupViews();
    }

    /**
     * Exactly one of these methods is called after a request; neither is called when the dialog
     * closes without a request.
     */
    public interface PasswordJoinListener {

        void onJoinSucceeded(MeetingLink meetingLink);

        void onJoinFailed(int code);
    }
}
