/*
 * Base for the app's screens: it keeps the most recently created or resumed activity in the static
 * instance, runs work that needs a permission, and can make its window translucent for
 * swipe-to-dismiss. Permission work goes through the static action holders. A caller assigns, say,
 * cameraAction and calls its request(). PermissionDispatcher then either calls startCamera at once
 * or asks the system, and onRequestPermissionsResult later routes the answer back to startCamera
 * or to a denied or never-ask-again toast. The start methods read the static action fields only
 * when they run, so the field must be assigned before request() and stay assigned until the answer
 * arrives.
 */
package com.zenlenix;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenlenix.customView.MWindowSideSlideView;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtils;
import com.lorrotor.ui.VActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class BaseActivity extends VActivity {

    /**
     * Assigned in onCreate and onResume, so each action class below requests through whichever
     * BaseActivity was last created or resumed.
     */
    public static BaseActivity instance;

    /**
     * Holder for work that needs the camera: request() passes instance to PermissionDispatcher,
     * and onGranted runs only once the permission is held, through startCamera reading the static
     * cameraAction field. request() does not assign that field itself.
     */
    public static abstract class CameraAction {

        public void request() {
            try {
                PermissionDispatcher.requestCamera(instance);
            } catch (Exception e) {
                // Any exception from the check or the request is logged and swallowed, so
                // onGranted never runs for this attempt.
                LogUtils.logException(e);
            }
        }

        public abstract void onGranted();

    }

    /**
     * Same pattern as CameraAction for the coarse, fine and extra-commands location group;
     * onGranted is reached through locationAction, and only when all three permissions are
     * granted.
     */
    public static abstract class LocationAction {

        public void request() {
            try {
                PermissionDispatcher.requestLocation(instance);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        public abstract void onGranted();

    }

    /**
     * Same pattern for fine location alone, reached through fineLocationAction; a refusal produces
     * no toast, because the dispatcher has no denial branch for this request.
     */
    public static abstract class FineLocationAction {

        public void request() {
            try {
                PermissionDispatcher.requestFineLocation(instance);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        public abstract void onGranted();

    }

    /**
     * Same pattern for audio recording, reached through audioAction.
     */
    public static abstract class AudioAction {

        public void request() {
            try {
                PermissionDispatcher.requestAudio(instance);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        public abstract void onGranted();

    }

    /**
     * Same pattern for external storage writing, reached through storageAction.
     */
    public static abstract class StorageAction {

        public void request() {
            try {
                PermissionDispatcher.requestStorage(instance);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        public abstract void onGranted();

    }

    /**
     * Dismissed if still showing, then set to null, in onDestroy.
     */
    public Dialog dialog;
    public Dialog secondaryDialog;


    /**
     * These static fields are shared by all BaseActivity instances; each start method reads its
     * field when the grant arrives, and a null field turns the grant into a no-op.
     */
    public static CameraAction cameraAction;

    public static LocationAction locationAction;

    public static FineLocationAction fineLocationAction;

    public static AudioAction audioAction;

    public static StorageAction storageAction;

    /**
     * A nonzero value is passed to StatusBarUtils.setStatusBarColor2 in onCreate; returning 0
     * skips that call.
     */
    protected abstract int getLayoutResId();

    /**
     * Subclasses return false to switch off swipe handling, since useSwipe forwards this value to
     * VActivity.
     */
    protected boolean allowSwipe() {
        return true;
    }

    protected final String tag = this.getClass().getSimpleName();

    public boolean stateFlag = false;

        /**
         * Makes the window translucent, then defers attaching an MWindowSideSlideView until the
         * decor view's first global layout; the listener removes itself after that one pass, so
         * the slide view is attached once.
         */
        private void setupSlideToDismiss() {
            makeTranslucent();


            final BaseActivity activity = this;
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    (new MWindowSideSlideView(BaseActivity.this)).attach(activity, group -> {
                        // Skipped when the activity is already finishing.
                        // BaseActivity.super.onBackPressed calls VActivity's back handling
                        // directly, bypassing any onBackPressed override in subclasses.
                        if (!isFinishing()) {
                            group.setVisibility(View.GONE);
                            onSlideDismiss(group);
                            BaseActivity.super.onBackPressed();
                        }
                    });
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        /**
         * Calls method on this activity with every parameter filled with null via createArgs; a
         * null method is ignored, and access or target exceptions are logged instead of thrown.
         */
        private void invokeMethod(Method method) {
            if (method == null) {
                return;
            }

            try {
                if (method.getParameterTypes().length > 0) {
                    method.invoke(this, (Object[]) createArgs(method.getParameterTypes().length));
                } else {
                    method.invoke(this);
                }
            } catch (IllegalAccessException e) {
                LogUtils.logException(e);
            } catch (InvocationTargetException e) {
                LogUtils.logException(e);
            }
        }

        /**
         * Returns an array of argCount nulls, or null itself when argCount is 0 or less;
         * invokeMethod only calls it with a positive count.
         */
        private Object[] createArgs(int argCount) {
            Object[] args = null;

            if (argCount > 0) {
                args = new Object[argCount];

                for (int i = 0; i < args.length; i++) {
                    args[i] = null;
                }
            }

            return args;
        }

        /**
         * Hook run after a slide dismissal has hidden the view and before the activity goes back;
         * empty by default.
         */
        @Override
        protected void onSlideDismiss(View view) {
        }

        @Override
        protected boolean useSwipe() {
            return allowSwipe();
        }

        /**
         * Each denied and never-ask-again handler only shows a short toast with the group's
         * string. They are package-private so PermissionDispatcher, in the same package, can call
         * them.
         */
        @OnPermissionDenied(Manifest.permission.CAMERA)
        void onCameraPermissionDenied() {
            Toast.makeText(this, R.string.permission_camera, Toast.LENGTH_SHORT).show();
        }

        @OnNeverAskAgain(Manifest.permission.CAMERA)
        void onCameraNeverAskAgain() {
            Toast.makeText(this, R.string.permission_camera, Toast.LENGTH_SHORT).show();
        }

        @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS})
        void onLocationPermissionDenied() {
            Toast.makeText(this, R.string.permission_location, Toast.LENGTH_SHORT).show();
        }

        @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS})
        void onLocationNeverAskAgain() {
            Toast.makeText(this, R.string.permission_location, Toast.LENGTH_SHORT).show();
        }

        @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
        void onAudioPermissionDenied() {
            Toast.makeText(this, R.string.permission_record, Toast.LENGTH_SHORT).show();
        }

        @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
        void onAudioNeverAskAgain() {
            Toast.makeText(this, R.string.permission_record, Toast.LENGTH_SHORT).show();
        }

        @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        void onStoragePermissionDenied() {
            Toast.makeText(this, R.string.permission_read, Toast.LENGTH_SHORT).show();
        }

        @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        void onStorageNeverAskAgain() {
            Toast.makeText(this, R.string.permission_read, Toast.LENGTH_SHORT).show();
        }



    /**
     * Called directly by requestCamera when the permission is already held, or from dispatchResult
     * after a grant. The static field is read once into a local, so the null check and the call
     * see the same object.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCamera() {
        CameraAction action = cameraAction;
        if (action != null) {
            action.onGranted();
        }
    }

    /**
     * Runs only when all three location permissions are held or granted together.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS})
    public void startLocation() {
        LocationAction action = locationAction;
        if (action != null) {
            action.onGranted();
        }
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void startFineLocation() {
        FineLocationAction action = fineLocationAction;
        if (action != null) {
            action.onGranted();
        }
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void startAudio() {
        AudioAction action = audioAction;
        if (action != null) {
            action.onGranted();
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void startStorage() {
        StorageAction action = storageAction;
        if (action != null) {
            action.onGranted();
        }
    }

    // Calls the hidden Activity#convertFromTranslucent through reflection
    public void makeOpaque() {
        // Looks for convertFromTranslucent first among public methods, inherited ones included,
        // then among methods declared directly on the runtime class. The first name match is
        // invoked with all-null arguments; if none is found, nothing happens.
        Method[] methods = this.getClass().getMethods();
        int count = methods.length;

        boolean done = false;
        int index;
        Method method;
        for (index = 0; index < count; ++index) {
            method = methods[index];
            if (method.getName().equals("convertFromTranslucent")) {
                invokeMethod(method);
                done = true;
                break;
            }
        }

        // done is set only by the public-method pass, so the declared-method pass runs just when
        // no public match exists.
        if (!done) {
            methods = this.getClass().getDeclaredMethods();
            count = methods.length;

            for (index = 0; index < count; ++index) {
                method = methods[index];
                if (method.getName().equals("convertFromTranslucent")) {
                    invokeMethod(method);
                    break;
                }
            }
        }

    }

    // Calls the hidden Activity#convertToTranslucent through reflection
    public void makeTranslucent() {
        // Same two-pass lookup as makeOpaque, for convertToTranslucent.
        Method[] methods = this.getClass().getMethods();
        int count = methods.length;

        boolean done = false;
        int index;
        Method method;
        for (index = 0; index < count; ++index) {
            method = methods[index];
            if (method.getName().equals("convertToTranslucent")) {
                invokeMethod(method);
                done = true;
                break;
            }
        }

        if (!done) {
            methods = this.getClass().getDeclaredMethods();
            count = methods.length;

            for (index = 0; index < count; ++index) {
                method = methods[index];
                if (method.getName().equals("convertToTranslucent")) {
                    invokeMethod(method);
                    break;
                }
            }
        }

        // The window background becomes transparent whether or not a reflective method was found
        // and invoked.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so instance already points at this activity while the
        // superclass setup runs.
        BaseActivity.instance = this;
        super.onCreate(savedInstanceState);

        if (getLayoutResId() != 0) {
            StatusBarUtils.setStatusBarColor2(this, getLayoutResId());
        }
    }

    @Override
    protected void onResume() {
        // Reassigned on resume, so returning to an earlier activity makes it the request target
        // again.
        BaseActivity.instance = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed before the reference is dropped, since a dialog
        // outliving its activity's window is reported as leaked.
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code and grant array go on; the code is what lets PermissionDispatcher
        // match the answer to the request that produced it.
        PermissionDispatcher.dispatchResult(BaseActivity.this, requestCode, grantResults);
    }

}
