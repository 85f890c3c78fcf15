/*
 * Read view of a request that carries a repeated list of DeviceMessage entries. It offers indexed,
 * count and whole-list accessors, plus OrBuilder forms that work on both built messages and
 * builders.
 */
package im.chat;

import com.google.protobuf.MessageOrBuilder;

import im.DeviceMessage;
import im.DeviceMessageOrBuilder;

import java.util.List;

public interface SendDeviceMessageReqOrBuilder extends MessageOrBuilder {

    DeviceMessage getDeviceMessages(int index);

    int getDeviceMessagesCount();

    List<DeviceMessage> getDeviceMessagesList();

    DeviceMessageOrBuilder getDeviceMessagesOrBuilder(int index);

    List<? extends DeviceMessageOrBuilder> getDeviceMessagesOrBuilderList();
}
