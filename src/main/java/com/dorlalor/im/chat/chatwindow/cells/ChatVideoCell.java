/*
 * Shows a video message as a thumbnail, with a progress view centered over it and a ttl view in
 * the top-left corner. applyLayoutParams stores the sizes that onMeasure, the thumbnail loads and
 * getLocation read later, so it has to run before measuring; until then maxWidth and the image
 * sizes are 0. A thumbnail file on disk is preferred, with the thumbnail bytes carried in the
 * attachment as the fallback. Load results are written back to the VideoAttachHelper before
 * refreshState redraws the cell. Once the attachment path is ready, ImageBrowseActivity is started
 * with a provider that finds the matching cell again to report where its thumbnail sits in the
 * window.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.l.d.c_2;
import com.bumptech.glide.request.k.p;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseManager;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.location.ImageLocation;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.location.ImageLocationProvider;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.util.CellFinder;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.dorlalor.im.chat.chatwindow.helper.attach.AttachHelper;
import com.dorlalor.im.chat.chatwindow.helper.attach.VideoAttachHelper;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.image.listener.ImageLoadListener;
import com.dorlalor.im.chat.image.loader.ImageLoader;
import com.dorlalor.im.chat.image.loader.ImageSpec;
import com.dorlalor.im.chat.image.loader.ThumbnailTransform;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.setting.dataManager.SettingManager;

public class ChatVideoCell extends ChatAttachCell<VideoAttachHelper, VideoAttachment> implements AttachmentCell {

    /**
     * Created in initView and added first in bindViews, so it is drawn beneath the progress and
     * ttl views.
     */
    private ImageView thumbnailView;

    /**
     * Set only by applyLayoutParams: imageWidth is the cell info width raised to at least 164dp,
     * imageHeight is the cell info height, and maxWidth is the cell's own dimension width. All
     * three stay 0 until that call.
     */
    private int imageWidth;
    private int imageHeight;
    private int maxWidth;

    public ChatVideoCell(Context context) {
        super(context);
    }

    @Override
    Class<? extends FileAttachment> getTargetClass() {
        return VideoAttachment.class;
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Returns null when no helper is bound. Otherwise it starts from the thumbnail's window
     * position with width maxWidth, and the height is always the view's measured height.
     */
    public ImageLocation getLocation() {
        VideoAttachHelper chatAttach = getChatAttach();
        if (chatAttach == null) {
            return null;
        }
        int[] location = new int[2];
        thumbnailView.getLocationInWindow(location);
        int width = maxWidth;
        // For original-size videos the width becomes imageWidth and x moves right by half the
        // spare space, e.g. a 600px wide view showing a 400px image gives x + 100 and width 400.
        if (chatAttach.isOriginalSize()) {
            location[0] += (thumbnailView.getMeasuredWidth() - (width = imageWidth)) / 2;
        }
        return new ImageLocation(location[0], location[1], width,
                thumbnailView.getMeasuredHeight());
    }

    @Override
    protected void bindViews() {
        addView(thumbnailView);
        addView(progressView);
        addView(ttlView);
    }

    /**
     * Allowed only when the base check passes, the team or single-chat mobile setting matching the
     * session type is on, and the attachment size is at most the limit setting times 1024. For
     * example, a limit of 20 gives 20480, so a size of 30000 returns false.
     */
    @Override
    protected boolean isMobileAutoDownload() {
        if (!super.isMobileAutoDownload()) {
            return false;
        }
        int limit = SettingManager.getInstance().getMobileAutoDownloadLimit() * 1024;
        return (message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamMobileAutoDownload() :
                SettingManager.getInstance().isSingleMobileAutoDownload())
                && getAttachment().getSize() <= limit;
    }

    /**
     * Same rule as isMobileAutoDownload, using the Wi-Fi switches and the Wi-Fi limit instead.
     */
    @Override
    @CallSuper
    protected boolean isWifiAutoDownload() {
        if (!super.isWifiAutoDownload()) {
            return false;
        }
        int limit = SettingManager.getInstance().getWifiAutoDownloadLimit() * 1024;
        return (message.message.getSessionTypeEnum() == SessionTypeEnum.Team ?
                SettingManager.getInstance().isTeamWifiAutoDownload() :
                SettingManager.getInstance().isSingleWifiAutoDownload())
                && getAttachment().getSize() <= limit;
    }

    /**
     * Centers the thumbnail and the progress view in the cell, e.g. a 400px thumbnail in a 600px
     * cell gets left 100. The ttl view is pinned to the top-left corner, inset by dp_8 on both
     * sides, and null or GONE children are skipped.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (thumbnailView != null && thumbnailView.getVisibility() != GONE) {
            final int width = thumbnailView.getMeasuredWidth();
            final int height = thumbnailView.getMeasuredHeight();
            final int left = (getMeasuredWidth() - width) / 2;
            final int top = (getMeasuredHeight() - height) / 2;
            thumbnailView.layout(left, top, left + width, top + height);
        }

        if (progressView != null && progressView.getVisibility() != GONE) {
            final int width = progressView.getMeasuredWidth();
            final int height = progressView.getMeasuredHeight();
            final int left = (getMeasuredWidth() - width) / 2;
            final int top = (getMeasuredHeight() - height) / 2;
            progressView.layout(left, top, left + width, top + height);
        }

        if (ttlView != null && ttlView.getVisibility() != GONE) {
            int textPadding = BaseLayout.getDimenPx(R.dimen.dp_8);
            final int width = ttlView.getMeasuredWidth();
            final int height = ttlView.getMeasuredHeight();
            ttlView.layout(textPadding, textPadding, textPadding + width, textPadding + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The thumbnail is forced to exactly maxWidth by the cell height, the progress view to a
        // fixed 42dp square, and the ttl view may use up to the screen width in either direction.
        int limitSize = MeasureSpec.getSize(widthMeasureSpec);
        if (limitSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        limitSize = MeasureSpec.getSize(heightMeasureSpec);
        // The parent's height is raised to at least the progress view's 42dp, e.g. a 30px spec on
        // a device where 42dp is 126px yields 126.
        limitSize = Math.max(limitSize, DisplayUtils.dp2px(42.0F));

        if (thumbnailView != null && thumbnailView.getVisibility() != GONE) {
            int viewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            int viewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(limitSize, MeasureSpec.EXACTLY);
            measureChild(thumbnailView, viewWidthMeasureSpec, viewHeightMeasureSpec);
        }
        if (progressView != null && progressView.getVisibility() != GONE) {
            int progressSpec = DisplayUtils.dp2px(42.0F);
            int progressWidthMeasureSpec = MeasureSpec.makeMeasureSpec(progressSpec, MeasureSpec.EXACTLY);
            int progressHeightMeasureSpec = MeasureSpec.makeMeasureSpec(progressSpec, MeasureSpec.EXACTLY);
            measureChild(progressView, progressWidthMeasureSpec, progressHeightMeasureSpec);
        }
        if (ttlView != null && ttlView.getVisibility() != GONE) {
            int progressSpec = DisplayUtils.getScreenWidth();
            int progressWidthMeasureSpec = MeasureSpec.makeMeasureSpec(progressSpec, MeasureSpec.AT_MOST);
            int progressHeightMeasureSpec = MeasureSpec.makeMeasureSpec(progressSpec, MeasureSpec.AT_MOST);
            measureChild(ttlView, progressWidthMeasureSpec, progressHeightMeasureSpec);
        }
        int imageWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        int imageHeightMeasureSpec = MeasureSpec.makeMeasureSpec(limitSize, MeasureSpec.EXACTLY);
        setMeasuredDimension(imageWidthMeasureSpec, imageHeightMeasureSpec);
    }

    @Override
    public void reset() {
        VideoAttachHelper.clear(thumbnailView);
        super.reset();
    }

    @Override
    protected void initView(@NonNull Context context) {
        // FIT_CENTER keeps the thumbnail's aspect ratio inside the exact size that onMeasure gives
        // the view.
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean isAudio() {
        return false;
    }

    @Override
    protected void bindThumbnail(UIPreHandledMessage message, VideoAttachment item) {
        // Does nothing without a helper. The message's ttl and trigger time are copied onto the
        // helper only while the helper's value is still 0, so a value already on the helper wins
        // over the message.
        AttachHelper chatAttach = (VideoAttachHelper) getChatAttach();
        if (chatAttach == null) {
            return;
        }
        if (chatAttach.getTtl() == 0 && message.message.getTtl() != 0) {
            chatAttach.setTtl(message.message.getTtl());
        }
        if (chatAttach.getTriggerTtlTime() == 0 && message.message.getTriggerTTLTime() != 0) {
            chatAttach.setTriggerTtlTime(message.message.getTriggerTTLTime());
        }
        ttlView.bind(chatAttach);

        // Only a non-empty byte array is loaded. The ImageLoader is keyed by the Base64 text of
        // the bytes and sized maxWidth by imageHeight, with the height raised to at least 42dp.
        if (item.getThumbnail() != null && item.getThumbnail().length > 0) {
            int viewHeightMeasureSpec = Math.max(imageHeight, DisplayUtils.dp2px(42.0F));
            VideoAttachHelper.load(item.getThumbnail())
                    .b(new ImageLoader(Base64.encodeToString(item.getThumbnail(), 0), maxWidth, viewHeightMeasureSpec))
                    .a(thumbnailView);
        }
    }

    @Override
    protected boolean isVideoPreviewEnabled() {
        return true;
    }

    @Override
    protected void loadVideoThumbnail(UIPreHandledMessage message, VideoAttachment item) {
        VideoAttachHelper chatAttach = getChatAttach();
        if (chatAttach == null) {
            return;
        }
        // Both callbacks post their work to the view's thread and read the helper again there,
        // because the cell may have lost its helper by the time the task runs. Each one records
        // whether the thumbnail loaded and then calls refreshState; failure returns true and
        // success returns false.
        ImageLoadListener loadListener = new ImageLoadListener(true) {
            @Override
            public boolean a(@Nullable GlideException e, Object model, p<Drawable> target,
                             boolean isFirstResource) {
                ChatVideoCell.this.post(() -> {
                    AttachHelper chatAttach = (VideoAttachHelper) ChatVideoCell.this.getChatAttach();
                    if (chatAttach == null) {
                        return;
                    }
                    chatAttach.setThumbLoaded(false, true);
                    ChatVideoCell.this.refreshState();
                });
                return true;
            }

            @Override
            public boolean a(Drawable resource, Object model, p<Drawable> target,
                             DataSource dataSource, boolean isFirstResource) {
                ChatVideoCell.this.post(() -> {
                    AttachHelper chatAttach = (VideoAttachHelper) ChatVideoCell.this.getChatAttach();
                    if (chatAttach == null) {
                        return;
                    }
                    chatAttach.setThumbLoaded(true, true);
                    ChatVideoCell.this.refreshState();
                });
                return false;
            }
        };
        // Fallback request built from the embedded thumbnail bytes. Unlike in bindThumbnail, an
        // empty array still builds it; the request stays null only when there are no bytes.
        com.bumptech.glide.l glideRequest = null;
        if (item.getThumbnail() != null) {
            int viewHeightMeasureSpec = Math.max(imageHeight, DisplayUtils.dp2px(42.0F));
            glideRequest = VideoAttachHelper.load(item.getThumbnail())
                    .b(new ImageLoader(item.getThumbnail().toString(),
                            maxWidth, viewHeightMeasureSpec));
        }
        // A thumbnail file on disk takes priority, with the byte request chained in as well.
        // Original-size videos also get a ThumbnailTransform bounded by maxWidth and the
        // 42dp-minimum height, and imageWidth and imageHeight are passed to the request.
        if (FileUtils.isFileExist(item.getThumbPath())) {
            if (chatAttach.isOriginalSize()) {
                int viewHeightMeasureSpec = Math.max(imageHeight, DisplayUtils.dp2px(42.0F));
                VideoAttachHelper.load(item.getThumbPath())
                        .a(loadListener)
                        .b(glideRequest)
                        .a(c_2.c(500))
                        .b(new ThumbnailTransform(item.getThumbPath(), maxWidth, viewHeightMeasureSpec))
                        .a(imageWidth, imageHeight)
                        .a(thumbnailView);
            } else {
                VideoAttachHelper.load(item.getThumbPath())
                        .a(loadListener)
                        .b(glideRequest)
                        .a(c_2.c(500))
                        .a(thumbnailView);
            }
        } else {
            // Without a thumbnail file the helper is marked as not loaded, and the byte request,
            // if there is one, is handed the thumbnail view.
            chatAttach.setThumbLoaded(false, false);
            if (glideRequest != null) {
                glideRequest.a(thumbnailView);
            }
        }

        // File state follows whether the video itself is on disk. When it is missing,
        // checkDownloading runs before the flag is set and the refresh happens, so the refresh
        // reflects its result.
        if (FileUtils.isFileExist(item.getPath())) {
            chatAttach.setFileLoaded(true, true);
            refreshState();
        } else {
            // check 视频是否正在下载当中
            chatAttach.checkDownloading();
            chatAttach.setFileLoaded(false, true);
            refreshState();
        }
    }

    @Override
    protected void onAttachPathReady(UIPreHandledMessage message, String path) {
        ImageBrowseManager.getInstance().setBrowseType(1);
        ImageBrowseActivity.start(getContext(), this.message.message, thumbnailView,
                new ImageLocationProvider() {
                    @Override
                    public ImageLocation getLocation(Object data) {
                        // Looks the cell up again for the given data each time the browser asks,
                        // and reports a position only for a ChatVideoCell; any other cell, or
                        // none, gives null.
                        ChatAttachCell attachCell = CellFinder.findCell(data, false);
                        if (attachCell instanceof ChatVideoCell) {
                            return ((ChatVideoCell) attachCell).getLocation();
                        }
                        return null;
                    }
                });
    }

    @Override
    public void applyLayoutParams(ImageSpec.CellInfo cellInfo,
                                  ImageSpec.ImageDimension selfCellInfo) {
        imageWidth = cellInfo.width;
        // Example: a 200px cell width on a device where 164dp is 492px gives imageWidth 492, while
        // a wider cell info width is kept as is.
        imageWidth = Math.max(imageWidth, DisplayUtils.dp2px(164.0F));
        imageHeight = cellInfo.height;
        maxWidth = selfCellInfo.width;
    }

    @Override
    public void onAttachPathSet(String path, boolean updated) {
        if (isMessageInvalid()) {
            return;
        }

        // A present file clears needDownload, and for a path that is not updated it also clears
        // downloading and refreshes. A missing file clears downloading, sets needDownload and
        // refreshes in both cases.
        boolean done = FileUtils.isFileExist(path);
        if (done) {
            if (!updated) {
                message.viewModel.chatAttach.setDownloading(false, false);
                refreshState();
            }
            message.viewModel.chatAttach.setNeedDownload(false);
        } else {
            message.viewModel.chatAttach.setDownloading(false, false);
            message.viewModel.chatAttach.setNeedDownload(true);
            refreshState();
        }

        if (updated) {
            message.viewModel.chatAttach.setThumbLoaded(done, true);
        } else {
            message.viewModel.chatAttach.setFileLoaded(done, true);
        }

        // For updated paths refreshState runs again and its answer picks the loader: true reloads
        // through loadVideoThumbnail, while false or null rebinds through bindThumbnail. For
        // example, updated true with the file present skips the earlier refresh, marks the
        // thumbnail loaded, then takes this branch.
        if (updated) {
            Boolean loadThumb = refreshState();
            if (loadThumb != null && loadThumb) {
                loadVideoThumbnail(message, getAttachment());
            } else {
                bindThumbnail(message, getAttachment());
            }
        }
    }
}
