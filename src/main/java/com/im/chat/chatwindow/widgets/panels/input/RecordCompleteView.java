/*
 * Shows the confirmation screen after a video is recorded. The user can play the clip, mute it,
 * trim it, pick a resolution, set a self-destruct timer and add a comment before sending.
 * loadVideo needs the listener set first, since it reads the self-destruct state and comment bean
 * from it. It then reads the duration in a background task, sets up the trim editor, registers a
 * VideoEditStateManager listener under TAG, and wires the send and close buttons. Edits collect in
 * clipInfo, and saveVideo turns them into a VideoImageBean for Listener.onSend. Mention and
 * hashtag panels are added as children and placed above the comment panel in onLayout.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.AbsUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaTimerIconView;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoEditStateManager;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.imagebrowse.videoeidtviews.VideoEditView;
import com.im.chat.chatwindow.helper.input.ait.AitView;
import com.im.chat.chatwindow.helper.input.hashtag.HashTagView;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.util.ScreenUtils;
import com.im.common.view.tintview.TintImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;
import app.comments.LinkedCommentsBean;
import app.item.Item;
import app.util.ScreenUtil;

import java.io.File;

/**
 * 描述：录像结束后确认页面
 */
public class RecordCompleteView extends FrameLayout implements MediaSelfDestroyTimerView.TimerListener {

    private static final String TAG = "RecordCompleteView";
    // 编辑界面UI模式
    public static final int MODE_NORMAL = 1;       // 默认模式
    public static final int MODE_COMPACT = 2;      // 简约模式：隐藏评论面板和自毁图标

    private static final int PANEL_COMMENT = 1;    // 编辑评论面板
    private static final int PANEL_SPEED = 2;
    private static final int PANEL_FILTER = 3;
    private static final int PANEL_TIMER = 4;      // 自毁时间选择面板

    @BindView(R.id.bottom_container)
    public ViewGroup mBottomContainer;
    @BindView(com.dorlalor.im.R.id.iv_close)
    public View mIvClose;
    @BindView(R.id.simple_video_view)
    public SimpleVideoView mVideoView;
    @BindView(R.id.controller_container)
    public ViewGroup mControllerContainer;
    @BindView(R.id.iv_send)
    public TintImageView mIvSend;
    @BindView(R.id.iv_video_edit_mute)
    ImageView mVideoEditMuteImage;        //静音
    @BindView(R.id.video_edit_timer_icon_layout)
    RelativeLayout mTimerIconLayout;
    @BindView(R.id.video_edit_timer_icon)
    MediaTimerIconView mTimerIcon;        //自毁图标
    @BindView(R.id.video_edit_resolution_icon_layout)
    RelativeLayout mResolutionIconLayout;     //清晰度背景图面板；
    @BindView(R.id.video_edit_resolution_icon)
    ImageView mResolutionIcon;              //清晰度设置按钮
    @BindView(R.id.video_edit_view)
    VideoEditView mVideoEditView;
    @BindView(R.id.video_timer_setting_view)
    MediaSelfDestroyTimerView mTimerSettingView;

    @BindView(R.id.comment_input_panel)
    public MediaCommentInputPanel mCommentInputPanel;

    /**
     * Non-null only while the comment panel's delegate has attached the ait panel as a child;
     * onLayout positions it while it is not GONE.
     */
    AitView aitView;
    /**
     * Non-null only while the delegate has attached the hashtag panel; onLayout positions it the
     * same way as the ait panel.
     */
    HashTagView hashTagView;

    /**
     * Set through setConversation and read by SendClickListener for the slow-send check; it stays
     * null if never set, and then that check does not block.
     */
    Conversation conversation;

    /**
     * Holds mute, trim range, resolution and decode flag. Each loadVideo recreates it, setMuted
     * creates it when missing, and the close button sets it to null.
     */
    private VideoClipInfoBean clipInfo;
    private SimpleVideoView.PlaybackListener videoViewListener;
    private boolean muted = false;          // 是否静音
    /**
     * Starts at MODE_NORMAL, whose value 1 equals PANEL_COMMENT, so updateTimerPanel treats the
     * starting state as the comment layout.
     */
    private int panelMode = MODE_NORMAL;    // 默认为常规编辑面板
    /**
     * Self-destruct seconds last reported to onDurationChanged; it stays 0 until the timer view
     * reports a value, and saveVideo copies it into the bean's TTL.
     */
    private int timerSeconds = 0;
    private final int iconTintColor;          // 主题色，用于高亮选中的编辑工具图标

    private int uiMode = MODE_NORMAL;          // 当前UI模式
    /**
     * Set by updateCommentState and copied into each FlaggedItem built by the send paths and the
     * schedule callback.
     */
    boolean hasComments = false;

    /**
     * Must be set before loadVideo, which reads getSelfDestructState and, through
     * updateCommentState, getCommentBean from it.
     */
    Listener listener;

    /**
     * Prefills the comment panel from the listener's bean. hasComments is true only when the bean,
     * the panel and the bean's comment list are all non-null; any missing part resets it to false.
     */
    private void updateCommentState() {
        AbsUnifiedCommentsBean commentsBean = listener.getCommentBean();
        if (commentsBean != null && mCommentInputPanel != null && commentsBean.mUnifiedComments != null) {
            mCommentInputPanel.setContent(commentsBean.mUnifiedComments, commentsBean.mUnifiedLinkInfo);
            hasComments = true;
        } else {
            hasComments = false;
        }
    }

    /**
     * Applies mute to playback and to the icon, then records it in clipInfo, creating that bean if
     * a close cleared it. This way the mute state reaches saveVideo's transcode check.
     */
    private void setMuted(boolean muted) {
        mVideoView.setMuted(muted);
        mVideoEditMuteImage.setImageResource(muted ? R.drawable.video_edit_mute_icon : R.drawable.video_edit_unmute_icon);
        if (clipInfo == null) {
            clipInfo = new VideoClipInfoBean();
        }
        clipInfo.setMute(muted);
    }

    /**
     * Hides the input and dismisses the soft keyboard through this view's window token, so no
     * keyboard stays up over a hidden field.
     */
    private void hideCommentPanel() {
        mCommentInputPanel.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(getWindowToken());
    }

    /**
     * Connects this view to its host. onSend receives the built bean plus the caller's item, and
     * onClose reports the close tap. The two getters supply the comment prefill and the
     * self-destruct state that loadVideo reads.
     */
    public interface Listener {
        void onSend(VideoImageBean videoImageBean, Item item);

        void onClose();

        LinkedCommentsBean getCommentBean();

        BrowserTab getSelfDestructState();
    }

    /**
     * Each constructor reads the current user's theme color once, before binding views, because
     * updateResolutionIcon tints the selected icon with that color.
     */
    public RecordCompleteView(@NonNull Context context) {
        super(context);
        iconTintColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        initViews();
    }

    public RecordCompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iconTintColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        initViews();
    }

    public RecordCompleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconTintColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this frame and binds the @BindView fields; these must be bound
        // before the delegate and the timer listener are set below.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.layout_record_complete, this, true));
        // Lets the comment panel steer this view: the delegate supplies the anchor height, adds or
        // removes the ait and hashtag panels as direct children, and fades the bottom container
        // when siblings are shown or hidden.
        mCommentInputPanel.setDelegate(new MediaCommentInputPanel.InputPanelDelegate(mBottomContainer) {

            final int translucentColor = Color.parseColor("#b3212121");
            final int opaqueColor = Color.parseColor("#212121");

            @Override
            public int getAnchorHeight() {
                // Screen width minus the controller strip height; for example, a 1080-pixel-wide
                // screen with a 200-pixel controller gives 880.
                return ScreenUtil.getScreenWidth() - mControllerContainer.getHeight();
            }

            @Override
            public void showAitPanel(ViewGroup aitPanel, boolean show) {
                // Any other panel type is ignored, and the stored reference stays unchanged.
                if (!(aitPanel instanceof AitView)) {
                    return;
                }
                if (show) {
                    // Added straight to this frame, so onLayout, not the frame's default
                    // placement, decides its final position.
                    addView(aitView = (AitView) aitPanel);
                } else {
                    // Removes the stored panel and clears the reference, so onLayout stops
                    // positioning it.
                    removeView(aitView);
                    aitView = null;
                }
            }

            @Override
            public void showHashTagPanel(ViewGroup hashTagPanel, boolean show) {
                if (!(hashTagPanel instanceof HashTagView)) {
                    return;
                }
                if (show) {
                    addView(hashTagView = (HashTagView) hashTagPanel);
                } else {
                    removeView(hashTagView);
                    hashTagView = null;
                }
            }

            @Override
            public boolean setSiblingsShown(boolean expanded, boolean anim, int duration) {
                // The fade runs only when the base call returns true, and that result is passed
                // back unchanged. Expanding goes from translucent to opaque and collapsing does
                // the reverse, always over 300 ms; the anim and duration arguments reach only the
                // base call.
                boolean b = super.setSiblingsShown(expanded, anim, duration);
                if (b) {
                    // 底部容器背景色在半透明与不透明之间渐变
                    int colorFrom = expanded ? translucentColor : opaqueColor;
                    int colorTo = expanded ? opaqueColor : translucentColor;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(mBottomContainer, "backgroundColor", colorFrom, colorTo);
                    objectAnimator.setDuration(300L);
                    objectAnimator.start();
                }
                return b;
            }
        });
        // Routes the timer view's duration changes to onDurationChanged, which keeps timerSeconds
        // current.
        mTimerSettingView.setmListener(this);
    }

    /**
     * Builds a VideoImageBean from the path, comment text, timer, link preview and optional edit
     * data, then hands it to the listener. It is synchronized on this view, so tap and schedule
     * paths cannot build beans at the same time. Without a listener it does nothing.
     */
    final synchronized void saveVideo(String path, Item item) {
        // 是否有视频编辑数据
        boolean edited = VideoUtil.needsTranscode(path, clipInfo);
        // 如果有视频编辑数据，则获得视频编辑数据并创建视频编辑对象；否则编辑对象为空
        VideoClipInfoBean editInfo = edited ? VideoUtil.getClipInfo(path, clipInfo) : null;
        // 投递

        if (listener != null) {
            VideoImageBean videoImageBean = new VideoImageBean();
            videoImageBean.setFilePath(path);
            videoImageBean.setFileType(VideoImageBean.TYPE_VIDEO);
            videoImageBean.setmComments(mCommentInputPanel.getText());
            // TTL stays 0 unless the timer view reported a duration.
            videoImageBean.setTtl(timerSeconds);
            // Null when needsTranscode found no edits for this path.
            videoImageBean.setmClipInfoBean(editInfo);
            videoImageBean.setLinkPreviewInfo(mCommentInputPanel != null ? mCommentInputPanel.getLinkPreviewInfo() : null);

            if (editInfo != null && editInfo.getmResolution() != null) {
                // 视频旋转90度或270度时宽高互换
                int rotation = VideoUtil.getRotation(path);
                // Width and height swap for rotated video; for example, a 1280x720 resolution at
                // 90 degrees becomes width 720 and height 1280. Without a picked resolution the
                // bean's size is left unset here.
                if (rotation == 90 || rotation == 270) {
                    videoImageBean.setHeight(editInfo.getmResolution().getWidth());
                    videoImageBean.setWidth(editInfo.getmResolution().getHeight());
                } else {
                    videoImageBean.setWidth(editInfo.getmResolution().getWidth());
                    videoImageBean.setHeight(editInfo.getmResolution().getHeight());
                }
            }
            // The keyboard is dismissed before onSend, so it does not stay open while the host
            // takes over.
            KeyboardUtils.hideKeyboard(getWindowToken());
            listener.onSend(videoImageBean, item);
        }
    }

    /**
     * Shows either the comment input with the trim editor or the timer picker, and highlights the
     * timer icon only in timer mode. Any other panelMode value leaves all views as they are.
     */
    private void updateTimerPanel() {
        switch (panelMode) {
            case PANEL_COMMENT:
                // 默认管理，关闭自毁时间设置面板
                mCommentInputPanel.setVisibility(View.VISIBLE);
                mTimerSettingView.setVisibility(View.GONE);
                mVideoEditView.setVisibility(View.VISIBLE);
                mTimerIcon.setHighlighted(false);
                break;
            case PANEL_TIMER:
                // 显示自毁时间设置面板
                hideCommentPanel();
                mTimerSettingView.setVisibility(View.VISIBLE);
                mVideoEditView.setVisibility(View.GONE);
                mTimerIcon.setHighlighted(true);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the timer view; the icon shows the new value, and the same number becomes the TTL
     * on the next saveVideo.
     */
    @Override
    public void onDurationChanged(int duration) {
        mTimerIcon.updateTimer(duration, true);
        timerSeconds = duration;
    }

    /**
     * Returns null when the comment panel is not bound.
     */
    public LinkPreviewInfo getLinkPreInfo() {
        if (mCommentInputPanel != null) {
            return mCommentInputPanel.getLinkPreviewInfo();
        }
        return null;
    }

    /**
     * Sets up this screen for one recorded file. It resets clipInfo so edits from an earlier video
     * are dropped, then wires playback, editing and buttons. Only the trim editor setup depends on
     * the path naming an existing regular file; everything after that block runs regardless.
     */
    public void loadVideo(String path, VideoUtil.Resolution resolution) {
        clipInfo = new VideoClipInfoBean();
        File oldFile = new File(path);
        if (!TextUtils.isEmpty(path) && oldFile.exists() && oldFile.isFile()) {
            // Reads the duration in a background task; the editor setup waits for the result.
            TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object insideData) throws InterruptedException {
                    return VideoUtil.getVideoDuration(path);
                }

                @Override
                public void onResult(Object insideData) {
                    // The task result is unboxed as an Integer and passed to the trim editor as
                    // the video length.
                    int seconds = (Integer) insideData;
                    mVideoEditView.setVideo(path, seconds, false, null, new VideoEditView.ClipListener() {
                        @Override
                        public void onClipSeek(long startSec, long endSec, boolean isEnd) {
                            LogUtils.debug("videoCrop", "crop start=" + startSec + " end=" + endSec);
                            // Trim positions go to the state manager instead of straight to the
                            // player.
                            VideoEditStateManager.getInstance().notifyProgress(startSec, endSec, isEnd);
                        }

                        @Override
                        public void onClipRangeChanged(long start, long end, long pointTimeMs, boolean isEnd) {
                            LogUtils.debug("videoCrop", "pointTimeMs=" + pointTimeMs);
                            VideoEditStateManager.getInstance().notifyTimeChanged(pointTimeMs, isEnd);
                        }

                        @Override
                        public void onResolutionPicked(String videoPath, VideoUtil.Resolution solution) {
                            LogUtils.debug("videoCrop", "new resolution is:" + solution.getWidth() + ":" + solution.getHeight());
                            // 更新新分辨率到编辑信息中
                            if (clipInfo != null) {
                                // The picked resolution is dropped if a close has already cleared
                                // clipInfo; otherwise saveVideo later uses it to size the bean.
                                clipInfo.setmResolution(solution);
                            }
                        }
                    });
                }

                // An interrupted duration read leaves the trim editor without a video.
                @Override
                public void onInterrupted(Object insideData) {

                }
            });
        }

        // Removing by TAG first means a repeated loadVideo keeps only one registered listener from
        // this view.
        VideoEditStateManager.getInstance().removeListener(TAG);
        VideoEditStateManager.getInstance().addListener(TAG, new VideoEditStateManager.EditStateListener() {
            @Override
            public void onReset() {
                mVideoView.disablePlayback();
            }

            @Override
            public void onClipChanged(boolean isEnabled, int position) {
                // Passes the enabled flag and position to updateResolutionIcon, which picks the
                // icon and tint.
                updateResolutionIcon(isEnabled, position);
            }

            @Override
            public void onError(Exception e) {
                mVideoView.onLoadFailed(e);
            }

            @Override
            public void onProgress(long startMs, long endMs, boolean isEnd) {
                mVideoView.updateProgress(startMs, endMs, isEnd);
                // Only the final position of a drag is stored, for example startMs 2000 and endMs
                // 8000 when isEnd is true; earlier updates only move playback.
                if (isEnd && clipInfo != null) {
                    clipInfo.setmClipStartTime(startMs);
                    clipInfo.setmClipEndTime(endMs);
                }
            }

            @Override
            public void onTimeChanged(long seek, boolean forward) {
                mVideoView.seekToProgress(seek, forward);
            }

            @Override
            public void onFlagChanged(String message, boolean flag) {
                // The resolution button is enabled only when the flag is true, and the same flag
                // is recorded as clipInfo's decode flag.
                mResolutionIcon.setEnabled(flag);
                mResolutionIcon.setClickable(flag);
                if (clipInfo != null) {
                    clipInfo.setmCanDecode(flag);
                }
            }

            @Override
            public void onFinished(String clippedPath) {
                // 结束， 加载当前文件
                mVideoView.playFile(clippedPath);
            }

            @Override
            public void onFileProgress(String newPath, long percentage, long maxExpected) {
                // Loads the clipped file as it is written, using the reported percentage and
                // expected maximum as the range.
                mVideoView.setSourceWithRange(newPath, percentage, maxExpected);
            }
        });

        // Toggles the resolution panel only while the trim editor is visible. In every case it
        // returns to the comment layout, which closes the timer picker.
        mResolutionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoEditView.getVisibility() == View.VISIBLE) {
                    mVideoEditView.toggleResolutionPanel();
                }
                // 隐藏自毁时间设置面板
                panelMode = PANEL_COMMENT;
                updateTimerPanel();
            }
        });

        // Keeps the trim editor's progress in step with playback, and resets the comment panel's
        // mention state when the video is tapped.
        videoViewListener = new SimpleVideoView.PlaybackListener() {
            @Override
            public void onProgress(int progress) {
                mVideoEditView.setProgress(progress);
            }

            @Override
            public void onTap() {
                mCommentInputPanel.resetAit();
            }
        };

        // True only when the self-destruct state exists and its type is 4. The value is fixed into
        // both send listeners when the video loads.
        boolean isScheduled = false;
        if (listener.getSelfDestructState() != null && listener.getSelfDestructState().type == 4) isScheduled = true;

        // Tap and long press both capture this path, so each loadVideo installs new listeners for
        // its own file.
        mIvSend.setOnClickListener(new SendClickListener(this, isScheduled, path));
        mIvSend.setOnLongClickListener(new SendLongClickListener(this, isScheduled, path));

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters from the state manager before closing; clipInfo is cleared, and
                // onClose called, only when a listener is set.
                VideoEditStateManager.getInstance().removeListener(TAG);
                if (listener != null) {
                    clipInfo = null;
                    listener.onClose();
                }
            }
        });

        // Starts playback at the given resolution, with the progress and tap callbacks built
        // above.
        mVideoView.setVideoSource(path, resolution, videoViewListener);

        // Comment prefill runs last, after the listener has already been read for the
        // self-destruct state.
        updateCommentState();
    }

    /**
     * Reused by onLayout for screen coordinates, so no array is allocated on each layout pass.
     */
    final int[] locationOnScreen = new int[2];

    /**
     * After the normal layout, places each attached ait or hashtag panel at the left edge so its
     * bottom sits 16 dp above the comment panel's on-screen top. For example, a top of 1500 px, a
     * panel height of 300 and 16 dp as 48 px give a range of 1152 to 1452.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (aitView != null && aitView.getVisibility() != View.GONE) {
            mCommentInputPanel.getLocationOnScreen(locationOnScreen);
            int aitTop = locationOnScreen[1] - aitView.getMeasuredHeight() - BaseAndroidUtilities.dp(16.0F);
            aitView.layout(0, aitTop, aitView.getMeasuredWidth(), aitTop + aitView.getMeasuredHeight());
        }

        if (hashTagView != null && hashTagView.getVisibility() != GONE) {
            mCommentInputPanel.getLocationOnScreen(locationOnScreen);
            int hashTagTop = locationOnScreen[1] - hashTagView.getMeasuredHeight() - BaseAndroidUtilities.dp(16.0F);
            hashTagView.layout(0, hashTagTop, hashTagView.getMeasuredWidth(), hashTagTop + hashTagView.getMeasuredHeight());
        }
    }

    /**
     * The mute button flips the flag and applies it. The timer icon opens the picker when it is
     * hidden and goes back to the comment layout when it is showing.
     */
    @OnClick({R.id.iv_video_edit_mute, R.id.video_edit_timer_icon})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_video_edit_mute:
                muted = !muted;
                setMuted(muted);
                break;
            case R.id.video_edit_timer_icon:
                // 切换自毁时间设置面板显示/隐藏
                if (mTimerSettingView.getVisibility() == View.VISIBLE) {
                    // 已显示，则切换到常规编辑面板
                    panelMode = PANEL_COMMENT;
                } else {
                    // 未显示，则切换到自毁时间设置面板
                    panelMode = PANEL_TIMER;
                }
                updateTimerPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Has no effect when the icon layout is not bound.
     */
    public void setTimerIconVisible(boolean visible) {
        if (mTimerIconLayout != null) {
            if (visible) {
                mTimerIconLayout.setVisibility(VISIBLE);
            } else {
                mTimerIconLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Index 0 to 3 map to the 240, 360, 480 and 720 icons, while 4 and any other index show 1080.
     * A true flag picks the selected icon tinted with the theme color; false picks the plain icon
     * and removes any tint.
     */
    public void updateResolutionIcon(boolean isOriginal, int index) {
        if (isOriginal) {
            switch (index) {
                case 0:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_240_selected);
                    break;
                case 1:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_360_selected);
                    break;
                case 2:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_480_selected);
                    break;
                case 3:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_720_selected);
                    break;
                case 4:
                default:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_1080_selected);
                    break;
            }
            mResolutionIcon.setColorFilter(iconTintColor);
        } else {
            switch (index) {
                case 0:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_240);
                    break;
                case 1:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_360);
                    break;
                case 2:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_480);
                    break;
                case 3:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_720);
                    break;
                case 4:
                default:
                    mResolutionIcon.setImageResource(R.drawable.video_resolution_1080);
                    break;
            }
            mResolutionIcon.setColorFilter(null);
        }
    }

    /**
     * Expects a non-null conversation. It is always stored for the slow-send check, but passed to
     * the comment panel only when its dialog id is not a quick-reply dialog tag.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (mCommentInputPanel != null && !QuickReplyHelper.isDialogTag(conversation.getNormalizedDialogId())) {
            mCommentInputPanel.setConversation(conversation);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Compact mode hides the comment panel and the timer icon; setting normal mode afterwards does
     * not show them again.
     */
    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
        if (this.uiMode == MODE_COMPACT) {
            hideCommentPanel();
            setTimerIconVisible(false);
        }
    }
}
