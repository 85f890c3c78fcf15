/*
 * A picker toolbar frame that inflates R.layout.layout_picture into itself, places the caller's
 * contentView in its content container, and holds toggles for group, spoiler and send quality.
 * Taps are debounced. Spoiler changes are pushed to the PickerCallback, album and close taps are
 * forwarded to it, and the group and quality states are only read back through the getters.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaGlobalQualityOptionView;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.view.tintview.TintSelectImageView;

import app.util.NetworkUtil;

import java.util.List;

public class PPictureView extends FrameLayout {
    @BindView(R.id.close)
    View mClose;
    @BindView(com.dorlalor.im.R.id.group)
    TintSelectImageView mGroup;
    @BindView(R.id.picture_view_spoiler)
    TintSelectImageView mSpoiler;
    @BindView(R.id.album)
    View mAlbum;
    @BindView(R.id.quality_view)
    MediaGlobalQualityOptionView mQualityView;

    PickerCallback listener;

    public PPictureView(@NonNull Context context, View contentView, boolean isGroup, PickerCallback callback) {
        super(context);
        // Inflating with this view as root returns this view, so ButterKnife binds the annotated
        // fields of this instance through PPictureView_ViewBinding. The fields are null until this
        // line runs.
        ButterKnife.bind(View.inflate(context, R.layout.layout_picture, this));
        listener = callback;
        // contentView must not already have a parent, or addView throws.
        ViewGroup lp = (ViewGroup) findViewById(R.id.content);
        lp.addView(contentView);
        // Quality index 2 is chosen when NetworkUtil.getWifiState() returns 1, otherwise index 1.
        mQualityView.setQualityIndex(NetworkUtil.getWifiState() == 1 ? 2 : 1);
        mQualityView.setListener(new MediaGlobalQualityOptionView.QualityListener() {
            @Override
            public void onQualitySelected(int index) {

            }

            @Override
            public List<VideoImageBean> getVideoList() {
                return callback.getMedia();
            }
        });
        // Outside a group the toggle is hidden; in a group it starts selected.
        if (!isGroup) {
            mGroup.setVisibility(View.GONE);
        } else {
            mGroup.setSelected(true);
        }

        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                switch (v.getId()) {
                    case R.id.picture_view_spoiler:
                        // Goes through setSpoilerEnable so the callback hears about the change.
                        // The group toggle only flips its own selected state.
                        setSpoilerEnable(!mSpoiler.isSelected());
                        break;
                    case com.dorlalor.im.R.id.group:
                        mGroup.setSelected(!mGroup.isSelected());
                        break;
                    case R.id.album:
                        // Album and close taps are dropped when no callback was given.
                        if (callback == null) {
                            return;
                        }
                        callback.onAlbumClick();
                        break;
                    case R.id.close:
                        if (callback == null) {
                            return;
                        }
                        callback.close();
                        break;
                }
            }
        };
        mAlbum.setOnClickListener(clickListener);
        mClose.setOnClickListener(clickListener);
        mGroup.setOnClickListener(clickListener);
        mSpoiler.setOnClickListener(clickListener);
    }

    public boolean isGroupSelected() {
        return mGroup.isSelected();
    }

    public boolean isSpoilerSelected() {
        return mSpoiler.isSelected();
    }

    public MediaCheckView getCheckView() {
        return null;
    }

    public int getSelectedQuality() {
        return mQualityView.getQualityIndex();
    }

    public void setGroup(boolean isGroup) {
        mGroup.setSelected(isGroup);
    }

    public void setSelectedQuality(int quality) {
        mQualityView.setQualityIndex(quality);
    }

    /**
     * Notifies the listener on every call, including calls from code, even when the state does not
     * change.
     */
    public void setSpoilerEnable(boolean isEnable) {
        mSpoiler.setSelected(isEnable);
        if (listener != null) {
            listener.onSpoilerToggled(isEnable);
        }
    }

    /**
     * getMedia supplies the quality view's video list, and onSpoilerToggled fires from
     * setSpoilerEnable.
     */
    interface PickerCallback {
        void close();

        void onAlbumClick();

        void onSpoilerToggled(boolean isEnable);

        List<VideoImageBean> getMedia();
    }
}
