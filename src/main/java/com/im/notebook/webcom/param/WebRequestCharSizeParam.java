/*
 * Serializable parameter with two integer counts, total and current.
 */
package com.im.notebook.webcom.param;

public class WebRequestCharSizeParam extends BaseParam {
    public int total;
    public int current;
}
