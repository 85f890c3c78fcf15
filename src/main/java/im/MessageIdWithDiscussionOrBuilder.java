/*
 * Read-only getters for the three fields, shared by the message and its Builder.
 */
package im;

public interface MessageIdWithDiscussionOrBuilder extends com.google.protobuf.MessageOrBuilder {
    int getDiscussionId();

    int getMessageId();

    boolean getShowInDiscussionOnly();
}
