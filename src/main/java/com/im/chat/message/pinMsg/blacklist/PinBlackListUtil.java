/*
 * Converts pin blacklist data between three shapes: the server JSON object carrying one dialog id
 * and a list of message ids, PinBlackEntity rows as stored, and in-memory maps keyed by dialog id
 * and then by pin time. Server data goes through parseServerJsonToEntity and then
 * convertServerBlackEntity2Map, which marks every entry as pinned. getHasNotSyncedIdList picks the
 * keys whose entity is not pinned, and getServerJsonFromMap turns one dialog's map keys back into
 * JSON. getMapFromPinBlackList groups stored rows by user name into the nested map. All methods
 * are static and keep no state.
 */
package com.im.chat.message.pinMsg.blacklist;

import android.text.TextUtils;

import com.zenlenix.database.PinBlackEntity;
import com.zenlenix.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PinBlackListUtil {
    /**
     * Builds a map keyed by each message id of the server entity, with the dialog id stored as
     * user name, pinned set to true and black left false by the three-argument overload. A null
     * entity or a null id list yields an empty map, not null. Repeated ids collapse into one
     * entry.
     */
    public static ConcurrentHashMap<Long, PinBlackEntity> convertServerBlackEntity2Map(ServerDialogBlackPinEntity serverEntity) {
        ConcurrentHashMap<Long,PinBlackEntity> mapResult = new ConcurrentHashMap();
        if (null != serverEntity && null != serverEntity.message_ids) {
            Iterator iterator = serverEntity.message_ids.iterator();

            while (iterator.hasNext()) {
                Long time = (Long) iterator.next();
                PinBlackEntity blackEntity = generateBlackEntity(serverEntity.dialog_id, time, true);
                mapResult.put(time, blackEntity);
            }
        }

        return mapResult;
    }

    /**
     * Shorthand that always passes false for black.
     */
    public static PinBlackEntity generateBlackEntity(String dailogId,long pinTime, boolean isPined){
        return generateBlackEntity(dailogId,pinTime,isPined,false);
    }

    /**
     * The dialog id is written into the user name field, so maps built from these entities group
     * by that field.
     */
    public static PinBlackEntity generateBlackEntity(String dailogId,long pinTime, boolean isPined,boolean isBlack){
        PinBlackEntity blackEntity = new PinBlackEntity();
        blackEntity.setUserName(dailogId);
        blackEntity.setPinTime(pinTime);
        blackEntity.setPinned(isPined);
        blackEntity.setBlack(isBlack);
        return blackEntity;
    }

    /**
     * Returns the keys whose entity is not pinned; for a map from convertServerBlackEntity2Map,
     * where every entry is pinned, the result is empty. A null or empty map gives an empty list,
     * and order follows the map's iteration, not insertion.
     */
    public static List<Long> getHasNotSyncedIdList(ConcurrentHashMap<Long, PinBlackEntity> localResult) {
        List<Long> needSyncedTime = new ArrayList<>();
        if (localResult != null && localResult.size() > 0) {
            Set<Map.Entry<Long, PinBlackEntity>> set = localResult.entrySet();
            for (Map.Entry<Long, PinBlackEntity> iter : set) {
                PinBlackEntity blackEntity = iter.getValue();
                if (!blackEntity.isPinned()) {
                    needSyncedTime.add(iter.getKey());
                }
            }
        }
        return needSyncedTime;
    }

    /**
     * 原表结构的数据转换存储的map
     * 主要就是把数据库的list<PinBlackEntity>转换要记录在内存的map
     */
    public static Map<String, ConcurrentHashMap<Long, PinBlackEntity>> getMapFromPinBlackList(List<PinBlackEntity> pinBlackEntities) {
        // Null or empty input returns null rather than an empty map, so callers must check the
        // result.
        if (pinBlackEntities == null || pinBlackEntities.size() <= 0) {
            return null;
        }
        Map<String, ConcurrentHashMap<Long, PinBlackEntity>> mapResult = new ConcurrentHashMap<>();
        // Example: rows (A,100), (A,200), (B,100) give {A:{100,200}, B:{100}}; a later row with
        // the same user name and pin time replaces the earlier one. User names must be non-null
        // because ConcurrentHashMap rejects null keys.
        for (PinBlackEntity entity : pinBlackEntities) {
            if (mapResult.containsKey(entity.getUserName())) {
                mapResult.get(entity.getUserName()).put(entity.getPinTime(),entity);
            } else {
                ConcurrentHashMap<Long, PinBlackEntity> cache = new ConcurrentHashMap<>();
                cache.put(entity.getPinTime(),entity);
                mapResult.put(entity.getUserName(), cache);
            }
        }
        return mapResult;
    }

    /**
     * 获取map到List<PinBlackEntity>
     */
    public static List<PinBlackEntity> getPinBlackListFromMap(Map<String, List<Long>> typeMap, boolean isBlackType) {
        // Flattens dialog id to id list into one new entity per id. The isBlackType flag is
        // written into the pinned field and black is not set here. A null or empty map gives an
        // empty list.
        List<PinBlackEntity> pinBlackEntities = new ArrayList<>();
        if (typeMap != null && typeMap.size() > 0) {
            Set<Map.Entry<String, List<Long>>> set = typeMap.entrySet();
            for (Map.Entry<String, List<Long>> iter : set) {
                List<Long> keyList = iter.getValue();
                String dialogId = iter.getKey();
                // Entries with a null or empty id list or an empty dialog id are skipped without
                // error.
                if (keyList != null && keyList.size() > 0 && !TextUtils.isEmpty(dialogId)) {
                    for (Long id : keyList) {
                        PinBlackEntity entity = new PinBlackEntity();
                        entity.setUserName(dialogId);
                        entity.setPinTime(id);
                        entity.setPinned(isBlackType);
                        pinBlackEntities.add(entity);
                    }
                }
            }
        }
        return pinBlackEntities;
    }

    /**
     * 把dialog的黑名单id列表转换为服务器json
     */
    public static String getServerJsonFromMap(String dialogId,ConcurrentHashMap<Long, PinBlackEntity> typeMap) {
        // A null map still produces JSON with an empty id list, never a null one.
        List<Long> list= new ArrayList<>();
        if(typeMap!=null){
            // Only the keys are sent and the entity values are dropped; copying keySet into a list
            // fixes a snapshot for Gson, in map iteration order.
            List<Long> listtem = new ArrayList<>(typeMap.keySet());
            list=listtem;
        }

        ServerDialogBlackPinEntity serverBlackPinEntity = new ServerDialogBlackPinEntity(dialogId, list);
        // Example: dialog "7" with keys 1 and 2 serializes to
        // {"dialog_id":"7","message_ids":[1,2]}, using the public field names as JSON keys.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        String result = gson.toJson(serverBlackPinEntity);
        return result;
    }

    /**
     * 把服务器返回的json 转换为ServerDialogBlackPinEntity
     */
    public static ServerDialogBlackPinEntity parseServerJsonToEntity(String serverJson) {
        // The TypeToken supplies the target type to Gson; a null string makes fromJson return
        // null, and malformed JSON makes it throw.
        Type type = new TypeToken<ServerDialogBlackPinEntity>() {
        }.getType();
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        return gson.fromJson(serverJson, type);
    }

    public static void log(String content) {
        // All blacklist logging goes through this one fixed tag at debug level.
        LogUtils.debug("forbidpin",content);
    }
}
