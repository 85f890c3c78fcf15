/*
 * Shows a list of notes and notebooks in a RecyclerView, choosing a row layout from each model's
 * type and binding its title, sync or delete-countdown status, lock state and optional cover
 * image. Row taps, long presses and the swipe actions go back to one NoteViewListener, which also
 * hears about selection changes. Selection mode and the map of selected notes live in the adapter
 * and are shared by every holder. One SwipeManager keeps track of the open swipe row, and every
 * tap or action closes that row first. Cover images arrive through a download listener that checks
 * the result still matches the note the recycled holder now shows.
 */
package com.im.notebook.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.bumptech.glide.Glide;
import com.im.R;
import com.im.chat.chatwindow.controller.image.BlurTransformation;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.glide.GlideUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.main.CurrentUser;
import com.im.notebook.model.NoteModel;
import com.im.notebook.ui.view.MultiColorBookView;
import com.im.notebook.utils.NotePrefs;
import com.im.notebook.utils.ViewAnimUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notebook.listener.NoteEditListener;
import app.notebook.listener.NoteViewListener;
import app.connection.ManagerRegistry;

/**
 * Expects setNotes to supply the list before binding, and setRecyclerView only stores the view.
 * The adapter reads the selection state, the countdown flag and storageId each time it binds a
 * row, so changing them only shows after a rebind.
 */
public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> {

    public static final int VIEW_TYPE_NOTE = 1;
    private final static String TAG = "a";
    private boolean inSelectionMode;
    private List<NoteModel> notes = new ArrayList<>();
    private NoteViewListener callback;
    private SwipeManager swipeManager = new SwipeManager();
    private RecyclerView recyclerView;
    /**
     * Selected notes keyed by NoteModel.hashCode(), so toggling looks up the same key, and two
     * notes with equal hash codes share one slot.
     */
    private Map<Integer, NoteModel> selectedNotes = new HashMap<>();
    private SwipeLayout.SwipeStateListener swipeStateListener;
    /**
     * When true, rows show days left before deletion instead of sync status, and pin and edit
     * handles stay hidden.
     */
    private boolean showDeleteCountdown;
    /**
     * Evaluated once when the adapter is built: 1 while the screen is locked, otherwise the
     * current user's id; it picks the notebook manager, the overview preference and the cover
     * download directory.
     */
    private long storageId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1 : CurrentUser.getUserId();
    /**
     * Every SwipeLayout is given this one forwarder, so the activity can replace its listener
     * later with setActivitySwipeStateChangeListener without touching rows that are already bound.
     */
    SwipeLayout.SwipeStateListener swipeForwarder = new SwipeLayout.SwipeStateListener() {
        @Override
        public void onSwipeStart(Object tag) {
            if (swipeStateListener != null) {
                swipeStateListener.onSwipeStart(tag);
            }
        }

        @Override
        public void onSwipeEnd(Object tag) {
            if (swipeStateListener != null) {
                swipeStateListener.onSwipeEnd(tag);
            }
        }
    };

    public NoteListAdapter(NoteViewListener callback) {
        setCallback(callback);
    }

    private void notifySelectionChanged() {
        if (callback != null) {
            callback.onSelectionChanged(inSelectionMode, selectedNotes.size());
        }
    }

    @Override
    public int getItemCount() {
        if (notes == null) {
            return 0;
        }
        return notes.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (notes.size() > position) {
            return notes.get(position).getType();
        }
        return 0;
    }

    /**
     * Closes the open swipe row, passing false to closeCurrent, and forgets it so the next tap is
     * not taken as a close.
     */
    public void closeSwipes() {
        if (swipeManager != null) {
            swipeManager.closeCurrent(false);
            swipeManager.clearCurrent();
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the selection map; the order
     * follows the HashMap, not the list.
     */
    public List<NoteModel> getSelectedNotes() {
        return new ArrayList<>(selectedNotes.values());
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        holder.bind(position);

    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0) {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    if (1 == (Integer) payload) {
                        holder.refreshSelection();
                    }
                }
            }
        }

    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_NOTE gets a BookItemViewHolder.
        if (viewType == VIEW_TYPE_NOTE) {
            return new NoteItemViewHolder(parent.getContext());
        } else {
            return new BookItemViewHolder(parent.getContext());
        }
    }

    public void setActivitySwipeStateChangeListener(SwipeLayout.SwipeStateListener listener) {
        this.swipeStateListener = listener;
    }

    public void setRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
    }

    public void selectAll() {
        if (notes == null) {
            return;
        }
        // Compares only sizes. With five notes and five selected it returns at once, and no rebind
        // or callback happens.
        if (notes.size() == selectedNotes.size()) {
            // All notes are already selected, no need to notify changes.
            return;
        }
        for (NoteModel note : notes) {
            selectedNotes.put(note.hashCode(), note);
        }
        // All rows are rebound so their check boxes show the new selection before the callback
        // reports the count.
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(inSelectionMode, selectedNotes.size());
        }
    }

    public void setCallback(NoteViewListener callback) {
        this.callback = callback;
    }

    /**
     * The selection is cleared and the open swipe is closed even when the mode does not change. In
     * that case nothing is rebound and the callback is not told.
     */
    public void setSelectionMode(boolean selectionMode) {
        selectedNotes.clear();
        swipeManager.closeCurrent();
        if (inSelectionMode == selectionMode) {
            return;
        }
        inSelectionMode = selectionMode;
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(selectionMode, selectedNotes.size());
        }
    }

    /**
     * Stores the caller's list itself, not a copy, and rebinds everything.
     */
    public void setNotes(List<NoteModel> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }

    public void setShowDeleteCountdown(boolean showDeleteCountdown) {
        this.showDeleteCountdown = showDeleteCountdown;
    }

    /**
     * Base row holder shared by both layouts. Any of the looked-up views may be missing from a
     * layout, so most uses check for null first. It registers itself as a listener on the note it
     * shows.
     */
    public abstract class NoteViewHolder extends RecyclerView.ViewHolder implements NoteEditListener {

        protected RelativeLayout contentLayout;
        protected EmojiAppCompatTextView titleView;
        protected AppCompatTextView timeView;
        protected AppCompatTextView deleteButton;
        protected AppCompatTextView moreButton;
        protected CheckBox selectBox;
        protected NoteModel note;
        protected AppCompatImageView pinIcon;
        protected AppCompatImageView editHandle;
        protected SwipeLayout swipeLayout;

        NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            // Resets the background on every new holder, because row layouts are inflated without
            // a parent.
            itemView.setBackgroundResource(R.color.color_ffffffff_ff212121);

            editHandle = itemView.findViewById(R.id.edit_move);
            selectBox = itemView.findViewById(R.id.note_selected);
            swipeLayout = itemView.findViewById(com.dorlalor.im.R.id.swipeLayout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            titleView = itemView.findViewById(R.id.note_title);
            moreButton = itemView.findViewById(com.dorlalor.im.R.id.more);
            deleteButton = itemView.findViewById(com.dorlalor.im.R.id.delete);
            timeView = itemView.findViewById(R.id.note_update_time);
            pinIcon = itemView.findViewById(R.id.note_pin);
            if (editHandle != null) {
                editHandle.setOnTouchListener((view, motionEvent) -> onEditTouch(view, motionEvent));
            }
            if (contentLayout != null) {
                contentLayout.setOnLongClickListener(view -> onContentLongClick(view));
                // Tap handling order: an open swipe on this row is only closed; in selection mode
                // the note's membership is toggled; otherwise the note is opened.
                contentLayout.setOnClickListener(new DebouncedClickListener<Object>() {
                    @Override
                    protected void onSafeClick(View v) {
                        NoteModel noteData = (NoteModel) v.getTag();
                        if (swipeManager.isCurrent(swipeLayout)) {
                            swipeManager.closeCurrent(true);
                            swipeManager.clearCurrent();
                            return;
                        }
                        if (inSelectionMode) {
                            // remove returns null when the note was not selected, and then it is
                            // added, so one tap flips its state.
                            NoteModel removed = selectedNotes.remove(noteData.hashCode());
                            if (removed == null) {
                                selectedNotes.put(noteData.hashCode(), noteData);
                            }
                            notifySelectionChanged();
                            notifyItemChanged(notes.indexOf(noteData));
                        } else {
                            // The swipe reset waits 300 ms after the open callback, which runs
                            // first.
                            v.postDelayed(() -> {
                                swipeManager.closeCurrent(false);
                                swipeManager.clearCurrent();
                            }, 300);
                            if (callback != null) {
                                callback.onNoteClicked(noteData);
                            }
                        }
                    }
                });
            }
            if (moreButton != null) {
                moreButton.setOnClickListener(new DebouncedClickListener<Object>() {
                    @Override
                    protected void onSafeClick(View v) {
                        NoteModel noteData = (NoteModel) v.getTag();
                        // Closes the swipe before reporting, so the row is not left open after the
                        // callback acts on it.
                        swipeManager.closeCurrent(true);
                        swipeManager.clearCurrent();
                        if (callback != null) {
                            // The more button reports onNoteRemoved, while the delete button below
                            // reports onNoteEdited.
                            callback.onNoteRemoved(noteData);
                        }
                    }
                });
            }
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new DebouncedClickListener<Object>() {
                    @Override
                    protected void onSafeClick(View v) {
                        NoteModel noteData = (NoteModel) v.getTag();
                        swipeManager.closeCurrent(true);
                        swipeManager.clearCurrent();
                        if (callback != null) {
                            callback.onNoteEdited(noteData);
                        }
                    }
                });
            }
            if (swipeLayout != null) {
                swipeLayout.setSwipeManager(swipeManager);
                swipeLayout.setOnSwipeStateChangeListener(swipeForwarder);
            }

        }

        /**
         * Runs on every touch of the edit handle and passes this holder to the callback. It
         * returns false, so the event is not used up and other handlers still see it.
         */
        private boolean onEditTouch(View v, MotionEvent event) {
            if (callback != null) {
                callback.onNoteViewHolderBound(this);
            }
            return false;
        }

        /**
         * In selection mode a long press is used up and does nothing. Otherwise
         * setSelectionMode(true) clears the selection and rebinds, and then only this note is
         * added.
         */
        private boolean onContentLongClick(View v) {
            if (inSelectionMode) {
                return true;
            }
            NoteModel noteData = (NoteModel) v.getTag();
            if (!inSelectionMode) {
                setSelectionMode(true);
                selectedNotes.put(noteData.hashCode(), noteData);
                notifySelectionChanged();
            } else {
                NoteModel removed = selectedNotes.remove(noteData.hashCode());
                if (removed == null) {
                    selectedNotes.put(noteData.hashCode(), noteData);
                }
                notifySelectionChanged();
                notifyItemChanged(notes.indexOf(noteData));
            }
            return true;

        }

        private void onSyncRetryClick(View view) {
            ManagerRegistry.getNotebookManager(storageId).triggerSync();
        }

        /**
         * Countdown example: a note synced 10 days ago gives 864,000,000 ms, which rounds to 10
         * days, leaving 50. A server time at or before the sync time keeps the full 60.
         */
        private void bindStatus(NoteModel note) {
            if (showDeleteCountdown) {
                timeView.setCompoundDrawables(null, null, null, null);
                long diffMillis = ManagerRegistry.getNotebookManager(storageId).getServerTime() - note.getSyncedTime();
                int diffDay = 60;
                if (diffMillis > 0) {
                    // Elapsed time in whole days
                    int day = Math.round(diffMillis / 1000.0f / 3600.0f / 24.0f);
                    diffDay = 60 - day;
                }

                // When the countdown reaches zero, binding the row starts an async delete of the
                // note through the manager for the note's own user id, and the text shows 0.
                if (diffDay <= 0) {
                    ManagerRegistry.getNotebookManager(note.getUserId()).deleteNotesAsync(java.util.Collections.singletonList(note));
                    diffDay = 0;
                }
                StringBuilder timeStatus = new StringBuilder(note.getFormattedTime());
                timeStatus.append(" | ").append(String.format(ApplicationUtil.getResString(R.string.delete_after),
                        diffDay));
                timeView.setText(timeStatus);
            } else {
                // Shows the formatted time first. Codes 1 and 2 then replace it with the syncing
                // or failed text and icon, and only the failed case makes the time view tap into a
                // sync retry.
                timeView.setText(note.getFormattedTime());
                int status = note.getState();
                switch (status) {
                    case 1:
                        if (timeView != null) {
                            timeView.setText(R.string.note_sync_ing);
                            timeView.setCompoundDrawables(null, null, ViewAnimUtils.getPlaceholderDrawable(), null);
                        }
                        break;
                    case 2:
                        if (timeView != null) {
                            timeView.setText(R.string.note_sync_fail);
                            timeView.setCompoundDrawables(null, null, ViewAnimUtils.getSyncFailDrawable(), null);
                            timeView.setOnClickListener(view -> onSyncRetryClick(view));
                        }
                        break;
                    case 0:
                        if (timeView != null) {
                            timeView.setText(note.getFormattedTime());
                            timeView.setCompoundDrawables(null, null, null, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onNoteSaved(NoteModel note) {

        }

        @Override
        public void onNotePinned(NoteModel note) {
            // Identity check, because a recycled holder may have already moved to another note.
            if (this.note == note) {
                bindStatus(this.note);
            }
        }

        /**
         * Detaches from the note shown before, so a recycled holder only hears events for its
         * current note. Subclasses call this first and rely on the pin, edit handle and alpha it
         * sets.
         */
        protected void bind(int position) {
            if (note != null) {
                note.removeListener(this);
            }
            note = notes.get(position);
            note.addListener(this);
            selectBox.setClickable(false);
            if (contentLayout != null) {
                contentLayout.setTag(note);
            }
            if (deleteButton != null) {
                deleteButton.setTag(note);
            }
            if (moreButton != null) {
                moreButton.setTag(note);
            }
            if (selectBox != null) {
                selectBox.setVisibility(inSelectionMode ? View.VISIBLE : View.GONE);
            }
            if (timeView != null) {
                timeView.setClickable(false);
                timeView.setCompoundDrawablePadding(BaseAndroidUtilities.dp(8.0f));
                bindStatus(note);
            }
            if (swipeLayout != null) {
                swipeLayout.setTag(note);
                swipeLayout.setDisabled(inSelectionMode);
            }
            if (inSelectionMode) {
                if (selectBox != null) {
                    // A check box is ticked only when the note's hash code is a key in the
                    // selection map.
                    selectBox.setChecked(selectedNotes.size() > 0 && selectedNotes.containsKey(note.hashCode()));
                }
            }

            // The pin and edit handle only show for notes where isIgnoreChanges is true and no
            // countdown is shown. In selection mode the handle shows unless the note is starred;
            // outside it only the pin shows.
            if (note.isIgnoreChanges() && !showDeleteCountdown) {
                if (inSelectionMode) {
                    pinIcon.setVisibility(View.GONE);
                    boolean starred = note.isStarred();
                    if (starred) {
                        editHandle.setVisibility(View.GONE);
                    } else {
                        editHandle.setVisibility(View.VISIBLE);
                    }
                } else {
                    pinIcon.setVisibility(View.VISIBLE);
                    editHandle.setVisibility(View.GONE);
                }
            } else {
                pinIcon.setVisibility(View.GONE);
                editHandle.setVisibility(View.GONE);
            }
            boolean isStarred = note.isStarred();
            // Starred notes are drawn at 40% opacity; subclasses widen this to their own views.
            if (isStarred) {
                setContentAlpha(0.4f);
            } else {
                setContentAlpha(1f);
            }
        }

        /**
         * No-op in the base holder; the note row overrides it to start or release cover downloads.
         */
        protected void loadImage(String imagePath, boolean needDownload) {
        }

        protected void setContentAlpha(float alpha) {
            timeView.setAlpha(alpha);
            titleView.setAlpha(alpha);
        }

        public void refreshSelection() {
        }
    }

    /**
     * Row for note entries with preview text, lock state, attachment and duplicate markers, and an
     * optional cover that is downloaded and may be blurred.
     */
    public class NoteItemViewHolder extends NoteViewHolder {
        private final Context context;
        private final AppCompatImageView coverImage;
        private final AppCompatTextView duplicateBadge;
        private final AppCompatImageView attachIcon;
        private final AppCompatTextView contentView;
        private final AppCompatImageView lockIcon;
        /**
         * Set when the blur state changed on rebind, so a finished download is drawn again even if
         * its path matches what is already loaded.
         */
        private boolean needsReload;
        private String imagePath;
        /**
         * Save path last drawn into the cover view, used to skip drawing the same file twice.
         */
        private String loadedPath;
        private boolean blurred;

        NoteItemViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.note_item_data, null));
            this.context = context;
            coverImage = (AppCompatImageView) itemView.findViewById(R.id.note_first_image);
            duplicateBadge = itemView.findViewById(com.dorlalor.im.R.id.duplicate);
            attachIcon = (AppCompatImageView) itemView.findViewById(R.id.note_has_attach);
            lockIcon = (AppCompatImageView) itemView.findViewById(R.id.lock_img);
            contentView = (AppCompatTextView) itemView.findViewById(R.id.note_content);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            boolean visible = note.isNotebook();
            // Notes that are neither notebooks nor dirty get the decrypt-failure text and no cover
            // or attachment icon.
            if (visible || note.isDirty()) {
                titleView.setText(note.getDisplayTitle());
                // Show the duplicate badge when the remote id and the trace id differ
                boolean showDup = !TextUtils.isEmpty(note.getNodeId())
                        && !TextUtils.isEmpty(note.getTraceId())
                        && !TextUtils.equals(note.getNodeId(), note.getTraceId());
                duplicateBadge.setVisibility(showDup ? View.VISIBLE : View.GONE);
                // Defaults to the locked text. A secured note only gets its preview when its
                // manager has a key for its local id, and unsecured notes always get it.
                contentView.setText(R.string.note_locked);
                attachIcon.setVisibility(note.isArchived() ? View.VISIBLE : View.GONE);
                contentView.setVisibility(NotePrefs.isOverview(storageId) ? View.VISIBLE : View.GONE);

                boolean isCoverVisible = false;
                final boolean unlocked;
                if (note.isSecured()) {
                    lockIcon.setVisibility(View.VISIBLE);
                    unlocked = ManagerRegistry.getNotebookManager(note.getNoteData().getRowId())
                            .hasKey(note.getLocalId());
                    if (unlocked) {
                        lockIcon.setImageResource(R.drawable.note_unlock);
                        contentView.setText(note.getPreviewText());
                    } else {
                        lockIcon.setImageResource(R.drawable.note_lock);
                    }
                } else {
                    unlocked = false;
                    lockIcon.setVisibility(View.GONE);
                    contentView.setText(note.getPreviewText());
                }
                // Needs the overview preference, a cover file id, and a hidden edit handle. This
                // reads the visibility super.bind just set, so that call must come first.
                if (NotePrefs.isOverview(storageId)
                        && !TextUtils.isEmpty(note.getCoverFileId())
                        && editHandle.getVisibility() != View.VISIBLE) {
                    isCoverVisible = true;
                }
                coverImage.setVisibility(isCoverVisible ? View.VISIBLE : View.GONE);
                if (isCoverVisible) {
                    String path = note.getCoverFileId();
                    boolean needBlur = note.isSecured() && !unlocked;
                    // Example: a secured note that is now unlocked changes the blur from true to
                    // false, so the cover is fetched again even though the path is the same.
                    needsReload = needBlur != this.blurred;
                    boolean imageChanged = !TextUtils.equals(path, imagePath);
                    if (imageChanged) {
                        coverImage.setImageDrawable(null);
                    }
                    // Releases the listener on the old path, records the new blur state and path,
                    // then requests the new path with the listener. The fields must change between
                    // the two calls so the second uses the new path.
                    if (imageChanged || needsReload) {
                        loadImage(imagePath, false);
                        this.blurred = needBlur;
                        this.imagePath = path;
                        loadImage(imagePath, true);
                    }
                } else {
                    // With no cover, all image state is reset, so a later cover on this holder
                    // always counts as a change.
                    needsReload = false;
                    coverImage.setImageDrawable(null);
                    loadImage(imagePath, false);
                    this.blurred = false;
                    this.imagePath = null;
                    loadedPath = null;
                }
            } else {
                titleView.setText(R.string.str_decrypt_fail);
                contentView.setText(R.string.str_decrypt_fail);
                coverImage.setVisibility(View.GONE);
                attachIcon.setVisibility(View.GONE);
                loadImage(imagePath, false);
            }

        }

        @Override
        protected void loadImage(String imagePath, boolean needDownload) {
            // An empty path does nothing, so release and download calls are safe right after a
            // reset.
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            if (needDownload) {
                FileTranslateHelper.downloadFile(imagePath, true, fileListener);
            } else {
                FileTranslateHelper.releaseListener(imagePath, fileListener);

            }
        }

        @Override
        protected void setContentAlpha(float alpha) {
            super.setContentAlpha(alpha);
            contentView.setAlpha(alpha);
            coverImage.setAlpha(alpha);
        }

        /**
         * One listener per holder. Results are dropped once the holder's context activity is dead,
         * and showCoverIfReady ignores files that are not the current cover.
         */
        FileDownloadListener fileListener = new FileDownloadListener() {
            @Override
            public void onProgress(DownloadTask task, long percent, long currentSize, long totalSize) {
                if (OverlayPermissionHelper.isContextActivityDead(context)) {
                    return;
                }
                // Progress events only draw once the task reports it is complete.
                if (task.getState() != DownloadTask.STATE_COMPLETE) {
                    return;
                }
                if (!TextUtils.isEmpty(task.getSavePath())) {
                    showCoverIfReady(task);
                }
            }

            @Override
            public void onSuccess(DownloadTask task) {
                if (OverlayPermissionHelper.isContextActivityDead(context)) {
                    return;
                }
                if (!TextUtils.isEmpty(task.getSavePath())) {
                    showCoverIfReady(task);
                }
            }

            @Override
            public void onFail(DownloadTask task, int errorCode, String errorMsg) {
                if (OverlayPermissionHelper.isContextActivityDead(context)) {
                    return;
                }
                // A failed task whose saved file already exists with exactly the expected size is
                // still drawn.
                if (!TextUtils.isEmpty(task.getSavePath()) && task.getFileSize() > 0) {
                    File file = new File(task.getSavePath());
                    if (file.exists() && file.isFile() && file.length() == task.getFileSize()) {
                        showCoverIfReady(task);
                    }

                }

                // Only tasks in state 0 or 1 are retried. The retry saves into the notebook type
                // folder under the note's node id, named by the cover file id, and has no
                // listener.
                if (task.getState() != 0 &&
                        task.getState() != 1) {
                    return;
                }

                File dirType = new File(FilePathUtils.getOrCreateTypeDir(14, storageId) + note.getNodeId());
                File dirFile = new File(dirType, note.getCoverFileId());
                FileTranslateHelper.downloadFile(task.getFileId(), task.getKey(), dirFile.getPath(), true, null);
            }

            private void showCoverIfReady(DownloadTask task) {
                // Records loadedPath and clears needsReload before matching the file, so a result
                // for another file still updates them.
                if (TextUtils.equals(loadedPath, task.getSavePath()) && !needsReload) {
                    return;
                }
                needsReload = false;
                loadedPath = task.getSavePath();
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }

                // Drops results whose file id or local path does not match this holder's current
                // cover, which guards against late downloads for a note the holder no longer
                // shows.
                if (!(imagePath.equals(task.getFileId()) || imagePath.equals(task.getLocalPath()))) {
                    return;
                }
                if (blurred) {
                    // Locked covers are loaded as 320×320 bitmaps through the app context, with
                    // BlurTransformation built from the path's bytes; unlocked ones load at full
                    // size with the holder's context.
                    GlideUtils.withAppContext(context).asBitmap().override(320, 320).load(loadedPath).transform(new BlurTransformation(loadedPath.getBytes(), true)).into(coverImage);
                } else {
                    Glide.with(context).load(loadedPath).into(coverImage);
                }
            }
        };
    }

    /**
     * Row for notebook entries that draws a book in the note's color, made opaque, beside its
     * title.
     */
    public class BookItemViewHolder extends NoteViewHolder {
        MultiColorBookView colorBook;
        Context context;

        BookItemViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.notebook_item_data, null));
            this.context = context;
            colorBook = (MultiColorBookView) itemView.findViewById(R.id.note_color);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            // Passes the note's color through NotePrefs.toOpaqueColor before drawing.
            int color1 = NotePrefs.toOpaqueColor(note.getColor());
            colorBook.setBgColor(color1);
            titleView.setText(note.getDisplayTitle());
        }

        @Override
        protected void setContentAlpha(float alpha) {
            super.setContentAlpha(alpha);
            // Dims the book drawing along with the title and time views for starred notebooks.
            colorBook.setAlpha(alpha);
        }
    }
}
