/*
 * Serializable parameter that carries only a noteId string.
 */
package com.im.notebook.webcom.param;

public class WebRequestUploadFileParam extends BaseParam {
    public String noteId;

}
