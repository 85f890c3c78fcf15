/*
 * Plain holder classes carried as event payloads, each storing its constructor arguments in public
 * or package-private fields without validating them. Lists, arrays and messages are kept by
 * reference, so a sender that changes a list after posting changes what every subscriber reads.
 * Several constructors take their arguments in a different order from the field declarations, and
 * a few classes have overloaded constructors whose shorter forms leave a field at its default
 * value; both cases are noted where they occur.
 */
package com.im.chat.message.imMsgCenter.EventManage;

import android.util.Pair;

import app.item.Item;

import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgActionEnum;
import com.im.chat.message.imMsgCenter.MsgManager.SendMsgData;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.FileEventContent;
import com.im.model.ServerData.ServerData_messageBean;

import im.MessageId;

import java.util.List;

public class MessageEventData {

    //eventbus中传递的对象类 用来提供事件回调中的数据

    public static class TextData {
        public String text;
        public long time;
        public String uuid;
        public boolean pinned;

        public TextData(String text, long time, String uuid, boolean pinned) {
            this.text = text;
            this.time = time;
            this.uuid = uuid;
            this.pinned = pinned;
        }
    }

    /**
     * The constructor takes the message first and the success flag second, the reverse of the
     * field order, and any pairing of a null or non-null message with either flag is accepted.
     */
    public static class MessageResult {
        public boolean success;
        public DefaultImplMessage message;

        public MessageResult(DefaultImplMessage message, boolean success) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * loaded and total are not checked against each other, so a reader computing a fraction, such
     * as 512 of 2048 giving 0.25, must guard against a total of 0 and against loaded exceeding
     * total.
     */
    public static class ProgressInfo {
        public String key;
        public long loaded;
        public long total;
        public long updated;

        public ProgressInfo(String key, long loaded, long total, long updated) {
            this.key = key;
            this.loaded = loaded;
            this.total = total;
            this.updated = updated;
        }
    }

    public static class BooleanPair {
        public boolean ready;
        public boolean synced;

        public BooleanPair(boolean ready, boolean synced) {
            this.ready = ready;
            this.synced = synced;
        }
    }

    /**
     * members is stored by reference, and hasMore and cursor are independent, so nothing requires
     * a non-null cursor when hasMore is true.
     */
    public static class MemberListInfo {
        public List<String> members;
        public boolean hasMore;
        public String cursor;

        public MemberListInfo(List<String> members, boolean hasMore, String cursor) {
            this.members = members;
            this.hasMore = hasMore;
            this.cursor = cursor;
        }
    }

    /**
     * Each entry is an android.util.Pair read through first and second; second is a boxed Long, so
     * unboxing one that is null throws NullPointerException.
     */
    public static class RecentUserList {
        public List<Pair<String, Long>> entries;

        public RecentUserList(List<Pair<String, Long>> entries) {
            this.entries = entries;
        }
    }

    /**
     * Same entry shape and null rule as RecentUserList; the separate class only lets subscribers
     * tell the lists apart by type.
     */
    public static class MutedUserList {
        public List<Pair<String, Long>> entries;

        public MutedUserList(List<Pair<String, Long>> entries) {
            this.entries = entries;
        }
    }

    public static class NamedFlag {
        public String name;
        public boolean enabled;

        public NamedFlag(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }
    }

    /**
     * Same entry shape and null rule as RecentUserList, kept as its own type for the same reason
     * as MutedUserList.
     */
    public static class BlockedUserList {
        public List<Pair<String, Long>> entries;

        public BlockedUserList(List<Pair<String, Long>> entries) {
            this.entries = entries;
        }
    }

    /**
     * Has no constructor, so a new instance starts with pending and synced false and timestamp 0
     * until the sender assigns the fields.
     */
    public static class SyncStatus {
        public boolean pending;
        public boolean synced;
        public long timestamp;
    }

    /**
     * The constructor order matches the field order: read flag, user id, then time.
     */
    public static class ReadReceipt {
        public boolean read;
        public String userId;
        public long time;

        public ReadReceipt(boolean read, String userId, long time) {
            this.read = read;
            this.userId = userId;
            this.time = time;
        }
    }

    /**
     * messages is the caller's list, stored by reference; an empty list is accepted and nothing
     * checks that the messages belong to groupId.
     */
    public static class GroupMessageBatch {
        public String groupId;
        public List<DefaultImplMessage> messages;

        public GroupMessageBatch(String groupId, List<DefaultImplMessage> messages) {
            this.groupId = groupId;
            this.messages = messages;
        }
    }

    /**
     * The constructor takes targetId, time and action in that order, although action is declared
     * first.
     */
    public static class MsgAction {
        public MsgActionEnum action;
        public String targetId;
        public long time;

        public MsgAction(String targetId, long time, MsgActionEnum action) {
            this.action = action;
            this.targetId = targetId;
            this.time = time;
        }
    }

    public static class TextVersion {
        public String text;
        public int version;
        public String source;

        public TextVersion(String text, int version, String source) {
            this.text = text;
            this.version = version;
            this.source = source;
        }
    }

    public static class TimedEntry {
        public String key;
        public long time;
        public boolean enabled;

        public TimedEntry(String key, long time, boolean enabled) {
            this.key = key;
            this.time = time;
            this.enabled = enabled;
        }
    }

    /**
     * The three strings are stored in argument order with no meaning attached here, so sender and
     * receiver must agree on which position holds what.
     */
    public static class TextTriple {
        public String first;
        public String second;
        public String third;

        public TextTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * members is stored by reference and may be empty; expanded is independent of whether the list
     * has entries.
     */
    public static class ListGroup {
        public String groupName;
        public List<String> members;
        public boolean expanded;

        public ListGroup(String groupName, List<String> members, boolean expanded) {
            this.groupName = groupName;
            this.members = members;
            this.expanded = expanded;
        }
    }

    /**
     * The constructor has no uuid parameter; that field is filled from the message instead.
     */
    public static class FileUploadTask {
        public String fileName;
        public DefaultImplMessage message;
        public String uuid;
        public FileEventContent uploader;
        public boolean started;

        public FileUploadTask(String fileName, DefaultImplMessage message, FileEventContent uploader, boolean started) {
            this.fileName = fileName;
            this.message = message;
            // Read once from message, so message must be non-null or construction throws
            // NullPointerException, and uuid keeps this value even if the message's uuid changes
            // later.
            this.uuid = message.getUuid();
            this.uploader = uploader;
            this.started = started;
        }
    }

    /**
     * path, url and transfer are stored as given; nothing requires either path or url to be set,
     * and active is independent of them.
     */
    public static class FileTransferInfo {
        public String path;
        public String url;
        public FileEventContent transfer;
        public boolean active;

        public FileTransferInfo(String path, String url, FileEventContent transfer, boolean active) {
            this.path = path;
            this.url = url;
            this.transfer = transfer;
            this.active = active;
        }
    }

    public static class ServerMessageHolder {
        public String key;
        /**
         * Package-private, so only classes in this package can read the server message back, while
         * key stays public.
         */
        ServerData_messageBean serverMessage;

        public ServerMessageHolder(String key, ServerData_messageBean serverMessage) {
            this.key = key;
            this.serverMessage = serverMessage;
        }
    }

    public static class MessageIdList {
        public String chatId;
        public List<Long> messageIds;
        /**
         * Boxed so it can stay null: the two-argument constructor leaves it null, and a reader
         * that unboxes it into a long then throws NullPointerException.
         */
        public Long lastId;

        public MessageIdList(String chatId, List<Long> messageIds) {
            this.chatId = chatId;
            this.messageIds = messageIds;
        }

        public MessageIdList(String chatId, List<Long> messageIds, Long lastId) {
            this.chatId = chatId;
            this.messageIds = messageIds;
            this.lastId = lastId;
        }
    }

    public static class NameTime {
        public String name;
        public long time;

        public NameTime(String name, long time) {
            this.name = name;
            this.time = time;
        }
    }

    /**
     * exclusive and negated are independent flags; items is stored by reference and may be empty.
     */
    public static class FilterSpec {
        public List<String> items;
        public boolean exclusive;
        public boolean negated;

        public FilterSpec(List<String> items, boolean exclusive, boolean negated) {
            this.items = items;
            this.exclusive = exclusive;
            this.negated = negated;
        }
    }

    /**
     * ids is stored by reference; an empty list is accepted.
     */
    public static class MessageIdBatch {
        public List<MessageId> ids;

        public MessageIdBatch(List<MessageId> ids) {
            this.ids = ids;
        }
    }

    /**
     * (dialog id, message id) pairs whose read receipt another device has sent.
     */
    public static class ReceiptSentBatch {
        public List<Pair<String, Long>> messages;

        public ReceiptSentBatch(List<Pair<String, Long>> messages) {
            this.messages = messages;
        }
    }

    /**
     * (dialog id, message id) pairs of lotteries another device has joined.
     */
    public static class LotteryParticipatedBatch {
        public List<Pair<String, Long>> messages;

        public LotteryParticipatedBatch(List<Pair<String, Long>> messages) {
            this.messages = messages;
        }
    }

    /**
     * (dialog id, message id) pairs another device has deleted.
     */
    public static class DeletedMessageBatch {
        public List<Pair<String, Long>> messages;

        public DeletedMessageBatch(List<Pair<String, Long>> messages) {
            this.messages = messages;
        }
    }

    public static class KeyValueLong {
        public String key;
        public long value;

        public KeyValueLong(String key, long value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Carries both the SendMsgData list and the built messages for one send, plus startId and
     * endId; nothing checks that the two lists have the same length or order.
     */
    public static class SendMsgRequest {
        public List<SendMsgData> sendDataList;
        public List<DefaultImplMessage> messages;
         public String chatId;
         public String peerId;
        public SessionTypeEnum sessionType;
        public long timestamp;
        public Item callback;
        public long startId;
        public long endId;

        public SendMsgRequest(List<SendMsgData> sendDataList, List<DefaultImplMessage> messages, String chatId, String peerId, SessionTypeEnum sessionType, long timestamp, Item callback) {
            // Delegates with startId and endId both -1; for example, timestamp 42 passed here is
            // stored as timestamp 42 with startId -1 and endId -1.
            this(sendDataList, messages, chatId, peerId, sessionType,-1,-1, timestamp, callback);
        }
        /**
         * Here the three longs come in the order startId, endId, timestamp, while the short form
         * takes timestamp alone, so a swapped pair compiles and only shows up as wrong values.
         */
        public SendMsgRequest(List<SendMsgData> sendDataList, List<DefaultImplMessage> messages, String chatId, String peerId, SessionTypeEnum sessionType,long startId, long endId, long timestamp, Item callback) {
            this.sendDataList = sendDataList;
            this.messages = messages;
            this.chatId = chatId;
            this.peerId = peerId;
            this.sessionType = sessionType;
            this.timestamp = timestamp;
            this.callback = callback;
            this.startId = startId;
            this.endId = endId;
        }
    }

    /**
     * Same fields as SendMsgRequest without startId and endId, with one constructor whose argument
     * order matches SendMsgRequest's short form.
     */
    public static class SendMsgTask {
        public List<SendMsgData> sendDataList;
        public List<DefaultImplMessage> messages;
        public String chatId;
        public String peerId;
        public SessionTypeEnum sessionType;
        public long timestamp;
        public Item callback;

        public SendMsgTask(List<SendMsgData> sendDataList, List<DefaultImplMessage> messages, String chatId, String peerId, SessionTypeEnum sessionType, long timestamp, Item callback) {
            this.sendDataList = sendDataList;
            this.messages = messages;
            this.chatId = chatId;
            this.peerId = peerId;
            this.sessionType = sessionType;
            this.timestamp = timestamp;
            this.callback = callback;
        }
    }

    public static class MsgSyncRequest {
        public boolean fromLocal;
        public List<DefaultImplMessage> messages;
        public String chatId;
        public List<Long> ids;
        /**
         * Only the five-argument constructor sets this; the four-argument form leaves it false.
         */
        public boolean silent;

        public MsgSyncRequest(boolean fromLocal, List<DefaultImplMessage> messages, String chatId, List<Long> ids) {
            this.fromLocal = fromLocal;
            this.messages = messages;
            this.chatId = chatId;
            this.ids = ids;
        }

        public MsgSyncRequest(boolean fromLocal, List<DefaultImplMessage> messages, String chatId, List<Long> ids, boolean silent) {
            this.fromLocal = fromLocal;
            this.messages = messages;
            this.chatId = chatId;
            this.ids = ids;
            this.silent = silent;
        }
    }

    public static class TaggedMessage {
        public DefaultImplMessage message;
        public String tag;

        public TaggedMessage(DefaultImplMessage message, String tag) {
            this.message = message;
            this.tag = tag;
        }
    }

    public static class FlaggedMessage {
        public boolean flag;
        public DefaultImplMessage message;

        public FlaggedMessage(boolean flag, DefaultImplMessage message) {
            this.flag = flag;
            this.message = message;
        }
    }

    public static class OptionalMessage {
        public DefaultImplMessage message;
        /**
         * Initialised to false so the one-argument constructor yields notify false; the
         * two-argument constructor overwrites it.
         */
        public boolean notify = false;

        public OptionalMessage(DefaultImplMessage message) {
            this.message = message;
        }

        public OptionalMessage(DefaultImplMessage message, boolean notify) {
            this.message = message;
            this.notify = notify;
        }
    }

    /**
     * read and deleted are independent, so a state with both true is accepted.
     */
    public static class MessageState {
        public DefaultImplMessage message;
        public boolean read;
        public boolean deleted;

        public MessageState(DefaultImplMessage message, boolean read, boolean deleted) {
            this.message = message;
            this.read = read;
            this.deleted = deleted;
        }
    }

    public static class MessageStatus {
        public DefaultImplMessage message;
        public boolean checked;

        public MessageStatus(DefaultImplMessage message, boolean checked) {
            this.message = message;
            this.checked = checked;
        }
    }

    public static class SendDataWrapper {
       /**
        * Package-private, so only code in this package can read the wrapped data back.
        */
       SendMsgData sendData;

        public SendDataWrapper(SendMsgData sendData) {
            this.sendData = sendData;
        }
    }

    /**
     * All fields are package-private. The constructor takes sequence before timestamp, both long,
     * then type, text and payload; payload is kept by reference, so changing the array after
     * construction changes what readers see.
     */
    public static class BinarySendRequest {
        List<SendMsgData> sendDataList;
        int type;
        String text;
        byte[] payload;
        long timestamp;
        long sequence;

        public BinarySendRequest(List<SendMsgData> sendDataList, long sequence, long timestamp, int type, String text, byte[] payload) {
            this.sendDataList = sendDataList;
            this.timestamp = timestamp;
            this.type = type;
            this.text = text;
            this.payload = payload;
            this.sequence = sequence;
        }
    }

    /**
     * Unlike BinarySendRequest, this constructor takes timestamp before offset; both are long, so
     * copying the argument order from the other class swaps them without a compile error.
     */
    public static class BinarySendTask {
        SendMsgData sendData;
        long offset;
        long timestamp;
        int type;
        String text;
        byte[] payload;

        public BinarySendTask(SendMsgData sendData, long timestamp, long offset, int type, String text, byte[] payload) {
            this.sendData = sendData;
            this.offset = offset;
            this.type = type;
            this.text = text;
            this.payload = payload;
            this.timestamp = timestamp;
        }
    }
}
