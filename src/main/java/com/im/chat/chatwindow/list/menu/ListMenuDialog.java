/*
 * Builds and runs the long-press menu for one chat message. create stores a MenuItemBuilder and
 * the chat list on a new dialog and shows it. setupContent turns the builder's first and second id
 * lists into rows through toItem. Each row click dismisses the dialog and then onItemClick
 * dispatches on the row's resource id, either back to the chat page through MenuCallback or
 * straight to an action on the message. CenterWidget draws the pressed ChatMessageCell inside the
 * dialog and, when the message has a laid-out ModelTextView, lets part of its text be selected.
 */
package com.im.chat.chatwindow.list.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.R;
import com.im.chat.chatwindow.ReceiptActivity;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.MessageListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.chathistorycontent.imagebrowse.MessageRules;
import com.im.chat.chathistorycontent.swipeItem.DeleteMessageDialog;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMessageDialog;
import com.im.chat.message.pinMsg.UnpinDialogHelper;
import com.im.common.qrcode.QrCodeHandler;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ShareUtils;
import com.zenlenix.utils.PopTipUtils;

import java.util.Collections;
import java.util.List;

/**
 * The long-press menu of a message: the chosen message floats over the blurred chat and the
 * entries of a MenuItemBuilder are listed below it. Each entry runs its action and closes the menu.
 */
public class ListMenuDialog extends BlurMenuDialog {

    /**
     * What the menu was opened for.
     */
    public static class MenuInfo {
        @NonNull
        public final ChatMessageCell messageCell;
        @NonNull
        public final MessageItemModel listContext;
        public final long dialogId;
        public final boolean isPin;

        /**
         * Takes the cell and model from args: the cell is what CenterWidget draws, and the model
         * is what every menu action reads.
         */
        MenuInfo(@NonNull MenuItemArgs args, long dialogId, boolean isPin) {
            this.messageCell = args.cell;
            this.listContext = args.messageModel;
            this.dialogId = dialogId;
            this.isPin = isPin;
        }
    }

    /**
     * The actions that the chat page carries out itself.
     */
    public interface MenuCallback {
        void onDismiss();

        void onEdit();

        void onForward();

        void onReply();

        void onSelect();
    }

    /**
     * One shown entry: its label resource and the text shown for it.
     */
    public static class MenuItem2 {
        /**
         * A string or plurals resource id, or one of MenuItemBuilder's COPY_UNAVAILABLE and
         * FORWARD_UNAVAILABLE; onItemClick dispatches on it.
         */
        public final int id;
        public final CharSequence title;

        MenuItem2(int id, CharSequence title) {
            this.id = id;
            this.title = title;
        }
    }

    protected final MenuInfo menuInfo;
    protected final MenuItemArgs args;
    /**
     * Null when the dialog is built directly instead of through create; setupContent then adds no
     * rows.
     */
    @Nullable
    private MenuItemBuilder builder;
    /**
     * The chat list that gets scrolling back on dismiss and supplies the messages to report; null
     * when the main view has no center panel.
     */
    @Nullable
    private MessageListView listView;

    public ListMenuDialog(@NonNull Context context, @NonNull View anchor, @NonNull MenuItemArgs args, long dialogId, boolean isPin) {
        // The base dialog gets the message direction from the model, together with the anchor
        // view.
        super(context, anchor, args.messageModel.getDirect(), true, false);
        this.args = args;
        this.menuInfo = new MenuInfo(args, dialogId, isPin);
        // Reports each dismissal to the chat page through callback.onDismiss.
        setOnDismissListener(dialog -> args.callback.onDismiss());
    }

    /**
     * Shows the menu of builder for the message in args over the chat page mainView.
     */
    public static void create(@NonNull MenuItemBuilder builder, @NonNull MenuItemArgs args, @NonNull ChatMainView mainView, long dialogId, boolean allowReaction) {
        ListMenuDialog dialog = new ListMenuDialog(mainView.getContext(), mainView, args, dialogId, args.messageModel.isPin());
        dialog.builder = builder;
        // With no center panel listView stays null, so the dismiss listener skips enableScroll and
        // reporting falls back to the single pressed message.
        dialog.listView = mainView.getCenterPanel() == null ? null : mainView.getCenterPanel().getListView();
        // This listener re-enables list scrolling before it forwards the dismissal to the
        // callback.
        dialog.setOnDismissListener(d -> {
            if (dialog.listView != null) {
                dialog.listView.enableScroll();
            }
            args.callback.onDismiss();
        });
        // builder is set before the dialog is shown; setupContent adds no rows while it is null.
        dialog.showIn(dialog.getActivity());
    }

    @NonNull
    @Override
    protected CenterProxy<?> createCenterProxy() {
        // The floating copy is the pressed cell itself, wrapped in CenterWidget.
        return new CenterWidget(getContext(), menuInfo.messageCell);
    }

    @Override
    protected void setupContent() {
        if (builder == null) {
            return;
        }
        // addScanCode runs before the id lists are walked, so anything it adds to them gets a row;
        // onItemClick later decodes builder.scanCode for the scan entry.
        if (!TextUtils.isEmpty(builder.imagePath)) {
            builder.addScanCode(builder.imagePath);
        }
        // Ids in first become top rows with text sized by getDp13; each element is cast to
        // Integer, so the list may hold only Integer resource ids.
        for (Object id : builder.first) {
            MenuItem2 item = toItem((Integer) id);
            addTopMenuItem(item.title.toString(), BaseLayout.getDp13(), -1, v -> onItemClick(item));
        }
        // Ids in second become default rows, listed after the top rows.
        for (Object id : builder.second) {
            MenuItem2 item = toItem((Integer) id);
            addDefaultMenuItem(item.title, null, v -> onItemClick(item));
        }
    }

    @NonNull
    private MenuItem2 toItem(int id) {
        // The restricted ids are not resources, so their title is the normal label followed by the
        // msg_menu_restricted text, for example the copy label plus that note.
        if (id == MenuItemBuilder.COPY_UNAVAILABLE) {
            return new MenuItem2(id, getContext().getString(R.string.copy_has_blank) + getContext().getString(R.string.msg_menu_restricted));
        }
        if (id == MenuItemBuilder.FORWARD_UNAVAILABLE) {
            return new MenuItem2(id, getContext().getString(R.string.forward_to_person) + getContext().getString(R.string.msg_menu_restricted));
        }
        // The reply-count entry is a plurals resource: with getDiscussCount() of 3, the form for 3
        // is chosen and its format argument is filled with 3.
        if (id == R.plurals.view_reply) {
            int count = menuInfo.listContext.getDiscussCount();
            return new MenuItem2(id, getContext().getResources().getQuantityString(id, count, count));
        }
        // Any other id must be a string resource.
        return new MenuItem2(id, getContext().getString(id));
    }

    /** An emoji of the menu's reaction bar: the message's chips take it, or it is sent as its first reaction. */
    @Override
    protected void onReactionSelected(String reaction) {
        dismiss();
        MessageItemModel model = menuInfo.listContext;
        if (model.getReactionView() != null) {
            model.getReactionView().toggleReaction(model, reaction);
        } else {
            // Without a reaction view, the emoji goes to the account's reaction store as a
            // one-element list for getValidReactionMsgId.
            Depot.getRc(model.getAccountId()).sendReactions(model.getDialogId(), model.getValidReactionMsgId(), Collections.singletonList(reaction), false);
        }
    }

    private void onItemClick(@NonNull MenuItem2 item) {
        // The menu closes first. An id that matches no branch below only closes the menu, while
        // restricted ids show a toast instead of acting.
        dismiss();
        MessageItemModel model = menuInfo.listContext;
        DefaultImplMessage message = model.getContent();
        Activity activity = getActivity();
        int id = item.id;
        if (id == MenuItemBuilder.COPY_UNAVAILABLE || id == MenuItemBuilder.FORWARD_UNAVAILABLE) {
            PopTipUtils.showShortToastRes(R.string.msg_menu_restricted);
        } else if (id == R.string.msg_op_reply) {
            args.callback.onReply();
        } else if (id == R.string.edit_has_blank) {
            args.callback.onEdit();
        } else if (id == R.string.forward_to_person) {
            args.callback.onForward();
        } else if (id == R.string.multiple_selection) {
            args.callback.onSelect();
        } else if (id == R.string.copy_has_blank) {
            if (ChatViewUtilities.copyToClipboard(model.getShowText(), model.getEntities())) {
                PopTipUtils.showShortToastRes(R.string.msg_op_copy_success);
            }
        } else if (id == R.string.msg_op_translate) {
            ChatViewUtilities.processTextAction(model.getShowText());
        } else if (id == R.string.delete_has_blank) {
            // The dialog reports whether the delete is for self only; postFlagged gets the
            // negation, so choosing not-self flags the message for everyone. Retract eligibility
            // and the saved-message flag are passed to decide the options offered.
            new DeleteMessageDialog(activity).showDeleteOptions(isSelf -> postFlagged(model, !isSelf),
                    MessageRules.isRetractable(message, false), message.isSavedMsg());
        } else if (id == R.string.msg_op_revoke) {
            // Revoke is a delete for everyone, posted without a confirmation dialog.
            postFlagged(model, true);
        } else if (id == R.string.cancel_send) {
            model.deleteMessage();
        } else if (id == R.string.resend) {
            AppEventPoster.postObjectEvent(model.getAccountId(), new MessageEventData.SendDataWrapper(model.getSendMsgData(model)));
        } else if (id == R.string.action_msg_pin) {
            new PinMessageDialog().showPinDialog(activity, message).show();
        } else if (id == R.string.unpin_msg) {
            // Success and failure both just close the current tip dialog.
            new UnpinDialogHelper().showUnpinDialog(activity, message, new MsgManager.SendCallback() {
                @Override
                public void onSuccess() {
                    PopTipUtils.dismissCurrentDialog();
                }

                @Override
                public void onFailed(int code) {
                    PopTipUtils.dismissCurrentDialog();
                }
            }).show();
        } else if (id == R.string.msg_op_copy_message_link) {
            TeamUtils.copyMessageLink(model.getAccountId(), model.isGroup(), true, message);
        } else if (id == R.string.report) {
            // Without a list view only the pressed message is reported; otherwise the first
            // element of the list's report pair is used.
            List<DefaultImplMessage> messages = listView == null ? java.util.Collections.singletonList(message)
                    : listView.getReportMessages(message).first;
            new ReportDialog(activity, messages, 0).show();
        } else if (id == R.string.vote_stop) {
            VotePollManager.getInstance(model.getAccountId()).stopPoll(model.getPoll().getPollId());
        } else if (id == R.string.view_in_thread || id == R.plurals.view_reply) {
            menuInfo.messageCell.openDiscussion();
        } else if (id == R.string.msg_op_info) {
            ReceiptActivity.launch(activity, 0, message);
        } else if (id == R.string.msg_op_play) {
            model.playAudio(false);
        } else if (id == R.string.msg_op_scan_code) {
            // Reads the path stored by addScanCode. builder is non-null here because rows exist
            // only when setupContent had a builder.
            QrCodeHandler.scanBitmap(false, BitmapFactory.decodeFile(builder.scanCode), false);
        } else if (id == R.string.msg_op_save_picture || id == R.string.msg_op_save_file) {
            model.downFile(null, true);
        } else if (id == R.string.media_share) {
            ShareUtils.shareContent(activity, true, builder.sharePath);
        } else if (id == R.string.msg_op_save_to_storage) {
            // Save-to-storage is handed to the chat page's forward action.
            args.callback.onForward();
        }
    }

    private static void postFlagged(@NonNull MessageItemModel model, boolean forAll) {
        // forAll is passed through unchanged, and the event carries the message content for the
        // model's account.
        AppEventPoster.postObjectEvent(model.getAccountId(), new MessageEventData.FlaggedMessage(forAll, model.getContent()));
    }

    /**
     * The message cell, drawn where it sits in the list.
     */
    protected class CenterWidget extends CenterProxy<ChatMessageCell> {
        protected final ChatMessageCell cell;
        /** Partial selection of the message's text: a long press on it selects a word, the handles widen it. */
        @Nullable
        private final TextSelectionHelper selection;
        /**
         * Vertical start of the text inside the cell, computed as the ModelTextView's offsetY plus
         * its renderer's top padding in the current layout mode; each touch is handed to the
         * selection helper together with it.
         */
        private int textTop;

        public CenterWidget(Context context, @NonNull ChatMessageCell cell) {
            super(context, cell);
            this.cell = cell;
            // A ViewGroup skips onDraw unless this flag is cleared, and this container draws the
            // cell itself there.
            setWillNotDraw(false);
            ModelTextView text = menuInfo.listContext.getInnerView(ModelTextView.class);
            // Selection exists only when the message has a ModelTextView with a display layout;
            // otherwise selection stays null and every touch goes to the base class.
            selection = text == null || text.getDisplayLayout() == null ? null : new TextSelectionHelper(this, null, cell) {
                @Override
                protected void onAutoScroll(int delta) {
                }

                @Override
                protected void onSelectionReset() {
                    getContainer().hideSelector();
                }

                @Override
                protected void onMenuAction() {
                    // Choosing an action from the selection menu closes the whole long-press menu.
                    ListMenuDialog.this.dismiss();
                }

                @Override
                protected void onShowMenu(TextSelectorMenu menu) {
                    getContainer().showSelector(menu);
                }

                @Override
                protected Window getHostWindow() {
                    // Selection handles and their menu attach to the dialog's window, not the
                    // activity's.
                    return ListMenuDialog.this.getWindow();
                }
            };
            if (selection != null) {
                selection.bind(cell, text);
                textTop = text.offsetY() + text.getRenderer(text.getLayoutMode()).paddingTop(text, text.getLayoutMode());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The selection helper sees each event first, and the default handling runs only when
            // the helper does not consume it.
            return selection != null && selection.handleTouch(event, textTop) || super.onTouchEvent(event);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (selection != null) {
                // The helper is released when the widget leaves the window, so it holds nothing
                // past the dialog.
                selection.release();
            }
        }

        @Override
        public int getRealWidth() {
            return cell.getMeasuredWidth();
        }

        @Override
        public int getRealHeight() {
            return cell.getMeasuredHeight();
        }

        @Override
        public int getAnchorX() {
            // The floating copy is aligned on the left edge of the message's background view; its
            // y anchor is always 0.
            return menuInfo.listContext.getBackView().left();
        }

        @Override
        public int getAnchorY() {
            return 0;
        }

        @Override
        public int getAnimHeight() {
            return cell.getMeasuredHeight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The cell is drawn first, then the selection handles on top of it.
            cell.draw(canvas);
            if (selection != null) {
                selection.drawHandles(canvas, null);
            }
        }
    }
}
