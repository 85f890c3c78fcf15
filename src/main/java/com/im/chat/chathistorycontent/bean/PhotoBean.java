/*
 * Mutable holder for a photo's path and name, both null until their setters run.
 */
package com.im.chat.chathistorycontent.bean;

public class PhotoBean {

    String path;
    String name;

    public PhotoBean() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
