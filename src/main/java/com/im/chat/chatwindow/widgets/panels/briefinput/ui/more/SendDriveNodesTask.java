/*
 * Worker-thread task that turns the confirmed cloud-drive nodes into cloud-file SendItems. It
 * passes them to the SendCallback in one sendMsgList call, then posts closeTab to the main thread.
 * When driveMode is set, a node-name map is fetched first and used for every conversion.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui.more;

import com.zenlenix.database.RowDriveNodeBean;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.clouddrive.DriveRequest;
import com.im.clouddrive.dialog.DriveNodeComment;
import com.im.main.CurrentUser;

import app.drive.DriveNodeConverter;
import app.item.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SendDriveNodesTask extends TaskRunner.ThreadTask {

    /**
     * Receives the dialog's sentOriginalImage flag. It is unboxed in run, so a null value would
     * throw.
     */
    final Boolean driveMode;
    final MoreJumpUtil.SendCallback callback;
    final List<DriveNodeComment> nodes;
    /**
     * Receives the dialog's inputMsg value, which is passed on as the send type of sendMsgList.
     */
    final int count;
    final Item item;

    SendDriveNodesTask(Boolean driveMode, List<DriveNodeComment> nodes, Item item, MoreJumpUtil.SendCallback callback, int count) {
        this.driveMode = driveMode;
        this.nodes = nodes;
        this.item = item;
        this.callback = callback;
        this.count = count;
    }

    @Override
    public void run() {
        List<MessageSender.SendItem> items = new ArrayList<>();

        // 只有 driveMode 时才查询节点名称映射
        final Map<String, String> nameMap;
        if (driveMode) {
            ArrayList<RowDriveNodeBean> list = new ArrayList<>();
            for (DriveNodeComment node : nodes) {
                list.add(node.getBean());
            }
            // One request builds the map for all beans, so each conversion can look names up.
            nameMap = DriveRequest.Factory.create(CurrentUser.getUserId()).buildNodeNameMap(list);
        } else nameMap = null;

        // 在 SentChatDialog 中点击发送后才会执行到这里
        for (DriveNodeComment node : nodes)
            items.add(MessageSender.newCloudFileItem(DriveNodeConverter.INSTANCE.toFileMsgInfo(node.getBean(), node.getComent(), nameMap), item));
        callback.sendMsgList(items, count);
        // 已经发出去了，界面可以关了

        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.closeTab();
            }
        });
    }

}
