/*
 * Static notify entry points, one for each of the five ChatInfoListener callbacks, each taking a
 * listener, a dialog ID and a raw, untyped Map.
 */
package com.im.chat;

import androidx.annotation.NonNull;

import java.util.Map;

public final class ChatInfoNotifier {

    public static void notifyNameMapChanged(ChatInfoManager.ChatInfoListener listener, @NonNull String dialogId, @NonNull Map nameMap){
    }
    public static void notifyUserTypeMapChanged(ChatInfoManager.ChatInfoListener listener, @NonNull String dialogId, @NonNull Map userTypeMap){
    }
    public static void notifySuspiciousMapChanged(ChatInfoManager.ChatInfoListener listener, @NonNull String dialogId, @NonNull Map suspiciousMap){
    }
    public static void notifyCertifiedMapChanged(ChatInfoManager.ChatInfoListener listener, @NonNull String dialogId, @NonNull Map certifiedMap){
    }
    public static void notifyAppLogicIdMapChanged(ChatInfoManager.ChatInfoListener listener, @NonNull String dialogId, @NonNull Map appLogicIdMap){
    }
}
