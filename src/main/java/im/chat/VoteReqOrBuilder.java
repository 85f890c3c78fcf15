/*
 * Lists the read accessors that VoteReq and its Builder share, so code can read a vote from either
 * one.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface VoteReqOrBuilder extends
        MessageOrBuilder {
    String getPollId();
    ByteString
    getPollIdBytes();
    List<Integer> getOptionIndexList();

    int getOptionIndexCount();

    int getOptionIndex(int index);

    boolean getRetract();
}
