/*
 * Queues search-index writes for one user and applies them in batches, on a TaskDispatcher thread,
 * against a SearchTable. Each public write method wraps its arguments in a task tagged with a type
 * code and adds it to the dispatcher together with a flag that is passed straight through. The
 * codes are 1 insert, 2 update, 3 delete, 4 field update and 5 trim. The dispatcher hands
 * collected tasks to handleTasks, which writes all inserts, then all deletes, then the remaining
 * tasks one at a time in queue order. Reads and deleteMessagesByUuids skip the queue and hit the
 * table on the caller's thread.
 */
package com.zenlenix.database.search.tempStore;

import android.text.TextUtils;

import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.taskloop.TaskDispatcher;
import com.zenlenix.database.search.tasks.ContentRecord;
import com.zenlenix.database.search.tasks.KeyedTask;
import com.zenlenix.database.search.tasks.SearchRecord;
import com.zenlenix.database.search.tasks.WriteTask;
import com.zenlenix.database.util.DbUtil;

import java.util.ArrayList;
import java.util.List;

import com.im.BuildConfig;

public class SearchWriter {

	private long userId;

	private SearchTable database;
	private TaskDispatcher taskLoop = null;

	public SearchWriter(long userId) {
		this.userId = userId;
		database = new SearchTable(this.userId);

		// The callback runs handleTasks on each batch the dispatcher collects.
		taskLoop = new TaskDispatcher("AgentFtsWriteLoopThread-",
				new TaskDispatcher.BatchCallback() {

					@Override
					public void onBatch(List<WriteTask> tasks) {
						handleTasks(tasks);
					}
				});

	}
	private void handleTasks(List<WriteTask> tasks){
		if (tasks.isEmpty()) {
					return;
				}

		long starTime = System.currentTimeMillis();

		try {

			// inserts and deletes are collected and written in batches
			List<com.zenlenix.database.search.data.SearchData> creatings = null;
			List<com.zenlenix.database.search.data.SearchData> deletings = null;

			// Inserts and deletes run before every other task in the batch, whatever their
			// position. For example, a batch of [update A, insert A] inserts A and then updates
			// it, while [update A, delete A] deletes A first, so the update then finds no row.
			for (WriteTask wt : tasks) {
				switch (wt.type) {
					case 1: // insert
						if (creatings == null) {
							creatings = new ArrayList<>();
						}
						creatings.add(((SearchRecord) wt).searchData);
						break;
					case 3: // delete
						if (deletings == null) {
							deletings = new ArrayList<>();
						}
						deletings.add(((SearchRecord) wt).searchData);
						break;
				}
			}

			// Each batch call catches its own failure, so a failed insert batch does not stop the
			// deletes or the later tasks.
			if (creatings != null && creatings.size() > 0) {
				try {
					database.insertMessages(creatings);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (deletings != null && deletings.size() > 0) {
				try {
					database.deleteMessages(deletings);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// the remaining tasks are applied one by one
			for (WriteTask wt : tasks) {
				switch (wt.type) {


					case 2: // update
						database.updateMessage(((SearchRecord) wt).searchData);
						break;
					case 4: // field update
						// A field update is wrapped in a one-item list and goes through
						// importItems, which converts it to a message and updates the row by uuid.
						List<ContentRecord.ColumnValues> items = new ArrayList<>();
						items.add(((ContentRecord) wt).values);
						database.importItems(items);
						break;
					case 5: // trim
						KeyedTask.SearchKey key = ((KeyedTask) wt).key;
						// The key's text carries the dialog id, and its id carries the minimum
						// message id, where null means clear the dialog.
						database.trimDialog(key.text, key.id);
						break;

				}
			}
			// This tally runs only in debug builds; field updates count as updates and trims count
			// as deletes.
			if (BuildConfig.DEBUG) {
				int creates = 0, updates = 0, deletes = 0;
				for (WriteTask wt : tasks) {
					switch (wt.type) {
						case 1:
							creates++;
							break;
						case 2:
						case 4:
                            	updates++;
							break;
						case 3:
						case 5:
							deletes++;
							break;

					}
				}

				DbUtil.logSearchForWrite("AgentSearch handled " + tasks.size()
						+ " items(insert:" + creates + ", update:" + updates
						+ ", delete:" + deletes + "), cost time:"
						+ (System.currentTimeMillis() - starTime) + ", QueueSize="
						+ taskLoop.getNormalSize() + ", LowQueueSize="
						+ taskLoop.getBatchSize());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	public void updateField(String dialogId, String cid,String column, Object value  ,boolean priory) {
		if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(column)) {
			return;
		}

		ContentRecord task = new ContentRecord(4,
				dialogId, cid,column, value);
		taskLoop.add(task, priory);
	}


	public void insertMessage(SearchData msg, boolean shouldQuery) {
		WriteTask task = new SearchRecord(1,
				msg);
		taskLoop.add(task, shouldQuery);
	}

	public void insertMessages(List<SearchData> msgs, boolean shouldQuery) {
		for (SearchData msg : msgs) {
			WriteTask task = new SearchRecord(1, msg);
			taskLoop.add(task, shouldQuery);
		}
	}

	public void deleteMessage(SearchData msg, boolean priory) {
		WriteTask task = new SearchRecord(3,
				msg);
		taskLoop.add(task, priory);
	}

	
	/**
	 * Trims are always queued with the flag set to false.
	 */
	public void trimDialog(String dialogId, Long minMsgId) {
		KeyedTask task = new KeyedTask(5,
				dialogId, minMsgId);
		taskLoop.add(task, false);
	}
	
	public void deleteMessagesByUuids(String dialog, List<String> uuids) {
		// Runs immediately on the caller's thread, outside the task queue and its ordering.
		database.deleteMessagesByUuids(dialog, uuids);
	}

	public void updateMessage(SearchData msg, boolean priory) {
		WriteTask task = new SearchRecord(2,
				msg);
		taskLoop.add(task, priory);
	}

	


	public long getMessageCount(String dialogId) {
		return database.getMessageCount(dialogId);
	}

	public List<SearchData> getMessages(String dialogId,
			int limit) {
		return database.getMessages(dialogId,limit);
	}


	public void close() {
		if (taskLoop != null) {
			taskLoop.stop();
		}
		if (database != null) {
			database.close();
			database = null;
		}
		userId = -1;
	}

}
