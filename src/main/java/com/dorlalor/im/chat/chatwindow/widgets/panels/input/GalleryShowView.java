/*
 * Shows the device's media as a grid of thumbnails with selection badges and sends the chosen
 * items through a host delegate. The host calls setColumns to build the grid and setDelegate to
 * supply the callback. On attach, the view asks the delegate for the media list, and each loaded
 * or changed list is copied into mediaEntities. rebuildPreviewList then rebuilds a per-path cache
 * of VideoImageBean objects, which hold edit paths and comments. Selection lives in one static
 * SelectedList shared by every instance and by the image browser. The browser can toggle items or
 * trigger sendSelected, and getSendList offers a send-list alternative.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.baselib.utils.EventBus;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.baselib.utils.Logger;
import com.dorlalor.baselib.utils.TimeUtils;
import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.dorlalor.im.chat.chathistorycontent.bean.MediaSendBean;
import com.dorlalor.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.dorlalor.im.chat.chathistorycontent.bean.VideoImageBean;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.ImageBrowseManager;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.callback.ImageBrowseCallback;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.util.DialogUtil;
import com.dorlalor.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.dorlalor.im.chat.chatwindow.helper.input.MediaFileChecker;
import com.dorlalor.im.chat.chatwindow.helper.input.ViewClickListener;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.chat.kit.base.PreviewStateManager;
import com.im.common.glide.GlideLoader;
import com.dorlalor.im.common.media.MediaEntity;
import com.dorlalor.im.common.media.MediaManager;
import com.dorlalor.im.common.media.file.FileOpener;
import com.dorlalor.im.common.media.file.FileUtil;
import com.dorlalor.im.common.utils.StringUtils;
import com.dorlalor.im.setting.dataManager.SettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryShowView extends RecyclerView {
    /**
     * Static, so the selection survives detach and re-creation of the view and is the same list
     * handed to ImageBrowseActivity through getSelectedList.
     */
    private static MediaManager.SelectedList selectedMedia = new MediaManager.SelectedList();

    private GalleryDelegate delegate;
    private GalleryAdapter adapter;
    private GridLayoutManager layoutManager;

    private MediaManager.MediaListCallback mediaListener;

    /**
     * Beans in the same order as beanByPath, used as the browser's data and for path lookups when
     * sending; entities with a null or empty filePath never appear here, so its indices can differ
     * from adapter positions.
     */
    private List<VideoImageBean> previewList = new ArrayList<>();
    /**
     * Cache keyed by entity filePath; reused across rebuilds so a bean's edit path and comments
     * outlive a refresh of the media list.
     */
    private Map<String, VideoImageBean> beanByPath = new LinkedHashMap<>();

    /**
     * Backing list for the adapter; getItemCount and both bind methods index into it by position.
     */
    private List<MediaEntity> mediaEntities = new ArrayList<>();

    private PreviewOpener previewOpener = new PreviewOpener();

    public MediaManager.SelectedList getSelectList() {
        return selectedMedia;
    }

    /**
     * Resolves each selected path to its bean with a case-insensitive path match, taking the
     * edited image path when set and the original path otherwise. Selected paths with no matching
     * bean are left out, so an empty selection or an empty previewList yields an empty list.
     */
    public List<MediaSendBean> getSendList() {
        List<MediaSendBean> sendList = new ArrayList<>();
        if (selectedMedia.isEmpty()) {
            return sendList;
        }

        VideoImageBean imageBean = null;
        for (int i = 0; i < selectedMedia.size(); i++) {
            imageBean = null;
            String d = selectedMedia.get(i);
            for (int j = 0; j < previewList.size(); j++) {
                if (previewList.get(j).getFilePath().equalsIgnoreCase(d)) {
                    imageBean = previewList.get(j);
                    break;
                }
            }
            if (imageBean != null) {
                MediaSendBean mediaSendBean = new MediaSendBean();
                mediaSendBean.mediaPath = !TextUtils.isEmpty(imageBean.getmEditImagePath()) ? imageBean.getmEditImagePath() : d;
                mediaSendBean.comments = imageBean.getmComments();
                sendList.add(mediaSendBean);
                // Only edited images go to openFile, and only after their entry has been added to
                // the result.
                if (!TextUtils.isEmpty(imageBean.getmEditImagePath())) {
                    openFile(new File(imageBean.getmEditImagePath()));
                }
            }
        }
        return sendList;
    }

    /**
     * setDelegate must have run before attach, because delegate is used here without a null check;
     * setColumns must also have run, since the listeners call adapter directly.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        delegate.getMediaList(mediaListener);

        // A saved image edit only rebinds the grid so thumbnails pick up the bean's new edit path;
        // the same key is used to unregister in onDetachedFromWindow.
        EventBus.getInstance().register("image_edit_image_saved", imageSavedKey, false, new EventBus.EventListener() {
            @Override
            public void onEvent(EventBus.EventMessage eventMessage) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MediaManager.getInstance().removeListener(mediaListener);
        EventBus.getInstance().unregister("image_edit_image_saved", imageSavedKey);
        // Cached beans are dropped only when nothing is selected, so edits and comments on
        // selected items survive a detach and re-attach.
        clearIfEmpty();
    }

    private String imageSavedKey = EventBus.buildKey(GalleryShowView.class, "ImageEditSaved");

    /**
     * Builds the media listener that onAttachedToWindow passes to the delegate; both callbacks
     * replace mediaEntities wholesale, rebuild the bean cache, then rebind everything.
     */
    public void setDelegate(GalleryDelegate delegate) {
        this.delegate = delegate;
        mediaListener = new MediaManager.MediaListCallback() {
            @Override
            public void onLoadComplete() {
            }

            @Override
            public void onMediaListLoaded(int type, List<MediaEntity> list) {
                try {
                    mediaEntities.clear();
                    mediaEntities.addAll(list);
                    rebuildPreviewList();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns true only when the copy, rebuild and rebind all finished without throwing.
            @Override
            protected boolean onMediaListChanged(List<MediaEntity> entities) {
                try {
                    mediaEntities.clear();
                    mediaEntities.addAll(entities);
                    rebuildPreviewList();
                    adapter.notifyDataSetChanged();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * An empty or null entity list returns at once and leaves previewList and beanByPath as they
     * were. Otherwise beans are carried over by path, new paths get a fresh bean, and paths no
     * longer listed drop out.
     */
    private void rebuildPreviewList() {
        if (mediaEntities == null || mediaEntities.isEmpty()) {
            return;
        }
        Map<String, VideoImageBean> curBeanByPath = new LinkedHashMap<>();
        Iterator<MediaEntity> iterator = mediaEntities.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                MediaEntity entity = iterator.next();
                if (entity == null || TextUtils.isEmpty(entity.filePath)) {
                    continue;
                }
                // Duplicate file paths collapse into one map entry, which keeps the position of
                // the first occurrence.
                VideoImageBean bean = beanByPath.get(entity.filePath);
                if (bean == null) {
                    bean = new VideoImageBean(entity, delegate == null ? false :
                            delegate.isDirectSend());
                }
                curBeanByPath.put(entity.filePath, bean);
            }
        }
        beanByPath.clear();
        beanByPath.putAll(curBeanByPath);

        previewList.clear();
        if (beanByPath == null || beanByPath.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, VideoImageBean>> beanIterator = beanByPath.entrySet().iterator();
        if (beanIterator == null) {
            return;
        }
        while (beanIterator.hasNext()) {
            Map.Entry<String, VideoImageBean> beanEntry = beanIterator.next();
            if (beanEntry == null || beanEntry.getValue() == null) {
                continue;
            }
            previewList.add(beanEntry.getValue());
        }

    }

    /**
     * An empty selection shows a toast and sends nothing. Each selected path that is empty or
     * fails MediaFileChecker is skipped.
     */
    private void sendSelected() {
        if (selectedMedia == null || selectedMedia.isEmpty()) {
            ToastUtils.showToast(R.string.media_select_empty);
            return;
        }
        if (delegate == null) {
            return;
        }
        Iterator<String> it = selectedMedia.iterator();
        if (it == null) {
            return;
        }
        while (it.hasNext()) {
            String s = it.next();
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            File f = new File(s);
            if (!MediaFileChecker.isValidFile(f)) {
                continue;
            }
            // In direct-send mode the raw path is sent without any edit or comment lookup.
            if (delegate.isDirectSend()) {
                delegate.sendMedia(InputDataHelper.createDirectItem(s));
            } else {
                String type = FileOpenUtil.getMimeType(s);
                // The MIME type picks the branch. A path that is neither image nor video is
                // skipped silently, but it is still cleared from the selection below.
                if (type.contains("image")) {
                    VideoImageBean bean = null;
                    for (int i = 0; i < previewList.size(); i++) {
                        if (previewList.get(i).getFilePath().equalsIgnoreCase(s)) {
                            bean = previewList.get(i);
                            break;
                        }
                    }
                    // Without a bean or an edit path the original file is sent, with comments only
                    // when a bean exists; an edited image is sent in place of the original and
                    // then passed to openFile.
                    if (bean == null || StringUtils.isEmpty(bean.getmEditImagePath())) {
                        delegate.sendMedia(InputDataHelper.createImageItem(f, false, bean == null ? null : bean.getmComments()));
                    } else {
                        File editFile = new File(bean.getmEditImagePath());
                        delegate.sendMedia(InputDataHelper.createImageItem(editFile, false, bean.getmComments()));
                        openFile(editFile);
                    }
                } else if (type.contains("video")) {
                    VideoImageBean bean = null;
                    for (int i = 0; i < previewList.size(); i++) {
                        if (previewList.get(i).getFilePath().equalsIgnoreCase(s)) {
                            bean = previewList.get(i);
                            break;
                        }
                    }
                    // Clip info is read only when a bean is found, so an unmatched video is sent
                    // with null clip info and null comments.
                    VideoClipInfoBean videoInfoBean = bean == null ? null : VideoUtil.getClipInfo(bean);
                    delegate.sendMedia(InputDataHelper.createVideoItem(f, videoInfoBean, bean == null ? null : bean.getmComments()));
                }
            }
        }
        // The selection is cleared after the loop, even when every item was skipped, and the
        // delegate is then told sending is done.
        selectedMedia.clear();
        delegate.onSendFinished();
    }

    /**
     * Each call replaces both the layout manager and the adapter; refreshSelection reads
     * layoutManager, so this must run before any selection refresh.
     */
    public void setColumns(int columns) {
        layoutManager = new GridLayoutManager(getContext(), columns);
        setLayoutManager(layoutManager);
        adapter = new GalleryAdapter();
        setAdapter(adapter);
    }

    /**
     * Clearing the selection also empties the bean cache through clearIfEmpty, so edits and
     * comments are lost along with it.
     */
    public void clearSelection() {
        selectedMedia.clear();
        clearIfEmpty();

        refreshAdapter();
    }

    public void refreshAdapter() {
        adapter.refreshSelection();
    }

    private class PreviewOpener {
        /**
         * Opens the full-screen browser on previewList at the given index. If PreviewStateManager
         * reports previews blocked, it returns without registering a callback or starting
         * anything.
         */
        private void openBrowser(final View view, final int position) {
            if (PreviewStateManager.getInstance().isPreviewBlocked()) {
                return;
            }
            // The browser reports toggles back through this callback, which writes them into the
            // shared selectedMedia and refreshes the badges, so both screens stay in step.
            ImageBrowseActivity.setSelectCallback(new ImageBrowseActivity.SelectCallback() {
                @Override
                public void onSelectChanged(String filePath, boolean select) {
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    // Paths that MediaManager cannot resolve to an entity are ignored, leaving the
                    // selection unchanged.
                    MediaEntity entity = MediaManager.getInstance().getEntityByPath(filePath);
                    if (entity == null) {
                        return;
                    }

                    if (selectedMedia != null) {
                        selectedMedia.setSelected(select, entity);
                        adapter.refreshSelection();
                    }

                    if (view != null && delegate != null) {
                        delegate.onSelectionChanged();
                    }
                }

                @Override
                public MediaManager.SelectedList getSelectedList() {
                    return selectedMedia;
                }

                @Override
                public void onSend() {
                    sendSelected();
                }
            });


            Intent resultIntent = new Intent();
            String sendToUserId = null;
            if (delegate != null) {
                sendToUserId = delegate.getSessionName();
            }
            // Only in direct-send mode is a send source set on ImageBrowseManager before the
            // browser starts.
            boolean directSend = delegate == null ? false : delegate.isDirectSend();
            if (directSend) {
                ImageBrowseManager.getInstance().setSendSource(5);
            }
            resultIntent.putExtra("extra_send_to_session_name", sendToUserId);
            resultIntent.putExtra("extra_ignore_keyboard_change", true);

            // Gives the browser the grid cell to animate from. It returns null when the item is
            // unknown, has no view holder, or its view is not currently a child of this
            // RecyclerView.
            ImageBrowseCallback callback = new ImageBrowseCallback() {
                @Override
                public View findSharedView(Object item) {
                    if (item == null) {
                        return null;
                    }
                    VideoImageBean mediaFile = (VideoImageBean) item;
                    if (TextUtils.isEmpty(mediaFile.getFilePath())) {
                        return null;
                    }
                    int found = -1;
                    for (int i = 0; i < previewList.size(); i++) {
                        if (previewList.get(i).getFilePath().equals(mediaFile.getFilePath())) {
                            found = i;
                            break;
                        }
                    }
                    if (found == -1) {
                        return null;
                    }
                    GalleryAdapter.ItemViewHolder itemHolder = null;
                    try {
                        itemHolder = (GalleryAdapter.ItemViewHolder) findViewHolderForLayoutPosition(found);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (itemHolder == null) {
                        return null;
                    }
                    // A holder found by layout position may have scrolled out of view, so it
                    // counts only if its itemView is still among the attached children.
                    int childCount = getChildCount();
                    boolean isInScreen = false;
                    for (int i = 0; i < childCount; i++) {
                        if (getChildAt(i) == itemHolder.itemView) {
                            isInScreen = true;
                            break;
                        }
                    }
                    if (!isInScreen) {
                        return null;
                    }
                    return itemHolder.itemContainer;
                }
            };
            ImageBrowseActivity.start(getContext(), previewList, position, false, view, resultIntent, callback);
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemViewHolder> {

        @Override
        public int getItemCount() {
            // The item count comes from mediaEntities, not previewList, so position here matches
            // the media list order.
            return mediaEntities.size();
        }

        /**
         * A non-empty payload, such as the "select" payload from refreshSelection, rebinds only
         * the badge and skips reloading the thumbnail and listeners.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                bindSelection(holder, position);
            }
        }

        @Override
        @NonNull
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_pictureview, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            MediaEntity clickedEntity = null;
            try {
                if (mediaEntities != null) {
                    clickedEntity = mediaEntities.get(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clickedEntity == null) {
                return;
            }
            String filePath = null;
            // Videos load their thumbnail path. A missing, empty or zero-length thumbnail is
            // logged, but loading still goes ahead with the placeholder set.
            if (clickedEntity.type.equals(MediaEntity.MediaType.Video)) {
                filePath = clickedEntity.thumbPath;
                if (!TextUtils.isEmpty(filePath)) {
                    File chkFile = new File(filePath);
                    if (!chkFile.exists() || chkFile.length() <= 0) {
                        Logger.w("GalleryShowView", "video thumb not exists " + filePath + "  " + chkFile.exists() + "   " + chkFile.length());
                    }
                } else {
                    Logger.w("GalleryShowView", "video thumb not exists " + filePath);
                }
            } else if (clickedEntity.type.equals(MediaEntity.MediaType.Image)) {
                // Images show the edited file when one exists. The bean is looked up by the
                // entity's file path.
                VideoImageBean bean = beanByPath.get(clickedEntity.filePath);
                if (bean != null) {
                    filePath = TextUtils.isEmpty(bean.getmEditImagePath()) ? clickedEntity.path : bean.getmEditImagePath();
                } else {
                    filePath = clickedEntity.path;
                }
            }

            // For media types other than Video or Image, filePath stays null and is passed to the
            // loader as is.
            GlideLoader.with(getContext()).load(filePath)
                    .placeholder(R.drawable.im_image_default)
                    .into(holder.thumbnail);

            // Selected items show the value of getSelectedPosition on a green badge; unselected
            // items get a hollow badge with no text.
            if (selectedMedia.isSelected(clickedEntity)) {
                holder.checkBadge.setBackgroundResource(R.drawable.shape_circle_green);
                holder.checkBadge.setText(String.valueOf(selectedMedia.getSelectedPosition(clickedEntity)));
            } else {
                holder.checkBadge.setBackgroundResource(R.drawable.shape_circle_white_hollow);
                holder.checkBadge.setText("");
            }

            // The duration is hidden first because holders are recycled, and a holder last used
            // for a video would otherwise keep its duration visible.
            holder.durationText.setVisibility(GONE);
            if (clickedEntity.type.equals(MediaEntity.MediaType.Video)) {
                holder.durationText.setVisibility(VISIBLE);
                holder.durationText.setText(TimeUtils.formatDuration(clickedEntity.duration, true, true));
            }
            final MediaEntity entity = clickedEntity;
            holder.checkArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedMedia == null) {
                        return;
                    }
                    // The size check runs before the toggle. A file over the limit shows a toast
                    // and keeps its current state, whether it was selected or not.
                    if (checkFileSize(entity)) {
                        return;
                    }

                    if (selectedMedia.isSelected(entity)) {
                        selectedMedia.setSelected(false, entity);
                    } else {
                        selectedMedia.setSelected(true, entity);
                    }
                    refreshSelection();
                    if (delegate != null) {
                        delegate.onSelectionChanged();
                    }
                }
            });

            holder.itemContainer.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The browser opens at the index of this entity's bean in previewList.
                    int index = previewList.indexOf(beanByPath.get(entity.filePath));
                    // The lookup goes through the bean and not the adapter position, because
                    // previewList skips entities without a file path and so its indices can be
                    // shifted. A missing bean gives -1, and nothing opens.
                    if (index >= 0) {
                        previewOpener.openBrowser(v, index);
                    }
                }
            });
        }

        // Updates only the selection badge of an item.
        public void bindSelection(@NonNull ItemViewHolder holder, int position) {
            MediaEntity entity;
            try {
                // A position past the end of mediaEntities throws here; that is caught and treated
                // as no entity, so the badge is left alone.
                entity = mediaEntities.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                entity = null;
            }
            if (entity == null) {
                return;
            }
            if (selectedMedia == null) {
                return;
            }
            if (selectedMedia.isSelected(entity)) {
                holder.checkBadge.setBackgroundResource(R.drawable.shape_circle_green);
                holder.checkBadge.setText(String.valueOf(selectedMedia.getSelectedPosition(entity)));
            } else {
                holder.checkBadge.setBackgroundResource(R.drawable.shape_circle_white_hollow);
                holder.checkBadge.setText("");
            }
        }

        /**
         * 文件大小异常判断，符合条件给出提示信息
         *
         * @param mediaEntity 选择条目
         * @return true 存在异常， false 合法
         */
        private boolean checkFileSize(MediaEntity mediaEntity) {
            boolean hasError = false;
            // A null entity, an empty path, a directory or a missing file all count as no error,
            // so the selection toggle still goes ahead.
            if (mediaEntity == null || TextUtils.isEmpty(mediaEntity.path)) {
                return hasError;
            }
            File f = new File(mediaEntity.path);
            if (f.isDirectory() || !f.exists()) {
                return hasError;
            }
            // FileUtils decides the limit from the file length; the toast shows the fixed byte
            // constant formatted by FileUtil.formatSize.
            hasError = FileUtils.isOverSizeLimit(f.length());
            if (hasError) {
                ToastUtils.showToast(String.format(getContext().getString(R.string.local_file_size_exceed), FileUtil.formatSize(1610612736L)));
            }
            return hasError;
        }

        /**
         * Sends the "select" payload to the range that starts at N() and runs up to P() inclusive,
         * hence the +1; for example N() = 4 and P() = 15 rebinds 12 items starting at 4. Items
         * outside that range get their badges when they are next bound.
         */
        public void refreshSelection() {
            int firstVisibleItem = layoutManager.N();
            int visibleItemCount = layoutManager.P() - layoutManager.N();
            notifyItemRangeChanged(firstVisibleItem, visibleItemCount + 1, "select");
        }

        /**
         * Holds the views of item_pictureview: itemContainer opens the browser, checkArea toggles
         * selection, and checkBadge shows the selection number.
         */
        class ItemViewHolder extends ViewHolder {

            ViewGroup itemContainer;
            ImageView thumbnail;
            TextView checkBadge;
            FrameLayout checkArea;
            TextView durationText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.item);
                thumbnail = itemView.findViewById(R.id.img);
                checkBadge = itemView.findViewById(R.id.check);
                checkArea = itemView.findViewById(R.id.click_check);
                durationText = itemView.findViewById(R.id.time);
            }
        }
    }

    public GalleryShowView(Context context) {
        super(context);
    }

    public GalleryShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties both bean caches only when the shared selection has no entries; the next media list
     * load then builds fresh beans for every path.
     */
    public void clearIfEmpty() {
        if (selectedMedia != null && selectedMedia.size() == 0) {
            previewList.clear();
            beanByPath.clear();
        }
    }

    public GalleryShowView(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Files are opened only when the setting allows it and the current dialog is not restricted,
     * and then only if the file exists and is a regular file.
     */
    private void openFile(File file) {
        if (SettingManager.getInstance().isOpenFileEnabled()
                && !DialogUtil.isRestrictedDialog(ChatsUICenter.getInstance().getCurrentDialogId())) {
            if (file != null && file.exists() && file.isFile()) {
                String filePath = file.getAbsolutePath();
                FileOpener.open(getContext(), filePath, false, false, null);
            }
        }
    }

    /**
     * Host side of the view: it supplies the session name and send mode, loads media into the
     * given listener, receives each item to send, and is notified of selection changes and
     * finished sends.
     */
    public interface GalleryDelegate {
        String getSessionName();

        boolean isDirectSend();

        void getMediaList(MediaManager.MediaListCallback listener);

        void sendMedia(InputDataHelper.InputItem item);

        void onSelectionChanged();

        void onSendFinished();

    }
}
