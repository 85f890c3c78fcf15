/*
 * Shows one browsed image in a frame that stacks four child views: an animated GIF view, a
 * thumbnail view that can be blurred, a zoomable subsampling view for the full image, and a
 * placeholder ZoomView. setMediaBean calls prepareMedia, which works out the image and thumbnail
 * paths on a background thread. Back on the main thread, it calls loadMedia only if the bean is
 * still current. DisplayStateController owns which child is visible, and SpoilerStateController
 * decides whether the blurred thumbnail must cover the full image; the subsampling view's load
 * callbacks feed both. Touch, click and long-press handling depend on the pager gesture view's
 * drag state and on the hosting ImageBrowseActivity.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.zoomView.ZoomView;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.common.media.BitmapLoader;
import com.im.common.media.HeadImageManager;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.spoilers.mediaspoiler.SpoilerPreviewImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.im.common.widget.subscaleview.ScaleState;
import com.im.common.widget.subscaleview.SubsamplingScaleImageView;
import com.im.main.CurrentUser;

import java.io.File;

public class PlayImageView extends FrameLayout {

    /**
     * Volatile because prepareMedia's background task reads it and its main-thread result is
     * compared against it by identity; dispatchTouchEvent, getImageViewRealShowSize and
     * getPlayViewScale read it without a null check, so a bean must be set before those run.
     */
    private volatile VideoImageBean mediaBean;
    private Context context;
    private final String logTag = "PlayImageView";
    private VPGestureView vpGestureView;//页面手势布局接口
    /**
     * isSpoilerActive dereferences this without a null check once a bean has source type 3, so it
     * must be set via setImageControlView before such a bean is shown.
     */
    private BrowseBackViewHolder imageControlView;
    /**
     * Both paths are written only by prepareMedia's main-thread runnable and read by loadMedia.
     */
    private String imagePath;
    private String thumbPath;

    @BindView(R.id.iv_gif)
    SpoilerPreviewImageView mGifImageView;
    @BindView(R.id.ssiv_pic)
    SubsamplingScaleImageView ssivPic;
    @BindView(R.id.iv_thumb)
    SpoilerPreviewImageView mThumbView;
    @BindView(R.id.iv_standby)
    ZoomView iv_standby;

    private DisplayStateController displayState;
    private SpoilerStateController spoilerState;

    /**
     * setState accepts only values in the range STATE_NONE to STATE_PLACEHOLDER; applyState maps
     * each one to a single visible child, and STATE_NONE chooses the GIF or thumbnail child from
     * the bean's isGif flag.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_GIF = 1;
    private static final int STATE_THUMB = 2;
    private static final int STATE_IMAGE = 3;
    private static final int STATE_PLACEHOLDER = 4;

    public PlayImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Gets a mime type from the path's extension through FileOpenUtil and matches "gif" anywhere
     * in it, ignoring case, so a type such as image/gif counts; an empty path or an empty mime
     * type returns false.
     */
    private boolean isGifFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        String ext = FileOpenUtil.getMimeType(filePath, FileOpenUtil.getExtension(filePath));
        return !TextUtils.isEmpty(ext) && ext.toLowerCase().contains("gif");
    }

    private void init(Context context) {
        this.context = context;
        displayState = new DisplayStateController();
        spoilerState = new SpoilerStateController();
        LayoutInflater.from(context).inflate(R.layout.layout_play_image, this);

        ButterKnife.bind(this);

        initListeners();
    }

    private void initListeners() {
        // While the spoiler is active, both load outcomes leave the blurred thumbnail on top;
        // otherwise a successful load shows the full image and a failure shows the placeholder.
        ssivPic.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoadError(Exception e) {
                displayState.setState(spoilerState.isSpoilerActive() ? STATE_THUMB : STATE_PLACEHOLDER);
            }

            @Override
            public void onImageLoaded() {
                displayState.setState(spoilerState.isSpoilerActive() ? STATE_THUMB : STATE_IMAGE);
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }

            @Override
            public void onRecycled() {

            }
        });
        // getPlayViewScale compares the current scale against this minimum.
        ssivPic.setMaxScale(10.0f);
        ssivPic.setMinScale(0.5f);

        // All four children share this handler. When lastIndex is 3 or 6, a tap on an active
        // spoiler only reveals it and returns; otherwise the tap pauses album media and hides the
        // comment input panel. When lastIndex is 5, the tap releases the file view. Any other
        // value does nothing.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImageBrowseState.getInstance().getLastIndex() == 3
                        || ImageBrowseState.getInstance().getLastIndex() == 6) {
                    if (context != null && context instanceof ImageBrowseActivity) {
                        if (spoilerState.isSpoilerActive()) {
                            spoilerState.setEnabled(true);
                            return;
                        }
                        ((ImageBrowseActivity) context).pauseAlbumMedia();
                        if (imageControlView != null && imageControlView.getAlbumBackView() != null
                                && imageControlView.getAlbumBackView().mCommentInputPanel != null) {
                            imageControlView.getAlbumBackView().mCommentInputPanel.hidePanel();
                        }
                    }
                } else if (ImageBrowseState.getInstance().getLastIndex() == 5) {
                    if (context != null && context instanceof ImageBrowseActivity) {
                        ((ImageBrowseActivity) context).releaseFileView();
                    }
                }
            }
        };
        ssivPic.setOnClickListener(clickListener);
        iv_standby.setOnClickListener(clickListener);
        mThumbView.setOnClickListener(clickListener);
        mGifImageView.setOnClickListener(clickListener);

        // Returns true in every branch so the long press is always consumed. The menu opens only
        // when the bean has a non-empty file path and the host activity is not finishing, and the
        // menu gets a null path unless that path is a regular file.
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (vpGestureView != null && vpGestureView.isDragging()) return true;
                //长按屏幕，弹出菜单操作
                if (!TextUtils.isEmpty(mediaBean.getFilePath()) && null != context &&
                        context instanceof Activity && !((Activity) context).isFinishing()) {
                    ImageBrowseMenu browseMenu = new ImageBrowseMenu(context);
                    String filePath = AppFileUtils.isRegularFile(mediaBean.getFilePath())
                            ? mediaBean.getFilePath()
                            : null;
                    browseMenu.show(2, mediaBean.getSourceType(), filePath, mediaBean.getMsg(), mGifImageView);
                }
                return true;
            }
        };
        mGifImageView.setOnLongClickListener(longClickListener);
        iv_standby.setOnLongClickListener(longClickListener);
        mThumbView.setOnLongClickListener(longClickListener);
        mGifImageView.setOnLongClickListener(longClickListener);
        ssivPic.setOnLongClickListener(longClickListener);

    }

    public void setImageControlView(BrowseBackViewHolder imageControlView) {
        this.imageControlView = imageControlView;
    }

    /**
     * Each call starts a new prepareMedia pass; a result still pending for an earlier bean is
     * dropped by the identity check there.
     */
    public void setMediaBean(VideoImageBean videoImageBean) {
        this.mediaBean = videoImageBean;
        prepareMedia();
    }

    public void setVpGestureView(VPGestureView vpGestureView) {
        this.vpGestureView = vpGestureView;
    }

    /**
     * Passing true makes isSpoilerActive return false, which reveals the image; passing false
     * brings the blur back when the bean qualifies.
     */
    public void setSpoilerEnabled(boolean enabled) {
        spoilerState.setEnabled(enabled);
    }

    /**
     * Created in loadUserPhoto and kept so onDetachedFromWindow can hand it to
     * FileTranslateHelper.attachListener under the user name key.
     */
    private FileDownloadListener downloadListener = null;

    /**
     * Decodes only the bounds (inJustDecodeBounds), so no pixel memory is allocated; the file
     * counts as valid when both reported dimensions are positive, and a missing or undecodable
     * file leaves them at -1.
     */
    private boolean isValidImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Only calls cancelTaskByKey with userName as the key. Nothing here starts a new download.
     */
    private static void retryDownload(VideoImageBean.PhotoUserInfo info) {
        FileTranslateHelper.cancelTaskByKey(info.userName);
    }

    /**
     * 设置显示状态，如果最终没有显示内容需要显示占位图
     **/
    private class DisplayStateController {
        /**
         * Volatile because setState can run on a background thread, for example from the
         * image-load callbacks, while applyState always runs on the main thread.
         */
        private volatile int state = STATE_NONE;

        /**
         * An out-of-range value or the same value leaves the field unchanged, but the current
         * state is still applied again. For example, setState(7) re-applies whatever state is
         * already stored. The call applies at once on the main thread and otherwise posts to it.
         */
        public void setState(int state) {
            if (this.state != state && state >= STATE_NONE && state <= STATE_PLACEHOLDER) {
                this.state = state;
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                applyState();
            } else {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        applyState();
                    }
                });
            }
        }

        /**
         * Every case sets visibility on all four children, so whatever was shown before is always
         * overridden.
         */
        private void applyState() {
            switch (state) {
                case STATE_NONE: {
                    if (mediaBean.getIsGif()) {
                        mGifImageView.setVisibility(VISIBLE);
                        mThumbView.setVisibility(GONE);
                        iv_standby.setVisibility(GONE);
                        ssivPic.setVisibility(GONE);
                    } else {
                        mGifImageView.setVisibility(GONE);
                        mThumbView.setVisibility(VISIBLE);
                        iv_standby.setVisibility(GONE);
                        ssivPic.setVisibility(GONE);
                    }
                    break;
                }
                case STATE_GIF: {
                    mGifImageView.setVisibility(View.VISIBLE);
                    mThumbView.setVisibility(GONE);
                    iv_standby.setVisibility(GONE);
                    ssivPic.setVisibility(GONE);
                    break;
                }
                case STATE_THUMB: {
                    mGifImageView.setVisibility(View.GONE);
                    mThumbView.setVisibility(VISIBLE);
                    iv_standby.setVisibility(GONE);
                    ssivPic.setVisibility(GONE);
                    break;
                }
                case STATE_IMAGE: {
                    mGifImageView.setVisibility(View.GONE);
                    mThumbView.setVisibility(View.GONE);
                    iv_standby.setVisibility(GONE);
                    ssivPic.setVisibility(VISIBLE);
                    break;
                }
                case STATE_PLACEHOLDER: {
                    mGifImageView.setVisibility(View.GONE);
                    mThumbView.setVisibility(View.GONE);
                    iv_standby.setVisibility(View.VISIBLE);
                    ssivPic.setVisibility(View.GONE);
                    break;
                }
            }
        }

    }

    /**
     * 控制缩略图高斯模糊状态
     **/
    private class SpoilerStateController {
        /**
         * Starts false, so a qualifying bean stays blurred until it is revealed.
         */
        private volatile boolean enabled = false;

        /**
         * The conditions short-circuit, so imageControlView is reached only for a non-null bean
         * with source type 3, and only when nothing has been revealed.
         */
        public boolean isSpoilerActive() {
            return !enabled &&
                    mediaBean != null &&
                    mediaBean.getSourceType() == 3 &&
                    imageControlView.getAlbumBackView() != null &&
                    imageControlView.getAlbumBackView().isSpoilerMedia(mediaBean);
        }

        /**
         * For a GIF, only the GIF view's blur changes and the display state is left alone. For a
         * still image, the zoom is reset and the thumbnail is forced while the spoiler is active;
         * otherwise the full image view is shown.
         */
        public void setEnabled(boolean spoilerEnabled) {
            this.enabled = spoilerEnabled;
            boolean enable = isSpoilerActive();
            if (mediaBean.getIsGif()) {
                mGifImageView.setSpoilerState(enable);
            } else {
                mThumbView.setSpoilerState(enable);
                if (enable) {
                    ssivPic.resetScaleAndCenter();//确保显示缩略图高斯模糊，则需要隐藏大图
                    displayState.setState(STATE_THUMB);
                } else {
                    displayState.setState(STATE_IMAGE);
                }
            }
        }
    }

    /**
     * Sets visibility directly without going through DisplayStateController, so the stored state
     * keeps whatever loadMedia set before this call. Every branch renders into ssivPic and then
     * hides iv_standby again.
     */
    private void showPlaceholder() {
        mGifImageView.setVisibility(View.GONE);
        iv_standby.setVisibility(View.VISIBLE);
        ssivPic.setVisibility(View.VISIBLE);

        // A positive default icon is used as a drawable resource id and takes priority over the
        // placeholder bytes.
        if (mediaBean.getDefaultIcon() > 0) {
            ssivPic.setImage(ImageSource.resource(mediaBean.getDefaultIcon()));
            iv_standby.setVisibility(View.GONE);
        } else {
            boolean opasLoaded = false;
            if (mediaBean.getPlaceHolderPic() != null) {
                // decodeByteArray returns null for bytes it cannot decode, which falls through to
                // the generic unknown-media drawable.
                Bitmap opasBitmap = BitmapFactory.decodeByteArray(mediaBean.getPlaceHolderPic(), 0, mediaBean.getPlaceHolderPic().length);
                if (opasBitmap != null) {
                    ssivPic.setImage(ImageSource.bitmap(opasBitmap));
                    opasLoaded = true;
                }
            }
            if (!opasLoaded) {
                ssivPic.setImage(ImageSource.bitmap(BitmapLoader.decodeResource(R.drawable.media_unknown_place_holder)));
            }
            iv_standby.setVisibility(View.GONE);
        }

        if (mediaBean != null) {
            // Marks the record as invalid whenever the placeholder is shown.
            mediaBean.setMediaInvalid(true);//这条记录有异常(可能是下载失败,也可能是图片已损坏)
        }
    }

    /**
     * GIFs play straight from imagePath, and when that is not a regular file the placeholder is
     * shown. Still images show the thumbnail first; the switch to the full image then comes from
     * ssivPic's onImageLoaded callback. If imagePath is not a regular file, ssivPic is never
     * loaded, so the thumbnail state stays.
     */
    private void loadMedia() {
        if (mediaBean == null) return;
        if (mediaBean.getIsGif()) {
            displayState.setState(STATE_GIF);
            if (AppFileUtils.isRegularFile(imagePath)) {
                mGifImageView.setImage(imagePath, spoilerState.isSpoilerActive());
                if (imageControlView != null && imageControlView.getFileBackView() != null) {
                    imageControlView.getFileBackView().showSaveButton();
                    if (imageControlView.getFileBackView().getBrowseDownloadView() != null) {
                        imageControlView.getFileBackView().getBrowseDownloadView().setVisibility(GONE);
                    }
                }
            } else {
                showPlaceholder();
            }
        } else {
            // A lastIndex of 2 sends still images down the user-photo path instead of the
            // thumbnail path.
            if (ImageBrowseState.getInstance().getLastIndex() == 2) {
                loadUserPhoto(imagePath);
            } else {
                displayState.setState(STATE_THUMB);
                boolean enable = spoilerState.isSpoilerActive();
                // While the spoiler is active, the thumbnail is set even when thumbPath is not a
                // regular file or is null, so the blurred view is always given a call.
                if (enable || AppFileUtils.isRegularFile(thumbPath)) {
                    mThumbView.setImage(thumbPath, enable);
                }
                if (AppFileUtils.isRegularFile(imagePath)) {
                    ssivPic.setImageFromPath(imagePath, iv_standby);
                }
            }
        }
    }

    /**
     * 加载用户图片
     **/
    private void loadUserPhoto(String imagePath) {
        // Nothing here calls displayState, so visibility follows ssivPic's load callbacks. With a
        // user id of 0 or less, the high-resolution path comes from the download record keyed by
        // user name, and only when that record's state is 3. Otherwise it comes from
        // HeadImageManager's cache for the current user. If no photo info exists, the generic
        // placeholder goes into ssivPic.
        VideoImageBean.PhotoUserInfo info = mediaBean.getUserPhotoBean();
        if (info != null) {
            String highHeadPhotoPath = null;
            if (info.userId <= 0L) {
                //没有用户id时，使用下载任务的path查找
                DownloadTask dt = FileTranslateHelper.getFileRecord(info.userName);
                if (dt != null && dt.getState() == 3) {
                    highHeadPhotoPath = dt.getSavePath();
                }
            } else {
                highHeadPhotoPath = HeadImageManager.getInstance().obtainStorageHeaderCachePathForCurrentUser(info.userId, info.userName);
            }
            if (AppFileUtils.isRegularFile(highHeadPhotoPath)) {
                // The passed-in low-resolution path fills the thumbnail while the high-resolution
                // file goes to ssivPic; decodeFile returns null when imagePath is missing or
                // undecodable, and that case schedules retryDownload on a background thread.
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                mThumbView.setImageBitmap(bm);
                ssivPic.setImageFromPath(highHeadPhotoPath, iv_standby);//使用SubsamplingScaleImageView显示图片
                if (bm == null) {
                    LogUtils.debug(logTag, "bad file");
                    ApplicationUtil.postToBg(() -> retryDownload(info));
                }
            } else {
                // Shows the low-resolution image while the high-resolution photo is downloaded
                // through the listener below.
                if (!TextUtils.isEmpty(imagePath)) {
                    ssivPic.setImageFromPath(imagePath, iv_standby);
                }
                downloadListener = new FileDownloadListener(true) {

                    @Override
                    public void onProgress(DownloadTask task, long total, long loaded, long cur_speed) {
                        if (imageControlView == null || imageControlView.getFileBackView() == null) {
                            return;
                        }

                        // The value is a ratio, not a percentage: 512 loaded of 1024 gives 0.5,
                        // which is passed to setProgress. The view is hidden only when the ratio
                        // is above 100; for example, a total of 0 with a positive loaded count
                        // gives positive infinity.
                        float progress = (float) loaded / total;
                        if (progress > 100) {
                            imageControlView.getFileBackView().getBrowseDownloadView().setVisibility(GONE);
                        } else {
                            imageControlView.getFileBackView().getBrowseDownloadView().setProgress(progress, true);
                        }
                    }

                    @Override
                    public void onSuccess(DownloadTask fileData) {
                        // A missing task or empty save path is only logged, and the progress view
                        // stays as it was.
                        if (fileData == null || TextUtils.isEmpty(fileData.getSavePath())) {
                            LogUtils.error(logTag, "downloadHighHeadPhoto onDownloadFileDecryptSuccessSwitch error fileData == null || fileData.fileCryptPath == null");
                            return;
                        }
                        if (imageControlView != null && imageControlView.getFileBackView() != null) {
                            imageControlView.getFileBackView().getBrowseDownloadView().setVisibility(GONE);
                        }
                        String imagePath = fileData.getSavePath();//保存的文件路径
                        if (AppFileUtils.isRegularFile(imagePath)) {
                            ssivPic.setImageFromPath(imagePath, iv_standby);
                            if (imageControlView != null && imageControlView.getFileBackView() != null) {
                                imageControlView.getFileBackView().showSaveButton();
                                // Records the downloaded file as the high-resolution path next to
                                // the save button.
                                imageControlView.getFileBackView().setHighPicPath(imagePath);
                            }
                        }
                    }

                    @Override
                    public void onFail(DownloadTask task, int errorCode, String message) {
                        if (imageControlView != null && imageControlView.getFileBackView() != null) {
                            imageControlView.getFileBackView().getBrowseDownloadView().setVisibility(GONE);
                        }
                        // Error code 1 skips the toast, but the failure is logged in every case.
                        if (errorCode != 1) {
                            PopTipUtils.showShortToast(message);
                        }
                        LogUtils.error(logTag, "downloadHighHeadPhoto onDownloadFileErrorSwitch: error " + message);
                    }
                };
                //重新下载大图
                HeadImageManager.getInstance().downloadHighHeadPhotoForCurrentUser(info.userId, info.userName, info.avatarUrl, downloadListener);
            }
        } else {
            ssivPic.setImage(ImageSource.bitmap(BitmapLoader.decodeResource(R.drawable.media_unknown_place_holder)));
        }
    }

    /**
     * Reads the EXIF rotation on a worker thread. Any exception is logged and leaves the degree at
     * 0, and the result is applied to ssivPic on the main thread.
     */
    private void setOrientation(String path) {
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                int degree = 0;
                try {
                    degree = ChatImageUtils.readExifRotation(path);
                } catch (Exception e) {
                    LogUtils.debug(logTag, e.getLocalizedMessage());
                }
                final int finalDegree = degree;
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ssivPic.setOrientation(finalDegree);
                    }
                });
            }
        };
        task.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (vpGestureView != null && vpGestureView.isDragging()) {
            mGifImageView.cancelLongPress();
            return true;
        }
        if (mediaBean.getIsGif() && ev.getAction() != ev.getActionMasked()) {
            mGifImageView.cancelLongPress();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取当前正在显示图片的真实尺寸
     */
    public ScaleState getImageViewRealShowSize() {
        // For a GIF, the size is the drawable's intrinsic size times the image-matrix scale:
        // 400x300 at scale 2.0 gives 800x600, and state.scale takes the X scale. Without a
        // drawable, a default ScaleState is returned. Other images delegate to ssivPic.
        ScaleState state = new ScaleState();
        if (mediaBean.getIsGif()) {
            Drawable drawable = mGifImageView.getDrawable();
            if (drawable != null) {
                float scaleX, scaleY;
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();

                Matrix m = mGifImageView.getImageMatrix();
                float[] values = new float[10];
                m.getValues(values);
                scaleX = values[Matrix.MSCALE_X];
                scaleY = values[Matrix.MSCALE_Y];
                state.scale = scaleX;
                state.width = (int) (width * scaleX);
                state.height = (int) (height * scaleY);
                state.translationX = mGifImageView.getTranslationX();
                state.translationY = mGifImageView.getTranslationY();
            }
        } else {
            state = ssivPic.getImageRealSize();
        }
        return state;
    }

    /**
     * 获取当前照片放大比例,返回1:1 or 0.1
     **/
    public float getPlayViewScale() {
        if (mediaBean.getIsGif()) {
            return 1.0f;
        }
        // Returns 0.1 once the zoom is more than 0.1 above the minimum: if getMinScale() returns
        // 0.5, a scale of 0.65 gives 0.1 and a scale of 0.55 gives 1.0.
        return ssivPic.getScale() > ssivPic.getMinScale() + 0.1 ? 0.1f : 1.0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the bean's references to its image and video views when this view leaves the
        // window.
        if (mediaBean != null) {
            mediaBean.setImageView(null);
            mediaBean.setVideoView(null);
        }
        if (mediaBean != null && mediaBean.getMsg() != null) {
            LogUtils.debug(logTag, "videoImageBean.isDeleted():" + mediaBean.isDeleted());
        }
        if (mediaBean != null && mediaBean.getUserPhotoBean() != null) {
            // Passes the listener created by loadUserPhoto, which may still be null, to
            // FileTranslateHelper under the user name key.
            FileTranslateHelper.attachListener(mediaBean.getUserPhotoBean().userName, downloadListener);
        }
    }

    public void prepareMedia(){
        if(mediaBean == null){
            return;
        }
        // A snapshot of the bean, so the background task works on one bean even if setMediaBean
        // replaces the field during the run.
        final VideoImageBean bean = mediaBean;
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                String img;
                String thumb;
                bean.setIsGif(isGifFile(bean.getFilePath()));
                // Path priority: first the face-detect blur file when blur is on and the file
                // exists, used as both image and thumbnail; then the edited image, also used for
                // both; then the original file with its own thumbnail. If none of these exists,
                // both paths are null.
                if (bean.getFaceDetectBean() != null
                        && bean.getFaceDetectBean().isBlurOn
                        && AppFileUtils.isRegularFile(bean.getFaceDetectBean().mBlurFilePath)) {
                    img = bean.getFaceDetectBean().mBlurFilePath;
                    // 需要模糊处理时统一显示模糊图片，缩略图待用
                    thumb = img;
                } else if (AppFileUtils.isRegularFile(bean.getmEditImagePath())) {
                    img = bean.getmEditImagePath();
                    thumb = img;
                } else if (AppFileUtils.isRegularFile(bean.getFilePath())) {
                    img = bean.getFilePath();
                    thumb = bean.getThumbPath();
                    // When the bean's thumbnail is not a regular file, a cached thumbnail is
                    // looked up for the current user and written back into the bean so later
                    // passes reuse it.
                    if (!AppFileUtils.isRegularFile(thumb)) {
                        File cachedFile = ChatImageUtils.getCachedThumbnail(CurrentUser.getUserId(), img);
                        if (cachedFile != null) {
                            thumb = cachedFile.getAbsolutePath();
                            bean.setThumbPath(thumb);//记录生成的缩略图路径
                        }
                    }
                } else {
                    img = null;
                    thumb = null;
                }

                final String finalImagePath = img;
                final String finalThumbPath = thumb;
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result when setMediaBean has replaced the bean while this task
                        // ran, so a slow pass cannot overwrite newer paths.
                        if (bean != mediaBean) {
                            return;
                        }
                        imagePath = finalImagePath;
                        thumbPath = finalThumbPath;
                        loadMedia();
                    }
                });
            }
        };
        task.start();
    }
}
