/*
 * Attachment subtype that adds nothing to the inherited base fields.
 */
package com.im.notebook.webcom.entity;

public class FileAttachEntity extends BaseAttachEntity {

}
