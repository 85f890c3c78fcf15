package com.zenlenix.database.message.mention;

import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.message.config.MessageMappingEntry;

import java.util.List;
import java.util.Map;

/**
 * Writes the messages of the mention dialog of one account: a batch is filtered, stored through
 * onBatch and each stored message is handed to onMessage.
 */
public class MentionMessageWriter {
    final long ownerId;
    final Map<String, List<MessageMappingEntry>> tables;
    final Callback callback;

    public MentionMessageWriter(long ownerId, Map<String, List<MessageMappingEntry>> tables, Callback callback) {
        this.ownerId = ownerId;
        this.tables = tables;
        this.callback = callback;
    }

    public interface Callback {
        List<MessageWrapper> filter(List<MessageWrapper> wrappers);

        void onMessage(RowImMessage imMessage);

        boolean onBatch(List<MessageWrapper> messageWrappers);
    }
}
