/*
 * Per-owner entry point to message full-text search, kept as one instance per owner id in a
 * concurrent map. Writes and deletes go either to the owner's UserSearchStore or to a SearchEngine
 * that queues them on background loops. The choice depends on whether the dialog id is a keyword
 * of the MessageSearchStore given through setDao. Searches wrap single values into filter lists
 * and call the engine's blocking query, while queryDialogCounts answers through a callback. setDao
 * must be called before any method that reads dao, and release removes the instance from the map.
 */
package com.zenlenix.database.search;

import android.text.TextUtils;

import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.search.data.DialogCountResultBean;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.tasks.Task2;
import com.zenlenix.database.search.tempStore.UserSearchStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchApi {
    public static final int MAX_COUNT = 8;
    private static final   long                                     NO_ID;
    /**
     * Maps each owner id to its SearchApi; getInstance adds entries and release removes them.
     */
    private static final   ConcurrentHashMap<Long, SearchApi>       INSTANCES;
    /**
     * Integer codes of the FtsMsgType kinds counted as media, filled once in the static block.
     */
    public static          List<Integer>                            MEDIA_TYPES;
    /**
     * Keyword store read by hasDialog, isSearchDialog and getDialogIds; it is null until setDao
     * and after release.
     */
    private                MessageSearchStore                       dao;
    private volatile       boolean                                  initialized;
    private volatile       SearchEngine                             engine;
    /**
     * Owner id this instance serves; release resets it to 0.
     */
    private                long                                     ownerId;

    /**
     * Rejects ids of 0 or less, then builds the engine under the id's decimal string; for example,
     * uid 42 gives engine user id "42".
     */
    private SearchApi(long uid) {
        this.initialized = false;
        this.engine = null;
        if (uid <= 0L) {
            throw new IllegalArgumentException("bad init params");
        }
        this.ownerId = uid;
        if (!this.initialized) {
            this.engine = new SearchEngine(uid + "");
            this.initialized = true;
        }
    }

    /**
     * The unsynchronized containsKey check skips the lock on the common path. The check is
     * repeated under the class lock so two threads cannot both construct an instance for one id.
     * Negative ids return null, but 0 passes this check and the constructor throws
     * IllegalArgumentException.
     */
    public static SearchApi getInstance(long uid) {
        if (uid < 0L) {
            return null;
        }
        ConcurrentHashMap<Long, SearchApi> instances = INSTANCES;
        if (!instances.containsKey(uid)) {
            synchronized (SearchApi.class) {
                if (!instances.containsKey(uid)) {
                    SearchApi searchApi = new SearchApi(uid);
                    instances.put(uid, searchApi);
                }
            }
        }
        return instances.get(uid);
    }

    /**
     * Null data or an empty dialog id is ignored. Dialogs in the dao keyword store go to the
     * owner's UserSearchStore; any other dialog becomes an insert record on the engine write
     * queue, with the flag passed on as its low-priority choice.
     */
    public void addSearchData(SearchData searchData, final boolean isLowPriorityData) {
        if (searchData == null || TextUtils.isEmpty(searchData.getDialogId())) {
            return;
        }
        if (this.hasDialog(searchData.getDialogId())) {
            UserSearchStore.getInstance(this.ownerId).saveMessage(searchData, isLowPriorityData);
            return;
        }
        this.engine.addSearchRecord(searchData, isLowPriorityData);
    }

    public void addSearchDataList(List<SearchData> list, final boolean isLowPriorityData) {
        if (list != null && list.size() > 0) {
            // The first element alone decides where the whole list goes. An item marked
            // isFromAgentIndex sends the list to the engine even when its dialog is in the keyword
            // store.
            if (this.hasDialog(list.get(0).getDialogId()) && !list.get(0).isFromAgentIndex) {
                UserSearchStore.getInstance(this.ownerId).saveMessages(list, isLowPriorityData);
            } else {
                this.engine.addSearchRecords(list, isLowPriorityData);
            }
        }
    }

    /**
     * Routes the same way as addSearchDataList, but the engine path queues one DataTask that
     * reports to the callback. On the UserSearchStore path the callback is not passed on, and the
     * items are saved at normal priority.
     */
    public void addSearchDataWithCallback(List<SearchData> list, SearchCallback callback) {
        if (list != null && list.size() > 0) {
            if (this.hasDialog(list.get(0).getDialogId()) && !list.get(0).isFromAgentIndex) {
                UserSearchStore.getInstance(this.ownerId).saveMessages(list, false);
            } else {
                this.engine.addDataTask(list, callback);
            }
        }
    }

    /**
     * Forwards to the engine's query-loop cancel with the dialog id as key; queued writes are not
     * touched.
     */
    public void clearDialog(String dialogId) {
        this.engine.cancel(dialogId);
    }

    /**
     * The engine delete is always queued. The UserSearchStore copy is deleted as well when
     * isSearchDialog returns true.
     */
    public void deleteSearchData(SearchData searchData) {
        if (this.engine != null && searchData != null) {
            this.engine.deleteSearchRecord(searchData, false);
            if (this.isSearchDialog(searchData.getDialogId())) {
                UserSearchStore.getInstance(this.ownerId).deleteMessage(searchData);
            }
        }
    }

    public void deleteByUuid( String dialogId,  String uuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) {
            return;
        }
        // Builds a SearchData carrying only the dialog id and UUID that identify the message to
        // delete.
        SearchData data = new SearchData();
        data.setDialogId(dialogId);
        data.mUUID = uuid;
        this.deleteSearchData(data);
    }

    public void deleteDialog( String dialogId) {
        this.deleteDialogBefore(dialogId, (Long) null);
    }

    /**
     * Empty ids are ignored. A null lowerTime is forwarded as is, and the engine records it for
     * the migrator as Long.MAX_VALUE.
     */
    public void deleteDialogBefore( String dialogId, Long lowerTime) {
        if (this.engine != null && !TextUtils.isEmpty(dialogId)) {
            this.engine.deleteDialog(dialogId, lowerTime);
            if (this.isSearchDialog(dialogId)) {
                UserSearchStore.getInstance(this.ownerId).trimDialog(dialogId, lowerTime);
            }
        }
    }

    /**
     * Asynchronous: the engine's query loop delivers results to callback, submitted under the from
     * tag. roomIds fill the engine's escapedIds slot.
     */
    public void queryDialogCounts( String from,  String keyword,  List<String> dialogIds, Long lowerTime, Long upperTime,  List<Long> senderIds,  List<Long> roomIds,  List<FtsMsgType> msgTypes,  Task2.CompleteCallback<List<DialogCountResultBean>> callback) {
        this.engine.queryDialogCounts(this.ownerId, from, keyword, dialogIds, lowerTime, upperTime, senderIds, roomIds, msgTypes, callback);
    }

    /**
     * Returns -1 when isSearchDialog is true for the dialog; otherwise it delegates with no type
     * filter, and that method runs the same check again.
     */
    public long countByDialog( String from,  String dialogId,  String keyword, Long lowerTime) {
        if (this.isSearchDialog(dialogId)) {
            return -1L;
        }
        return this.countByDialogAndType(from, dialogId, keyword, lowerTime, (FtsMsgType) null);
    }

    /**
     * Blocks the calling thread until the engine's count task reports back; no upper time or
     * sender bound is applied.
     */
    public long countByDialogAndType( String from,  String dialogId,  String keyword, Long lowerTime, FtsMsgType msgType) {
        if (this.isSearchDialog(dialogId)) {
            return -1L;
        }
        return this.engine.countByDialog(from, dialogId, keyword, lowerTime, msgType, (Long)null, (Long)null);
    }

    public List<String> getDialogIds() {
        return this.dao.getKeywords();
    }

    /**
     * Answers with the result of dao.removeKeyword for the id, so each branch on it calls that
     * store method, and countByDialog calls it twice.
     */
    public boolean isSearchDialog( String dialogId) {
        return this.dao.removeKeyword(dialogId);
    }

    /**
     * Membership test against the dao keyword store; when it is true, the add methods route to
     * UserSearchStore.
     */
    public boolean hasDialog( String dialogId) {
        return this.dao.containsKeyword(dialogId);
    }

    /**
     * Works like deleteSearchData: an update record is always queued on the engine, and the
     * UserSearchStore copy is also updated when isSearchDialog returns true.
     */
    public void updateSearchData(SearchData searchData) {
        if (this.engine != null && searchData != null) {
            this.engine.updateSearchRecord(searchData, false);
            if (this.isSearchDialog(searchData.getDialogId())) {
                UserSearchStore.getInstance(this.ownerId).updateMessage(searchData);
            }
        }
    }

    /**
     * Wraps each single filter into a one-element list and leaves absent ones null. uid must be
     * decimal text: "42" gives senderIds [42], "0" or "-5" give no sender filter, and non-numeric
     * text makes Long.valueOf throw NumberFormatException.
     */
    public List<SearchData> searchByKeyword( String from,  String dialogId,  String keyword,  FtsMsgType msgType,  String uid, Long lowerTime, Long upperTime,  Integer limit) {
        List<String> dialogIds = null;
        if (dialogId != null) {
            dialogIds = new ArrayList<>();
            dialogIds.add(dialogId);
        }
        List<FtsMsgType> msgTypes = null;
        if (msgType != null) {
            msgTypes = new ArrayList<>();
            msgTypes.add(msgType);
        }
        List<Long> senderIds = null;
        if (uid != null && Long.valueOf(uid) > 0L) {
            senderIds = new ArrayList<>();
            senderIds.add(Long.valueOf(uid));
        }
        return this.searchInternal(from, dialogIds, keyword, msgTypes, senderIds, (List)null, lowerTime, upperTime, limit);
    }

    /**
     * Filters by one dialog and keyword. The uid argument is forwarded in searchInternal's
     * lowerTime slot, with no upper bound and no type or sender filter.
     */
    public List<SearchData> searchByUser( String from,  String dialogId,  String keyword, Long uid,  Integer limit) {
        List<String> dialogIds = null;
        if (dialogId != null) {
            dialogIds = new ArrayList<>();
            dialogIds.add(dialogId);
        }
        return this.searchInternal(from, dialogIds, keyword, (List)null, (List)null, (List)null, uid, (Long)null, limit);
    }

    /**
     * Parses uid the same way as searchByKeyword. The upperTime argument is forwarded in
     * searchInternal's lowerTime slot, and the upper bound slot is null.
     */
    public List<SearchData> searchByDialog( String from,  String dialogId,  String keyword,  String uid, Long upperTime,  Integer limit) {
        List<String> dialogIds = null;
        if (dialogId != null) {
            dialogIds = new ArrayList<>();
            dialogIds.add(dialogId);
        }
        List<Long> senderIds = null;
        if (uid != null && Long.valueOf(uid) > 0L) {
            senderIds = new ArrayList<>();
            senderIds.add(Long.valueOf(uid));
        }
        return this.searchInternal(from, dialogIds, keyword, (List)null, senderIds, (List)null, upperTime, (Long)null, limit);
    }

    /**
     * Takes a caller-supplied dialog list, which searchInternal then filters; type and uid are
     * wrapped as in searchByKeyword.
     */
    public List<SearchData> searchByTypes( String from,  List<String> dialogIds,  String keyword,  FtsMsgType msgType,  String uid, Long lowerTime, Long upperTime,  Integer limit) {
        List<FtsMsgType> msgTypes = null;
        if (msgType != null) {
            msgTypes = new ArrayList<>();
            msgTypes.add(msgType);
        }
        List<Long> senderIds = null;
        if (uid != null && Long.valueOf(uid) > 0L) {
            senderIds = new ArrayList<>();
            senderIds.add(Long.valueOf(uid));
        }
        return this.searchInternal(from, dialogIds, keyword, msgTypes, senderIds, (List)null, lowerTime, upperTime, limit);
    }

    /**
     * Blocks until the engine query returns; msgIds fill the engine's escapedIds slot.
     */
    public List<SearchData> searchInternal( String from,  List<String> dialogIds,  String keyword,  List<FtsMsgType> msgTypes,  List<Long> senderIds,  List<Long> msgIds, Long lowerTime, Long upperTime,  Integer limit) {
        List<String> finalDialogIds = null;
        // Keeps only non-empty ids, so ["a", "", null] becomes ["a"]. A null or empty input stays
        // null, but a list of only empty ids becomes an empty list.
        if (dialogIds != null && dialogIds.size() > 0) {
            finalDialogIds = new ArrayList<>();
            Iterator<String> iterator = dialogIds.iterator();

            while(iterator.hasNext()) {
                String d = iterator.next();
                if (!TextUtils.isEmpty(d)) {
                    finalDialogIds.add(d);
                }
            }
        }
        return this.engine.searchInternal(from, finalDialogIds, keyword, msgTypes, senderIds, msgIds, lowerTime, upperTime, limit);
    }

    public Map<String, MsgBeanForTime> getMsgExistDateMap( String dialogId) {
        // Returns null when isSearchDialog is true; otherwise it blocks on the engine's date-map
        // query.
        return this.isSearchDialog(dialogId) ? null : this.engine.queryMsgExistDateMap(dialogId);
    }

    /**
     * Shuts down the engine and drops this instance, so a later getInstance for the same id builds
     * a fresh instance with a new engine.
     */
    public void release() {
        this.initialized = false;
        this.engine.release();
        INSTANCES.remove(Long.valueOf(this.ownerId));
        // ownerId is cleared only after the map removal, which needs the old value as its key.
        this.ownerId = 0L;
        this.dao = null;
    }

    public void setDao(MessageSearchStore dao) {
        this.dao = dao;
    }

    /**
     * Queues two column updates on the engine at normal priority for the message with this UUID,
     * setting msg_id to msgId and msg_subid to 0. It then updates the id in UserSearchStore when
     * isSearchDialog returns true.
     */
    public void deleteMessage( String dialogId,  String uuid, long msgId) {
        if (this.engine != null) {
            this.engine.addContentRecord(dialogId, uuid, "msg_id", msgId, false);
            this.engine.addContentRecord(dialogId, uuid, "msg_subid", 0L, false);
            if (this.isSearchDialog(dialogId)) {
                UserSearchStore.getInstance(this.ownerId).updateMessageId(dialogId, uuid, msgId);
            }
        }
    }

    static {
        NO_ID = -1L;
        INSTANCES = new ConcurrentHashMap();

        // Media kinds and their _link variants, then audio and combined; text_link is not among
        // them.
        MEDIA_TYPES = new ArrayList<>();
        MEDIA_TYPES.add(SearchApi.FtsMsgType.image.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.image_link.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.video.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.video_link.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.file.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.file_link.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.music.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.music_link.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.audio.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.combined.getValue());

        // The aggregate filter codes, allMedia 10000 and 10001 to 10005, also count as media.
        MEDIA_TYPES.add(SearchApi.FtsMsgType.allMedia.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.allImage.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.allVideo.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.allLinker.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.allFile.getValue());
        MEDIA_TYPES.add(SearchApi.FtsMsgType.allMusic.getValue());
    }

    /**
     * Completion callback carried by the engine's DataTask; addSearchDataWithCallback hands it
     * over only on the engine path.
     */
    public interface SearchCallback {
        void onResult( String key,  List<String> values);

        void onFailed();
    }

    /**
     * Message kinds with the int codes the index uses: basic kinds 1 to 13, link variants at base
     * + 200 (image_link = 202) and aggregate filters from 10000 (allImage = 10001). Later
     * constants can read earlier constants' values because those are constructed first.
     */
    public enum FtsMsgType {
        text(1),
        image(2),
        video(3),
        file(4),
        music(5),
        location(6),
        businessCard(7),
        audio(8),
        poll(9),
        lottery(10),
        combined(11),
        system(12),
        sticker(13),
        text_link(text.getValue() + 200),
        image_link(image.getValue() + 200),
        video_link(video.getValue() + 200),
        file_link(file.getValue() + 200),
        music_link(music.getValue() + 200),

        allMedia(10000),
        allImage(allMedia.getValue() + 1),
        allVideo(allMedia.getValue() + 2),
        allLinker(allMedia.getValue() + 3),
        allFile(allMedia.getValue() + 4),
        allMusic(allMedia.getValue() + 5);

        private final int value;

        /**
         * 构造函数
         *
         * @param value 枚举类型对应的值
         */
        FtsMsgType(int value) {
            this.value = value;
        }

        /**
         * 获该枚举类型对应的值
         *
         * @return 该枚举类型对应的值
         */
        public final int getValue() {
            return this.value;
        }
    }
}
