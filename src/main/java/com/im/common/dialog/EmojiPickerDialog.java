/*
 * Fills the whole window with a frame and pins an emoji panel of fixed height to its bottom, so a
 * tap on the bare frame above the panel dismisses the dialog. The panel reports picks through a
 * delegate created in onCreate. Each handler records the pick as recent for the current user id,
 * calls the listener read at that moment, then dismisses. Because the field is read per pick,
 * setOnInputListener works whether it is called before or after show. On dismiss the panel is told
 * it was hidden.
 */
package com.im.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.zenlenix.database.RowCustomEmojiPack;
import com.im.R;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.main.CurrentUser;

/**
 * Full-screen dialog with an emoji/sticker panel at the bottom. A pick is
 * stored as recent, forwarded to the listener and closes the dialog.
 */
public class EmojiPickerDialog extends BaseDialog {

    /**
     * One callback per pick kind: a plain emoji key, a custom emoji from a set, or a sticker.
     */
    public interface EmojiPickerListener {
        void onEmojiSelected(String key);

        void onCustomEmojiSelected(Emoji emoji, long emojiSetId, int emojiIndex, String customEmojiId);

        void onStickerSelected(StickerInfo info, boolean addAgain);
    }

    /**
     * Read by the delegate handlers at pick time; when null, picks are still recorded as recent
     * and the dialog still closes.
     */
    private EmojiPickerListener listener;

    public EmojiPickerDialog(@NonNull Context context) {
        super(context, R.style.Dialog_FullScreen);
    }

    private void onBackgroundClick(View view) {
        dismiss();
    }

    //region ========================= Lifecycle ==========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window is bottom-gravity and is later stretched to full size, so the frame covers
        // the screen.
        if (window != null) window.setGravity(Gravity.BOTTOM);

        FrameLayout root = new FrameLayout(getContext());
        EmojiPanelView emojiView = new EmojiPanelView(
                getContext(),
                new EmojiPanelConfig.FullPanelConfig(true, false, true, true),
                new EmojiPanelConfig.StickerPanelConfig(),
                new EmojiPanelConfig.CustomPanelConfig(false),
                300);

        // The panel height comes from the dp_320 dimension while the frame fills the window; the
        // space above the panel is the tap-to-close area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.dp_320));
        params.gravity = Gravity.BOTTOM;
        root.addView(emojiView, params);
        setContentView(root);

        // Set after setContentView so the window, and with it the root frame, spans the whole
        // screen rather than wrapping the panel.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        root.setOnClickListener(this::onBackgroundClick);

        emojiView.setDelegate(new AbsVPView.EmojiViewDelegate() {
            @Override
            public void onQueryChanged(String key) {
                // The /DEL key is ignored entirely: nothing is stored, the listener is not called
                // and the dialog stays open.
                if (TextUtils.equals(key, "/DEL")) return;
                RecentEmojiStickerManager.getInstance(CurrentUser.getUserId())
                        .addRecentEmoji(new Recent.Emoji(key));
                // The field is read once so the null check and the call see the same listener.
                EmojiPickerListener l = listener;
                if (l != null) l.onEmojiSelected(key);
                dismiss();
            }

            @Override
            public void onEmojiSent(Emoji emoji, long emojiSetId, int emojiIndex, String customEmojiId) {
                // Custom picks are stored as recent through a custom emoji row; the int cast keeps
                // only the low 32 bits of the long set id.
                RowCustomEmojiPack.RowCustomEmoji recentEntry = new RowCustomEmojiPack.RowCustomEmoji();
                recentEntry.setPackId((int) emojiSetId);
                recentEntry.setEmoji(customEmojiId);
                recentEntry.setEmojiId(emojiIndex);
                RecentEmojiStickerManager.getInstance(CurrentUser.getUserId())
                        .addRecentEmoji(new Recent.Emoji(recentEntry));
                EmojiPickerListener l = listener;
                if (l != null) l.onCustomEmojiSelected(emoji, emojiSetId, emojiIndex, customEmojiId);
                dismiss();
            }

            @Override
            public void onStickerSelected(View view, StickerInfo sticker, boolean addAgain) {
                // Unlike the two emoji paths, the sticker is handed to the listener before it is
                // added to recents.
                EmojiPickerListener l = listener;
                if (l != null) l.onStickerSelected(sticker, addAgain);
                RecentEmojiStickerManager.getInstance(CurrentUser.getUserId()).addRecentSticker(sticker);
                dismiss();
            }

            @Override
            public int[] getPositions() {
                // Panel positions are computed by the padding helper from this delegate.
                return EmojiPanelPadding.computePadding(this);
            }

            @Override
            public String getDialogId() {
                return "";
            }
        });

        // The lambda keeps a reference to the panel so it can be notified after the dialog closes,
        // whatever closed it.
        setOnDismissListener(dialog -> onDismissCleanup(emojiView, dialog));
    }

    //endregion

    //region ========================= Public API =========================
    /** Replaces the listener; null disables callback dispatch. */
    public void setOnInputListener(EmojiPickerListener l) {
        this.listener = l;
    }

    //endregion

    //region ========================= Helpers ============================
    private static void onDismissCleanup(EmojiPanelView emojiView, DialogInterface dialog) {
        emojiView.onPanelHidden();
    }

    //endregion
}
