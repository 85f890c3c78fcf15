/*
 * Shared constants for the chat history media screens: thread tag, page size and local-delete
 * flag.
 */
package com.im.chat.chathistorycontent;

public class MediaConstants {
    public static final String THREAD_TAG_ALL_MEDIA = "ALL_MEDIA_THREAD_TAG";
    /**
     * 每一页的条数20
     */
    public static final int PAGE_SIZE = 20;
    /***
     * 标识是否删除
     */
    public static final String LOCAL_DELETE_FLAG = "LOCAL_DELETE";

}
