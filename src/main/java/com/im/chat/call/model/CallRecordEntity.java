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
}
