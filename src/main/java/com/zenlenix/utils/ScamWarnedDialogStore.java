/*
 * Keeps, for each user id, a list of tdId strings recorded for scam warnings, persisted through
 * SpUtil as a JSON array string. Each operation reads the whole list from storage, changes it in
 * memory and writes the whole list back; nothing is cached between calls.
 */
package com.zenlenix.utils;

import android.text.TextUtils;

import com.zenlenix.database.util.SpUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ScamWarnedDialogStore {

    public static void addScamWarnedDialog(long uid, String tdId) {
        if (uid <= 0 || TextUtils.isEmpty(tdId)) {
            return;
        }
        List<String> dialogs = getScamWarnedList(uid);
        // Duplicate ids are ignored, so storage is rewritten only when the list actually changes.
        if (!dialogs.contains(tdId)) {
            dialogs.add(tdId);
            saveScamWarnedList(uid, dialogs);
        }
    }

    public static List<String> getScamWarnedList(long uid) {
        List<String> tdIdList = new ArrayList<>();
        String storeDialogList = SpUtil.getScamWarnedDialogs(uid);
        if (!TextUtils.isEmpty(storeDialogList)) {
            try {
                JSONArray jsonArray = new JSONArray(storeDialogList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    tdIdList.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return tdIdList;
    }

    public static boolean containsScamWarnedDialog(long uid, String tdId) {
        List<String> dialogs = getScamWarnedList(uid);
        if (dialogs != null) {
            for (String opendId : dialogs) {
                // Matching here ignores case, unlike add and remove which use exact equals, so
                // "ABC" counts as present after adding "abc".
                if (opendId.equalsIgnoreCase(tdId)) return true;
            }
        }
        return false;
    }

    /**
     * 从防诈骗提醒会话列表中移除指定会话
     */
    public static void removeScamWarnedDialog(long uid, String tdId) {
        if (uid <= 0 || TextUtils.isEmpty(tdId)) return;
        List<String> dialogs = getScamWarnedList(uid);
        if (dialogs.contains(tdId)) {
            // remove(Object) drops only the first equal entry; add keeps entries unique, so that
            // is the only one.
            dialogs.remove(tdId);
            saveScamWarnedList(uid, dialogs);
        }
    }

    private static void saveScamWarnedList(long uid, List<String> tdIdList) {
        if (tdIdList != null) {
            JSONArray jsonArray = new JSONArray();
            for (String tdid : tdIdList) {
                jsonArray.put(tdid);
            }
            SpUtil.setScamWarnedDialogs(uid, jsonArray.toString());
        }
    }
}
