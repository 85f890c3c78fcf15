/*
 * A base panel page for emoji and sticker grids. Subclasses build `recyclerView` and `adapter` in
 * `initViews`, and fill `items`. When preview is on, a `PreviewHelper` created on attach
 * intercepts touches. When its dialog timeout fires on a held cell, the pack is loaded
 * asynchronously and a sticker or custom-emoji dialog is opened. Those dialogs send chat messages
 * through the host `BaseUI`'s chat helper, either at once or after a schedule picker, and
 * dismissing them unblocks the helper's touches. Detaching closes the popup window and the preview
 * layout.
 */
package com.im.chat.emot.widget.emoji.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.item.Item;

import com.zenlenix.database.RowCustomEmojiPack;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.widget.AbsShowDialog;
import com.im.chat.emot.widget.EmojiPopupWindow;
import com.im.chat.emot.widget.PreviewHelper;
import com.im.chat.emot.widget.ShowCustomEmojiDialog;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.common.activity.BaseUI;
import com.im.common.ktx.ViewUtils;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.user.setting.StatusEditActivity;
import com.im.user.setting.StatusListActivity;

import im.content.TextEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * `T` is the element type kept in `items`, and `P` is the panel config handed to the constructor
 * and kept in `pack`.
 */
public abstract class AbsVPView<T, P extends EmojiPanelConfig> extends CoordinatorLayout {
    public static final int ANIMATION_DURATION = 400;
    public static final int SCROLL_DELAY = 100;
    public static final int LONG_PRESS_DELAY = 1500;
    public static final int PREVIEW_REQUEST_CODE = 101;

    /**
     * These caps are applied only by `setRecyclerPool`: up to 48 recycled sticker cells and 20
     * custom cells.
     */
    static final int POOL_SIZE_ONE = 48;
    static final int POOL_SIZE_TWO = 20;

    static final int COLUMN_COUNT = 3;
    static final int CELL_COUNT = 5;

    /**
     * View-type ids; `TYPE_STICKER` and `TYPE_CUSTOM` are also the keys for the recycled pool
     * limits.
     */
    static final int TYPE_EMOJI = 0;

    static final int TYPE_STICKER = 1;

    static final int TYPE_CUSTOM = 2;

    static final int TYPE_RECENT = 3;

    static final int TYPE_HISTORY = 4;

    static final int TYPE_ADD = 5;

    private static final String TAG = "SwipeDismissFrameLayout";

    public static final int MAX_RECENT = 8;
    /**
     * Backing list for the adapter, owned and filled by subclasses.
     */
    protected final List<T> items = new ArrayList<>();

    RecyclerView recyclerView;
    EmojiBaseAdapter<T> adapter;
    EmojiViewDelegate delegate;
    protected P pack;
    /**
     * Read once at construction and used for the recent-list lookups and custom-emoji messages;
     * `sendStickerMessage` reads `CurrentUser` again instead.
     */
    final long userId = CurrentUser.getUserId();
    int popupWidth;
    int popupHeight;
    /**
     * The default listener returns false, so it never consumes a touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected View.OnTouchListener touchListener = (view, motionEvent) -> false;
    EmojiPopupWindow emojiPopupWindow;
    /**
     * Stays null unless preview is enabled and the view has been attached.
     */
    private PreviewHelper previewHelper;

    /**
     * Does nothing when no `BaseUI` host or chat helper is found. `delegate` must already be set,
     * since its dialog id is read here. `makeOption` supplies the flags index and the optional
     * schedule timestamp.
     */
    private void sendStickerMessage(StickerInfo info, Item makeOption) {
        BaseUI fragment = getBaseUI();
        if (fragment == null || fragment.getChatHelper() == null) {
            return;
        }
        File file = new File(info.getPath());
        DefaultImplMessage model = MessageBuilder.getInstance(CurrentUser.getUserId())
                .createMessageWithOptions(delegate.getDialogId(), String.valueOf(CurrentUser.getUserId()), fragment.getChatHelper().getTargetId() + "", fragment.getSessionType(), "Normal", true, new MsgOptions.MsgOptionsBuilder(makeOption.index, makeOption.timestamp));
        // The sticker payload is built on top of the option-bearing model, and the file's own name
        // is used as the attachment name.
        model = MessageBuilder.getInstance(model.userId).buildStickerMessage(model, file, info, file.getName());
        // The chat helper is checked again just before sending; if it has gone, the built message
        // is dropped.
        if (fragment.getChatHelper() == null) return;
        fragment.getChatHelper().getSender().didSendMsg(model);
    }

    public AbsVPView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * `pack` is assigned before `initViews` so subclasses can read it there. `emojiPopupWindow` is
     * created only afterwards, so `initViews` must not touch it. Animators are cleared only if
     * `initViews` assigned `recyclerView`.
     */
    public AbsVPView(@NonNull Context context, P pack) {
        super(context);
        this.pack = pack;
        initViews();
        // Popup width is dp210 plus dp12, and its height is dp56.
        popupWidth = BaseLayout.getDp210() + BaseLayout.getDp12();
        popupHeight = BaseLayout.getDp56();
        this.emojiPopupWindow = EmojiPopupWindow.create(context, popupWidth, popupHeight);
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutAnimation(null);
        }
    }

    public abstract void initViews();
    public abstract void setData(Object stickerSet);

    public abstract boolean isPreviewEnabled();

    /**
     * The scheduled path builds flags with the third argument true and passes the picked time. The
     * immediate path in `sendSticker` passes false and no timestamp.
     */
    private void sendStickerScheduled(StickerInfo info, boolean notify, boolean silent, long scheduled) {
        sendStickerMessage(info, new Item(ChatMessageUtils.buildFlags(notify, silent, true), scheduled));
    }

    /**
     * Re-enables preview touch handling that was blocked while the dialog was open.
     */
    private void onEmojiPreviewDismiss(DialogInterface dialog) {
        if (previewHelper != null) {
            previewHelper.setTouchBlocked(false);
        }
    }

    /**
     * The chat id falls back to an empty string when the host has none. The fourth dialog
     * parameter is true when the emoji is already in the recent list or the subclass enables
     * recents; select mode is allowed only for recent entries.
     */
    private void showCustomEmojiDialog(BaseUI baseUI, RowCustomEmojiPack.RowCustomEmoji customEmoji, RowCustomEmojiPack customEmojiPack) {
        ShowCustomEmojiDialog emojiDialog = new ShowCustomEmojiDialog(getContext(), customEmojiPack, baseUI.getChatId() != null ? baseUI.getChatId() : "");
        emojiDialog.setOnDismissListener(dialog -> onEmojiPreviewDismiss(dialog));
        boolean favorite = RecentEmojiStickerManager.getInstance(userId).hasRecentEmoji(customEmoji);
        StickerDialogParams showParams = new StickerDialogParams(false, true, true, favorite || isRecentEnabled(), false);
        showParams.setAllowSelectMode(favorite);
        emojiDialog.showForEmoji(customEmoji, showParams, new AbsShowDialog.SendListener<RowCustomEmojiPack.RowCustomEmoji>() {
            private void sendScheduledEmoji(RowCustomEmojiPack.RowCustomEmoji customEmoji, boolean notify, boolean silent, long scheduled) {
                sendEmojiMessage(customEmoji, new Item(ChatMessageUtils.buildFlags(notify, silent, true), scheduled));
            }

            @Override
            @Nullable
            public View getAnchorView() {
                return ViewUtils.getDecorView(AbsVPView.this.getContext());
            }

            @Override
            public void onSelected(RowCustomEmojiPack.RowCustomEmoji customEmoji) {
                // Reuses the open dialog: it hides the pack view and redisplays the chosen emoji
                // instead of opening a new dialog.
                emojiDialog.getShowParams().setShowViewPack(false);
                emojiDialog.showData(customEmoji);
            }

            private void sendEmojiMessage(RowCustomEmojiPack.RowCustomEmoji customEmoji, Item item) {
                // An empty emoji text falls back to a fixed two-char placeholder, so the message
                // content is never empty.
                String content = TextUtils.isEmpty(customEmoji.getEmoji()) ? "\ud83d\ude00" : customEmoji.getEmoji();
                // The custom emoji is sent as a text message. Its single entity covers the whole
                // content from offset 0 for `content.length()` UTF-16 units, so the placeholder
                // gives length 2.
                DefaultImplMessage textModel = MessageBuilder.getInstance(userId).createMessageWithOptions(delegate.getDialogId(), userId + "", baseUI.getChatHelper().getTargetId() + "", baseUI.getSessionType(), "Normal", true, new MsgOptions.MsgOptionsBuilder(item.index, item.timestamp));
                textModel.setMsgType(MsgTypeEnum.text.getValue());
                textModel.setContent(content);
                ImContentData.InnerTextEntity entity = new ImContentData.InnerTextEntity();
                entity.custom_emoji_pack_id = customEmoji.getPackId();
                entity.custom_emoji_id = customEmoji.getEmojiId();
                entity.type = TextEntity.Type.CUSTOM_EMOJI;
                entity.length = content.length();
                entity.offset = 0;
                textModel.setTextEntityList(Collections.singletonList(entity));
                baseUI.getChatHelper().getSender().didSendMsg(textModel);
            }

            @Override
            public void onSend(RowCustomEmojiPack.RowCustomEmoji customEmoji, boolean notify, boolean silent, boolean scheduled) {
                // Scheduled sends open a time picker and send only once a time is chosen.
                // Otherwise the message goes out immediately with no timestamp.
                if (scheduled) {
                    ScheduleHelper.showScheduleDialog(AbsVPView.this.getContext(), sendTime -> sendScheduledEmoji(customEmoji, notify, silent, sendTime));
                } else {
                    sendEmojiMessage(customEmoji, new Item(ChatMessageUtils.buildFlags(notify, silent, false)));
                }
            }
        });
    }

    private void onStickerPreviewDismiss(DialogInterface dialog) {
        if (previewHelper != null) {
            previewHelper.setTouchBlocked(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The preview helper gets the event first, only when preview is enabled and the helper
        // exists. If it consumes the event, the children never see it; otherwise normal dispatch
        // runs.
        return isPreviewEnabled() && previewHelper != null && previewHelper.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Accepts the context itself or one `ContextThemeWrapper` layer around an `Activity`. It
     * returns null when that activity is not a `BaseUI`.
     */
    protected BaseUI getBaseUI() {
        Activity fragment=null;
        if (getContext()  instanceof Activity){
            fragment=(Activity)this.getContext();
        }else if (this.getContext()  instanceof ContextThemeWrapper && ((ContextThemeWrapper)this.getContext()).getBaseContext() instanceof Activity){
            fragment=(Activity)((ContextThemeWrapper)this.getContext()).getBaseContext();
        }
        if (!(fragment instanceof BaseUI)) {
            return null;
        }
        return (BaseUI) fragment;
    }
    /**
     * Needs a `BaseUI` host. If the async pack load yielded null, a one-sticker pack is built so
     * the dialog can still show the sticker.
     */
    private void showStickerDialog(StickerInfo info, StickerPackInfo stickerPackInfo) {
        BaseUI baseUI = getBaseUI();
        if (baseUI == null) {
            return;
        }
        if (stickerPackInfo == null) {
            stickerPackInfo = new StickerPackInfo();
            stickerPackInfo.setStickers(Collections.singletonList(info));
        }
        ShowStickerDialog stickerDialog = new ShowStickerDialog(getContext(), stickerPackInfo, baseUI.getChatId() != null ? baseUI.getChatId() : "");
        stickerDialog.setOnDismissListener(dialog -> onStickerPreviewDismiss(dialog));
        // As with custom emoji, a sticker found in the recent list enables the recent option and
        // select mode in the dialog.
        boolean favorite = RecentEmojiStickerManager.getInstance(userId).hasRecentSticker(info);
        StickerDialogParams showParams = new StickerDialogParams(false, true, true, favorite || isRecentEnabled(), true);
        showParams.setAllowSelectMode(favorite);
        stickerDialog.showWithParams(info, showParams, new AbsShowDialog.SendListener<StickerInfo>() {
            @Override
            @Nullable
            public View getAnchorView() {
                return ViewUtils.getDecorView(AbsVPView.this.getContext());
            }

            @Override
            public void onSelected(StickerInfo info1) {
                // Switches the same dialog to the picked sticker and hides the pack view.
                stickerDialog.getShowParams().setShowViewPack(false);
                stickerDialog.showData(info1);
            }

            @Override
            public void onSend(StickerInfo info1, boolean notify, boolean silent, boolean scheduled) {
                // Routed through `sendSticker` so the immediate and scheduled paths match the
                // panel's own sends.
                sendSticker(info1, notify, silent, scheduled);
            }
        });
    }

    /**
     * Null emojis and hosts without a chat helper are ignored before any loading starts.
     */
    private void loadCustomEmojiPack(RowCustomEmojiPack.RowCustomEmoji customEmoji) {
        if (customEmoji == null) {
            return;
        }
        BaseUI baseUI = getBaseUI();
        if (baseUI == null || baseUI.getChatHelper() == null) {
            return;
        }
        // The dialog opens from the loader callback with the loaded pack, and the pack is passed
        // to the dialog even if it is null.
        GlobalStickerLoader.getCustomEmojiPackAsync(customEmoji.getPackId(), true, sticker -> showCustomEmojiDialog(baseUI, customEmoji, sticker));
    }

    public EmojiPopupWindow getEmojiPopupWindow() {
        return emojiPopupWindow;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Subclasses may call this from `initViews`; the override only delegates to the parent
     * dispatch.
     */
    void initRecyclerView() {
        recyclerView = new AutoScrollRecyclerView(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return super.dispatchTouchEvent(event);
            }
        };
    }

    /**
     * A new helper is created on each attach that has preview enabled. It wraps
     * `getRecyclerView()`, so `initViews` must have created the list by then.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isPreviewEnabled()) {
            previewHelper = new PreviewHelper(getRecyclerView(), true) {
                @Override
                public void onDialogTimeout(@NonNull View view) {
                    // On the status screens the timeout is swallowed, before the parent handling,
                    // so no preview dialog opens.
                    if (AbsVPView.this.getBaseUI() instanceof StatusListActivity || AbsVPView.this.getBaseUI() instanceof StatusEditActivity) {
                        return;
                    }
                    super.onDialogTimeout(view);
                    // Sticker cells load their sticker pack, and `ImageViewEmoji` cells load their
                    // custom-emoji pack; other views only get the parent handling.
                    if (view instanceof StickerCustomEmojiView) {
                        AbsVPView.this.showStickerPreview(((StickerCustomEmojiView) view).getSticker());
                    } else if (view instanceof ImageViewEmoji) {
                        AbsVPView.this.loadCustomEmojiPack(((ImageViewEmoji) view).getCustomEmoji());
                    }
                }
            };
            previewHelper.initPreviewLayout();
        }
    }

    /**
     * Closes a visible popup and the preview layout so neither outlives the detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (emojiPopupWindow != null && emojiPopupWindow.isShowing()) {
            emojiPopupWindow.dismiss();
        }
        if (previewHelper != null) {
            previewHelper.hidePreviewLayout();
        }
    }

    public void setDelegate(EmojiViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The schedule picker defers the send until a time is chosen, and cancelling it sends nothing
     * from here.
     */
    protected void sendSticker(StickerInfo info, boolean notify, boolean silent, boolean scheduled) {
        if (scheduled) {
            ScheduleHelper.showScheduleDialog(getContext(), sendTime -> sendStickerScheduled(info, notify, silent, sendTime));
        } else {
            sendStickerMessage(info, new Item(ChatMessageUtils.buildFlags(notify, silent, false)));
        }
    }

    /**
     * Gives the list its own pool with larger caps for sticker and custom cells; other view types
     * keep the pool's default limit.
     */
    protected void setRecyclerPool() {
        if (recyclerView != null) {
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(TYPE_STICKER, POOL_SIZE_ONE);
            pool.setMaxRecycledViews(TYPE_CUSTOM, POOL_SIZE_TWO);
            recyclerView.setRecycledViewPool(pool);
        }
    }

    /**
     * A null sticker is ignored; otherwise the pack is looked up by the sticker's pid before the
     * dialog opens.
     */
    protected void showStickerPreview(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return;
        }
        GlobalStickerLoader.getStickerPackAsync(stickerInfo.getPid(), true, sticker -> showStickerDialog(stickerInfo, sticker));
    }

    /**
     * Subclasses return true to offer the recent option even for items not yet in the recent list.
     */
    protected boolean isRecentEnabled() {
        return false;
    }

    /**
     * Host callbacks for the panel; `getDialogId` supplies the conversation id for every message
     * built here.
     */
    public interface EmojiViewDelegate {
        void onStickerSelected(View view, StickerInfo sticker, boolean hide);

        void onEmojiSent(Emoji emoji, long time, int processType, String action);

        void onQueryChanged(String query);

        int[] getPositions();

        String getDialogId();
    }

}
