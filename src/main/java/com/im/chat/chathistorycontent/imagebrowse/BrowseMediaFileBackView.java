/*
 * Back panel shown over a browsed file or video. It inflates its own layout, binds the top bar,
 * video row, forward and save buttons and the uploader name, and offers save-to-gallery and
 * forward actions for the current bean. bindBean and setCurBean both supply the VideoImageBean.
 * bindBean also derives a header cache path and stores it as highPicPath, while setCurBean stores
 * the bean's own file path, and getFilePath picks between the two. Forwarding copies the chosen
 * file, builds an image message from it and hands it to MediaShareHelper, which notifies
 * forwardListener when sharing ends. toggleControls and setFlTop switch the bars on and off.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaShareHelper;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ShareCallbacks;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.HeadImageManager;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowseMediaFileBackView extends BackgroundView{
    /**
     * Used for the finish check in onViewClicked and for building the share dialog and the
     * download view. The forward tip casts it to BaseActivity.
     */
    private Context context;

    @BindView(R.id.fl_content)
    FrameLayout flContent;
    @BindView(com.dorlalor.im.R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.fl_top)
    FrameLayout flTop;
    @BindView(R.id.ll_file_video)
    LinearLayout llFileVideo;
    @BindView(R.id.iv_forward)
    ImageView iv_forward;
    @BindView(R.id.iv_save)
    ImageView iv_save;
    @BindView(R.id.emoji_tv_photoUserName)
    EmojiAppCompatTextView emojiTvPhotoUserName;
    @BindView(R.id.fl_bottom)
    FrameLayout flBottom;
    /**
     * Starts true and is only read and written through its getter and setter here.
     */
    private boolean panelCanShow = true;
    /**
     * Null until showDownloadView runs, so getBrowseDownloadView may return null.
     */
    private BrowseDownloadView downloadView;
    /**
     * highPicPath and filePath are the two candidate sources that getFilePath chooses between, and
     * either may be null.
     */
    private String highPicPath = null;
    private String filePath = null;
    private CallbackUtils.VoidCallback forwardListener;
    public BrowseMediaFileBackView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BrowseMediaFileBackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowseMediaFileBackView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Content must be inflated before binding so the ids in file_image_browse_layout can be found.
     * The save listener is attached only after bind has filled iv_save.
     */
    private void init(Context context){
        this.context = context;
        inflateContent(context);
        ButterKnife.bind(rootView);

        iv_save.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Nothing is saved when neither candidate path names an existing regular file,
                // because getFilePath then returns an empty string.
                if (!TextUtils.isEmpty(getFilePath())){
                    // The type passed to saveToGallery is 2 for a TYPE_VIDEO bean and 1 for every
                    // other type. curBean must be non-null by the time the button is tapped.
                    int type = 2;
                    if (curBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
                        type = 2;
                    }else {
                        type = 1;
                    }
                    BitmapUtils.saveToGallery(context, getFilePath(), type, true, true, null);
                }
            }
        });
    }

    @Override
    protected int getContentId() {
        return R.layout.file_image_browse_layout;
    }

    public String getFilePath() {
        // Prefers the header cache path, then the bean's file path. For example, if highPicPath
        // points at a missing file and filePath at an existing one, the result is filePath. If
        // neither is a regular file the result is "", which callers test with TextUtils.isEmpty.
        return AppFileUtils.isRegularFile(highPicPath) ? highPicPath : AppFileUtils.isRegularFile(filePath)? filePath:"";
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Cancels the transfer keyed by the photo user's name when that name is known, and hides the
     * download view in every case. The view stays attached to flContent.
     */
    private void onDownloadViewClicked(View view) {
        if (curBean != null && curBean.getUserPhotoBean() != null && !TextUtils.isEmpty(curBean.getUserPhotoBean().userName)) {
            FileTranslateHelper.cancelTask(curBean.getUserPhotoBean().userName);
        }
        downloadView.setVisibility(GONE);
    }

    @OnClick({com.dorlalor.im.R.id.iv_back, R.id.iv_forward})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.dorlalor.im.R.id.iv_back:
                if (context != null && context instanceof ImageBrowseActivity){
                    ((ImageBrowseActivity)context).finish();
                }
                break;
            case R.id.iv_forward:
                forwardCurrentFile();
                break;
        }
    }

    /**
     * Playback is paused before the share UI opens, and only when the bean's video view is a
     * PlayVideoView. A bean without a usable file path still gets paused, but nothing is
     * forwarded.
     */
    private void forwardCurrentFile() {
        if (curBean == null) {
            return;
        }
        if (curBean.getVideoView() != null) {
            if (curBean.getVideoView() instanceof PlayVideoView) {
                PlayVideoView playVideoView = (PlayVideoView) curBean.getVideoView();
                playVideoView.pausePlayback();
            }
        }

        if (TextUtils.isEmpty(getFilePath())) {
            return;
        }

        List<MsgManager.SendMsgData> datas = new ArrayList<>();

        // The message starts as a peer-to-peer message from the current user with empty target
        // fields. buildImageMessage below fills in the image parts.
        DefaultImplMessage message = MessageBuilder.getInstance(CurrentUser.getUserId()).createMessage("", CurrentUser.getUserId() + "", "", SessionTypeEnum.P2P, "Normal", true);

        // A GIF is detected by the extension containing "gif", so "x.gif" counts, and the flag is
        // passed into the image message.
        boolean isGif = FileOpenUtil.getFileExtension(getFilePath()).contains("gif");
        String originPath = getFilePath();
        // Send a "bak" copy of the file; fall back to the original if copying fails
        String newPath = originPath + "bak";
        // An existing "bak" file is reused without copying again. For "/a/b.jpg" the copy is
        // "/a/b.jpgbak".
        File file = new File(newPath);
        if (!file.exists()) {
            if (!AppFileUtils.copyFile(originPath, newPath)) {
                file = new File(originPath);
            }
        }

        // Width and height are read from whichever file was chosen, index 0 for width and 1 for
        // height, and passed with the file name into the image message.
        int[] w_h = ChatImageUtils.getImageSize(file);
        MessageBuilder.getInstance(message.userId).buildImageMessage(message, isGif, file, "", "", "", null, "", "", "", -1, "", w_h[0], w_h[1], file.getName(), "", -1);

        // The single message is wrapped in one SendMsgData inside a one-element list, the form
        // shareMessages takes.
        MsgManager.SendMsgData sendMsgDataGroup = new MsgManager.SendMsgData();
        sendMsgDataGroup.msgs.add(message);
        datas.add(sendMsgDataGroup);

        showForwardDialog(datas);
    }

    private void showForwardDialog(List<MsgManager.SendMsgData> datas) {
        // onForwarded shows the "forwarded" tip only when more than one contact was chosen, and
        // calls forwardListener for any non-empty result. onCompleted calls the listener too, so
        // it may run from either path.
        new MediaShareHelper().shareMessages(context, datas, new MediaShareHelper.ShareCallback() {
            @Override
            public void onForwarded(List<IContact> contacts) {
                if (contacts != null && contacts.size() != 0) {
                    if (contacts.size() > 1) {
                        PopTipUtils.showOptionDialogWithResId((BaseActivity) context, false, true, R.string.forwarded);
                    }
                    if (forwardListener != null) {
                        forwardListener.run2();
                    }
                }
            }

            @Override
            public void onCompleted() {
                if (forwardListener != null) {
                    forwardListener.run2();
                }
            }

            @Override
            public void onCancelled() {
                ShareCallbacks.attachCallback(this);
            }
        }, true);
    }

    /**
     * Each call builds a new BrowseDownloadView, centres it in flContent with a size of dp2(23)
     * and replaces the downloadView reference. A tap on it goes to onDownloadViewClicked.
     */
    private void showDownloadView(){
        downloadView = new BrowseDownloadView(context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER;
        flContent.addView(downloadView, layoutParams2);
        downloadView.setSize(BaseAndroidUtilities.dp2(23));
        downloadView.setImageDrawable(getResources().getDrawable(R.drawable.chat_msg_circle_light_back));
        Drawable drawable = loadIconDrawable(0);
        downloadView.setIcon(drawable, true, true);
        downloadView.setOnClickListener(BrowseMediaFileBackView.this::onDownloadViewClicked);
    }

    private Drawable loadIconDrawable(int id) {
        return CallResourceHelper.getInstance().getTransferIcon(id, getContext());
    }

    public boolean isPanelCanShow() {
        return panelCanShow;
    }

    @Override
    public void refreshVideoPanel() {
        super.refreshVideoPanel();
        if (curBean != null){
            if (curBean.getFileType() != VideoImageBean.TYPE_VIDEO) {
                setFlFileVideo(false);
            }else {
                setFlFileVideo(true);
            }
        }
    }

    public void setCurBean(VideoImageBean curBean) {
        // Unlike bindBean, this records the bean's file path for getFilePath. A null bean clears
        // curBean but keeps the previous filePath.
        this.curBean = curBean;
        if (curBean != null){
            this.filePath = curBean.getFilePath();
        }
    }

    public void setFlFileVideo(boolean flag) {
        llFileVideo.setVisibility(flag?VISIBLE:GONE);
    }

    public void setFlTop(boolean flag){
        flTop.setVisibility(flag?VISIBLE:GONE);
    }

    public void setForwardListener(CallbackUtils.VoidCallback forwardListener) {
        this.forwardListener = forwardListener;
    }

    public void setHighPicPath(String highPicPath) {
        this.highPicPath = highPicPath;
    }

    public void setPanelCanShow(boolean panelCanShow) {
        this.panelCanShow = panelCanShow;
    }

    /**
     * A null bean is ignored and leaves the previous state in place. The name label is only ever
     * made visible, never hidden, so a bean with an empty name keeps whatever the previous bean
     * showed.
     */
    public void bindBean(VideoImageBean bean){
        if (bean == null){
            return;
        }
        curBean = bean;
        String photoUserName = curBean.getPhotoUserName();
        VideoImageBean.PhotoUserInfo photoUserInfo = curBean.getUserPhotoBean();
        if (!TextUtils.isEmpty(photoUserName)) {
            emojiTvPhotoUserName.setVisibility(VISIBLE);
            emojiTvPhotoUserName.setText(photoUserName);
        }
        iv_forward.setVisibility(VISIBLE);
        // When photo info is present, the header cache path for that user becomes highPicPath. The
        // save button appears if that file already exists; otherwise a download view is added.
        // Without photo info, neither is shown here.
        if (photoUserInfo != null) {
            String path = HeadImageManager.getInstance().obtainStorageHeaderCachePathForCurrentUser(photoUserInfo.userId, photoUserInfo.userName);
            setHighPicPath(path);
            if (AppFileUtils.isRegularFile(path)){
                iv_save.setVisibility(VISIBLE);
            }else {
                showDownloadView();
            }
        }
    }

    public void showSaveButton(){
        iv_save.setVisibility(VISIBLE);
    }

    public BrowseDownloadView getBrowseDownloadView() {
        return downloadView;
    }

    /**
     * flTop's current visibility decides the direction, and flBottom follows it. The file-video
     * row is only touched for TYPE_VIDEO beans, so for other types it keeps its current state.
     */
    public void toggleControls(){

        if (flTop.getVisibility() == View.VISIBLE){
            flTop.setVisibility(GONE);
            if (curBean!=null && curBean.getFileType() == VideoImageBean.TYPE_VIDEO){
                llFileVideo.setVisibility(GONE);
            }
            flBottom.setVisibility(GONE);
        }else {
            flTop.setVisibility(VISIBLE);
            if (curBean!=null && curBean.getFileType() == VideoImageBean.TYPE_VIDEO){
                llFileVideo.setVisibility(VISIBLE);
            }
            flBottom.setVisibility(VISIBLE);
        }
    }
}
