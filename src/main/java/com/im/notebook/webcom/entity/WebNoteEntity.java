/*
 * Serializable note record that holds the content, media and attachment lists, two string maps and
 * the summary and title. forMattedMedias is transient, so Java serialization leaves it out.
 */
package com.im.notebook.webcom.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class WebNoteEntity implements Serializable {
    public String id;
    public String content;
    public List<String> medias;
    public List<String> filesReplaced;
    public transient List<WebNoteMediaEntity> forMattedMedias;
    public HashMap<String, String> mapfiles;
    public HashMap<String, String> fileKeyPath;
    public List<WebNoteAttachEntity> attachFiles;
    public List<String> filesNotFound;
    public String summary;
    public String title;
}
