/*
 * Shows the chosen photos and videos as checkable thumbnails and opens the image browser to
 * preview, edit and caption them. Each item's visible flag holds its checked state. Tapping a
 * thumbnail either opens the browser at once or first runs the listener's runAfterCheck step.
 * openPreview builds one VideoImageBean per item into previewBeans and subscribes to edit-saved
 * events, so a saved edit updates the matching item's previewPath and thumbnail. When sending,
 * getSelectedItems copies edits, captions and other browser settings from those beans back onto
 * the checked items; unregisterEditObserver ends the subscription.
 */
package com.im.chat.chatwindow.widgets.panels.input.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.RoundImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.TaskRunner;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseCommentHelper;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.customUi.UriListView;
import com.im.chat.chatwindow.widgets.panels.input.gallery.CheckView;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.common.glide.GlideUtils;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaSelectAdapter extends BaseUriListAdapter {


    /**
     * Built by openPreview in the same order as items, so an index in one list refers to the same
     * media in the other. It is rebuilt only when its size no longer matches items.
     */
    private List<VideoImageBean> previewBeans = null;
    /**
     * Video length per item, written from background threads, which is why the map is concurrent.
     * It is keyed by ClipItem, so equal items share one entry.
     */
    private final Map<ClipboardHelper.ClipItem, Long> videoDurations = new ConcurrentHashMap<>();
    /**
     * Subscriber key for this class, used by both subscribe and unsubscribe.
     */
    private final String saveEventKey = EventBus.makeKey(MediaSelectAdapter.class, "ImageEditSaved");
    private EventBus.EventCallback saveObserver = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) throws InterruptedException {
            onImageEdited((VideoImageBean) event.payload);
        }

        @Override
        public void onObserverException(String s) {
            EventUtils.onEvent(this, s);
        }
    };

    /**
     * Maps the edited bean back to its item by position, which relies on previewBeans matching
     * items in order; contains and indexOf go by the bean's equality. The refresh is posted to the
     * main thread because adapter notifications must run there.
     */
    private void onImageEdited(VideoImageBean bean) {
        if (bean != null && previewBeans != null && previewBeans.contains(bean) && !TextUtils.isEmpty(bean.getmEditImagePath())) {
            final int index = previewBeans.indexOf(bean);
            items.get(index).previewPath = bean.getmEditImagePath();
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(index);
                }
            });
        }
    }

    final void openPreview(Context context, int index) {

        // Ignores a missing context and any index out of range, including -1 from indexOf when the
        // item is no longer in the list.
        if (context == null || items == null || index < 0 || items.size() <= index) {
            return;
        }

        // When the count matches, the beans are reused across openings, so edits and captions made
        // earlier in the browser carry over. When the count changed, every bean is created fresh.
        if (previewBeans == null || previewBeans.size() != items.size()) {
            previewBeans = new ArrayList<>();
            for (ClipboardHelper.ClipItem item : items) {
                VideoImageBean mediaBean = new VideoImageBean();
                // A mime type containing image gives 2; anything else, including an empty type,
                // gives 1.
                mediaBean.setFileType(!TextUtils.isEmpty(item.mimeType) && item.mimeType.contains("image") ? 2 : 1);
                mediaBean.setFilePath(item.filePath);
                mediaBean.setUri(item.uri);
                mediaBean.setSourceType(3);
                mediaBean.setFaceDetectBean(null);
                mediaBean.setmClipInfoBean(null);
                mediaBean.setEdited(false);
                mediaBean.setImageQuality(2);
                previewBeans.add(mediaBean);
            }
        }

        // The callback is installed on the browser activity before it starts. It reads the
        // adapter's current items and beans each time it is called.
        ImageBrowseActivity.setMediaCallback(new ImageBrowseActivity.MediaBrowseCallback() {
            @Override
            public void onCommentPanelVisibilityChanged(boolean isVisible) {

                ImageBrowseCommentHelper.setCommentsLocked(this, isVisible);
            }

            @Override
            public void onSendStateChanged(boolean isSending) {

                ImageBrowseCommentHelper.setCommentsShown(this, isSending);
            }

            @Override
            public void onCommentsLoaded(MediaUnifiedCommentsBean comments) {

                ImageBrowseCommentHelper.bindComments(this, comments);
            }

            // Returns the beans of the checked items in items order, matching each item's path to
            // a bean's path ignoring case; the inner break stops at the first match. Example: A
            // checked, B unchecked, C checked gives the beans of A and C. An item whose filePath
            // is null or has no matching bean adds nothing.
            @Override
            public List<VideoImageBean> getMediaBeans() {

                List<VideoImageBean> beans = new ArrayList<>();
                for (ClipboardHelper.ClipItem item : items) {
                    for (VideoImageBean previewBean : previewBeans) {
                        if (previewBean.getPath() != null && previewBean.getPath().equalsIgnoreCase(item.filePath)) {
                            if (item.visible) {
                                beans.add(previewBean);
                            }
                            break;
                        }
                    }
                }

                return beans;
            }

            @Override
            public void onMediaQualityChanged(int quality) {

            }

            @Override
            public MediaUnifiedCommentsBean getCurrentComments() {

                return ImageBrowseCommentHelper.getComments(this);
            }

            // Finds the first item whose stored path equals the browser's path ignoring case and
            // sets its checked state. Through setItemChecked this also reports the new count.
            @Override
            public void onCommentUpdated(String path, boolean isChecked) {
                if (!TextUtils.isEmpty(path)) {
                    for (ClipboardHelper.ClipItem item : items) {
                        if (path.equalsIgnoreCase(item.filePath)) {
                            setItemChecked(item, isChecked);
                            notifyItemChanged(items.indexOf(item));
                            break;
                        }
                    }
                }
            }

            // With no listener, every selection is allowed.
            @Override
            public boolean checkCommentAction(VideoImageBean imageBean, app.item.Item item) {

                if (selectionListener != null) {
                    return selectionListener.canSelect(item);
                }
                return true;
            }
        });

        Intent intent = new Intent();
        // Send options are added only once setItems has run with a listener attached. The target's
        // display name is added only if the conversation is found for the current user.
        ImageBrowseState.getInstance().setCurrentMode(0);
        intent.putExtra("extra_enable_send_long_click_options", true);
        if (sendOptions != null) {
            intent.putExtra("extra_send_to_dialog_id", sendOptions.dialogId);
            intent.putExtra("extra_is_in_discussion", sendOptions.inDiscussion);
            intent.putExtra("extra_is_in_schedule", sendOptions.inSchedule);
            intent.putExtra("extra_enable_send_long_click_options", true);
            intent.putExtra("extra_media_quality_level", 2);

            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                    .getConversation(sendOptions.dialogId, false);
            if (conversation != null) {
                String sendTargetName = ConversationUtils.getDisplayName(conversation);
                intent.putExtra("extra_send_to_session_name", sendTargetName);
            }
        }
        // index picks the bean shown first. It lines up with items because previewBeans was built
        // in items order.
        ImageBrowseActivity.startBrowse(context, previewBeans, index, null, intent, null);

        // Refresh thumbnails when an image gets edited in the browser
        EventBus.getInstance().subscribe("image_edit_image_saved", saveEventKey, true, saveObserver);
    }

    /**
     * After a preview has been opened, this walks the beans in order. For each bean, the first
     * checked item with the same path ignoring case gets the bean's edited path, caption, ttl,
     * clip info, quality and link preview copied onto it; items with a null filePath are left out.
     * Before any preview, every checked item is returned unchanged.
     */
    @Override
    public List<ClipboardHelper.ClipItem> getSelectedItems() {

        List<ClipboardHelper.ClipItem> imageItems = new ArrayList<>();
        if (previewBeans != null) {
            for (VideoImageBean mediaBean : previewBeans) {
                for (ClipboardHelper.ClipItem item : items) {
                    if (item.visible && item.filePath != null && item.filePath.equalsIgnoreCase(mediaBean.getPath())) {
                        item.previewPath = mediaBean.getmEditImagePath();
                        item.comments = mediaBean.getmComments();
                        item.ttl = mediaBean.getTtl();
                        item.clipInfo = mediaBean.getmClipInfoBean();
                        item.imageQuality = mediaBean.getImageQuality();
                        item.linkPreview = mediaBean.getLinkPreviewInfo();
                        imageItems.add(item);
                        break;
                    }
                }
            }
        } else {
            for (ClipboardHelper.ClipItem item : items) {
                if (item.visible) {
                    imageItems.add(item);
                }
            }
        }

        return imageItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        final ClipboardHelper.ClipItem item = items.get(position);
        final MediaViewHolder holder = (MediaViewHolder) viewHolder;

        // Loads the edited image path first, then the original path, and the URI when neither is
        // set.
        String filePath = TextUtils.isEmpty(item.previewPath) ? item.filePath : item.previewPath;
        GlideUtils.withAppContext(ApplicationLoader.getContext())
                .load(TextUtils.isEmpty(filePath) ? item.uri : filePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                .into(holder.preview);
        boolean isVideo = !StringUtils2.isEmpty(item.mimeType) && item.mimeType.contains("video");
        holder.durationText.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        // The duration is read once per item on a new thread and cached. The text is set on the
        // main thread only if the row still shows the same item.
        holder.durationText.setTag(item);
        if (isVideo) {

            // A cached duration shows at once. Otherwise the text is cleared so that a recycled
            // row does not show the previous video's length while the new one loads.
            Long cached = videoDurations.get(item);
            if (cached != null) {
                holder.durationText.setText(ChatImageUtils.formatMediaTime(cached, false));
            } else {
                holder.durationText.setText("");
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {

                        final long duration = ClipboardHelper.getVideoDuration(item.uri);
                        videoDurations.put(item, duration);
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.durationText.getTag() == item) {
                                    holder.durationText.setText(ChatImageUtils.formatMediaTime(duration, false));
                                }
                            }
                        });
                    }
                }.start();
            }
        }

        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles from the view's current mark, then redraws the view from item.visible so
                // the view matches the stored state.
                setItemChecked(item, !holder.checkView.isChecked());
                holder.checkView.setCheck(item.visible);
                holder.checkView.requestLayout();
            }
        });
        // Set on every bind because holders are recycled between items.
        holder.checkView.setCheck(item.visible);

        // A new listener per bind holds the current item and looks up its index at click time, so
        // removals after binding do not leave it with an old position.
        holder.preview.setOnClickListener(new ItemClickListener(this, holder, item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        View view = inflateLayout(R.layout.uri_list_media_item, viewGroup);
        return new MediaViewHolder(view);
    }

    /**
     * Removes the edit-saved subscription that openPreview made under the same key.
     */
    public void unregisterEditObserver() {

        EventBus.getInstance().unsubscribe("image_edit_image_saved", saveEventKey);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        RoundImageView preview;
        TextView durationText;
        CheckView checkView;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);

            preview = itemView.findViewById(com.dorlalor.im.R.id.iv_preview);
            durationText = itemView.findViewById(R.id.tv_duration);
            checkView = itemView.findViewById(R.id.select_checkview);
            // The radius is set once per holder because every row uses the same value.
            preview.setRadius(BaseAndroidUtilities.dp(8.0F));
        }
    }

    class ItemClickListener implements View.OnClickListener {
        final MediaSelectAdapter adapter;
        final ClipboardHelper.ClipItem item;
        final MediaViewHolder holder;

        ItemClickListener(MediaSelectAdapter adapter, MediaViewHolder holder, ClipboardHelper.ClipItem item) {
            this.adapter = adapter;
            this.holder = holder;
            this.item = item;
        }

        /**
         * Opens the browser when the listener's step before preview finishes, recomputing the
         * item's index at that moment.
         */
        class PreviewCallback implements UriListView.CopyCallback {

            final ItemClickListener clickListener;
            PreviewCallback(ItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onCopyFinished() {

                clickListener.adapter.openPreview(
                        clickListener.holder.preview.getContext(),
                        clickListener.adapter.items.indexOf(clickListener.item));
            }
        }

        @Override
        public void onClick(View v) {

            // With no listener, or when selection is enabled, the preview opens at once. Otherwise
            // the listener runs its check first and the preview opens from onCopyFinished, and
            // hideLoading is called as soon as runAfterCheck returns.
            if (adapter.selectionListener == null || adapter.selectionListener.isSelectionEnabled()) {
                adapter.openPreview(holder.preview.getContext(), adapter.items.indexOf(item));
            } else {
                if (adapter.selectionListener != null) {
                    adapter.selectionListener.runAfterCheck(new PreviewCallback(this));
                    adapter.selectionListener.hideLoading();
                }
            }
        }
    }
}
