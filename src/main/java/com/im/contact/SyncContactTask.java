/*
 * Makes sure contacts exist for a list of user ids, running as a TaskRunner task. run waits for
 * the contact database, drops the owner's own id and resolves the ids through the contact manager.
 * When some ids are left unresolved, it loads only those from the server, and SyncContactCallback
 * reports back. When none are missing, it reports true at once.
 */
package com.im.contact;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

class SyncContactTask extends TaskRunner.TaskCallback {
    final ContactManager contactManager;
    final CallbackUtils.Callback2<Boolean> callback;
    final boolean useMainThread;

    SyncContactTask(ContactManager contactManager, Object data, CallbackUtils.Callback2<Boolean> callback, boolean useMainThread) {
        super(data);
        this.contactManager = contactManager;
        this.callback = callback;
        this.useMainThread = useMainThread;
    }

    @Override
    public void onInterrupted(Object data) {
        LogUtils.error(contactManager.tag, "getContactByDBAndNet(list) --> onInterrupted()");
    }

    @Override
    public void onResult(Object data) {

    }

    @Override
    public Object run(Object input) throws InterruptedException {
        // The input list is changed in place by the removals below.
        if (!(getInputData() instanceof List)) return null;
        List<Integer> listIds = (List<Integer>) getInputData();
        //检测数据库是否初始化完毕
        while (!contactManager.isDbReady()) {
            // Polls every 1.5 seconds with no upper limit. An interrupt ends the task through
            // InterruptedException.
            Thread.sleep(1000 + 500);
        }
        if (!CurrentUser.isUserAccessible(contactManager.ownerUserId)) {
            LogUtils.debug(contactManager.tag, "syncContact() success");
            return null;
        }
        {
            // The (Integer) cast selects remove(Object), so the owner's id is removed by value
            // rather than used as an index.
            listIds.remove((Integer) (int) contactManager.ownerUserId);
            ArrayList<ContactBean> contacts = contactManager.resolveContacts(listIds, null);
            // A null result is treated like a full match. For example, ids [8, 9] resolving only
            // to contact 8 give sizes 1 and 2, so the code goes on, removes 8 and loads only [9].
            if (contacts == null || contacts.size() == listIds.size()) {
                if (callback != null) {
                    if (useMainThread) {
                        ApplicationUtil.postToMain(() -> callbackTrue(callback));
                    } else {
                        callback.onCallBack(true);
                    }
                }
                LogUtils.debug(contactManager.tag, "syncContact() success");
                return null;
            }

            List<Integer> idsCache = new ArrayList<>(listIds.size() - contacts.size() + 1);
            for (ContactBean contact : contacts) {
                idsCache.add((int) contact.getContactIdL());
            }
            listIds.removeAll(idsCache);
            LogUtils.debug(contactManager.tag, "syncContact() listIds.size == " + listIds.size());
            contactManager.loadContactsByIds(contactManager.ownerUserId, listIds, null, false,
                    callback != null ? new SyncContactCallback(this) : null);
        }

        LogUtils.debug(contactManager.tag, "syncContact() success");
        return null;
    }

    private static void callbackTrue(CallbackUtils.Callback2<Boolean> cb) {
        cb.onCallBack(Boolean.TRUE);
    }
}
