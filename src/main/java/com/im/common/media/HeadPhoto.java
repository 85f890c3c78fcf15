/*
 * Serializable holder for a head photo's file id, file type and decrypt key string, filled through
 * setters or one of three constructors.
 */
package com.im.common.media;

import android.util.Base64;

import im.Photo;

import java.io.Serializable;

public class HeadPhoto implements Serializable {

    private String photoFileId;

    private String photoFileDecryptKey;

    private String photoFileType;

    public String getPhotoFileDecryptKey() {
        return photoFileDecryptKey;
    }

    public String getPhotoFileId() {
        return photoFileId;
    }

    public String getPhotoFileType() {
        return photoFileType;
    }

    public void setPhotoFileDecryptKey(String photoFileDecryptKey) {
        this.photoFileDecryptKey = photoFileDecryptKey;
    }

    public void setPhotoFileId(String photoFileId) {
        this.photoFileId = photoFileId;
    }

    public void setPhotoFileType(String photoFileType) {
        this.photoFileType = photoFileType;
    }

    @Override
    public String toString() {
        return "HeadPhoto{photoFileId='" + photoFileId + '\'' +
                ", photoFileType='" + photoFileType + '\'' +
                ", photoFileDecryptKey='" + photoFileDecryptKey + '\'' +
                '}';
    }

    public HeadPhoto() {
    }

    /**
     * Arguments come in the order id, type, key, which differs from the declaration order of the
     * fields.
     */
    public HeadPhoto(String photoFileId, String photoFileType, String photoFileDecryptKey) {
        this.photoFileId = photoFileId;
        this.photoFileType = photoFileType;
        this.photoFileDecryptKey = photoFileDecryptKey;
    }

    /**
     * A null Photo leaves all three fields null. Otherwise the key bytes are Base64-encoded with
     * NO_WRAP, so the string has no line breaks.
     */
    public HeadPhoto(Photo myPhoto) {
        if (myPhoto != null) {
            this.photoFileId = myPhoto.getFileId();
            this.photoFileDecryptKey = Base64.encodeToString(myPhoto.getKey().toByteArray(), Base64.NO_WRAP);
            this.photoFileType = myPhoto.getType();
        }
    }
}
