/*
 * Bottom-sheet menu for a pinned message that offers unpin, view in chat, forward, copy and
 * cancel, and passes each choice to an ActionListener. Both constructors store the ids and then
 * build the view, but only the second keeps the message, so a menu built from ids alone hides
 * every message action. initView wires a ConversationFlagHelper for the conversation, works out
 * which items are visible, and recomputes them when the hidden flag changes. The helper's
 * listeners are released when the dialog is dismissed.
 */
package com.im.chat.message.pinMsg.pinlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.helper.ConversationFlagHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.dialog.BottomDialog;
import com.im.main.CurrentUser;

public class PinMessageMenuDialog extends BottomDialog {


    private boolean canUnpin;
    private ActionListener listener;
    private long msgServerId;
    private String dialogId;
    private int position ;
    private TextView forwardView;
    private ConversationFlagHelper chatHelper;

    /**
     * Null when the id-only constructor is used; in that case copy, forward and view in chat stay
     * hidden.
     */
    private DefaultImplMessage message;

    public PinMessageMenuDialog(@NonNull Context context, String dialogId, long msgServerId, int position, boolean canUnpin, ActionListener listener) {
        super(context);
        this.position = position;
        this.dialogId = dialogId;
        this.msgServerId = msgServerId;
        this.canUnpin = canUnpin;
        this.listener = listener;

        initView(context);
    }

    public PinMessageMenuDialog(@NonNull Context context, DefaultImplMessage message, int position, boolean canUnpin, ActionListener listener) {
        super(context);
        // Assigned before initView so the flag helper is created for the message's user rather
        // than the current user.
        this.message = message;
        this.position = position;

        this.dialogId = message.getDialogId();
        this.msgServerId = message.getMsgServerId();
        this.canUnpin = canUnpin;
        this.listener = listener;
        initView(context);

    }


    /**
     * Hides the menu items that the current state does not allow. Only forward is reset to visible
     * at the start, so on a repeat call from onHiddenChanged, copy and view in chat stay hidden
     * once hidden. Unpin depends only on canUnpin.
     */
    private void updateMenuVisibility() {
        View view = getWindow().getDecorView().getRootView();
        if(!canUnpin) {
            view.findViewById(R.id.pin_list_menu_unpin_tv).setVisibility(View.GONE);
        }

        forwardView.setVisibility(View.VISIBLE);

        // A missing or deleted message, or one outside the conversation's visible history, offers no message actions
        if (message == null || message.isDeleted() || ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(message.getDialogId(),false) == null
                ||  ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(message.getDialogId(),false).getMinVisibleMsgServerId() > message.getMsgServerId()
        ) {
            view.findViewById(R.id.pin_list_menu_copy).setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            view.findViewById(R.id.pin_list_menu_viewinchat).setVisibility(View.GONE);
            return ;
        }
        // Copy is offered only for text and rich text messages.
        if (message.getMsgType() != MsgTypeEnum.text.getValue() && message.getMsgType() != MsgTypeEnum.richtext.getValue()) {
            view.findViewById(R.id.pin_list_menu_copy).setVisibility(View.GONE);
        }

        if (message.isDeleted() || message.isReceiptUnread()) {
            view.findViewById(R.id.pin_list_menu_copy).setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
        }
        // Certified senders and messages with a positive ttl cannot be forwarded.
        if (PinMsgUtils.isCertifiedSender(CurrentUser.getUserId(),message) || message.getTtl() > 0) {
            forwardView.setVisibility(View.GONE);
        }

        // Forward survives the checks above only when chatHelper reports the conversation as
        // silenced. For example, a plain text message in a conversation that is not silenced shows
        // copy but not forward.
        if(forwardView.getVisibility() == View.VISIBLE ) {
            if(!chatHelper.isSilenced()) {
                forwardView.setVisibility(View.GONE);
            }
        }

    }

    private void bindClickListeners(View view) {
        DebouncedClickListener debouncedClickListener = new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The menu closes before any action is dispatched, so cancel is also handled by
                // this line.
                dismiss();
                if(v.getId() == R.id.pin_list_menu_unpin_tv ) {
                    if(listener != null) {
                        listener.onUnpin(dialogId, msgServerId, position);
                    }

                }else if(v.getId() == R.id.pin_list_menu_viewinchat) {
                    if (listener != null) {
                        listener.onViewInChat(message, dialogId, msgServerId);
                    }
                } else if (v.getId() == forwardView.getId()) {
                    if(listener != null) {
                        listener.onForward(dialogId, msgServerId);
                    }

                } else if (v.getId() == R.id.pin_list_menu_copy) {
                    if(listener != null) {
                        listener.onCopy(dialogId, message);
                    }
                } else if(v.getId() == R.id.pin_list_menu_cancel) {
                    dismiss();
                }

            }
        };

        // One listener serves all five items and branches on the clicked view's id.
        view.findViewById(R.id.pin_list_menu_unpin_tv).setOnClickListener(debouncedClickListener);
        view.findViewById(R.id.pin_list_menu_viewinchat).setOnClickListener(debouncedClickListener);
        forwardView.setOnClickListener(debouncedClickListener);
        view.findViewById(R.id.pin_list_menu_copy).setOnClickListener(debouncedClickListener);
        view.findViewById(R.id.pin_list_menu_cancel).setOnClickListener(debouncedClickListener);
    }

    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pin_list_longtouch_menu, null);

        setContentView(view);
        forwardView = view.findViewById(R.id.pin_list_menu_forward);
        // The flag helper must exist before updateMenuVisibility runs, because that method reads
        // its silenced state.
        chatHelper = new ConversationFlagHelper(message != null ? message.userId : CurrentUser.getUserId(), dialogId, new ConversationFlagHelper.ConversationFlagListener() {
            @Override
            public void onLockedChanged(boolean isLocked) {

            }

            @Override
            public void onHiddenChanged(boolean isHidden) {
                // Only the hidden flag triggers a visibility refresh; lock and silence changes are
                // ignored here.
                updateMenuVisibility();
            }

            @Override
            public void onSilencedChanged(boolean isSilenced) {

            }
        });

        // Releases the helper's listeners when the menu closes.
        setOnDismissListener(dialogInterface -> chatHelper.unregisterListeners());

        updateMenuVisibility();

        bindClickListeners(view);

    }

    /**
     * Callbacks for the menu actions. In onUnpin, position is the index passed at construction. In
     * onCopy and onViewInChat, message is null when the id-only constructor was used.
     */
    public interface ActionListener {
        void onUnpin(String dialogId, long msgServerId, int position);
        void onForward(String dialogId, long msgServerId);
        void onCopy(String dialogId, DefaultImplMessage message);
        void onViewInChat(DefaultImplMessage message, String dialogId, long msgServerId);
    }

}
