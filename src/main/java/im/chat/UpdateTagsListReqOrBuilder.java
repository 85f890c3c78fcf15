/*
 * Shared read access to the optional tags-list field, implemented by both the message and its
 * builder.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.TagsList;
import im.TagsListOrBuilder;

public interface UpdateTagsListReqOrBuilder extends MessageOrBuilder {
    TagsList getTagsList();

    TagsListOrBuilder getTagsListOrBuilder();

    boolean hasTagsList();
}
