/*
 * Maps five permission groups to request codes 0 to 4 and drives a BaseActivity through them. Each
 * request method runs the activity's start method at once when every permission in the group is
 * already held; otherwise it asks the system with that group's code. The activity's
 * onRequestPermissionsResult passes the code back to dispatchResult. On a full grant it calls the
 * start method; when no rationale should be shown it calls the never-ask-again handler, and
 * otherwise the denied handler.
 */
package com.zenlenix;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PermissionDispatcher {
    /**
     * Codes must stay distinct and identical between request and dispatch, since the code is the
     * only link from a result back to its group.
     */
    private static final int CODE_CAMERA = 0;
    private static final int CODE_LOCATION = 1;
    private static final int CODE_FINE_LOCATION = 2;
    private static final int CODE_AUDIO = 3;
    private static final int CODE_STORAGE = 4;
    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
    private static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"};
    private static final String[] FINE_LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION"};
    private static final String[] AUDIO_PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private PermissionDispatcher() {
    }

    /**
     * Unknown codes match no case and are ignored. Example for location: results [granted, denied,
     * granted] fail verifyPermissions. If the system still wants a rationale for any of the three,
     * onLocationPermissionDenied runs; otherwise onLocationNeverAskAgain runs.
     */
    static void dispatchResult(BaseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case CODE_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            case CODE_LOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationPermissionDenied();
                }
                break;
            case CODE_FINE_LOCATION:
                // Fine location has only the grant branch, so a refusal here calls nothing on the
                // activity.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startFineLocation();
                }
                break;
            case CODE_AUDIO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startAudio();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, AUDIO_PERMISSIONS)) {
                    target.onAudioNeverAskAgain();
                } else {
                    target.onAudioPermissionDenied();
                }
                break;
            case CODE_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startStorage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.onStorageNeverAskAgain();
                } else {
                    target.onStoragePermissionDenied();
                }
                break;
        }

    }

    static void requestCamera(BaseActivity target) {
        // When the permission is already held, no system dialog appears and startCamera runs
        // synchronously in the caller's call.
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.startCamera();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CODE_CAMERA);
        }
    }

    static void requestLocation(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.startLocation();
        } else {
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, CODE_LOCATION);
        }
    }

    static void requestFineLocation(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, FINE_LOCATION_PERMISSIONS)) {
            target.startFineLocation();
        } else {
            ActivityCompat.requestPermissions(target, FINE_LOCATION_PERMISSIONS, CODE_FINE_LOCATION);
        }
    }

    static void requestAudio(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, AUDIO_PERMISSIONS)) {
            target.startAudio();
        } else {
            ActivityCompat.requestPermissions(target, AUDIO_PERMISSIONS, CODE_AUDIO);
        }
    }

    static void requestStorage(BaseActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.startStorage();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, CODE_STORAGE);
        }

    }
}
