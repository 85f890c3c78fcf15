/*
 * Serializable attachment record; its exist flag starts true until something sets it otherwise.
 */
package com.im.notebook.webcom.entity;

import java.io.Serializable;

public class WebNoteAttachEntity implements Serializable {
    public long size;
    public String id;
    public String type;
    public String name;
    public boolean exist = true;
}
