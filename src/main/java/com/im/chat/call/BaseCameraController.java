/*
 * Drives a camera2 camera into a repeating capture and leaves the request, the output Surface and
 * failure handling to a subclass. openCamera reads the sensor orientation and lens facing, then
 * opens the device. The device callback stores the device, asks createSurface for one output and
 * builds a session on it. The session callback stores the session, repeats createCaptureRequest
 * and then calls onSessionStarted. Open, session and capture callbacks are posted to the handler
 * made in the constructor, and release closes the session, the surface and the device.
 */
package com.im.chat.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import java.util.Collections;

public abstract class BaseCameraController {

    protected Surface surface;
    protected CameraCharacteristics characteristics;
    protected CameraManager cameraManager;
    protected CameraDevice cameraDevice;
    protected CameraCaptureSession captureSession;
    protected int sensorOrientation;
    protected boolean frontFacing;

    /**
     * Uses the Looper of the thread that constructs the controller; checkCallbackThread compares
     * against this thread.
     */
    private final Handler handler;

    protected abstract CaptureRequest createCaptureRequest();

    protected abstract void onCameraFailure(String error);

    /**
     * Called from onOpened on each open; the returned Surface is the session's only output and is
     * released by release().
     */
    protected abstract Surface createSurface();

    protected abstract void onCameraDisconnected(CameraDevice camera);

    protected abstract void onCameraError(CameraDevice camera, int error);

    protected abstract void onCameraClosed(CameraDevice camera);


    /**
     * Maps StateCallback error codes to text; an unlisted code is appended, so 99 gives "Unknown
     * camera error: 99".
     */
    protected String getErrorMessage(int error) {
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                return "Camera device is in use already.";
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                return "Camera device could not be opened" + " because there are too many other open camera devices.";
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                return "Camera device could not be opened due to a device policy.";
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                return "Camera device has encountered a fatal error.";
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                return "Camera service has encountered a fatal error.";
            default:
                return "Unknown camera error: " + error;
        }
    }

    private class DeviceStateCallback extends CameraDevice.StateCallback {

        @Override
        public void onOpened(CameraDevice camera) {
            checkCallbackThread();
            // Stored before the session is built, so release() can still close the device if
            // createSurface or createCaptureSession fails.
            cameraDevice = camera;
            try {
                surface = createSurface();

                camera.createCaptureSession(
                        Collections.singletonList(surface), new SessionStateCallback(), handler);
            } catch (CameraAccessException e) {
                onCameraFailure("Failed to create capture session. " + e);
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            checkCallbackThread();
            onCameraClosed(camera);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Disconnect and error skip the thread check and go straight to the subclass; nothing
            // here closes the device.
            onCameraDisconnected(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            onCameraError(camera, error);
        }
    }


    private class SessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            checkCallbackThread();
            // Stored before the repeating request starts, so release() or closeCaptureSession()
            // can close it even if that request fails.
            captureSession = session;
            try {
                session.setRepeatingRequest(createCaptureRequest(),
                        new CaptureCallbackAdapter(), handler);
            } catch (CameraAccessException e) {
                onCameraFailure("Failed to start capture request. " + e);
                // onSessionStarted runs only when the repeating request was accepted.
                return;
            }
            onSessionStarted();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            checkCallbackThread();
            // A session that fails to configure was never stored in captureSession, so it is
            // closed here.
            session.close();
            onCameraFailure("Failed to configure capture session.");
        }
    }

    private class CaptureCallbackAdapter extends CameraCaptureSession.CaptureCallback {

        @Override
        public void onCaptureFailed(
                CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            // Only capture failures are forwarded; successful captures get no callback.
            onCaptureFailed2(session, request, failure);
        }
    }

    protected void onPrepare() {
    }

    protected void onCaptureFailed2(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
    }

    public BaseCameraController(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        handler = new Handler();
    }

    protected void onSessionStarted() {
    }

    protected void checkCallbackThread() {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    @SuppressLint("MissingPermission")
    protected void openCamera(String cameraId) {
        // The onPrepare hook runs before the lookup, even when the lookup then fails.
        onPrepare();
        try {
            // Read before the open, so sensorOrientation and frontFacing are set by the time
            // onOpened and createSurface run.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            frontFacing = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            cameraManager.openCamera(cameraId, new DeviceStateCallback(), handler);
        } catch (CameraAccessException e) {
            onCameraFailure("Failed to open camera: " + e);
        }
    }

    public void release() {
        // Closes the session, then the surface, then the device, nulling each field, so a second
        // call does nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Unlike release(), this leaves the surface and the device open.
     */
    public void closeCaptureSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }
}
