/*
 * Read-only view of a call-records response or its builder: a list of CallRecord entries,
 * reachable as messages or builders by index, plus an offset and a remaining-records flag.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.CallRecord;
import im.CallRecordOrBuilder;

import java.util.List;

public interface CallRecordsRespOrBuilder extends
        MessageOrBuilder {

    List<CallRecord>
    getCallRecordsList();

    CallRecord getCallRecords(int index);

    int getCallRecordsCount();

    List<? extends CallRecordOrBuilder>
    getCallRecordsOrBuilderList();

    CallRecordOrBuilder getCallRecordsOrBuilder(
            int index);

    long getOffset();

    boolean getHasRemaining();

}
