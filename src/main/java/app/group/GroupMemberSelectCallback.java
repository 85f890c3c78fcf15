/*
 * Takes the members chosen in the group member picker and sends them as an app-local broadcast
 * with action "action.select.group_member" and the list under extra "extra_select_group_member";
 * receivers must register for that action.
 */
package app.group;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.im.chat.group.activity.GroupSelectMemberActivity;
import com.im.contact.model.IContact;
import com.lorrotor.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择群聊成员返回数据的封装类
 */
public class GroupMemberSelectCallback implements GroupSelectMemberActivity.SelectedListener {

    public GroupMemberSelectCallback() {
    }

    /**
     * The ArrayList copy makes putExtra resolve to its Serializable overload, since List itself is
     * not Serializable; a null list throws here.
     */
    @Override
    public void onCompleted(List<IContact> contacts) {
        // 通过本地广播发出所选的群成员
        LocalBroadcastManager.getInstance(ApplicationLoader.getContext())
                .sendBroadcast(new Intent("action.select.group_member")
                        .putExtra("extra_select_group_member", new ArrayList<>(contacts)));
    }
}
