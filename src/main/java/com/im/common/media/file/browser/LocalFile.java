/*
 * A plain mutable record of one file in the file browser's selection list. It holds the path,
 * display name, MIME type, size, modification time, extension, an optional thumbnail and a
 * caption, plus selected and folder flags. Identity rests on the path alone, so equals decides
 * which entry the adapter's List.remove drops. The adapter writes the name and caption back here
 * as the user edits them.
 */
package com.im.common.media.file.browser;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class LocalFile {
    private String path;
    private String name;
    private String mimeType;
    /**
     * Caption for this file; the adapter's inputWatcher stores the EditText's Editable object here
     * rather than a String.
     */
    private CharSequence inputText;
    private long size;
    private long lastModified;
    private String extension;
    private Bitmap thumbnail;
    private boolean selected;
    private boolean folder;

    public CharSequence getInputText() {
        return inputText;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Two entries are equal only when both paths are non-empty and match. An entry with a null or
     * empty path equals nothing but itself, because the identity check runs before the path test.
     * Example: "/a.txt" against "/a.txt" gives true, while empty against empty gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        LocalFile f = (LocalFile) obj;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(f.path)) {
            return path.equals(f.path);
        }
        return false;
    }

    public long getSize() {
        return size;
    }

    public String getExtension() {
        return extension;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setInputText(CharSequence inputText) {
        this.inputText = inputText;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
