/*
 * Turns a map of changed preference entries into protobuf SharedPreference records and sends them
 * for one account in a single batch request through ReqManager. Each map key becomes the record
 * key, and its pair supplies the value string and the last-updated time. The observer maps the
 * outcome to a boolean for the caller: true from onSuccess, false from both the error path and the
 * exception path.
 */
package com.im.chat.recent.folder;

import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpDefaultReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.zenlenix.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import im.SharedPreference;
import im.misc.UpdateSharedPreferencesV2Resp;

/**
 * Sends the changed folders (key → JSON, change time; an empty JSON deletes the folder) and the
 * folder order ("dialog_folder_order") to the server as shared preferences, in one request.
 */
public final class FolderPreferenceSync {
    private FolderPreferenceSync() {
    }

    public static void syncFolders(long userId, Map<String, Pair<String, Long>> changes, CallbackUtils.Callback2<Boolean> callback) {
        List<SharedPreference> prefs = new ArrayList<>();
        for (Map.Entry<String, Pair<String, Long>> change : changes.entrySet()) {
            // Only the exact key "dialog_folder_order" is typed DIALOG_FOLDER_ORDER; every other
            // key, including an empty one, is typed DIALOG_FOLDER.
            boolean order = "dialog_folder_order".equals(change.getKey());
            // An empty map is not checked for, so it still sends a request, with an empty list.
            prefs.add(SharedPreference.newBuilder()
                    .setType(order ? SharedPreference.Type.DIALOG_FOLDER_ORDER : SharedPreference.Type.DIALOG_FOLDER)
                    .setKey(change.getKey())
                    .setValue(change.getValue().first)
                    .setLastUpdated(change.getValue().second)
                    .build());
        }
        ReqManager.getInstance(userId).updateSharedPreferencesBatch(prefs, new TcpDefaultReqObserver<UpdateSharedPreferencesV2Resp>(false) {
            @Override
            public UpdateSharedPreferencesV2Resp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                // The response is read from the packet content; a malformed body throws
                // InvalidProtocolBufferException out of this method.
                return UpdateSharedPreferencesV2Resp.parseFrom(packet.getContent());
            }

            @Override
            public void onSuccess(UpdateSharedPreferencesV2Resp resp) {
                callback.onCallBack(true);
            }

            @Override
            public void onError(int code, Packet packet) {
                // The base observer handles the error first, and only then does the caller hear
                // false; the exception path below keeps the same order.
                super.onError(code, packet);
                callback.onCallBack(false);
            }

            @Override
            public void onException(Throwable e, boolean canRetry) {
                super.onException(e, canRetry);
                callback.onCallBack(false);
            }
        });
    }
}
