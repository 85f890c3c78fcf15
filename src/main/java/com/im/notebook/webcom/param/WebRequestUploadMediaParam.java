/*
 * Serializable parameter with a single noteId field, shaped like WebRequestUploadFileParam.
 */
package com.im.notebook.webcom.param;

public class WebRequestUploadMediaParam extends BaseParam {
    public String noteId;
}
