/*
 * Forwards creating and launching the user card to UsercardActivity, passing the user id, name and
 * avatar through unchanged, and adds no logic of its own.
 */
package com.im.contact.ui;

import android.content.Context;
import android.content.Intent;

import com.im.contact.ui.usercard.UsercardActivity;

public class UsercardNavigator {

    public static Intent createIntent(Context context, long userId, String name, String avatar) {
        return UsercardActivity.createIntent(context, userId, name, avatar);
    }

    public static void start(Context context, long userId, String name, String avatar) {
        UsercardActivity.startUsercard(context, userId, name, avatar);
    }
}
