/*
 * Shows a full-screen camera preview with an album button on top, and turns the first readable
 * frame into a result. Opening the camera needs both the camera permission and a created surface,
 * so onResume, the permission result and surfaceCreated each try, and openCamera ignores repeats.
 * Frames arrive through one-shot preview callbacks: each is handed to the decode thread only when
 * no decode is running and no result is being shown, and a miss re-arms the callback from the UI
 * thread. onPause closes the camera and quits the decode thread that onResume started.
 */
package com.im.common.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.qrcode.zbar.QrDecodeHints;
import com.zenlenix.utils.LogUtils;

/**
 * Scans QR and bar codes with the camera. Preview frames are decoded one at a time on a worker
 * thread; the first code found goes to QrCodeHandler, and scanning pauses until restartPreview.
 */
public class ScanCodeActivity extends BaseUI implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanCodeActivity";
    private static final String EXTRA_FROM_UNLOGIN = "EXTRA_FROM_UNLOGIN";
    private static final String EXTRA_FROM_PAGE = "EXTRA_FROM_PAGE";
    /**
     * Matched in onRequestPermissionsResult so other permission results are ignored.
     */
    private static final int REQUEST_CAMERA = 0x31;

    private SurfaceView surfaceView;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * True from the moment a frame is posted to the worker until its outcome is handled on the UI
     * thread, so at most one frame is decoding at a time.
     */
    private volatile boolean decoding;
    /**
     * Set once a code is found; frames are dropped until restartPreview clears it.
     */
    private volatile boolean paused;
    /**
     * Lets onResume and the permission result open the camera only when the surface already
     * exists; otherwise surfaceCreated does it.
     */
    private boolean surfaceReady;

    public static void launch(Context context, boolean fromUnloginPage) {
        launchFromPage(context, fromUnloginPage, null);
    }

    public static void launchFromPage(Context context, boolean fromUnloginPage, String fromPage) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra(EXTRA_FROM_UNLOGIN, fromUnloginPage);
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, boolean fromUnloginPage, int requestCode) {
        Intent intent = new Intent(activity, ScanCodeActivity.class);
        intent.putExtra(EXTRA_FROM_UNLOGIN, fromUnloginPage);
        // This path sets no EXTRA_FROM_PAGE; the caller gets the scanned text back under the extra
        // "result" set in decodeFrame.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hints are set once here; decodeWithState reuses them for every frame.
        reader.setHints(QrDecodeHints.HINTS);
        surfaceView = new SurfaceView(this);
        FrameLayout content = new FrameLayout(this);
        content.addView(surfaceView);
        // a code can also be scanned from a picture in the album
        TextView album = new TextView(this);
        album.setId(R.id.album);
        album.setText(R.string.media_albums);
        album.setOnClickListener(v -> ScanAlbumActivity.start(this, getIntent().getBooleanExtra(EXTRA_FROM_UNLOGIN, false)));
        content.addView(album, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(content);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh thread each resume, quit in onPause, so decodeHandler is null while paused and
        // onPreviewFrame drops any frame that still arrives.
        decodeThread = new HandlerThread(TAG);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (surfaceReady) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera goes first so no new frame is posted to a thread that is quitting; quitSafely
        // still runs a decode already queued, and its UI step returns early because camera is
        // null.
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA)
            return;
        // An empty result array, as when the request is cancelled, counts as denial and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (surfaceReady)
                openCamera(surfaceView.getHolder());
        } else {
            finish();
        }
    }

    /** Scans again after a result was shown, for example when its dialog is dismissed. */
    public void restartPreview() {
        paused = false;
        // The one-shot callback was used up by the frame that produced the result; without
        // re-arming, no further frame would arrive.
        if (camera != null)
            camera.setOneShotPreviewCallback(this);
    }

    private void openCamera(SurfaceHolder holder) {
        // Guards against a second open when both onResume and surfaceCreated reach here.
        if (camera != null)
            return;
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null)
                return;
            // Only the on-screen preview is turned; the frame bytes passed to the decoder keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Requests a single frame; decodeFrame re-arms after a miss, so frames flow at the
            // pace of decoding.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            LogUtils.error(TAG, "open camera failed: " + e.getMessage());
            // Releases a partly opened camera and leaves the field null, so a later openCamera can
            // try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Read once into a local because onPause may null the field between the check and the
        // post.
        Handler handler = decodeHandler;
        if (data == null || handler == null || decoding || paused || camera == null)
            return;
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        decoding = true;
        handler.post(() -> decodeFrame(data, size.width, size.height));
    }

    private void decodeFrame(byte[] data, int width, int height) {
        String text = null;
        try {
            // Treats the start of the buffer as a width by height luma plane, uses the whole frame
            // with no crop and does not mirror it.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // When no code is found ZXing throws, which the empty catch turns into text staying
            // null.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result == null ? null : result.getText();
        } catch (Exception ignored) {
        } finally {
            // Clears the reader's per-decode state so the next frame starts fresh, whether this
            // one succeeded or threw.
            reader.reset();
        }
        final String code = text;
        runOnUiThread(() -> {
            // Cleared first so the frame requested below, or after restartPreview, is not dropped
            // as busy.
            decoding = false;
            // A finishing screen or a closed camera gets no re-arm and no result.
            if (isFinishing() || camera == null)
                return;
            if (code == null) {
                camera.setOneShotPreviewCallback(this);
                return;
            }
            // Stops further decodes while QrCodeHandler shows the code; restartPreview resumes.
            paused = true;
            // Only callers that used launchForResult read this; the rest ignore it.
            setResult(RESULT_OK, new Intent().putExtra("result", code));
            QrCodeHandler.handleResult(this, code, true, false);
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The surface alone is not enough; without permission onResume has already asked, and the
        // grant reopens from onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview was drawing into this holder, so the camera must close with it.
        surfaceReady = false;
        closeCamera();
    }
}
