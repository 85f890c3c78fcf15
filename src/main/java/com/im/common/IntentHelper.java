/*
 * Opens a URI through LinkHandler as a visit request built from its string form, and returns early
 * when the URI is null or empty. Also defines a serializable pair of message ids, with a
 * no-argument constructor and a two-argument one.
 */
package com.im.common;

import android.net.Uri;
import android.text.TextUtils;

import com.im.common.string.LinkHandler;

import java.io.Serializable;

public final class IntentHelper {
    private static final String TAG = "IntentHelper";

    public static void jumpToUri(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }

        LinkHandler.visit(new LinkHandler.VisitRequest(uri.toString(), true, false));
    }

    public static class JumpBean implements Serializable {
        public long jumpMsgID;
        public long jumpMsgSubID;

        public JumpBean() {

        }

        public JumpBean(long jumpMsgID, long jumpMsgSubID) {
            this.jumpMsgID = jumpMsgID;
            this.jumpMsgSubID = jumpMsgSubID;
        }
    }
}
