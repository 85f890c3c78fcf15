/*
 * Abstract RecyclerView that shows one conversation's messages from a paged MessageList held in
 * Depot storage, including its discussion, scheduled and combined variants, and turns taps, long
 * presses and scrolls into chat actions. initialize must run first: it stores the intent, primes
 * the AuxiliaryStorage entry for the storage key, installs MessageListAdapter with its two scroll
 * listeners and fetches the list. Real scrolls, and the synthetic onScrolled(0, 0) calls from
 * uploadRange and from the end of a seek, run ListViewScrolledListener. That listener updates the
 * centre panel, saves anchors and history, marks visible messages read and queues a self-destroy
 * id range on the stage queue. A jump to a message either scrolls within the loaded page, starts a
 * loader, or hands off to a discussion, scheduled or main chat screen, with UI work posted back
 * through Utilities.ui(). ChatMessageDelete is the delegate set on every bound cell and routes
 * each cell callback to the enclosing ChatMainView.
 */
package com.im.chat.chatwindow.controller.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryStack;
import app.history.HistoryStackManager;
import app.history.StackSaveable;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseAlertDialog;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDiscussion;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chatwindow.AvatarDialog;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.CombinedMessageActivity;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.base.Triple2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.list.ChatCellDelegate;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.ChatMessageItem;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.chat.chatwindow.list.image.PinchToZoomHelper;
import com.im.chat.chatwindow.list.menu.ListMenuDialog;
import com.im.chat.chatwindow.list.menu.MenuItemArgs;
import com.im.chat.chatwindow.list.menu.MenuItemBuilder;
import com.im.chat.chatwindow.list.menu.ReactionMenuDialog;
import com.im.chat.chatwindow.list.modelview.ModelStickerView;
import com.im.chat.chatwindow.list.modelview.ModelUserView;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.OverlayPermissionHelper;
import com.im.contact.GroupManager;
import com.im.contact.ui.UsercardNavigator;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.search.chat.ChatSearchManager;
import com.im.search.chat.calendar.TimeSpan;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.ui.VActivity;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply getTopOffset, isPageDownShow and readAit. The constructor registers a screen
 * broadcast receiver that only recycle unregisters, so recycle must run exactly once for each
 * instance.
 */
@SuppressLint("ViewConstructor")
public abstract class MessageListView extends RecyclerView implements StackSaveable {
   /**
    * Set by initialize and null until then; most methods below dereference it, so they need
    * initialize to have run.
    */
   protected ChatWindowFragment.ChatIntent chatIntent;
   protected Conversation conversation;
   protected RowDiscussion discussion;
   /**
    * The page window of messages. The adapter reads this same field, so getList() and this field
    * return the same object once initialize has run.
    */
   private MessageList list;
   /**
    * When true, processTag skips read marking, and onScrolled does not queue the self-destroy
    * range.
    */
   private boolean sizeFullScreen = false;
   private boolean screenLocked = false;
   /**
    * Only toggled in this class: showMenu clears it before a menu or tip opens, and the paths that
    * show no menu, as well as the tip's dismiss listener, set it again.
    */
   protected boolean enableScroll = true;
   private final ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();
   /**
    * Set when the user cancels the loading dialog of a jumpToMsg lookup. The stage job checks it
    * after the lookup finishes and then drops the result.
    */
   private final AtomicBoolean cancelLoading = new AtomicBoolean(false);
   protected final Context context;
   /**
    * Created lazily on the first scroll that qualifies, then reused, so cancelRunnable can remove
    * the pending post before the same instance is queued again.
    */
   private SelfDestroyRunnable selfDestroyRunnable;
   /**
    * One delegate instance, shared by every cell that the adapter binds.
    */
   private final ChatMessageDelete delete;
   protected UiMode.MsgPlaceType placeType;

   public MessageListView(@NonNull Context context) {
      // The superclass gets a themed wrapper that supplies the vertical scrollbar style, while the
      // field keeps the raw context for the Activity and BaseUI casts used by dialogs and
      // navigation.
      super(new ContextThemeWrapper(context, R.style.XLRecyclerViewBarVertical), null);
      // A ViewGroup skips its own onDraw by default; clearing the flag lets this list draw, which
      // invalidateAll also relies on.
      this.setWillNotDraw(false);
      // With no off-screen view cache, detached cells go straight to the recycled pool and are
      // always rebound from their model.
      this.setItemViewCacheSize(0);
      this.context = context;
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.USER_PRESENT");
      filter.addAction("android.intent.action.SCREEN_OFF");
      // Screen-off and unlock broadcasts set screenLocked, and an unlock also reruns uploadRange.
      // This registration must be paired with the unregister call in recycle.
      context.registerReceiver(this.receiver, filter);
      this.delete = new ChatMessageDelete();
   }

   /**
    * Tells whether the target position would need scrolling to be seen. It is true with no layout
    * manager, false whenever position 0 is visible, and otherwise true only when the target's view
    * is not laid out.
    */
   private boolean isNeedToScroll(int index) {
      LinearLayoutManager llm = this.getLayoutManager();
      if (llm == null) {
         return true;
      } else if (this.getLayoutManager().findFirstVisibleItemPosition() == 0) {
         return false;
      } else {
         return this.getLayoutManager().findViewByPosition(index) == null;
      }
   }

   /**
    * Returns true when the jump is dealt with here, so the caller stops. A discussion launch is
    * posted, or the message is discussion-only but its discussion cannot be found. A deleted
    * discussion-only message counts as handled only when the current intent has a discussion. A
    * null message, or one not limited to a discussion, returns false so the next handler can try.
    */
   private boolean jumpToDiscussion(BaseUI ui, DefaultImplMessage msg, Conversation conversation, long msgId, long subId) {
      if (msg == null) {
         return false;
      } else if (!msg.isShowInDiscussionOnly()) {
         return false;
      } else if (msg.isDeleted() && msg.isShowInDiscussionOnly()) {
         return this.chatIntent.hasDiscuss();
      } else {
         RowDiscussion tDiscussion = DiscussionManager.getInstance(msg.userId).findDiscussionForMessage(msg);
         if (tDiscussion == null) {
            return true;
         } else {
            // Posted to the UI thread because jumpToMsg calls this method from its stage job.
            Utilities.ui().post(() -> {
               // An open discussion is recognised as the same one by matching its min read message
               // id.
               if (ui instanceof DiscussionActivity && ((DiscussionActivity)ui).isCurrentDiscussion(tDiscussion.getMinReadMessageId())) {
                  // reopen the discussion once the current one is destroyed
                  BaseActivity.instance.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                     if (event != Lifecycle.Event.ON_DESTROY) {
                     } else {
                        DiscussionActivity.launchWithSearch(BaseActivity.instance, ui.hashCode(), conversation, tDiscussion, msgId, subId, null, null);
                     }
                  });
                  // finish runs after addObserver, so the observer is already registered when
                  // ON_DESTROY fires and the relaunch is not missed.
                  BaseActivity.instance.finish();
               } else {
                  DiscussionActivity.launchWithSearch(ui, ui.hashCode(), conversation, tDiscussion, msgId, subId, null, null);
               }

            });
            return true;
         }
      }
   }

   /**
    * Returns false only for a null or non-scheduled message; every scheduled message is handled.
    * The jump loads in place when this screen is already ScheduledMessageActivity for the same
    * dialog, finishes and relaunches that screen for another dialog, or otherwise starts the
    * scheduled screen.
    */
   private boolean jumpToSchedule(BaseUI ui, DefaultImplMessage msg, Conversation conversation, long msgId, long subId, boolean highlight) {
      if (msg == null) {
         return false;
      } else if (!msg.isScheduleData()) {
         return false;
      } else {
         if (ui instanceof ScheduledMessageActivity) {
            // Same dialog: load around the message in this list instead of reopening the screen.
            if (TextUtils.equals(this.chatIntent.conversation.getNormalizedDialogId(), msg.getDialogId())) {
               this.loadAndJump(msgId, subId, highlight);
            } else {
               Utilities.ui().post(() -> {
                  BaseActivity.instance.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                     if (event != Lifecycle.Event.ON_DESTROY) {
                     } else {
                        ScheduledMessageActivity.startWithSearch(BaseActivity.instance, ui.hashCode(), conversation, msgId, subId, null, null);
                     }
                  });
                  BaseActivity.instance.finish();
               });
            }

            return true;
         } else {
            ScheduledMessageActivity.startWithSearch(BaseActivity.instance, ui.hashCode(), conversation, msgId, subId, null, null);
            return true;
         }
      }
   }

   public void disableScroll() {
      this.enableScroll = false;
   }

   public void enableScroll() {
      this.enableScroll = true;
   }

   /**
    * Reads the list field directly, so it needs initialize to have run; getList() instead goes
    * through the adapter.
    */
   @NonNull
   public MessageItemModel get(int pos) {
      return this.list.peek(pos);
   }

   /**
    * Narrows the conversation's long user id to the int account id that the Depot lookups here
    * take.
    */
   public int getAccountId() {
      return (int)this.chatIntent.conversation.getUserId();
   }

   public Activity getActivity() {
      return this.context instanceof Activity ? (Activity)this.context : null;
   }

   /**
    * Finds only cells that are currently laid out. An off-screen position returns null even when
    * the list holds a model for it.
    */
   @Nullable
   public final ChatMessageCell getCell(int pos) {
      if (!this.list.valid(pos)) {
         return null;
      } else {
         RecyclerView.ViewHolder holder = this.findViewHolderForLayoutPosition(pos);
         if (!(holder instanceof MessageListAdapter.Holder)) {
            return null;
         } else {
            android.view.View view = holder.itemView;
            return !(view instanceof ChatMessageCell) ? null : (ChatMessageCell)view;
         }
      }
   }

   /**
    * Returns null whenever the direct parent is not a ChatCenterPanel, for example before the list
    * is attached.
    */
   @Nullable
   public ChatCenterPanel getCenterPanel() {
      if (!(this.getParent() instanceof ChatCenterPanel)) {
         return null;
      } else {
         return (ChatCenterPanel)this.getParent();
      }
   }

   public final String getDialogKey() {
      return this.list.getDialogKey();
   }

   public RowDiscussion getDiscussion() {
      return this.chatIntent.discussion;
   }

   /**
    * Goes through the adapter and throws NullPointerException before initialize has installed it.
    */
   @NonNull
   public final MessageList getList() {
      Objects.requireNonNull(this.getListAdapter());
      return this.getListAdapter().getList();
   }

   @Nullable
   public final MessageListAdapter getListAdapter() {
      return this.getAdapter() instanceof MessageListAdapter ? (MessageListAdapter)this.getAdapter() : null;
   }

   /**
    * The main view is the grandparent, reached only through a ChatCenterPanel parent; any other
    * parent chain gives null.
    */
   @Nullable
   public ChatMainView getMainView() {
      if (!(this.getParent() instanceof ChatCenterPanel)) {
         return null;
      } else {
         ViewParent viewParent = this.getParent().getParent();
         return !(viewParent instanceof ChatMainView) ? null : (ChatMainView)viewParent;
      }
   }

   public ChatMessageDelete getMessageDelete() {
      return this.delete;
   }

   /**
    * Neighbours are counted in the reverse of adapter order: the next cell is one position lower
    * and the previous cell one position higher, so both methods must change together if the layout
    * direction changes.
    */
   @Nullable
   protected ChatMessageCell getNextCell(int idx) {
      return this.getCell(idx - 1);
   }

   public abstract int getTopOffset();

   @Nullable
   protected final ChatMessageCell getPreCell(int idx) {
      return this.getCell(idx + 1);
   }

   /**
    * Walks the list from position 0 and keeps the distinct senders of non-system messages in
    * first-seen order. The size check comes before each add, so at most 100 ids are returned. An
    * empty or uninitialised list gives an empty list.
    */
   public List<String> getRecentUsers() {
      if (this.list != null && !this.list.isEmpty()) {
         Set<String> userIds = new LinkedHashSet();
         Iterator iterator = this.list.iterator();

         while(iterator.hasNext()) {
            MessageItemModel mim = (MessageItemModel)iterator.next();
            if (userIds.size() >= 100) {
               break;
            }

            if (!mim.isSystem()) {
               userIds.add(mim.getContent().getFromUserId());
            }
         }

         return new ArrayList(userIds);
      } else {
         return new ArrayList();
      }
   }

   /**
    * Collects about five report-context messages around msg and pairs them with msg itself. If
    * msg's snapshot is not valid, or it lies on a page other than the one now shown, the result
    * holds only msg.
    */
   public Pair<List<DefaultImplMessage>, DefaultImplMessage> getReportMessages(@NonNull DefaultImplMessage msg) {
      MessageStorage storage = this.getList().getStorage();
      MessageStorage.Snapshot snapshot = storage.taskSnapshot(msg.getUuid());
      if (storage.valid(snapshot) && snapshot.offset == this.getList().getOffset()) {
         MessageResource message = storage.get(snapshot.offset);
         List<DefaultImplMessage> result = new ArrayList();
         int beforeNum = 0;
         // idx starts at the message's own index, so msg itself counts toward the three picks
         // taken at lower indices.
         int idx = snapshot.index;

         // Secure and system entries are skipped without counting. A media group adds its binders
         // one at a time and stops at the limit, so a single group can fill all the remaining
         // slots.
         for(; idx >= 0 && beforeNum < 3; --idx) {
            if (!message.get(idx).isSecureMessage() && !message.get(idx).isSystem()) {
               MessageItemModel model = (MessageItemModel)message.get(idx);
               if (model.isInMediaGroup() && model.getMediaGroupView() != null) {
                  Iterator<MessageItemModel> iterator = model.getMediaGroupView().getBinders().iterator();

                  while(iterator.hasNext()) {
                     MessageItemModel mim = (MessageItemModel)iterator.next();
                     ++beforeNum;
                     result.add((DefaultImplMessage)mim.getContent());
                     if (beforeNum >= 3) {
                        break;
                     }
                  }
               } else {
                  ++beforeNum;
                  result.add(message.get(idx).getContent());
               }
            }
         }

         int afterNum = 0;
         // left is what remains of five, but never less than two. With three lower-index picks it
         // is 2; with msg at index 0 only msg is picked, so it is 4, and indices 1 to 4 complete
         // the five.
         int left = Math.max(5 - result.size(), 2);

         // The bound caps the scanned positions at left, so skipped secure or system entries
         // shrink the after-count rather than being replaced by later entries.
         for(int i = snapshot.index + 1; i < Math.min(snapshot.index + 1 + left, message.size()) && afterNum < left; ++i) {
            if (!message.get(i).isSecureMessage() && !message.get(i).isSystem()) {
               MessageItemModel model = (MessageItemModel)message.get(i);
               if (model.isInMediaGroup() && model.getMediaGroupView() != null) {
                  Iterator<MessageItemModel> iterator = model.getMediaGroupView().getBinders().iterator();

                  while(iterator.hasNext()) {
                     MessageItemModel mim = (MessageItemModel)iterator.next();
                     ++afterNum;
                     result.add((DefaultImplMessage)mim.getContent());
                     if (afterNum >= left) {
                        break;
                     }
                  }
               } else {
                  ++afterNum;
                  result.add(message.get(i).getContent());
               }
            }
         }

         // not enough context after the message: take more from before it
         if (result.size() < 5 && idx >= 0) {
            // Worked example: 12 plain entries with msg at index 10. The first loop adds 10, 9 and
            // 8 and leaves idx at 7. left is 2, but only index 11 exists, so four are picked, and
            // this pass adds index 7 to reach five.
            int before = 5 - result.size();
            int beforeNum2 = 0;

            while(idx >= 0 && beforeNum2 < before) {
               // This pass tests for system entries by comparing the type value with
               // MsgTypeEnum.system, where the earlier loops call isSystem().
               if (!message.get(idx).isSecureMessage() && message.get(idx).getMsgTypeEnum() != MsgTypeEnum.system.getValue()) {
                  MessageItemModel model = (MessageItemModel)message.get(idx);
                  if (model.isInMediaGroup() && model.getMediaGroupView() != null) {
                     Iterator<MessageItemModel> iterator = model.getMediaGroupView().getBinders().iterator();

                     while(iterator.hasNext()) {
                        MessageItemModel mim = (MessageItemModel)iterator.next();
                        ++beforeNum2;
                        result.add((DefaultImplMessage)mim.getContent());
                        if (beforeNum2 >= before) {
                           break;
                        }
                     }
                  } else {
                     ++beforeNum2;
                     result.add(message.get(idx).getContent());
                  }
               }

               // idx moves on even past skipped entries, so the pass also stops once index 0 has
               // been read.
               --idx;
            }

            return Pair.create(result, msg);
         } else {
            return Pair.create(result, msg);
         }
      } else {
         // A singleton list: the report then carries only the message itself.
         return Pair.create(Collections.singletonList(msg), msg);
      }
   }

   /**
    * Records the dialog and the message at the last visible position as strings. The string form
    * of -1 stands for no position: it is stored when there is no adapter, no visible range or an
    * invalid position. onScrolled pushes this map into the history stack.
    */
   @Override
   public HashMap<String, Object> getSaveStackData() {
      HashMap<String, Object> data = new HashMap<>();
      data.put("dialog_id", this.chatIntent.conversation.getNormalizedDialogId());
      if (this.getListAdapter() == null) {
         data.put("msg_id", String.valueOf(-1));
         data.put("msg_sub_id", String.valueOf(-1));
      } else {
         Pair<Integer, Integer> range = this.getListAdapter().scrolledListener.getRange(this);
         if (range != null && this.list.valid((Integer)range.second)) {
            DefaultImplMessage item = ChatMessageUtils.getItemMessage(this.list.get((Integer)range.second));
            data.put("msg_id", String.valueOf(item.getMsgServerId()));
            data.put("msg_sub_id", String.valueOf(item.getSubId()));
         } else {
            data.put("msg_id", String.valueOf(-1));
            data.put("msg_sub_id", String.valueOf(-1));
         }
      }

      return data;
   }

   public ListViewScrolledListener getScrolledListener() {
      return this.getListAdapter() == null ? null : this.getListAdapter().scrolledListener;
   }

   @Override
   public int getStackId() {
      return 2;
   }

   /**
    * Uses the last visible position, as getSaveStackData does. It returns null with no layout
    * manager, or when that position is not in the list, such as -1 when nothing is laid out.
    */
   public Pair2<Long, Long> getStackMsgId() {
      if (this.getLayoutManager() == null) {
         return null;
      } else {
         int pos = this.getLayoutManager().findLastVisibleItemPosition();
         if (!this.getList().valid(pos)) {
            return null;
         } else {
            ChatMessageItem item = this.getList().get(pos);
            return Pair2.of(((DefaultImplMessage)item.getContent()).getMsgServerId(), ((DefaultImplMessage)item.getContent()).getSubId());
         }
      }
   }

   /**
    * False before initialize, because there is no adapter yet.
    */
   public final boolean hasMessages() {
      return this.getListAdapter() != null && !this.getListAdapter().getList().isEmpty();
   }

   /**
    * Must run before the other methods. The AuxiliaryStorage entry is primed first, the adapter
    * and layout manager are installed next, and the list is fetched last with this view as its
    * owner.
    */
   public void initialize(@NonNull ChatWindowFragment.ChatIntent intent) {
      Objects.requireNonNull(intent.conversation);
      this.chatIntent = intent;
      this.conversation = this.chatIntent.conversation;
      this.discussion = this.chatIntent.discussion;
      this.placeType = this.chatIntent.getMsgPlaceType();
      // The key is built from conversation, discussion, quoted message, history mode and
      // quick-reply keyword, so each variant of a chat gets its own auxiliary entry.
      AuxiliaryStorage auxiliary = Depot.getAs((int)this.conversation.getUserId(), MessageStorage.getStorageKey(this.conversation, this.discussion, this.chatIntent.quotedMessage, this.chatIntent.isHistoryMode(), this.chatIntent.getQrKeyword()));
      auxiliary.setMaxReadId(this.conversation.getLastReadOutMessageId());
      auxiliary.setAckMessageId(this.conversation.getReplyCount());
      IMTeam imTeam;
      // Reaction permission is cached only for group chats whose team is found.
      if (this.conversation.isGroupChat() && (imTeam = GroupManager.getInstance().getGroup(this.conversation.getUserId(), this.conversation.getReadTime())) != null) {
         auxiliary.setGroupReaction(this.conversation.getNormalizedDialogId(), imTeam.isAllowReaction());
      }

      // The main chat asks UnreadManager for the next unread seq. A discussion starts one past its
      // max read id, so a max read id of 41 gives 42.
      if (this.getDiscussion() == null) {
         auxiliary.setUnreadMsgId(UnreadManager.getInstance(this.conversation.getUserId()).getNextUnreadSeq(this.conversation.getNormalizedDialogId()));
      } else {
         auxiliary.setUnreadMsgId(this.getDiscussion().getMaxReadMessageId() + 1L);
      }

      this.setAdapter(new MessageListAdapter());
      // The arguments follow LinearLayoutManager's: orientation 1 is vertical, and true reverses
      // the layout so position 0 sits at the bottom.
      this.setLayoutManager(new WrapContentLinearLayoutManager(this.context, 1, true));
      this.list = Depot.getStorage(this.chatIntent.conversation, this.chatIntent.discussion, this.chatIntent.quotedMessage, this.chatIntent.isHistoryMode(), this.chatIntent.getQrKeyword()).getList(this, new MessageListConfig(this.chatIntent));
   }

   /**
    * Posts invalidates for the next animation frame, children first and then the list itself.
    */
   public final void invalidateAll() {
      for(int i = 0; i < this.getChildCount(); ++i) {
         ViewCompat.postInvalidateOnAnimation(this.getChildAt(i));
      }

      ViewCompat.postInvalidateOnAnimation(this);
   }

   public boolean isCancelPageDownAnimOnce() {
      return this.getList().isCancelPageDownAnimOnce();
   }

   public abstract boolean isPageDownShow();

   /**
    * Checks from the first visible position and answers true when there is no layout manager.
    */
   public boolean isLastFailed() {
      if (this.getLayoutManager() == null) {
         return true;
      } else {
         int pos = this.getLayoutManager().findFirstVisibleItemPosition();
         return this.list.isLastFailed(pos);
      }
   }

   /**
    * The jump record is a one-shot return point, cleared before it is used. Discussion lists
    * ignore it and go straight to the end.
    */
   public void jumpToEnd() {
      // This reads the record by normalized dialog id, while saveJumpRecord writes it under the
      // full storage key.
      AuxiliaryStorage auxiliary = Depot.getAs(this.getAccountId(), this.conversation.getNormalizedDialogId());
      Triple2<Long, Long, Integer> jump = auxiliary.getJumpRecord();
      if (!this.list.getStorage().isForDiscussion() && jump != null) {
         MessageStorage.Snapshot snapshot = this.getList().getStorage().taskSnapshot(jump.first, jump.second);
         auxiliary.setJumpRecord(null);
         if (this.getList().getStorage().valid(snapshot)) {
            // Within the loaded storage, reset to the record's page and scroll using its saved
            // offset; otherwise a CHAT_JUMP loader fetches the message.
            this.getList().resetOffset(snapshot.offset);
            this.getList().scrollTo(snapshot, jump.third, true);
         } else {
            this.loadAndJump(jump.first, jump.second, true);
         }
      } else {
         this.list.scrollToEnd();
      }

   }

   /**
    * Jumps to a message by server id and sub id. If the message is in the loaded storage for this
    * dialog, the list scrolls here. Otherwise a stage job looks it up behind a cancellable loading
    * dialog and tries a discussion, then the scheduled screen, then a load in this list, then
    * opening the chat. The optional consumer receives whether a scroll is needed, or false before
    * a load.
    */
   @SafeVarargs
   public final void jumpToMsg(final String cid, final long msgId, final long subId, final boolean highlight, final Consumer<Boolean>... runnable) {
      MessageStorage.Snapshot snapshot = this.getList().getStorage().snapshot(msgId, subId);
      if (TextUtils.equals(cid, this.chatIntent.conversation.getNormalizedDialogId()) && this.getList().getStorage().valid(snapshot)) {
         // A cell already laid out on the current page gets a smooth scroll, and the consumer is
         // then not called.
         if (this.trySmoothToPosition(snapshot, highlight)) {
            return;
         }

         if (runnable != null && runnable.length > 0) {
            runnable[0].accept(this.isNeedToScroll(snapshot.index));
         }

         this.getList().resetOffset(snapshot.offset);
         // The scroll goes through the adapter to the list's centre location, with showBack set.
         this.getList().scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, this.list.getCenterLocation(), true));
      } else {
         BaseUI context = (BaseUI)this.context;
         // Reset before the dialog shows, so a cancel from an earlier lookup cannot suppress this
         // one.
         this.cancelLoading.set(false);
         PopTipUtils.showActivityLoadingDialog(context, (dialog) -> {
            this.cancelLoading.set(true);
         });
         Utilities.stage().post(() -> {
            DefaultImplMessage msg = Depot.getInstance(this.conversation.getUserId()).getMessage(cid, msgId, subId);
            Conversation targetCoversation = TextUtils.equals(this.conversation.getNormalizedDialogId(), cid) ? this.conversation : ConversationRouter.getInstance(this.conversation.getUserId()).getConversation(cid, false);
            // The dialog is dismissed before the cancel check, so it closes in both cases.
            PopTipUtils.dismissActivityDialog(context);
            if (!this.cancelLoading.get()) {
               // Each handler returns true once it has dealt with the message; only then does the
               // chain stop.
               if (!this.jumpToDiscussion(context, msg, targetCoversation, msgId, subId) && !this.jumpToSchedule(context, msg, targetCoversation, msgId, subId, highlight)) {
                  // Discussion screens and private chats always reopen the chat through
                  // openChatWithKey.
                  if (!(context instanceof DiscussionActivity) && !this.chatIntent.isPrivateChat()) {
                     // History mode skips the consumer.
                     if (runnable != null && runnable.length > 0 && !this.chatIntent.isHistoryMode()) {
                        runnable[0].accept(false);
                     }

                     // Loads in place only for this dialog, and not on scheduled or combined
                     // screens.
                     if (TextUtils.equals(cid, this.conversation.getNormalizedDialogId()) && !(context instanceof ScheduledMessageActivity) && !(context instanceof CombinedMessageActivity)) {
                        this.loadAndJump(msgId, subId, highlight);
                     } else {
                        Utilities.ui().post(() -> {
                           if (context != null) {
                              context.openChatWithKey(this.conversation.getUserId(), MainActivity.class, cid, FitsMode.NORMAL, msgId, subId, null);
                           }
                        });
                     }

                  } else {
                     Utilities.ui().post(() -> {
                        context.openChatWithKey(this.conversation.getUserId(), MainActivity.class, cid, FitsMode.NORMAL, msgId, subId, null);
                     });
                  }
               }
            }
         });
      }

   }

   /**
    * Needs a non-empty first page. It resets to page 0, passing false, and scrolls to the highest
    * position, which is the top of a reversed list.
    */
   public void jumpToTop() {
      if (this.getLayoutManager() != null && !this.list.getStorage().isEmpty() && !this.list.getStorage().get(0).isEmpty()) {
         this.list.resetOffset(0, false);
         this.getLayoutManager().scrollToPosition(this.getList().size() - 1);
      }
   }

   /**
    * The loader always starts on the UI thread: a caller on a background thread reposts the call
    * to the UI thread. The loader receives id, sub id and highlight as a Triple2.
    */
   public void loadAndJump(final long msgId, final long subId, final boolean highlight) {
      if (Utilities.isOnBackgroundThread()) {
         Utilities.ui().post(() -> {
            this.loadAndJump(msgId, subId, highlight);
         });
      } else {
         this.getList().getStorage().startLoader(LoaderManager.LoaderType.CHAT_JUMP, this.getList(), Triple2.of(msgId, subId, highlight));
      }

   }

   /**
    * Builds the calendar span from the loaded window, taking start from last() and end from
    * first(). Returns null when the list is empty.
    */
   public TimeSpan preOpenCalendar() {
      TimeSpan span = null;
      if (!this.list.isEmpty()) {
         ChatMessageItem first = this.list.first();
         ChatMessageItem last = this.list.last();
         span = new TimeSpan();
         span.startTime = ((DefaultImplMessage)last.getContent()).getTime();
         span.endTime = ((DefaultImplMessage)first.getContent()).getTime();
      }

      return span;
   }

   /**
    * Tears down in order: stop scrolling, block scroll, release the list, then unregister the
    * receiver from the constructor. A second call makes unregisterReceiver throw
    * IllegalArgumentException.
    */
   protected void recycle() {
      this.stopScroll();
      this.disableScroll();
      this.list.recycle();
      this.getContext().unregisterReceiver(this.receiver);
   }

   public void resetIntent(@NonNull ChatWindowFragment.ChatIntent intent) {
      this.list.resetIntent(intent);
   }

   /**
    * Rebuilds the view model for an edited or resent message. The new model is created on the
    * stage queue and swapped in on the UI thread. The old model is found by uuid; nothing happens
    * when msg is null or its uuid is not in storage.
    */
   public void resetModel(@Nullable DefaultImplMessage msg, boolean forceCreate) {
      if (msg != null) {
         Utilities.stage().post(() -> {
            AuxiliaryStorage.MediaEditingInfo info = new AuxiliaryStorage.MediaEditingInfo(msg);
            // While the message is sending, its edit info is stored under the message's uuid now
            // and again under the new model's uuid after the swap.
            if (msg.getMsgStatusEnum() == MsgStatusEnum.sending) {
               Depot.getAs((int) msg.userId, msg.getDialogId()).putEditInfo(msg.getUuid(), info);
            }

            MessageItemModel newModel = MessageItemModel.createDefault(msg, this.list.getStorage().getMsgPlaceType());
            Utilities.ui().post(() -> {
               MessageStorage.Snapshot snapshot = this.list.getStorage().taskSnapshot(msg.getUuid());
               if (this.list.getStorage().valid(snapshot)) {
                  MessageItemModel old = this.list.getStorage().get(snapshot);
                  // The replacement keeps the old model's position inside any media group.
                  newModel.setInMediaGroup(old.isInMediaGroup());
                  newModel.setLastInMedia(old.isLastInMedia());
                  if (old.isInMediaGroup() && old.getMediaGroupView() != null) {
                     for(int i = 0; i < old.getMediaGroupView().getBinders().size(); ++i) {
                        MessageItemModel item = (MessageItemModel) old.getMediaGroupView().getBinders().get(i);
                        // Assigned on every pass before the match test, so after the break it
                        // holds the matched binder's content; with no match it holds the last
                        // binder's content.
                        info.mediaEditOriginMessage = item.getContent();
                        // A binder matches on both server id and sub id.
                        if (item.getContent().getMsgServerId() == msg.getMsgServerId() && item.getContent().getSubId() == msg.getSubId()) {
                           newModel.setIdWhenMsgEdit(item.getId(), item.getSubId());
                           // A binder that is not the head is swapped in place within the group,
                           // unless forceCreate is off and applySentResult absorbs the update into
                           // the existing model.
                           if (i != 0) {
                              if (!forceCreate && item.applySentResult(newModel)) {
                                 break;
                              }

                              newModel.reAttachToModel(item);
                              old.getMediaGroupView().getBinders().set(i, newModel);
                              if (item.isAttachToWindow() && item.getTopView() != null) {
                                 item.getTopView().requestLayout();
                              }

                              ChatMessageUtils.resetMediaView(item, true);
                           } else {
                              if (!forceCreate && item.applySentResult(newModel)) {
                                 break;
                              }

                              // the group head changed: rebuild the whole media group around the new model
                              MediaGroupView groupView = MediaGroupView.create(newModel);

                              // Binders from index 1 on are recreated as copies that keep their
                              // ids, while the new model becomes the head of the group.
                              for(int j = 1; j < old.getMediaGroupView().getBinders().size(); ++j) {
                                 MessageItemModel oldCmim = (MessageItemModel) old.getMediaGroupView().getBinders().get(j);
                                 MessageItemModel copy = MessageItemModel.createDefault((DefaultImplMessage)oldCmim.getContent(), this.list.getStorage().getMsgPlaceType());
                                 copy.setIdWhenMsgEdit(oldCmim.getId(), oldCmim.getSubId());
                                 groupView.addBinder(copy);
                              }

                              // The old entry is removed from its page, and the rebuilt group is
                              // added back through ungroup().
                              this.list.getStorage().get(snapshot.offset).remove(snapshot.index);
                              ChatMessageUtils.resetMediaView(item, true);
                              this.list.getStorage().get(snapshot.offset).addModel(groupView.ungroup());
                           }
                           break;
                        }
                     }
                  } else {
                     info.mediaEditOriginMessage = old.getContent();
                     // A plain message keeps its old model when applySentResult accepts the update
                     // and forceCreate is off; otherwise the new model takes the old ids and
                     // replaces it.
                     if (forceCreate || !old.applySentResult(newModel)) {
                        newModel.setIdWhenMsgEdit(old.getId(), old.getSubId());
                        this.list.getStorage().get(snapshot.offset).remove(snapshot.index);
                        ChatMessageUtils.resetMediaView(old, true);
                        this.list.getStorage().get(snapshot.offset).addModel(newModel);
                     }
                  }

                  if (msg.getMsgStatusEnum() == MsgStatusEnum.sending) {
                     Depot.getAs(newModel.getAccountId(), newModel.getDialogId()).putEditInfo(newModel.getUuid(), info);
                  }

               }
            });
         });
      }
   }

   /**
    * Recomputes page-down visibility from the first visible position. Nothing happens without an
    * adapter, a centre panel or a visible range.
    */
   public void resetPageDown() {
      if (this.getListAdapter() != null && this.getCenterPanel() != null) {
         Pair<Integer, Integer> range = this.getListAdapter().scrolledListener.getRange(this);
         if (range == null) {
            return;
         }

         this.getCenterPanel().updatePageDownVisibility(this.list.checkPageDown(range.first));
      }

   }

   protected abstract void readAit(int accountId, String dialogId, long msgId);

   /**
    * Saves the first fully visible message as the return point, with offset 0. Nothing is saved
    * with no layout manager, or when the position is invalid, such as -1.
    */
   public void saveJumpRecord() {
      if (this.getLayoutManager() == null) {
         return;
      }

      int pos = this.getLayoutManager().findFirstCompletelyVisibleItemPosition();
      if (!this.getList().valid(pos)) {
         return;
      }

      MessageItemModel model = this.getList().peek(pos);
      Depot.getAs(model.getAccountId(), MessageStorage.getStorageKey(this.conversation, this.discussion, this.chatIntent.quotedMessage, this.chatIntent.isHistoryMode(), this.chatIntent.getQrKeyword())).setJumpRecord(model.getId(), model.getSubId(), 0);
   }

   public final void scrollBy(@NonNull MessageLocator locator) {
      Objects.requireNonNull(this.getListAdapter());
      this.getListAdapter().scrollBy(locator);
   }

   /**
    * Only the highest-position model changes, and only when it is secure: it is shown as
    * encryption-opened for any type other than 1. A posted call on an empty list does nothing.
    */
   public void setGroupType(int type) {
      Utilities.ui().post(() -> {
         if (this.getList().isEmpty()) {
            return;
         }

         MessageItemModel item = this.getList().last();
         if (item != null && item.isSecureMessage()) {
            item.setEncryptOpened(type != 1);
         }
      });
   }

   public final void setSizeFullScreen(boolean sizeFullScreen) {
      this.sizeFullScreen = sizeFullScreen;
   }

   /**
    * Counts through the adapter, so the result is 0 before initialize.
    */
   public int size() {
      return this.getListAdapter() != null ? this.getListAdapter().getItemCount() : 0;
   }

   @Nullable
   public MessageItemModel tryToPeekModel(long mid, long subId) {
      return this.getList().tryToPeekModel(mid, subId);
   }

   /**
    * Works only when the snapshot is on the current page and its cell is laid out. The cell's top
    * is brought to one third of the list height: with height 1800 and top 1200 the list scrolls by
    * 600, leaving the top at 600.
    */
   private boolean trySmoothToPosition(MessageStorage.Snapshot snapshot, boolean highlight) {
      if (this.getLayoutManager() != null && snapshot.offset == this.list.getOffset()) {
         android.view.View view = this.getLayoutManager().findViewByPosition(snapshot.index);
         if (!(view instanceof ChatMessageCell)) {
            return false;
         } else {
            if (highlight) {
               ((ChatMessageCell)view).highlight(highlight);
            }

            this.smoothScrollBy(0, view.getTop() - this.getMeasuredHeight() / 3);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Only laid-out children are reached; off-screen sticker models are left unchanged.
    */
   public void updateLoopAnimSticker(boolean start) {
      for(int i = 0; i < this.getChildCount(); ++i) {
         android.view.View view = this.getChildAt(i);
         if (view instanceof ChatMessageCell) {
            ModelStickerView stickerView = ((ChatMessageCell)view).getModel().getInnerView(ModelStickerView.class);
            if (stickerView != null) {
               stickerView.setAnimating(start);
            }
         }
      }

   }

   /**
    * Sends a zero-distance scroll to the main listener, which refreshes panel state, anchors and
    * read marks without moving. Its dx == 0 and dy == 0 branch also refreshes reactions.
    */
   public void uploadRange() {
      if (this.getListAdapter() == null) {
         return;
      }

      this.getListAdapter().scrolledListener.onScrolled(this, 0, 0);
   }

   public boolean valid(int pos) {
      return this.list.valid(pos);
   }

   @Override
   @Nullable
   public LinearLayoutManager getLayoutManager() {
      return (LinearLayoutManager)super.getLayoutManager();
   }

   /**
    * An empty cid falls back to the CHAT_JUMP overload. A non-empty cid starts SEARCH_CHAT_JUMP
    * with cid, id and sub id; highlight is not passed on.
    */
   public void loadAndJump(final String cId, final long msgId, final long subId, final boolean highlight) {
      if (Utilities.isOnBackgroundThread()) {
         Utilities.ui().post(() -> {
            this.loadAndJump(cId, msgId, subId, highlight);
         });
      } else if (TextUtils.isEmpty(cId)) {
         this.loadAndJump(msgId, subId, highlight);
      } else {
         this.getList().getStorage().startLoader(LoaderManager.LoaderType.SEARCH_CHAT_JUMP, this.getList(), Triple2.of(cId, msgId, subId));
      }

   }

   /**
    * Jumps to a message by its id string, for search and mention jumps. Any exception while
    * checking the current page ends the call silently. Outside the page, a stage job finds the
    * message locally, then from the server, and routes it to a discussion, the scheduled screen,
    * this list or the chat below a discussion.
    */
   public void jumpToMsg(String id, long msgId, long subId, boolean highlight, boolean fromSearch) {
      // A BaseUI context is needed for the loading dialog and for the navigation below.
      if (!(this.context instanceof BaseUI)) {
         return;
      }

      try {
         MessageStorage.Snapshot snapshot = this.getList().getStorage().taskSnapshot(id);
         if (this.getList().getStorage().valid(snapshot) && this.getList().getOffset() == snapshot.offset) {
            // The mention is cleared only for a successfully sent message, and never for search
            // jumps.
            if (this.getList().peek(snapshot.index).isSuccess()) {
               if (!fromSearch) {
                  ConversationRouter.getInstance(this.getAccountId()).clearAtMessage(this.chatIntent.conversation.getNormalizedDialogId(), id);
               }
            }

            if (this.trySmoothToPosition(snapshot, highlight)) {
               return;
            }

            this.getList().resetOffset(snapshot.offset);
            this.getList().scrollBy(MessageLocator.obtain(snapshot.offset, snapshot.index, this.list.getCenterLocation(), true));
            return;
         }
      } catch (Exception e) {
         return;
      }

      BaseUI context = (BaseUI)this.context;
      this.cancelLoading.set(false);
      PopTipUtils.showActivityLoadingDialog(context, (dialog) -> {
         this.cancelLoading.set(true);
      });
      Utilities.stage().post(() -> {
         DefaultImplMessage msg = Depot.getInstance(this.getAccountId()).getMessage(this.conversation.getNormalizedDialogId(), id, msgId);
         PopTipUtils.dismissActivityDialog(context);
         if (!this.cancelLoading.get()) {
            if (msg == null) {
               if (!fromSearch) {
                  ConversationRouter.getInstance(this.conversation.getUserId()).clearAtMessage(this.conversation.getNormalizedDialogId(), id);
               }

               // The server fetch runs on the stage queue. If it also finds nothing, a toast is
               // shown and the jump stops.
               msg = MsgManager.getInstance(this.getAccountId()).fetchMessageFromServer(this.conversation.getNormalizedDialogId(), msgId, null, MsgManager.GetMsgFromServerType.common);
               if (msg == null) {
                  PopTipUtils.showShortToastRes(R.string.chat_net_TARGET_NOT_FOUND);
                  return;
               }
            }

            DefaultImplMessage tmpMsg = msg;
            // A sent or invisible message also clears its mention, unless the jump comes from
            // search.
            if (MessageObject.isSuccess(tmpMsg) || tmpMsg.isNotVisible(false)) {
               if (!fromSearch) {
                  ConversationRouter.getInstance(tmpMsg.userId).clearAtMessage(tmpMsg.getDialogId(), tmpMsg.getUuid());
               }
            }

            if (tmpMsg.isShowInDiscussionOnly()) {
               // The message belongs to this view's own discussion, so it loads in place.
               if (this.discussion != null && tmpMsg.getDiscussionId() == this.discussion.getMinReadMessageId()) {
                  Utilities.ui().post(() -> {
                     this.loadAndJump(id, msgId, subId, highlight);
                  });
                  return;
               }

               RowDiscussion tmpDiscussion = DiscussionManager.getInstance(tmpMsg.userId).findDiscussionForMessage(tmpMsg);
               if (tmpDiscussion != null) {
                  Utilities.ui().post(() -> {
                     if (fromSearch) {
                        // For search jumps, the search data is rebuilt from the message before the
                        // discussion is launched.
                        this.chatIntent.searchData = ImMessageCache.buildSearchData(tmpMsg);
                     }

                     if (context instanceof DiscussionActivity) {
                        context.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                           if (event != Lifecycle.Event.ON_DESTROY) {
                           } else {
                              DiscussionActivity.launchWithSearch(BaseActivity.instance, BaseActivity.instance.hashCode(), this.conversation, tmpDiscussion, msgId, tmpMsg.getSubId(), this.chatIntent.searchKey, this.chatIntent.searchData);
                           }
                        });
                        context.finish();
                     } else {
                        DiscussionActivity.launchWithSearch(context, context.hashCode(), this.conversation, tmpDiscussion, msgId, tmpMsg.getSubId(), this.chatIntent.searchKey, this.chatIntent.searchData);
                     }

                  });
                  return;
               }

               // no stored discussion: build a temporary one from the message
               Utilities.ui().post(() -> {
                  // The placeholder is muted for outgoing messages. Its min read id is set to the
                  // discussion id, which is what the same-discussion checks match on.
                  RowDiscussion tmpDiscussion2 = new RowDiscussion();
                  tmpDiscussion2.setMuted(tmpMsg.getDirectEnum().equals(MsgDirectionEnum.Out));
                  tmpDiscussion2.setMinReadMessageId(tmpMsg.getDiscussionId());
                  tmpDiscussion2.setMaxReadMessageId(tmpMsg.getMsgServerId());
                  // The last message id is narrowed to int.
                  tmpDiscussion2.setLastMessageId((int)tmpMsg.getMsgServerId());
                  tmpDiscussion2.setDialogId(tmpMsg.getDialogId());
                  tmpDiscussion2.setMessageCount(0);
                  if (context instanceof DiscussionActivity) {
                     context.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                        if (event != Lifecycle.Event.ON_DESTROY) {
                        } else {
                           DiscussionActivity.launchWithSearch(BaseActivity.instance, BaseActivity.instance.hashCode(), this.conversation, tmpDiscussion2, msgId, tmpMsg.getSubId(), this.chatIntent.searchKey, this.chatIntent.searchData);
                        }
                     });
                     context.finish();
                  } else {
                     DiscussionActivity.launchWithSearch(context, context.hashCode(), this.conversation, tmpDiscussion2, msgId, tmpMsg.getSubId(), this.chatIntent.searchKey, this.chatIntent.searchData);
                  }

               });
            } else {
               // In this branch the message is not discussion-only, so the test comes down to
               // discussion == null. jumpToSchedule then returns false for any non-scheduled
               // message.
               if (tmpMsg.isShowInDiscussionOnly() || this.discussion == null) {
                  if (this.jumpToSchedule(context, tmpMsg, this.conversation, msgId, subId, highlight)) {
                     return;
                  }

                  if (!tmpMsg.isShowInDiscussionOnly() && this.discussion == null) {
                     // From the scheduled screen the main chat is opened; anywhere else the
                     // message loads in this list.
                     if (BaseActivity.instance instanceof ScheduledMessageActivity) {
                        Utilities.ui().post(() -> {
                           ((BaseUI) BaseActivity.instance).startChatInActivity(MainActivity.class, this.conversation, FitsMode.NONE_ANIM, msgId, tmpMsg.getSubId(), null);
                        });
                     } else {
                        Utilities.ui().post(() -> {
                           this.loadAndJump(id, msgId, subId, highlight);
                        });
                     }

                     return;
                  }
               }

               // the message lives in the main chat: go back from the discussion to the chat below it
               Utilities.ui().post(() -> {
                  // Acts only when the top activity is a DiscussionActivity sitting above a
                  // BaseUI. The conversation reopens in that lower screen and this one is
                  // finished; otherwise nothing happens.
                  Stack<Activity> stack = ActivityStack.getInstance().copyStack();
                  if (stack != null && stack.size() > 1) {
                     if (!(stack.get(stack.size() - 1) instanceof DiscussionActivity)) {
                     } else if (!(stack.get(stack.size() - 2) instanceof BaseUI)) {
                     } else {
                        BaseUI ui = (BaseUI)stack.get(stack.size() - 2);
                        if (fromSearch) {
                           this.chatIntent.searchData = ImMessageCache.buildSearchData(tmpMsg);
                           ui.openConversationWithSearch(this.conversation, FitsMode.NONE_ANIM, this.chatIntent.searchKey, this.chatIntent.searchData);
                        } else {
                           ui.openConversation(this.conversation, FitsMode.NONE_ANIM, msgId, tmpMsg.getSubId(), null);
                        }

                        context.finish();
                     }
                  }
               });
            }
         }
      });
   }

   /**
    * The main scroll listener. Passing true skips its onScrolled while the adapter is seeking, and
    * the adapter reruns it once the seek ends. Its onScrollStateChanged does not call super, so
    * the heavy-operation toggle runs only through the adapter's anonymous listener.
    */
   public class ListViewScrolledListener extends OnScrolledListener {
      public ListViewScrolledListener() {
         super(true);
      }

      /**
       * Refreshes reactions for each valid visible position, first to last inclusive.
       */
      private void addRangeToReactionUpdater(@NonNull MessageListView parent) {
         Pair<Integer, Integer> range = this.getRange(parent);
         if (range == null) {
            return;
         }

         for(int i = range.first; i <= range.second; ++i) {
            if (MessageListView.this.list.valid(i)) {
               MessageListView.this.list.peek(i).updateReaction();
            }
         }

      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
         // State 0 is RecyclerView.SCROLL_STATE_IDLE, so reactions refresh once scrolling stops.
         if (newState == 0) {
            this.addRangeToReactionUpdater((MessageListView)recyclerView);
         }

      }

      @Override
      public void onScrolled(@NonNull MessageListView parent, int dx, int dy) {
         Pair<Integer, Integer> range = this.getRange(parent);
         if (MessageListView.this.getCenterPanel() != null && range != null) {
            MessageListView.this.getCenterPanel().updatePageDownVisibility(MessageListView.this.list.checkPageDown(range.first));
            MessageListView.this.getCenterPanel().updateFailVisibility(!MessageListView.this.list.isLastFailed(range.first));
            MessageListView.this.getCenterPanel().updateUnreadReturnVisibility(MessageListView.this.list.checkReturnView(range));
            MessageListView.this.getCenterPanel().showNewcomerTicks();
            // The anchor is dropped when position 0 is visible or a quick-reply keyword is set;
            // otherwise the last visible cell is saved as the anchor.
            if (range.first <= 0 || MessageListView.this.chatIntent.hasQrKeyword()) {
               Depot.getAs(MessageListView.this.getAccountId(), MessageListView.this.chatIntent.getStorageKey()).setAnchor(null);
            } else {
               this.saveAnchor(range.second);
            }

            if (!MessageListView.this.list.valid(range.first)) {
               return;
            }

            MessageItemModel item = MessageListView.this.list.get(range.first);
            // A jump record matching the first visible item is cleared; secure items and items
            // with no dialog id are skipped.
            if (!item.isSecureMessage() && !TextUtils.isEmpty(item.getDialogId())) {
               Depot.getAs(item.getAccountId(), MessageListView.this.chatIntent.getStorageKey()).tryClearJumpRecord(item.getId(), item.getSubId());
            }
         }

         if (range != null) {
            // In SCALE_MIN fits mode, reactions, history, read marking and self-destroy are all
            // skipped.
            if (MessageListView.this.chatIntent.fitsMode != FitsMode.SCALE_MIN) {
               // Zero deltas come from uploadRange and stopSeeking rather than from a real scroll.
               if (dx == 0 && dy == 0) {
                  this.addRangeToReactionUpdater(parent);
               }

               List<MessageItemModel> subList = this.subList(range.first, range.second, MessageListView.this.list);
               if (subList != null) {
                  if (!subList.isEmpty()) {
                     // Scheduled and combined lists skip history, read marking and self-destroy.
                     if (!MessageListView.this.list.getStorage().isForScheduled()) {
                        if (!MessageListView.this.list.getStorage().isForCombined()) {
                           HashMap<String, Object> data = MessageListView.this.getSaveStackData();
                           HistoryStack stack = (new HistoryStack(MessageListView.this.getStackId(), data)).withData(MessageListView.this.chatIntent.conversation.getNormalizedDialogId());
                           HistoryStackManager.getHistoryManager(MessageListView.this.chatIntent.conversation.getUserId()).pushStack(stack);
                           // Read marking and self-destroy happen only while this activity is on
                           // top, and they run off the UI thread.
                           if (ActivityStack.getInstance().isTopActivity(MessageListView.this.context)) {
                              Utilities.stage().post(() -> {
                                 this.processTag(subList);
                                 // Requires a downward or zero delta, a list not in full screen,
                                 // and a dialog id that does not start with "G-".
                                 if (!subList.isEmpty() && !MessageListView.this.sizeFullScreen && dy >= 0 && !MessageListView.this.conversation.getNormalizedDialogId().startsWith("G-")) {
                                    // Position 0 is lowest, so the first visible id is normally
                                    // the larger one: visible ids 120 down to 100 give firstId 120
                                    // and lastId 100.
                                    long firstId = ((MessageItemModel)subList.get(0)).getId();
                                    long lastId = ((MessageItemModel)subList.get(subList.size() - 1)).getId();
                                    // A last id of 0 or less falls back to the one before it when
                                    // at least two models are visible.
                                    if (lastId <= 0L && subList.size() >= 2) {
                                       lastId = ((MessageItemModel)subList.get(subList.size() - 2)).getId();
                                    }

                                    // widen the pending self-destroy range and restart it
                                    if (firstId >= lastId && lastId > 0L) {
                                       if (MessageListView.this.selfDestroyRunnable == null) {
                                          MessageListView.this.selfDestroyRunnable = MessageListView.this.new SelfDestroyRunnable();
                                       }

                                       // Both fields start at Integer extremes and are never
                                       // reset, so scrolls over 100 to 120 and then 110 to 130
                                       // widen the range to 100 to 130.
                                       MessageListView.this.selfDestroyRunnable.mStartId = Math.min(MessageListView.this.selfDestroyRunnable.mStartId, lastId);
                                       MessageListView.this.selfDestroyRunnable.mEndId = Math.max(MessageListView.this.selfDestroyRunnable.mEndId, firstId);
                                       // Cancelling and reposting with a 50 ms delay collapses
                                       // quick successive scrolls into one processTtlRange call.
                                       Utilities.stage().cancelRunnable(MessageListView.this.selfDestroyRunnable);
                                       Utilities.stage().post(MessageListView.this.selfDestroyRunnable, 50L);
                                    }
                                 }
                              });
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      /**
       * Runs on the stage queue and is skipped in full screen, when the activity is not resumed,
       * or in secret chats. Each sent visible message is marked read with the discussion's min
       * read id, or 0 outside a discussion. Ids needing a reaction read are collected, mentions go
       * to readAit, and the reaction reads are sent in one batch.
       */
      public void processTag(@NonNull List<MessageItemModel> subList) {
         if (!MessageListView.this.sizeFullScreen && ChatViewUtilities.isContextResumed(MessageListView.this.context, ((Activity)MessageListView.this.context).getLocalClassName()) && !MessageListView.this.chatIntent.isSecretChat()) {
            List<Integer> reactionIds = new ArrayList();
            // The pinned message ids decide which models need their reactions read.
            Set<Integer> pinIds = MessageListView.this.chatIntent.conversation.getTopicMessageIdsCopy();
            Iterator<MessageItemModel> iterator = subList.iterator();

            while(iterator.hasNext()) {
               MessageItemModel mim = iterator.next();
               if (mim.isSuccess()) {
                  mim.setAsRead(MessageListView.this.getDiscussion() != null ? MessageListView.this.getDiscussion().getMinReadMessageId() : 0L);
               }

               if (mim.needReadReaction(pinIds)) {
                  // The server id is narrowed to int for the reaction batch.
                  reactionIds.add((int)mim.getContent().getMsgServerId());
               }

               if (mim.isAit(true)) {
                  MessageListView.this.readAit(mim.getAccountId(), mim.getDialogId(), mim.getId());
               }
            }

            if (!reactionIds.isEmpty()) {
               Depot.getRc((int)MessageListView.this.chatIntent.conversation.getUserId()).readReactions(MessageListView.this.chatIntent.conversation.getNormalizedDialogId(), reactionIds, false);
            }
         }

      }

      /**
       * Saves the cell's model and its top so the position can be restored. Nothing is saved when
       * the cell is not laid out.
       */
      public void saveAnchor(int idx) {
         ChatMessageCell cell = MessageListView.this.getCell(idx);
         if (cell != null) {
            if (cell.getModel() != null) {
               Depot.getAs(MessageListView.this.getAccountId(), MessageListView.this.chatIntent.getStorageKey()).setAnchor(cell.getModel(), 0L, 0L, cell.getTop());
            }
         }
      }
   }

   /**
    * Base scroll listener that validates the view and, when asked, stays silent while the adapter
    * is seeking.
    */
   public abstract static class OnScrolledListener extends RecyclerView.OnScrollListener {
      /**
       * When true, onScrolled is not forwarded during a seek.
       */
      public final boolean noReportWhenSeek;

      public OnScrolledListener(boolean noReportWhenSeek) {
         this.noReportWhenSeek = noReportWhenSeek;
      }

      /**
       * First and last visible positions. If either is -1 (RecyclerView.NO_POSITION), or there is
       * no layout manager or adapter, the result is null.
       */
      @Nullable
      protected Pair<Integer, Integer> getRange(@NonNull MessageListView parent) {
         if (parent.getLayoutManager() != null && parent.getAdapter() != null) {
            int firstPosition = parent.getLayoutManager().findFirstVisibleItemPosition();
            if (firstPosition == -1) {
               return null;
            } else {
               int lastPosition = parent.getLayoutManager().findLastVisibleItemPosition();
               return lastPosition == -1 ? null : Pair.create(firstPosition, lastPosition);
            }
         } else {
            return null;
         }
      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
         // Only on devices of performance class 0: heavy work is stopped while scrolling and
         // started again at idle, state 0.
         if (BaseAndroidUtilities.getDevicePerformanceClass() == 0) {
            if (newState == 0) {
               Depot.getPs((int) CurrentUser.getUserId()).startAllHeavyOperations(512);
            } else {
               Depot.getPs((int) CurrentUser.getUserId()).stopAllHeavyOperations(512);
            }
         }

      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
         // Throws for any RecyclerView that is not a MessageListView.
         Utilities.checkArgument(recyclerView instanceof MessageListView, "This scrolled listener can only be used in the MessageListView.");
         MessageListView parent = (MessageListView)recyclerView;
         // Scrolls before attach or before initialize are ignored.
         if (parent.getLayoutManager() != null && parent.getListAdapter() != null && recyclerView.isAttachedToWindow()) {
            if (this.noReportWhenSeek && parent.getListAdapter().isSeeking()) {
               return;
            }

            this.onScrolled(parent, dx, dy);
         }

      }

      public abstract void onScrolled(@NonNull MessageListView parent, int dx, int dy);

      /**
       * Flattens positions from to to into models, expanding media groups into their binders: from
       * 2 to 4 where 3 is a group of three gives five models. Returns null for -1 bounds, an empty
       * list, from greater than to, an end past the list, or an invalid single position.
       */
      @Nullable
      public final List<MessageItemModel> subList(int from, int to, @NonNull MessageList list) {
         List<MessageItemModel> tmp = null;
         if (from != -1 && to != -1) {
            if (!list.isEmpty()) {
               if (from == to) {
                  if (!list.valid(from)) {
                     return null;
                  }

                  // A single position gives its group's binders, or a one-item list.
                  return list.get(from).getMediaGroupView() != null ? list.get(from).getMediaGroupView().getBinders() : Collections.singletonList(list.get(from));
               } else if (from > to) {
                  return null;
               } else if (from >= 0 && to <= list.size() - 1) {
                  tmp = new ArrayList();

                  while(from <= to) {
                     MessageItemModel tmpModel = list.get(from);
                     if (tmpModel.isGrouped()) {
                        tmp.addAll(tmpModel.getMediaGroupView().getBinders());
                     } else {
                        tmp.add(tmpModel);
                     }

                     ++from;
                  }

                  return tmp;
               } else {
                  return tmp;
               }
            } else {
               return tmp;
            }
         } else {
            return tmp;
         }
      }
   }

   public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.Holder> {
      /**
       * Cells built ahead of time and handed out by onCreateViewHolder until the cache is empty.
       */
      private final List<ChatMessageCell> cellCache = new ArrayList();
      /**
       * Non-null while a scroll to a locator that was not laid out is in progress; stopSeeking
       * clears it.
       */
      private MessageLocator pagingSeek;
      private final MessageListView.ListViewScrolledListener scrolledListener;

      public MessageListAdapter() {
         int i = 0;

         // pre-create cells so the first layout does not inflate them one by one
         for(int size = 9; i < size; ++i) {
            // After these nine are used up, onCreateViewHolder builds new cells.
            this.cellCache.add(new ChatMessageCell(MessageListView.this.context));
         }

         // Registered here, so the listeners exist only after setAdapter in initialize.
         this.scrolledListener = MessageListView.this.new ListViewScrolledListener();
         MessageListView.this.addOnScrollListener(this.scrolledListener);
         // This listener passes false, so it keeps running during a seek: it hands the visible
         // range to the list and tries to end the seek.
         MessageListView.this.addOnScrollListener(new OnScrolledListener(false) {
            @Override
            public void onScrolled(@NonNull MessageListView parent, int dx, int dy) {
               Pair<Integer, Integer> range = this.getRange(parent);
               if (range != null) {
                  MessageListView.this.list.setRange(range.first, range.second);
                  MessageListAdapter.this.stopSeeking(parent, range);
               }
            }
         });
      }

      @Override
      public int getItemCount() {
         return MessageListView.this.list.size();
      }

      public final MessageList getList() {
         return MessageListView.this.list;
      }

      /**
       * Top of the cell's content below its decoration and the subclass top offset; 0 without a
       * layout manager.
       */
      public int getTop(@NonNull android.view.View view) {
         return MessageListView.this.getLayoutManager() == null ? 0 : view.getTop() - MessageListView.this.getLayoutManager().getTopDecorationHeight(view) - MessageListView.this.getTopOffset();
      }

      public boolean isSeeking() {
         return this.pagingSeek != null;
      }

      /**
       * If the target cell is laid out, only a cell cut off at the top is moved. Otherwise the
       * locator becomes pagingSeek and the layout manager jumps to it, and showBack is applied
       * later by stopSeeking.
       */
      public final void scrollBy(@NonNull MessageLocator locator) {
         if (MessageListView.this.getLayoutManager() == null) {
            return;
         }

         android.view.View view = MessageListView.this.getLayoutManager().findViewByPosition(locator.index);
         if (view instanceof ChatMessageCell) {
            if (view.getTop() < 0) {
               // With getTop -40 and scrollOffset 100 this scrolls by -140, moving the content
               // down until the top sits at 100.
               MessageListView.this.scrollBy(0, this.getTop(view) - locator.scrollOffset);
            }

            if (locator.showBack) {
               this.getList().get(locator.index).showBack();
            }
         } else {
            this.pagingSeek = locator;
            MessageListView.this.getLayoutManager().scrollToPositionWithOffset(this.pagingSeek.index(), this.pagingSeek.scrollOffset());
         }

      }

      public void showBack(int index) {
         if (!MessageListView.this.list.valid(index)) {
            return;
         }

         MessageListView.this.list.peek(index).showBack();
      }

      /**
       * Ends a seek only for the page it targets, and only once tryToEndSeek accepts the range. It
       * then applies showBack, clears the seek and reruns the main listener that was muted during
       * the seek.
       */
      public void stopSeeking(@NonNull MessageListView parent, @NonNull Pair<Integer, Integer> range) {
         if (this.isSeeking() && this.pagingSeek.offset() == MessageListView.this.list.getOffset()) {
            if (!this.pagingSeek.tryToEndSeek(parent, range)) {
               return;
            }

            if (this.pagingSeek.showBack()) {
               this.showBack(this.pagingSeek.index());
            }

            this.pagingSeek = null;
            if (this.scrolledListener != null) {
               this.scrolledListener.onScrolled(MessageListView.this, 0, 0);
            }
         }

      }

      @Override
      public void onBindViewHolder(@NonNull Holder holder, int position) {
         // An invalid position leaves the holder showing its previous model.
         if (MessageListView.this.list.valid(position)) {
            holder.bind(MessageListView.this.list.get(position));
         }
      }

      @Override
      @NonNull
      public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         ChatMessageCell cell = this.cellCache.isEmpty() ? new ChatMessageCell(MessageListView.this.context) : this.cellCache.remove(0);
         return new Holder(cell);
      }

      public class Holder extends RecyclerView.ViewHolder {
         public Holder(@NonNull android.view.View view) {
            super(view);
         }

         private void bind(@NonNull MessageItemModel model) {
            // The delegate is set on every bind because cells are reused.
            this.getCell().setDelegate(MessageListView.this.delete);
            this.getCell().setModel(model);
         }

         private ChatMessageCell getCell() {
            // Throws if a holder's view is not a ChatMessageCell; onCreateViewHolder only ever
            // builds ChatMessageCells.
            Utilities.checkArgument(this.itemView instanceof ChatMessageCell, "Invalid item view.");
            return (ChatMessageCell)this.itemView;
         }
      }
   }

   /**
    * The cell delegate. Most callbacks first resolve ChatMainView and do nothing without it, and
    * they ignore taps and menus while a quick-reply keyword intent is not being edited.
    */
   private class ChatMessageDelete implements ChatCellDelegate {
      @Override
      public void didBubbleTapUp() {
         // Posted, so the top-bar pin updates after the current touch handling finishes.
         MessageListView.this.post(() -> {
            if (MessageListView.this.getMainView() == null) {
               return;
            }

            MessageListView.this.getMainView().updateTopbarPin(false);
         });
      }

      /**
       * On a highlighted cell with a checkbox, a tap on a selected cell goes to the screenshot
       * handler, and a tap on an unselected one selects it. A selected cell goes to the screenshot
       * handler. A bubble tap shows the encryption tip for secure messages and then handles back.
       * Any other tap opens the menu.
       */
      @Override
      public void didClick(ChatMessageCell cell, MessageItemModel model, boolean bubble) {
         ChatMainView mainView = MessageListView.this.getMainView();
         if (mainView == null) {
            return;
         }

         if (mainView.getChatIntent().hasQrKeyword() && !mainView.isQuickReplyEditing()) {
            return;
         }

         if (ChatMessageUtils.isMessageHighlighted(cell)) {
            if (model.isShowCheckBox()) {
               if (ChatMessageUtils.isMessageSelected(cell)) {
                  mainView.onMessageCellScreenshot(model, cell, false);
               } else {
                  mainView.onMessageCellSelect(model, cell, !bubble);
               }
            }

         } else if (ChatMessageUtils.isMessageSelected(cell)) {
            if (model.isShowCheckBox()) {
               mainView.onMessageCellScreenshot(model, cell, false);
            }

         } else if (bubble) {
            if (model.isSecureMessage()) {
               this.showTitleTip(cell.getMeasuredWidth(), model);
            }

            mainView.handleBackPressed();
         } else {
            this.showMenu(cell, model, false);
         }
      }

      @Override
      public void didClickGroupItem(ChatMessageCell cell, MessageItemModel model) {
         ChatMainView mainView = MessageListView.this.getMainView();
         if (mainView == null) {
            return;
         }

         if (mainView.getChatIntent().hasQrKeyword() && !mainView.isQuickReplyEditing()) {
            return;
         }

         // Outside highlight and selection a group item opens the menu; otherwise it toggles
         // selection.
         if (!ChatMessageUtils.isMessageHighlighted(cell) && !ChatMessageUtils.isMessageSelected(cell)) {
            this.showMenu(cell, model, true);
         } else {
            mainView.onMessageCellSelect(model, cell, true);
         }

      }

      @Override
      public void didInputCustomEmoji(Emoji emoji, long documentAbsolutePath, int zh, String code) {
         ChatMainView mainView = MessageListView.this.getMainView();
         // Does nothing unless the main view, input panel and edit text all exist.
         if (mainView != null && mainView.getInputPanel() != null && mainView.getInputPanel().getEditText() != null) {
            mainView.getInputPanel().getEditText().insertEmoji(emoji, documentAbsolutePath, zh, code);
         }
      }

      /**
       * Waits 700 ms when the keyboard is up, otherwise none. Forwarded content with a nick but no
       * positive forward id is ignored.
       */
      @Override
      public void didLongPressAvatar(@NonNull MessageItemModel model, @NonNull UserObject object) {
         long delay = MessageListView.this.getMainView().isInputKeyboardShowing() ? 700L : 0L;
         if (!TextUtils.isEmpty(model.getForwardUserNick(true)) && model.getForwardId(true) <= 0) {
            return;
         }

         ModelUserView userView = model.getUserView();
         // No avatar dialog for a member who may not send, or a member hidden by private mode.
         if (userView != null && userView.getUserObject2() != null
                 && (!GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(model.getAccountId(), (int)model.getSessionId())
                 || GroupPermissionManager.getInstance().isMemberPrivateModeIgnoreRole(model.getAccountId(), (int)model.getSessionId(), userView.getUserObject2().getUserId())
                 || GroupPermissionManager.getInstance().isMemberPrivateMode(model.getAccountId(), (int)model.getSessionId(), userView.getUserObject2().getUserId()))) {
            return;
         }

         // The dialog opens only for group models that are not mentions, have a top view and whose
         // sender is not deleted, in a BaseUI activity.
         Utilities.ui().postDelayed(() -> {
            if (MessageListView.this.getActivity() instanceof BaseUI && !object.isDelete() && model.isGroup() && model.getTopView() != null && !model.isForMentions()) {
               AvatarDialog dialog = new AvatarDialog(MessageListView.this.getActivity(), MessageListView.this.getRootView(), model.getTopView(), model, object, UiMode.Direct.LEFT, new AvatarDialog.AvatarActionListener() {
                  @Override
                  public void onOpenProfile() {
                     if (MessageListView.this.getMainView() != null && MessageListView.this.getMainView().getFocusedChild() != null) {
                        ChatViewUtilities.hideKeyboard(MessageListView.this.getMainView().getFocusedChild());
                     }

                     // The member-visibility check gates opening the profile.
                     boolean allowed = GroupPermissionUtils.checkCanViewMember(MessageListView.this.getAccountId(), MessageListView.this.getActivity(),
                             Integer.parseInt(ChatMessageUtils.getItemMessage(model).getSessionId()), Integer.parseInt(model.getFromUserId()), model.getSenderName());
                     if (allowed) {
                        ChatMessageDelete delete = ChatMessageDelete.this;
                        delete.pressAvatar(delete.getOuter().getActivity(), model);
                     }
                  }

                  @Override
                  public void onAit() {
                     if (MessageListView.this.getMainView() != null) {
                        // Puts the member's name and id into the input draft.
                        MessageListView.this.getMainView().setInputDraft(object.getName().toString(), object.getUserId());
                     }

                  }

                  @Override
                  public void onSearch() {
                     if (MessageListView.this.getMainView() == null) {
                        return;
                     }

                     ChatCenterPanel centerPanel = MessageListView.this.getMainView().getCenterPanel();
                     MessageListView.this.getMainView().resetSearch();
                     ChatSearchManager searchHelper = centerPanel.getSearchHelper();
                     if (searchHelper == null) {
                        return;
                     }

                     searchHelper.openFromChatUser(object.getUserId(), String.valueOf(object.getName()));
                  }

                  @Override
                  public void onSendMsg() {
                     if (MessageListView.this.getActivity() instanceof BaseUI && model.isGroup() && !TextUtils.isEmpty(((DefaultImplMessage)model.getContent()).getSessionId())) {
                        // The session id is parsed as the group id for the new chat target.
                        long sid = Long.parseLong(((DefaultImplMessage)model.getContent()).getSessionId());
                        MessageTarget target = new MessageTarget(object.getUserId(), sid, 2);
                        ((BaseUI)MessageListView.this.getActivity()).openChatWithLoading(model.getAccountId(), MainActivity.class, target, true, FitsMode.NORMAL, 0L, 0L, null);
                     }

                  }
               });
               ((BaseUI)MessageListView.this.getActivity()).showDialog(dialog);
            }
         }, delay);
      }

      /**
       * The menu callbacks are empty; the reaction dialog uses args only for message and cell
       * context.
       */
      @Override
      public void didLongPressReaction(ChatMessageCell cell, MessageItemModel model, ReactionMenuDialog.ReactionParams listener) {
         if (MessageListView.this.getMainView() == null) {
            return;
         }

         long delay = MessageListView.this.getMainView().isInputKeyboardShowing() ? 700L : 0L;
         MenuItemArgs args = new MenuItemArgs(MessageListView.this.chatIntent.conversation, model, cell, true, new ListMenuDialog.MenuCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onForward() {
            }

            @Override
            public void onReply() {
            }

            @Override
            public void onSelect() {
            }
         });
         Utilities.ui().postDelayed(() -> {
            if (!(MessageListView.this.getActivity() instanceof BaseUI)) {
               return;
            }

            ReactionMenuDialog dialog = new ReactionMenuDialog(MessageListView.this.getActivity(), MessageListView.this.getMainView(), args, model.getContent().getMsgServerId(), false, listener);
            ((BaseUI)MessageListView.this.getActivity()).showDialog(dialog);
         }, delay);
      }

      /**
       * Refuses reactions at 20 groups on either the model or the cell's current object, when
       * subscribe state is 2, or without the user's reaction flag. It also refuses them in quoted,
       * history, private or secret views, and for unsent, receipt-unread, VoIP, system, tombstone
       * or invalid items. Group chats also need a team that allows reactions.
       */
      private boolean allowReaction(MessageItemModel model, ChatMessageCell cell) {
         if (!model.isForQuickReply() && model.getReactionGroupCount() < 20) {
            if (MessageListView.this.chatIntent.conversation.getSubscribeState() == 2) {
               return false;
            } else {
               MessageObject curObj = ChatMessageUtils.getModelFromView(cell);
               if (curObj != null && curObj.getReactionGroupCount() >= 20) {
                  return false;
               } else {
                  UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
                  boolean hasActionPermission = userInfo != null && userInfo.isShowReaction();
                  if (model.isSuccess() && hasActionPermission && !MessageListView.this.chatIntent.hasQuotedMessage() && !MessageListView.this.chatIntent.isHistoryMode() && !MessageListView.this.chatIntent.isPrivateChat() && !MessageListView.this.chatIntent.isSecretChat() && !model.isReceiptUnread() && !model.isTargetType(ViewBinder.InnerType.VOIP) && !model.isSystem() && !model.isTargetType(ViewBinder.InnerType.TOMBSTONE) && !model.isTargetType(ViewBinder.InnerType.INVALID)) {
                     if (MessageListView.this.chatIntent.conversation.isGroupChat()) {
                        IMTeam imTeam = GroupManager.getInstance().getGroup(MessageListView.this.getAccountId(), MessageListView.this.conversation.getReadTime());
                        if (imTeam == null || !imTeam.isAllowReaction()) {
                           return false;
                        }
                     }

                     return true;
                  } else {
                     return false;
                  }
               }
            }
         } else {
            return false;
         }
      }

      @Override
      public void didLongPress(ChatMessageCell cell, MessageItemModel model, boolean param1) {
         // A true flag enters select mode; otherwise the menu opens.
         if (param1) {
            ChatMainView mainView = MessageListView.this.getMainView();
            if (mainView == null) {
               return;
            }

            if (mainView.getChatIntent().hasQrKeyword() && !mainView.isQuickReplyEditing()) {
               return;
            }

            mainView.enterSelectMode(model, cell, false, false);
         } else {
            this.showMenu(cell, model, true);
         }

      }

      /**
       * Scroll is disabled before anything else, and the paths that show no menu enable it again.
       */
      private void showMenu(ChatMessageCell cell, MessageItemModel model, boolean isGroup) {
         ChatMainView mainView = MessageListView.this.getMainView();
         if (mainView == null) {
            return;
         }

         if (mainView.getChatIntent().hasQrKeyword() && !mainView.isQuickReplyEditing()) {
            return;
         }

         mainView.getCenterPanel().getListView().disableScroll();
         // give the soft input time to close before showing the menu
         if (mainView.getInputPanel().isKeyboardShown()) {
            Utilities.ui().postDelayed(() -> {
               this.showMenuInternal(cell, model, isGroup);
            }, 250L);
         } else {
            this.showMenuInternal(cell, model, isGroup);
         }

      }

      /**
       * Secure messages get the encryption tip instead of a menu. Otherwise a menu needs a main
       * view, canShowMenu and an activity that is still alive, and the input panel is closed
       * first.
       */
      private void showMenuInternal(ChatMessageCell cell, MessageItemModel model, boolean isGroup) {
         if (model.isSecureMessage()) {
            this.showTitleTip(cell.getMeasuredWidth(), model);
         } else if (MessageListView.this.getMainView() != null && model.canShowMenu() && !OverlayPermissionHelper.isActivityFinishedOrDestroyed(MessageListView.this.getActivity())) {
            if (MessageListView.this.getMainView() != null) {
               MessageListView.this.getMainView().closeInputPanel();
            }

            MenuItemBuilder builder = model.menuItems(MessageListView.this.conversation);
            if (builder != null && !builder.hasNoItems()) {
               // The last argument tells the dialog whether to offer reactions.
               ListMenuDialog.create(builder, new MenuItemArgs(MessageListView.this.chatIntent.conversation, model, cell, isGroup, new ListMenuDialog.MenuCallback() {
                  @Override
                  public void onDismiss() {
                  }

                  @Override
                  public void onEdit() {
                     MessageListView.this.getMainView().showEditFrePanel(ChatMessageUtils.getItemMessage(model), model.getSenderName());
                  }

                  @Override
                  public void onForward() {
                     model.sendAsForward(MessageListView.this.getActivity());
                  }

                  @Override
                  public void onReply() {
                     if (MessageListView.this.getMainView() != null) {
                        String res = ChatMessageUtils.getSenderName(model);
                        // The model's own sender name wins when it is set and differs from the
                        // resolved name.
                        if (!TextUtils.isEmpty(model.getSenderName()) && !model.getSenderName().equals(res)) {
                           res = model.getSenderName();
                        }

                        MessageListView.this.getMainView().showReplyPanel(ChatMessageUtils.getItemMessage(model), res);
                        if (MessageListView.this.getMainView().getInputPanel() != null) {
                           MessageListView.this.getMainView().getInputPanel().requestInputFocus();
                        }
                     }

                  }

                  @Override
                  public void onSelect() {
                     if (MessageListView.this.getMainView() != null) {
                        MessageListView.this.getMainView().enterSelectMode(model, cell, true, false);
                     }

                  }
               }), MessageListView.this.getMainView(), model.getContent().getMsgServerId(), this.allowReaction(model, cell));
            } else {
               // No items to show: scrolling is enabled again.
               MessageListView.this.getMainView().getCenterPanel().getListView().enableScroll();
            }
         } else if (MessageListView.this.getMainView() != null) {
            MessageListView.this.getMainView().getCenterPanel().getListView().enableScroll();
         }
      }

      /**
       * A dialog warning about encryption, sized to the cell width. Nothing is shown once the
       * activity is finishing or destroyed.
       */
      private void showTitleTip(int width, MessageItemModel msgInfo) {
         Activity activityRef = MessageListView.this.getActivity();
         if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activityRef)) {
            return;
         }

         android.view.View v = LayoutInflater.from(activityRef).inflate(R.layout.dialog_encrypt_top_tip, null);

         try {
            // The dialog is shown, then also handed to the activity's showDialog; any failure is
            // only logged.
            AlertDialog dialog = (new BaseAlertDialog.Builder(activityRef)).setView(v).show();
            ((VActivity) activityRef).showDialog(dialog);
            Window window = dialog.getWindow();
            if (window == null) {
               return;
            }

            window.setBackgroundDrawableResource(R.color.transparent);
            window.setDimAmount(0.3F);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The width is the cell width minus twice dp(15): if dp(15) gives 45 px, a 1080 px
            // cell yields a 990 px dialog.
            lp.width = width - BaseAndroidUtilities.dp(15.0F) * 2;
            window.setAttributes(lp);
            android.view.View.OnClickListener listener = (view) -> {
               dialog.dismiss();
            };
            ((TextView)v.findViewById(R.id.tv_content)).setText(String.format(StringUtils2.getStringResource(R.string.encrypt_tip_content), StringUtils2.getStringResource(R.string.app_name)));
            v.findViewById(R.id.tv_sure).setOnClickListener(listener);
            v.findViewById(R.id.tv_know_more).setOnClickListener(listener);
            dialog.setOnDismissListener((dialog1) -> {
               // Dismissing the tip enables the scrolling that showMenu disabled.
               MessageListView.this.getMainView().getCenterPanel().getListView().enableScroll();
            });
            // When encryption is not opened, the content and title switch to the no-encryption
            // text.
            if (!msgInfo.isEncryptOpened()) {
               ((TextView)v.findViewById(R.id.tv_content)).setText(String.format(StringUtils2.getStringResource(R.string.no_encrypt_tip_content), StringUtils2.getStringResource(R.string.app_name)));
               ((TextView)v.findViewById(com.dorlalor.im.R.id.tv_title)).setText(R.string.ssl_tip_title);
            }
         } catch (Exception e) {
            LogUtils.logException(e);
         }
      }

      @Override
      public void didPressUserAvatar(ChatMessageCell view, MessageItemModel model) {
         // Privacy-protected forwards in storage open nothing.
         if (model.isPrivacyForward(true) && model.isStorage()) {
            return;
         }

         ChatMainView parent = MessageListView.this.getMainView();
         if (parent != null && parent.getFocusedChild() != null) {
            ChatViewUtilities.hideKeyboard(parent.getFocusedChild());
         }

         // For an in-conversation reply, the card opens for the quoted message's sender.
         if (model.isInConversationReply() && model.getContent().getExtendDataBean() != null) {
            DefaultImplMessage.ExtendDataBean bean = model.getContent().getExtendDataBean();
            if (model.isTargetType(ViewBinder.InnerType.TOMBSTONE)) {
               return;
            }

            if (TextUtils.isEmpty(bean.referenceFromUserId)) {
               return;
            }

            int userId = Integer.parseInt(bean.referenceFromUserId);
            String groupId = "";
            // A group id is taken only for team sessions, and only then is member visibility
            // checked; otherwise the card opens without a group.
            if (bean.referenceSessionType == SessionTypeEnum.Team.getValue()) {
               groupId = bean.referenceSessionId;
            }

            if (!TextUtils.isEmpty(groupId) && GroupPermissionUtils.checkCanViewMember(MessageListView.this.getAccountId(), MessageListView.this.getActivity(), Integer.parseInt(groupId), userId, "")) {
               UsercardNavigator.start(MessageListView.this.getActivity(), userId, groupId, "group");
            } else {
               UsercardNavigator.start(MessageListView.this.getActivity(), userId, null, null);
            }
         } else {
            ModelUserView userView = model.getUserView();
            // The user view's id is used when present, otherwise the parsed sender id.
            boolean allowed = GroupPermissionUtils.checkCanViewMember(MessageListView.this.getAccountId(), MessageListView.this.getActivity(), Integer.parseInt(
                    ChatMessageUtils.getItemMessage(model).getSessionId()), userView != null ? userView.getUserId2() : Integer.parseInt(model.getFromUserId()), model.getSenderName());
            if (allowed) {
               this.pressAvatar(MessageListView.this.getActivity(), model);
            }
         }

      }

      /**
       * Opens the user card. Live messages use the sender, as a group card unless the session is
       * P2P. Stored models use the forward id and skip -1.
       */
      public void pressAvatar(Activity activity, MessageItemModel model) {
         DefaultImplMessage message = (DefaultImplMessage)model.getContent();
         int userId = -1;
         ModelUserView userView = model.getUserView();
         if (!model.isStorage()) {
            long userId2;
            if (userView != null) {
               userId2 = userView.getUserId2();
            } else {
               userId2 = Long.parseLong(model.getFromUserId());
            }

            String groupId = message.getSessionId();
            if (message.getSessionType() == SessionTypeEnum.P2P.getValue()) {
               UsercardNavigator.start(activity, userId2, null, null);
            } else {
               UsercardNavigator.start(activity, userId2, groupId, "group");
            }
         } else {
            userId = model.getForwardId(true);
            if (-1 != userId) {
               UsercardNavigator.start(activity, userId, null, null);
            }
         }

      }

      @Override
      public void didReply(ChatMessageCell view, MessageItemModel model) {
         String senderName;
         // Team sessions take the name from the group; other sessions take it from the single
         // chat.
         if (model.getContent().getSessionTypeEnum() == SessionTypeEnum.Team) {
            senderName = ChatInfoManager.getInstance().getSingleNameFromGroup(MessageListView.this.getAccountId(), (int)model.getGroupIdL(), model.getSenderId(), true);
         } else {
            senderName = ChatInfoManager.getInstance().getSingleNameFromSingleChat(MessageListView.this.getAccountId(), model.getDialogId(), model.getSenderId(), true);
         }

         MessageListView.this.getMainView().showReplyPanel(ChatMessageUtils.getItemMessage(model), senderName);
         if (MessageListView.this.getMainView().getInputPanel() != null) {
            MessageListView.this.getMainView().getInputPanel().requestInputFocus();
         }

      }

      @Override
      public void didSendMsg(DefaultImplMessage message) {
         if (MessageListView.this.getMainView() == null) {
            return;
         }

         // Inside a discussion the message takes the input panel's discussion-only flag.
         if (MessageListView.this.discussion != null) {
            message.setShowInDiscussionOnly(MessageListView.this.getMainView().getInputPanel().isShowInDiscussionOnly());
         }

         MessageListView.this.getMainView().forwardMessage(message);
         // A positive schedule time also opens the scheduled message list.
         if (message.getScheduleTime() > 0L) {
            MessageListView.this.getMainView().openScheduledMessages();
         }

      }

      @Override
      public PinchToZoomHelper getPinchToZoomHelper() {
         // Returns null without a main view.
         return MessageListView.this.getMainView() == null ? null : MessageListView.this.getMainView().getPinchToZoomHelper();
      }

      final MessageListView getOuter() {
         return MessageListView.this;
      }
   }

   private class ScreenBroadcastReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Unlock clears screenLocked and refreshes the visible range; screen off only sets
         // screenLocked.
         if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
            MessageListView.this.screenLocked = false;
            MessageListView.this.uploadRange();
         } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            MessageListView.this.screenLocked = true;
         }

      }
   }

   /**
    * Passes the accumulated id range and the current server time to MessageTtlManager.
    */
   private class SelfDestroyRunnable implements Runnable {
      /**
       * The extremes make the first Math.min and Math.max in onScrolled take the real ids.
       */
      private long mStartId = 2147483647L;
      private long mEndId = -2147483648L;

      @Override
      public void run() {
         MessageTtlManager.getInstance(MessageListView.this.chatIntent.conversation.getUserId()).processTtlRange(MessageListView.this.chatIntent.conversation.getNormalizedDialogId(), this.mStartId, this.mEndId, TcpClient.getInstance(MessageListView.this.chatIntent.conversation.getUserId()).getServerTime(), false, false);
      }
   }
}
