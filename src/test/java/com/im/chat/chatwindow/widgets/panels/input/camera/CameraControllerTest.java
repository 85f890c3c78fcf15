/*
 * Registers two shadow cameras, the back one at id 0 and the front one at id 1. It then asks
 * CameraController to open with the front flag and waits up to ten seconds for either callback.
 * Last, it checks that the camera Robolectric opened last is id 1.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Take a photo or video: the camera opened for the front-facing option is the device's front
 * camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    @Test
    public void frontOptionOpensTheFrontCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        // Both onSuccess and onFailure release the latch, so the wait ends on either outcome and
        // the camera id decides the test.
        CountDownLatch answered = new CountDownLatch(1);
        new CameraController(null).openCamera(null, true, new CameraController.RecordCallback() {
            @Override public void onSuccess() { answered.countDown(); }
            @Override public void onFailure(Exception ex) { answered.countDown(); }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
