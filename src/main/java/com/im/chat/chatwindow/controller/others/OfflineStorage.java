/*
 * Sends certain requests and, when one fails, keeps it in a per-account SharedPreferences file so
 * it can be sent again after reconnecting. Each Type knows how to send its payload and how to
 * rebuild it from JSON. upload sends right away through a ReqObserver. On error or exception, the
 * observer saves the payload as JSON mapped to the Type ordinal; on success it removes that entry.
 * On the TCP-CONNECTED event, every saved entry is read, the file is cleared and each entry is
 * sent again, so a retry that fails is saved afresh.
 */
package com.im.chat.chatwindow.controller.others;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.google.android.gms.common.util.BiConsumer;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.reaction.ReactionStorage;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.MyApplication;
import com.lorrotor.utilities.Utilities;

import java.util.Map;

/**
 * 某些动作支持离线存储。
 */
public class OfflineStorage implements ChatEventHost {

    /**
     * The constructor prefixes this with the account id, so accounts never share entries.
     */
    private final String XML_FILE = "com.im.chat.offline_storage.file";
    private final SharedPreferences sp;
    private final int accountId;

    public OfflineStorage(int accountId) {
        this.accountId = accountId;
        onOpen(accountId);
        // Mode 0 is Context.MODE_PRIVATE.
        sp = MyApplication.getInstance4().getSharedPreferences(accountId + "_" + XML_FILE, 0);
    }

    /**
     * Hands each stored key and value, cast to t, to consumer, then clears the whole file. A value
     * of another class makes t.cast throw before the clear is reached.
     */
    private <T> void foreach(@NonNull Class<T> t, @NonNull BiConsumer<String, T> consumer) {
        Map<String, ?> map = sp.getAll(); // Map<String, *>
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            consumer.accept(entry.getKey(), t.cast(entry.getValue()));
        }
        sp.edit().clear().apply();
    }

    // 以序列化后的对象为键、类型序号为值保存
    private void put(@NonNull Type type, @NonNull String value) {
        sp.edit().putInt(value, type.ordinal()).apply();
    }

    private void remove(@NonNull String value) {
        sp.edit().remove(value).apply();
    }

    /**
     * Nothing is stored unless the observer reports a failure.
     */
    public void upload(@NonNull Type type, Object data) {
        type.send(this, data, false);
    }

    @Override
    public void onOpen(int accountId) {
        ChatEventUtils.register(this, accountId);
    }

    @Override
    public void onClose(int accountId) {
        ChatEventUtils.unregister(this, accountId);
    }

    @Override
    public ChatEventBus getEventBus(int accountId) {
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        return ChatEventUtils.getEventPrefix(this, eventType);
    }

    /**
     * Each stored ordinal is mapped back to a Type, and its JSON key is rebuilt into a payload;
     * UNKNOWN types and null pairs are skipped. Example: an entry with value 2 resolves to
     * READ_REACTIONS and is resent as a ReadRequest.
     */
    @ChatSubscribe(eventType = "TCP-CONNECTED")
    public void updateTcpConnected() {
        if (Utilities.isOnMainThread()) {
            Utilities.stage().post(this::updateTcpConnected);
            return;
        }
        foreach(Integer.class, (key, value) -> {
            Type type = Type.typeof(value);
            Pair<Object, Long> tag = type.toObject(key);
            if (!type.equals(Type.UNKNOWN) && tag != null) {
                type.send(this, tag.first, true);
            }
        });
    }

    /**
     * JSON form of a payload, used both as the stored key and to find that key again on success.
     */
    @NonNull
    public static String toStr(@NonNull Object data) {
        return GsonUtils.toJson(data);
    }

    /**
     * When called on the main thread, the write is posted to Utilities.stage() instead.
     */
    protected void save(Type flag, Object data) {
        if (Utilities.isOnMainThread()) {
            Utilities.stage().post(() -> save(flag, data));
            return;
        }
        put(flag, toStr(data));
    }

    @NonNull
    public <T> ReqObserver<T> observer(boolean responseDiscard, Type key, Object obj) {
        return new ReqObserver<>(responseDiscard, obj, key);
    }

    public void release() {
        onClose(accountId);
    }

    /**
     * Tied to one payload and Type, so failure saves exactly that payload and success deletes its
     * entry.
     */
    private class ReqObserver<T> extends TcpReqObserver<T> {

        private final Object target;
        private final Type type;

        public ReqObserver(
                boolean responseDiscard,
                @NonNull Object target,
                Type type
        ) {
            super(responseDiscard);
            this.target = target;
            this.type = type;
        }

        @Override
        public void onError(int code, Packet msg) {
            save(type, target);
        }

        @Override
        public void onException(Throwable throwable, boolean timeout) {
            // Unlike onError, this runs the base handling before saving.
            super.onException(throwable, timeout);
            save(type, target);
        }

        @Override
        public void onSuccess(Object value) {
            // The entry is found by serialising target again, so it is removed only if the payload
            // serialises as it did when saved.
            if (Utilities.isOnMainThread()) {
                Utilities.stage().post(() -> onSuccess(value));
                return;
            }
            remove(toStr(target));
            if (target instanceof OfflineObject) {
                ((OfflineObject) target).onSuccess(value);
            }
        }

        @Override
        public T parseFromPB(Packet packet) throws InvalidProtocolBufferException {
            // Only OfflineObject payloads can parse a reply. Other payloads, a null result or a
            // thrown parse error all give null, and the thrown error is logged first.
            if (!(target instanceof OfflineObject)) {
                return null;
            }
            try {
                Object result = ((OfflineObject) target).parse(packet);
                if (result != null) {
                    return (T) result;
                }
            } catch (Exception e) {
               Utilities.e(e);
            }
            return null;
        }
    }

    /**
     * Implemented by payloads that parse their own reply packet and receive the parsed result on
     * success.
     */
    public interface OfflineObject {

        Object parse(Packet packet) throws InvalidProtocolBufferException;

        void onSuccess(@NonNull Object result);
    }

    /**
     * Per-type operations: cast a payload, send it, and rebuild it from stored JSON paired with
     * the type ordinal.
     */
    interface Processor {

        <T> T castTo(Class<T> t, Object data);

        void send(
                @NonNull OfflineStorage storage,
                @NonNull Object data,
                boolean responseDiscard
        );

        Pair<Object, Long> toObject(@NonNull String serialize);
    }

    /**
     * The ordinal is what gets stored, so reordering or inserting constants would map saved
     * entries to the wrong type.
     */
    public enum Type implements Processor {
        // 未知类型
        UNKNOWN {
            @Override
            public void send(
                    @NonNull OfflineStorage storage,
                    @NonNull Object data,
                    boolean responseDiscard
            ) {
                // empty
            }

            @Override
            public Pair<Object, Long> toObject(@NonNull String serialize) {
                return null;
            }
        },
        SCREEN_CAPTURE {
            @Override
            public void send(
                    @NonNull OfflineStorage storage,
                    @NonNull Object data,
                    boolean responseDiscard
            ) {
                // The payload must be a String. Exceptions here are only logged; nothing is saved
                // for them.
                try {
                    String str = castTo(String.class, data);
                    ReqManager.getInstance(storage.accountId).captureScreen(str,
                            storage.observer(false, SCREEN_CAPTURE, data));
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public Pair<Object, Long> toObject(@NonNull String serialize) {
                return new Pair<>(GsonUtils.fromJson(serialize, String.class), (long) SCREEN_CAPTURE.ordinal());
            }
        },
        READ_REACTIONS {
            @Override
            public void send(
                    @NonNull OfflineStorage storage,
                    @NonNull Object data,
                    boolean responseDiscard
            ) {
                try {
                    ReactionStorage.ReadRequest request = castTo(ReactionStorage.ReadRequest.class, data);
                    ReqManager.getInstance(storage.accountId)
                            .readReactions(
                                    request.dialogId,
                                    request.messageIds,
                                    request.readAll,
                                    request.localTime,
                                    storage.observer(false, READ_REACTIONS, data)
                            );
                } catch (Exception e) {
                    Utilities.e(e);
                }
            }

            @Override
            public Pair<Object, Long> toObject(@NonNull String serialize) {
                return new Pair<>(GsonUtils.fromJson(serialize, ReactionStorage.ReadRequest.class), (long) READ_REACTIONS.ordinal());
            }
        },
        SEND_REACTIONS {
            @Override
            public void send(
                    @NonNull OfflineStorage storage,
                    @NonNull Object data,
                    boolean responseDiscard
            ) {
                try {
                    ReactionStorage.SendRequest request = castTo(ReactionStorage.SendRequest.class, data);
                    // Read back from the store, a request has no ReactionStorage around it for its
                    // answer: the account's makes it again.
                    request = Depot.getRc(storage.accountId).new SendRequest(request.dialogId, request.msgId, request.emoji, request.cancel);
                    // The observer gets the rebuilt request, so that instance is saved, removed or
                    // notified.
                    ReqManager.getInstance(storage.accountId)
                            .sendReactions(
                                    request.dialogId,
                                    request.msgId,
                                    request.emoji,
                                    request.cancel,
                                    storage.observer(false, SEND_REACTIONS, request)
                            );
                } catch (Exception e) {
                    Utilities.e(e);
                }
            }

            @Override
            public Pair<Object, Long> toObject(@NonNull String serialize) {
                return new Pair<>(GsonUtils.fromJson(serialize, ReactionStorage.SendRequest.class), (long) SEND_REACTIONS.ordinal());
            }
        };

        /**
         * Linear search over the constants; for example, 3 returns SEND_REACTIONS and an
         * out-of-range 9 returns UNKNOWN.
         */
        @SuppressLint("NoHardKeywords")
        @NonNull
        public static Type typeof(int index) {
            for (Type type : Type.values()) {
                if (type.ordinal() == index) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Shared by all constants; delegates to TypeCasts, passing this type.
         */
        @Override
        public <T> T castTo(Class<T> t, Object data) {
            return (T) TypeCasts.castTo(this, t, data);
        }
    }
}
