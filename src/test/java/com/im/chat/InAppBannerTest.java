package com.im.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.SignedInRule;

/**
 * See in-app message banners: while the app is open on the chat list, a message from Bob shows as a banner over
 * the app, with his chat's name and the text.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBannerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aMessageWhileTheAppIsOpenShowsABanner() throws Exception {
        // The user has allowed notifications and drawing over other apps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.settle();
        ChatFixture.receive(signedIn, bob, "see you at noon");

        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View[] banner = new View[1];
        SignedInRule.waitFor("the banner", () -> {
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                View content = view.findViewById(R.id.content);
                if (content instanceof TextView && "see you at noon".contentEquals(((TextView) content).getText())) banner[0] = view;
            }
            return banner[0] != null;
        });
        assertEquals(View.VISIBLE, banner[0].getVisibility());
        assertEquals("Bob", String.valueOf(((TextView) find(banner[0], "Bob")).getText()));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
