/*
 * Screen where the user writes a verification message and an optional remark before sending a
 * friend request. It reads the target id, contact type, referer id and prefilled text from the
 * intent, shows a live character counter, and on Send submits the request through ReqManager. On
 * success the callback stores any returned contact, posts an event, returns the message as the
 * result and closes; errors become short toasts.
 */
package com.im.contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactDialogUtils;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;

import im.user.TryAddContactResp;

import java.util.Locale;

/*
 输入验证请求界面
 */
public class AddFriendValidationActivity extends BaseUI {
    /**
     * Extra keys shared by the two starters and readIntent.
     */
    private final static String REFERER_ID_KEY = "refererId";
    private final static String REQ_DESC_KEY = "req_desc";

    private long contactId; //用户id
    private String type;    //用户类型
    private String refererId;
    private String requestSource;
    private EditText descEdit;  // 验证信息
    private EditText aliasEdit; // 备注
    private TextView limitText;  // 字符限制
    private String reqDesc;


    private void readIntent() {
        // Falls back to -1 when the caller supplied no contact id.
        contactId = getIntent().getLongExtra("contact_id", -1);
        type = getIntent().getStringExtra("type");
        refererId = getIntent().getStringExtra(REFERER_ID_KEY);
        reqDesc = getIntent().getStringExtra(REQ_DESC_KEY);
    }

    private void initViews() {
        TitleBarBuilder titleLayoutBuilder = new DefaultTitleBarBuilder();
        titleLayoutBuilder.titleRes = R.string.add_friend_verify_title;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleLayoutBuilder);
        descEdit = (EditText) findView(R.id.editText);
        limitText = (TextView) findView(R.id.limit);
        aliasEdit = (EditText) findView(R.id.et_alias);
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // Shows the current length against 70, so 12 characters read 12/70.
                limitText.setText(String.format(Locale.getDefault(),
                        "%d/70", descEdit.getText().length()));
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        // Prefilling after the watcher is attached makes the counter reflect the prefilled text
        // too, because setText fires onTextChanged.
        if (!TextUtils.isEmpty(reqDesc)) {
            descEdit.setText(reqDesc);
        }
        // 发送按钮
        TextView rightClickableTextView = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        rightClickableTextView.setText(getResources().getString(R.string.send));
        rightClickableTextView.setOnClickListener(v -> onSendClick(v));
    }

    private void onSendClick(View v) {
        sendRequest();
    }

    //发送请求
    private void sendRequest() {
        // An empty or missing referer id becomes 0; a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        long referId = TextUtils.isEmpty(refererId) ? 0 : Long.parseLong(refererId);
        // The fallback is written back to the field, so later sends from this screen also use
        // imid.
        if (TextUtils.isEmpty(type)
                || TextUtils.equals(type, "none")
                || TextUtils.equals(type, "unrecognized")) {
            // 未知类型时默认按imid添加
            type = "imid";
        }

        // 备注
        String remark = aliasEdit.getText().toString().trim();
        // The local contact's display name is used only for error messages; it stays null when the
        // user is not in the local contact list.
        ContactBean bean = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(contactId);
        String displayName = null;
        if (bean != null) {
            displayName = bean.getDisplayName();
        }

        String desc = descEdit.getText().toString().trim();
        // Passes the display name for error text, the trimmed message for the result, and true as
        // needRetry to TcpReqObserver.
        ContactAddCallback callback = new ContactAddCallback(displayName, desc, true);
        ReqManager.getInstance(CurrentUser.getUserId()).sendContactRequestWithReferer(contactId, type, referId, requestSource, desc, remark, callback);
    }


    /**
     * Starts without a prefilled message and without asking for a result, so the message returned
     * on success reaches no caller.
     */
    public static void start(Context context, long contactId, String type, String refererId) {
        Intent intent = new Intent();
        intent.putExtra("contact_id", contactId);
        intent.putExtra("type", type);
        intent.putExtra(REFERER_ID_KEY, refererId);
        intent.setClass(context, AddFriendValidationActivity.class);
        context.startActivity(intent);
    }

    /**
     * Also passes prefill text; the caller receives the sent message under the data extra with
     * RESULT_OK.
     */
    public static void startForResult(Activity activity, long contactId, String type, String refererId, String reqDesc, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("contact_id", contactId);
        intent.putExtra("type", type);
        intent.putExtra(REFERER_ID_KEY, refererId);
        intent.putExtra(REQ_DESC_KEY, reqDesc);
        intent.setClass(activity, AddFriendValidationActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_validation);
        // readIntent must run first because initViews reads reqDesc for the prefill.
        readIntent();
        initViews();
    }

    /**
     * Handles the add-contact reply; each callback first checks whether the activity is gone.
     */
    private class ContactAddCallback extends TcpReqObserver<TryAddContactResp> {
        private final String displayName;
        private final String message;

        public ContactAddCallback(String name, String message, boolean needRetry, Object... tags) {
            super(needRetry, tags);
            this.displayName = name;
            this.message = message;
        }

        @Override
        public void onSuccess(TryAddContactResp resp) {
            // If the screen is gone all success handling is skipped, including storing the contact
            // and posting the event.
            if (ContactUtils.isActivityGone(AddFriendValidationActivity.this)) {
                return;
            }
            // The contact is stored locally only when the reply carries one.
            if (resp != null && resp.hasContact()) {
                ContactManager.getInstance(CurrentUser.getUserId()).addContactFromServer(CurrentUser.getUserId(), resp.getContact());
            }
            ContactDialogUtils.checkDifferentRegionResp(resp);
            //发送事件
            AppEventPoster.postNamedEvent(CurrentUser.getUserId(), "CTT-SEND-ADD-REQ", contactId);
            Intent intent = new Intent();
            // The trimmed message goes back under the data extra.
            intent.putExtra("data", message);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public TryAddContactResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
            return TryAddContactResp.parseFrom(pb.getContent());
        }

        @Override
        public void onError(int code, Packet pb) {
            if (ContactUtils.isActivityGone(AddFriendValidationActivity.this)) {
                return;
            }
            // The error text is built from the display name and the server code.
            String uri = ContactUtils.getAddErrorMessage(displayName, code, false);
            PopTipUtils.showShortToast(uri);
        }

        @Override
        public void onException(Throwable ex, boolean networkError) {
            if (ContactUtils.isActivityGone(AddFriendValidationActivity.this)) {
                return;
            }
            // The text depends on whether the failure was a network error.
            String uri = ContactUtils.getRequestErrorMessage(ex, networkError);
            PopTipUtils.showShortToast(uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
