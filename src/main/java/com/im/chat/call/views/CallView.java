/*
 * Participant tile that switches between a large main layout and a small thumbnail layout.
 * setMainView resizes the head image and rebuilds the name anchor for the chosen mode.
 * updateAttendee keeps the anchor, mic icon and tip in step with each attendee refresh. While the
 * local user shares their screen, the tile instead shows its head with a sharing tip rather than
 * video. In a white-board session, a saved bitmap is shown when the tile detaches and hidden again
 * once a new video frame arrives.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.call.model.Attendee;
import com.im.chat.chatwindow.widgets.BaseLayout;

public class CallView extends AbsCallView {

    protected View anchorView;
    private int mainViewFlag;
    private int padding;
    private int marginBottom;
    private int marginTop;
    private ImageView micIcon;
    private ImageView whiteBoardImage;
    private ImageView tipImage;
    private TextView tipText;
    private float scaleX;
    private float scaleY;


    public CallView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        videoRenderer = findViewById(R.id.view_renderer);
        whiteBoardImage = findViewById(R.id.temp_replace_image);
        tipImage = findViewById(R.id.image_tip);
        tipText = findViewById(R.id.text_tip);
        // Frame size changes go to a static method with an empty body, so they have no effect on
        // this tile.
        videoRenderer.setFrameSizeListener(CallView::onFrameSizeChanged);
        nameView = findViewById(com.zenlenix.R.id.tv_name);
        audioLevelView = findViewById(R.id.view_audio_level);
        typingAnimView = findViewById(R.id.view_type_anim);
        typingAnimView.setRepeatCount(Animation.INFINITE);
        loadTipView = findViewById(R.id.tv_load_tip);
        maskView = findViewById(R.id.view_mask);
        headView = findViewById(R.id.iv_head);
        anchorView = findViewById(R.id.view_anchor);
        micIcon = findViewById(R.id.iv_mic);
    }

    // Constraint targets of 0 refer to the parent layout
    protected ConstraintLayout.LayoutParams createHeadLayoutParams(Attendee attendee) {
        Constraints.LayoutParams params;
        // These are the same two placements as the main view's anchor, but the sizes come from
        // dimension resources. The anchor is 24dp tall, sits 4dp above the bottom when video
        // plays, and 14dp under the head when muted.
        params = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ApplicationUtil.getDimensionInt(R.dimen.dp_24));
        if (!isVideoMuted(attendee)) {
            params.bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
            params.startToStart = 0;
            params.bottomToBottom = 0;
        } else {
            params.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_14);
            params.topToBottom = R.id.iv_head;
            params.startToStart = 0;
            params.endToEnd = 0;
        }
        return params;
    }

    private static void onFrameSizeChanged(int width, int height, float rotation) {
    }

    @Override
    protected void onFrameUpdated() {
        super.onFrameUpdated();
        // post defers hiding the white-board image to the view's message queue, so it runs after
        // the current frame callback returns.
        post(this::hideWhiteBoard);
    }

    protected int getLayoutId() {
        return R.layout.layout_call;
    }

    @Override
    public boolean updateAttendee(Attendee user) {
        // Without a call entity, no update is possible and the attendee is rejected.
        if (callEntity == null) return false;
        if (!callEntity.isMeScreenShare() && super.updateAttendee(user)) {
            if (isMainView()) {
                anchorView.setLayoutParams(createHeadLayoutParams(user));
            }
            // The mic icon shows only on a thumbnail whose attendee has either audio-mute flag
            // set. A main view or a null attendee hides it.
            micIcon.setVisibility(isMainView() || user == null ? GONE : (user.isAudioMute() || user.isAudioMuteByConsumer()) ? VISIBLE : GONE);
            if (tipImage != null) {
                tipImage.setVisibility(GONE);
                tipText.setVisibility(GONE);
            }
            return true;
        } else if (callEntity != null && callEntity.isMeScreenShare()) {
            // While sharing the own screen, every refresh resets this view to the head with a tip
            resetToHead();

            // The tip views may be absent from the inflated layout. When they are present, the
            // renderer is hidden and the tip image and text replace the video on the background
            // colour.
            if (tipImage != null) {
                if (videoRenderer != null) {
                    videoRenderer.setVisibility(View.GONE);
                }
                tipImage.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                borderDrawable.setColor(ContextCompat.getColor(this.getContext(),R.color.media_browse_bg));
                setBackground(borderDrawable);
            }
            // The name is refreshed even when no tip views exist, and this branch always returns
            // true.
            updateName();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // In a white-board call, the last whiteBoardBitmap is shown as the tile leaves the window.
        // onFrameUpdated hides it again after the next frame.
        if (whiteBoardImage != null && callEntity != null && callEntity.isWhiteBoard()) {
            whiteBoardImage.setVisibility(View.VISIBLE);
            whiteBoardImage.setImageBitmap(whiteBoardBitmap);
        }
    }

    @Override
    public void setMainView(boolean mainView) {
        super.setMainView(mainView);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) headView.getLayoutParams();
        marginTop = 0;
        Constraints.LayoutParams anchorParams;
        // Main mode uses a 160dp head and a 24dp wrap-width anchor. The anchor sits at
        // bottom-start while video is visible, or 14dp under the head without video. The mic is
        // hidden and the name may be up to 180dp wide.
        if (mainView) {
            mainViewFlag = 0;
            anchorParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ApplicationUtil.getDimensionInt(R.dimen.dp_24));
            if (videoVisible) {
                anchorParams.bottomMargin = BaseLayout.getDp4();
                anchorParams.startToStart = 0;
                anchorParams.bottomToBottom = 0;
            } else {
                anchorParams.setMargins(0, 0, 0, 0);
                anchorParams.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_14);
                anchorParams.topToBottom = R.id.iv_head;
                anchorParams.startToStart = 0;
                anchorParams.endToEnd = 0;
            }
            micIcon.setVisibility(GONE);
            params.width = ApplicationUtil.getDimensionInt(R.dimen.dp_160);
            params.height = ApplicationUtil.getDimensionInt(R.dimen.dp_160);
            anchorView.setBackgroundResource(R.drawable.bg_av_call_main_name);
            nameView.setMaxWidth(ApplicationUtil.getDimensionInt(R.dimen.dp_180));
        } else {
            anchorParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ApplicationUtil.getDimensionInt(R.dimen.dp_20));
            anchorParams.startToStart = 0;
            anchorParams.endToEnd = 0;
            anchorParams.bottomToBottom = 0;
            anchorParams.setMargins(0, 0, 0, 0);
            micIcon.setVisibility(isCallMuted() ? VISIBLE : GONE);
            params.width = ApplicationUtil.getDimensionInt(R.dimen.dp_52);
            params.height = ApplicationUtil.getDimensionInt(R.dimen.dp_52);
            anchorView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_40_black));
            nameView.setMaxWidth(ApplicationUtil.getDimensionInt(R.dimen.dp_60));
        }
        // In both modes, the audio level is hidden whenever the call is muted.
        audioLevelView.setVisibility(isCallMuted() ? GONE : VISIBLE);
        headView.setLayoutParams(params);
        int dp = ApplicationUtil.getDimensionInt(R.dimen.dp_6);
        anchorView.setPadding(dp, 0, dp, 0);
        anchorView.setLayoutParams(anchorParams);
        // The name is set again from a posted task, so it runs after the new max width and anchor
        // params are applied.
        anchorView.post(this::refreshUserName);
    }

    private void hideWhiteBoard() {
        // This does nothing unless the image is visible, so repeated frames cost only this check.
        if (whiteBoardImage != null && whiteBoardImage.getVisibility() == View.VISIBLE) {
            whiteBoardImage.setVisibility(View.GONE);
        }
    }

    private void refreshUserName() {
        if (nameView != null) {
            nameView.setText(nameView.getUserName());
            nameView.invalidate();
        }
    }

    public CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
