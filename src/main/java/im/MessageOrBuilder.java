/*
 * Declares the read-only getters shared by a large message type and its builder, so code can
 * inspect either one through this interface. Nested message fields come with an OrBuilder view,
 * string fields with a raw ByteString variant, and repeated fields with count, index and list
 * accessors.
 */
package im;

import com.google.protobuf.ByteString;

import java.util.List;

public interface MessageOrBuilder extends com.google.protobuf.MessageOrBuilder {
    /**
     * Each of the six single nested message fields pairs a get with a has. The has method
     * separates an unset field from one that is set but empty, which get alone cannot do.
     */
    Message.CallParams getCallParams();

    Message.CallParamsOrBuilder getCallParamsOrBuilder();

    /**
     * Each string field is exposed twice: as decoded text and as the raw bytes.
     */
    String getClientMessageId();

    ByteString getClientMessageIdBytes();

    /**
     * Repeated fields expose a count, an indexed getter and a list. The index i must be at least 0
     * and below the matching count.
     */
    Message getCombinedMessages(int i);

    int getCombinedMessagesCount();

    List<Message> getCombinedMessagesList();

    MessageOrBuilder getCombinedMessagesOrBuilder(int i);

    List<? extends MessageOrBuilder> getCombinedMessagesOrBuilderList();

    ByteString getContent();

    int getContentFormatVer();

    boolean getContentRead();

    String getDialogId();

    ByteString getDialogIdBytes();

    int getDiscussionId();

    int getDiscussionSeq();

    int getEditMessageId();

    Message.ForwardToken getForwardToken();

    Message.ForwardTokenOrBuilder getForwardTokenOrBuilder();

    int getGroupedId();

    int getKeyIter();

    int getKeyVer();

    String getLotteryId();

    ByteString getLotteryIdBytes();

    Meeting getMeeting();

    MeetingOrBuilder getMeetingOrBuilder();

    boolean getMentionAll();

    int getMentionedUids(int i);

    int getMentionedUidsCount();

    List<Integer> getMentionedUidsList();

    int getMessageId();

    boolean getMute();

    boolean getNeedReceipt();

    Message.ForwardToken getOriginForwardToken();

    Message.ForwardTokenOrBuilder getOriginForwardTokenOrBuilder();

    boolean getParticipated();

    PollInfo getPollInfo();

    PollInfoOrBuilder getPollInfoOrBuilder();

    long getReadAt();

    boolean getReceiptSent();

    Message.ReferenceId getReferencedMessage();

    Message.ReferenceIdOrBuilder getReferencedMessageOrBuilder();

    int getRepliedMessageId();

    /**
     * Deprecated revoked-id accessors: plain ints here and MessageIdWithDiscussion entries further
     * down. The revoked messages themselves are read through getRevokedMessages.
     */
    @Deprecated
    int getRevokedMessageIds(int i);

    @Deprecated
    int getRevokedMessageIdsCount();

    @Deprecated
    List<Integer> getRevokedMessageIdsList();

    @Deprecated
    MessageIdWithDiscussion getRevokedMessageIdsWithDiscussion(int i);

    @Deprecated
    int getRevokedMessageIdsWithDiscussionCount();

    @Deprecated
    List<MessageIdWithDiscussion> getRevokedMessageIdsWithDiscussionList();

    @Deprecated
    MessageIdWithDiscussionOrBuilder getRevokedMessageIdsWithDiscussionOrBuilder(int i);

    @Deprecated
    List<? extends MessageIdWithDiscussionOrBuilder> getRevokedMessageIdsWithDiscussionOrBuilderList();

    Message getRevokedMessages(int i);

    int getRevokedMessagesCount();

    List<Message> getRevokedMessagesList();

    MessageOrBuilder getRevokedMessagesOrBuilder(int i);

    List<? extends MessageOrBuilder> getRevokedMessagesOrBuilderList();

    boolean getScheduled();

    boolean getSecured();

    int getSender();

    int getSenderDeviceId();

    int getSenderIkeyVer();

    boolean getShowInDiscussionOnly();

    ByteString getSignature();

    long getTimestamp();

    int getTotalCombinedMessages();

    int getTtl();

    Message.Type getType();

    /**
     * Returns the raw enum number. It stays readable even when getType cannot map the number to a
     * known constant.
     */
    int getTypeValue();

    boolean hasCallParams();

    boolean hasForwardToken();

    boolean hasMeeting();

    boolean hasOriginForwardToken();

    boolean hasPollInfo();

    boolean hasReferencedMessage();
}
