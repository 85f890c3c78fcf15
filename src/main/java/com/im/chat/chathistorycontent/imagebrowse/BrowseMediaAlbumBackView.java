package com.im.chat.chathistorycontent.imagebrowse;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditOptionCheckBoxContainer;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditRootView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEdit3Toolsbar;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEditControllbar;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.VideoEditControllbar;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintSelectImageView;

/**
 * Browse panel for album media picked for sending: back, selection index, the selected strip,
 * count and send, plus the edit bars. Its views are bound by BrowseMediaAlbumBackView_ViewBinding.
 */
public class BrowseMediaAlbumBackView extends BackgroundView {

    ImageView ivBack;
    TextView tvSelectIndex;
    RelativeLayout flTop;
    RecyclerView rvSelected;
    TextView tvCount;
    TintImageView ivSend;
    VideoControlPanel vcpView;
    EmojiAppCompatTextView emojiSessionName;
    LinearLayout llBtm;
    TintSelectImageView mSpoilerIcon;
    VideoEditControllbar mVideoEditControllbar;
    RelativeLayout mConvertLoadingLayout;
    ImageView mConvertLoadingImage;
    ImageEditControllbar mImageEditControllbar;
    ImageEdit3Toolsbar mImageEdit3Toolsbar;
    MediaSelfDestroyTimerView mMediaBurnSettingView;
    FrameLayout fl_root;
    ImageEditRootView mImageRootView;
    MediaCommentInputPanel mCommentInputPanel;
    ImageView mVideoEditMuteImage;
    ImageEditOptionCheckBoxContainer mImageEditOptionsCheckbox;
    ImageView mMaskImageView;

    /** Picked media the user has marked to be sent as a spoiler. */
    private final Set<VideoImageBean> spoilerMedia = new HashSet<>();

    public BrowseMediaAlbumBackView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BrowseMediaAlbumBackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowseMediaAlbumBackView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflateContent(context);
        ButterKnife.bind(this);
    }

    @Override
    protected int getContentId() {
        return R.layout.browse_media_album_back_layout;
    }

    /** True when the user has marked this picked media as a spoiler. */
    public boolean isSpoilerMedia(VideoImageBean bean) {
        return bean != null && spoilerMedia.contains(bean);
    }

    /**
     * Back closes the browser; the spoiler button marks or unmarks the shown media as a spoiler;
     * the mute button toggles its selected state.
     */
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == com.dorlalor.im.R.id.iv_back) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        } else if (id == R.id.iv_spoiler) {
            if (curBean != null && !spoilerMedia.remove(curBean)) {
                spoilerMedia.add(curBean);
            }
            v.setSelected(isSpoilerMedia(curBean));
        } else if (id == R.id.iv_video_edit_mute) {
            v.setSelected(!v.isSelected());
        }
    }
}
