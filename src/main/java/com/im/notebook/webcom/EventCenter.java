/*
 * Converts between JSON strings and the event classes declared here, using Gson with HTML escaping
 * turned off so characters such as < and & stay literal in the output. The nested classes are
 * plain field holders. Requests and results extend the empty BaseEvent type, and FileInfo is
 * carried inside the upload, download, save and export payloads. Their field names are the JSON
 * keys, so renaming a field changes the wire format.
 */
package com.im.notebook.webcom;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * 事件中转管理器
 */
public class EventCenter {

    /**
     * Returns null for a null or empty string instead of passing it to Gson. Otherwise JSON keys
     * are mapped onto the fields of cls, and malformed JSON makes Gson throw. A new Gson instance
     * is built on every call.
     */
    public static <T> T getObject(String jsonStr, Class<T> cls) {
        if (TextUtils.isEmpty(jsonStr) == true) {
            return null;
        }
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        T obj = gs.fromJson(jsonStr, cls);
        return obj;
    }

    /**
     * Unlike getObject, this is an instance method. Gson serializes the runtime class of
     * baseEvent, so fields declared in subclasses, such as id or progress, appear in the output.
     */
    public String getJsonString(BaseEvent baseEvent) {
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String str = gs.toJson(baseEvent);
        return str;
    }

    public static final String EVENT_UPLOAD = "upload";

    /**
     * Has no fields of its own; it exists so that getJsonString can accept any request or result
     * class.
     */
    public static class BaseEvent implements Serializable {



    }

    public static class ReadyRequest extends BaseEvent {
        String id;
    }

    /**
     * Does not extend BaseEvent, so getJsonString cannot take it directly; it only travels inside
     * other events.
     */
    public static class FileInfo implements Serializable{
        String type;
        String id;
        String url;
        String poster;
        String filename;
        long size;
    }

    public static class DeleteRequest extends BaseEvent {
        String id;
    }

    public static class DeleteResult extends BaseEvent {
        boolean result;
    }

    public static class OpenFolderRequest extends BaseEvent {
        String id;
    }

    public static class DownloadRequest extends BaseEvent {
        String type;
        String id;
    }

    public static class DownloadResult extends BaseEvent {
        FileInfo fileInfo;
        int progress;
    }

    public static class PlayRequest extends BaseEvent {
        String id;
    }

    public static class UploadRequest extends BaseEvent {
        FileInfo file;
        String type;
    }

    public static class UploadResult extends BaseEvent {
        FileInfo fileInfo;
        int progress;
    }

    public static class DestroyResult extends BaseEvent {
        String id;
    }



    public static class GetNoteRequest extends BaseEvent {
        String id;
    }

    public static class GetNoteResult extends BaseEvent {
        boolean result;
        String content;
    }

    public static class SaveNoteRequest extends BaseEvent {
        String id;
        String type;
        String content;
    }

    public static class SaveNoteResult extends BaseEvent {
        boolean result;
        FileInfo fileInfo;
    }

    public static class ExportRequest extends BaseEvent {
        String id;
        String type;
        String content;
        List<FileInfo> fileList;
    }

    public static class ExportResult extends BaseEvent {
        boolean result;
        FileInfo fileInfo;
    }


}
