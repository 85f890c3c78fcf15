package com.im.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;

/**
 * Shown instead of the home page while the current account is suspended. Signing out of it is the
 * only way on.
 */
public class UserSuspendActivity extends BaseUI {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserSuspendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_suspend);
        findViewById(R.id.btn_logout).setOnClickListener(v -> {
            UserAccountManager2.getInstance().logoutLocal(CurrentUser.getUserId());
            finish();
        });
    }
}
