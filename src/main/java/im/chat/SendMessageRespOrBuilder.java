/*
 * Read view of a send response. It holds message and discussion ids, a discussion sequence, a
 * timestamp, a ttl, a flag, and optional Message and Discussion submessages whose presence the has
 * methods report.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.Discussion;
import im.DiscussionOrBuilder;
import im.Message;

public interface SendMessageRespOrBuilder extends MessageOrBuilder {

    Discussion getDiscussion();

    int getDiscussionId();

    DiscussionOrBuilder getDiscussionOrBuilder();

    int getDiscussionSeq();

    boolean getForwardByNick();

    Message getMessage();

    int getMessageId();

    im.MessageOrBuilder getMessageOrBuilder();

    long getTimestamp();

    int getTtl();

    boolean hasDiscussion();

    boolean hasMessage();
}
