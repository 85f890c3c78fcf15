/*
 * Read-only accessors shared by RemoveSharedMembersReq and its Builder, letting callers read the
 * node id and uids from either.
 */
package im.note;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface RemoveSharedMembersReqOrBuilder extends MessageOrBuilder {
    String getNodeId();

    ByteString getNodeIdBytes();

    List<Integer> getTargetUidsList();

    int getTargetUidsCount();

    int getTargetUids(int index);
}
