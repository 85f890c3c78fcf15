/*
 * Turns a ListUsersResp into contacts on a TaskRunner task and reports the outcome to the batch
 * callback held in the request's extraDataArray[0]. run does the conversion and returns null for a
 * missing or empty response. onResult then maps null to onError followed by onComplete, and maps a
 * list to onResult alone. An interrupted task reports onError.
 */
package com.im.contact;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.contact.model.ContactBean;

import im.User;
import im.user.ListUsersResp;

import java.util.List;

class ContactInfoListTask extends TaskRunner.TaskCallback {
    final ContactInfoListRequest request;

    ContactInfoListTask(ContactInfoListRequest request, Object data) {
        super(data);
        this.request = request;
    }

    @Override
    public void onInterrupted(Object data) {
        LogUtils.error(request.contactManager.tag, "getContactInfoList onInterrupted : data ==" + data);
        ContactManager.ContactBatchCallback cb = (ContactManager.ContactBatchCallback) request.extraDataArray[0];
        if (cb != null) {
            try {
                // A null message marks the interruption. Slot 1 of the extra data is passed back
                // as caller data.
                cb.onError(null, request.extraDataArray[1]);
            } catch (Exception e) {
                LogUtils.logException(request.contactManager.tag, e);
            }
        }
    }

    @Override
    public void onResult(Object data) {
        ContactManager.ContactBatchCallback cb = (ContactManager.ContactBatchCallback) request.extraDataArray[0];
        if (data == null) {
            LogUtils.error(request.contactManager.tag, "getContactInfoList onResult : data == null");
            if (cb != null) {
                // A missing or empty server reply is reported as an error with a null message, and
                // only this branch also calls onComplete.
                try {
                    cb.onError(null, request.extraDataArray[1]);
                } catch (Exception e) {
                    LogUtils.logException(request.contactManager.tag, e);
                }
                try {
                    cb.onComplete(request.extraDataArray[1]);
                } catch (Exception e) {
                    LogUtils.logException(request.contactManager.tag, e);
                }
            }
        } else {
            if (cb != null) {
                try {
                    // The value is whatever convertNewestUserToContactBean returned from run, cast
                    // unchecked to a contact list.
                    cb.onResult((List<ContactBean>) data, request.extraDataArray[1]);
                } catch (Exception e) {
                    LogUtils.logException(request.contactManager.tag, e);
                }
            }
        }
    }

    @Override
    public Object run(Object inputData) {
        if (inputData == null) {
            LogUtils.error(request.contactManager.tag, "getContactInfoList : onSuccess() data == null");
            return null;
        }
        ListUsersResp listUsersResp = (ListUsersResp) inputData;
        // A reply with zero users yields null, so onResult takes its error branch instead of
        // delivering an empty list.
        if (listUsersResp.getUsersCount() <= 0) {
            LogUtils.error(request.contactManager.tag, "getContactInfoList : listUsersResp == null || listUsersResp.getUsersCount() <= 0");
            return null;
        }
        List<User> userList = listUsersResp.getUsersList();
        return request.contactManager.convertNewestUserToContactBean(request.userId, userList, request.cacheFlag, request.notifyFlag);
    }
}
