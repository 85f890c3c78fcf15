/*
 * Read-only view shared by an AddSharedMembersReq message and its builder: a node id as text or
 * UTF-8 bytes, repeated integer target uids, and repeated DeviceMessage entries readable as
 * messages or builders.
 */
package im.note;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.util.List;

public interface AddSharedMembersReqOrBuilder extends MessageOrBuilder {

    String getNodeId();

    ByteString getNodeIdBytes();

    int getTargetUids(int index);

    int getTargetUidsCount();

    List<Integer> getTargetUidsList();

    List<DeviceMessage> getDeviceMessagesList();

    DeviceMessage getDeviceMessages(int index);

    int getDeviceMessagesCount();

    List<? extends DeviceMessageOrBuilder> getDeviceMessagesOrBuilderList();

    DeviceMessageOrBuilder getDeviceMessagesOrBuilder(int index);
}
