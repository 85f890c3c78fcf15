/*
 * Drives a single android.hardware.Camera for the chat camera panel: preview onto a
 * SurfaceTexture, picture, preview and video size choice, touch focus, exposure, zoom and flash,
 * still capture and MediaRecorder video. Opening and async release run as TaskRunner tasks under
 * one tag whose pool is sized to 1, and openCamera also holds the controller's monitor, so one
 * task at a time replaces the camera field. Captured JPEGs and recorded files go through
 * CameraImageProcessor, and the outcome is kept in lastResult for getLastResult. Events reach the
 * caller through CameraListener, while openCamera reports through RecordCallback.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ScreenUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.main.MyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机控制器类
 */

@SuppressWarnings("deprecation")
public class CameraController {

	private final String logTag = CameraController.class.getSimpleName();
	
	private Camera camera;
	private Camera.Size pictureSize;
	private Camera.Size previewSize;
	private Camera.Size videoSize;
	private MediaRecorder mediaRecorder;
	/**
	 * Flag set shared with the image processor; enableContinuousFocus reads flags 512 and 64 from
	 * it.
	 */
	private final CameraView.ViewStateFlags cameraConfig;
	
	private final CameraImageProcessor processor;
	
	private float zoomScale;
	/**
	 * Exposure compensation step and bounds, cached by startPreview; setExposure maps its
	 * percentage onto minExposure..maxExposure and skips work when both bounds are 0.
	 */
	private float exposureStep;
	private int minExposure;
	private int maxExposure;
	/**
	 * Result of the latest photo or video; cleared at the start of takePicture and startRecording,
	 * so it stays null until that capture produces one.
	 */
	private CameraImageProcessor.CaptureResult lastResult;
	
	/**
	 * Shared comparator; each size-selection method sets its targetAspect right before sorting.
	 */
	private final AspectRatioComparator sizeComparator = new AspectRatioComparator();
	
	/**
	 * Compares two sizes by how far each width/height ratio lies from targetAspect, returning the
	 * difference of those two distances cast to int.
	 */
	private class AspectRatioComparator implements Comparator<Camera.Size> {
		private float targetAspect;

		@Override
		public int compare(Camera.Size o1, Camera.Size o2) {
			float o1r = (o1.width * 1.f) / o1.height;
			float o2r = (o2.width * 1.f) / o2.height;
			return (int) (Math.abs(o1r - targetAspect) - Math.abs(o2r - targetAspect));
		}
	}
	private CameraListener listener;
	
	/**
	 * Tag of the TaskRunner pool used by openCamera and releaseCameraAsync; the pool size of 1
	 * makes those tasks run one after another.
	 */
	private static final String threadTag = "camera_open_tp_tag"; 
	static {
		TaskRunner.setPoolSize(threadTag, 1);
	}
	
	/**
	 * Set when focusAt starts an autofocus; the autofocus callback clears it, and calls
	 * onFocusComplete only when it finds it already cleared.
	 */
	private volatile boolean focusPending = false;
	/**
	 * True only between a successful startPreview in openCamera and releaseCamera; openCamera and
	 * updatePreviewTexture check it before reusing the open camera.
	 */
	private volatile boolean previewing = false;
	/**
	 * Facing asked for by the last openCamera; it is set before the camera opens, so it keeps that
	 * value even when opening fails.
	 */
	private volatile boolean frontFacing = false;
	
	public CameraController(CameraView.ViewStateFlags cameraConfig) {
		this.cameraConfig = cameraConfig;
		this.processor = new CameraImageProcessor(cameraConfig);
	}
	
	/**
	 * Computes the display rotation for camera 0 from its sensor orientation and the screen
	 * rotation. Front: (orientation + degrees) % 360, then mirrored as (360 - result) % 360, so
	 * orientation 270 with ROTATION_90 gives 0. Back: (orientation - degrees + 360) % 360, so
	 * orientation 90 at ROTATION_0 gives 90. Returns 0 without a WindowManager.
	 */
	private int getDisplayOrientation(Context ctx) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return 0;
		}
		int rotation = windowManager.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int result = (info.orientation + degrees);
			result %= 360;
			result = (360 - result) % 360;
			return result;
		} else {
			return (info.orientation - degrees + 360) % 360;
		}
	}

	/**
	 * Picks pictureSize in three tiers: the first 1920x1080 or 1280x720 entry in the supported
	 * list wins at once; otherwise sizes within 200 px of the raw screen width and height on both
	 * axes are sorted with sizeComparator and the first is taken; if none qualify, the whole
	 * supported list is sorted and its first entry used. Throws when the camera or the list is
	 * null.
	 */
	private void selectPictureSize() throws Exception{
		if (camera == null) {
			throw new Exception("camera_null");
		}
		int rawWidth = ScreenUtil.getScreenRawWidth(MyApplication.getInstance4());
		int rawHeight = ScreenUtil.getScreenRawHeight(MyApplication.getInstance4());
		float screenSizeRate = 1.f * rawWidth / rawHeight;
		List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
		if (supportedPictureSizes == null) {
			throw new Exception("size_null");
		}
		List<Camera.Size> fineTunedSizes = new ArrayList<>();
		for (Camera.Size s : supportedPictureSizes) {
			if (isPreferredResolution(s)) {
				pictureSize = s;
				return;
			}
			if (isCloseTo(rawWidth, s.width) && isCloseTo(rawHeight, s.height)) {
				fineTunedSizes.add(s);
			}
		}
		sizeComparator.targetAspect = screenSizeRate;
		if (fineTunedSizes.isEmpty()) {
			Collections.sort(supportedPictureSizes, sizeComparator);
			pictureSize = supportedPictureSizes.get(0);
		} else {
			Collections.sort(fineTunedSizes, sizeComparator);
			pictureSize = fineTunedSizes.get(0);
		}
	}

	/**
	 * Same three-tier choice as selectPictureSize over supported preview sizes; the result is what
	 * applyParameters sets and getPreviewSize returns.
	 */
	private void selectPreviewSize() throws Exception {
		if (camera == null) {
			throw new Exception("camera_null");
		}
		int rawWidth = ScreenUtil.getScreenRawWidth(MyApplication.getInstance4());
		int rawHeight = ScreenUtil.getScreenRawHeight(MyApplication.getInstance4());
		float screenSizeRate = 1.f * rawWidth / rawHeight;
		List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
		if (supportedPreviewSizes == null) {
			throw new Exception("size_null");
		}
		List<Camera.Size> fineTunedSizes = new ArrayList<>();
		for (Camera.Size s : supportedPreviewSizes) {
			if (isPreferredResolution(s)) {
				previewSize = s;
				return;
			}
			if (isCloseTo(rawWidth, s.width) && isCloseTo(rawHeight, s.height)) {
				fineTunedSizes.add(s);
			}
		}
		sizeComparator.targetAspect = screenSizeRate;
		if (fineTunedSizes.isEmpty()) {
			Collections.sort(supportedPreviewSizes, sizeComparator);
			previewSize = supportedPreviewSizes.get(0);
		} else {
			Collections.sort(fineTunedSizes, sizeComparator);
			previewSize = fineTunedSizes.get(0);
		}
	}

	/**
	 * Same choice over supported video sizes; videoSize is not written to Camera.Parameters but
	 * feeds MediaRecorder.setVideoSize and the result's resolution in startRecording.
	 */
	private void selectVideoSize() throws Exception {
		if (camera == null) {
			throw new Exception("camera_null");
		}
		int rawWidth = ScreenUtil.getScreenRawWidth(MyApplication.getInstance4());
		int rawHeight = ScreenUtil.getScreenRawHeight(MyApplication.getInstance4());
		float screenSizeRate = 1.f * rawWidth / rawHeight;
		List<Camera.Size> supportedVideoSizes = camera.getParameters().getSupportedVideoSizes();
		if (supportedVideoSizes == null) {
			throw new Exception("size_null");
		}
		List<Camera.Size> fineTunedSizes = new ArrayList<>();
		for (Camera.Size s : supportedVideoSizes) {
			if (isPreferredResolution(s)) {
				videoSize = s;
				return;
			}
			if (isCloseTo(rawWidth, s.width) && isCloseTo(rawHeight, s.height)) {
				fineTunedSizes.add(s);
			}
		}
		sizeComparator.targetAspect = screenSizeRate;
		if (fineTunedSizes.isEmpty()) {
			Collections.sort(supportedVideoSizes, sizeComparator);
			videoSize = supportedVideoSizes.get(0);
		} else {
			Collections.sort(fineTunedSizes, sizeComparator);
			videoSize = fineTunedSizes.get(0);
		}
	}

	private boolean isPreferredResolution(Camera.Size s) {
		return s.width == 1920 && s.height == 1080 || s.width == 1280 && s.height == 720;
	}

	/**
	 * Strict test: screen width 1080 against size width 1200 differs by 120 and is close, against
	 * 1280 differs by 200 and is not.
	 */
	private boolean isCloseTo(int target, int compare) {
		return Math.abs(target - compare) < 200;
	}
	
	/**
	 * Writes preview size, picture size and JPEG format in one setParameters call; needs
	 * selectPreviewSize and selectPictureSize to have run, otherwise throws size_null.
	 */
	private void applyParameters() throws Exception{
		if (camera == null) {
			throw new Exception("camera_null");
		}
		if (previewSize == null || pictureSize == null) {
			throw new Exception("size_null");
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		parameters.setPictureFormat(ImageFormat.JPEG);
		camera.setParameters(parameters);
	}
	
	private int clamp(int value, int min, int max) {
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}
	
	/**
	 * Sizes are chosen and applied before the texture is attached and preview starts, as the
	 * preview size must be set before startPreview. Display orientation is fixed at 90 degrees.
	 * Throws open_fail without a camera, which openCamera relies on when every open attempt
	 * failed.
	 */
	private void startPreview(SurfaceTexture texture) throws Exception{
		if (camera == null) {
			throw new Exception("open_fail");
		}
		selectPreviewSize();
		selectPictureSize();
		selectVideoSize();
		applyParameters();
		camera.setDisplayOrientation(90);
        if (texture != null) {
            camera.setPreviewTexture(texture);
        }
		// Camera errors reach listener.onError without the error code.
		camera.setErrorCallback(new Camera.ErrorCallback() {
			@Override
			public void onError(int error, Camera camera) {
				if (listener != null) {
					listener.onError();
				}
			}
		});
		camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
			@Override
			public void onAutoFocusMoving(boolean start, Camera camera) {
				LogUtils.debug(logTag, "onAutoFocusMoving, start=" + start);
			}
		});
		final Camera.Parameters params = camera.getParameters();
		this.minExposure = params.getMinExposureCompensation();
		this.maxExposure = params.getMaxExposureCompensation();
		this.exposureStep = params.getExposureCompensationStep();
		camera.startPreview();
	}
	
	/**
	 * Maps a touch in view pixels to the camera's -1000..1000 area space, swapping axes to match
	 * the 90-degree display orientation: x comes from point.y over height, y from point.x over
	 * width with its sign flipped. With width 1080 and height 1920, touch (540, 960) maps to (0,
	 * 0) and (0, 0) maps to (-1000, 1000).
	 */
	private Point toFocusPoint(Point point, int width, int height) {
		int x = point.y * 2000 / height - 1000;
		int y = -point.x * 2000 / width + 1000;
		return new Point(x, y);
	}

	/**
	 * Square of side 2*radius around center, each edge clamped to -1000..1000; center (950, 0)
	 * with radius 100 gives left 850, top -100, right 1000, bottom 100.
	 */
	private Rect toFocusRect(Point center, int radius) {
		int left = clamp(center.x - radius, -1000, 1000);
		int top = clamp(center.y - radius, -1000, 1000);
		int right = clamp(center.x + radius, -1000, 1000);
		int bottom = clamp(center.y + radius, -1000, 1000);
		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Clears previewing first, then stops preview, detaches callbacks and releases the camera
	 * under the controller's monitor; exceptions are logged, not thrown, so error paths can call
	 * it as cleanup.
	 */
	private void releaseCamera() {
		try {
			synchronized (this) {
				previewing = false;
				if (camera != null) {
					camera.stopPreview();
					camera.setErrorCallback(null);
					camera.setPreviewCallback(null);
					camera.release();
					camera = null;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/**
	 * Releases the recorder, discards a video lastResult through withFixes, and shows a failure
	 * toast.
	 */
	private void onRecordFailed() {
		stopRecording(true);
		 PopTipUtils.showShortToastRes(R.string.camera_record_fail);
	}

	/**
	 * Returns the first camera id whose facing matches, or -1 when none does.
	 */
	private int findCameraId(boolean frontCamera) {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId;
		for (cameraId = 0; cameraId < count; cameraId++) {
			Camera.getCameraInfo(cameraId, cameraInfo);
			if (frontCamera) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return cameraId;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					return cameraId;
				}
			}
		}
		return -1;
	}
	
	public CameraImageProcessor.CaptureResult getLastResult() {
		return lastResult;
	}
	
	/**
	 * Rotates by orientation and saves through the processor, returning its result; lastResult is
	 * left unchanged.
	 */
	public CameraImageProcessor.CaptureResult processCapturedBitmap(Bitmap bitmap,
															 int orientation) {
		return processor.saveBitmap(processor.rotateBitmap(bitmap, orientation));
	}
	
	public Camera.Size getPreviewSize() {
		return previewSize;
	}

	/**
	 * Returns null after a toast when there is no camera or its parameters cannot be read;
	 * otherwise the camera's own list, which Android returns as null when flash is unsupported.
	 */
	public List<String> getSupportedFlashModes() {
		if (camera == null) {
			PopTipUtils.showShortToastRes(R.string.camera_null);
			return null;
		}
		Camera.Parameters parameters = null;
		try {
			parameters = camera.getParameters();
		} catch (Exception ex) {
			LogUtils.logException(ex);
            PopTipUtils.showShortToastRes(R.string.camera_fash_mode_error);
		}
		if (parameters == null) {
            PopTipUtils.showShortToastRes(R.string.camera_fash_mode_error);
			return null;
		}
		return parameters.getSupportedFlashModes();
	}
	
	public Bitmap transformBitmap(final Bitmap bitmap, final int rotation, final int newStoke) {
		return processor.cropAndFilter(bitmap, rotation, newStoke);
    }

    public interface RecordCallback {
		void onSuccess();
		void onFailure(Exception ex);
	}
	
	/**
	 * If already previewing with the same facing, only attaches the new texture and calls
	 * onSuccess; nothing is reported when the texture is null. Otherwise records the facing,
	 * releases any open camera, tries Camera.open with retries, then starts the preview. If all
	 * attempts fail, startPreview throws open_fail, which releases the camera and calls onFailure.
	 */
	public void openCamera(final SurfaceTexture surfaceTexture,
						   final boolean front, final RecordCallback callback) {
        new TaskRunner.ThreadTask() {
			@Override
			public void run() {
				synchronized (CameraController.this) {
					if (previewing && frontFacing == front) {
						if (surfaceTexture != null) {
							try {
								camera.setPreviewTexture(surfaceTexture);
								callback.onSuccess();
							} catch (IOException e) {
								LogUtils.logException(e);
							}
						}
					} else {
						try {
							frontFacing = front;
							int cameraId = findCameraId(frontFacing);
							if (cameraId >= 0) {
								releaseCamera();
								// 8 attempts with a 300 ms pause after each failure give at most
								// about 2.4 s of waiting.
								int tried = 8;
								while (camera == null && tried > 0) {
									tried--;
									try {
										camera = Camera.open(cameraId);
									} catch (Exception ex) {
										LogUtils.logException(ex);
										if (camera != null) {
											camera.release();
											camera = null;
										}
										try {
											Thread.sleep(300);
										} catch (InterruptedException ex1) {
											ex1.printStackTrace();
										}
									}
								}
								startPreview(surfaceTexture);
								previewing = true;
								// Callback exceptions are logged here so they cannot reach the
								// outer catch and release the freshly opened camera.
								try {
									callback.onSuccess();
								} catch (Exception ex) {
									LogUtils.logException(ex);
								}
							} else {
								callback.onFailure(new Exception("cameraId fetch failed."));
							}
						} catch (Exception ex) {
							LogUtils.logException(ex);
							releaseCamera();
							callback.onFailure(ex);
						}
					}
				}
			}
		}.setTag(threadTag).start();
	}
	
	public void setListener(CameraListener listener) {
		this.listener = listener;
	}
	
	/**
	 * rate is a percentage: 0 maps to minExposure and 100 to maxExposure, linearly and rounded.
	 * With min -12 and max 12, rate 75 gives round(0.75 * 24 - 12) = 6. Parameters are written
	 * only when the index changes.
	 */
	public void setExposure(float rate) {
		if (camera != null && (maxExposure != 0 || minExposure != 0)) {
			rate = rate * 0.01f;
			int compensture = Math.round(rate * (maxExposure - minExposure) + minExposure);
			try {
				Camera.Parameters params = camera.getParameters();
				if (compensture != params.getExposureCompensation()){
					params.setExposureCompensation(compensture);
					camera.setParameters(params);
				}
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	}
	
	/**
	 * Ignores an empty mode; otherwise applies it and restarts preview, then stops preview again
	 * when orientation is true. Failures are logged and toasted.
	 */
	public void setFlashMode(String mode, boolean orientation) {
		if (TextUtils.isEmpty(mode)) {
			return ;
		}
		if (camera == null) {
            PopTipUtils.showShortToastRes(R.string.camera_null);
			return;
		}
		Camera.Parameters parameters = null;
		try {
			parameters = camera.getParameters();
		} catch (Exception ex) {
			LogUtils.logException(ex);
            PopTipUtils.showShortToastRes(R.string.camera_fash_mode_error);
		}
		if (parameters == null) {
			PopTipUtils.showShortToastRes(R.string.camera_fash_mode_error);
			return;
		}
		if (parameters.getFlashMode() == mode) {
			return ;
		}
		parameters.setFlashMode(mode);
		try {
			camera.setParameters(parameters);
			camera.startPreview();
			if (orientation) {
				camera.stopPreview();
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
			PopTipUtils.showShortToastRes(R.string.camera_fash_mode_error);
		}
	}

	/**
	 * Swaps the texture only while previewing; otherwise the call has no effect.
	 */
	public void updatePreviewTexture(SurfaceTexture surfaceTexture) {
		if (previewing && surfaceTexture != null) {
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				LogUtils.logException(e);
			}
		}
	}

	/**
	 * Moves the zoom index by one within 0..getMaxZoom; a setParameters failure is only logged.
	 */
	public void setZoom(boolean zoomIn) {
		if (camera == null) {
			PopTipUtils.showShortToastRes(R.string.camera_null);
			return;
		}
		Camera.Parameters parameters = null;
		try {
			parameters = camera.getParameters();
		} catch (Exception ex) {
			LogUtils.logException(ex);
			PopTipUtils.showShortToastRes(R.string.camera_fash_mode_error);
		}
		if (parameters == null) {
			return;
		}
		if (parameters.isZoomSupported()) {
			int maxZoom = parameters.getMaxZoom();
			int zoom = parameters.getZoom();
			if (zoomIn && zoom < maxZoom) {
				zoom++;
			} else if (zoom > 0) {
				zoom --;
			}
			parameters.setZoom(zoom);
			try {
				camera.setParameters(parameters);
			} catch (Exception ex) {
				LogUtils.logException(ex);
				LogUtils.debug(logTag, "zoom exception");
			}
			LogUtils.debug(logTag, "zoom");
		} else {
			LogUtils.debug(logTag, "zoom not supported");
		}
	}

	/**
	 * Restarts preview, such as after takePicture's callback stopped it; returns false without a
	 * camera.
	 */
	public boolean resumePreview() {
		if (camera == null) {
			return false;
		}
		camera.startPreview();
		return true;
	}

	/**
	 * Creates the output file through the processor, then runs MediaRecorder on the open camera.
	 * The camera must be unlocked before setCamera, and the setter order (sources, output format,
	 * then file, rate and encoders, then prepare and start) follows MediaRecorder's state rules.
	 * Any exception calls CallManager.retryReleaseCamera and onRecordFailed and returns false.
	 */
	public boolean startRecording(boolean orientation, int rotation) {
		lastResult = null;
		if (camera == null) {
			return false;
		}
		lastResult = processor.createVideoFile();
		lastResult.setBrowseItem(new VideoUtil.Resolution(videoSize.width, videoSize.height));
		String path = null;
		if (lastResult != null) {
			File outputFile = lastResult.getFile();
			if (outputFile != null) {
				path = outputFile.getAbsolutePath();
			}
		}
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			mediaRecorder = new MediaRecorder();
			camera.unlock();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(path);
			// 10 Mbit/s at 30 fps, at videoSize from selectVideoSize.
			mediaRecorder.setVideoEncodingBitRate(10 * 1000000);
			mediaRecorder.setVideoFrameRate(30);
			mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// With orientation true the hint is rotation itself; otherwise it is mirrored as 360 -
			// rotation, so 90 becomes 270 and 0 stays 0.
			if (orientation) {
				mediaRecorder.setOrientationHint(rotation);
			} else {
				mediaRecorder.setOrientationHint(rotation > 0 ? 360 - rotation : 0);
			}
			mediaRecorder.prepare();
			mediaRecorder.start();
			return true;
		} catch (Exception ex) {
			CallManager.getInstance().retryReleaseCamera();
			onRecordFailed();
			return false;
		}
	}
	
	/**
	 * Applies one 200x200-unit area of weight 1000 around the touch as metering and focus area,
	 * each only when supported, switches to FOCUS_MODE_AUTO and runs one autoFocus;
	 * cancelAutoFocus first stops any focus already running. Nothing happens when neither area
	 * type is supported.
	 */
	public void focusAt(Point point, final int width, final int height) {
		if (camera == null) {
			LogUtils.debug(logTag, "touchFocus_fail");
			return ;
		}
		Camera.Parameters parameters = null;
		try {
			parameters = camera.getParameters();
		} catch (Exception ex) {
			LogUtils.logException(ex);
			LogUtils.debug(logTag, "touchFocus_fail");
			return ;
		}
		boolean meteringSupported = parameters.getMaxNumMeteringAreas() > 0;
		boolean focusSupported = parameters.getMaxNumFocusAreas() > 0;
		if (meteringSupported || focusSupported) {
			int focusRadius = 100;
			Point focusPoint = toFocusPoint(point, width, height);
			Rect focusRect = toFocusRect(focusPoint, focusRadius);
			final Camera.Area area = new Camera.Area(focusRect, 1000);
			List<Camera.Area> meteringAreas = new ArrayList<>();
			List<Camera.Area> focusAreas = new ArrayList<>();
			meteringAreas.add(area);
			focusAreas.add(area);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			if (meteringSupported) {
				parameters.setMeteringAreas(meteringAreas);
			}
			if (focusSupported) {
				parameters.setFocusAreas(focusAreas);
			}
			try {
				camera.cancelAutoFocus();
				camera.setParameters(parameters);
				focusPending = true;
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (focusPending) {
							focusPending = false;
						} else {
							listener.onFocusComplete();
						}
						LogUtils.debug(logTag, "touchFocus:" + success);
					}
				});
			} catch (Exception ex) {
				LogUtils.logException(ex);
				LogUtils.debug(logTag, "touchFocus_fail");
			}
		}
	}
	
	/**
	 * Clears lastResult, then captures a JPEG; the callback stops preview, builds lastResult from
	 * the bytes with the given width, height and orientation, and calls listener.capture, where
	 * getLastResult is ready and resumePreview can restart the preview.
	 */
	public void takePicture(final int width, final int height, final int orientation) {
		lastResult = null;
		if (camera == null) {
			PopTipUtils.showShortToastRes(R.string.camera_null);
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (camera == null) {
					PopTipUtils.showShortToastRes(R.string.camera_null);
					return;
				}
				camera.stopPreview();
				lastResult = processor.processJpegBytes(data, width, height, orientation);
				if (listener != null) {
					listener.capture();
				}
			}
		});
	}
	
	/**
	 * Queues releaseCamera on the same single-thread pool as openCamera, so it runs after any open
	 * already queued.
	 */
	public void releaseCameraAsync() {
        new TaskRunner.ThreadTask() {
			@Override
			public void run() {
				releaseCamera();
			}
		}.setTag(threadTag).start();
	}
	
	/**
	 * Stopping can throw when little or no data was recorded; the recorder is then reset before
	 * release. The camera is locked again so this process regains it, and preview is stopped. With
	 * withFixes true, a video lastResult's file is deleted.
	 */
	public void stopRecording(boolean withFixes) {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception ex) {
				LogUtils.logException(ex);
				mediaRecorder.reset();
			}
			mediaRecorder.release();
			if (camera != null) {
				try {
					camera.lock();
					camera.stopPreview();
					LogUtils.debug(logTag, "stoppreview_closeRecord()");
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
			}
			mediaRecorder = null;
		}
		if (withFixes) {
			if (lastResult != null && lastResult.isVideo()) {
				processor.deleteResultFile(lastResult);
			}
		}
	}
	
	/**
	 * Picks continuous-picture focus when cameraConfig has both flags 512 and 64, otherwise
	 * continuous-video, setting it only if supported and not already current, then restarts
	 * preview; errors are only logged.
	 */
	public void enableContinuousFocus() {
		if (camera == null) {
			LogUtils.debug(logTag, "continuousFocus_return");
			return ;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> arrayList = parameters.getSupportedFocusModes();
			if (cameraConfig != null && cameraConfig.hasFlag(512)
					&& cameraConfig.hasFlag(64)) {
				if (!parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) &&
						arrayList != null && arrayList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
			} else {
				if (!parameters.getFocusMode().equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) &&
						arrayList != null && arrayList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
			}
			camera.setParameters(parameters);
			camera.startPreview();
			LogUtils.debug(logTag, "continuousFocus");
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

    /**
     * Focus completion from focusAt, camera errors from the error callback, and capture once
     * takePicture has set lastResult.
     */
    public interface CameraListener {
        void onFocusComplete();
        void onError();
        void capture();
    }
}
