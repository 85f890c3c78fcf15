/*
 * Carries one message's searchable fields between raw column records, the FTS tables and query
 * results, and turns them into ContentValues rows for writing. Numeric fields start at -1 so the
 * row builders can tell unset values apart and leave those columns out. getDialogContentValues
 * builds the row without a dialog id column, and getRichMsgContentValues adds that column on top
 * of it. Two objects are equal when dialog id and UUID match.
 */
package com.zenlenix.database.search.data;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenlenix.BuildConfig2;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.ftsdb.FtsDbBase;
import com.zenlenix.database.search.tasks.ContentRecord;
import com.util.GsonHelper;

import java.io.Serializable;
import java.util.List;

public class SearchData implements Serializable {

    /**
     * Private with a setter; equals compares it ignoring case, and getDialogContentValues refuses
     * to build a row when it is empty.
     */
    private String mDialogId = null;

    public String mUUID;

    /**
     * -1 marks unset; getDialogContentValues writes msg_subid when it is 0 or more, but the other
     * numeric columns only when above 0.
     */
    public long mMsgId = -1;
    public long mMsgSubId = -1;
    public long mSender = -1;
    public long mSendTime = -1;
    /**
     * Whole days since the epoch, from mSendTime divided by 86,400,000 ms; for example 172,800,000
     * gives 2.
     */
    public long mSendDayTime = -1;

    public int mType = -1;

    public String mInfo = null;

    public long mVirtualIndex = -1;
    public long mRowIndex = -1;

    public boolean isFromAgentIndex = false;

    public List<Long> mAitList = null;

    //默认构造函数
    public SearchData() {
    }

    /**
     * Returns null for null input. Otherwise the record sets dialog id from name, UUID from text,
     * and exactly one value field chosen by a case-insensitive column name; an unknown column
     * leaves every value field unset. The value is cast to that field's type, so it must already
     * be a Long, Integer or String to match. For example column "send_time" with 90,000,000 sets
     * mSendTime to 90,000,000 and mSendDayTime to 1.
     */
    public static SearchData convert2SearchData(ContentRecord.ColumnValues columnValues) {
        SearchData data = null;
        if (columnValues != null) {
            data = new SearchData();
            data.setDialogId(columnValues.name);
            data.mUUID = columnValues.text;
            if ("msg_id".equalsIgnoreCase(columnValues.column)) {
                data.mMsgId = (long) columnValues.value;
            } else if ("msg_subid".equalsIgnoreCase(columnValues.column)) {
                data.mMsgSubId = (long) columnValues.value;
            } else if ("send_time".equalsIgnoreCase(columnValues.column)) {
                data.mSendTime = (long) columnValues.value;
                data.mSendDayTime = (long) columnValues.value / 86400000L;
            } else if ("sender".equalsIgnoreCase(columnValues.column)) {
                data.mSender = (long) columnValues.value;
            } else if ("type".equalsIgnoreCase(columnValues.column)) {
                data.mType = (int) columnValues.value;
            } else if ("info".equalsIgnoreCase(columnValues.column)) {
                data.mInfo = (String) columnValues.value;
            } else if ("virtual_index".equalsIgnoreCase(columnValues.column)) {
                data.mVirtualIndex = (long) columnValues.value;
            }
        }
        return data;
    }

    /**
     * Dialog ids are compared ignoring case but UUIDs exactly; hashCode uses only the UUID, so
     * equal objects still hash alike.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SearchData that = (SearchData) obj;
        return this.mDialogId.equalsIgnoreCase(that.mDialogId) && this.mUUID.equals(that.mUUID);
    }

    @Override
    public int hashCode() {
        return mUUID == null ? 0 : mUUID.hashCode();
    }

    /**
     * With an empty dialog id or UUID it throws when BuildConfig2.DEBUG_BOXED is set and otherwise
     * returns null. Only set fields become columns, so unset values produce no column at all; the
     * mention list is stored as JSON in extra3.
     */
    public ContentValues getDialogContentValues() {
        if (TextUtils.isEmpty(mDialogId) || TextUtils.isEmpty(mUUID)) {
            if (BuildConfig2.DEBUG_BOXED) {
                throw new RuntimeException("bad params, dialogId or uuid can't be null");
            }
            return null;
        }
        ContentValues dialogContentValues = new ContentValues();
        dialogContentValues.put(FtsDbBase.COLUMN_MSG_UUID, mUUID);
        if (mSendTime > 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_SEND_TIME, mSendTime);
            // The day column is recomputed from mSendTime, not copied from mSendDayTime, so the
            // stored day always matches the stored time.
            dialogContentValues.put(FtsDbBase.COLUMN_SEND_DAY_TIME, mSendTime / 86400000L);
        }
        if (mSender > 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_SENDER, mSender);
        }
        if (mType > 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_TYPE, mType);
        }
        if (mVirtualIndex > 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_VIRTUAL_INDEX, mVirtualIndex);
        }
        if (mMsgId > 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_MSG_ID, mMsgId);
        }
        if (mMsgSubId >= 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_MSG_SUBID, mMsgSubId);
        }
        if (mAitList != null && mAitList.size() > 0) {
            dialogContentValues.put(FtsDbBase.COLUMN_EXTRA3, GsonHelper.getInstance().toJson(mAitList));
        }
        if (!(TextUtils.isEmpty(mInfo))) {
            dialogContentValues.put(FtsDbBase.COLUMN_INFO, mInfo);
        }
        return dialogContentValues;
    }

    public String getDialogId() {
        return mDialogId;
    }

    /**
     * Builds on getDialogContentValues and adds the dialog_id column, which that row leaves out.
     */
    public ContentValues getRichMsgContentValues() {
        ContentValues dialogContentValues = getDialogContentValues();
        dialogContentValues.put(FtsDbBase.COLUMN_DIALOG_ID, mDialogId);
        return dialogContentValues;
    }

    public boolean isCombinedMessage() {
        return this.mType == SearchApi.FtsMsgType.combined.getValue();
    }

    public void setDialogId(String dialogId) {
        this.mDialogId = dialogId;
    }

    public SearchData(String dialogId, String uuid) {
        this.mDialogId = dialogId;
        this.mUUID = uuid;
    }

    /**
     * mSendDayTime is derived only for a positive sendTime and stays -1 otherwise; mVirtualIndex
     * and mRowIndex keep their -1 defaults.
     */
    public SearchData(String dialogId, String uuid, long msgId, long subId, long sender, long sendTime, int type, List<Long> aitList, String info) {
        this.mDialogId = dialogId;
        this.mUUID = uuid;
        this.mMsgId = msgId;
        this.mMsgSubId = subId;
        this.mSender = sender;
        this.mSendTime = sendTime;
        if (sendTime > 0) {
            this.mSendDayTime = sendTime / 86400000L;
        }
        this.mType = type;
        this.mInfo = info;
        this.mAitList = aitList;
    }
}
