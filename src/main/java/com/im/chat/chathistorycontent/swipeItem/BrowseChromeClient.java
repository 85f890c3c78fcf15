/*
 * Forwards WebView loading progress, from 0 to 100, to a MessageStateListener; with a null
 * listener only the default chrome behaviour runs.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BrowseChromeClient extends WebChromeClient {

    private MessageStateListener listener;

    public BrowseChromeClient(MessageStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.onStatusChanged(newProgress);
        }
    }
}
