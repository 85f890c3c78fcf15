/*
 * A process-wide singleton that takes a caller's CameraCallback, starts openCamera on a tagged
 * TaskRunner task, requests storage, camera and audio permissions, and on grant fetches the
 * CameraX ProcessCameraProvider. When the provider future completes, its listener runs on the main
 * executor and passes the provider to bindCameraUseCases, which builds a Preview and a back-lens
 * CameraSelector. The callback field is shared state across these steps. A new request releases a
 * different previous callback before replacing it, and both permission denial and provider failure
 * report through the stored callback's onError.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera.newimp.engine;

import android.Manifest;
import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.common.util.concurrent.ListenableFuture;
import com.im.permission.AndroidMPermissionHelper;
import com.lorrotor.ApplicationLoader;

import java.util.concurrent.ExecutionException;

public class CameraManager2 {

    /**
     * Tag attached to the background task started by requestCamera.
     */
    public static final String CAMERA_TAG = "camera_manager_tp";
    /**
     * Taken once from ApplicationLoader in the constructor, then used for the permission request,
     * the provider lookup and the main executor.
     */
    private final Context context;

    /**
     * Volatile, so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CameraManager2 instance;

    /**
     * Future from the most recent initCameraProvider call, read back by its completion listener.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * The current requester, replaced on every openCamera; denial and provider errors are reported
     * to whichever callback is stored here at that moment.
     */
    private CameraCallback callback;

    private CameraManager2() {
        this.context = ApplicationLoader.getContext();
    }

    /**
     * The lock is taken only while instance is null, and the second null check inside it stops two
     * racing threads from each creating one.
     */
    public static CameraManager2 getInstance() {
        if (instance == null) {
            synchronized (CameraManager2.class) {
                if (instance == null) {
                    instance = new CameraManager2();
                }
            }
        }
        return instance;
    }

    /**
     * A null callback is ignored. Otherwise openCamera is started through a TaskRunner.ThreadTask
     * tagged CAMERA_TAG.
     */
    public void requestCamera(CameraCallback callback){
        if (callback == null) {
            return;
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                openCamera(callback);
            }
        }.setTag(CAMERA_TAG).start();
    }

    public void createImageCapture(){
        ImageCapture imageCapture =
                new ImageCapture.Builder()
                        .setCaptureMode(0)
                        .build();
    }

    /**
     * Builds a Preview and a selector that requires the back-facing lens; it is called from the
     * provider listener on the main executor.
     */
    private void bindCameraUseCases(ProcessCameraProvider provider){
        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector =
                new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();
    }

    /**
     * The previous callback is released only when a different one arrives, so passing the same
     * callback twice does not release it. The field is stored before permissions are requested
     * because the denial path reads it.
     */
    private void openCamera(CameraCallback callback){
        if (this.callback != null && callback != this.callback) {
            this.callback.release();
        }
        this.callback = callback;
        requestPermissions(new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean allGranted) {
                initCameraProvider();
            }

            @Override
            public void onDenied() {
                CameraManager2.this.callback.onError(new Exception("Camera related permissions denied."));
            }
        });
    }

    /**
     * The listener runs on the main executor after the future completes, so get() returns without
     * waiting. Failures from get() are logged and reported to the callback.
     */
    private void initCameraProvider(){
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindCameraUseCases(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    LogUtils.logException(e);
                    callback.onError(e);
                }
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Asks for external-storage write, camera and audio recording in one request; the helper
     * reports the outcome to the given callback.
     */
    private void requestPermissions(AndroidMPermissionHelper.PermissionCallback callback) {
        AndroidMPermissionHelper.requestPermissions(context, callback,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Supplied by each requester: release is called when a different callback replaces this one,
     * and onError on permission denial or provider failure.
     */
    public interface CameraCallback {
        void onReady();
        void onError(Exception exception);
        void release();
    }
}
