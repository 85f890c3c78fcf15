/*
 * Lets the user crop an image, with rotate, mirror and reset controls, at the aspect ratio the
 * caller passes. There are two launch modes. The return-data mode sends the cropped bytes back in
 * the "data" extra. The file-path mode saves the crop to the given path and returns RESULT_OK
 * without extras, so the caller must already know that path. onCreate reads the extras into fields
 * before setupViews runs. The crop itself runs on a worker thread, and the result is delivered
 * back on the main handler.
 */
package com.im.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.call.ui.WindowCutoutUtils;
import com.im.common.activity.BaseUI;
import com.im.common.media.BitmapDecoder;
import com.im.common.media.BitmapLoader;
import com.im.common.widget.imageview.CropImageView;

public class CropImageActivity extends BaseUI {

    private static final String ROUND_RECT_SHADOW_EXTRA = "extra_param_use_round_rect_shadow";

    private boolean returnData;
    private String filePath;
    private CropImageView cropImageView;
    private boolean useRoundRectShadow;

    /**
     * Byte-array mode: "return-data"=true makes cropAndReturn put the crop into the result intent
     * instead of writing a file.
     */
    public static void startReturnData(Activity activity, String s, int x, int y, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("src-file", s);
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * File mode, used by both pickers: s is the source image and filePath the destination, which
     * the caller later reads from its own intent.
     */
    public static void startWithFilePath(Activity activity, String s, int x, int y, String filePath, boolean useRoundRectShadow, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("src-file", s);
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("file_path", filePath);
        intent.putExtra(ROUND_RECT_SHADOW_EXTRA, useRoundRectShadow);
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropable_image_view);

        Intent intent = getIntent();
        // This local shadows the filePath field: here it is the source image, while the field is
        // the output path.
        String filePath = intent.getStringExtra("src-file");
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        cropImageView.setAspectRatio(outputX, outputY);
        cropImageView.setUseRoundRectShadow(useRoundRectShadow);

        // onCreate already runs on the UI thread, so runOnUiThread executes loadBitmap at once,
        // and decoding happens before onCreate returns.
        runOnUiThread(() -> loadBitmap(filePath));
    }

    private void loadBitmap(String path) {
        Bitmap bitmap = BitmapDecoder.decodeFileAdaptiveWithConfig(path, true, Bitmap.Config.ARGB_8888);
        bitmap = BitmapLoader.load(path, bitmap);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * With null bytes no result is set, so the caller sees the default RESULT_CANCELED.
     */
    private void finishWithData(byte[] data) {
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("data", data);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * An empty saved path means the save failed; the activity still finishes, but with
     * RESULT_CANCELED.
     */
    private void finishWithPath(String resultPath) {
        if (!TextUtils.isEmpty(resultPath)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void cropAndReturn() {
        if (returnData) {
            byte[] data = cropImageView.getCroppedImage();
            getMainHandler().post(() -> finishWithData(data));
        } else {
            String resultPath = cropImageView.saveCroppedToFile(filePath);
            getMainHandler().post(() -> finishWithPath(resultPath));
        }
    }

    private void readArguments() {
        Intent intent = getIntent();
        returnData = intent.getBooleanExtra("return-data", false);
        filePath = intent.getStringExtra("file_path");
        useRoundRectShadow = intent.getBooleanExtra(ROUND_RECT_SHADOW_EXTRA, false);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_complete) {
            dismissLoadingDialog();
            // Disabling the button stops a second tap from starting a second crop thread while the
            // first one is still saving.
            v.setEnabled(false);
            new Thread(() -> cropAndReturn()).start();
        } else if (v.getId() == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.btn_rotate) {
            cropImageView.rotateImage(-90.0f);
        } else if (v.getId() == R.id.btn_mirror) {
            cropImageView.flipHorizontal();
        } else if (v.getId() == R.id.btn_reset) {
            cropImageView.restoreOriginalImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_crop_image_activity);
        readArguments();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // The crop view is released before super.onDestroy so its bitmaps are freed while the
        // activity still exists.
        cropImageView.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarDarkMode(this, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            WindowCutoutUtils.setCutoutMode(params, 1);
            getWindow().setAttributes(params);
        }
        // Re-applied on every resume because the system can clear fullscreen and immersive flags
        // while the activity is in the background.
        int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }
}
