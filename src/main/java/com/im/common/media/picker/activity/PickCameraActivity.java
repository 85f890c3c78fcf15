/*
 * Runs a capture through the system camera app and hands the image back to its caller, optionally
 * passing it through CropImageActivity first. onResume starts the capture once; the cameraStarted
 * flag survives state saves, so a recreated activity waits for the pending result instead of
 * opening the camera again. onActivityResult sends capture results to handleCaptureResult and crop
 * results to returnCapturedImage. Any non-OK code is passed on and the activity closes. The
 * activity holds camera focus from onCreate to onDestroy; losing it through onReleaseCameraFocus
 * closes both the camera app and this screen.
 */
package com.im.common.media.picker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.im.R;
import com.im.chat.call.CallListeners;
import com.im.chat.call.CallManager;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.media.CardHost;
import com.im.common.media.CameraFocusManager;
import com.im.common.media.file.BitmapUtils;
import com.im.setting.dataManager.SettingsManager;

import java.io.File;

public class PickCameraActivity extends BaseUI {
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CROP = 3;

    private static final String KEY_STATE = "state";
    private static final String ROUND_RECT_SHADOW_EXTRA = "extra_param_use_round_rect_shadow";
    /**
     * Keeps onResume from re-launching the camera when this activity resumes after the capture
     * activity returns; onSaveInstanceState and onRestoreInstanceState carry it across recreation.
     */
    private boolean cameraStarted = false;

    /**
     * Inside these callbacks "this" is the listener, not the activity, so CardHost is given the
     * listener object.
     */
    private final CameraFocusManager.CameraFocusListener focusCallback = new CameraFocusManager.CameraFocusListener() {
        @Override
        public void onFocusGranted() {
        }

        @Override
        public void onFocusRetained() {
            CardHost.clearFocusHint(this);
        }

        @Override
        public void onFocusSuspended() {
            CardHost.releaseFocusHint(this);
        }

        @Override
        public void onFocusDropped() {
            CardHost.preloadFocus(this);
        }

        @Override
        public void onReleaseCameraFocus(CallListeners.ReleaseListener releaseListener) {
            // Closes the camera app started with REQUEST_CAPTURE first, then this activity, so
            // neither is left holding the camera.
            finishActivity(REQUEST_CAPTURE);
            finish();
        }
    };

    public static void start(Activity activity, int requestCode, String filePath,
                             boolean muti, int size, boolean supportOriginal, boolean needCrop,
                             int outputX, int outputY, boolean useRoundRectShadow) {
        Intent intent = new Intent(activity, PickCameraActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("muti_select_mode", muti);
        intent.putExtra("muti_select_size_limit", size);
        intent.putExtra("support_original", supportOriginal);
        intent.putExtra("need-crop", needCrop);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(ROUND_RECT_SHADOW_EXTRA, useRoundRectShadow);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With crop, the resolved image goes to CropImageActivity and this activity stays open for
     * REQUEST_CROP. Without crop, a non-empty path returns with from_local=false; an empty path
     * finishes with no result. Any exception, such as a missing DATA column, shows an error toast
     * and finishes.
     */
    private void handleCaptureResult(Intent data, int requestCode) {
        String filePath;
        try {
            filePath = resolveImagePath(data);
            if (getIntent().getBooleanExtra("need-crop", false)) {
                launchCropper(filePath);
            } else {
                if (!TextUtils.isEmpty(filePath)) {
                    if (SettingsManager.getInstance().isSaveToAlbumEnabled()) {
                        BitmapUtils.saveToGallery(getApplicationContext(), filePath, 1, true, false, null);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("from_local", false);
                    intent.putExtra("file_path", filePath);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private String resolveImagePath(Intent data) {
        // Default answer: the output file given to the camera through EXTRA_OUTPUT, used when the
        // camera returns no Uri.
        String filePath = getIntent().getStringExtra("file_path");
        if (data == null || data.getData() == null) {
            return filePath;
        }
        Uri originUri = data.getData();
        Cursor cursor = getContentResolver().query(originUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // No cursor means the provider could not be queried, so the raw Uri path is used as the
        // file path.
        if (cursor == null) {
            return originUri.getPath();
        }
        // Document Uris carry the media id after the last colon: a decoded ".../document/image:42"
        // gives photoId "42", which is then looked up in the external images table. Both cursors
        // are closed in the finally block.
        if (originUri.toString().contains("content://com.android.providers.media.documents/document/image")) {
            String wholeID = Uri.decode(originUri.toString());
            int id = wholeID.lastIndexOf(":");
            String photoId = wholeID.substring(id + 1);
            Cursor imageCursor = null;
            try {
                imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, " _id = ?", new String[]{photoId}, null);
                imageCursor.moveToFirst();
                int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = imageCursor.getString(columnIndex);
            } finally {
                if (imageCursor != null && !imageCursor.isClosed()) {
                    imageCursor.close();
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return filePath;
        }
        try {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            filePath = cursor.getString(columnIndex);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * The crop source is the captured file, and the destination is the caller's file_path; after a
     * capture into EXTRA_OUTPUT the two are the same file.
     */
    private void launchCropper(String filePath) {
        Intent intent = getIntent();
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        String picturePath = intent.getStringExtra("file_path");
        boolean useRoundRectShadow = intent.getBooleanExtra(ROUND_RECT_SHADOW_EXTRA, false);
        CropImageActivity.startWithFilePath(this, filePath, outputX, outputY, picturePath, useRoundRectShadow, REQUEST_CROP);
    }

    private void startCamera2() {
        try {
            String filePath = getIntent().getStringExtra("file_path");
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(this, R.string.sdcard_not_enough_error, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            File file = new File(filePath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Above API 23 the output file is shared through this app's FileProvider authority
            // (package name + ".generic.file.provider"); older versions pass a plain file Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".generic.file.provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } else {
                Uri fileUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.sdcard_not_enough_head_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Reached after a successful crop: the cropped image was written to file_path, so that path is
     * returned, and saved to the gallery if the album setting allows it.
     */
    private void returnCapturedImage() {
        String filePath = getIntent().getStringExtra("file_path");
        if (SettingsManager.getInstance().isSaveToAlbumEnabled()) {
            BitmapUtils.saveToGallery(getApplicationContext(), filePath, 1, true, false, null);
        }
        Intent intent = new Intent();
        intent.putExtra("file_path", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or failure from either the camera or the cropper is passed straight back to this
        // activity's caller.
        if (resultCode != Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_CAPTURE:
                handleCaptureResult(data, requestCode);
                break;
            case REQUEST_CROP:
                returnCapturedImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_pick_image_activity);

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());

        CameraFocusManager.getInstance().requestFocus(focusCallback);
    }

    @Override
    protected void onDestroy() {
        // Gives the camera back to CallManager and drops focus, balancing requestCamera and
        // requestFocus.
        CallManager.getInstance().releaseCameraForCall();
        CameraFocusManager.getInstance().releaseFocus(focusCallback);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            cameraStarted = savedInstanceState.getBoolean(KEY_STATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!cameraStarted) {
            startCamera2();
            cameraStarted = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_STATE, cameraStarted);
    }
}
