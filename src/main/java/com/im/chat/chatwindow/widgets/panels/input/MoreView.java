/*
 * Builds and shows the chat input's "more" panel, a four-column grid of feature tiles: local file,
 * location, contact, self-destruct, audio/video call, poll, lottery and quick reply. setDelegate
 * must come first, because it both stores the MoreDelegate and runs setupItems. setupItems asks
 * the delegate about the session and adds only the tiles that apply, then creates the
 * RecyclerView. Tapping a tile reaches its PanelAction, which checks the delegate's block state
 * and then calls performAction. Most actions open a picker, dialog or activity, and pass results
 * back through the delegate's sendMsg, sendMsgList or postMessage. setItemChecked dims chosen
 * tiles and disables their clicks.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.FileSourceDialog;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.MoreJumpUtil;
import com.im.chat.chatwindow.widgets.panels.input.vote.ui.PollCreateActivity;
import com.im.chat.group.model.IMTeam;
import com.im.chat.lottery.LotteryCreateActivity;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyRootActivity;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class MoreView extends BaseLayout implements PanelLifecycle {
    /**
     * Action codes accepted by setItemChecked; each one selects the tile whose action is of the
     * matching PanelAction subclass.
     */
    public static final int ACTION_FILE = 1;
    public static final int ACTION_POLL = 2;
    public static final int ACTION_LOTTERY = 3;

    /**
     * Preferred label size in raw pixels, applied directly to the Paint; MIN_TEXT_SIZE is the
     * fallback when a label would not fit.
     */
    private static final int TEXT_SIZE = 42;
    private static final int MIN_TEXT_SIZE = ApplicationUtil.getDimensionInt(R.dimen.dp_12);

    /**
     * Column count of the grid; the item decoration also uses it to tell first-row tiles from
     * later rows.
     */
    private final int spanCount = 4;
    /**
     * Tiles in display order, filled once by setupItems; a tile's index here is its adapter
     * position.
     */
    private List<PanelItem> items = new ArrayList<>();

    private RecyclerView recyclerView;
    private MoreView.MoreDelegate delegate;
    /**
     * Holds the dialog returned by SelfDestructAction so that onDestroy can dismiss it.
     */
    private Dialog dialog;

    public MoreView (Context context) {
        this(context, null);
    }

    public MoreView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.back_gray_normal);
    }

    /**
     * Sizes a tile label against the TextView's max width, which ItemViewHolder sets to 68dp. It
     * measures the string at TEXT_SIZE and drops to MIN_TEXT_SIZE only if that measurement is
     * wider; no intermediate sizes are tried. Both sizes are set on the view's own Paint, so bind
     * calls this before setText.
     */
    private void fitTextSize (TextView textView, int textRes) {
        Rect rect = new Rect();
        String text = ApplicationUtil.getResString(textRes);
        Paint paint = textView.getPaint();
        paint.setTextSize(TEXT_SIZE);
        paint.getTextBounds(text, 0, text.length(), rect);
        if (rect.width() > textView.getMaxWidth()) {
            paint.setTextSize(MIN_TEXT_SIZE);
        }
    }

    /**
     * Filled in append order, so the grid order matches the order of these add calls: file,
     * location and contact always come first, and the conditional tiles follow. This method also
     * creates the RecyclerView and adds it to this view, so setItemChecked and onLayout depend on
     * it having run.
     */
    private void setupItems () {
        Context context = getContext();

        items.add(new PanelItem(R.drawable.input_panel_local_file,
                R.string.local_file, new LocalFileAction()));

        items.add(new PanelItem(R.drawable.input_panel_share_location,
                R.string.share_location, new LocationShareAction()));

        items.add(new PanelItem(R.drawable.input_panel_share_contact,
                R.string.share_contact, new ContactShareAction()));

        // The input host's type field decides two exclusions: type 12 sets shareChat and type 3
        // sets outReply. A null host leaves both false.
        boolean shareChat = delegate.getInputHost() != null && delegate.getInputHost().type == 12;
        boolean outReply = delegate.getInputHost() != null && delegate.getInputHost().type == 3;
        boolean isOwner = delegate.isOwner();
        // The self-destruct tile needs every listed condition to be false; for example, a muted
        // chat or an owner session gets no tile.
        if (delegate != null && !delegate.isBlocked() && !delegate.isMuted() && !delegate.isSecretChat()
                && !delegate.isLocked() && !outReply && !isOwner && !shareChat) {
            items.add(new PanelItem(R.drawable.input_panel_self_destruct,
                    R.string.self_destruct, new SelfDestructAction()));
        }

        // Team sessions look the group up by parsing getTeamId as a long, so the team id must be a
        // numeric string or parseLong throws. The call tile appears only when the group is found,
        // its group type is not 1 and it is not a meeting group.
        if (delegate != null && delegate.getSessionType() == SessionTypeEnum.Team && !outReply && !isOwner && !shareChat) {
            IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(),
                    Long.parseLong(delegate.getTeamId()), true);
            if (team != null && team.getGroupType() != 1 && !team.isForMeeting()) {
                items.add(new PanelItem(R.drawable.input_panel_av_call,
                        R.string.av_call, new AvCallAction()));
            }
        } else if (delegate != null && !delegate.isBlocked() && !delegate.isMuted()
                && !delegate.isSecretChat() && !delegate.isLocked() && !outReply && !isOwner
                && delegate.getSessionType() != SessionTypeEnum.Team) {
            boolean isFriend = ContactManager.getInstance(CurrentUser.getUserId()).isFriend(delegate.getTargetId());
            boolean isClose = CallManager.getInstance().isCallEnded(CurrentUser.getUserId());
            if (isFriend && isClose) {
                items.add(new PanelItem(R.drawable.input_panel_av_call,
                        R.string.av_call, new AvCallAction()));
            }

        }
        // Polls are team-only and hidden when the session is restricted or owned. Unlike lottery,
        // the poll tile ignores shareChat.
        if (delegate != null && delegate.getSessionType() == SessionTypeEnum.Team && !delegate.isRestricted() && !isOwner) {
            items.add(new PanelItem(R.drawable.input_panel_vote_icon,
                    R.string.vote_poll, new PollAction()));
        }

        if (delegate != null && delegate.getSessionType() == SessionTypeEnum.Team && !delegate.isRestricted()
                && !delegate.isLotteryDisabled() && !isOwner && !shareChat) {
            items.add(new PanelItem(R.drawable.icon_lottry,
                    R.string.lottery_function_name, new LotteryAction()));
        }

        // Quick reply is the last tile and depends only on the shareChat and owner flags.
        if (!shareChat && !isOwner) {
            items.add(new PanelItem(R.drawable.icon_more_quick_reply,
                    R.string.chat_quick_reply, new QuickReplyAction()));
        }

        recyclerView = new RecyclerView(context);
        addView(recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setAdapter(new ItemAdapter());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Adds a 32dp gap above every row after the first. With spanCount 4, positions 0 to 3 get
        // no offset, while position 5, in row two, does.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getLayoutManager().getPosition(view);
                if (pos >= spanCount) {
                    outRect.top += BaseAndroidUtilities.dp(32f);
                }
            }
        });
    }

    @Override
    public void onStart () {
        // Starting this panel hands it to PanelLifecycleDispatcher.dispatchPause. The other
        // callbacks do nothing, except onDestroy.
        PanelLifecycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Dismisses a self-destruct dialog that is still referenced, then drops the reference so a
        // second onDestroy does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the grid 4dp from the left and 32dp from the top, at the size onMeasure gave it.
        // This view's own children are never laid out otherwise.
        if (recyclerView != null && recyclerView.getVisibility() != BaseLayout.GONE) {
            int left = BaseAndroidUtilities.dp(4);
            int top = BaseAndroidUtilities.dp(32);
            recyclerView.layout(left, top, left + recyclerView.getMeasuredWidth(),
                    top + recyclerView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid gets the full size minus 7dp of width and 32dp of height. Together with
        // onLayout's 4dp left offset, that leaves 3dp on the right and exactly fills the height
        // below the 32dp top margin.
        int widthSize = getMeasureSize(widthMeasureSpec) - BaseAndroidUtilities.dp(7);
        int heightSize = getMeasureSize(heightMeasureSpec) - BaseAndroidUtilities.dp(32);

        if (recyclerView != null && recyclerView.getVisibility() != BaseLayout.GONE) {
            recyclerView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }

        // This view itself always reports the full spec sizes, whatever the grid measured.
        setMeasuredSizeFromSpecs(getMeasureSize(widthMeasureSpec), getMeasureSize(heightMeasureSpec));
    }

    /**
     * Stores the delegate and immediately builds the tiles from it. A null delegate fails inside
     * setupItems, which reads getInputHost before its null checks.
     */
    public void setDelegate (MoreDelegate delegate) {
        this.delegate = delegate;
        setupItems();
    }

    /**
     * Marks the matching tile as checked when selected is false and unchecked when it is true. A
     * checked tile is drawn at alpha 120 and ignores taps. Only the first matching tile changes
     * before the method returns, and codes other than the three ACTION constants change nothing.
     * Example: setItemChecked(ACTION_POLL, false) dims the poll tile and disables it. recyclerView
     * must already exist from setDelegate.
     */
    public void setItemChecked (int action, boolean selected) {
        if (items == null) return;
        for (PanelItem item : items) {
            switch (action) {
                case ACTION_FILE: {
                    if (item.action instanceof MoreView.LocalFileAction) {
                        item.checked = !selected;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        return;
                    } break;
                }
                case ACTION_POLL: {
                    if (item.action instanceof MoreView.PollAction) {
                        item.checked = !selected;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        return;
                    } break;
                }
                case ACTION_LOTTERY: {
                    if (item.action instanceof MoreView.LotteryAction) {
                        item.checked = !selected;
                        recyclerView.getAdapter().notifyDataSetChanged();
                        return;
                    } break;
                }
            }
        }
    }

    /**
     * One grid tile: icon and title resources, the action run on tap, and the checked flag that
     * dims and disables the tile.
     */
    private class PanelItem {
        @DrawableRes
        public int iconRes;
        @StringRes
        public int titleRes;
        public PanelAction action;
        public volatile boolean checked = false;

        public PanelItem (@DrawableRes int iconRes, @StringRes int titleRes, PanelAction action) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.action = action;
        }
    }

    /**
     * Creates one plain TextView per tile, with the icon drawn above the label, so no layout file
     * is inflated.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(getContext());
            tv.setEllipsize(TextUtils.TruncateAt.END);
            return new ItemViewHolder(tv);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Taps on checked tiles are swallowed here; other taps go to PanelAction.handleClick.
             */
            private void onItemClick (PanelItem item, View v) {
                if (!item.checked) item.action.handleClick();
            }

            public ItemViewHolder(@NonNull TextView itemView) {
                super(itemView);
                // This max width is the limit fitTextSize measures against, and the centered,
                // single-line, end-ellipsized text stays within it.
                itemView.setMaxWidth(BaseAndroidUtilities.dp(68));
                itemView.setGravity(Gravity.CENTER);
                ChatViewUtilities.setDrawablePaddingDp(itemView, 4);
            }

            public void bind (PanelItem item) {
                // Every holder wraps the TextView made in onCreateViewHolder, so this guard does
                // not trigger for views this adapter makes.
                if (!(itemView instanceof TextView)) return;

                fitTextSize((TextView) itemView, item.titleRes);
                ((TextView) itemView).setText(item.titleRes);
                ((TextView) itemView).setSingleLine();
                ((TextView) itemView).setTextColor(getResources().getColor(R.color.color_ff909399_ffffffff));

                // mutate gives this tile its own drawable state, so setting alpha here does not
                // change other uses of the same icon resource.
                Drawable top = getResources().getDrawable(item.iconRes).mutate();
                top.setAlpha(item.checked ? 120 : 255);
                ChatViewUtilities.setTopDrawable((TextView)itemView, top);

                // Rebinding replaces the listener, so a recycled view always acts on the tile it
                // currently shows.
                itemView.setOnClickListener( v -> onItemClick(item, v) );
            }
        }
    }

    /**
     * Base for every tile action: handleClick applies the shared block check, then runs the
     * subclass's performAction.
     */
    public abstract class PanelAction {
        abstract void performAction ();

        void handleClick () {
            // When the delegate reports actions as blocked, every tile except the call tile does
            // nothing.
            if (!(this instanceof AvCallAction) && delegate.isActionBlocked()) return;
            performAction();
        }
    }

    /**
     * Shows a dialog that asks for the file source, then starts the matching MoreJumpUtil picker.
     * Sent items go back to the delegate.
     */
    private class LocalFileAction extends MoreView.PanelAction {
        private final String tag = LocalFileAction.class.getSimpleName();

        private void pickLocalFile () {
            // The picker is started from BaseActivity.instance. Its outReply flag is true when the
            // input host type is 4.
            MoreJumpUtil.pickCloudDriveFiles(BaseActivity.instance, delegate.getInputHost() != null && delegate.getInputHost().type == 4, new MoreJumpUtil.SendCallback() {
                @Override
                public void closeTab() {
                    // closeTab is passed through ApplicationUtil.runOnMain, while sendMsg and
                    // sendMsgList call the delegate directly.
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            delegate.closeTab();
                        }
                    });
                }

                @Override
                public void sendMsg(MessageSender.SendItem item) {
                    delegate.sendMsg(item);
                }

                @Override
                public void sendMsgList(List<MessageSender.SendItem> sendItemList, int flag) {
                    delegate.sendMsgList( sendItemList, flag);
                }
            });
        }

        private void pickFromChat () {
            // Each delegate value is passed as null when there is no delegate, although the
            // callbacks below still call the delegate directly.
            boolean outReply = delegate != null && delegate.getInputHost() != null && delegate.getInputHost().type == 4;

            MoreJumpUtil.pickLocalFiles(getContext(), outReply, delegate != null ? delegate.getChatName() : null, delegate != null ? delegate.getDialogId() : null, delegate != null ? delegate.getInputHost() : null, new MoreJumpUtil.SendCallback() {
                @Override
                public void closeTab() {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            delegate.closeTab();
                        }
                    });
                }

                @Override
                public void sendMsg(MessageSender.SendItem item) {
                    delegate.sendMsg(item);
                }

                @Override
                public void sendMsgList(List<MessageSender.SendItem> sendItemList, int flag) {
                    delegate.sendMsgList( sendItemList, flag);
                }
            });
        }

        @Override
        public void performAction() {
            // If StateHolder reports something active and handles it, no source dialog is shown.
            if (StateHolder.getInstance().dispatchIfActive()) {
                return;
            }
            if (TextUtils.isEmpty(tag)) return;
            if (delegate == null) return;
            FileSourceDialog dialog = new FileSourceDialog(getContext(), new FileSourceDialog.SourceListener() {
                @Override
                public void onSourceSelected(int type) {
                    // Source type 2 runs pickLocalFile and type 1 runs pickFromChat; any other
                    // value does nothing.
                    if (type == 2) {
                        pickLocalFile();
                    } else if (type == 1) {
                        pickFromChat();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens MoreJumpUtil's location sender and relays its close and send callbacks straight to the
     * delegate.
     */
    private class LocationShareAction extends PanelAction {
        @Override
        public void performAction() {
            MoreJumpUtil.sendLocation(BaseActivity.instance, new MoreJumpUtil.SendCallback() {
                @Override
                public void closeTab() {
                    delegate.closeTab();
                }

                @Override
                public void sendMsg(MessageSender.SendItem item) {
                    delegate.sendMsg(item);
                }

                @Override
                public void sendMsgList(List<MessageSender.SendItem> sendItemList, int flag) {
                    delegate.sendMsgList( sendItemList, flag);
                }
            });
        }
    }

    private class ContactShareAction extends MoreView.PanelAction {
        @Override
        public void performAction() {
            if (delegate == null) return;

            // Passes the chat context to the contact picker, including the blocked and owner
            // flags, and relays the selected contacts back as messages.
            MoreJumpUtil.selectContactAndSend(getContext(), delegate.isBlocked(), delegate.getTeamId(),
                    delegate.getDialogId(), delegate.getChatName(), delegate.isOwner(), new MoreJumpUtil.SendCallback() {
                        @Override
                        public void closeTab() {
                            delegate.closeTab();
                        }

                        @Override
                        public void sendMsg(MessageSender.SendItem item) {
                            delegate.sendMsg(item);
                        }

                        @Override
                        public void sendMsgList(List<MessageSender.SendItem> sendItemList, int flag) {
                            delegate.sendMsgList(sendItemList, flag);
                        }
                    });
        }
    }

    private class SelfDestructAction extends MoreView.PanelAction {
        @Override
        public void performAction() {
            // The delegate creates the self-destruct dialog; keeping it in the field lets
            // onDestroy dismiss it.
            dialog = delegate.createDialog();
        }
    }

    private class AvCallAction extends MoreView.PanelAction {
        @Override
        public void performAction() {
            // Since handleClick exempts this action, a call can start even when isActionBlocked is
            // true. The blocked flag is passed to startCallOrSend instead.
            MoreJumpUtil.startCallOrSend(getContext(), delegate.isBlocked(), delegate.getDialogId(),
                    delegate.getTargetId(), delegate.getChatName());
        }
    }

    private class PollAction extends MoreView.PanelAction {
        @Override
        public void performAction() {
            // Closes the panel before the poll screen opens. The provider reads the delegate each
            // time it is called, so it sees current values.
            delegate.closeTab();
            PollCreateActivity.start(getContext(), new PollCreateActivity.PollSessionProvider() {
                @Override
                public BrowserTab getPollInfo () {
                    return delegate.getInputHost();
                }

                @Override
                public void deliverMessage(DefaultImplMessage message) {
                    delegate.postMessage(message);
                }

                @Override
                public String getDialogId() {
                    return delegate.getDialogId();
                }

                @Override
                public long getTargetId() {
                    return delegate.getTargetId();
                }
            });
        }
    }

    private class LotteryAction extends MoreView.PanelAction {
        @Override
        public void performAction() {
            if (delegate.getSessionType() == SessionTypeEnum.Team) {
                delegate.closeTab();
                // Launched only for team sessions; in any other session type a tap only passes the
                // block check and does nothing. The callback's getSenderName returns the
                // delegate's team id.
                LotteryCreateActivity.launch(getContext(), new LotteryCreateActivity.LotteryCreateCallback() {
                    @Override
                    public SessionTypeEnum getSessionType() {
                        return delegate.getSessionType();
                    }

                    @Override
                    public String getSenderName() {
                        return delegate.getTeamId();
                    }

                    @Override
                    public void sendMessage(DefaultImplMessage message) {
                        delegate.postMessage(message);
                    }

                    @Override
                    public String getDialogId() {
                        return delegate.getDialogId();
                    }
                });
            }
        }
    }

    private class QuickReplyAction extends MoreView.PanelAction {
        @Override
        public void performAction() {
            delegate.closeTab();

            // Closes the panel, then opens quick reply for this conversation, identified by
            // target, dialog, discussion, target type and reply ids.
            QuickReplyRootActivity.start(getContext(), new QRTargetDialogInfo(delegate.getTargetId(), delegate.getDialogId(), delegate.getDiscussionId(), delegate.getTargetType(), delegate.getReplyId()));
        }
    }

    /**
     * Supplies the chat state used to pick the tiles and the calls that send results back. Every
     * action assumes a delegate has been set.
     */
    public interface MoreDelegate {
        void closeTab ();

        BrowserTab getInputHost ();

        boolean isActionBlocked();

        void sendMsg(MessageSender.SendItem item);

        void sendMsgList(List<MessageSender.SendItem> sendItemList, int leftNum);

        String getTeamId();

        String getDialogId();

        String getChatName();

        boolean isBlocked();

        boolean isMuted();

        boolean isRestricted();

        SessionTypeEnum getSessionType();

        boolean isOwner();

        boolean isLocked();

        long getTargetId();

        Dialog createDialog();

        boolean isSecretChat();

        void postMessage(DefaultImplMessage message);

        boolean isLotteryDisabled();

        boolean getTargetType();

        long getReplyId();

        long getDiscussionId();
    }
}
