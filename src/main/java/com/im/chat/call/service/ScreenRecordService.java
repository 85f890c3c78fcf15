/*
 * Runs screen sharing for a call as a foreground service. onStartCommand reads the MediaProjection
 * result intent, meeting id and user id from the start intent. It looks up that call's controller,
 * view model and options from CallManager and keeps them in fields that the later steps read. On
 * the controller's worker thread it builds a screen capturer, video source and track, then
 * publishes them as a "screen" producer with three encodings. Low memory, a stopped projection and
 * destruction all close the share through stopScreenShare; destruction also releases the capture
 * objects on the worker thread.
 */
package com.im.chat.call.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.call.utils.CallEglUtils;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.common.dialog.CommonDialog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.mediasoup.droid.Producer;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class ScreenRecordService extends Service {
    private static final String channelId = "call_record_screen_notification";
    private static final String logTag = "CALL_DEBUG_TAG_" + ScreenRecordService.class.getSimpleName();
    private static final int notificationId = 1001;
    private NotificationManager notificationManager;
    private CallController callSession;
    private CallViewModel callViewModel;
    private MediaProjection mediaProjection;
    private CallOptions callOptions;
    private CommonDialog memoryLowDialog;
    private Activity memoryLowDialogActivity;
    private boolean channelCreated;
    /**
     * Does nothing when callSession or callOptions is null, for example before onStartCommand has
     * set them. Otherwise it closes the share identified by the options' share id. Only when
     * openActivity is true does it tell the user why: with a dialog when the current activity is a
     * live CallActivity, otherwise with a toast. Any exception is logged and swallowed.
     */
    private void stopScreenShare(boolean openActivity) {
        try {
            if (callSession!=null&&callOptions!=null) {
                callSession.closeScreenShare(callOptions.getShareId());
            }else {
                return;
            }
            if (!openActivity) {
                return;
            }
            final Activity activity = BaseActivity.instance;
            if (activity instanceof CallActivity && !activity.isFinishing()) {
                // A dialog is bound to the activity it was built with, so it is rebuilt whenever
                // the current CallActivity is a different instance. Otherwise the cached one is
                // reused, and it is shown only if not already visible.
                if (memoryLowDialog == null || memoryLowDialogActivity != activity) {
                    memoryLowDialogActivity = activity;
                    memoryLowDialog = new CommonDialog.Builder(activity).setTitleRes(R.string.insufficient_memory).setMessageRes(R.string.meeting_memory_low).setTextBold(true).setRightButtonRes(R.string.ok).setLeftButtonLabel(null).build();
                }
                if (!memoryLowDialog.isShowing()) {
                    memoryLowDialog.show();
                }
            } else {
                PopTipUtils.showShortToastRes(R.string.meeting_memory_low);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    /**
     * Creates the channel and posts the notification at most once per instance, as CallService
     * does, but under its own channel id and notification id 1001.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (!channelCreated) {
            channelCreated=true;
        }else {
            return;
        }
        LogUtils.debug(logTag, "createNotificationChannel and show notification");
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "CALL_RECODE_SCREEN",
                importance);
        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setDescription("CALL_RECODE_SCREEN");
        notificationManager.createNotificationChannel(notificationChannel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setOngoing(true);
        builder.setContentTitle("callRecordScreen");
        builder.setContentText("call record screen is running");
        startForeground(notificationId, builder.build());
    }
    private ScreenCapturerAndroid screenCapturer;
    private VideoSource videoSource;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Reuses an existing capturer and creates it only when the field is null. The projection
     * callback's onStop closes the share without a dialog. The video source is created as a
     * screencast source (argument true). initialize must receive the SurfaceTextureHelper, created
     * with the shared EGL context, and the source's observer before startCapture is called.
     */
    private void createScreenVideoSource2(Context context, Intent screenIntent) {
        LogUtils.debug(logTag, "createScreenVideoSource()");
        if (screenCapturer == null) {
            screenCapturer = new ScreenCapturerAndroid(screenIntent, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    LogUtils.debug(logTag, "ScreenCapturerAndroid onStop");
                    stopScreenShare(false);
                }
            });
        }
        videoSource = callSession.getPeerConnectionUtils().getPeerConnectionFactory(context).createVideoSource(true);
        surfaceTextureHelper = SurfaceTextureHelper.create("screenCaptureThread", CallEglUtils.getEglContext());
        screenCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
        // Captures at width 720, height 1280 and 30 frames per second.
        screenCapturer.startCapture(720, 1280, 30);
    }

    @WorkerThread
    private void enableScreenProducer(Intent mediaProjectionIntent) {
        LogUtils.debug(logTag, "enableScreenImpl()");
        try {
            if (callViewModel.getActiveCall()!=null&&callViewModel.getActiveCall().getScreenProducer()!=null) {
                LogUtils.error(logTag, "screenProducer already init");
                return;
            }
            if (!callSession.canProduce()) {
                LogUtils.error(logTag, "can not create producer");
                return;
            }
            MediaStreamTrack screenMediaStreamTrack = createScreenTrack2(getApplicationContext(), "screen", mediaProjectionIntent);
            screenMediaStreamTrack.setEnabled(true);
            // 3 encodings
            List<RtpParameters.Encoding> encodings = new ArrayList<RtpParameters.Encoding>(3);
            // The third argument is the scale-down factor. With a 720x1280 capture, r0 is sent at
            // 180x320, r1 at 360x640 and r2 at full 720x1280.
            RtpParameters.Encoding encoding1 = new RtpParameters.Encoding("r0", true, 4.0);
            RtpParameters.Encoding encoding2 = new RtpParameters.Encoding("r1", true, 2.0);
            RtpParameters.Encoding encoding3 = new RtpParameters.Encoding("r2", true, 1.0);
            encodings.add(encoding1);
            encodings.add(encoding2);
            encodings.add(encoding3);
            // The app data {"label":"screen"} is passed as the last produce argument.
            JSONObject data = new JSONObject();
            data.put("label", "screen");
            Producer screenProducer = callSession.getSendTransport().produce(
                    new Producer.Listener() {
                        @Override
                        public void onTransportClose(Producer producer) {
                            LogUtils.error(logTag, "onTransportClose(), screenProducer");
                            // When the transport closes, local video is stopped through the view
                            // model if it is still set.
                            if (callViewModel!=null) {
                                callViewModel.stopLocalVideo();
                            }
                        }


                        @Override
                        public void onAudioLevel(int volume) {

                        }
                    },
                    screenMediaStreamTrack,
                    encodings,
                    null,
                    data.toString());
            // The producer is stored and unpaused under the key "screen". Both calls must use the
            // same key.
            screenProducer.resume();
            callSession.addProducer("screen", screenProducer);
            callSession.setProducerPaused("screen", false);
            LogUtils.debug(logTag, "enableScreenImpl complete");
        } catch (Exception e) {
            LogUtils.logException(e);
            LogUtils.error(logTag, "enableScreenImpl() | failed:" + e.getMessage());
        }
    }
    /**
     * Stops capture before disposing it, then disposes the source and the texture helper. Setting
     * each field to null makes a repeated call do nothing and lets a later createScreenTrack2
     * build a fresh source.
     */
    private void releaseScreenCapture() {
        if (screenCapturer != null) {
            screenCapturer.stopCapture();
            screenCapturer.dispose();
            screenCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
    }
    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
        LogUtils.debug(logTag, "dump");
    }

    /**
     * Create the screen video track, creating the screen video source first if needed.
     */
    public VideoTrack createScreenTrack2(Context context, String trackId, Intent screenIntent) {
        LogUtils.debug(logTag, "createScreenTrack()");
        if (videoSource == null) {
            createScreenVideoSource2(context, screenIntent);
        }
        return callSession.getPeerConnectionUtils().getPeerConnectionFactory(context).createVideoTrack(trackId, videoSource);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }
    @Override
    public void onDestroy() {
        // Closes the share first, while callSession and callOptions are still set. Then it cancels
        // the notification and stops any projection, and finally hands capture release to the
        // worker thread, where capture was set up.
        LogUtils.debug(logTag, "onDestroy");
        stopScreenShare(false);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (callSession != null) {
            callSession.runOnWorkerThread(this::releaseScreenCapture);
        }
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        // Passing true closes the share and also shows the user the memory-low dialog or toast.
        stopScreenShare(true);
        super.onLowMemory();
        LogUtils.debug(logTag, "onLowMemory");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            LogUtils.error(logTag, "onStartCommand intent is null");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        final Intent mediaProjectionIntent = intent.getParcelableExtra("EXTRA_RESULT_INTENT_DATA");
        String meetingId = intent.getStringExtra("extra_meeting_id");
        long userId = intent.getLongExtra("EXTRA_USER_ID", 0L);
        callSession = CallManager.getInstance().getRoomClientFor(userId, meetingId);
        callViewModel = CallManager.getInstance().getViewModelFor(userId, meetingId);
        callOptions = CallManager.getInstance().getCallOptions(userId, meetingId);
        if (callSession != null && callViewModel != null) {
            // Producer setup is marked as worker-thread work, so it is queued on the controller's
            // worker thread instead of running on the main thread.
            callSession.runOnWorkerThread(()->enableScreen(mediaProjectionIntent));
            return super.onStartCommand(intent, flags, startId);
        }else {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void enableScreen(Intent mediaProjectionIntent) {
        enableScreenProducer(mediaProjectionIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtils.debug(logTag, "onTaskRemoved rootIntent = " + rootIntent);
        // stopSelf leads to onDestroy, which closes the share and releases capture.
        stopSelf();
    }
}
