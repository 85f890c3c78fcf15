package com.im.user.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.widget.EditTextErrorTip;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.setting.DevicesTest;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.paperkey.PaperKeyDialog;
import com.im.user.sign.LoginActivity;
import com.im.user.sign.LoginNextActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;


import app.user.callback.UserCallbacks;
import stubs.server.SignedInRule;

/**
 * Recover with a paper key, from its start: the signed-in user writes down a new paper key and signs out; on the
 * login screen, "paper key" leads through the phone and its code (CHECK_ACCOUNT) to the account's sealed device,
 * whose detail from the server (GET_SEALED_DEVICE_DETAIL) opens the word input, which takes the written words; "done"
 * restores the device's keys from the key file, and the same account is signed in again on the home page, online.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class PaperKeyRecoveryTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the key file's download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void signedOutUserGetsItsAccountBackWithItsPaperKey() throws Exception {
        String words = createPaperKey();
        UserAccountManager2.getInstance().logoutCurrentAccount(new UserCallbacks.SyncCallback() {
            @Override public void onSynced(long userId, boolean logoutApp) { }
            @Override public void onError(UserException e) { }
        });
        SignedInRule.waitFor("signed out", () -> !UserAccountManager2.getInstance().isLoggedIn());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(com.zenlenix.R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.sign_in).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_paper_key).performClick();
        LoginNextActivity signIn = Robolectric.buildActivity(LoginNextActivity.class,
                opens(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right), LoginNextActivity.class)).setup().get();
        EditTextErrorTip phone = signIn.findViewById(R.id.input_phone);
        EditTextErrorTip code = signIn.findViewById(R.id.input_code);
        phone.setText(SignedInRule.PHONE);
        signIn.findViewById(R.id.btn_handle).performClick();
        String account = phone.getCountryCode() + " " + SignedInRule.PHONE;
        SignedInRule.waitFor("the code", () -> code.getVisibility() == View.VISIBLE && signedIn.server.store.codes.containsKey(account));
        code.setText(signedIn.server.store.codes.get(account));
        Thread.sleep(510); // one click per half second
        UserHandleActivity options = Robolectric.buildActivity(UserHandleActivity.class, opens(signIn.findViewById(R.id.btn_handle), UserHandleActivity.class)).setup().get();
        PaperKeyActivity page = Robolectric.buildActivity(PaperKeyActivity.class, opens(options.findViewById(R.id.yes_title), PaperKeyActivity.class)).setup().get();

        RecyclerView devices = page.findViewById(R.id.content_list);
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 1080, 1920);
        devices.getChildAt(0).performClick();
        SignedInRule.waitFor("the word input", () -> page.findViewById(R.id.input) != null);
        String prompt = ((TextView) page.findViewById(butterknife.R.id.title)).getText().toString();
        assertTrue(prompt.length() > 0 && words.startsWith(prompt));
        ((EditText) page.findViewById(R.id.input)).setText(words);
        assertTrue(page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).isEnabled());

        // "done": the key file's words give the device's keys back, and the home page opens signed in as the same user
        signedIn.newIntent(opens(page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview), MainActivity.class));
        SignedInRule.waitFor("signed in again", () -> UserAccountManager2.getInstance().isLoggedIn() && CurrentUser.getUserId() == signedIn.userId
                && signedIn.server.online(signedIn.userId));
        signedIn.settle();
        assertTrue(UserAccountManager2.getInstance().isLoggedIn() && signedIn.server.online(signedIn.userId));
    }

    /** Clicks the button, with no screens pending that were opened before, and returns the start of the screen that it opens. */
    private static Intent opens(View button, Class<?> screen) throws InterruptedException {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        button.performClick();
        Intent[] opened = {null};
        SignedInRule.waitFor(screen.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) opened[0] = i;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** "Create paper key" on the devices page, confirmed: returns the words that the dialog shows. */
    private String createPaperKey() throws InterruptedException {
        SettingDevicesActivity page = DevicesTest.openCreateDialog(signedIn);
        PaperKeyDialog dialog = (PaperKeyDialog) ShadowDialog.getLatestDialog();
        String words = ((TextView) dialog.findViewById(R.id.transfer_hint_tv)).getText().toString().trim();
        DevicesTest.confirm(dialog);
        page.finish();
        return words;
    }
}
