package com.im.chat.chatwindow.widgets.panels.input.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * Take a photo or video, as far as the app goes without a camera: on a device with a camera and its permissions
 * granted, the composer's camera button opens the camera panel in the chat.
 * (Shooting itself needs the camera's preview surface and frames.)
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPanelTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void theCameraButtonOpensTheCameraPanel() throws Exception {
        openCameraPanel(signedIn);
    }

    /** On a device with a camera and its permissions, opens the chat with oneself and its camera panel; returns the home page's root view. */
    public static View openCameraPanel(SignedInRule signedIn) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        View root = signedIn.home.getWindow().getDecorView();
        root.findViewById(R.id.camera_click).performClick();
        SignedInRule.waitFor("the camera panel", () -> {
            ChatFixture.layOut(root);
            CameraView camera = ChatFixture.find(root, CameraView.class);
            return camera != null && camera.isShown();
        });
        return root;
    }
}
