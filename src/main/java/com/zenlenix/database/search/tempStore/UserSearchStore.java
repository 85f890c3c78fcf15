/*
 * Hands out one search store per positive user id from a static map, and each store owns a
 * SearchWriter for that user. Most calls check their arguments and forward to the writer, which
 * queues the write, while counts, reads and uuid-list deletes go straight through. removeInstance
 * drops a user's store and closes its writer; a later getInstance for that id then builds a fresh
 * store.
 */
package com.zenlenix.database.search.tempStore;

import android.text.TextUtils;

import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserSearchStore {  
	private long userId;
    private static final ConcurrentHashMap<Long, UserSearchStore> instances = new ConcurrentHashMap<>(); 
	private UserSearchStore(long userId) {
       this.userId = userId;
       // writer has no initializer, so it is null at this point and each new store creates its own
       // writer.
       if (writer==null) {
       	writer = new SearchWriter(userId);
       }
	}
    
	public static UserSearchStore getInstance(long userId) {
        // Zero and negative ids are logged and get null back, so callers must check the result.
        if (userId <= 0) {
        	LogUtils.error("AgentSearchApi","UserId is" + userId);
        	return null;
        }
        if (!instances.containsKey(userId)) {
            // The class lock plus a second check stop two threads from building stores for the
            // same id.
            synchronized (UserSearchStore.class) {
                if (!instances.containsKey(userId)) {
                	instances.put(userId, new UserSearchStore(userId));
                }
            }
        }
        return instances.get(userId);
    }

	private void close() {
		if (writer != null) {
			writer.close();
		}

	}
	
	public static void removeInstance(long userId) {
		if (instances.containsKey(userId)) {
			UserSearchStore instance = instances.remove(userId);
			instance.close();
		}
	}
	
	private SearchWriter writer;
	
	public void saveMessage(SearchData msg, boolean shouldQuery) {
		if (msg != null && !TextUtils.isEmpty(msg.getDialogId())) {
			writer.insertMessage(msg, shouldQuery);
		}
	}
	
	public void saveMessages(List<SearchData> msgs, boolean shouldQuery) {
		if (msgs != null && msgs.size() > 0) {
			writer.insertMessages(msgs,shouldQuery);
		}
	}
	
	public void deleteMessage(SearchData msg) {
		if (msg != null) {
			writer.deleteMessage(msg,false);
		}
	}

	public void deleteMessageByUuid(String dialogId,String uuid) {
		if (!TextUtils.isEmpty(dialogId) && !TextUtils.isEmpty(uuid)) {
			// A message carrying only the dialog id and uuid is enough, because deletion finds the
			// table from the dialog id and matches the row on mUUID.
			SearchData msg = new SearchData();
			msg.setDialogId(dialogId);
			msg.mUUID = uuid;
			deleteMessage(msg);
		}
	}
	
	public void clearDialog(String dialogId) {
		// Passing null makes the trim drop the dialog's whole table.
		trimDialog(dialogId, null);
	}
	
	public void trimDialog(String dialogId, Long minMsgId) {
		if (!TextUtils.isEmpty(dialogId)) {
			writer.trimDialog(dialogId, minMsgId);
		}
	}
	
	public void deleteMessagesByUuids(String dialogId, List<String> uuids) {
		if (!TextUtils.isEmpty(dialogId)) {
			writer.deleteMessagesByUuids(dialogId, uuids);
		}
	}
	
	
	public void updateMessage(SearchData msg) {
		if (msg != null) {
			writer.updateMessage(msg,false);
		}
	}

	public long getMessageCount(String dialogId) {
		return writer.getMessageCount(dialogId);
	}
	
	public List<SearchData> getMessages(String dialogId, int limit) {
		return writer.getMessages(dialogId, limit);
	}
	
	public void updateMessageId(String dialogId, String uuid, long msgId) {
		if (!TextUtils.isEmpty(dialogId)) {
			// Queues two field updates for the uuid: msg_id is set to msgId, and then msg_subid is
			// reset to 0.
			writer.updateField(dialogId, uuid, "msg_id", msgId,false);
			writer.updateField(dialogId, uuid, "msg_subid", 0L,false);
		}
	}



}
