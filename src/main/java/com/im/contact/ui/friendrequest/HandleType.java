/*
 * Defines three filters over request items, each pairing an empty-list hint string with a delete
 * request type. The base shouldInclude checks an item's state value against one state array per
 * kind, where null accepts any state. Unhandled and Handled override it with range and modulo
 * tests instead. filterValues applies a filter to a list, and valueOf maps a segment position to a
 * constant by its ordinal.
 */
package com.im.contact.ui.friendrequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.im.R;
import com.im.contact.item.NewRequestItem;

import im.user.DeleteContactRequestReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

enum HandleType {

    All(R.string.new_req_no_data1, DeleteContactRequestReq.Type.ALL, null, null),
    Unhandled(R.string.new_req_no_data2,
            DeleteContactRequestReq.Type.UNHANDLED,
            new int[]{0, 1},
            new int[]{0, 3}) {
        @Override
        public boolean shouldInclude(NewRequestItem item) {
            // Contact requests with state at most 1 are included; for group members, states 0, 3
            // and 6 are included, while 4 is not.
            if (item.isContactRequest()) {
                return item.getContactRequest() != null &&
                        item.getContactRequest().getStateValue() <= 1;
            } else {
                return item.getPendingGroupMember() != null &&
                        item.getPendingGroupMember().getStateValue() % 3 == 0;
            }
        }
    },
    Handled(R.string.new_req_no_data3,
            DeleteContactRequestReq.Type.HANDLED,
            new int[]{2, 3, 4},
            new int[]{2, 1}) {

        @Override
        public boolean shouldInclude(NewRequestItem item) {
            if (item.isContactRequest()) {
                // A missing contact request becomes -1 and fails the greater-than-1 test; state 5
                // is excluded, so 2, 3, 4 and 6 pass.
                final int stateValue = item.getContactRequest() != null ? item.getContactRequest().getStateValue() : -1;
                return stateValue > 1 && stateValue != 5;
            } else {
                // For a non-null member, this is the exact complement of the Unhandled group test.
                return item.getPendingGroupMember() != null &&
                        item.getPendingGroupMember().getStateValue() % 3 != 0;
            }
        }
    };

    @NonNull
    public final List<NewRequestItem> filterValues(@Nullable List<NewRequestItem> data) {
        // Null or empty input returns a new empty list, which applyItems may refill in place.
        // Otherwise the result is always a new list, even for All.
        if (data == null || data.isEmpty()) {
            return new ArrayList<>();
        }
        // All copies the whole list without calling shouldInclude.
        if (this == All) {
            return new ArrayList<>(data);
        }
        List<NewRequestItem> filtered = new ArrayList<>();
        for (NewRequestItem item : data) {
            if (shouldInclude(item)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public DeleteContactRequestReq.Type getType() {
        return type;
    }

    public boolean shouldInclude(NewRequestItem item) {
        if (item.isContactRequest()) {
            return item.getContactRequest() != null && containsState(true, item.getContactRequest().getStateValue());
        } else {
            return item.getPendingGroupMember() != null &&
                    containsState(false, item.getPendingGroupMember().getStateValue());
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for any value outside 0 to 2.
     */
    public static HandleType valueOf(int value) {
        return HandleType.values()[value];
    }

    private boolean containsState(boolean isContactRequest, int stateValue) {
        int[] targetArray = isContactRequest ? validContactRequestStates : validGroupRequestStates;
        // A null array, as in All, accepts every state.
        if (targetArray == null) {
            return true;
        }
        for (int state : targetArray) {
            if (state == stateValue) {
                return true;
            }
        }
        return false;
    }

    @StringRes
    public final int emptyHintRes;

    private final DeleteContactRequestReq.Type type;

    @Nullable
    private final int[] validContactRequestStates;

    @Nullable
    private final int[] validGroupRequestStates;

    HandleType(int emptyFriendRes, DeleteContactRequestReq.Type type,
               @Nullable int[] validContactRequestStates,
               @Nullable int[] validGroupRequestStates) {
        this.emptyHintRes = emptyFriendRes;
        this.validContactRequestStates = validContactRequestStates;
        this.validGroupRequestStates = validGroupRequestStates;
        this.type = type;
    }
}
