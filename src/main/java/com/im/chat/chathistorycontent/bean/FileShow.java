/*
 * Chat-history entry for a shared file, adding a name, local path, uuid, sender, attachment data,
 * extension and database id to BaseShow. It keeps its own createTime and fileSize fields and
 * overrides their getters and setters without calling super. BaseShow's private copies therefore
 * stay at their defaults for file entries, and reads and writes through either type reach the
 * fields here.
 */
package com.im.chat.chathistorycontent.bean;

public class FileShow extends BaseShow {

    private String fileName;
    private long fileSize;
    private String localFilePath;
    private String uuid;
    private String fromPerson;
    private String fileAttachment;

    private long dbID;

    /**
     * Shadows BaseShow's createTime, and only the overridden accessors below touch it.
     */
    private long createTime;

    private String fileExtension;

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public long getDbID() {
        return dbID;
    }

    public String getFileAttachment() {
        return fileAttachment;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    public String getFromPerson() {
        return fromPerson;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDbID(long dbID) {
        this.dbID = dbID;
    }

    public void setFileAttachment(String fileAttachment) {
        this.fileAttachment = fileAttachment;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFromPerson(String fromPerson) {
        this.fromPerson = fromPerson;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
