package com.zenlenix.database.search.tasks;

/**
 * A change queued for the search index; type tells what it does: 1 insert, 2 update, 3 delete,
 * 4 column content, 5 dialog delete.
 */
public class WriteTask {
    public int type;
}
