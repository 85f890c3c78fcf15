/*
 * Holds the metadata for one animated sticker: fileId, fileType, aesKey, width, height, size,
 * checkSum, a filePath and an opaque byte array. Instances are plain mutable, serializable
 * holders. Identity is decided by fileId alone, so equals and hashCode treat two instances with
 * the same id as the same sticker whatever their other fields hold.
 */
package com.zenlenix.database;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

// 动图贴纸
public class AnimatedSticker implements Serializable
{

    /**
     * Leaves filePath and unknownFields null; the later constructor also takes unknownFields.
     */
    public AnimatedSticker(String fileId, String fileType, String aesKey, int width,
            int height, int size, String checkSum)
    {
        this.fileId = fileId;
        this.fileType = fileType;
        this.aesKey = aesKey;
        this.width = width;
        this.height = height;
        this.size = size;
        this.checkSum = checkSum;
    }

    private String fileId;
    private String fileType;
    private String aesKey;
    private int width;
    private int height;
    private int size;
    private String checkSum;
    /**
     * Neither constructor sets this, so it is null until setFilePath is called.
     */
    private String filePath;
    /**
     * Stored and returned by reference, never copied, so edits made through the getter, or to the
     * array the caller passed in, change this object.
     */
    private byte[] unknownFields;

    public String getAesKey()
    {
        return aesKey;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public String getFileId()
    {
        return fileId;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getFileType()
    {
        return fileType;
    }

    public int getHeight()
    {
        return height;
    }

    public int getSize()
    {
        return size;
    }

    public byte[] getUnknownFields()
    {
        return unknownFields;
    }

    public int getWidth()
    {
        return width;
    }


    public void setAesKey(String aesKey)
    {
        this.aesKey = aesKey;
    }

    public void setCheckSum(String checkSum)
    {
        this.checkSum = checkSum;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public void setUnknownFields(byte[] unknownFields)
    {
        this.unknownFields = unknownFields;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public String toString()
    {
        // Includes aesKey and filePath, and prints the bytes element by element through
        // Arrays.toString, which shows "null" for a null array.
        return "AnimatedSticker{" + "fileId='" + fileId + '\'' + ", fileType='"
                + fileType + '\'' + ", aesKey='" + aesKey + '\'' + ", width="
                + width + ", height=" + height + ", size=" + size + ", checkSum='"
                + checkSum + '\'' + ", filePath='" + filePath + '\'' + ", unknownFields="
                + Arrays.toString(unknownFields) + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnimatedSticker that = (AnimatedSticker) o;
        // Only fileId is compared: two stickers with the same fileId are equal even when width,
        // path or bytes differ, and two null ids are also equal.
        return Objects.equals(fileId, that.fileId);
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing fileId only, with 0 when it is null.
        return fileId != null ? fileId.hashCode() : 0;
    }

    /**
     * Same as the first constructor plus unknownFields; filePath still starts null.
     */
    public AnimatedSticker(String fileId, String fileType, String aesKey, int width,
            int height, int size, String checkSum, byte[] unknownFields)
    {
        this.fileId = fileId;
        this.fileType = fileType;
        this.aesKey = aesKey;
        this.width = width;
        this.height = height;
        this.size = size;
        this.checkSum = checkSum;
        this.unknownFields = unknownFields;
    }
}
