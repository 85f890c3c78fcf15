/*
 * A confirmation dialog that shows a message, can show the target's avatar and a checkbox, and
 * reports the checkbox state to a callback when OK is pressed. The chained setters only fill
 * fields. onCreate reads those fields once, through initViews and then refreshView, so the setters
 * must be called before the dialog is first shown. Cancel closes the dialog without calling the
 * callback.
 */
package com.im.contact.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenix.BaseDialog;
import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.common.string.StringUtils2;
import com.im.common.util.ScreenUtils;
import com.im.common.view.tintview.TintCheckBox;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;

public class ConfirmDialog extends BaseDialog {
    private String contactId;
    private boolean isGroup;
    private String photoId;

    private boolean showHead;
    private boolean checkBoxVisible;
    private String content;
    private String checkText;
    private CallbackUtils.Callback2<Boolean> callback;

    private HeadImageView headImage;
    private TextView messageText;
    private TextView cancelButton;
    private TextView okButton;
    private TintCheckBox bothCheckBox;

    public ConfirmDialog(Context context, CallbackUtils.Callback2<Boolean> callback) {
        super(context);
        this.callback = callback;
    }

    public ConfirmDialog setCheckText(String checkText) {
        this.checkText = checkText;
        return this;
    }

    public ConfirmDialog setCheckBoxVisible(boolean visible) {
        this.checkBoxVisible = visible;
        return this;
    }

    public ConfirmDialog setShowHead(boolean showHead) {
        this.showHead = showHead;
        return this;
    }

    /**
     * Setting a target also switches the avatar on, so a later setShowHead(false) is needed to
     * hide it again.
     */
    public ConfirmDialog setTarget(String contactId, boolean isGroup, String photoId) {
        this.contactId = contactId;
        this.isGroup = isGroup;
        this.photoId = photoId;
        this.showHead = true;
        return this;
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialogs_delete_layout);
        // The width is 90% of the display width, truncated to int; for example, 1080 px gives 972
        // px. The height wraps the content. This must run after setContentView.
        getWindow().setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        refreshView();
    }

    private void refreshView(){
        // The current user's own contact gets a fixed drawable. Otherwise the group or personal
        // loader is picked by isGroup.
        if (showHead) {
            headImage.setVisibility(View.VISIBLE);
            if (isSelf()) {
                headImage.setImageResourceRestData(R.drawable.im_contact_self);
            } else {
                if (isGroup) {
                    headImage.loadGroupHeadByGroupID(contactId, photoId, false);
                } else {
                    headImage.loadAvatarById(contactId, photoId, false);
                }
            }
        } else {
            headImage.setVisibility(View.GONE);
        }
        messageText.setText(content);
        // The checkbox stays hidden when the target is the current user, even if
        // setCheckBoxVisible(true) was called.
        bothCheckBox.setVisibility(checkBoxVisible && !isSelf() ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        headImage = findViewById(R.id.iv_header);
        messageText = findViewById(R.id.tv_message);
        cancelButton = findViewById(com.dorlalor.im.R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        bothCheckBox = findViewById(R.id.cb_both);
        // checkText is applied only here, at creation, so later setCheckText calls do not update
        // the label.
        bothCheckBox.setText(checkText);
        cancelButton.setOnClickListener(this::onCancelClick);
        okButton.setOnClickListener(this::onOkClick);
    }

    private boolean isSelf() {
        // contactId is parsed to a Long before isGroup is checked, so the conversion runs for
        // groups too. A group never counts as self.
        return CurrentUser.getUserId() == StringUtils2.convert(contactId, Long.class).longValue() && !isGroup;
    }

    private void onCancelClick(View v) {
        cancel();
    }

    private void onOkClick(View v) {
        // With no callback, OK does nothing and the dialog stays open. Otherwise the dialog is
        // dismissed before the callback gets the checkbox state.
        if (callback != null) {
            dismiss();
            callback.onCallBack(bothCheckBox.isChecked());
        }
    }
}
