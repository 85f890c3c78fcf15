/*
 * Groups small value classes, one per message shape, each a static nested class with public
 * fields. SwitchModeParam, KeyBoardChangeParam, TouchSaveParam and ExportParam take their values
 * through constructors. ReadyParam, FileOperateParam, OPenLinkParam, FileIdReplacedParam and
 * FileCountChangedParam have only the default constructor and are filled field by field.
 */
package com.im.notebook.webcom.param;

public class WebParams {

    public static class ReadyParam {
        public String id;

    }

    public static class SwitchModeParam {
        public String viewMode;

        public SwitchModeParam(String viewMode) {
            this.viewMode = viewMode;
        }
    }

    public static class KeyBoardChangeParam {
        public int visibleAreaHeight;
        public boolean isOpen;

        public KeyBoardChangeParam(int visibleAreaHeight, boolean isOpen) {
            this.visibleAreaHeight = visibleAreaHeight;
            this.isOpen = isOpen;

        }
    }

    public static class TouchSaveParam {
        public boolean trim;

        public TouchSaveParam(boolean trim) {
            this.trim = trim;
        }
    }

    public static class ExportParam {
        public String id;
        public int type;
        /**
         * Starts true; the two-argument constructor leaves it that way, and only the
         * three-argument constructor can set it false.
         */
        public boolean trim = true;

        public ExportParam(String id, int type) {
            this.id = id;
            this.type = type;
        }

        public ExportParam(String id, int type, boolean trim) {
            this.id = id;
            this.type = type;
            this.trim = trim;
        }
    }

    public static class FileOperateParam {
        public String id;
        public String type;
        public String name;
        public int size;
        public boolean exist;
    }

    public static class OPenLinkParam {
        public String url;
    }

    public static class FileIdReplacedParam {
        public String oldID;
        public String id;
    }

    public static class FileCountChangedParam {
        public int total;
    }
}
