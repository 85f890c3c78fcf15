/*
 * Progress-style view that shows an audio item's state. Once the item is downloaded it shows a
 * full progress value with a play or pause icon; before that it shows download progress or a
 * failure icon. updateArtState sets the value, the overlay icon and a numeric state on the
 * inherited progress object, while refreshCover sets the view's own image: the cover bitmap,
 * tinted while playing or paused, or a default background. setAudio must run before refreshCover
 * or setDefaultCover, because both read the stored item.
 */
package com.im.common.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.util.BitmapUtil;
import com.im.common.widget.BaseProgressView;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class MusicArtView extends BaseProgressView {
    private AudioPlayItem audioItem;
    private int artSize;

    public MusicArtView(Context context) {
        this(context, null);
    }

    public MusicArtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MusicArtView);
        // Index 0 is the first attribute of the MusicArtView styleable; the size falls back to
        // 15dp when it is not set.
        artSize = typedArray.getDimensionPixelSize(0, BaseAndroidUtilities.dp(15));
        typedArray.recycle();

        setSize(artSize);
    }

    private void setCoverDrawable(Drawable drawable, boolean isError) {
        // The same error flag is passed to both trailing parameters of setIcon.
        progress.setIcon(drawable, isError, isError);
    }

    private void updateArtState() {
        if (audioItem.isDownloadSuccess()) { // 下载成功后，进度为满
            // A downloaded item always shows full progress, whatever its play status.
            progress.setValue(1.0f, false);
            switch (audioItem.getPlayStatus()) {
                case 1: // 播放状态
                    setCoverDrawable(getResources().getDrawable(R.drawable.media_voice_pause), false);
                    progress.setState(3);
                    break;
                case 2: // 暂停状态
                    setCoverDrawable(getResources().getDrawable(R.drawable.media_voice_play), false);
                    progress.setState(4);
                    break;
                default:
                    // When a cover bitmap exists, no icon is set, so the cover that refreshCover
                    // puts in place shows alone.
                    setCoverDrawable(audioItem.getMusic_cover() == null ?
                            getResources().getDrawable(R.drawable.common_audio_default) : null, false);
                    progress.setState(-1);
                    break;
            }
        } else {
            switch (audioItem.getDownloadStatus()) {
                case 1: // 下载中
                    progress.setValue(audioItem.getProgress(), false);
                    setCoverDrawable(getResources().getDrawable(R.drawable.common_audio_default), false);
                    progress.setState(2);
                    break;
                case 2: // 下载失败
                    progress.setValue(audioItem.getProgress(), true);
                    // On failure the transfer icon for argument 0 is shown and flagged as an
                    // error.
                    setCoverDrawable(CallResourceHelper.getInstance().getTransferIcon(0, getContext()), true);
                    progress.setState(0);
                    break;
                default:
                    progress.setValue(audioItem.getProgress(), false);
                    setCoverDrawable(audioItem.getMusic_cover() == null ? getResources().getDrawable(R.drawable.common_audio_default) : null, false);
                    progress.setState(-1);
                    break;
            }
        }
    }

    public void setDefaultCover() {
        // The background depends on whether the item's path is a regular file, so an item on disk
        // and one not yet on disk look different.
        setImageResource(AppFileUtils.isRegularFile(audioItem.getPath()) ? R.drawable.chat_msg_circle_back : R.drawable.chat_msg_circle_light_back);
    }

    public void setAudio(AudioPlayItem item) {
        this.audioItem = item;
        LogUtils.debug("test", audioItem.getName() + "|" + audioItem.getDownloadStatus() + "|" + audioItem.getProgress());
        updateArtState();
        refreshCover();
    }

    public void refreshCover() {
        Bitmap cover = audioItem.getMusic_cover();
        if (cover == null) {
            setDefaultCover();
        } else {
            // Statuses 1 and 2 are the playing and paused cases in which updateArtState draws a
            // play or pause icon, and the cover under that icon is shown with the
            // color_30_transparent tint.
            if (audioItem.getPlayStatus() == 1 || audioItem.getPlayStatus() == 2) {
                setImageBitmap(BitmapUtil.tintBitmap(cover, ContextCompat.getColor(getContext(), R.color.color_30_transparent)));
            } else {
                setImageBitmap(cover);
            }
        }
    }
}
