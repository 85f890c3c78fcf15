/*
 * Shows a captured image for editing before it is sent, with a comment panel, a self-destroy
 * timer, paint, mosaic and effect editors, and optional face blur. setImage must be called first:
 * it stores the source path, the bitmap and the CaptureHost, sets up the long-press send menu for
 * send type 1, and starts face detection, whose success reveals the blur checkbox. Editors are
 * added as full-size child views seeded from the current source and blur state. Their results
 * return through onEditApplied, which swaps in the new bitmaps and recycles the replaced ones.
 * Sending asks getNeedSendFile for the blurred or source file and passes it with the comment text
 * to CaptureHost.send.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.FaceDetectBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.AbsUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.PhotoPaintView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.CustomCheckView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditRootView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEdit3Toolsbar;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEditControllbar;
import com.im.chat.chathistorycontent.imagebrowse.imagemosaic.MosaicRootView;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.helper.input.ait.AitView;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagView;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraImageProcessor;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.facedetect.FaceDetectHelper;
import com.im.common.facedetect.FaceDetectUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintImageView;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.comments.LinkedCommentsBean;
import imageedit.EditResult;
import app.item.FlaggedItem;
import app.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Editing view for a captured image before it is sent.
 */
public class ImageEditViewForCapture extends FrameLayout implements ImageEditRootView.EditCallback {

    private static final String TAG = "ImageEditViewForCapture";

    // ---- mode flags ----

    public static final int MODE_WITH_COMMENT = 1;
    /**
     * uiMode starts as MODE_WITH_COMMENT; in MODE_CAPTURE_ONLY, setUiMode hides the comment panel
     * and the TTL setting, and show3ToolsBar and resetToolbars keep the panel hidden.
     */
    public static final int MODE_CAPTURE_ONLY = 2;

    /**
     * Callback interface for capture flow.
     */
    public interface CaptureHost {
        /**
         * Receives the path from getNeedSendFile, the comment text and the FlaggedItem built by
         * the click handler, the bubble menu or a schedule callback.
         */
        void send(String filePath, CharSequence text, Item flaggedItem);
        /**
         * setImage wires the long-press send menu and the unified comments only when this returns
         * 1.
         */
        int getSendType();
        /**
         * A non-null result with type 4 routes sends through the schedule dialog;
         * SendLongClickListener treats type 3 separately when it builds the menu.
         */
        BrowserTab getSendOptions();
        /**
         * Read once in setImage, for send type 1 only, to prefill the comment panel.
         */
        LinkedCommentsBean getUnifiedComments();
        void onBitmapEdited(Bitmap bitmap);
        /**
         * Called after the close button has deleted the current source file.
         */
        void onClose();
        /**
         * Gets every duration change from the self-destroy timer view.
         */
        void setSelfDestroyTime(int seconds);
    }

    /**
     * Null until setImage; the click handlers and sendWithComment do nothing while it is null.
     */
    CaptureHost captureHost;
    private int unusedState;
    // ---- Views ----

    @BindView(com.dorlalor.im.R.id.root)
    ViewGroup mRoot;

    @BindView(R.id.ll_btm)
    ViewGroup mBottomContainer;

    @BindView(R.id.image_edit_capture_toolbar)
    FrameLayout mToolbar;

    @BindView(R.id.image_edit_capture_close)
    ImageView mCloseView;

    @BindView(R.id.image_edit_capture_send)
    TintImageView mSendView;

    @BindView(R.id.image_edit_picture_view)
    ImageView mPictureView;

    @BindView(R.id.image_edit_controllbar)
    ImageEditControllbar mImageEditControlBar;

    /**
     * Self-destroy timer panel, toggled by control index 4 and hidden when the three-tool bar or
     * an editor opens.
     */
    @BindView(R.id.selfdestroy_setting_view)
    MediaSelfDestroyTimerView mMediaBurnSettingView;

    @BindView(R.id.image_edit_3toolsbar)
    ImageEdit3Toolsbar mImageEdit3Toolsbar;

    /**
     * Hidden at start and shown only when face detection returns rectangles for the current image.
     */
    @BindView(R.id.face_blur_checkbox)
    CustomCheckView mFaceBlurChecker;

    /**
     * Supplies the comment text on send; it is hidden while tool bars, the timer or editors are
     * active and shown again in MODE_WITH_COMMENT.
     */
    @BindView(R.id.comment_input_panel)
    MediaCommentInputPanel mCommentInputPanel;

    // ---- Sub-views ----

    AitView aitView;
    /**
     * Set while the mention or hashtag suggestion panel is added as a child; onLayout places it
     * above the bottom container, and handleBackPressed clears its items first.
     */
    HashTagView hashTagView;

    /**
     * 是否包含unified comments，默认为 false
     */
    boolean hasUnifiedComments = false;
    // ---- State ----

    private Conversation conversation;
    /**
     * When true, getNeedSendFile sends the blur file and the editors receive the blur state; it is
     * set by the checkbox and by onEditApplied.
     */
    private volatile boolean blurFaceEnabled = false;
    /**
     * Rebuilt by each detectFaces call; its mBlurFilePath ties a detection result to the image it
     * was started for, and mFaceRectList holds the faces found.
     */
    private volatile FaceDetectBean faceDetectBean;
    private volatile int uiMode = MODE_WITH_COMMENT;

    /** 初始（原图）像素图*/
    private Bitmap sourceBitmap;

    /** 初始（原图）地址*/
    private String sourceFilePath;

    /**
     * Whether the image has been edited.
     */
    volatile boolean edited = false;

     /** 初始脸模糊图*/
    volatile Bitmap blurredBitmap;

    /** 初始脸模糊图文件地址*/
    volatile String blurFilePath;

    /**
     * Keys of the face detections started by detectFaces; the value is only a marker, and each key
     * is cancelled through FaceDetectHelper on detach.
     */
    private final ConcurrentHashMap<String, Integer> blurFileKeys = new ConcurrentHashMap<>();
    /**
     * Current effect editor; showEffectEditor removes the previous one before adding a new
     * instance, and handleBackPressed forwards back presses to it.
     */
    ImageEditRootView effectRootView;

    /**
     * Present only while the paint editor is open; cleared on save or cancel.
     */
    @Nullable PhotoPaintView paintView;

    /**
     * Present only while the mosaic editor is open; cleared on apply or cancel.
     */
    @Nullable MosaicRootView mosaicView;

    // ---- Constructors ----

    public ImageEditViewForCapture(Context context) {
        super(context);
        // All three constructors end in initViews, so the bound views and listeners exist once
        // construction returns.
        initViews();
    }

    public ImageEditViewForCapture(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageEditViewForCapture(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // ---- Initialization ----

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.image_edit_layout_for_capture, this, true);
        // With attachToRoot true, inflate returns this view, so binding content fills the
        // @BindView fields and the @OnClick handler of this object.
        ButterKnife.bind(content);

        setupCommentPanelDelegate();
        bindControlBarListeners();

        // Each timer change moves the control bar's timer progress and forwards the seconds to the
        // host, if one is set.
        mMediaBurnSettingView.setmListener(new MediaSelfDestroyTimerView.TimerListener() {
            @Override
            public void onDurationChanged(int duration) {
                if (mImageEditControlBar != null) {
                    mImageEditControlBar.setTimerProgress(duration, true);
                }
                if (captureHost != null) {
                    captureHost.setSelfDestroyTime(duration);
                }
            }
        });

        mPictureView.setOnClickListener(this::onPictureClick);

        // The checkbox stays hidden until detectFaces reports faces; ticking it shows the blurred
        // preview, and unticking it restores the source bitmap.
        mFaceBlurChecker.setVisibility(GONE);
        mFaceBlurChecker.setTextRes(R.string.blur_face);
        mFaceBlurChecker.setCheckedChangeListener(new CustomCheckView.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The flag is stored first; getNeedSendFile reads it at send time and falls back
                // to the source file while neither a blur file nor a blurred bitmap exists.
                blurFaceEnabled = isChecked;
                if (isChecked) {
                    refreshPreview();
                } else {
                    showOriginalPicture();
                }
            }
        });
    }

    private void bindControlBarListeners() {
        mImageEditControlBar.setListener(new ImageEditControllbar.ControlbarListener() {
            @Override
            public void onControlSelected(int controlIndex) {
                // Open mention suggestions are reset before any control takes effect.
                mCommentInputPanel.resetAit();

                // Index 0 resets the bars, 1 toggles the three-tool bar, 2 opens paint, 3 opens
                // mosaic and 4 toggles the self-destroy timer; other indexes only reset mentions.
                switch (controlIndex) {
                    case 0:
                        resetToolbars();
                        break;
                    case 1: {
                        // Toggle: a visible bar is hidden and a hidden one is shown, and the icon
                        // state follows with 1 for shown and 0 for hidden.
                        boolean show = mImageEdit3Toolsbar.getVisibility() != VISIBLE;
                        show3ToolsBar(show);
                        mImageEditControlBar.set3ToolsIconState(show ? 1 : 0);
                        break;
                    }
                    case 2:
                        startPaintEdit();
                        break;
                    case 3:
                        startMosaicEdit();
                        break;
                    case 4: {
                        boolean show = mMediaBurnSettingView.getVisibility() != VISIBLE;
                        showSelfDestroyPanel(show);
                        break;
                    }
                }
            }
        });

        mImageEdit3Toolsbar.setListener(new ImageEdit3Toolsbar.ToolsbarListener() {
            @Override
            public void onToolSelected(int toolIndex) {
                // Only tools 1 to 3 open the effect editor, and the tool index is passed on as its
                // mode.
                if (toolIndex > 0 && toolIndex <= 3) {
                    startEditMode(toolIndex);
                }
            }
        });
    }

    private void setupCommentPanelDelegate() {
        mCommentInputPanel.setDelegate(new MediaCommentInputPanel.InputPanelDelegate(mBottomContainer) {
            // Background colors that the bottom container animates between when sibling views are
            // shown or hidden.
            final int translucentColor = Color.parseColor("#b3212121");
            final int opaqueColor = Color.parseColor("#212121");

            @Override
            public int getAnchorHeight() {
                // Screen width minus the bottom container height, e.g. 1080 − 320 = 760.
                return ChatViewUtilities.getScreenWidth() - mBottomContainer.getHeight();
            }

            @Override
            public void showAitPanel(ViewGroup view, boolean show) {
                // Views of another type are ignored; the kept reference lets a later hide remove
                // the same view and lets onLayout position it.
                if (!(view instanceof AitView)) return;
                if (show) {
                    aitView = (AitView) view;
                    addView(aitView);
                } else {
                    removeView(aitView);
                    aitView = null;
                }
            }

            @Override
            public void showHashTagPanel(ViewGroup view, boolean show) {
                if (!(view instanceof HashTagView)) return;
                if (show) {
                    hashTagView = (HashTagView) view;
                    addView(hashTagView);
                } else {
                    removeView(hashTagView);
                    hashTagView = null;
                }
            }

            @Override
            public boolean setSiblingsShown(boolean shown, boolean show, int height) {
                // The color animation runs only when the superclass reports a change; with shown
                // true it goes from the translucent color to the opaque one in 300 ms, otherwise
                // back.
                boolean ret = super.setSiblingsShown(shown, show, height);
                if (ret) {
                    int colorFrom = shown ? translucentColor : opaqueColor;
                    int colorTo = shown ? opaqueColor : translucentColor;
                    ObjectAnimator animator = ObjectAnimator.ofArgb(mBottomContainer, "backgroundColor",
                            colorFrom, colorTo);
                    animator.setDuration(300);
                    animator.start();
                }
                return ret;
            }
        });
    }

    private int getAitHashtagBottomPosition() {
        // On-screen y of the bottom container's top edge, which onLayout uses as the bottom edge
        // of the suggestion panels.
        int[] pos = new int[2];
        mBottomContainer.getLocationOnScreen(pos);
        return pos[1];
    }

    // ---- Public API ----

    /**
     * Set the image to edit using raw bitmaps.
     *
     * @param filePath   absolute path of source image file
     * @param bitmap     source bitmap
     * @param callback   callback from host
     */
    public void setImage(String filePath, Bitmap bitmap, @NonNull CaptureHost callback) {
        // Must run before sending or opening editors, since they read these fields and
        // captureHost.
        sourceFilePath = filePath;
        sourceBitmap = bitmap;
        captureHost = callback;
        mPictureView.setVisibility(VISIBLE);
        mPictureView.setImageBitmap(sourceBitmap);

        // Setup send button long-click for schedule / edit menu
        if (captureHost.getSendType() == 1) {
            // Send options type 4 makes the long-press menu work in schedule mode.
            boolean scheduled = captureHost.getSendOptions() != null && captureHost.getSendOptions().type == 4;
            mSendView.setOnLongClickListener(new SendLongClickListener(this, scheduled));
            // Unified comments are applied only in this branch, so for other send types
            // hasUnifiedComments stays false.
            applyUnifiedComments();
        }

        // Detection starts for every new image and replaces faceDetectBean, so results for an
        // older image no longer match its path.
        detectFaces(sourceFilePath, sourceBitmap);
    }

    private void applyUnifiedComments() {
        AbsUnifiedCommentsBean unifiedComments = captureHost.getUnifiedComments();
        // Any missing piece clears hasUnifiedComments, so later sends carry false in their
        // FlaggedItem.
        if (unifiedComments == null || mCommentInputPanel == null || unifiedComments.mUnifiedComments == null) {
            hasUnifiedComments = false;
            return;
        }

        mCommentInputPanel.setContent(unifiedComments.mUnifiedComments, unifiedComments.mUnifiedLinkInfo);
        hasUnifiedComments = true;
    }

    // ---- EditCallback ----

    @Override
    public void onEditApplied(EditResult result) {
        // Results without a bitmap path are ignored; otherwise the edited path becomes the source
        // used by sending, closing and later editors, and edited feeds the send menu config.
        if (result != null && !TextUtils.isEmpty(result.bitmapPath)) {
            edited = true;
            sourceFilePath = result.bitmapPath;

            // The blur path is replaced only by a file that exists; otherwise the earlier blur
            // file stays in use.
            if (!TextUtils.isEmpty(result.blurFilePath) && new File(result.blurFilePath).exists()) {
                blurFilePath = result.blurFilePath;
            }

            blurFaceEnabled = result.isBlurOn;
            // Editors can turn blur on or off, so the checkbox is synced to the result.
            mFaceBlurChecker.setCheckedOnMainThread(blurFaceEnabled);

            // New bitmaps are put in place and shown before the old ones are recycled, so the
            // image view already holds the new bitmap when the old one goes.
            if (result.bitmap != null && !result.bitmap.isRecycled()) {
               
                Bitmap oldSourceBitmap = sourceBitmap;

                sourceBitmap = result.bitmap;

               
                Bitmap oldSecondBitmap = null;
                // blurredBitmap is replaced only when the editor returned a usable second bitmap.
                if (result.secondBitmap != null && !result.secondBitmap.isRecycled()) {
                    oldSecondBitmap = blurredBitmap; // keep old ref for safe recycling
                    blurredBitmap = result.secondBitmap;
                }

                // Update preview image
                if (blurFaceEnabled && blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    mPictureView.setImageBitmap(blurredBitmap);
                } else {
                    mPictureView.setImageBitmap(sourceBitmap);
                }
                mPictureView.setVisibility(VISIBLE);

                // An old bitmap is recycled only when it is not the object now held; e.g. an
                // editor that hands back its input bitmap keeps that bitmap alive.
                if (oldSourceBitmap != null && !oldSourceBitmap.isRecycled()) {
                    if (oldSourceBitmap != sourceBitmap) {
                        oldSourceBitmap.recycle();
                    }
                }
               
                if (oldSecondBitmap != null && !oldSecondBitmap.isRecycled()) {
                    if (oldSecondBitmap != blurredBitmap) {
                        oldSecondBitmap.recycle();
                    }
                }
            }
        }
    }

    @Override
    public void onEditFinished() {
        // Slides the bottom container up from its own height to 0 over 200 ms; getHideAnimation
        // builds the reverse move and leaves starting it to the caller.
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        animators.add(ObjectAnimator.ofFloat(mBottomContainer, "translationY", mBottomContainer.getHeight(), 0));
        set.playTogether(animators);
        set.setDuration(200);
        set.start();
    }

    @Override
    public AnimatorSet getHideAnimation() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        animators.add(ObjectAnimator.ofFloat(mBottomContainer, "translationY", 0, mBottomContainer.getHeight()));
        set.playTogether(animators);
        set.setDuration(200);
        return set;
    }


    /**
     * Only the TTL setting's visibility changes; the rest of the control bar stays as it is.
     */
    public void setControlBarEnabled(boolean enabled) {
        if (mImageEditControlBar != null) {
            mImageEditControlBar.setTtlSettingVisible(enabled);
        }
    }

    @Override
    public void onModeEntered(int mode) {
    }

    // ---- Lifecycle ----

    @Override
    protected void onDetachedFromWindow() {
        // Both held bitmaps are recycled and every pending detection key is cancelled; the keys
        // remain in the map.
        super.onDetachedFromWindow();

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }

        for (String key : blurFileKeys.keySet()) {
            FaceDetectHelper.getInstance().cancel(key);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Suggestion panels are laid out with their bottom edge at the bottom container's top,
        // e.g. a container top at 1500 and a panel height of 400 give 1100 to 1500.
        int aitHashtagBottom = getAitHashtagBottomPosition();
        if (aitView != null && aitView.getVisibility() != GONE) {
            aitView.layout(0, aitHashtagBottom - aitView.getMeasuredHeight(),
                    aitView.getMeasuredWidth(), aitHashtagBottom);
        }
        if (hashTagView != null && hashTagView.getVisibility() != GONE) {
            hashTagView.layout(0, aitHashtagBottom - hashTagView.getMeasuredHeight(),
                    hashTagView.getMeasuredWidth(), aitHashtagBottom);
        }
    }

    // ---- Setters ----

    public void setConversation(Conversation conversation) {
        // conversation must be non-null here; the comment panel receives it unless the dialog id
        // is a quick-reply tag.
        this.conversation = conversation;

        if (mCommentInputPanel != null && !QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())) {
            mCommentInputPanel.setConversation(conversation);
        }
    }

    public void setUiMode(int mode) {
        // Only MODE_CAPTURE_ONLY acts at once; MODE_WITH_COMMENT takes effect at later toolbar
        // resets.
        this.uiMode = mode;

        if (uiMode == MODE_CAPTURE_ONLY) {
            hideCommentPanel();
            setControlBarEnabled(false);
        }
    }

    public LinkPreviewInfo getLinkPreInfo() {
        if (mCommentInputPanel != null) {
            return mCommentInputPanel.getLinkPreviewInfo();
        }
        return null;
    }

    // ---- Click dispatch ----

    @OnClick({R.id.image_edit_capture_close, R.id.image_edit_capture_send})
    public void onClick(View v) {
        // Both buttons do nothing until setImage has set captureHost.
        switch (v.getId()) {
            case R.id.image_edit_capture_close:
                if (captureHost != null) {
                    // sourceFilePath may already be an edited output, so the current file is the
                    // one deleted before the host closes.
                    AppFileUtils.deleteFile(sourceFilePath);
                    captureHost.onClose();

                    ChatViewUtilities.hideKeyboard(mCommentInputPanel.mMediaCommentEditText);
                }
                break;
            case R.id.image_edit_capture_send:
                if (captureHost != null) {
                    ChatViewUtilities.hideKeyboard(mCommentInputPanel.mMediaCommentEditText);

                    // The slow-send check runs only for a set conversation with a readTime above
                    // 0; a true result from canSend ends the click with nothing sent.
                    if (conversation != null && conversation.getReadTime() > 0
                            && SlowSendManager.getInstance(CurrentUser.getUserId()).canSend(conversation.getReadTime(),
                            conversation.getNormalizedDialogId(), 1, MsgTypeEnum.image)) {
                        return;
                    }

                    // Type 4 asks for a time first and sends with flag 4096 and that time;
                    // otherwise flag 0 and time 0 are used, and both carry hasUnifiedComments.
                    if (captureHost.getSendOptions() != null && captureHost.getSendOptions().type == 4) {
                        ScheduleHelper.showScheduleDialog(getContext(), scheduleTime -> {
                            sendWithComment(mCommentInputPanel.getText(), new FlaggedItem(4096, scheduleTime, hasUnifiedComments));
                        });
                    } else {
                        sendWithComment(mCommentInputPanel.getText(), new FlaggedItem(0, 0L, hasUnifiedComments));
                    }
                }
                break;
        }
    }

    // ---- Send ----

    final void sendWithComment(CharSequence description, Item item) {
        if (captureHost != null) {
            // The file is chosen at send time, so the blur checkbox state at that moment decides
            // it.
            String sendFilePath = getNeedSendFile();
            captureHost.send(sendFilePath, description, item);
        }
    }

    /**
     * 若人脸模糊开启，则返回模糊文件路径，否则返回原图路径
     */
    @Nullable
    final String getNeedSendFile() {
        // Result order: an existing blur file; else a blur file written now from blurredBitmap;
        // else the source path. Example: blur on, no blur file, blurredBitmap ready and faces
        // detected, so a JPEG is saved on a background task, awaited for up to 10 s, and used if
        // it exists.
        String sendFilePath = null;
        if (blurFaceEnabled) {
            if (!TextUtils.isEmpty(blurFilePath) && new File(blurFilePath).exists()) {
                sendFilePath = blurFilePath;
            } else if (blurredBitmap != null && !blurredBitmap.isRecycled() && faceDetectBean != null) {
                try {
                    // The latch is released on completion or on interruption, so await does not
                    // sit out its full timeout in those cases.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
                        @Override
                        public void onResult(@Nullable Object result) {

                        }

                        @Override
                        public Object run(@Nullable Object data) throws InterruptedException {
                            File saveBitmap = CameraImageProcessor.saveBitmapAsJpeg(blurredBitmap);
                            if (saveBitmap != null) {
                                blurFilePath = saveBitmap.getAbsolutePath();
                            }
                            countDownLatch.countDown();
                            return null;
                        }

                        @Override
                        public void onInterrupted(@Nullable Object data) {
                            countDownLatch.countDown();
                        }
                    });

                    // The timeout result of await is not checked; only the file-exists test below
                    // decides whether the blur file is used.
                    countDownLatch.await(10, TimeUnit.SECONDS);
                    if (!TextUtils.isEmpty(blurFilePath) && new File(blurFilePath).exists()) {
                        sendFilePath = blurFilePath;
                    }
                } catch (InterruptedException e) {
                    LogUtils.logException(e);
                }
            }
        } else {
            sendFilePath = sourceFilePath;
        }

        // Every unresolved case falls back to the source path, so null is returned only when
        // sourceFilePath is null.
        if (sendFilePath == null) {
            sendFilePath = sourceFilePath;
        }

        return sendFilePath;
    }

    // ---- Editors ----

    private void startEditMode(int mode) {
        // Needs a loaded source and a mode from 1 to 3; otherwise nothing opens.
        if (TextUtils.isEmpty(sourceFilePath) || sourceBitmap == null) return;
        if (mode < 1 || mode > 3) return;

        // With faces detected, the blurred bitmap and file are prepared first so the editor gets
        // the blur state; if blurring fails, no editor opens.
        if (faceDetectBean != null && faceDetectBean.hasFaces()) {
            applyFaceBlur(faceDetectBean, new FaceBlurCallback() {
                @Override
                public void onBlurred(String blurFilePath, Bitmap blurredBitmap) {
                    ImageEditViewForCapture.this.blurredBitmap = blurredBitmap;
                    ImageEditViewForCapture.this.blurFilePath = blurFilePath;
                    showEffectEditor(mode);
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
        } else {
            showEffectEditor(mode);
        }
    }

    /**
     * Replaces any earlier effect editor with a full-size one that reports back through
     * EditCallback, passing the EXIF rotation read from the source file.
     */
    private void showEffectEditor(int mode) {
        if (effectRootView != null) {
            removeView(effectRootView);
        }
        effectRootView = new ImageEditRootView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(effectRootView, lp);
        effectRootView.setListener(this);
        int exifRotation = ChatImageUtils.readExifRotation(sourceFilePath);
        effectRootView.openOnMainThread(sourceBitmap, sourceFilePath, blurFaceEnabled,
                blurredBitmap, blurFilePath, exifRotation, mode);
    }

    private void startMosaicEdit() {
        // Other panels are hidden first; the editor opens only for an existing source file with a
        // loaded bitmap.
        mImageEdit3Toolsbar.setVisibility(GONE);
        hideCommentPanel();
        mMediaBurnSettingView.setVisibility(GONE);

        if (TextUtils.isEmpty(sourceFilePath) || !new File(sourceFilePath).exists() || sourceBitmap == null) {
            return;
        }

        if (faceDetectBean != null && faceDetectBean.hasFaces()) {
            applyFaceBlur(faceDetectBean, new FaceBlurCallback() {
                @Override
                public void onBlurred(String blurFilePath, Bitmap blurredBitmap) {
                    ImageEditViewForCapture.this.blurredBitmap = blurredBitmap;
                    ImageEditViewForCapture.this.blurFilePath = blurFilePath;
                    showMosaicEditor();
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
        } else {
            showMosaicEditor();
        }
    }

    private void showMosaicEditor() {
        // Any earlier mosaic view is removed, so only one is attached.
        if (mosaicView != null) {
            removeView(mosaicView);
        }

        mosaicView = new MosaicRootView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mosaicView, lp);

        mosaicView.setDelegate(new MosaicRootView.MosaicEditCallback() {

            // Both callbacks switch to the UI thread, remove the editor and reset the toolbars;
            // only apply passes the result to onEditApplied.
            @Override
            public void onApplied(EditResult result) {
                BaseAndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mosaicView != null) {
                            removeView(mosaicView);
                            mosaicView = null;
                        }

                        onEditApplied(result);

                        // restore toolbar state
                        resetToolbars();
                    }
                });
            }

            @Override
            public void onCancelled() {
                BaseAndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mosaicView != null) {
                            removeView(mosaicView);
                            mosaicView = null;
                        }

                        // restore toolbar state
                        resetToolbars();
                    }
                });
            }
        });

        // The editor starts from the current source and blur state, so earlier edits and blur
        // carry over.
        EditResult result = new EditResult();
        result.path = sourceFilePath;
        result.bitmap = sourceBitmap;
        result.blurBitmap = blurredBitmap;
        result.blurFilePath = blurFilePath;
        result.isBlurOn = blurFaceEnabled;

        mosaicView.setImageFile(result);
    }

    private void startPaintEdit() {
        mImageEdit3Toolsbar.setVisibility(GONE);
        hideCommentPanel();
        mMediaBurnSettingView.setVisibility(GONE);

        if (TextUtils.isEmpty(sourceFilePath) || !new File(sourceFilePath).exists() || sourceBitmap == null) {
            return;
        }

        if (faceDetectBean != null && faceDetectBean.hasFaces()) {
            applyFaceBlur(faceDetectBean, new FaceBlurCallback() {
                @Override
                public void onBlurred(String blurFilePath, Bitmap blurredBitmap) {
                    ImageEditViewForCapture.this.blurredBitmap = blurredBitmap;
                    ImageEditViewForCapture.this.blurFilePath = blurFilePath;
                    showPaintEditor();
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
        } else {
            showPaintEditor();
        }
    }

    private void showPaintEditor() {
        if (paintView != null) removeView(paintView);

        // The paint view gets both bitmaps, the blur flag, and whether the source path is a PNG.
        paintView = new PhotoPaintView(getContext(), sourceBitmap, blurredBitmap, blurFaceEnabled, ImageEditHelper.isPngFile(sourceFilePath));
        // The comment panel is disabled exactly while the paint view is attached.
        paintView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
                if (mCommentInputPanel != null) {
                    mCommentInputPanel.setDisable(true);
                }
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                if (mCommentInputPanel != null) {
                    mCommentInputPanel.setDisable(false);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(paintView, lp);
        // Rendering starts only after the view has been added.
        paintView.showRenderView();
        paintView.setCallback(new PhotoPaintView.Callback2() {
            // Same flow as the mosaic callbacks: on the UI thread the view is removed, a save
            // applies its result, and the toolbars are reset.
            @Override
            public void onSaved(EditResult result) {
              BaseAndroidUtilities.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      if (paintView != null) {
                          removeView(paintView);
                          paintView = null;
                      }
                      onEditApplied(result);

                      // restore toolbar state
                      resetToolbars();
                  }
              });
            }

            @Override
            public void onCancelled() {
             BaseAndroidUtilities.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     if (paintView != null) {
                         removeView(paintView);
                         paintView = null;
                     }

                     // restore toolbar state
                     resetToolbars();
                 }
             });
            }
        });
    }

    public boolean handleBackPressed() {
        // Back goes to the first matching layer in this order: mention suggestions, hashtag
        // suggestions, effect editor, paint, mosaic, comment panel. Each step returns true except
        // the hashtag step and an effect editor in mode 0.
        if (aitView != null && aitView.hasItems()) {
            aitView.setItems(null);
            return true;
        }
        if (hashTagView != null && hashTagView.hasItems()) {
            hashTagView.setItems(null);
            return false;
        }
        if (effectRootView != null && effectRootView.isShown()) {
            if (effectRootView.getMode() == 0) {
                return false;
            }
            effectRootView.handleBackPress();
            return true;
        }
        if (paintView != null && paintView.isShown()) {
            paintView.closePaintView();
            return true;
        }
        if (mosaicView != null && mosaicView.isShown()) {
            mosaicView.handleBackPress();
            return true;
        }
        if (mCommentInputPanel != null && mCommentInputPanel.handleBackPress()) {
            return true;
        }
        return false;
    }

    // ---- Face blur ----

    private void detectFaces(String filePath, Bitmap bitmap) {
        // Each call makes a new bean whose mBlurFilePath records the path this detection belongs
        // to.
        faceDetectBean = new FaceDetectBean();
        faceDetectBean.mBlurFilePath = filePath;
        String key = FaceDetectHelper.getInstance().detectFaces(bitmap, new FaceDetectUtils.FaceBlurResultListener() {
            @Override
            public void onError(Exception e) {
                // A failed detection leaves the checkbox hidden.
                mFaceBlurChecker.setVisibility(GONE);
            }

            @Override
            public void onSuccess(String detectedPath, List<Rect> rectList) {
                // compares the path this detection was started for against the current bean
                if (filePath.equalsIgnoreCase(faceDetectBean.mBlurFilePath) && rectList != null && rectList.size() > 0) {
                    // Rects are stored only for a non-empty list on the matching path; e.g. a
                    // result for an older image, or an empty list, hides the checkbox.
                    faceDetectBean.mFaceRectList = rectList;

                    mFaceBlurChecker.setVisibility(VISIBLE);
                } else {
                    mFaceBlurChecker.setVisibility(GONE);
                }
            }
        });

        // Empty keys are not stored; stored keys are cancelled on detach.
        if (!TextUtils.isEmpty(key)) {
            blurFileKeys.put(key, 1);
        }
    }

    /**
     * After the face check there are three outcomes: with no blurred bitmap yet, the source is
     * blurred and saved; with a bitmap and an existing file, the result is reported at once; with
     * a bitmap but no file, it is saved and then reported.
     */
    private void applyFaceBlur(FaceDetectBean faceDetectBean, FaceBlurCallback faceBlurCallback) {
        // No faces, or an empty rect list, fails at once with a RuntimeException.
        if (faceDetectBean == null || !faceDetectBean.hasFaces() || faceDetectBean.mFaceRectList == null || faceDetectBean.mFaceRectList.size() <= 0) {
            faceBlurCallback.onFailed(new RuntimeException("no valid faces in faceBean"));
            return;
        }

        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            // FaceDetectCallback stores the new bitmap and saves it, and BlurPathCallback then
            // stores the path and reports both.
            FaceDetectUtils.blurFaceBitmap(sourceBitmap, this.faceDetectBean.mFaceRectList, false, false, new FaceDetectCallback(ImageEditViewForCapture.this, faceBlurCallback));

            return;
        }

        if (!TextUtils.isEmpty(blurFilePath) && new File(blurFilePath).exists()) {
            faceBlurCallback.onBlurred(blurFilePath, blurredBitmap);

            return;
        }

        saveBitmapToFile(blurredBitmap, new ImagePathCallback() {
            @Override
            public void onPathSaved(String saveFilePath) {
                blurFilePath = saveFilePath;

                faceBlurCallback.onBlurred(blurFilePath, blurredBitmap);
            }

            @Override
            public void onFailed(Exception e) {
                faceBlurCallback.onFailed(e);
            }
        });
    }

    /**
     * Deletes an existing blur file and resets the blur flag, the detection result, the bitmap and
     * the path to their empty state.
     */
    private void clearFaceBlurState() {
        if (blurredBitmap != null && blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }
        if (!TextUtils.isEmpty(blurFilePath) && new File(blurFilePath).exists()) {
            new File(blurFilePath).delete();
        }
        blurFaceEnabled = false;
        faceDetectBean = null;
        blurredBitmap = null;
        blurFilePath = null;
    }

    /**
     * onPathSaved or onFailed is posted to the UI thread from inside run, as callers go on to add
     * editor views. A save that returns no file, or a file that does not exist, counts as a failure,
     * and so does an interruption.
     */
    final void saveBitmapToFile(Bitmap bitmap, ImagePathCallback imagePathCallback) {
        TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
            @Override
            public void onResult(@Nullable Object result) {

            }

            @Override
            public Object run(@Nullable Object data) throws InterruptedException {
                try {
                    // The JPEG is written off the UI thread; any exception from the save goes to
                    // onFailed.
                    File bitmapFile = CameraImageProcessor.saveBitmapAsJpeg(bitmap);
                    if (bitmapFile != null && bitmapFile.exists()) {
                        // A null callback makes the save run without reporting.
                        if (imagePathCallback != null) {
                            BaseAndroidUtilities.runOnUiThread(() -> imagePathCallback.onPathSaved(bitmapFile.getAbsolutePath()));
                        }
                    } else {
                        if (imagePathCallback != null) {
                            BaseAndroidUtilities.runOnUiThread(() -> imagePathCallback.onFailed(new RuntimeException("The path of saved file is null")));
                        }
                    }
                } catch (Exception e) {
                    if (imagePathCallback != null) {
                        BaseAndroidUtilities.runOnUiThread(() -> imagePathCallback.onFailed(e));
                    }
                }

                return null;
            }

            @Override
            public void onInterrupted(@Nullable Object data) {
                if (imagePathCallback != null) {
                    imagePathCallback.onFailed(new RuntimeException("TaskRunner is interrupted"));
                }
            }
        });
    }

    private void refreshPreview() {
        // Does nothing without detected faces.
        if (faceDetectBean == null || !faceDetectBean.hasFaces()) return;

        // A cached blurred bitmap is shown at once; otherwise the source is blurred, shown, and
        // saved so that blurFilePath is ready for sending.
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            mPictureView.setImageBitmap(blurredBitmap);
        } else {
            if (faceDetectBean.mFaceRectList != null && faceDetectBean.mFaceRectList.size() > 0) {
                FaceDetectUtils.blurFaceBitmap(sourceBitmap, faceDetectBean.mFaceRectList, false, false, new FaceDetectUtils.FaceBlurBitmapListener() {
                    @Override
                    public void onError(Exception e) {
                        // Blur errors are only logged; the preview is not changed.
                        LogUtils.logException(e);
                    }

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        blurredBitmap = bitmap;

                        mPictureView.setImageBitmap(blurredBitmap);

                        saveBitmapToFile(blurredBitmap, new ImagePathCallback() {
                            @Override
                            public void onPathSaved(String saveFilePath) {
                                blurFilePath = saveFilePath;
                            }

                            @Override
                            public void onFailed(Exception e) {

                            }
                        });
                    }
                });
            }
        }
    }

    private void showSelfDestroyPanel(boolean show) {
        // Showing the timer hides the three-tool bar and the comment panel; hiding it shows the
        // comment panel again, and the control bar's timer state follows show.
        if (show) {
            mImageEdit3Toolsbar.setVisibility(GONE);
            hideCommentPanel();
            mMediaBurnSettingView.setVisibility(VISIBLE);
        } else {
            mCommentInputPanel.setVisibility(VISIBLE);
            mMediaBurnSettingView.setVisibility(GONE);
        }

        if (mImageEditControlBar != null) {
            mImageEditControlBar.setTimerActive(show);
        }
    }

    private void show3ToolsBar(boolean show) {
        // When the bar closes, the comment panel returns only in MODE_WITH_COMMENT.
        if (show) {
            mImageEdit3Toolsbar.setVisibility(VISIBLE);
            hideCommentPanel();
            mMediaBurnSettingView.setVisibility(GONE);
        } else {
            mImageEdit3Toolsbar.setVisibility(GONE);
            if (uiMode == MODE_CAPTURE_ONLY) {
                hideCommentPanel();
            } else {
                mCommentInputPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideCommentPanel() {
        // Hiding the panel also closes the soft keyboard for this window.
        mCommentInputPanel.setVisibility(GONE);
        KeyboardUtils.hideKeyboard(getWindowToken());
    }

    private void resetToolbars() {
        // Common exit after editors and tool changes: icon state 0, timer and three-tool bar
        // hidden, and the comment panel back in MODE_WITH_COMMENT.
        mImageEditControlBar.set3ToolsIconState(0);
        if (uiMode == MODE_WITH_COMMENT) {
            mCommentInputPanel.setVisibility(View.VISIBLE);
        }
        if (mMediaBurnSettingView != null && mMediaBurnSettingView.getVisibility() == View.VISIBLE) {
            mMediaBurnSettingView.setVisibility(View.GONE);
        }
        mImageEdit3Toolsbar.setVisibility(GONE);
    }

    private void showOriginalPicture() {
        // A missing or recycled source leaves the preview unchanged.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        mPictureView.setImageBitmap(sourceBitmap);
    }

    final void showCommentKeyboard() {
        // Called by the bubble menu after an image send choice.
        KeyboardUtils.showKeyboard(mCommentInputPanel.mMediaCommentEditText);
    }

    private void onPictureClick(View v) {
        // Tapping the picture collapses the comment panel.
        mCommentInputPanel.collapsePanel();
    }

    private void restoreEditorState() {
        // Hides a visible mosaic view, resets the icon state, shows the comment panel in
        // MODE_WITH_COMMENT and makes the picture visible.
        if (mosaicView != null && mosaicView.getVisibility() == View.VISIBLE) {
            mosaicView.setVisibility(View.GONE);
        }
        mImageEditControlBar.set3ToolsIconState(0);
        if (uiMode == MODE_WITH_COMMENT) {
            mCommentInputPanel.setVisibility(View.VISIBLE);
        }
        mPictureView.setVisibility(VISIBLE);
    }

    /**
     * Result of saveBitmapToFile: onPathSaved gets the absolute path of the written JPEG, and
     * failures or missing files go to onFailed.
     */
    public interface ImagePathCallback {
        void onPathSaved(String saveFilePath);

        void onFailed(Exception e);
    }

    /**
     * Result of applyFaceBlur: onBlurred gets the saved blur file path and the blurred bitmap.
     */
    public interface FaceBlurCallback {
        void onBlurred(String blurFilePath, Bitmap blurredBitmap);

        void onFailed(Exception e);
    }
}
