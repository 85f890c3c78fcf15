package com.im.chat.call.model;

import android.text.TextUtils;

import im.CallRecord;

import java.io.Serializable;

public class CallRecordEntity implements Serializable {
    private String groupName;
    public CallRecord callRecord;
    public CallRecordEntity(CallRecord callRecord) {
        this.callRecord = callRecord;
    }

    public String getGroupName() {
        // Falls back to the record's group-call name when no name was set; with no record, the
        // stored value is returned as is.
        if (TextUtils.isEmpty(groupName) && callRecord!=null){
            return callRecord.getGroupCall().getGroupName();
        }
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Entities of the same call record are equal: a missed call stands in the call history's two
     * lists as two entities, and a deletion removes it from both.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CallRecordEntity && callRecord != null && ((CallRecordEntity) o).callRecord != null
                && TextUtils.equals(callRecord.getRecordId(), ((CallRecordEntity) o).callRecord.getRecordId());
    }

    @Override
    public int hashCode() {
        return callRecord == null ? 0 : callRecord.getRecordId().hashCode();
    }
}
