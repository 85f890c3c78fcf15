/*
 * Read accessors shared by MoveNoteNodeReq and its Builder: the node id, the target node id and
 * the node id list, as strings or bytes.
 */
package im.note;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface MoveNoteNodeReqOrBuilder extends MessageOrBuilder {
    String getNodeId();

    ByteString getNodeIdBytes();

    String getNodeIds(int index);

    ByteString getNodeIdsBytes(int index);

    int getNodeIdsCount();

    List<String> getNodeIdsList();

    String getTargetNodeId();

    ByteString getTargetNodeIdBytes();
}
