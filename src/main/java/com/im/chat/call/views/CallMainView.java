/*
 * Full-size call tile. It inflates its own layout into itself, marks itself as the main view, and
 * binds the renderer, name, audio level, typing animation, load tip, mask, head and anchor views
 * for the base class to drive. Each successful attendee update moves the anchor view: it sits
 * along the bottom edge while video is shown and under the head image while video is muted.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.im.R;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.CallEntity;
import com.im.chat.chatwindow.widgets.BaseLayout;

public class CallMainView extends AbsCallView {

    protected View anchorView;

    public CallMainView(Context context) {
        super(context);
    }

    // Constraint targets of 0 refer to the parent layout
    protected ConstraintLayout.LayoutParams createAnchorLayoutParams(Attendee attendee) {
        // The height is fixed at 24dp and the width wraps the content. With video, the anchor sits
        // 4dp above the bottom at the start edge. When muted, it sits 14dp (12dp + 2dp) below the
        // head image and is centred horizontally.
        Constraints.LayoutParams params;
        params = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BaseLayout.getDp24());
        if (!isVideoMuted(attendee)) {
            params.bottomMargin = BaseLayout.getDp4();
            params.startToStart = 0;
            params.bottomToBottom = 0;
        } else {
            params.topMargin = BaseLayout.getDp12() + BaseLayout.getDp2();
            params.topToBottom = R.id.iv_head;
            params.startToStart = 0;
            params.endToEnd = 0;
        }
        return params;
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be inflated before any lookup, because every findViewById below depends
        // on it. The renderer must be bound before initRenderer runs.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        setMainView(true);
        videoRenderer = findViewById(R.id.view_renderer);
        initRenderer();
        nameView = findViewById(com.zenlenix.R.id.tv_name);
        audioLevelView = findViewById(R.id.view_audio_level);
        typingAnimView = findViewById(R.id.view_type_anim);
        typingAnimView.setRepeatCount(Animation.INFINITE);
        loadTipView = findViewById(R.id.tv_load_tip);
        maskView = findViewById(R.id.view_mask);
        headView = findViewById(R.id.iv_head);
        anchorView = findViewById(R.id.view_anchor);
    }

    protected int getLayoutId() {
        return R.layout.layout_call_main;
    }

    @Override
    public boolean updateAttendee(Attendee attendee) {
        // The anchor moves only when the base update reports success. A rejected update leaves the
        // layout unchanged and returns false.
        if (super.updateAttendee(attendee)) {
            anchorView.setLayoutParams(createAnchorLayoutParams(attendee));
            return true;
        }
        return false;
    }

    @Override
    public void updateCallEntity(CallEntity callEntity) {
        super.updateCallEntity(callEntity);
    }

    public CallMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
