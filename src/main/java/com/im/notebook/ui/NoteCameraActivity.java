/*
 * Opens a camera screen for notes and hands captured media back to a listener registered through
 * start. The listener sits in a static field, so only one request is pending at a time. sendMsg
 * delivers a VideoImageBean to it and clears it, while onDestroy reports cancellation to any
 * listener still waiting. The CameraView is driven through a delegate that supplies the account id
 * and closes the activity when sending ends.
 */
package com.im.notebook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.comments.LinkedCommentsBean;
import app.connection.ManagerRegistry;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraView;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraViewDefaults;
import com.im.common.activity.BaseUI;
import com.im.main.CurrentUser;

public class NoteCameraActivity extends BaseUI {

    @BindView(R.id.note_cameraview)
    protected CameraView mCameraView;

    /**
     * Static, so it carries over from start into the activity. A new start replaces a listener not
     * yet answered without notifying it.
     */
    private static VideoSelectListener pendingListener;

    @Override
    public void onBackPressed() {
        // The camera view handles back first, and the activity only closes when it returns true.
        if (mCameraView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees the lock-screen state during its own
        // creation.
        transactionAllowed = ManagerRegistry.INSTANCE.isScreenLocked();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note_camera_layout);
        ButterKnife.bind(this);
        // While the screen is locked the account id is 1, otherwise it is the current user's id.
        // getUserId returns this value to the camera view.
        accountId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1 :  CurrentUser.getUserId();
        initCameraDelegate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A successful sendMsg has already cleared the field, so only unanswered requests get
        // onCancelled.
        if (pendingListener != null) {
            pendingListener.onCancelled();
        }
        pendingListener = null;
    }

    private void initCameraDelegate() {
        mCameraView.setDelegate(new CameraView.CameraDelegate() {
            @Override
            public int getMode() {
                return 2;
            }

            @Override
            public long getDiscussionId() {
                // Returning -1 here and null from getConversation leaves the capture without a
                // discussion or conversation.
                return -1;
            }

            @Override
            public void onFlashChanged(boolean light) {
                CameraViewDefaults.setRecording(this,light);
            }

            @Override
            public Conversation getConversation() {
                return null;
            }

            @Override
            public long getTargetId() {
                return CameraViewDefaults.getDuration(this);
            }

            @Override
            public BrowserTab getInputPanel() {
                return CameraViewDefaults.getListener(this);
            }

            @Override
            public void setPanelVisible(boolean b) {
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onSendFinished() {
                NoteCameraActivity.this.finish();
            }

            @Override
            public void onPanelAnimated(boolean b) {
            }

            @Override
            public long getUserId() {
                return accountId;
            }

            @Override
            public void submitCapture() {
                CameraViewDefaults.prepare(this);
            }

            @Override
            public void onPanelAnimating() {
                CameraViewDefaults.release(this);
            }

            @Override
            public void sendMsg(MessageSender.SendItem item) {
                // Only a VideoImageBean payload reaches the listener. A null or any other item
                // just closes the screen, and onDestroy then reports cancellation.
                if (item != null && item.payload instanceof VideoImageBean && pendingListener != null) {
                    pendingListener.onSelected(((VideoImageBean)item.payload));
                    // Cleared so onDestroy does not also call onCancelled on the same listener.
                    pendingListener = null;
                }
                NoteCameraActivity.this.finish();
            }

            @Override
            public LinkedCommentsBean getMediaCallback() {
                return CameraViewDefaults.getCallback(this);
            }
        });
    }

    public interface VideoSelectListener {
        void onSelected(VideoImageBean path);
        void onCancelled();
    }

    public static final void start(Context context,VideoSelectListener listener) {
        // In debug or test builds a toast is shown and nothing launches, so the listener is
        // neither stored nor called.
        if(ApplicationUtil.isDebugOrTest()){
            PopTipUtils.showShortToastRes(R.string.call_ongoing);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context,NoteCameraActivity.class);
        // Stored just before launch. The context must be an Activity, otherwise the cast throws
        // ClassCastException.
        pendingListener = listener;
        ((Activity) context).startActivity(intent);
    }
}
