/*
 * Read-only accessors shared by CreateOrUpdateTagResp and its Builder, exposing the optional tag
 * and the ordered dialogs strings so either can be read through one type.
 */
package im.chat;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import im.DialogTag;
import im.DialogTagOrBuilder;

import java.util.List;

public interface CreateOrUpdateTagRespOrBuilder extends MessageOrBuilder {
   String getDialogs(int index);

   ByteString getDialogsBytes(int index);

   int getDialogsCount();

   List<String> getDialogsList();

   DialogTag getTag();

   DialogTagOrBuilder getTagOrBuilder();

   boolean hasTag();
}
