/*
 * Reports page start and finish to a MessageStateListener and decides which addresses stay inside
 * the WebView.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowseWebViewClient extends WebViewClient {

    private MessageStateListener listener;

    public BrowseWebViewClient(MessageStateListener listener) {
        this.listener = listener;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onEnabledChanged(false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // On start the progress state is switched on and the new URL is passed as the title;
        // onPageFinished switches the progress state off.
        if (listener != null) {
            listener.onEnabledChanged(true);
            listener.onTitleChanged(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String str = url.toLowerCase();
        if (!str.contains("http://") && !str.contains("https://")) {
            if (listener != null) {
                listener.onNameChanged(url);
            }
            return true;
        }
        if (str.contains(".apk")) {
            if (listener != null) {
                listener.onNameChanged(url);
            }
            return true;
        }
        return false;
    }
}
