package com.im.setting.laboratory;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import im.feature.Feature;
import im.feature.FeatureState;
import stubs.server.SignedInRule;

/**
 * Turn on lab features by invitation code: the lab page's "+" asks for a code; the code that the
 * server issued for online status activates that feature on the server, and the page lists it, on.
 */
@RunWith(RobolectricTestRunner.class)
public class LabActivationCodeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void anInvitationCodeActivatesItsFeature() throws Exception {
        synchronized (signedIn.server.store) {
            signedIn.server.store.activationCodes.put("JOIN-LAB-7", Feature.ONLINE_STATUS_VALUE);
        }
        LaboratoryActivity lab = LaboratoryTest.open(signedIn);
        signedIn.settle();
        lab.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof InputCodeDialog);
        ((EditText) ask.findViewById(R.id.input)).setText(" JOIN-LAB-7 ");
        ask.findViewById(R.id.btn_confirm).performClick();

        SignedInRule.waitFor("the feature activated on the server", () -> {
            synchronized (signedIn.server.store) {
                return Integer.valueOf(FeatureState.ENABLED_VALUE).equals(signedIn.server.store.account(signedIn.userId).features.get(Feature.ONLINE_STATUS_VALUE));
            }
        });
        ViewGroup rows = lab.findViewById(R.id.content_container);
        String title = lab.getString(R.string.online_status);
        AtomicReference<MNewUISwitchButton> toggle = new AtomicReference<>();
        SignedInRule.waitFor("the feature's row, on", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(butterknife.R.id.title);
                if (name != null && title.contentEquals(name.getText())) toggle.set(rows.getChildAt(i).findViewById(R.id.btn_switch));
            }
            return toggle.get() != null && toggle.get().isChecked();
        });
        assertTrue(UserFeatures.current().isEnabled(Feature.ONLINE_STATUS));
    }
}
