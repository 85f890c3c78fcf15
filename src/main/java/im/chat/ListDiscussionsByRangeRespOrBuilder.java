/*
 * Read accessors for a response that holds a list of Discussion entries, available whole or by
 * index, plus a has-remaining flag.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.Discussion;
import im.DiscussionOrBuilder;

import java.util.List;

public interface ListDiscussionsByRangeRespOrBuilder extends MessageOrBuilder {
    List<Discussion> getDiscussionsList();

    Discussion getDiscussions(int index);

    int getDiscussionsCount();

    List<? extends DiscussionOrBuilder> getDiscussionsOrBuilderList();

    DiscussionOrBuilder getDiscussionsOrBuilder(int index);

    boolean getHasRemaining();
}
