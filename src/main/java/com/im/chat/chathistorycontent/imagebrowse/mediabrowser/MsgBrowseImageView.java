/*
 * Image viewer for one media message. It picks the downloaded original file when there is one and
 * the thumbnail otherwise, then shows GIFs in a plain ImageView and other images in a subsampling
 * zoom view. Image decoding runs through an async bounds check. For an oversized image it builds
 * or reuses a temporary thumbnail and shows it while the full image loads, applying the EXIF
 * rotation. The two path flags set in getValidPath decide later whether new thumbnail paths are
 * accepted and whether the stored thumbnail is tried first. Taps on either view toggle the mask.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview.ImageThumbView;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.BitmapLoader;
import com.im.common.media.ImageLoader;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.im.common.widget.subscaleview.ScaleState;
import com.im.common.widget.subscaleview.SubsamplingScaleImageView;

import function.EditorAction;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MsgBrowseImageView extends MsgBrowseContentView {

    /**
     * Compile-time-only marker grouping the int values stored in imageType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageType {
        int NORMAL_IMAGE = 1;
        int GIF = 2;
    }

    @BindView(R.id.iv_thumbview)
    ImageThumbView ivThumb;
    @BindView(R.id.subsample_view)
    SubsamplingScaleImageView ssivPic;
    @BindView(R.id.iv_gif)
    ImageView ivGif;

    /**
     * Set to NORMAL_IMAGE in the constructor, then replaced on each refresh from the MIME type of
     * the chosen path.
     */
    private int imageType;
    private final String logTag2 = MsgBrowseImageView.class.getSimpleName();
    /**
     * Both flags hold the isRegularFile result for the current file path and thumbnail path, as
     * computed in getValidPath.
     */
    private boolean filePathInvalid;
    private boolean thumbPathInvalid;
    /**
     * Suffix appended to the full image path, so "/x/p.jpg" gets the generated thumbnail
     * "/x/p.jpgtmp_image_thumb".
     */
    private final String tempThumbName = "tmp_image_thumb";

    public MsgBrowseImageView(@NonNull Context context) {
        super(context);
        imageType = ImageType.NORMAL_IMAGE;
    }

    public boolean isGif() {
        return imageType == ImageType.GIF;
    }

    public boolean isNormalImage() {
        return imageType == ImageType.NORMAL_IMAGE;
    }

    @Override
    public void initView(Context context) {
        // The layout is inflated into this view, so ButterKnife binds against this view and fills
        // the three @BindView fields through the generated binding.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_mediamsg_image_view, this);
        ButterKnife.bind(root);
        // Allows zooming from half size up to 30 times.
        ssivPic.setMaxScale(30.0f);
        ssivPic.setMinScale(0.5f);
        initListeners();
    }

    @Override
    public void resetOrientation() {
        if (ssivPic != null) {
            ssivPic.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);
        }
    }

    @Override
    public boolean isZoomedIn() {
        if (isGif()) {
            return false;
        }
        // Not zoomed while the scale is within 0.1 of the minimum. For example, with minScale 0.5
        // a scale of 0.55 maps to 1.0f and returns false, while a scale of 1.0 maps to 0.1f and
        // returns true. GIFs always report false.
        return (ssivPic.getScale() <= ssivPic.getMinScale() + 0.1 ? 1.0f : 0.1f) != 1.0f;
    }

    /**
     * 缩略图拿到有效的地址后重新刷新UI状态
     */

    @Override
    public void setMediaPath(String path, boolean thumb) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        boolean needRefresh = true;

        // A new thumbnail path is accepted only while thumbPathInvalid is false; when the last
        // refresh found the thumbnail path to be a regular file, the path is dropped and nothing
        // is redrawn.
        if (thumb) {
            if (!thumbPathInvalid) {
                videoImageBean.setThumbPath(path);
            } else {
                needRefresh = false;
            }
        } else {
            // The comparison ignores case, so "/a/B.jpg" replacing "/a/b.jpg" counts as the same
            // file and causes no refresh.
            if (TextUtils.isEmpty(videoImageBean.getFilePath()) || !path.equalsIgnoreCase(videoImageBean.getFilePath())) {
                videoImageBean.setFilePath(path);
            } else {
                needRefresh = false;
            }
        }

        if (needRefresh) {
            refreshImageView();
        }

    }

    @Override
    public void setData(VideoImageBean vo) {
        if (vo == null) {
            return;
        }
        // The base setData may already fill the thumbnail or file path from finished tasks, so the
        // refresh that follows can show them at once.
        super.setData(vo);
        refreshImageView();
    }

    /**
     * 刷新。
     */
    private void refreshImageView() {
        // An empty result means neither path was usable, and a placeholder is shown instead.
        String path = getValidPath();
        if (!TextUtils.isEmpty(path)) {
            updateImageType(path);
            // GIF mode hides both the thumbnail and the zoom view; other images show the thumbnail
            // under the zoom view until onImageLoaded hides it.
            if (isGif()) {
                videoImageBean.setIsGif(true);
                ivThumb.setVisibility(View.GONE);
                ssivPic.setVisibility(View.GONE);
                ivGif.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().
                        loadGifInto(path, ivGif, true, false);
            } else {
                ivThumb.setVisibility(View.VISIBLE);
                ivGif.setVisibility(View.GONE);
                ssivPic.setVisibility(View.VISIBLE);
                loadImage(path);
            }
        } else {
            showImageOrPlaceholder();
        }
    }

    private void loadImage(String path) {
        // The callback works with files and bitmaps directly and posts every view change to this
        // view's queue.
        MediaBrowseUtils.decodeImageBoundsAsync(path, new EditorAction<MediaBrowseUtils.ImageBounds, Object>() {
            private void applyImage(int orientation, String imagePath) {
                MsgBrowseImageView.this.ssivPic.setOrientation(orientation);
                MsgBrowseImageView.this.ssivPic.setImageFromPath(imagePath, null);
            }

            private void showPlaceholder() {
                MsgBrowseImageView.this.showImageOrPlaceholder();
            }

            @Override
            public Object invoke(MediaBrowseUtils.ImageBounds imageBounds) {
                // If the bounds cannot be decoded, no image is loaded; only the placeholder is
                // posted.
                if (!imageBounds.decoded) {
                    MsgBrowseImageView.this.post(() -> showPlaceholder());
                    return null;
                }

                if (imageBounds.oversized) {
                    // 超大图片使用缩略图
                    Bitmap bitmap = null;
                    // The stored thumbnail is tried first only when both flags are true, and only
                    // if it is not oversized itself.
                    if (MsgBrowseImageView.this.filePathInvalid && MsgBrowseImageView.this.thumbPathInvalid) {
                        // 使用缩略图
                        Bitmap thumb = MediaBrowseUtils.decodeImageBounds(videoImageBean.getThumbPath()).oversized ?
                                null : BitmapFactory.decodeFile(videoImageBean.getThumbPath());
                        if (thumb != null) {
                            bitmap = thumb;
                        }
                    }

                    // 如果缩略图无效，就生成一个并保存到文件
                    if (bitmap == null) {
                        String newThumbPath = path + tempThumbName;
                        // A temporary thumbnail left by an earlier run is reused if it decodes and
                        // is not oversized. Otherwise a bitmap is loaded from the full image and
                        // saved as JPEG under that name.
                        MediaBrowseUtils.ImageBounds ib = MediaBrowseUtils.decodeImageBounds(newThumbPath);
                        if (ib.decoded && !ib.oversized) {
                            // 已存在临时缩略图
                            bitmap = BitmapFactory.decodeFile(newThumbPath);
                        } else {
                            bitmap = ChatImageUtils.loadBitmap(path, 0);
                            if (bitmap != null) {
                                BitmapUtils.compressAndSave(bitmap, newThumbPath, false, Bitmap.CompressFormat.JPEG);
                            }
                        }
                        // 把生成的预览图路径设置为缩略图路径
                        videoImageBean.setThumbPath(newThumbPath);
                    }
                    // The thumbnail bitmap is shown before the full image is handed to the zoom
                    // view, which tiles large images itself.
                    setThumbBitmap(bitmap);
                }
                // The full image is loaded only if the file still exists; the EXIF rotation is
                // read first so the orientation is set before the image.
                if (new File(path).exists()) {
                    int exifDegree = readExifOrientation(path);
                    MsgBrowseImageView.this.post(() -> applyImage(exifDegree, path));
                }
                return null;
            }
        });
    }

    private String getValidPath() {
        // The file path is returned when it is a regular file; in every other case the thumbnail
        // path is returned, even if it is empty or not a file.
        filePathInvalid = AppFileUtils.isRegularFile(videoImageBean.getFilePath());

        String temp = videoImageBean.getFilePath();

        thumbPathInvalid = AppFileUtils.isRegularFile(videoImageBean.getThumbPath());
        String path = filePathInvalid ? temp : videoImageBean.getThumbPath();
        return path;
    }

    private void updateImageType(String path) {
        String mimeType = FileOpenUtil.getMimeType(path, FileOpenUtil.getExtension(path));
        // The type is chosen by MIME type, not by file extension: only a non-empty MIME containing
        // "gif" selects GIF, and everything else, including an unknown MIME, is a normal image.
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("gif")) {
            imageType = ImageType.GIF;
        } else {
            imageType = ImageType.NORMAL_IMAGE;
        }
    }

    private int readExifOrientation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        int orientation = 0;
        // Any exception while reading the EXIF data is logged and treated as no rotation (0).
        try {
            // 读取EXIF信息
            orientation = ChatImageUtils.readExifRotation(path);
        } catch (Exception e) {
            LogUtils.debug(logTag2, e.getLocalizedMessage());
        }
        return orientation;
    }

    private void showImageOrPlaceholder() {
        // Uses a bean-specific placeholder bitmap when one exists, otherwise the generic
        // unknown-media drawable.
        Bitmap bitmap = MediaBrowseUtils.getPlaceHolderBitmap(videoImageBean);

        if (bitmap != null) {
            ssivPic.setImage(ImageSource.bitmap(bitmap));
        } else {
            ssivPic.setImage(ImageSource.bitmap(BitmapLoader.decodeResource(R.drawable.media_unknown_place_holder)));
        }
    }

    private void setThumbBitmap(Bitmap thumb) {
        // Skipped when the thumbnail view is hidden, as in GIF mode or after onImageLoaded, so a
        // late thumbnail cannot cover the full image.
        if (thumb != null && ivThumb.getVisibility() == View.VISIBLE) {
            post(() -> showThumbBitmap(thumb));
        }
    }

    private void showThumbBitmap(Bitmap thumb) {
        ivThumb.setImageBitmap(thumb);
    }

    private void initListeners() {
        ssivPic.setOnClickListener(v -> onSsivClick(v));
        ivGif.setOnClickListener(v -> onGifClick(v));
        ssivPic.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onPreviewReleased() {

            }

            // Once the full image is ready, the thumbnail underneath is hidden for good until
            // refreshImageView shows it again.
            @Override
            public void onImageLoaded() {
                ivThumb.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onRecycled() {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });
    }

    private void onGifClick(View v) {
        maskView.toggleVisibility();
    }

    /**
     * 点击图片背景, 或者点击图片本身
     */
    private void onSsivClick(View v) {
        maskView.toggleVisibility();
    }

    @Override
    public ScaleState getViewRealShowSize() {
        ScaleState rect = new ScaleState();
        // Returns the zoom view's own size data.
        return ssivPic.getImageRealSize();
    }
}
