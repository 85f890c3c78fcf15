/*
 * Shows notebooks, notes and one recycle-bin header in a RecyclerView, built from a flat list of
 * NoteModel objects. updateNotes sorts its input into the shared `notes` list. getItemViewType
 * maps each entry to one of three view types, and onCreateViewHolder picks the matching holder,
 * whose bind reads its entry back from that same list by position. Note rows start or re-attach
 * cover-image downloads through a FileDownloadListener and ignore callbacks that no longer match
 * the row's current cover. Clicks go to the NoteBaseListener given at construction, except for
 * notes that are syncing, which are removed from the list instead.
 */
package com.im.notebook.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.notebook.listener.NoteBaseListener;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ToastUtils;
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
import com.im.main.CurrentUser;
import com.im.notebook.model.NoteModel;
import com.im.notebook.ui.view.MultiColorBookView;
import com.im.notebook.utils.NotePrefs;
import app.connection.ManagerRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 笔记列表适配器，包含笔记本、笔记和回收站标题
 */
public class NoteListAdapter2 extends RecyclerView.Adapter<NoteListAdapter2.BaseViewHolder2> {
    private final int TYPE_HEADER = 1;
    private final int TYPE_BOOK_NOTE = 2;
    private final int TYPE_NOTE = 3;


    /**
     * Raw list holding both NoteModel and HeaderItem entries in display order; holders cast
     * entries by position, so each entry's class must match the view type chosen for its position.
     */
    private List notes = new ArrayList();
    private NoteBaseListener listener;

    public NoteListAdapter2(NoteBaseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end, and entries of any other class, fall through to 0, which
        // onCreateViewHolder turns into a header holder.
        if (notes.size() > position) {
            if (notes.get(position) instanceof NoteModel) {
                return ((NoteModel)notes.get(position)).isNotebook() ? TYPE_BOOK_NOTE : TYPE_NOTE;
            } else if (notes.get(position) instanceof HeaderItem) {
                return TYPE_HEADER;//目前仅仅一个回收站的head
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder,
                                 int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder,
                                 int position, @NonNull List<Object> payloads) {
        // The base implementation forwards to the two-argument onBindViewHolder, so a partial
        // update with payloads still runs a full bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
        if (viewType == TYPE_NOTE) {
            return new NoteHolder(parent.getContext());
        } else if (viewType == TYPE_BOOK_NOTE) {
            return new BookNoteHolder(parent.getContext());
        } else if (viewType == TYPE_HEADER) {
            return new HeaderHolder(parent.getContext());
        }
        // Any unmatched view type, including the 0 from getItemViewType, gets a header holder,
        // whose bind expects a HeaderItem at that position.
        return new HeaderHolder(parent.getContext());
    }

    /**
     * 更新笔记列表：笔记本在前，其次是笔记，回收站中的笔记本和笔记排到列表尾部
     */
    public void updateNotes(List<NoteModel> notes, String searchText) {
        // An item counts as recycled when its view name starts with the localized trash string.
        // Example: input [book A, note B, trashed note C, trashed book D] becomes [A, B, header,
        // D, C].
        this.notes.clear();
        if (notes != null && notes.size() > 0) {
            List<NoteModel> bNotes = new ArrayList<>();
            List<NoteModel> bookRecycled = new ArrayList<>();
            List<NoteModel> recycled = new ArrayList<>();
            for (NoteModel note : notes) {
                boolean isRecycled = note.getViewName().startsWith(ApplicationUtil.getResString(R.string.note_trash));
                if (note.isNotebook()) {
                    if (isRecycled) {
                        bookRecycled.add(note);
                    } else {
                        this.notes.add(note);
                    }
                } else {
                    if (isRecycled) {
                        recycled.add(note);
                    } else {
                        bNotes.add(note);
                    }
                }
            }

            this.notes.addAll(bNotes);
            // The header is added only when at least one recycled notebook or note exists, so a
            // list with nothing in the trash has no header row.
            if (bookRecycled.size() > 0 || recycled.size() > 0) {
                this.notes.add(new HeaderItem(R.string.delete, TYPE_HEADER));
                this.notes.addAll(bookRecycled);
                this.notes.addAll(recycled);
            }
        }
        notifyDataSetChanged();
    }

    public abstract static class BaseViewHolder2 extends RecyclerView.ViewHolder {
        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }

        protected abstract void bind(int position);
    }

    /**
     * Shared base for notebook and note rows: binds the time line and handles clicks on the
     * content area using whichever note was bound last.
     */
    public abstract class BaseNoteHolder extends BaseViewHolder2 {
        protected final SwipeLayout swipeLayout;
        protected final RelativeLayout contentLayout;
        protected final AppCompatTextView updateTimeView;

        protected NoteModel note;

        BaseNoteHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setBackgroundResource(R.color.color_ffffffff_ff212121);
            swipeLayout = itemView.findViewById(com.dorlalor.im.R.id.swipeLayout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            updateTimeView = itemView.findViewById(R.id.note_update_time);

            if (null != swipeLayout) {
                // Swiping is turned off for every note row.
                swipeLayout.setDisabled(true);
            }

            if (null != contentLayout) {
                contentLayout.setOnClickListener(new DebouncedClickListener<Object>() {
                    @Override
                    protected void onSafeClick(View v) {
                        // `note` is the model from the latest bind, so the click acts on what the
                        // row shows now, not on the note present when the listener was created.
                        boolean deleted = false;
                        if (note.isSyncing()) {
                            deleted = true;
                            ToastUtils.showShortToast(v.getContext(),
                                    v.getContext().getString(R.string.note_deleted));
                        }

                        if (deleted) {
                            // Removal is by object, not position, and the full refresh rebinds
                            // every row so positions stay in line with the shortened list.
                            notes.remove(note);
                            notifyDataSetChanged();
                        } else if (null != listener) {
                            listener.onNoteClicked(note);
                        }
                    }
                });
            }
        }

        @Override
        protected void bind(int position) {
            note = (NoteModel)notes.get(position);
            // The tag lets the download callbacks in NoteHolder find the note this view currently
            // shows.
            itemView.setTag(note);
            if (null != contentLayout) {
                contentLayout.setTag(note);
            }

            if (null != updateTimeView) {
                updateTimeView.setText(note.getFormattedTime() + " | " + note.getViewName());
            }
        }

    }

    public class NoteHolder extends BaseNoteHolder {
        private Context context;
        private AppCompatImageView firstImage;
        private AppCompatImageView attachIcon;
        private EmojiAppCompatTextView titleView;

        private AppCompatImageView lockIcon;
        private AppCompatTextView contentView;
        /**
         * Cover id of the currently bound note; download callbacks compare against it to drop
         * results meant for an earlier binding of this recycled view.
         */
        private String coverFileId;
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            public void onSuccess(DownloadTask task) {
                // A callback arriving after the hosting activity is gone does nothing.
                if (OverlayPermissionHelper.isContextActivityDead(context)) {
                    return;
                }

                // 已经被刷新过了，不再回刷
                if (TextUtils.isEmpty(coverFileId) || (!coverFileId.equals(task.getFileId()) && !coverFileId.equals(task.getLocalPath()))) {
                    return;
                }

                // A secured note whose key is not held by its notebook manager shows the cover
                // blurred and scaled to 640x640; otherwise the saved file loads as is.
                NoteModel note = (NoteModel) itemView.getTag();
                if (note.isSecured()
                        && !ManagerRegistry.getNotebookManager(note.getNoteData().getRowId()).hasKey(note.getLocalId())) {
                    GlideUtils.withAppContext(context)
                            .asBitmap()
                            .override(640, 640)
                            .load(task.getSavePath())
                            .transform(new BlurTransformation(task.getSavePath().getBytes(), true))
                            .into(firstImage);

                    return;
                }
                Glide.with(context).load(task.getSavePath()).into(firstImage);
            }

            @Override
            public void onFail(DownloadTask task, int errCode, String fileId) {
                if (OverlayPermissionHelper.isContextActivityDead(context)) {
                    return;
                }

                // Only tasks whose state is 0 or 1 go on to a retry; every other state returns
                // here.
                if (task.getState() != 0 && task.getState() != 1) {
                    return;
                }

                NoteModel note = (NoteModel) itemView.getTag();
                // This check reads the cover id from the note in the view tag rather than from
                // coverFileId, and skips when no note is bound or the failed task is for another
                // cover.
                if (null == note || TextUtils.isEmpty(note.getCoverFileId())
                        || (!note.getCoverFileId().equals(task.getFileId()) && !note.getCoverFileId().equals(task.getLocalPath()))) {
                    return;
                }

                // 按笔记所在目录重新下载封面
                try {
                    // The retry saves into a folder made of the type directory plus the note's
                    // node id, with the cover id as the file name, and is given no listener.
                    File bookDir = new File(FilePathUtils.getOrCreateTypeDir(14, CurrentUser.getUserId()) + note.getNodeId());
                    File savePath = new File(bookDir, note.getCoverFileId());
                    FileTranslateHelper.downloadFile(task.getFileId(), task.getKey(), savePath.getPath(), true, null);
                } catch (Exception e) {
                    // Any exception while building the path or starting the retry is only logged,
                    // so the row keeps whatever image it had.
                    LogUtils.error("NoteHolder->onFail", e.getMessage());
                }
            }

            @Override
            public void onProgress(DownloadTask task, long uploadSize, long totalSize, long rate) { }
        };

        NoteHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.note_item_data, null));
            this.context = context;
            firstImage = itemView.findViewById(R.id.note_first_image);
            attachIcon = itemView.findViewById(R.id.note_has_attach);
            titleView = itemView.findViewById(R.id.note_title);
            lockIcon = itemView.findViewById(R.id.lock_img);
            contentView = itemView.findViewById(R.id.note_content);
            // When the image view leaves the window, the listener is re-attached to the current
            // cover's transfer without starting a new download.
            firstImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    loadCover(coverFileId, false);
                }
            });
        }

        @Override
        protected void bind(int position) {
            super.bind(position);

            // The previous cover id is kept so the cover is fetched only when it changes. Example:
            // rebinding from cover "a" to "b" re-attaches to "a" and downloads "b"; rebinding to
            // "a" again does neither.
            String oldFileId = coverFileId;
            coverFileId = note.getCoverFileId();
            // The summary wins as the title; the display title is used only when the summary is
            // empty.
            if (TextUtils.isEmpty(note.getDisplaySummary())) {
                titleView.setText(note.getDisplayTitle());
            } else {
                titleView.setText(note.getDisplaySummary());
            }

            // The image shows only when the user's overview setting is on and the note has a
            // cover; when hidden, any earlier cover still gets its listener re-attached.
            boolean hasImage = NotePrefs.isOverview(CurrentUser.getUserId()) && !TextUtils.isEmpty(coverFileId);
            firstImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                if (!TextUtils.equals(coverFileId, oldFileId)) {
                    loadCover(oldFileId, false);
                    loadCover(coverFileId, true);
                }
            } else if (!TextUtils.isEmpty(oldFileId)) {
                loadCover(oldFileId, false);
            }
            attachIcon.setVisibility(note.isArchived() ? View.VISIBLE : View.GONE);

            contentView.setText(note.getDisplayName());
            // Starred notes are dimmed to 40% opacity.
            setContentAlpha(note.isStarred() ? 0.4F : 1.0F);
            // Secured notes show a lock icon: unlocked when the notebook manager holds the note's
            // key, with the preview text as fallback content; locked otherwise, where the locked
            // message replaces the content.
            if (note.isSecured()) {
                lockIcon.setVisibility(View.VISIBLE);
                if (ManagerRegistry.getNotebookManager(note.getNoteData().getRowId())
                        .hasKey(note.getLocalId())) {
                    lockIcon.setImageResource(R.drawable.note_unlock);
                    if (TextUtils.isEmpty(note.getDisplayName())) {
                        contentView.setText(note.getPreviewText());
                    }
                } else {
                    lockIcon.setImageResource(R.drawable.note_lock);
                    contentView.setText(R.string.note_locked);
                }
            } else {
                lockIcon.setVisibility(View.GONE);
                if (TextUtils.isEmpty(note.getDisplayName())) {
                    contentView.setText(note.getPreviewText());
                }
            }
        }

        /**
         * An empty id does nothing. With download true a download is started; with false the
         * listener is only attached to the existing transfer for that file.
         */
        protected void loadCover(String fileId, boolean download) {
            if (!TextUtils.isEmpty(fileId)) {
                if (download) {
                    FileTranslateHelper.downloadFile(fileId, true, downloadListener);
                } else {
                    FileTranslateHelper.attachListener(fileId, downloadListener);
                }
            }
        }

        /**
         * The lock and attachment icons keep full opacity; only these four views change.
         */
        protected void setContentAlpha(float alpha) {
            updateTimeView.setAlpha(alpha);
            titleView.setAlpha(alpha);
            firstImage.setAlpha(alpha);
            contentView.setAlpha(alpha);
        }

    }

    public class BookNoteHolder extends BaseNoteHolder {
        private MultiColorBookView bookView;
        private EmojiAppCompatTextView titleView;

        BookNoteHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.notebook_item_data, null));
            bookView = itemView.findViewById(R.id.note_color);
            titleView = itemView.findViewById(R.id.note_title);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            // The stored note color is forced opaque before filling the book view.
            bookView.setBgColor(NotePrefs.toOpaqueColor(note.getColor()));

            // Same rule as NoteHolder with the test reversed: a non-empty summary is shown, else
            // the display title.
            if (!TextUtils.isEmpty(note.getDisplaySummary())) {
                titleView.setText(note.getDisplaySummary());
            } else {
                titleView.setText(note.getDisplayTitle());
            }
            setContentAlpha(note.isStarred() ? 0.4F : 1.0F);
        }

        /**
         * Dims the time line, title and book color together for starred notebooks.
         */
        protected void setContentAlpha(float alpha) {
            updateTimeView.setAlpha(alpha);
            titleView.setAlpha(alpha);
            bookView.setAlpha(alpha);
        }
    }

    /**
     * List entry for the recycle-bin header; only its title resource is read when binding.
     */
    private static class HeaderItem {
        public int titleRes;
        public int type;
        public HeaderItem(int titleRes, int type) {
            this.titleRes = titleRes;
            this.type = type;
        }
    }

    public class HeaderHolder extends BaseViewHolder2 {
        /**
         * Vertical padding of the header text; the start side uses a separate 16dp value in bind.
         */
        public final int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_12);
        /**
         * Field initializers run after the super constructor, so itemView is already the TextView
         * created in the constructor.
         */
        TextView titleView = (TextView) itemView;

        public HeaderHolder(Context context) {
            super(new TextView(context));
        }

        @Override
        protected void bind(int position) {
            // The entry at this position must be a HeaderItem or the cast fails.
            HeaderItem headerItem = (HeaderItem)notes.get(position);
            titleView.setText(ApplicationUtil.getResString(headerItem.titleRes).toUpperCase());
            titleView.setTextSize(14f);
            titleView.setTextColor(titleView.getContext().getResources().getColor(R.color.color_ff909399_ffffffff));
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_16), padding, 0, padding);
            // Layout params are set here because the TextView was created in code without any.
            titleView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

    }


}
