/*
 * Entry screen that offers to set a passcode when screen lock is off. launch skips it and opens
 * ScreenLockPasswordActivity directly whenever the current user's lock type is non-zero. The
 * button opens that same activity. A SCREEN_LOCK_PASSWORD_CHANGED event for the current user
 * closes this screen, and the subscription is removed when the activity is destroyed.
 */
package com.im.setting.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.EventCenter;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.ktx.EventCompat;
import com.im.main.CurrentUser;

import java.util.Collections;
import java.util.List;

public class ScreenLockEnableActivity extends BaseUI {

    public static void launch(Activity context) {
        // Lock type 0 is the only case that shows this screen.
        if (ScreenLock.getInstanceForUid(CurrentUser.getUserId()).getLockType() != 0) {
            ScreenLockPasswordActivity.launch(context, CurrentUser.getUserId());
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, ScreenLockEnableActivity.class);
        context.startActivity(intent);
    }



    private void onSetPasscodeClick(View view) {
        ScreenLockPasswordActivity.launch(this, CurrentUser.getUserId());
    }

    /**
     * Any matching event closes the screen.
     */
    private Boolean onPasswordChanged(EventCenter.Event event) {
        finish();
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_enable_screen_lock_layout);

        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.setting_screen_lock;

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        TextView descTv = (TextView) findViewById(R.id.set_passcode_desc);
        // The app name fills the format placeholder in the description string.
        String text = String.format(StringUtils2.getStringResource(R.string.set_passcode_desc),
                StringUtils2.getStringResource(R.string.app_name));

        descTv.setText(text);

        findView(R.id.btnEnable).setOnClickListener(this::onSetPasscodeClick);
        List<String> events = Collections.singletonList("SCREEN_LOCK_PASSWORD_CHANGED");
        // The observer is tied to the current user's id, read at creation.
        EventCompat.unregisterOnDestroy(EventCompat.observeEvents(CurrentUser.getUserId(), events, this::onPasswordChanged), this);
    }


}
