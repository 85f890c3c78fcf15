/*
 * Shows the result of a camera capture inside the chat input panel and turns it into an outgoing
 * media message. A caller sets the host with setDelegate and the flag helper, then calls
 * setViewByFlag with a capture result. The flags choose one of three layouts: a plain photo with
 * send and close buttons, a full image editor, or a video preview. showPreview builds the chosen
 * layout once the file checks pass. Image sends go through sendCaptured, which builds a
 * VideoImageBean and hands the converted item to the host, while video sends from the record view
 * go to the host directly. The layouts share mode, captureTtl, lastPath, and the blur flag with
 * its cache of face-blurred bitmaps.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.CustomCheckView;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageFileHelper;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.ImageEditViewForCapture;
import com.im.chat.chatwindow.widgets.panels.input.RecordCompleteView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.message.ttl.MessageTtlManager;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.facedetect.FaceDetectHelper;
import com.im.common.facedetect.FaceDetectUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintImageView;

import app.comments.LinkedCommentsBean;
import app.item.Item;

import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts hidden and clickable (see initView), so it takes taps on its own area once shown.
 * Lifecycle calls reach only the children it currently holds, because each layout change replaces
 * them with removeAllViews.
 */
public class CompleteView extends FrameLayout implements PanelLifecycle {
    /**
     * Values stored in mode. STATE_IMAGE and STATE_VIDEO equal MODE_IMAGE_PREVIEW (1) and
     * MODE_VIDEO_PREVIEW (2), so the switch in handleBackPressed matches the modes that
     * showPreview sets. STATE_NONE marks that nothing is pending after a send or reset.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_IMAGE = 1;
    public static final int STATE_VIDEO = 2;
    public static final int STATE_RESERVED = 3;

    /**
     * MODE_VIDEO_PREVIEW is 0x1 << 1 = 2. In showImagePreview the value 2 builds the
     * ImageEditViewForCapture editor, and MODE_IMAGE_PREVIEW builds the plain photo with a send
     * button.
     */
    public static final int MODE_IMAGE_PREVIEW = 0x1;
    public static final int MODE_VIDEO_PREVIEW = MODE_IMAGE_PREVIEW << 1;

    /**
     * Supplied by the owner through setDelegate. It gives the previews their send options,
     * conversation, user id, linked comments and ui mode, and it receives the finished SendItem.
     */
    public interface Host {
        BrowserTab getInputDelegate();

        boolean isEnabled();

        /**
         * 发送媒体消息
         */
        void sendMsg(MessageSender.SendItem item);

        /**
         * 获取id
         */
        long getUserId();

        LinkedCommentsBean getMessageCallback();

        Conversation getConversation();

        int getUiMode();
    }

    /**
     * Several callbacks null-check this field. showImagePreview and showVideoPreview call
     * delegate.getUserId() directly, so setDelegate has to run before any preview is shown.
     */
    private Host delegate;

    private RecordCompleteView recordView;
    private ImageEditViewForCapture imageEditView;
    /**
     * Set by showPreview and cleared to STATE_NONE by sendCaptured, the record view's onSend and
     * hideAndReset. sendCaptured reads it to decide which child supplies link-preview info.
     */
    private int mode;
    /**
     * Holds the last capture handed to setViewByFlag. It keeps its old value when params is null
     * or the cast fails. blurFaces compares its file path with the shown path before it blurs
     * anything.
     */
    private CameraImageProcessor.CaptureResult mediaSource;
    CameraView.ViewStateFlags flagHelper;

    /**
     * Self-destruct seconds set by the editor's setSelfDestroyTime callback. It is read at the
     * moment of each send and reset to 0 by hideAndReset.
     */
    int captureTtl = 0;

    /**
     * Maps a shown file path to its face-blurred bitmap. It is written from the blur callback,
     * which may run off the main thread, and read on the UI thread. It is cleared each time a new
     * image preview is built.
     */
    private final ConcurrentHashMap<String, Bitmap> faceCache = new ConcurrentHashMap<>();
    /**
     * Path of the most recent image preview. hideAndReset does not clear it, so
     * getHalfCapturedImageBean still sees it after the view is hidden.
     */
    private String lastPath;
    /**
     * True while the blur-face checkbox is checked. resolveFilePath swaps in the blurred copy only
     * when this is true and the cache already has an entry for the path.
     */
    private volatile boolean blurred = false;
    /**
     * Copied from the host in setDelegate. The value 2 is forwarded to the editor and the record
     * view and turns off the editor's control bar. The value 1 enables the long-press send menu.
     */
    private int uiMode = MODE_IMAGE_PREVIEW;

    public CompleteView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CompleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Stays hidden until setViewByFlag or showPreview makes it visible.
        setVisibility(GONE);
        setClickable(true);
    }

    @Override
    public void onStart() {
        // Forwards onStart to each current child that implements PanelLifecycle. The four
        // lifecycle methods below repeat this loop for their own callbacks.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStart();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks ancestors on every event not to intercept, so that gestures starting over the
        // preview reach its children instead of being taken by an intercepting parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds an image bean for the last previewed path with no comment, using the blurred copy
     * when resolveFilePath supplies one. Through buildImageBean it also calls saveImageIfAllowed
     * as a side effect.
     */
    public VideoImageBean getHalfCapturedImageBean() {
        return buildImageBean(resolveFilePath(lastPath), captureTtl, null);
    }

    @Override
    public void onDestroy() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onResume();
            }
        }
    }

    @Override
    public void onStop() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanelLifecycle) {
                ((PanelLifecycle) child).onStop();
            }
        }
    }

    /**
     * Returns false when the press was handled here and true to let the caller handle it. When the
     * view is not visible, or mode is STATE_NONE, it returns true.
     */
    public boolean handleBackPressed() {
        if (getVisibility() == VISIBLE) {
            switch (mode) {
                case STATE_IMAGE: {
                    // The plain photo preview is always dismissed, and control falls to the return
                    // false after the block.
                    hideAndReset();
                }
                return false;

                case STATE_VIDEO: {
                    // The editor gets the first chance to handle the press. If it declines, the
                    // whole preview closes, and either way the press counts as handled. With no
                    // editor the switch breaks and true is returned.
                    if (imageEditView != null) {
                        if (!imageEditView.handleBackPressed()) {
                            hideAndReset();
                        }
                        return false;
                    }
                    break;
                }

                case STATE_RESERVED: {
                    hideAndReset();
                    return false;
                }
            }
        }
        return true;
    }

    public void setDelegate(Host delegate) {
        this.delegate = delegate;
        // uiMode is read only here, so a later change in the host's ui mode takes effect only
        // after setDelegate is called again.
        uiMode = delegate.getUiMode();
    }

    public void setFlagHelper(CameraView.ViewStateFlags flagHelper) {
        this.flagHelper = flagHelper;
    }

    /**
     * Rebuilds the content from the flags, removing the children first. When there were no
     * previous flags, the view is left empty with its visibility unchanged. Flag 32768 must be set
     * for anything to show; without it the view hides. An empty params array makes params[0]
     * throw, and the exception is logged.
     */
    public void setViewByFlag(Object... params) {
        removeAllViews();
        if (flagHelper.hadNoPreviousFlags()) {
            return;
        }
        // Example: flags 32768|64|16 with an image capture open the editor. 32768|64 without 16
        // opens the plain preview. 32768|128 with a video capture opens the video preview. A
        // capture whose type does not match the flag shows nothing, but the view stays visible.
        if (flagHelper.hasFlag(32768)) {
            setVisibility(VISIBLE);
            try {
                if (null != params) {
                    mediaSource = (CameraImageProcessor.CaptureResult) params[0];
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            if (mediaSource == null) {
                return;
            }
            if (flagHelper.hasFlag(64)) {
                if (!mediaSource.isVideo() && mediaSource.getFile() != null) {
                    // A null or recycled bitmap makes showPreview set mode without showing any
                    // layout.
                    showPreview(flagHelper.hasFlag(16) ?
                                    MODE_VIDEO_PREVIEW : MODE_IMAGE_PREVIEW,
                            mediaSource.getFile().getAbsolutePath(), mediaSource.getBitmap(), null);
                }
            } else if (flagHelper.hasFlag(128)) {
                if (mediaSource.isVideo() && mediaSource.getFile() != null) {
                    showPreview(STATE_RESERVED, mediaSource.getFile().getAbsolutePath(),
                            null, mediaSource.getBrowseItem());
                }
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * type must be MODE_IMAGE_PREVIEW, MODE_VIDEO_PREVIEW or STATE_RESERVED; any other value
     * changes nothing. The path must name an existing, regular, non-empty file, or the call
     * returns before touching mode or visibility.
     */
    public void showPreview(int type, String path, Bitmap bitmap,
                            VideoUtil.Resolution videoResolution) {
        File f = new File(path);
        if (!f.exists() || !f.isFile() || f.length() <= 0) {
            return;
        }
        switch (type) {
            case MODE_IMAGE_PREVIEW:
            case MODE_VIDEO_PREVIEW: {
                mode = type;
                if (bitmap != null && !bitmap.isRecycled()) {
                    setVisibility(VISIBLE);
                    showImagePreview(type, path, bitmap);
                }
                break;
            }
            case STATE_RESERVED: {
                mode = type;
                setVisibility(VISIBLE);
                showVideoPreview(path, videoResolution);
                break;
            }
        }
    }

    /**
     * Resets the face cache and the blur flag and records lastPath before building one of two
     * layouts. Because of this reset, a blur chosen for an earlier image never leaks into the new
     * one.
     */
    private void showImagePreview(int imageSendType, String path, Bitmap bitmap) {
        final Context context = getContext();
        removeAllViews();
        faceCache.clear();
        blurred = false;
        lastPath = path;
        if (imageSendType == MODE_VIDEO_PREVIEW) {
            imageEditView = new ImageEditViewForCapture(getContext());
            if (uiMode == 2) {
                imageEditView.setUiMode(2);
            }
            imageEditView.setConversation(delegate != null ? delegate.getConversation() : null);
            // The editor calls back through this host. send routes to sendCaptured with captureTtl
            // as it stands at send time. The editor's path is used as given, not passed through
            // resolveFilePath, and blurFaces is not set up in this branch.
            imageEditView.setImage(path, bitmap, new ImageEditViewForCapture.CaptureHost() {
                @Override
                public BrowserTab getSendOptions() {
                    return CompleteView.this.delegate != null ?
                            CompleteView.this.delegate.getInputDelegate() : null;
                }

                @Override
                public int getSendType() {
                    return uiMode;
                }

                @Override
                public void send(String path, CharSequence comment, Item unifiedItem) {
                    sendCaptured(path,comment,captureTtl,unifiedItem);
                }

                @Override
                public LinkedCommentsBean getUnifiedComments() {
                    return CompleteView.this.delegate != null ? CompleteView.this.delegate.getMessageCallback() : null;
                }

                @Override
                public void setSelfDestroyTime(int seconds) {
                    captureTtl = seconds;
                }

                @Override
                public void onBitmapEdited(Bitmap bitmap) {
                    /* Ignore */
                }

                @Override
                public void onClose() {
                    hideAndReset();
                }
            });

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.BOTTOM;
            addView(imageEditView, lp);
            // The control bar is enabled only in this case: the current chat resolves to a
            // non-group conversation, uiMode is not 2, MessageTtlManager reports no unread for the
            // chat, and QuickReplyHelper does not mark it as a dialog tag. Every other case
            // disables it.
            Conversation conversation = ConversationRouter.getInstance(delegate.getUserId()).getConversation(BaseUI.getCurrentChatId(), false);
            if (null != conversation && !conversation.isGroupChat() && uiMode != 2) {
                boolean hadCanceled = !MessageTtlManager.getInstance(delegate.getUserId()).hasUnread(BaseUI.getCurrentChatId()) && !QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId());
                imageEditView.setControlBarEnabled(hadCanceled);
            } else {
                imageEditView.setControlBarEnabled(false);
            }
        } else if (imageSendType == MODE_IMAGE_PREVIEW) {
            // Plain layout: the full-size photo, a 64dp send button centred 15dp above the bottom
            // edge, and a 74x79dp close button at the top right.
            ImageView backgroundView = new ImageView(getContext());

            if (null != bitmap) {
                backgroundView.setImageBitmap(bitmap);
            }

            addView(backgroundView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // The send button stacks a background image, a centred 48dp tint oval and a centred
            // icon.
            final RelativeLayout sendButton = new RelativeLayout(getContext());
            final LayoutParams sendButtonLp = new LayoutParams(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_64),
                    ApplicationUtil.getDimensionInt(R.dimen.dp_64));
            sendButtonLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            sendButtonLp.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            sendButton.setClickable(true);
            addView(sendButton, sendButtonLp);

            ImageView sendS = new ImageView(getContext());
            sendS.setImageResource(R.drawable.halfscreen_camera_send_bg);
            sendButton.addView(sendS, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            TintImageView tintView = new TintImageView(getContext());
            tintView.setImageResource(R.drawable.tint_oval_bg);
            RelativeLayout.LayoutParams tintLp = new RelativeLayout.LayoutParams(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_48),
                    ApplicationUtil.getDimensionInt(R.dimen.dp_48));
            tintLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            sendButton.addView(tintView, tintLp);

            ImageView sendI = new ImageView(getContext());
            sendI.setImageResource(R.drawable.halfscreen_camera_send_icon);
            RelativeLayout.LayoutParams I_ls = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            I_ls.addRule(RelativeLayout.CENTER_IN_PARENT);
            sendButton.addView(sendI, I_ls);

            ImageView cancel = new ImageView(getContext());
            cancel.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.inputpanel_halfscrren_photo_close));
            FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(
                    ApplicationUtil.getDimensionInt(R.dimen.dp_74),
                    ApplicationUtil.getDimensionInt(R.dimen.dp_79));
            cancelParams.gravity = Gravity.TOP | Gravity.RIGHT;
            cancel.setScaleType(ImageView.ScaleType.CENTER);
            addView(cancel, cancelParams);

            // Computed once when the layout is built, from the input delegate's type 4. When true,
            // every send from this layout first opens the schedule dialog.
            boolean arm = delegate.getInputDelegate() != null && delegate.getInputDelegate().type == 4;

            // A scheduled send uses Item(4096, chosen timestamp) and an immediate one uses
            // Item(0). resolveFilePath runs at click time, so a blur toggled after the layout was
            // built is honoured.
            sendButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (arm) {
                        ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                            @Override
                            public void onTimeSelected(long scheduledTimestamp) {
                                sendCaptured(resolveFilePath(path), null,
                                        captureTtl, new Item(4096, scheduledTimestamp));
                            }
                        });
                    } else {
                        sendCaptured(resolveFilePath(path), null,
                                captureTtl, new Item(0));
                    }
                }
            });

            // Offered only when uiMode is 1. The menu config takes flag 32, then "neither type 3
            // nor arm", then "not arm and not a dialog tag". The handle view receives a snapshot
            // bitmap of the root view.
            if (uiMode == 1) {
                sendButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean signcell = delegate.getInputDelegate() != null && delegate.getInputDelegate().type == 3;

                        BubbleMenuConfig config = new BubbleMenuConfig(flagHelper.hasFlag(32),
                                !signcell && !arm, !arm && !QuickReplyHelper.isDialogTag(BaseUI.getCurrentChatId()));
                        config.scheduled = arm;

                        BubbleHandleView handleView = new BubbleHandleView(getContext(), 1,
                                sendButton, ChatViewUtilities.captureViewBitmap(getRootView(), true),
                                null, BaseUI.getCurrentChatId(), config);
                        BubbleMenuWindow menuWindow=new BubbleMenuWindow(getRootView(),handleView);
                        menuWindow.setDelegate(new BubbleHandleView.BubbleActionDelegate() {
                            @Override
                            public void onAction(Item unifiedItem) {
                                // When scheduling, the chosen time overwrites the menu item's
                                // timestamp before sending. The menu is dismissed right after the
                                // action, before the dialog returns a time.
                                if (arm) {
                                    ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                                        @Override
                                        public void onTimeSelected(long scheduledTimestamp) {

                                            unifiedItem.timestamp=scheduledTimestamp;
                                            sendCaptured(resolveFilePath(path), null,
                                                    captureTtl, unifiedItem);
                                        }
                                    });
                                } else {
                                    sendCaptured(resolveFilePath(path), null,
                                            captureTtl,unifiedItem );
                                }
                                menuWindow.dismiss();
                            }
                        });
                        return true;
                    }
                });
            }
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    hideAndReset();
                }
            });

            // Runs face detection on every plain preview. Errors are ignored. The result is
            // handled on the UI thread, either directly when the callback is already on the main
            // looper or by posting, and only when at least one face rect came back.
            FaceDetectHelper.getInstance().detectFaces(bitmap, new FaceDetectUtils.FaceBlurResultListener() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess(String bitmapPath, List<Rect> rects) {
                    if (null != rects && rects.size() > 0) {

                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            blurFaces(rects, path, bitmap, backgroundView);
                        } else {
                            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    blurFaces(rects, path, bitmap, backgroundView);
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    /**
     * Adds the blur-face checkbox only if the file still exists and the bitmap is usable.
     * Unchecking restores the capture's original bitmap. Checking acts only when mediaSource is an
     * image whose path matches the shown path, ignoring case, which keeps a result for an earlier
     * capture from blurring the current one.
     */
    final void blurFaces(List<Rect> rects, final String path, final Bitmap bitmap, final ImageView backgroundView) {
        if (new File(path).exists() && null != bitmap && !bitmap.isRecycled()) {
            CustomCheckView checkView = new CustomCheckView(getContext());
            checkView.setTextRes(R.string.blur_face);
            checkView.setCheckedChangeListener(new CustomCheckView.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (!isChecked) {
                        blurred = false;
                        if (mediaSource != null && !mediaSource.isVideo() && mediaSource.getBitmap() != null) {
                            backgroundView.setImageBitmap(mediaSource.getBitmap());
                        }
                    } else {
                        if (!mediaSource.isVideo() && null != mediaSource.getFile() &&
                                path.equalsIgnoreCase(mediaSource.getFile().getAbsolutePath())) {
                            blurred = true;
                            // A cached blur is reused. Otherwise the blur is computed
                            // asynchronously, so blurred is already true while the cache is still
                            // empty, and a send in that window uses the original file.
                            if (faceCache.containsKey(path)) {
                                backgroundView.setImageBitmap(faceCache.get(path));
                            } else {
                                FaceDetectUtils.blurFaceBitmap(bitmap, rects, false, false, new FaceDetectUtils.FaceBlurBitmapListener() {
                                    @Override
                                    public void onError(Exception e) {
                                    }

                                    @Override
                                    public void onBitmapReady(final Bitmap result) {
                                        if (null != result && !result.isRecycled()) {

                                            // The cache is filled before the image view is updated
                                            // on the main thread, so resolveFilePath can use the
                                            // blurred copy even if the display update has not run
                                            // yet.
                                            faceCache.put(path, result);
                                            ApplicationUtil.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result != null && !result.isRecycled()) {
                                                        backgroundView.setImageBitmap(result);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // The bottom margin of 90dp places the checkbox just above the send button, whose top
            // sits 15 + 64 = 79dp from the bottom, leaving an 11dp gap.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_90);
            addView(checkView, lp);
        }

    }

    /**
     * Replaces the children with a RecordCompleteView and loads the video into it. onSend ignores
     * a null bean and clears mode. It then saves the file if allowed, using the bean's file path
     * or else its original path, with kind 2, converts the bean and sends it. The view itself
     * stays visible.
     */
    private void showVideoPreview(String path, VideoUtil.Resolution videoResolution) {
        removeAllViews();
        recordView = new RecordCompleteView(getContext());
        if (uiMode == 2) {
            recordView.setUiMode(2);
        }
        recordView.setConversation(delegate != null ? delegate.getConversation() : null);

        recordView.setListener(new RecordCompleteView.Listener() {
            @Override
            public BrowserTab getSelfDestructState() {
                return delegate != null ? delegate.getInputDelegate() : null;
            }

            @Override
            public void onSend(VideoImageBean stub, Item item) {
                if (null == stub) {
                    return;
                }
                mode = STATE_NONE;
                ImageFileHelper.saveImageIfAllowed(delegate.getUserId(), stub.getTtl(), new File(stub.getFilePath() != null ? stub.getFilePath() : stub.getOriginalPath()), 2);
                MessageSender.SendItem galleryItem = MediaItemConverter.toMediaItem(stub, false, item);
                if (null != galleryItem && delegate != null) {
                    delegate.sendMsg(galleryItem);
                }
            }

            @Override
            public LinkedCommentsBean getCommentBean() {
                return delegate != null ? delegate.getMessageCallback() : null;
            }

            @Override
            public void onClose() {
                hideAndReset();
            }
        });
        addView(recordView);
        recordView.loadVideo(path, videoResolution);
        // The timer icon shows only for a non-group conversation with no unread reported by
        // MessageTtlManager. Unlike the editor's control bar, uiMode and the dialog tag are not
        // checked here.
        Conversation conversation = ConversationRouter.getInstance(delegate.getUserId()).getConversation(BaseUI.getCurrentChatId(), false);
        if (null != conversation && !conversation.isGroupChat()) {
            boolean hadCanceled = !MessageTtlManager.getInstance(delegate.getUserId()).hasUnread(BaseUI.getCurrentChatId());
            if (recordView != null) {
                recordView.setTimerIconVisible(hadCanceled);
            }
        } else {
            if (recordView != null) {
                recordView.setTimerIconVisible(false);
            }
        }
    }

    /**
     * Clears mode, hides the view, drops the children and their references, and resets the TTL.
     * faceCache, blurred and lastPath are left as they are until the next image preview resets
     * them.
     */
    private void hideAndReset() {
        mode = STATE_NONE;
        setVisibility(GONE);
        removeAllViews();
        captureTtl = 0;
        imageEditView = null;
        recordView = null;

        if (delegate != null) {
            delegate.isEnabled();
        }
    }

    /**
     * Calls saveImageIfAllowed with kind 1 (the video path uses 2) before building the bean. The
     * bean is marked as an image with quality 3 and carries the given path, comment and TTL.
     */
    private VideoImageBean buildImageBean(String path, int ttl,
                                          CharSequence comments) {
        ImageFileHelper.saveImageIfAllowed(delegate.getUserId(), ttl, new File(path), 1);
        VideoImageBean stub = new VideoImageBean();

        stub.setFilePath(path);
        stub.setmComments(comments);
        stub.setTtl(ttl);
        stub.setImageQuality(3);
        stub.setFileType(VideoImageBean.TYPE_IMAGE);
        return stub;
    }

    /**
     * Returns path unchanged unless it is non-empty, blurred is true and the cache holds a bitmap
     * for it. In that case the cached bitmap is written out through saveBitmapAsJpeg and that
     * file's path is returned, falling back to the input path when the write yields null. Example:
     * a shown file with blur checked and the cache filled sends the new JPEG; with blur unchecked
     * it sends the original file.
     */
    final String resolveFilePath(String path) {
        if (!TextUtils.isEmpty(path) && blurred && faceCache.containsKey(path)) {
            File temp = CameraImageProcessor.saveBitmapAsJpeg(faceCache.get(path));
            if (null != temp) {
                path = temp.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Reads mode before clearing it, because the previous mode picks the source of link-preview
     * info: the editor for MODE_VIDEO_PREVIEW, the record view for STATE_RESERVED, and none for
     * the plain preview. The item goes to the host only when the conversion succeeds and a host is
     * set.
     */
    final void sendCaptured(String path, CharSequence comments, int ttl,Item unifiedItem) {
        int type = mode;
        mode = STATE_NONE;
        VideoImageBean stub = buildImageBean(path, ttl, comments);
        if (type == MODE_VIDEO_PREVIEW) {
            if (imageEditView != null) {
                stub.setLinkPreviewInfo(imageEditView.getLinkPreInfo());
            }
        } else if (type == STATE_RESERVED) {
            if (recordView != null) {
                stub.setLinkPreviewInfo(recordView.getLinkPreInfo());
            }
        }

        MessageSender.SendItem galleryItem = MediaItemConverter.toMediaItem(stub, false,unifiedItem);
        if (null != galleryItem && delegate != null) {
            delegate.sendMsg(galleryItem);
        }
    }
}
