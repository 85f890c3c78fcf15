/*
 * Bottom control bar of the image editor, with paint, three-tools, timer and mosaic icons and a
 * timer settings area. A tap goes through onViewClicked to toggleState, which turns that mode on
 * or back to STATE_NONE. set3ToolsIconState then stores the state and recolours the icons, and the
 * ControlbarListener receives the new state. Callers can also drive the timer icon directly, and
 * they can force a state through set3ToolsIconState, which does not notify the listener.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaTimerIconView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class ImageEditControllbar extends LinearLayout {
    @BindView(R.id.iv_paint)
    ImageView mPaintIcon;
    @BindView(R.id.iv_3_tools)
    ImageView m3ToolsIcon;
    @BindView(R.id.iv_timer)
    MediaTimerIconView mTimerIcon;
    @BindView(R.id.iv_mosaic)
    ImageView mMosaicIcon;
    @BindView(R.id.timer_layout)
    RelativeLayout mTtlSettingLayout;

    private ControlbarListener listener;

    /**
     * Theme colour for the current user, read once when the bar is built, so later theme changes
     * do not reach a bar that already exists.
     */
    private int tintColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    /**
     * Only one mode is active at a time. Tapping a different icon replaces the mode instead of
     * combining the two.
     */
    private int state = STATE_NONE;


    public static final int STATE_NONE = 0;
    public static final int STATE_TOOLS = 1;
    public static final int STATE_PAINT = 2;
    public static final int STATE_MOSAIC = 3;
    public static final int STATE_TIMER = 4;


    public ImageEditControllbar(Context context) {
        super(context);
        inflateLayout();
    }

    public ImageEditControllbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public ImageEditControllbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_edit_controll_bar_layout, this);
        ButterKnife.bind(view);
    }


    /**
     * Example: in STATE_PAINT, tapping mosaic gives STATE_MOSAIC, and tapping paint again gives
     * STATE_NONE.
     */
    private void toggleState(int id) {
        if (id == R.id.iv_paint) {
            //如果是画笔 点一次进入画笔状态，再点一次，返回常态
            state = state == STATE_PAINT ? STATE_NONE : STATE_PAINT;
        } else if (id == R.id.iv_3_tools) {
            state = state == STATE_TOOLS ? STATE_NONE : STATE_TOOLS;
        } else if (id == R.id.iv_timer) {
            state = state == STATE_TIMER ? STATE_NONE : STATE_TIMER;
        } else if (id == R.id.iv_mosaic) {
            state = state == STATE_MOSAIC ? STATE_NONE : STATE_MOSAIC;
        }
        set3ToolsIconState(state);

        // Every state constant is at least STATE_NONE, so the listener hears every toggle,
        // including a switch back to none.
        if (state >= STATE_NONE && listener != null) {
            listener.onControlSelected(state);
        }

    }

    /**
     * GONE rather than INVISIBLE, so the timer area gives up its space in the bar.
     */
    public void setTtlSettingVisible(boolean visible){
        if(visible){
            mTtlSettingLayout.setVisibility(VISIBLE);
        }else{
            mTtlSettingLayout.setVisibility(GONE);
        }
    }

    public void setTimerProgress(int progress, boolean showAnimation) {
        mTimerIcon.updateTimer(progress, showAnimation);
    }

    public void setTimerActive(boolean active) {
        mTimerIcon.setHighlighted(active);
    }

    public int getState() {
        return state;
    }

    @OnClick({R.id.iv_paint, R.id.iv_3_tools, R.id.iv_timer, R.id.iv_mosaic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_paint:
            case R.id.iv_3_tools:
            case R.id.iv_timer:
            case R.id.iv_mosaic:
                toggleState(view.getId());
                break;
        }

    }

    /**
     * Stores the state without telling the listener. The three-tools icon takes the theme tint
     * only in STATE_TOOLS and is white otherwise, and the timer icon is highlighted only in
     * STATE_TIMER. A value outside the constants is still stored but changes no colours.
     */
    public void set3ToolsIconState(int state) {
        this.state = state;
        switch (state) {
            case STATE_TOOLS:
                m3ToolsIcon.setColorFilter(tintColor);
                mMosaicIcon.setColorFilter(getResources().getColor(R.color.white_final));
                mTimerIcon.setHighlighted(false);
                break;
            case STATE_PAINT:
            case STATE_NONE:
            case STATE_TIMER:
                m3ToolsIcon.setColorFilter(getResources().getColor(R.color.white_final));
                mMosaicIcon.setColorFilter(getResources().getColor(R.color.white_final));
                mTimerIcon.setHighlighted(STATE_TIMER == state);
                break;
            case STATE_MOSAIC:
                m3ToolsIcon.setColorFilter(getResources().getColor(R.color.white_final));
                mTimerIcon.setHighlighted(false);
                break;
        }
    }

    public void setListener(ControlbarListener listener) {
        this.listener = listener;
    }


    public interface ControlbarListener {
        void onControlSelected(int state);
    }
}
