package com.im.chat.group;

/**
 * The name under which some callers reach GroupPermissionManager and its callback types.
 */
public final class GroupOperationCallbacks {

    private GroupOperationCallbacks() {
    }

    public static GroupPermissionManager getInstance() {
        return GroupPermissionManager.getInstance();
    }

    public interface OperationCallback extends GroupPermissionManager.PendingMemberCallback {
    }

    public interface ReadCallback extends GroupPermissionManager.GroupStatusCallback {
    }
}
