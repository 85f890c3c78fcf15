package com.im.chat.chathistorycontent.imagebrowse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.item.CommentItem;

import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditOptionCheckBoxContainer;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditRootView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEdit3Toolsbar;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.ImageEditControllbar;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.VideoEditControllbar;
import com.im.chat.recent.ConversationRouter;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.main.CurrentUser;

/**
 * Browse panel for album media picked for sending: back, selection index, the selected strip,
 * count and send, plus the edit bars. Its views are bound by BrowseMediaAlbumBackView_ViewBinding.
 * The selection and the send belong to the screen that opened the viewer, reached through its
 * MediaBrowseCallback.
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

    private ImageBrowseAdapter selectedAdapter;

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

    private static ImageBrowseActivity.MediaBrowseCallback getCallback() {
        return ImageBrowseHelper.getInstance().getActivityCallback();
    }

    /**
     * Fills the panel from the viewer's extras: the chat's name, the chat for mentions in the
     * caption, and the caption the chat already holds; a thumbnail tapped in the selected strip
     * turns the pager to its media. Then shows this media's place in the selection.
     */
    public void bind(Intent extras, ViewPager pager, VideoImageBean shown) {
        emojiSessionName.setText(extras.getStringExtra("extra_send_to_session_name"));
        mCommentInputPanel.setConversation(ConversationRouter.getInstance(CurrentUser.getUserId())
                .getConversation(extras.getStringExtra("extra_send_to_dialog_id"), false));
        MediaUnifiedCommentsBean comments = getCallback().getCurrentComments();
        if (comments != null && comments.mUnifiedComments != null) {
            mCommentInputPanel.setContent(comments.mUnifiedComments, comments.mUnifiedLinkInfo);
        }
        // While the keyboard is up the rest of the bottom bar hides; mention and hashtag
        // suggestions show above the bar.
        mCommentInputPanel.setDelegate(new MediaCommentInputPanel.InputPanelDelegate(llBtm) {
            @Override
            public void showAitPanel(ViewGroup panel, boolean show) {
                showSuggestions(panel, show);
            }

            @Override
            public void showHashTagPanel(ViewGroup panel, boolean show) {
                showSuggestions(panel, show);
            }

            @Override
            public int getAnchorHeight() {
                return getHeight() - llBtm.getHeight();
            }
        });
        selectedAdapter = new ImageBrowseAdapter(new ArrayList<>(), new ImageBrowseAdapter.ItemSelectionListener() {
            @Override
            public void onItemChecked(String media, boolean checked) {
                select(media, checked);
            }

            @Override
            public void onItemClicked(ImageBrowseActivity.MediaUpdateInfo info) {
                List<VideoImageBean> beans = ImageBrowseState.getInstance().getBeans();
                for (int i = 0; i < beans.size(); i++) {
                    if (beans.get(i).getFilePath().equals(info.filePath)) {
                        pager.setCurrentItem(i);
                    }
                }
            }
        });
        rvSelected.setAdapter(selectedAdapter);
        setCurBean(shown);
    }

    private void showSuggestions(ViewGroup panel, boolean show) {
        if (show) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.bottomMargin = llBtm.getHeight();
            addView(panel, params);
        } else {
            removeView(panel);
        }
    }

    /** The media on show, whose number in the selection the panel shows. */
    public void setCurBean(VideoImageBean bean) {
        curBean = bean;
        refresh();
    }

    /** Number of the media on show (empty when it is not selected), count and strip, from the selection. */
    private void refresh() {
        List<VideoImageBean> selected = getCallback().getMediaBeans();
        int number = selected.indexOf(curBean) + 1;
        tvSelectIndex.setSelected(number > 0);
        tvSelectIndex.setText(number > 0 ? String.valueOf(number) : "");
        tvCount.setText(String.valueOf(selected.size()));
        mSpoilerIcon.setSelected(isSpoilerMedia(curBean));
        selectedAdapter.refreshItems(MediaBrowseUtils.buildAlbumList(selected));
        selectedAdapter.notifyDataSetChanged();
    }

    private void select(String path, boolean add) {
        getCallback().onCommentUpdated(path, add);
        refresh();
    }

    /**
     * Hands the selection to the opener with the typed caption, as a comment for the whole album;
     * the viewer closes once the opener takes it.
     */
    private void send() {
        CharSequence caption = mCommentInputPanel.getText();
        MediaUnifiedCommentsBean comments = new MediaUnifiedCommentsBean();
        comments.mUnifiedComments = caption.subSequence(0, caption.length());
        comments.mUnifiedLinkInfo = mCommentInputPanel.getLinkPreviewInfo();
        comments.mIsMediaHasUnifiedComments = caption.length() > 0;
        ImageBrowseActivity.MediaBrowseCallback callback = getCallback();
        callback.onCommentsLoaded(comments);
        if (callback.checkCommentAction(curBean, new CommentItem(0, false, 0L, comments)) && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Back closes the browser; the number selects or unselects the shown media; the count shows
     * or hides the selected strip; send sends the selection; the spoiler button marks or unmarks
     * the shown media as a spoiler; the mute button toggles its selected state.
     */
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_index) {
            select(curBean.getFilePath(), !v.isSelected());
        } else if (id == R.id.tv_count) {
            rvSelected.setVisibility(rvSelected.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == R.id.iv_send) {
            send();
        } else if (id == com.dorlalor.im.R.id.iv_back) {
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
