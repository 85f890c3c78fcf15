/*
 * Read accessors for a message with two repeated message fields: UserLastSeen entries and
 * ListLastSeenResp.FocusStatus items. Each field offers indexed get, count and full list, plus
 * OrBuilder views that may be backed by a built message or a live builder.
 */
package im.user;

import com.google.protobuf.MessageOrBuilder;

import im.UserLastSeen;
import im.UserLastSeenOrBuilder;

import java.util.List;

public interface ListLastSeenRespOrBuilder extends MessageOrBuilder {
    UserLastSeen getEntries(int i);

    int getEntriesCount();

    List<UserLastSeen> getEntriesList();

    UserLastSeenOrBuilder getEntriesOrBuilder(int i);

    List<? extends UserLastSeenOrBuilder> getEntriesOrBuilderList();

    ListLastSeenResp.FocusStatus getFocusStatus(int i);

    int getFocusStatusCount();

    List<ListLastSeenResp.FocusStatus> getFocusStatusList();

    ListLastSeenResp.FocusStatusOrBuilder getFocusStatusOrBuilder(int i);

    List<? extends ListLastSeenResp.FocusStatusOrBuilder> getFocusStatusOrBuilderList();
}
