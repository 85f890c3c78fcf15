/*
 * Carries one custom tone row as a plain bean: the seven fields are set through the all-arguments
 * constructor or the setters and read back unchanged by the getters, with no checks or conversion.
 */
package com.zenlenix.database;

/**
 * A custom notification tone of the account (RowCustomToneDao), keyed by its file id.
 */
public class CustomToneEntity {
    private String fileId;
    private int type;
    private String name;
    private long timestamp;
    /**
     * Stored as the given string; this class never reads or transforms it.
     */
    private String aesKey;
    private String path;
    private String uriString;

    /**
     * Leaves all five strings null and type and timestamp at zero until the setters fill them.
     */
    public CustomToneEntity() {
    }

    /**
     * Arguments follow field order; path and uriString are adjacent strings, so passing them
     * swapped compiles yet stores each in the other field.
     */
    public CustomToneEntity(String fileId, int type, String name, long timestamp, String aesKey, String path,
                            String uriString) {
        this.fileId = fileId;
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.aesKey = aesKey;
        this.path = path;
        this.uriString = uriString;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }
}
