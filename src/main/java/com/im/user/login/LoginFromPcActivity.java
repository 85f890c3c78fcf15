/*
 * Shows the scan-to-login screen: the scan button opens ScanCodeActivity, while the other scan
 * view and the close button simply finish. While open, it listens on EventBus for
 * USER_ALREADY_LOGINED_NEED_FINISH and closes itself when that event arrives. The subscription is
 * made in onCreate and removed in onDestroy under the same key.
 */
package com.im.user.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.util.GroupLogUtil;
import com.im.common.qrcode.ScanCodeActivity;

public class LoginFromPcActivity extends NotCareFontActivity {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + LoginFromPcActivity.class.getSimpleName();

    /**
     * Subscription key derived from this class, so subscribe and unsubscribe use a matching pair;
     * every instance of this screen shares the same key.
     */
    private static final String eventName = EventBus.makeKey(LoginFromPcActivity.class, "registerEventObserver");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pc);
        findViewById(R.id.btn_scan).setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View v) {
                ScanCodeActivity.launch(LoginFromPcActivity.this, true);
            }
        });
        // Both of these views only close the screen.
        findView(R.id.scan).setOnClickListener(this::onScanClick);
        findView(R.id.btn_close).setOnClickListener(this::onCloseClick);
        registerEventHandlers();
    }

    private void onScanClick(View view) {
        finish();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void unregisterEvents() {
        EventBus.getInstance().unsubscribe(
                "USER_ALREADY_LOGINED_NEED_FINISH", eventName);
    }

    private void registerEventHandlers() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                try {
                    // String.valueOf turns a null target into the text null, which passes the
                    // empty check and then matches no case; only an empty string returns early.
                    String eventAction = String.valueOf(event.target);
                    if (TextUtils.isEmpty(eventAction)) {
                        return;
                    }
                    switch (eventAction) {
                        case "USER_ALREADY_LOGINED_NEED_FINISH":
                            GroupLogUtil.log(TAG, "==== push onEvent KUserAlreadyLoginedNeedFinish ====USER_ALREADY_LOGINED_NEED_FINISH");
                            finish();
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions from the handler, including from finish, are logged here rather
                    // than thrown back into EventBus.
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onObserverException(String action) {
                LogUtils.error(TAG, "onObserverException error " + action);
            }
        };
        EventBus.getInstance().subscribe(
                "USER_ALREADY_LOGINED_NEED_FINISH", eventName, false, callback);
    }

    @Override
    protected void onDestroy() {
        unregisterEvents();
        super.onDestroy();
    }
}
