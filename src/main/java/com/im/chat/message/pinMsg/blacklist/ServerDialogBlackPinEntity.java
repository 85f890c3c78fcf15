/*
 * Holds one dialog's id and its message id list in public fields whose names are the JSON keys
 * Gson reads and writes for the server.
 */
package com.im.chat.message.pinMsg.blacklist;

import java.util.List;

/**
 * json格式 {"dialog_id":"13929479","message_ids":[1560149967,1560149968,1560149969]}, 和服务器/客户端一致解析
 */

public class ServerDialogBlackPinEntity {

    public ServerDialogBlackPinEntity(String dialogId,List<Long> messageIds){
        dialog_id = dialogId;
        message_ids = messageIds;
    }
   public String			dialog_id;
   public List<Long>        message_ids;

}
