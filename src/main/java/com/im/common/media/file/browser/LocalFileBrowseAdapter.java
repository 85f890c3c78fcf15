/*
 * RecyclerView adapter that lists the entries of one local directory, optionally preceded by a
 * synthetic ".." folder entry at position 0 that leads to the parent. Binding fills each row's
 * name, type or size text, icon, highlight and check mark. Rows for images, videos and PDFs get
 * thumbnails decoded in a background TaskRunner task and cached on the LocalFile. Selection state
 * is not owned here: it lives in the selected list and map of the hosting LocalFileBrowseActivity,
 * reached through the Context, and the adapter mirrors it into each LocalFile on bind. Navigation
 * and selection events leave through PushPopListener.
 */
package com.im.common.media.file.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.ktx.ViewKtxKt;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.view.EmojiAppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Adapter for displaying local files in a list format
 * Handles file icons, selection states, thumbnails and click interactions
 */
public class LocalFileBrowseAdapter extends RecyclerView.Adapter<LocalFileBrowseAdapter.ItemViewHolder> {
    
    /**
     * Pool name that the static initializer sizes to two threads in TaskRunner.
     */
    private static final String THREAD_TAG = "LOCAL_FILE_THREAD_TAG";
    /**
     * Text shown in place of a name for position 0 when showParentEntry is true.
     */
    private final String parentLabel = "..";
    private final int maxThumbSize = 600;
    /**
     * Selection cap for mode 4; mode 1 uses selectLimit instead.
     */
    private final int maxSelectCount = 30;
    
    // Dependencies and state
    private PushPopListener pushPopListener;
    /**
     * When true, file rows hide their check mark, a second selection is refused with a toast, and
     * the first selection finishes through onSingleSelected.
     */
    private boolean singleSelect;
    /**
     * Tracks whether the activity's selected list was nonempty after the last selection click;
     * setHasSelection can also overwrite it from outside.
     */
    private boolean selectionActive;
    private boolean hasHighlight = true;
    /**
     * Path of the file row painted with the msg_select_back background, matched by exact string
     * equality.
     */
    private String highlightPath = null;
    /**
     * Only values 1 and 4 allow selecting files; mode 1 adds empty-file, size-limit and
     * selectLimit checks, while mode 4 caps at maxSelectCount.
     */
    private int selectMode = 0;
    private int selectLimit;
    private Context context;
    private boolean showParentEntry = true;
    private String simpleClassName = LocalFileBrowseAdapter.class.getSimpleName();
    private String openInnerText;
    private String openOuterText;
    private Bitmap defaultThumb;
    
    private boolean pendingLoad = false;
    /**
     * With showParentEntry, index 0 is the parent entry and real entries start at 1; without it,
     * the caller's list object is adopted as is, so later changes to that list show up here.
     */
    private List<LocalFile> fileItems = new ArrayList<>();
    private List<Integer> colorPalette = new ArrayList<>();
    
    static {
        // Configure thread pool for background tasks
        TaskRunner.setPoolSize(THREAD_TAG, 2);
    }

    /**
     * If items is null, fileItems stays empty and no parent entry is added, even when
     * showParentEntry is true.
     */
    public LocalFileBrowseAdapter(boolean showParentEntry, Context context, String parentPath, List<LocalFile> items,
            boolean singleSelect, String highlightPath, int selectMode, int selectLimit) {
        this.context = context;
        this.showParentEntry = showParentEntry;
        this.selectLimit = selectLimit;
        if (items != null) {
            if (showParentEntry) {
                // The first entry leads back to the parent directory
                fileItems.add(buildItem(parentPath));
                // Inserting at index 1 appends right after the parent entry, since the list holds
                // only that entry at this point.
                fileItems.addAll(1, items);
            } else {
                fileItems = items;
            }
        }
        this.singleSelect = singleSelect;
        selectionActive = false;
        hasHighlight = !TextUtils.isEmpty(highlightPath);
        this.highlightPath = highlightPath;
        this.selectMode = selectMode;
        initColors();
        initLabels();
    }

// Private implementation details
    
    private LocalFile buildItem(String path) {
        // Builds the synthetic parent folder entry; the path is also stored as the extension
        // because onBindViewHolder shows the extension as the type text of position 0, so that row
        // displays the parent path.
        LocalFile item = new LocalFile();
        item.setFolder(true);
        item.setExtension(path);
        item.setPath(path);
        return item;
    }
    
    /**
     * Picks a thumbnail kind from the MIME type and does nothing for an empty type, for other
     * types, or whenever the parent entry is shown.
     */
    private void loadThumbnail(String path, String mimeType, ItemViewHolder holder) {
        if (TextUtils.isEmpty(mimeType)) {
            return;
        }
        
        // Thumbnails are only loaded when no parent entry is shown
        if (!showParentEntry) {
            if (FileTypeUtils.isImage(mimeType)) {
                decodeThumb(path, holder, ThumbType.IMAGE);
            } else if (FileTypeUtils.isVideo(mimeType)) {
                decodeThumb(path, holder, ThumbType.VIDEO);
            } else if (FileTypeUtils.isPdf(mimeType)) {
                decodeThumb(path, holder, ThumbType.PDF);
            }
        }
    }
    
    private int pickColor(String name, String extension) {
        int colorIndex = 0;
        
        if (!TextUtils.isEmpty(extension)) {
            int extensionType = -1;
            
            // Map file extensions to color palette indices
            if (extension.contains("doc") || extension.contains("txt") || extension.contains("psd")) {
                extensionType = 0;
            } else if (extension.contains("xls") || extension.contains("csv")) {
                extensionType = 1;
            } else if (extension.contains("pdf") || extension.contains("ppt") || extension.contains("key")) {
                extensionType = 2;
            } else if (extension.contains("zip") || extension.contains("rar") || 
                      extension.contains("ai") || extension.contains("mp3") || 
                      extension.contains("mov") || extension.contains("avi")) {
                extensionType = 3;
            }
            
            // Use character-based color selection as fallback
            if (extensionType == -1) {
                extensionType = extension.charAt(0) % colorPalette.size();
            }
            
            colorIndex = extensionType;
        } else {
            // Use filename first character for color selection
            if (!TextUtils.isEmpty(name)) {
                colorIndex = name.charAt(0) % colorPalette.size();
            }
        }
        
        return colorPalette.get(colorIndex);
    }
    
    /**
     * Returns null when the adapter is not hosted by a LocalFileBrowseActivity; handleItemClick
     * and onBindViewHolder use the result without a null check, so they require that host.
     */
    private List<LocalFile> getSelectedItems() {
        if (context instanceof LocalFileBrowseActivity) {
            return ((LocalFileBrowseActivity) context).getSelectedFiles();
        }
        return null;
    }
    
    /**
     * Path-keyed companion of the selected list; handleItemClick adds to and removes from both
     * together so they stay in step.
     */
    private Map<String, LocalFile> getSelectedMap() {
        if (context instanceof LocalFileBrowseActivity) {
            return ((LocalFileBrowseActivity) context).getSelectedMap();
        }
        return null;
    }
    
    private void initColors() {
        this.colorPalette.add(-10371975);
        this.colorPalette.add(-9658919);
        this.colorPalette.add(-1128626);
        this.colorPalette.add(-1159602);
    }
    
    private void initLabels() {
        openInnerText = context.getString(R.string.local_file_open_by_inner);
        openOuterText = context.getString(R.string.local_file_open_by_outer);
    }
    
    /**
     * Returns Unit (null) because it serves as a Kotlin click lambda. Folders navigate in every
     * mode: position 0 with a parent entry calls onParentClicked, any other folder calls
     * onOpenFile with its path. Files toggle selection only in modes 1 and 4. Before adding, the
     * checks run in order: empty file (mode 1), size limit (mode 1), an existing selection in
     * single-select, then the count cap. For example, with selectLimit 9 and nine files selected
     * in mode 1, a tenth click shows the exceed toast with 9 and changes nothing.
     */
    private Unit handleItemClick(LocalFile item, int position, ItemViewHolder holder, View view) {
        if (item.isFolder()) {
            // Navigate to folder
            if (pushPopListener != null) {
                if (showParentEntry && position == 0) {
                    pushPopListener.onParentClicked();
                } else {
                    pushPopListener.onOpenFile(item.getPath());
                }
            }
        } else if (selectMode == 1 || selectMode == 4) {
            // Handle file selection
            if (item.isSelected()) {
                // Deselect item
                item.setSelected(false);
                // Removal from the list relies on LocalFile equality, while the map is cleared by
                // path.
                getSelectedItems().remove(item);
                getSelectedMap().remove(item.getPath());
                holder.selectView.setSelected(false);
            } else {
                // Validation before selection
                if (selectMode == 1 && item.getSize() == 0) {
                    PopTipUtils.showShortToast(context.getString(R.string.local_file_empty_can_not_send));
                    return null;
                }
                if (selectMode == 1 && FileUtil.isOverSizeLimit(item.getSize())) {
                    PopTipUtils.showShortToast(FileUtil.getFileSizeExceededMessage(context));
                    return null;
                }
                
                // Handle single selection mode
                if (getSelectedItems().size() > 0 && singleSelect) {
                    PopTipUtils.showShortToast(context.getResources().getString(R.string.local_file_just_single_select));
                    return null;
                }
                
                // Selection count validation
                if (pushPopListener != null) {
                    if (selectMode == 1 && getSelectedItems().size() >= selectLimit) {
                        PopTipUtils.showShortToast(String.format(context.getString(R.string.local_file_select_exceed), selectLimit));
                        return null;
                    }
                    if (selectMode == 4 && getSelectedItems().size() >= maxSelectCount) {
                        PopTipUtils.showShortToast(String.format(context.getString(R.string.local_file_select_exceed), maxSelectCount));
                        return null;
                    }
                }
                
                if (!singleSelect) {
                    // Shows the check mark only in multi-select; single-select rows keep it hidden
                    // as set on bind.
                    holder.selectView.setVisibility(View.VISIBLE);
                }
                
                // Add to selection
                item.setSelected(true);
                getSelectedItems().add(item);
                getSelectedMap().put(item.getPath(), item);
                holder.selectView.setSelected(true);
                
                // Handle single select completion
                if (singleSelect && pushPopListener != null) {
                    pushPopListener.onSingleSelected();
                    return null;
                }
            }
            
            // Update selection state
            if (getSelectedItems().size() > 0) {
                selectionActive = true;
                if (pushPopListener != null) {
                    pushPopListener.onSelectionChanged(true);
                }
            } else {
                selectionActive = false;
                if (pushPopListener != null) {
                    pushPopListener.onSelectionChanged(false);
                }
            }
        }
        return null;
    }
    
    /**
     * Uses the bitmap cached on the bound LocalFile when there is one; otherwise decodes in a
     * background task. Because holders are recycled, the result is applied only if the holder
     * still shows the same path when the task finishes.
     */
    private void decodeThumb(String path, ItemViewHolder holder, ThumbType thumbType) {
        LocalFile holderItem = holder.item;
        if (holderItem != null && holderItem.getThumbnail() != null) {
            // Use cached thumbnail
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.iconView.setImageBitmap(holder.item.getThumbnail());
        } else {
            // Generate thumbnail in background
            TaskRunner.runTask(true, new TaskRunner.TaskCallback(1) {
                @Override
                public void onInterrupted(Object param) {
                }
                
                @Override
                public Object run(Object param) throws InterruptedException {
                    LocalFileBrowseAdapter.ThumbResult result = new LocalFileBrowseAdapter.ThumbResult();
                    
                    if (thumbType == ThumbType.IMAGE) {
                        // Load image thumbnail
                        result.bitmap = ChatImageUtils.loadBitmap(path, 42);
                    } else if (thumbType == ThumbType.VIDEO) {
                        // Generate video thumbnail
                        BitmapUtils.ThumbnailInfo thumbInfo = BitmapUtils.getVideoThumbInfo(
                            path, null, 0, 0, false);
                        if (thumbInfo != null && !TextUtils.isEmpty(thumbInfo.path)) {
                            result.bitmap = BitmapFactory.decodeFile(thumbInfo.path);
                        }
                    } else if (thumbType == ThumbType.PDF) {
                        // Generate PDF thumbnail
                        BitmapUtils.ThumbnailInfo thumbInfo = BitmapUtils.getPdfThumbInfo(path, 0, 0);
                        if (thumbInfo != null && !TextUtils.isEmpty(thumbInfo.path)) {
                            result.bitmap = BitmapFactory.decodeFile(thumbInfo.path);
                        }
                    }
                    // Records the source path so onResult can match it against whatever item the
                    // holder is showing at that moment.
                    result.path = path;
                    return result;
                }
                
                @Override
                public void onResult(Object data) {
                    if (data instanceof LocalFileBrowseAdapter.ThumbResult) {
                        LocalFileBrowseAdapter.ThumbResult thumbResult = (LocalFileBrowseAdapter.ThumbResult) data;
                        // A missing bitmap or a path mismatch, meaning the holder was rebound to
                        // another row, drops the result without caching it.
                        if (thumbResult != null && thumbResult.bitmap != null && 
                            holder != null && holder.item != null &&
                            TextUtils.equals(thumbResult.path, holder.item.getPath())) {
                            // Update holder with generated thumbnail
                            holder.item.setThumbnail(thumbResult.bitmap);
                            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.iconView.setImageBitmap(thumbResult.bitmap);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Sets the folder or type icon on every bind before any thumbnail, so a recycled view shows
     * the right type icon until a thumbnail replaces it.
     */
    private void bindItemIcon(LocalFile item, ItemViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }
        
        if (item.isFolder()) {
            // Set folder icon
            holder.iconView.setImageResource(R.drawable.local_file_dir);
        } else {
            // Set file type icon and load thumbnail if available
            String mimeType = item.getMimeType();
            int iconResId = FileTypeUtils.getIconResFromPath(mimeType);
            // The type icon stays in place when no thumbnail applies or decoding yields nothing.
            holder.iconView.setImageResource(iconResId);
            loadThumbnail(item.getPath(), mimeType, holder);
        }
    }
    
    // Public API methods
    
    public void setPendingLoad(boolean pending) {
        this.pendingLoad = pending;
    }
    
    public void setHasSelection(boolean hasSelection) {
        // Overwrites the flag that handleItemClick otherwise maintains; it does not touch the
        // activity's selected list or map.
        this.selectionActive = hasSelection;
    }
    
    @Override
    public int getItemCount() {
        return fileItems.size();
    }
    
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever entries are inserted or removed.
        return (long) position;
    }
    
    public void refreshItems(List<LocalFile> newItems, String parentPath) {
        // Acts only for a non-null ArrayList with the parent entry enabled and otherwise leaves
        // the list unchanged; it calls no notify method itself.
        if (newItems != null && newItems instanceof ArrayList && showParentEntry) {
            fileItems.clear();
            // Rebuilds the parent entry at index 0 from the new parent path before appending the
            // new entries.
            fileItems.add(buildItem(parentPath));
            fileItems.addAll(1, newItems);
        }
    }
    
    public List<LocalFile> getFileItems() {
        // Returns the live backing list, not a copy, so changes made through it affect what the
        // adapter shows.
        return this.fileItems;
    }
    
    public PushPopListener getPushPopListener() {
        return pushPopListener;
    }
    
    public boolean isSelectionActive() {
        return selectionActive;
    }
    
    public void setOnPushPopListener(PushPopListener listener) {
        this.pushPopListener = listener;
    }

// RecyclerView Adapter implementation
    
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        LocalFile currentItem = fileItems.get(position);
        // Set first so decodeThumb and its result callback compare against the item this holder
        // now shows.
        holder.item = currentItem;
        
        if (currentItem != null) {
            // Set display name
            if (showParentEntry && position == 0) {
                holder.nameText.setText(parentLabel);
            } else if (!TextUtils.isEmpty(currentItem.getName())) {
                holder.nameText.setText(currentItem.getName());
            } else {
                holder.nameText.setText("");
            }
            
            // Configure UI based on item type
            if (currentItem.isFolder()) {
                holder.selectView.setVisibility(View.GONE);
                
                // Set folder type text
                if (showParentEntry && position == 0) {
                    // For the parent entry the extension holds the parent path set by buildItem;
                    // an empty one falls back to the directory label.
                    if (!TextUtils.isEmpty(currentItem.getExtension())) {
                        holder.typeSizeText.setText(currentItem.getExtension());
                    } else {
                        holder.typeSizeText.setText(context.getResources().getString(R.string.local_file_is_dir));
                    }
                } else {
                    holder.typeSizeText.setText(context.getResources().getString(R.string.local_file_is_dir));
                }
                holder.selectView.setVisibility(View.GONE);
            } else {
                // Configure file item UI
                if (singleSelect) {
                    holder.selectView.setVisibility(View.GONE);
                } else {
                    holder.selectView.setVisibility(View.VISIBLE);
                }
                
                holder.typeSizeText.setText(FileUtil.formatSizeSpaced(currentItem.getSize()));
                
                // Handle highlighting
                if (!TextUtils.isEmpty(highlightPath) && highlightPath.equals(currentItem.getPath())) {
                    holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.msg_select_back));
                } else {
                    holder.rootLayout.setBackground(null);
                }
            }
            
            // Set icon and thumbnail
            bindItemIcon(currentItem, holder);
            
            // Hide divider for last item
            if (position == fileItems.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        
        // Update selection state
        currentItem.setSelected(getSelectedMap().containsKey(currentItem.getPath()));
        holder.selectView.setSelected(currentItem.isSelected());
        
        // Selection is only possible in modes 1 and 4
        if (selectMode != 1 && selectMode != 4) {
            holder.selectView.setVisibility(View.GONE);
        }
        
        // Set up click listeners
        ViewKtxKt.setOnThrottledClickListener(holder.clickLayout, 
            view -> handleItemClick(currentItem, position, holder, view));
        
        holder.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The parent entry shows no details, but the long click is still consumed by
                // returning true.
                if (!showParentEntry || position != 0) {
                    // Create and show file detail dialog
                    String folderType = context.getString(R.string.file_detail_type_dir);
                    // Only name, path and, for folders, the folder type label are passed; the size
                    // is empty, and type and the remaining fields are null for files.
                    FileInfoDetail detailInfo = new FileInfoDetail(
                        null, 
                        currentItem.getName(), 
                        currentItem.getPath(), 
                        currentItem.isFolder() ? folderType : null,
                        "", 
                        null, 
                        null, 
                        null
                    );
                    
                    Bundle args = new Bundle();
                    args.putSerializable(FileInfoDetail.BUNDLE_EXTRA, detailInfo);
                    FileDetailDialog.showDetail(context, detailInfo);
                }
                return true;
            }
        });
    }
    
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any nonempty payload only clears the check mark and leaves every other view as last
        // bound; an empty payload list falls through to the full bind.
        if (payloads != null && !payloads.isEmpty()) {
            // Handle partial updates
            holder.selectView.setSelected(false);
        } else {
            // Fall back to full binding
            super.onBindViewHolder(holder, position, payloads);
        }
    }
    
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create new item view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_local_file, parent, false);
        return new ItemViewHolder(itemView);
    }
    
    // Public configuration methods
    
    public void replaceItems(List<LocalFile> newItems, boolean preserveParent) {
        // With preserveParent, the current parent entry is inserted at index 0 of the new list,
        // which therefore must be mutable. Without it, onBindViewHolder still treats position 0 as
        // the parent whenever showParentEntry is true, so the caller must supply that entry
        // itself.
        LocalFile parentEntry = null;
        
        if (showParentEntry && preserveParent && !fileItems.isEmpty()) {
            parentEntry = fileItems.get(0);
        }
        
        // The new list is adopted directly and no notify method is called here.
        fileItems = newItems;
        
        if (parentEntry != null) {
            newItems.add(0, parentEntry);
        }
    }

// Interface definitions
    
    interface PushPopListener {
        /**
         * Fired when the ".." entry at position 0 is clicked.
         */
        void onParentClicked();
        /**
         * Fired with the path of any other clicked folder.
         */
        void onOpenFile(String path);
        /**
         * Fired after each selection add or remove, with whether anything is still selected.
         */
        void onSelectionChanged(boolean hasSelection);
        /**
         * Fired instead of onSelectionChanged once the first file is picked in single-select.
         */
        void onSingleSelected();
    }

// ViewHolder for RecyclerView items
    
    class ItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rootLayout;
        LinearLayout clickLayout;
        ImageView iconView;
        EmojiAppCompatTextView nameText;
        TextView typeSizeText;
        CheckCircleView selectView;
        View divider;
        /**
         * The LocalFile currently bound to this holder, read by decodeThumb to reuse a cached
         * thumbnail or to drop a result meant for an earlier row.
         */
        LocalFile item;
        
        public ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.fl_root);
            clickLayout = itemView.findViewById(R.id.ll_click_show);
            iconView = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(com.zenlenix.R.id.tv_name);
            typeSizeText = itemView.findViewById(R.id.tv_type_size);
            selectView = itemView.findViewById(R.id.iv_select);
            divider = itemView.findViewById(com.dorlalor.im.R.id.line);
        }
    }

// Internal data classes and enums
    
    class ThumbResult {
        /**
         * Source path carried with the decoded bitmap so onResult can reject results for a
         * recycled holder.
         */
        String path;
        Bitmap bitmap;
    }
    
    enum ThumbType {
        /**
         * Picks the decoder in decodeThumb: an image loader, or a video or PDF thumbnail file that
         * is then decoded.
         */
        IMAGE, VIDEO, PDF
    }
}
