/*
 * Exposes a static attachCallback that takes a ShareCallback; its body is empty.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

public final class ShareCallbacks {

    public static void attachCallback(MediaShareHelper.ShareCallback callback) {}
}
