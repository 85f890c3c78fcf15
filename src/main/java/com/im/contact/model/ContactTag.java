/*
 * Plain mutable pair of a tag type number and tag name.
 */
package com.im.contact.model;

public class ContactTag {
    public int tagType;
    public String tagName;

}
