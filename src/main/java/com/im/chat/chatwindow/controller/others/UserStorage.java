/*
 * Caches UserObject instances for one dialog and refreshes them when contact data changes. The
 * constructor subscribes to the chat event bus and to a ChatInfoManager monitor, and release()
 * undoes both and empties the cache. Contact events (photo, app-logic id, name) are posted to the
 * Utilities.stage() handler, where matching cached objects are updated and Depot's per-account
 * store is told which user changed. Map-change callbacks about certified, suspicious and user
 * types go straight to ChatInfoNotifier.
 */
package com.im.chat.chatwindow.controller.others;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chatwindow.base.ChatEventBus;
import com.im.chat.chatwindow.base.ChatEventHost;
import com.im.chat.chatwindow.base.ChatEventUtils;
import com.im.chat.chatwindow.base.ChatSubscribe;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.contact.model.ContactBean;
import com.lorrotor.utilities.Utilities;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UserStorage implements ChatInfoManager.ChatInfoListener, ChatEventHost {

    /**
     * Holds at most 300 entries, keyed by getKey, so one contact can have a separate UserObject
     * for each adapter value.
     */
    private final LruCache<Long, UserObject> userCache = new LruCache<>(300);
    private final String dialogId;
    private final long groupId;
    private final int accountId;

    /**
     * A positive groupId selects the group monitor, and zero or less selects the single-chat
     * monitor for dialogId. release() makes the same choice, so groupId must not change.
     */
    public UserStorage(int accountId, String dialogId, long groupId) {
        this.accountId = accountId;
        this.dialogId = dialogId;
        this.groupId = groupId;
        this.onOpen(accountId);

        if (groupId > 0) {
            ChatInfoManager.getInstance().registerGroupChatMonitor(accountId, (int) groupId, this);
        } else {
            ChatInfoManager.getInstance().registerSingleChatMonitor(accountId, dialogId, this);
        }
    }

    /**
     * Only keys built from a contact id and one of these six adapter values are probed. Objects
     * stored under the appLogicId key form, or under any other adapter value, are never reached
     * here.
     */
    private void foreachObject(int contactId, Consumer<UserObject> consumer) {
        int[] keys = {BaseLayout.getDp10(), BaseLayout.getDp12(), BaseLayout.getDp13(), BaseLayout.getDp14(), BaseLayout.getDp15(), BaseLayout.getDp16()};
        for (int key : keys) {
            UserObject object = userCache.get(getKey(contactId, null, key));
            if (object != null) {
                consumer.accept(object);
            }
        }
    }

    /**
     * With contactId 0 and a non-empty appLogicId, the hash is shifted into the high 32 bits, e.g.
     * a hash of 5 becomes 5<<32 = 21474836480, with the low bits zero. Otherwise the int hash is
     * widened to a long unchanged.
     */
    private long getKey(int contactId, String appLogicId, int adapter){
        if(contactId == 0 && !TextUtils.isEmpty(appLogicId)) {
            return (long)Objects.hash(appLogicId, adapter) << 32;
        } else {
            return Objects.hash(contactId, adapter);
        }
    }

    private void updateByContact(@NonNull ContactBean contactBean) {
        foreachObject((int) contactBean.getContactIdL(), obj -> {
            obj.setIsDelete(contactBean.isUserDeleted());
            obj.setIdentityId(contactBean.getUserName());
            obj.setNickName(contactBean.getNick());
            obj.setHeadFileInfo(contactBean.getPhotoFileId(), contactBean.getPhotoFileDecryptKey());
        });
    }

    /**
     * The identity value is not applied. Each cached object reloads its own data through
     * refresh().
     */
    private void updateIdentityId(int contactId, @NonNull String identityId) {
        foreachObject(contactId, UserObject::refresh);
    }

    /**
     * Like updateIdentityId, the name argument is unused and each object refreshes itself.
     */
    private void updateName(int contactId, @NonNull String name) {
        foreachObject(contactId, UserObject::refresh);
    }


    @Override
    public void onOpen(int accountId) {
        ChatEventUtils.register(this, accountId);
    }

    @Override
    public void onClose(int accountId) {
        ChatEventUtils.unregister(this, accountId);
    }


    @Override
    public ChatEventBus getEventBus(int accountId) {
        return ChatEventUtils.getOrCreateBus(this, accountId);
    }

    @Override
    public String getEventTypePrefix(String eventType) {
        return ChatEventUtils.getEventPrefix(this, eventType);
    }


    @ChatSubscribe(eventType = "ANY-CTT-UPDT-PHOTO")
    public void updatePhoto(@NonNull List<ContactBean> contactBeanList) {
        if (contactBeanList.isEmpty()) {
            return;
        }
        Utilities.stage().post(() -> {
            for (ContactBean cb : contactBeanList) {
                updateByContact(cb);
                Depot.getPs(accountId).updateUser((int) cb.getContactIdL());
            }
        });
    }

    @Override
    public void onCertifiedMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, dialogId, map);
    }

    @Override
    public void onSuspiciousMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, dialogId, map);
    }

    @Override
    public void onUserTypeMapChanged(String dialogId, Map map) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, dialogId, map);
    }

    @Override
    public void onAppLogicIdMapChanged(@NonNull String dialogId, @NonNull Map<Integer, String> map) {
        // Map keys are contact ids. Each one is refreshed and then reported to Depot's per-account
        // store, in that order.
        Utilities.stage().post(() -> {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                updateIdentityId(entry.getKey(), entry.getValue());
                Depot.getPs(accountId).updateUser(entry.getKey());
            }
        });
    }


    @Override
    public void onNameMapChanged(@NonNull String dialogId, @NonNull Map<Integer, String> map) {
        Utilities.stage().post(() -> {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                updateName(entry.getKey(), entry.getValue());
                Depot.getPs(accountId).updateUser(entry.getKey());
            }
        });
    }

    @NonNull
    public UserObject getUserObject(int contactId, String nickname, int adapter) {
        return getUserObject(contactId, nickname, false, null, adapter);
    }

    @NonNull
    public UserObject getUserObject(int contactId, String nickname, boolean isGroup, String appLogicId, int adapter) {
        long key = getKey(contactId, appLogicId, adapter);
        UserObject user = userCache.get(key);
        if (user != null) {
            user.refresh();
        } else {
            if (isGroup) {
                user = new UserObject(accountId, dialogId, nickname, appLogicId, contactId, adapter);
            } else{
                user = new UserObject(accountId, dialogId, nickname, contactId, adapter);
            }
            userCache.put(key, user);
        }
        return user;
    }

    /**
     * Unregisters in the reverse order of the constructor, then clears the cache. Objects already
     * handed out stay usable but are no longer updated.
     */
    public void release() {
        if (groupId > 0) {
            ChatInfoManager.getInstance().unregisterGroupChatMonitor(accountId, (int) groupId, this);
        } else {
            ChatInfoManager.getInstance().unregisterSingleChatMonitor(accountId, dialogId, this);
        }
        this.onClose(accountId);
        userCache.evictAll();
    }

}
