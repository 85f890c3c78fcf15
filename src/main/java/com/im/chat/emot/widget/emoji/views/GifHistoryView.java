/*
 * Shows the user's recently sent GIFs in a three-column grid, with a centered hint over it when
 * the list is empty. The history is read from RecentEmojiStickerManager on a worker thread and
 * copied into items on the UI thread. run(), posted after a short delay, then diffs items into the
 * adapter and restores the saved scroll position after the next layout. A listener that is
 * registered only while the view is attached reloads the list whenever the history changes.
 * Tapping a cell sends the GIF, or schedules it on the scheduled-message screen, and a long press
 * opens GifSendDialog with send options.
 */
package com.im.chat.emot.widget.emoji.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.RowGifHistory;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.widget.GifSendDialog;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.common.activity.BaseUI;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.media.ViewImageLoader;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.MainActivity;
import com.im.setting.manager.Performance;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;
import app.item.Item;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 最近发送的 GIF 历史（3 列网格）。
 */
public class GifHistoryView extends AbsVPView<RowGifHistory, EmojiPanelConfig.CustomPanelConfig> implements Runnable {

    public GifHistoryView(@NonNull Context context) {
        super(context);
    }

    private GridLayoutManager layoutManager;
    private TextView emptyView;
    /**
     * Adapter position of the first visible child and its top offset in pixels, recorded whenever
     * the scroll state changes and reapplied after each diff in run().
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;

    /**
     * Kept in a field so that the same instance is added on attach and removed on detach; a new
     * method reference would be a different object and would not be removed.
     */
    private final RecentEmojiStickerManager.GifHistoryListener historyListener = this::onHistoryChanged;

    public GifHistoryView(@NonNull Context context, EmojiPanelConfig.CustomPanelConfig delegate) {
        super(context, delegate);
    }

    /**
     * Ignores the passed rows and reloads the full snapshot from the manager, so every change
     * notification leads to the same path as the first load.
     */
    private void onHistoryChanged(List<? extends RowGifHistory> rows) {
        reloadHistory();
    }

    /**
     * The snapshot is read off the UI thread, but items is only changed inside the posted runnable
     * on the UI thread, so adapter data is never changed from the worker.
     */
    private void reloadHistory() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                final List<RowGifHistory> rows = RecentEmojiStickerManager.getInstance(userId)
                        .getGifHistoriesSnapshot();
                Utilities.ui().post(() -> {
                    applyItems(rows);
                });
            }

            private void applyItems(List<RowGifHistory> rows) {
                items.clear();
                items.addAll(rows);
                // Removing any pending run() before posting a new one merges bursts of reloads
                // into one diff: two reloads 50 ms apart produce a single run() 150 ms after the
                // second.
                recyclerView.removeCallbacks(GifHistoryView.this);
                recyclerView.postDelayed(GifHistoryView.this, 150);
            }
        }.setTag("TAG_THREAD_EmojiPanelView").start();
    }

    @Override
    public void initViews() {
        recyclerView = new RecyclerView(getContext());
        // Fixed at three columns; bindData's padding rule assumes this count.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GifHistoryAdapter();
        adapter.setHasStableIds(true);
        // The observer reads emptyView, which is assigned further down in this method; callbacks
        // only fire on data notifications, and those come after the asynchronous load, so the
        // field is set by then.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            private void refreshEmptyState() {
                // The hint is visible whenever the adapter reports zero items after a change,
                // insert or remove notification.
                emptyView.setVisibility(
                        adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
            }

            @Override
            public void onChanged() {
                refreshEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshEmptyState();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first laid-out child at each change of scroll state (dragging,
                // settling, idle), so the position saved is the last one the user scrolled to.
                if (layoutManager != null) {
                    View topView = layoutManager.getChildAt(0);
                    if (topView != null) {
                        scrollOffset = topView.getTop();
                        scrollPosition = layoutManager.getPosition(topView);
                    }
                }
            }
        });

        // Both children fill the view with a 40 bottom margin; emptyView is added second, so it
        // draws above the grid.
        addView(recyclerView, LayoutParamsFactory.createSizeGravityWithMargins(-1, -1, Gravity.TOP, 0, 0, 0, 40));

        emptyView = new TextView(getContext());
        emptyView.setText(R.string.gif_no_tip);
        emptyView.setTextColor(getResources().getColor(R.color.color_ff909399_ff909399));
        emptyView.setTextSize(16);
        emptyView.setGravity(Gravity.CENTER);
        addView(emptyView, LayoutParamsFactory.createSizeGravityWithMargins(-1, -1, Gravity.TOP, 0, 0, 0, 40));
        // Starts the first load; later loads come from historyListener once the view is attached.
        reloadHistory();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered per user id on attach and removed on detach, so a detached panel gets no
        // history callbacks.
        RecentEmojiStickerManager.getInstance(userId).addGifHistoryChangeListener(historyListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecentEmojiStickerManager.getInstance(userId)
                .removeGifHistoryChangeListener(historyListener);
    }

    /**
     * Runs on the UI thread via postDelayed. After the diff is applied, a one-shot global-layout
     * listener waits for the resulting layout pass, removes itself so it fires once, and posts the
     * scroll restore so it runs after that pass completes; restoring before layout would scroll
     * against the old item set.
     */
    @Override
    public void run() {
        if (adapter != null) {
            adapter.setDataWithDiff(items);
            recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                private void restoreScroll() {
                                    if (layoutManager != null) {
                                        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                                    }
                                }

                                @Override
                                public void onGlobalLayout() {
                                    recyclerView.post(() -> restoreScroll());
                                    recyclerView
                                            .getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            });
        }
    }

    /**
     * Takes no action on the value: this panel loads its data from RecentEmojiStickerManager, not
     * from the caller.
     */
    @Override
    public void setData(Object value) {}

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    private class GifHistoryAdapter extends EmojiBaseAdapter<RowGifHistory> {
        @Override
        public @NonNull GifHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Forces square cells: the width from the parent becomes an EXACTLY spec used for both
            // dimensions, so in a 360 px wide grid with three 120 px columns each cell measures
            // 120 × 120.
            AppCompatImageView appCompatImageView = new AppCompatImageView(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    super.onMeasure(height, height);
                }
            };

            appCompatImageView.setLayoutParams(
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // CENTER_CROP fills the square cell and crops GIFs whose aspect ratio is not square.
            appCompatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new GifHistoryHolder(appCompatImageView);
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are derived from each row's hashCode(), so setHasStableIds depends on how
            // RecentEmojiStickerManager's rows implement it.
            return items.get(position).hashCode();
        }
    }

    private class GifHistoryHolder extends BaseViewHolder2<RowGifHistory> {
        public GifHistoryHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View v) {}

        /**
         * Builds and sends one GIF message from a history row. UI state (BaseUI, session id, the
         * discussion bit) is read on the calling thread. Building the message and reading the file
         * happen on a worker thread, and the sender is called back on the UI thread. Without a
         * BaseUI nothing happens; without a chat helper sessionId is null and the worker stops
         * before building anything. The item flags and timestamp decide whether the send is normal
         * or scheduled.
         */
        private void sendGif(RowGifHistory row, Item item) {
            final BaseUI baseUi = getBaseUI();
            if (baseUi == null) return;
            final String sessionId = baseUi.getChatHelper() != null
                    ? String.valueOf(baseUi.getChatHelper().getSessionId()) : null;

            try {
                // Sets the 0x100 bit of item.index by the input panel's own rule for it. Any
                // exception while reading the chat state leaves the bit unset, and the GIF is
                // still sent.
                if (baseUi.getChatHelper().getChatLayout().getInputPanel().isShowInDiscussionOnly()) {
                    item.index |= 0x100;
                }
            } catch (Exception e) {
            }

            // item.index is changed before start(), and Thread.start() makes that write visible to
            // the worker.
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // A null session id ends the task silently; no message is built and nothing is
                    // shown to the user.
                    if (sessionId == null) return;
                    DefaultImplMessage message =
                            MessageBuilder.getInstance(stamp)
                                    .createMessageWithOptions(
                                            delegate.getDialogId(),
                                            String.valueOf(stamp),
                                            sessionId,
                                            baseUi.getSessionType() != null ? baseUi.getSessionType() : SessionTypeEnum.P2P,
                                            "Normal",
                                            true,
                                            new MsgOptions.MsgOptionsBuilder(item.index, item.timestamp));

                    String path = row.getPath();
                    // If the cached GIF file is missing, the message created above is dropped and
                    // nothing is sent.
                    if (!AppFileUtils.pathExists(path)) return;

                    MessageBuilder.getInstance(message.userId)
                            .buildImageMessage(
                                    message,
                                    true,
                                    new File(path),
                                    "",
                                    row.getAesKey(),
                                    row.getMd5(),
                                    null,
                                    null,
                                    null,
                                    null,
                                    0,
                                    path,
                                    row.getWidth(),
                                    row.getHeight(),
                                    row.getName(),
                                    "gif",
                                    row.getSize());

                    // The flag is set before the UI-thread handoff, so the sender always receives
                    // the message already marked.
                    message.isSendFromEmojPanel = true;
                    BaseAndroidUtilities.runOnUiThread(() -> notifySent(baseUi, message));
                }

                // The chat helper is checked again on the UI thread because it can become null
                // while the worker runs.
                private static void notifySent(BaseUI baseUi, DefaultImplMessage message) {
                    if (baseUi.getChatHelper() == null) return;

                    baseUi.getChatHelper().getMessageSender().didSendMsg(message);
                }
            }.start();
        }

        /**
         * Row most recently bound to this holder; download callbacks compare against it by
         * identity to discard results for a row the holder no longer shows.
         */
        private RowGifHistory boundGif;

        private void bindGif(RowGifHistory gif) {
            boundGif = gif;
            // The view tag holds the path of the image currently displayed, so binding the same
            // path again does not clear and reload the image.
            if (itemView.getTag() != null && TextUtils.equals(gif.getPath(), itemView.getTag().toString())) {
                return;
            }
            ((ImageView) itemView).setImageDrawable(null);
            if (AppFileUtils.pathExists(gif.getPath())) {
                ViewImageLoader.getInstance().display(gif.getPath(), ((ImageView) itemView), Collections.singletonList(Performance.isFlagEnabled(2)), null);
                itemView.setTag(gif.getPath());
            } else {
                // The tag is cleared in the download branch, so a later bind of this row does not
                // skip loading before the download completes.
                itemView.setTag(null);
                RecentEmojiStickerManager.getInstance(stamp).downloadGif(gif, (path) -> loadGifPreview(gif, path));
            }
        }

        private void loadGifPreview(RowGifHistory gif, String path) {
            // Returns early if the host activity is gone or if the holder has been rebound to
            // another row since the download started.
            if (OverlayPermissionHelper.isContextActivityDead(getContext4())) return;
            if (boundGif != gif) return;

            ViewImageLoader.getInstance().display(path, ((ImageView) itemView), Collections.singletonList(Performance.isFlagEnabled(2)), null);
            itemView.setTag(path);
        }

        /**
         * On the scheduled-message screen a tap first asks for a delivery time; elsewhere it sends
         * at once with all three flags false.
         */
        private void onItemClick(RowGifHistory gif, View clickView) {
            if (getContext4() instanceof ScheduledMessageActivity) {
                ScheduleHelper.showScheduleDialog(getContext4(), timestamp -> sendGifAtTime(gif, timestamp));
            } else {
                sendGif(gif, new Item(ChatMessageUtils.buildFlags(false, false, false)));
            }
        }

        private void sendGifAtTime(RowGifHistory gif, long deliveryTimeMillis) {
            // The third buildFlags argument is true here, and the chosen time is passed to Item
            // along with the flags.
            sendGif(gif, new Item(ChatMessageUtils.buildFlags(false, false, true), deliveryTimeMillis));
        }

        /**
         * Always returns true, consuming the long press even when there is no BaseUI and no dialog
         * is shown.
         */
        private boolean onItemLongClick(RowGifHistory gif, View clickView) {
            BaseUI baseUi = getBaseUI();
            if (baseUi == null) return true;

            new GifSendDialog(getContext4(), gif, new GifSendDialog.GifSendDelegate() {
                @Override
                public void onSend(@NonNull RowGifHistory gif, boolean notify, boolean receipt, boolean scheduledSend) {
                    // A scheduled send opens the time picker first, then carries the dialog's
                    // notify and receipt choices into the scheduled Item.
                    if (scheduledSend) {
                        ScheduleHelper.showScheduleDialog(getContext4(), timestamp -> sendGifAtTime(gif, notify, receipt, timestamp));
                    } else {
                        sendGif(gif, new Item(ChatMessageUtils.buildFlags(notify, receipt, false)));
                    }
                }

                private void sendGifAtTime(RowGifHistory row, boolean notifySilent, boolean deliveryRequested, long timestamp) {
                    sendGif(row, new Item(ChatMessageUtils.buildFlags(notifySilent, deliveryRequested, true), timestamp));
                }

                @Override
                public @Nullable View getPreviewView() {
                    // The dialog previews over the chat layout when a chat helper exists, and
                    // otherwise over the window's decor view.
                    if (baseUi.getChatHelper() != null) {
                        return baseUi.getChatHelper().getChatLayout();
                    }
                    return baseUi.getWindow().getDecorView();
                }

                @Override
                public boolean isScheduleEnabled() {
                    // Scheduling is offered only inside MainActivity, with a delegate present and
                    // a dialog id that ChatMessageUtils accepts as a supported conversation.
                    return getContext4() instanceof MainActivity && delegate != null && ChatMessageUtils.isSupportedConversation(delegate.getDialogId());
                }

                @Override
                public boolean isReceiptEnabled() {
                    // The receipt option is hidden on the discussion and scheduled-message
                    // screens, and otherwise needs a delegate and a dialog id that passes
                    // isGroupAccessible.
                    return !(getContext4() instanceof DiscussionActivity) && !(getContext4() instanceof ScheduledMessageActivity) && delegate != null && ChatMessageUtils.isGroupAccessible(delegate.getDialogId());
                }
            }).show();
            return true;
        }

        @Override
        public void bindData(int position, RowGifHistory gif) {
            // Adds 1dp of horizontal padding to the middle column of the three: positions 1, 4, 7
            // give (p - 1) % 3 == 0. Position 0 gives -1 % 3 == -1 in Java, so the first column
            // stays unpadded.
            if (((position - 1) % 3) == 0) {
                itemView.setPadding(BaseLayout.getDp1(), 0, BaseLayout.getDp1(), 0);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }

            bindGif(gif);
            // Listeners are replaced on every bind so they capture the row now shown, not the one
            // the recycled holder held before.
            itemView.setOnClickListener(v -> onItemClick(gif, v));
            itemView.setOnLongClickListener(v -> onItemLongClick(gif, v));
        }
    }
}
