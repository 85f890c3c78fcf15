/*
 * Read-only accessors shared by the request message and its builder, so callers can read either
 * one.
 */
package im.file;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface DeleteDriveNodesReqOrBuilder extends MessageOrBuilder {
    boolean getForceDelete();

    String getNodeIds(int index);

    ByteString getNodeIdsBytes(int index);

    int getNodeIdsCount();

    List<String> getNodeIdsList();
}
