/*
 * Describes one note attachment as exchanged in JSON: type, id, name, size, a Base64 file key, a
 * previous id, an existence flag and an error text. The local path, note id and transcoding task
 * id are marked transient, so they stay out of serialized forms that honour that modifier.
 */
package com.im.notebook.webcom;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.GsonUtils;

import java.io.File;

public class FileInfoEntity {


    public static final String TYPE_FILE = "file";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_EMOJ = "emoj";
    public static final String TYPE_UNKOWN = "unkown";

    /**
     * 文件类型
     */
    public String type;
    public String id;
    /**
     * 文件名
     */
    public String name;
    /**
     * 文件大小
     */
    public long size;

    /**
     * 文件路径
     */
    public transient String filePath;
    /**
     * 关联的笔记id
     */
    public transient String noteId;
    /**
     * 视频转码的任务id
     */
    public transient String videoConvertTaskId;

    public String fileKey;

    /**
     * 旧的 id
     */
    public String oldID;

    /*
    * 用来标记文件是否存在
    * */
    public boolean exist = true;

    public String error;

    public FileInfoEntity() {
    }

    /**
     * Decodes the key as unwrapped Base64. Returns null when no key is set; malformed input makes
     * Base64.decode throw IllegalArgumentException.
     */
    public byte[] getKeyBytes(){
        return TextUtils.isEmpty(fileKey) == false ? Base64.decode(fileKey, Base64.NO_WRAP) : null;
    }

    /**
     * Stores keyBytes as a single-line Base64 string, the same form getKeyBytes reads back.
     */
    public void setFileKey(byte[] keyBytes) {
        this.fileKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
    }

    public String toJsonStr() {
       return GsonUtils.toJson(this);
    }

    /**
     * The name is the text after the last "/" of the absolute path; for example, /data/notes/a.png
     * gives a.png. id receives the note id, and size is 0 when the file does not exist.
     */
    public FileInfoEntity(File attachment, String fileType, String noteId, String oldID) {
        type = fileType;
        String path = attachment.getAbsolutePath();
        int index = path.lastIndexOf("/");
        if(index>0 && index<=path.length()-1){
            this.name = attachment.getAbsolutePath().substring(index + 1);
        }
        filePath = attachment.getAbsolutePath();
        id = noteId;
        size = attachment.length();
    }

}
