package com.im.common.push.systempush;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zenlenix.utils.PrefsUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.user.SetOSTokenReq;

/**
 * The system push token: asked for after each login and sent to the server (SET_OS_TOKEN). The
 * token each account uploaded is kept in the default prefs until the token is deleted on logout.
 */
public class TokenManager {
    private static final String UPLOADED_KEY = "sk_osTokenUploaded_";
    private static final TokenManager INSTANCE = new TokenManager();

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public void requestToken(long userId) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> uploadToken(userId, token));
    }

    private void uploadToken(long userId, String token) {
        SetOSTokenReq req = SetOSTokenReq.newBuilder().setToken(token).build();
        ReqManager.getInstance(userId).setOsToken(req, new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                PrefsUtils.getPrefs().edit().putString(UPLOADED_KEY + userId, token).apply();
            }
        });
    }

    public boolean isTokenUploaded(long userId) {
        return !TextUtils.isEmpty(PrefsUtils.getPrefs().getString(UPLOADED_KEY + userId, null));
    }

    /**
     * The token is shared by all accounts of the device, so every account's upload is forgotten.
     */
    public void deleteToken() {
        FirebaseMessaging.getInstance().deleteToken();
        SharedPreferences.Editor editor = PrefsUtils.getPrefs().edit();
        for (String key : PrefsUtils.getPrefs().getAll().keySet()) {
            if (key.startsWith(UPLOADED_KEY)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
