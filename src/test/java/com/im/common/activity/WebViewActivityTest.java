package com.im.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.im.R;
import com.im.user.sign.LoginActivity;
import com.im.user.uinfo.util.UserSessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Open a web page in the app: on the login screen, a tap on "user agreement" opens WebViewActivity,
 * which loads the agreement's URL under that title.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void agreementLinkOpensThePage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.user_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.getText().length(), ClickableSpan.class);
        Thread.sleep(510); // the screen takes one click per half second of wall-clock time
        links[0].onClick(agreement);

        Intent open = shadowOf(login).getNextStartedActivity();
        assertNotNull("no page opened", open);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(UserSessionHelper.getUserAgreementUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(login.getString(R.string.user_agreement), ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }
}
