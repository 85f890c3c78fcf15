package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.util.List;

/**
 * Read access shared by the SyncHistoryMessagesReq message and its builder. The list getters give
 * the deviceMessages and targetUserIds entries; the indexed getters return one entry at that
 * position.
 */
public interface SyncHistoryMessagesReqOrBuilder extends
        MessageOrBuilder {

  /**
   * @return The syncHistoryMessageFromTimestamp.
   */
  long getSyncHistoryMessageFromTimestamp();

  /**
   * @return The syncHistoryMessageFrom.
   */
  @Deprecated int getSyncHistoryMessageFrom();

  /**
   * @return The dialogId.
   */
  String getDialogId();
  /**
   * @return The bytes for dialogId.
   */
  ByteString
  getDialogIdBytes();

  /**
   * @return The keyIter.
   */
  int getKeyIter();

  /**
   * @return The keyVer.
   */
  int getKeyVer();

  List<DeviceMessage>
  getDeviceMessagesList();

  DeviceMessage getDeviceMessages(int index);

  int getDeviceMessagesCount();

  List<? extends DeviceMessageOrBuilder>
  getDeviceMessagesOrBuilderList();

  DeviceMessageOrBuilder getDeviceMessagesOrBuilder(
          int index);

  /**
   * @return A list containing the targetUserIds.
   */
  List<Integer> getTargetUserIdsList();
  /**
   * @return The count of targetUserIds.
   */
  int getTargetUserIdsCount();
  /**
   * @param index The index of the element to return.
   * @return The targetUserIds at the given index.
   */
  int getTargetUserIds(int index);
}
