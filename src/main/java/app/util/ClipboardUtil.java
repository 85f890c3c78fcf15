/*
 * Writes text to, and reads the length of text on, the system clipboard through the legacy
 * android.text.ClipboardManager. A missing clipboard service turns the write into a no-op and the
 * length into zero.
 */
package app.util;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪贴版相关工具类
 *
 */
public class ClipboardUtil {

    /**
     * 拷贝文本
     */
    @SuppressWarnings("deprecation")
    public static final void copyText(Context ctxt, CharSequence content) {
        ClipboardManager cm = (ClipboardManager) ctxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        if (cm != null) {
            cm.setText(content);
        }
    }

    /**
     * 获取剪贴板内容的长度
     */
    @SuppressWarnings("deprecation")
    public static final int getClipboardTextLength(Context ctxt) {
        ClipboardManager cm = (ClipboardManager) ctxt
                .getSystemService(Context.CLIPBOARD_SERVICE);

        CharSequence text = (cm != null) ? cm.getText() : null;

        // An empty clipboard and a missing service both give 0.
        return (text != null) ? text.length() : 0;
    }
}
