/*
 * Shows an image message as a centred ImageView sized by applySizes, with a 42dp progress
 * indicator centred over it and the ttl view in the top-left corner. Binding copies ttl data into
 * the helper and shows the thumbnail. updateViews then picks a local file, preferring the
 * thumbnail path over the original, and falls back to the thumbnail with a not-downloaded state
 * when neither exists. The load listener posts state changes back to the view's thread. A ready
 * path opens ImageBrowseActivity with a provider that reports this image's on-screen location.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.l;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.l.f.c_2;
import com.bumptech.glide.request.k.p;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.location.ImageLocation;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.location.ImageLocationProvider;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.util.CellFinder;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseManager;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.helper.attach.ImageAttachHelper;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.image.base.ImageLoadListener;
import com.dorlalor.im.chat.image.base.Pair2;
import com.dorlalor.im.chat.image.loader.ImageLoader;
import com.dorlalor.im.chat.image.loader.ThumbnailTransform;
import com.dorlalor.im.chat.image.loader.ImageSpec;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.setting.dataManager.SettingManager;

/*
 * 图像消息.
 */
public class ChatImageCell extends ChatAttachCell<ImageAttachHelper, ImageAttachment> implements AttachmentCell {

    private ImageView imageView;

    /**
     * Set by applySizes and 42dp square until then; used for the thumbnail-mode frame and the
     * minimum image height.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * The width the image view is measured to and the cell reports; 0 until applySizes runs.
     */
    private int imageWidth;

    public ChatImageCell(Context context) {
        super(context);
        this.viewWidth = this.viewHeight = DisplayUtils.dpToPx(42.0F);
    }

    /**
     * 图片在窗口中的位置与尺寸
     */
    public ImageLocation getLocation() {
        // Returns null when the cell has no helper.
        ImageAttachHelper attachHelper = getChatAttach();
        if (attachHelper == null) return null;
        int[] location = new int[2];
        imageView.getLocationInWindow(location);
        int width = imageWidth;
        // In thumbnail mode the frame is narrower than the view, so x shifts by half the
        // difference to centre it. A 300px view with a 126px frame moves x by 87 and reports width
        // 126.
        if (attachHelper.isThumbnailMode()) {
            location[0] += (imageView.getMeasuredWidth() - viewWidth) / 2;
            width = viewWidth;
        }
        // The height is the view's measured height in both modes.
        return new ImageLocation(location[0], location[1], width, imageView.getMeasuredHeight());
    }

    @Override
    Class<? extends FileAttachment> getTargetClass() {
        return ImageAttachment.class;
    }

    @Override
    protected void bindViews() {
        // Added after the image so the indicator and ttl view draw on top of it.
        addView(imageView);
        addView(progressView);
        addView(ttlView);
    }

    @Override
    protected boolean isMobileAutoDownload() {
        if (!super.isMobileAutoDownload()) return false;
        // The limit is the setting times 1024: a setting of 2 gives 2048, compared against
        // getSize().
        int sizeLimit = SettingManager.getInstance().getMobileImageSizeLimitMb() * 1024;
        boolean thresholdSet
                = message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamMobileImageAutoDownload() :
                SettingManager.getInstance().isPersonalMobileImageAutoDownload();
        // Without a thumbnail server id the full size must fit the limit; with one, only the
        // switch decides, whatever the size.
        if (TextUtils.isEmpty(getAttachment().getThumbServerId())) {
            return thresholdSet && getAttachment().getSize() <= sizeLimit;
        } else {
            return thresholdSet;
        }
    }

    @Override
    protected boolean isWifiAutoDownload() {
        // Same decision as the mobile case, using the Wi-Fi limit and switches.
        if (!super.isWifiAutoDownload()) return false;
        int sizeLimit = SettingManager.getInstance().getWifiImageSizeLimitMb() * 1024;
        boolean thresholdSet
                = message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamWifiImageAutoDownload() :
                SettingManager.getInstance().isPersonalWifiImageAutoDownload();
        if (TextUtils.isEmpty(getAttachment().getThumbServerId())) {
            return thresholdSet && getAttachment().getSize() <= sizeLimit;
        } else {
            return thresholdSet;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imageView != null && imageView.getVisibility() != GONE) {
            int width = imageView.getMeasuredWidth();
            int height = imageView.getMeasuredHeight();
            // The image and the indicator are both centred in the cell, so the indicator sits over
            // the middle of the image.
            int left = (getMeasuredWidth() - width) / 2;
            int top = (getMeasuredHeight() - height) / 2;
            imageView.layout(left, top, left + width, top + height);
        }
        if (progressView != null && progressView.getVisibility() != GONE) {
            int width = progressView.getMeasuredWidth();
            int height = progressView.getMeasuredHeight();
            int left = (getMeasuredWidth() - width) / 2;
            int top = (getMeasuredHeight() - height) / 2;
            progressView.layout(left, top, left + width, top + height);
        }
        if (ttlView != null && ttlView.getVisibility() != GONE) {
            // The ttl view keeps an 8dp inset from the top-left corner.
            int offset = BaseLayout.getDimenPx(R.dimen.dp_8);
            ttlView.layout(offset, offset,
                    offset + ttlView.getMeasuredWidth(), offset + ttlView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Height is at least 42dp so the indicator always fits; a 30dp offer becomes 42dp.
        height = Math.max(height, DisplayUtils.dpToPx(42.0F));
        if (imageView != null && imageView.getVisibility() != GONE) {
            // The image view gets exactly imageWidth by the adjusted height.
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            measureChild(imageView, widthMeasureSpec2, heightMeasureSpec2);
        }
        if (progressView != null && progressView.getVisibility() != GONE) {
            int progressSize =
                    MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(42.0F), MeasureSpec.EXACTLY);
            measureChild(progressView, progressSize, progressSize);
        }
        if (ttlView != null && ttlView.getVisibility() != GONE) {
            // The ttl view may take up to the screen width in both directions, so its content sets
            // its size.
            int size2 = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(),
                    MeasureSpec.AT_MOST);
            measureChild(ttlView, size2, size2);
        }
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected boolean isMobileAutoPlay() {
        // Unlike the auto-download checks, auto-play skips the base-class check and applies the
        // size limit even when a thumbnail server id is present.
        int sizeLimit = SettingManager.getInstance().getMobileImageSizeLimitMb() * 1024;
        boolean thresholdSet
                = message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamMobileImageAutoDownload() :
                SettingManager.getInstance().isPersonalMobileImageAutoDownload();
        return thresholdSet && getAttachment().getSize() <= sizeLimit;
    }

    @Override
    protected boolean isWifiAutoPlay() {
        int sizeLimit = SettingManager.getInstance().getWifiImageSizeLimitMb() * 1024;
        boolean thresholdSet
                = message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamWifiImageAutoDownload() :
                SettingManager.getInstance().isPersonalWifiImageAutoDownload();
        return thresholdSet && getAttachment().getSize() <= sizeLimit;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    protected void initView(@NonNull Context context) {
        imageView = new ImageView(getContext());
    }

    @Override
    protected void bindMessage(UIPreHandledMessage message, ImageAttachment content) {
        if (content == null) return;
        ImageAttachHelper helper = getChatAttach();
        if (helper == null) return;
        // Ttl and trigger time are copied only when the helper still holds 0 and the message has a
        // nonzero value, so a value already in the helper wins.
        if (helper.getTtl() == 0 && message.message.getTtl() != 0) {
            helper.setTtl(message.message.getTtl());
        }
        if (helper.getTriggerTtlTime() == 0 && message.message.getTriggerTTLTime() != 0) {
            helper.setTriggerTtlTime(message.message.getTriggerTTLTime());
        }
        // The ttl view is bound before the thumbnail check, so it updates even when there is no
        // thumbnail.
        ttlView.bind(helper);
        if (content.getThumbnail() == null) {
            // 无法显示缩略图
            return;
        }
        // 缩略图恒显示
        if (content.getThumbnail() != null) {
            // The thumbnail is requested at imageWidth by a height of at least 42dp, matching the
            // size used in updateViews.
            int imageHeight = Math.max(viewHeight, DisplayUtils.dpToPx(42.0F));
            ImageLoader.load(content.getThumbnail())
                    .b(new ImageLoader(content.getThumbnail().toString(), imageWidth, imageHeight))
                    .a(imageView);
        }
    }

    // 尝试本地资源，优先展示缩略图
    private Pair2<Boolean, String> pickLocalPath(@NonNull ImageAttachment attachment) {
        // 优先展示缩略图
        if (FileUtils.isFileExists(attachment.getThumbPath())) {
            // The boolean records whether the chosen file is the thumbnail; null means neither
            // file exists on disk.
            return Pair2.of(true, attachment.getThumbPath());
        } else if (FileUtils.isFileExists(attachment.getPath())) {
            // 其次展示原图
            return Pair2.of(false, attachment.getPath());
        } else {
            // 无可用本地资源，准备加载缩略图
            return null;
        }
    }

    @Override
    protected void updateViews(UIPreHandledMessage message, ImageAttachment attachment) {
        if (attachment == null) return;
        ImageAttachHelper helper = getChatAttach();
        if (helper == null) return;
        // Built only when a thumbnail exists. It is either passed into the loading chains below or
        // applied directly when no local file is found.
        l thumbRequest = null;
        if (attachment.getThumbnail() != null) {
            int layoutHeight = Math.max(viewHeight, DisplayUtils.dpToPx(42.0F));
            thumbRequest = ImageLoader.load(attachment.getThumbnail()).b(
                    new ImageLoader(attachment.getThumbnail().toString(),
                            imageWidth, layoutHeight)
            );
        }
        Pair2<Boolean, String> localPath = pickLocalPath(attachment);
        if (localPath == null) {
            // With no local file, the helper is marked neither loaded nor downloaded and the state
            // is refreshed. Only the thumbnail request, if any, is then shown.
            helper.setLoadedState(false, false);
            helper.setDownloadState(false, true);
            refreshState();
            if (thumbRequest != null) {
                thumbRequest.a(imageView);
            }
            return;
        }
        String path = localPath.second;
        // With the preview already loaded and animated images enabled, the path is loaded with the
        // img_bg colour and no listener, so the helper state is not changed.
        if (helper.isPreviewLoaded() && SettingManager.getInstance().isAnimatedImageEnabled()) {
            ImageLoader.load(path).e(R.color.img_bg).a(imageView);
        } else {
            // localPath.first is passed to the listener; its isThumbnail field later decides which
            // state a success sets.
            ImageLoadListener requestListener = new ImageLoadListener(localPath.first) {
                @Override
                public boolean a(@Nullable GlideException e, Object model,
                                                    p<Drawable> target,
                                                    boolean isFirstResource) {
                    // 加载失败
                    ChatImageCell.this.post(() -> {
                        // Runs later via post, so the helper is fetched again at that time and
                        // skipped when null; otherwise the message is marked failed.
                        ImageAttachHelper helper = ChatImageCell.this.getChatAttach();
                        if (helper == null) return;
                        helper.setMessageStatus(MsgStatusEnum.fail.getValue(), true);
                        ChatImageCell.this.refreshState();
                    });
                    return false;
                }

                @Override
                public boolean a(Drawable resource, Object model,
                                                      p<Drawable> target, DataSource dataSource,
                                                      boolean isFirstResource) {
                    // 加载图像成功
                    if (ChatImageCell.this.isMessageInvalid()) return true;
                    // An invalid message returns true before posting, so no state is changed for
                    // it.
                    ChatImageCell.this.post(() -> {
                        ImageAttachHelper helper = ChatImageCell.this.getChatAttach();
                        if (helper == null) return;
                        // When animated images are disabled and the drawable is a c_2, stop is
                        // called on it.
                        if (resource instanceof c_2 &&
                                !SettingManager.getInstance().isAnimatedImageEnabled()) {
                            ((c_2) resource).stop();
                        }
                        // A thumbnail file sets the loaded state, while the original sets the
                        // downloaded state.
                        if (isThumbnail) {
                            helper.setLoadedState(true, true);
                        } else {
                            helper.setDownloadState(true, true);
                        }
                        ChatImageCell.this.refreshState();
                    });
                    return false;
                }
            };
            // 缩略图专用加载
            if (helper.isThumbnailMode()) {
                // Thumbnail mode adds a ThumbnailTransform sized imageWidth by at least 42dp and
                // an explicit viewWidth by viewHeight size. The other branch passes neither.
                int layoutHeight = Math.max(viewHeight, DisplayUtils.dpToPx(42.0F));
                ImageLoader.manager()
                        .a(path)
                        .b(thumbRequest)
                        .b(new ThumbnailTransform(path, imageWidth, layoutHeight))
                        .a(requestListener)
                        .a(viewWidth, viewHeight)
                        .a(com.bumptech.glide.load.l.d.c_2.c(500))
                        .a(imageView);
            } else {
                // 原始像素为准则加载
                ImageLoader.manager()
                        .a(path)
                        .a(requestListener)
                        .b(thumbRequest)
                        .a(com.bumptech.glide.load.l.d.c_2.c(500))
                        .a(imageView);
            }
        }
    }

    @Override
    protected void onAttachPathReady(UIPreHandledMessage message, String attachPath) {
        // The browse source is set before the activity starts.
        ImageBrowseManager.getInstance().setBrowseSource(1);
        ImageBrowseActivity.start(getContext(), this.message.message, imageView,
                new ImageLocationProvider() {
                    @Override
                    public ImageLocation findLocation(Object file) {
                        // The provider looks up the cell for the given file and returns its
                        // location, or null when that cell is not an image cell.
                        ChatAttachCell itemView =
                                CellFinder.findCell(file, true);
                        if (itemView instanceof ChatImageCell) {
                            return ((ChatImageCell) itemView).getLocation();
                        }
                        return null;
                    }
                });
    }

    @Override
    public void applySizes(ImageSpec.CellInfo cellInfo, ImageSpec.ImageDimension imageSize) {
        // imageWidth drives measuring and loading, while viewWidth and viewHeight drive the
        // thumbnail frame and the reported location.
        this.viewWidth = cellInfo.viewWidth;
        this.viewHeight = cellInfo.viewHeight;
        this.imageWidth = imageSize.width;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }
}
