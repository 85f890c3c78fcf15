/*
 * Shows a list dialog of mute durations taken from the mute_durations string array, and appends an
 * unmute entry when mode is 1 and the conversation is muted. A choice goes to the account's
 * conversation store through syncConversation, with a mute flag and a duration. When the store
 * calls back, the callback receives the muted flag and mute end as read from the conversation at
 * that moment. setMode has to be called before show to affect the list, while the callback is read
 * only when the store completes.
 */
package com.im.chat.recent.mute;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.im.R;
import com.im.chat.recent.ConversationRouter;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;

/**
 * Mutes a chat for an hour, eight hours, two days or for ever. In mode 1 (a chat's settings page)
 * a muted chat can also be unmuted here. The callback hears the new state (muted, muted until).
 */
public class MuteSelectDialog {
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * The tapped position indexes this array: 0 is one hour, 1 is eight hours, 2 is 48 hours, all
     * in milliseconds, and 3 is Long.MAX_VALUE.
     */
    private static final long[] DURATIONS = {HOUR, 8 * HOUR, 48 * HOUR, Long.MAX_VALUE};

    private final Context context;
    private final Conversation conversation;
    private int mode;
    private CallbackUtils.BiCallback<Boolean, Long> callback;

    public MuteSelectDialog(Context context, Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }

    public MuteSelectDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MuteSelectDialog setCallback(CallbackUtils.BiCallback<Boolean, Long> callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        boolean canUnmute = mode == 1 && conversation.isMuted();
        String[] items = context.getResources().getStringArray(R.array.mute_durations);
        if (canUnmute) {
            String[] withUnmute = new String[items.length + 1];
            System.arraycopy(items, 0, withUnmute, 0, items.length);
            withUnmute[items.length] = context.getString(R.string.str_un_mute);
            items = withUnmute;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_mute)
                .setItems(items, (dialog, which) -> apply(which < DURATIONS.length, which < DURATIONS.length ? DURATIONS[which] : 0))
                .show();
    }

    private void apply(boolean mute, long duration) {
        ConversationRouter.getConversationStore(conversation.getUserId()).syncConversation(conversation, mute, duration,
                () -> {
                    // With no callback set, the store change still happens but nobody hears about
                    // it.
                    if (callback != null) {
                        callback.accept(conversation.isMuted(), conversation.getMuteUntil());
                    }
                });
    }
}
