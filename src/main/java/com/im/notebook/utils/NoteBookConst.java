/*
 * Holds shared notebook constants: size limits, mode and state codes, attachment type names, a map
 * from state to name, and the export formats.
 */
package com.im.notebook.utils;

import java.util.HashMap;
import java.util.Map;

public class NoteBookConst {
    public static final int MAX_TITLE_LENGTH = 39;
    /**
     * Equals 40960.
     */
    public static final int MAX_FILE_SIZE = 40*1024;
    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 2;
    public static final int MODE_EXPORT = 3;
    public static final String EMPTY = "";
    public static final String IMAGE_TYPE = "image";
    public static final String VIDEO_TYPE = "video";
    public static final String FILE_TYPE = "file";
    public static final String EMOJI_TYPE = "emoj";
    public static final int STATE_EDIT = 1;
    public static final int STATE_VIEW = 2;
    public static final int STATE_EXPORT_A = 3;
    public static final int STATE_EXPORT_B = 4;

    /**
     * STATE_VIEW and STATE_EXPORT_A both map to "view", so a name does not identify a single
     * state; the map is public, static and mutable.
     */
    public static Map<Integer,String> MODE_NAMES = new HashMap<>();
    static {
        // MODE_EDIT, MODE_VIEW and MODE_EXPORT share the values 1 to 3 with the first three STATE_
        // codes, so a lookup with them hits the same entries.
        MODE_NAMES.put(STATE_EDIT,"edit");
        MODE_NAMES.put(STATE_VIEW,"view");
        MODE_NAMES.put(STATE_EXPORT_A,"view");
        MODE_NAMES.put(STATE_EXPORT_B,"export");
    }
    public enum ExportEnum{
        Txt,
        Markdown,
        TextBundle,
        BearNote,
        RTF,
        PDF,
        HTML,
        DOCX,
        JPG,
        TaskPaper,
        epub,
    }
}
