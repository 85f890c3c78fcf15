package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.Topic;
import im.TopicOrBuilder;

/**
 * Protobuf interface {@code UpdateTopicResp}
 */
public interface UpdateTopicRespOrBuilder extends
        MessageOrBuilder {

    /**
     * 一个更新后的话题
     */
    Topic getTopic();

    /**
     * 一个更新后的话题
     */
    TopicOrBuilder getTopicOrBuilder();

    /**
     * 一个更新后的话题
     */
    boolean hasTopic();
}
