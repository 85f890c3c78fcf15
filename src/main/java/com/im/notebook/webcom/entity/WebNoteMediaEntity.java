/*
 * Media attachment that adds mHeige and mWidth, both starting at -1.
 */
package com.im.notebook.webcom.entity;

public class WebNoteMediaEntity extends BaseAttachEntity{
    public int mHeige = -1;
    public int mWidth = -1;
}
