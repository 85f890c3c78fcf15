/*
 * Circular image view for an audio item that shows the cover bitmap, or a circle shape drawable
 * when there is none, and draws a white play-state icon centred on top. The view is clipped to an
 * oval outline. setAudio stores the item, sets the image and picks the icon, and onDraw paints the
 * icon after the image. While attached it listens for theme-colour changes and rebuilds the image
 * on each one. Because updateImage reads the stored item, setAudio must run before any colour
 * change reaches the view.
 */
package com.im.common.audio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.util.BitmapUtil;
import com.im.common.view.tintview.ShapeDrawables;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class MusicPlayView extends AppCompatImageView implements OnColorChangedListener {

    private AudioPlayItem audioItem;
    private Drawable playDrawable;

    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval spans the full view bounds, so a non-square view is clipped to an
                // ellipse, not a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    private Drawable getPlayDrawable() {
        Drawable playDrawable = null;
        // Playing shows the pause icon and paused shows the play icon. Any other status shows the
        // default audio icon, but only when there is no cover.
        switch (audioItem.getPlayStatus()) {
            case 1: // 播放状态
                playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.media_voice_pause);
                break;
            case 2: // 暂停状态
                playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.media_voice_play);
                break;
            default:
                playDrawable = audioItem.getMusic_cover() == null ? ContextCompat.getDrawable(getContext(), R.drawable.common_audio_default) : null;
                break;
        }
        if (null != playDrawable)
            playDrawable.mutate().setTint(Color.WHITE);
        return playDrawable;
    }

    private void updateImage() {
        Bitmap cover = audioItem.getMusic_cover();
        if (cover != null) {
            // Playing and paused covers are tinted with color_30_transparent behind the icon;
            // other statuses show the cover as it is.
            Bitmap tintBitmap = audioItem.getPlayStatus() == 1 || audioItem.getPlayStatus() == 2 ?
                    BitmapUtil.tintBitmap(cover, ContextCompat.getColor(getContext(), R.color.color_30_transparent)) : cover;
            setImageBitmap(tintBitmap);
        } else {
            setImageDrawable(ShapeDrawables.circle());
        }
    }

    @Override
    public void onColorChanged(int color) {
        // A theme change rebuilds only the image; the play-state icon stays as it was.
        updateImage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != playDrawable) {
            // The icon is always the dp_15 dimension in size, whatever the view's size.
            int playDrawableSize = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
            playDrawable.setBounds(0, 0, playDrawableSize, playDrawableSize);
            canvas.save();
            // Integer division centres the icon: a 48px view with a 30px icon is shifted by 9px on
            // each axis.
            canvas.translate((getWidth() - playDrawableSize) / 2, (getHeight() - playDrawableSize) / 2);
            playDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setAudio(AudioPlayItem item) {
        this.audioItem = item;
        updateImage();
        // The icon is chosen after the image is set and is painted on the next onDraw pass.
        playDrawable = getPlayDrawable();
    }
}
