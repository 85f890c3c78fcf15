/*
 * Read accessors shared by the ListLastSeenReq message and its Builder, so code can accept either
 * one.
 */
package im.user;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface ListLastSeenReqOrBuilder extends MessageOrBuilder {
    int getGroupId();

    int getTargetUids(int i);

    int getTargetUidsCount();

    List<Integer> getTargetUidsList();

    boolean getWithFocusStatus();
}
