/*
 * Turns the server's reply about the first message after a point into a DeviceMessageBundle for
 * the wrapped callback. The start message id is the smaller of the reply's first message id and
 * the conversation's largest last message id. Local dialog keys for the reply's key version are
 * looked up. With none, the bundle carries the stored sequence pair and no messages. Otherwise the
 * keys are sorted newest first and packed into one ContentKeyPatch, key bundles are fetched for
 * userIds, and SignalKeyBundleCallback finishes the bundle.
 */
package com.im.chat.signal;

import com.zenlenix.database.Conversation;
import com.im.chat.signal.core.SignalPrefs;

import im.DeviceMessage;
import im.DialogKey;
import im.chat.GetFirstMessageAfterResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.whispersystems.libsignal.util.Pair;

class DialogKeyFetchCallback implements Callback2<GetFirstMessageAfterResp> {
    final Callback2 callback;
    final Conversation conversation;
    final String dialogId;
    final SignalManager manager;
    /**
     * Compared with the own user id by SignalKeyBundleCallback to choose the recipient uid, device
     * and key version.
     */
    final long targetUserId;
    final List userIds;


    DialogKeyFetchCallback(SignalManager manager, Conversation conversation, String dialog_id,
            Callback2 callback2, List list, long user_id) {
        this.manager = manager;
        this.conversation = conversation;
        this.dialogId = dialog_id;
        this.callback = callback2;
        this.userIds = list;
        this.targetUserId = user_id;
    }

    @Override
    public void onError(int code) {
        this.callback.onError(code);
    }

    @Override
    public void onSuccess(GetFirstMessageAfterResp getFirstMessageAfterResp) {
        // For example, a first message id of 120 and a conversation maximum of 95 give 95.
        long min = Math.min(getFirstMessageAfterResp.getFirstMessageId(), this.conversation.getLastMessageIdMax());
        int keyVer = getFirstMessageAfterResp.getKeyVer();
        List<DialogKey> dialogKeys = this.manager.keyManager.getLocalDialogKeys(this.dialogId, keyVer);
        if (dialogKeys == null || dialogKeys.size() == 0) {
            Pair<Long, Long> sequencePair = SignalPrefs.getSequencePair(this.manager.userInfo.getUserId(), this.dialogId);
            // The pair's first and second values fill the key version and key iteration slots of
            // the bundle.
            this.callback.onSuccess(new SignalManager.DeviceMessageBundle(this.dialogId, sequencePair.first().longValue(), sequencePair.second().longValue(), min, new ArrayList()));
            return;
        }
        // Newest key version first
        if (dialogKeys.size() > 1) {
            Collections.sort(dialogKeys, (key1, key2) -> compareKeyVer(key1, key2));
        }
        // After the descending sort, index 0 holds the highest key version, which the bundle
        // reports.
        DialogKey dialogKey = dialogKeys.get(0);
        int keyVer2 = dialogKey.getKeyVer();
        int keyIter = dialogKey.getKeyIter();
        DeviceMessage.ContentKeyPatch build = DeviceMessage.ContentKeyPatch.newBuilder().addAllDialogKeys(dialogKeys).build();
        List<Integer> arrayList = new ArrayList<>();
        // intValue keeps only the low 32 bits of each id.
        for (Long l : (List<Long>) this.userIds) {
            arrayList.add(Integer.valueOf(l.intValue()));
        }
        SignalMessageSender.fetchKeyBundles(this.manager.userInfo.getUserId(), arrayList, false, new SignalKeyBundleCallback(this, build, keyVer2, keyIter, min));
    }

    /**
     * Subtracting in reverse order sorts descending: versions 3 and 5 give 2, so the version 5 key
     * comes first.
     */
    private static int compareKeyVer(DialogKey key1, DialogKey key2) {
        return key2.getKeyVer() - key1.getKeyVer();
    }
}
