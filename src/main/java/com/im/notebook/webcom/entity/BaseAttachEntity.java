/*
 * Shared attachment fields; all five strings start empty rather than null.
 */
package com.im.notebook.webcom.entity;

public abstract class BaseAttachEntity {
    public String mType = "";
    public String mFileId = "";
    public String mTempUuid = "";
    public String mLocalPath = "";
    public String mFileName = "";
}
