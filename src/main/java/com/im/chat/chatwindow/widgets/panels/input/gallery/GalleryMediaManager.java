/*
 * Builds the list of media beans shown by one gallery panel and tracks which of them are selected.
 * register attaches a MediaManager load listener and an edit-saved EventBus subscription. Each
 * load fetches a bucket's entities and hands them to a MediaParseTask on this instance's executor.
 * That task builds VideoImageBeans, caches them in beanByPath and publishes them to displayList on
 * the main thread in batches, firing onDataChanged each time. Selection lives in one of three
 * lists chosen by mode: selectedImages for multi-direct, private and group, selectedVideos for
 * schedule, and the SelectionState for the rest. unregister removes what register attached.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.media.MediaEntity;
import com.im.common.media.MediaManager;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FileUtil;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责：
 * 1. 从 MediaManager 拉取数据
 * 2. 后台解析媒体并批量回调
 * 3. 管理展示列表
 * 4. 管理 选中 / 删除 / 重置
 * 5. 接收编辑完成事件并刷新
 */
public class GalleryMediaManager {

    /**
     * Modes are compared by value throughout to pick the selection list, the selection limit and
     * whether reset applies.
     */
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI_DIRECT = 2;
    public static int MODE_SCHEDULE = 3;
    public static int MODE_PRIVATE = 4;
    public static int MODE_CAPTURE = 5;
    public static int MODE_ALBUM = 6;
    public static int MODE_GROUP = 7;

    private static final String editSavedTag = "f";
    private final int mode;
    private final boolean sendOriginal;
    private final String sessionName;
    private final GalleryListener listener;
    /**
     * Selection for single, capture and album modes. It is seeded from the listener's current
     * beans at construction, and MODE_SINGLE can also replace it through setSelectableList.
     */
    private final SelectionState selection = new SelectionState();
    /**
     * Bean cache keyed by entity name (the file path), reused across parses so unchanged files are
     * not rebuilt. reset clears it. Synchronized, as the parse task fills it while the main thread
     * clears and reads it.
     */
    private final Map<String, VideoImageBean> beanByPath = Collections.synchronizedMap(new LinkedHashMap<>());
    // getBeans() 返回结果
    private List<VideoImageBean> displayList = new ArrayList<>();
    /**
     * Selection for multi-direct, private and group modes. Private mode holds at most one bean,
     * and the other two hold at most ten.
     */
    private final List<VideoImageBean> selectedImages = new ArrayList<>();
    /**
     * Selection for schedule mode, which holds at most one bean.
     */
    private final List<VideoImageBean> selectedVideos = new ArrayList<>();
    /**
     * Subscriber key for the edit-saved event. The same key is used to subscribe in register and
     * to unsubscribe in unregister.
     */
    private final String editSavedKey;
    private MediaManager.LoadListener loadListener;
    /**
     * first selects images only, and second is the bucket name passed to MediaManager. register
     * does nothing while this is null.
     */
    private Pair2<Boolean, String> resultListener;
    /**
     * The task submitted most recently. It is kept so the next startParse can flag it cancelled.
     */
    private MediaParseTask parseTask = null;
    private String parseExecutorKey;

    /**
     * Media is not loaded here; loading starts from register or setResultListener. The constructor
     * only prepares the executor and seeds the selection.
     */
    public GalleryMediaManager(int mode, boolean sendOriginal, String sessionName, Pair2<Boolean, String> params, GalleryListener listener) {
        this.editSavedKey = EventBus.makeKey(GalleryMediaManager.class, "ImageEditSaved");
        this.parseExecutorKey = "_media_parse_tp_";
        this.parseTask = null;
        this.mode = mode;
        this.sendOriginal = sendOriginal;
        this.sessionName = sessionName;
        this.resultListener = params;
        this.listener = listener;
        // The final key is the class name, then "_media_parse_tp_", then this instance's hashCode.
        // The earlier assignment supplies only the middle part, which keeps this manager's tasks
        // apart from other managers' keys.
        this.parseExecutorKey = GalleryMediaManager.class.getSimpleName() + this.parseExecutorKey + this.hashCode();
        // Prepares the executor under this key; startParse later clears its queued tasks and
        // submits to it.
        ExecutorsManager.preloadExecutor(this.parseExecutorKey, 1);
        this.initList();
    }

    /**
     * If the host already has beans, for example a selection from an earlier browse, they become
     * the selection and onMediaReady fires at once. The load listener created here is attached
     * only in register.
     */
    private void initList() {
        List<VideoImageBean> currentList = listener.getCurrentBeans();
        selection.setItems(currentList);
        if (currentList != null && currentList.size() > 0) {
            listener.onMediaReady();
        }
        loadListener = new MediaManager.LoadListener() {
            @Override
            public void onMediaLoaded() {
                GalleryMediaManager.this.loadMedia();
            }
        };
    }

    /**
     * Returns true, and shows the size-exceeded toast, only for an existing file that is not a
     * directory and is over FileUtil's limit. An empty path, a missing file or a directory give
     * false.
     */
    private boolean isFileOversized(String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            File file = new File(fileUrl);
            if (!file.isDirectory() && file.exists() && FileUtil.isOverSizeLimit(file.length())) {
                PopTipUtils.showShortToast(FileUtil.getFileSizeExceededMessage(ApplicationLoader.getContext()));
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces displayList with a new copy and notifies the listener on the main thread, directly
     * when already on it and otherwise by posting. Because displayList is swapped rather than
     * mutated, the parse task's own list stays separate from what the view reads.
     */
    private synchronized void updateDisplayList(List<VideoImageBean> beans) {
        Looper main = Looper.getMainLooper();
        if (main == Looper.myLooper()) {
            displayList = new ArrayList<>(beans);
            if (listener != null) {
                listener.onDataChanged();
            }
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    GalleryMediaManager.this.displayList = new ArrayList<>(beans);
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                }
            });
        }
    }

    private void logDebug(String msg) {
    }

    /**
     * The old task stops at its next loop check without any further publish. Queued tasks are
     * dropped before the new one is submitted, so only the newest source list ends up displayed.
     */
    private void startParse(List<MediaEntity> sourceList) {
        if (parseTask != null) {
            parseTask.cancelled = true;
        }
        parseTask = new MediaParseTask(sourceList);
        ExecutorsManager.removeTasks(parseExecutorKey);
        ExecutorsManager.submitSingleRunnable(parseExecutorKey, parseTask);
    }

    /**
     * Requires resultListener to be non-null. first == true limits the query to IMAGE; otherwise a
     * null type is passed.
     */
    private void loadMedia() {
        logDebug("1. onload() called");
        MediaEntity.MediaType type = null;
        if (resultListener.first) {
            type = MediaEntity.MediaType.IMAGE;
        }

        String bucketId = resultListener.second;
        List<MediaEntity> sourceList = MediaManager.INSTANCE.getBucketMediasByName(bucketId, type);
        startParse(sourceList);
    }

    public String getSessionName() {
        return sessionName;
    }

    /**
     * Gives -1 when the slot holds null. An index outside displayList throws
     * IndexOutOfBoundsException.
     */
    public long getDurationAt(int currentIndex) {
        VideoImageBean bean = getBeanAt(currentIndex);
        if (bean == null) {
            return -1L;
        } else {
            return bean.getDuration();
        }
    }

    public boolean isVideoAt(int currentIndex) {
        VideoImageBean bean = getBeanAt(currentIndex);
        if (bean == null) {
            return false;
        } else {
            return bean.getFileType() == VideoImageBean.TYPE_IMAGE;
        }
    }

    /**
     * Reads displayList directly and checks membership in the selection list that belongs to the
     * current mode.
     */
    public boolean isSelectedAt(int currentIndex) {
        VideoImageBean bean = displayList.get(currentIndex);
        if (bean == null) {
            return false;
        } else {
            if (mode == MODE_MULTI_DIRECT || mode == MODE_PRIVATE || mode == MODE_GROUP) {
                return selectedImages.contains(bean);
            } else if (mode == MODE_SCHEDULE) {
                return selectedVideos.contains(bean);
            } else {
                return selection.contains(bean);
            }
        }
    }

    /**
     * Prefers the file path and falls back to the original path; a null bean gives null.
     */
    private String resolvePath(VideoImageBean bean) {
        if (bean == null) {
            return null;
        } else {
            return bean.getFilePath() != null ? bean.getFilePath() : bean.getOriginalPath();
        }
    }

    public boolean isImageAt(int currentIndex) {
        VideoImageBean bean = getBeanAt(currentIndex);
        if (bean == null) {
            return false;
        } else {
            return bean.getFileType() == VideoImageBean.TYPE_VIDEO;
        }
    }

    /**
     * Does nothing until MediaManager reports that loading has finished. Until then, loading waits
     * for the registered listener's onMediaLoaded.
     */
    public void reloadMedia() {
        MediaManager manager = MediaManager.INSTANCE;
        if (manager.getLoadFinished()) {
            this.loadMedia();
        }
    }

    /**
     * A null value is ignored and the previous filter stays. Otherwise the new filter is applied
     * straight away when MediaManager is ready.
     */
    public void setResultListener(Pair2<Boolean, String> params) {
        if (params != null) {
            this.resultListener = params;
            this.reloadMedia();
        }
    }

    /**
     * Only MODE_SINGLE accepts a selection from outside; in any other mode the call has no effect.
     */
    public void setSelectableList(List<VideoImageBean> selectableList) {
        if (mode == MODE_SINGLE) {
            selection.setItems(selectableList);
        }
    }

    /**
     * Acts only when resultListener is set. It then attaches the load listener, loads at once if
     * data is ready, and routes each image-edit save to listener.updateEdit.
     */
    public void register() {
        if (this.resultListener != null) {
            MediaManager manager = MediaManager.INSTANCE;
            manager.registerLoadListener(this.loadListener);
            this.reloadMedia();
            EventBus.getInstance().subscribe("image_edit_image_saved", this.editSavedKey, false, new EventBus.EventCallback() {
                @Override
                public void onObserverException(String error) {
                }

                @Override
                public void onEvent(EventBus.Event event) throws InterruptedException {
                    if (listener != null) {
                        listener.updateEdit();
                    }

                }
            });
        }
    }

    /**
     * Applies only to single, capture, album, multi-direct and group modes; schedule and private
     * return unchanged. clearSelection clears only the SelectionState, so selectedImages is kept
     * in every mode. Clearing beanByPath makes the next parse rebuild every bean. displayList is
     * cleared in place, so the list last returned by getBeans becomes empty too.
     */
    public void reset(boolean clearSelection) {
        if (mode != MODE_SINGLE && mode != MODE_CAPTURE && mode != MODE_ALBUM && mode != MODE_MULTI_DIRECT && mode != MODE_GROUP) {
            return;
        }
        if (clearSelection) {
            selection.clear();
        }
        displayList.clear();
        beanByPath.clear();
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Requires the path to be in the bean cache, to be a valid image file for ChatImageUtils and
     * to be within the size limit; otherwise it returns false with no change. Schedule, private
     * and album are single-choice: the selected bean toggles off and any other bean replaces it.
     * Single and capture follow the checked flag. Multi-direct and group toggle by membership and
     * ignore checked.
     */
    public boolean toggleSelection(String path, boolean checked) {
        VideoImageBean bean = getBeanByPath(path);
        if (bean != null && !TextUtils.isEmpty(path) && ChatImageUtils.isValidImageFile(new File(path)) && !isFileOversized(path)) {
            if (mode == MODE_SCHEDULE) {
                if (selectedVideos.contains(bean)) {
                    selectedVideos.remove(bean);
                } else {
                    selectedVideos.clear();
                    selectedVideos.add(bean);
                }
            } else if (mode == MODE_PRIVATE) {
                if (selectedImages.contains(bean)) {
                    selectedImages.remove(bean);
                } else {
                    selectedImages.clear();
                    selectedImages.add(bean);
                }
            } else if (mode == MODE_ALBUM) {
                // Album mode edits the list returned by selection.getItems() rather than calling
                // add or remove on selection.
                List<VideoImageBean> items = selection.getItems();
                if (items.contains(bean)) {
                    items.remove(bean);
                } else {
                    items.clear();
                    items.add(bean);
                }
            } else if (mode != MODE_MULTI_DIRECT && mode != MODE_GROUP) {
                if (checked) {
                    // With ten beans already selected, checking an eleventh shows the limit toast
                    // and returns false. Unchecking is never limited.
                    if (selection.size() >= 10) {
                        PopTipUtils.showShortToastRes(R.string.media_max);
                        return false;
                    }
                    selection.add(bean);
                } else {
                    selection.remove(bean);
                }
            } else {
                if (selectedImages.contains(bean)) {
                    selectedImages.remove(bean);
                } else {
                    if (selectedImages.size() >= 10) {
                        PopTipUtils.showShortToastRes(R.string.media_max);
                        return false;
                    }
                    selectedImages.add(bean);
                }
            }
            if (listener != null) {
                // The index is the bean's position in displayList, or -1 if it is not shown.
                // checked is passed on exactly as the caller gave it.
                listener.onSelectionChanged(displayList.indexOf(bean), checked);
            }
            return true;
        }
        return false;
    }

    public void unregister() {
        MediaManager.INSTANCE.unRegisterLoadListener(loadListener);
        EventBus.getInstance().unsubscribe("image_edit_image_saved", editSavedKey);
    }

    public boolean isSendOriginal() {
        return sendOriginal;
    }

    /**
     * Gives -1 when the path is not cached or when its bean is not in the current displayList.
     */
    public int indexOfPath(String path) {
        VideoImageBean bean = getBeanByPath(path);
        if (bean != null) {
            return displayList.indexOf(bean);
        }
        return -1;
    }

    public String getPathAt(int currentIndex) {
        VideoImageBean bean = getBeanAt(currentIndex);
        if (bean == null) {
            return null;
        }
        return bean.getPath();
    }

    public int getSelectedCount() {
        if (mode == MODE_MULTI_DIRECT || mode == MODE_PRIVATE || mode == MODE_GROUP) {
            return selectedImages.size();
        } else if (mode == MODE_SCHEDULE) {
            return selectedVideos.size();
        }
        return selection.size();
    }

    /**
     * Returns a copy, so callers cannot change the selection through it.
     */
    public List<VideoImageBean> getSelectedBeans() {
        if (mode == MODE_MULTI_DIRECT || mode == MODE_PRIVATE || mode == MODE_GROUP) {
            return new ArrayList<>(selectedImages);
        } else if (mode == MODE_SCHEDULE) {
            return new ArrayList<>(selectedVideos);
        }
        return new ArrayList<>(selection.getItems());
    }

    // 返回选中序号（从 1 开始），未选中为 0
    public int getSelectedIndexAt(int currentIndex) {
        // A null slot gives -1, which is distinct from 0 for unselected. For example, the third
        // selected bean has indexOf 2 and is returned as 3.
        VideoImageBean bean = getBeanAt(currentIndex);
        if (bean == null) {
            return -1;
        }
        int indexOf;
        if (mode == MODE_MULTI_DIRECT || mode == MODE_PRIVATE || mode == MODE_GROUP) {
            indexOf = selectedImages.indexOf(bean);
        } else if (mode == MODE_SCHEDULE) {
            indexOf = selectedVideos.indexOf(bean);
        } else {
            indexOf = selection.indexOf(bean);
        }
        return indexOf + 1;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside displayList; a null return means the
     * slot itself holds null.
     */
    public VideoImageBean getBeanAt(int currentIndex) {
        return displayList.get(currentIndex);
    }

    public VideoImageBean getBeanByPath(String path) {
        return beanByPath.get(path);
    }

    public boolean isGifAt(int currentIndex) {
        VideoImageBean bean = getBeanAt(currentIndex);
        if (bean == null) {
            return false;
        }
        return bean.getIsGif();
    }

    /**
     * Returns the live list. Each publish replaces displayList with a new list, so an old
     * reference does not see later batches, while reset empties the current list in place.
     */
    public List<VideoImageBean> getBeans() {
        return displayList;
    }

    /**
     * For a video, the thumbnail path is used, or the video's own path when no thumbnail was
     * found. For an image, the edited path is used, or resolvePath when there is none. Other file
     * types give null.
     */
    public String getThumbPathAt(int currentIndex) {
        VideoImageBean bean = getBeanAt(currentIndex);
        String thumbPath = null;
        if (bean == null) {
            return null;
        }
        if (bean.getFileType() == VideoImageBean.TYPE_VIDEO) {
            thumbPath = TextUtils.isEmpty(bean.getThumbPath()) ? bean.getPath() : bean.getThumbPath();
        } else if (bean.getFileType() == VideoImageBean.TYPE_IMAGE) {
            thumbPath = bean.getmEditImagePath() != null ? bean.getmEditImagePath() : resolvePath(bean);
        }
        return thumbPath;
    }

    public int getCount() {
        return displayList.size();
    }

    public int getMode() {
        return mode;
    }

    /**
     * onDataChanged comes from updateDisplayList on the main thread, and from reset on the
     * caller's thread. During construction, only getCurrentBeans and onMediaReady are called.
     */
    public interface GalleryListener {
        void onDataChanged();

        void onSelectionChanged(int index, boolean checked);

        List<VideoImageBean> getCurrentBeans();

        void onMediaReady();

        void updateEdit();
    }

    /**
     * One parse of one source list. cancelled is volatile because startParse sets it on the
     * caller's thread while run polls it on the executor.
     */
    private class MediaParseTask implements Runnable {
        private final List<MediaEntity> mediaList;
        public volatile boolean cancelled = false;

        public MediaParseTask(List<MediaEntity> mediaList) {
            this.mediaList = mediaList;
        }

        @Override
        public void run() {
            List<VideoImageBean> beans = new ArrayList<>();
            if (mediaList != null && !mediaList.isEmpty()) {
                logDebug("2. doUpdate() media count=" + mediaList.size());
                // Sorts the given list in place by duration, longest first. Collections.sort is
                // stable, so equal durations keep their incoming order.
                Collections.sort(mediaList, (entity, entity1) -> {
                    if (entity.getDuration() > entity1.getDuration()) {
                        return -1;
                    } else {
                        return entity.getDuration() < entity1.getDuration() ? 1 : 0;
                    }
                });
                Iterator<MediaEntity> iterator = mediaList.iterator();
                // One retriever is shared by every video in this run and released after the loop.
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                while (iterator.hasNext()) {
                    if (cancelled) {
                        logDebug("current update runnable is cancelled.");
                        return;
                    }

                    MediaEntity entity = iterator.next();
                    // An entity's name is used as its file path. Entries with no name, or whose
                    // file no longer exists, are skipped.
                    if (entity != null && !TextUtils.isEmpty(entity.getName()) && (new File(entity.getName())).exists()) {
                        logDebug("2.1 current entity = " + entity.getName());
                        // A cache hit reuses the bean built by an earlier parse and skips all
                        // metadata work.
                        VideoImageBean bean = beanByPath.get(entity.getName());
                        if (bean == null) {
                            try {
                                // Capture and album use the int constructor with 6. Other modes
                                // pass whether the mode is multi-direct or group.
                                if (mode != MODE_CAPTURE && mode != MODE_ALBUM) {
                                    bean = new VideoImageBean(entity, mode == MODE_MULTI_DIRECT || mode == MODE_GROUP);
                                } else {
                                    bean = new VideoImageBean(entity, 6);
                                }

                                if (bean.getFileType() == VideoImageBean.TYPE_VIDEO) {
                                    System.currentTimeMillis();
                                    // The thumbnail is set only if a file already exists at the
                                    // computed path; otherwise getThumbPathAt falls back to the
                                    // video path.
                                    String videoThumbPath = BitmapUtils.videoThumbPath(bean.getFilePath(), 0L, 0, 0);
                                    if ((new File(videoThumbPath)).exists()) {
                                        bean.setThumbPath(videoThumbPath);

                                    }

                                    int width = 0;
                                    int height = 0;
                                    metadataRetriever.setDataSource(bean.getFilePath());
                                    String videoWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    String videoHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String rotationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                    // A rotation of 90 or 270 swaps the dimensions, so a 1920x1080
                                    // video rotated 90 is stored as 1080 wide and 1920 high. If
                                    // rotation, width or height is missing, continue drops the
                                    // bean: it is neither cached nor displayed.
                                    if (!TextUtils.isEmpty(rotationStr) && !TextUtils.isEmpty(videoWidth) && !TextUtils.isEmpty(videoHeight)) {
                                        int rotation = Integer.valueOf(rotationStr);
                                        width = rotation != 90 && rotation != 270 ? Integer.valueOf(videoWidth) : Integer.valueOf(videoHeight);
                                        height = rotation != 90 && rotation != 270 ? Integer.valueOf(videoHeight) : Integer.valueOf(videoWidth);
                                        bean.setWidth(width);
                                        bean.setHeight(height);
                                    } else {
                                        continue;
                                    }
                                }

                                beanByPath.put(entity.getName(), bean);
                                logDebug("2.2 put new bean tp map, mapSize=" + beanByPath.size());
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }

                        beans.add(bean);
                        // Publishes every 80 beans so the grid fills while parsing goes on. With
                        // 200 beans, updates happen at 80, 160 and finally 200.
                        if (beans.size() % 80 == 0) {
                            updateDisplayList(beans);
                        }
                    }
                }

                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            // Also runs for a null or empty source, which publishes an empty list and clears the
            // grid.
            updateDisplayList(beans);
        }
    }
}
