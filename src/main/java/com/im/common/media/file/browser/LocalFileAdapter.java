/*
 * A RecyclerView adapter that shows the chosen files as editable rows. Each row has a type icon or
 * thumbnail, a renamable name limited to MAX_NAME_LENGTH characters, a formatted size, a caption
 * field and a delete button. Each view holder keeps text watchers that copy user edits back into
 * the bound LocalFile. Binding detaches those watchers while text is loaded, so only user typing
 * writes through. Deleting a row mutates the shared list, refreshes the rows after it and informs
 * the OnFileRemovedListener.
 */
package com.im.common.media.file.browser;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.common.media.file.FileUtil;

import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.FileViewHolder> {
    public static final int MAX_NAME_LENGTH = 85;
    /**
     * The list passed to setFiles; it is null until then, which getItemCount reports as zero rows.
     * removeFile removes from this same list, so the caller's list loses deleted entries too.
     */
    private List<LocalFile> files;
    private OnFileRemovedListener listener;

    public LocalFileAdapter(OnFileRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * Overrides the type icon only when a thumbnail exists, cropping the thumbnail to fill the
     * icon view; without one, the icon set just before stays.
     */
    private void bindThumbnail(LocalFile f, FileViewHolder viewHolder) {
        if (f != null && f.getThumbnail() != null) {
            viewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.iconView.setImageBitmap(f.getThumbnail());
        }
    }

    /**
     * Lets a tall caption scroll inside the list. While the caption's layout has more than 3
     * lines, the parent is told not to intercept touches: 5 lines keeps the drag in the EditText,
     * while 2 lines lets the list scroll. On ACTION_UP interception is allowed again. Returning
     * false leaves the event to the EditText's own handling.
     */
    private static boolean onNameTouch(FileViewHolder viewHolder, View v, MotionEvent event) {
        if (viewHolder.itemView.getParent() != null) {
            Layout layout = viewHolder.inputView.getLayout();
            viewHolder.itemView.getParent().requestDisallowInterceptTouchEvent(layout != null && layout.getLineCount() > 3);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && viewHolder.itemView.getParent() != null) {
            viewHolder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    /**
     * Removes the entry from the list before notifying, so the counts agree. The range change then
     * rebinds every later row, refreshing the position captured in each delete listener and the
     * last-row divider. Example: with 5 rows, deleting position 1 leaves 4 rows and rebinds rows 1
     * to 3.
     */
    private void removeFile(LocalFile f, int position, View v) {
        f.setSelected(false);
        files.remove(f);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, files.size() - position);
        if (listener != null) {
            listener.onFileRemoved(f);
        }
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // Cleared first, with the watchers detached next, so the setText calls below cannot write
        // the new text into this file or the previously bound one.
        holder.file = null;

        holder.inputView.setOnTouchListener((view, event) -> {
            return onNameTouch(holder, view, event);
        });
        holder.inputView.removeTextChangedListener(holder.inputWatcher);
        holder.nameEdit.removeTextChangedListener(holder.nameWatcher);
        if (files != null) {
            LocalFile f = files.get(position);
            holder.file = f;
            int icon = FileTypeUtils.getIconRes(f.getMimeType());
            holder.iconView.setImageResource(icon);
            bindThumbnail(f, holder);
            holder.nameEdit.setText(f.getName());
            holder.inputView.setText(f.getInputText());
            holder.sizeView.setText(FileUtil.formatSize(f.getSize()));

            // Hides the divider only on the last row; for example, row 3 of 4 keeps it and row 4
            // of 4 hides it.
            if (position == (files.size() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The lambda captures this bind's position; that position stays current only because
            // removeFile rebinds every later row.
            holder.deleteButton.setOnClickListener(view -> {
                removeFile(f, position, view);
            });
            // Reattached after the fields are filled, so from here on only user edits reach the
            // LocalFile.
            holder.inputView.addTextChangedListener(holder.inputWatcher);
            holder.nameEdit.addTextChangedListener(holder.nameWatcher);
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.local_file_select_item, parent, false);
        return new FileViewHolder(view);
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        /**
         * Writes the caption's Editable into the bound file on each change; it does nothing while
         * file is null during binding.
         */
        public final TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (file != null) {
                    file.setInputText(s);
                }
            }
        };
        /**
         * Copies the edited name as a String into the bound file, so LocalFile carries the renamed
         * value.
         */
        public final TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (file != null) {
                    file.setName(s.toString());
                }
            }
        };
        public ImageView iconView;
        public EditText nameEdit;
        public TextView sizeView;
        public ImageView deleteButton;
        public View divider;
        public EditText inputView;
        public LocalFile file;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameEdit = itemView.findViewById(R.id.edit_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            deleteButton = itemView.findViewById(com.dorlalor.im.R.id.iv_delete);
            divider = itemView.findViewById(com.dorlalor.im.R.id.divider);
            inputView = itemView.findViewById(R.id.input);

            // Caps typed names at MAX_NAME_LENGTH (85) characters.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LocalFileAdapter.MAX_NAME_LENGTH)});

        }
    }

    /**
     * Called after an entry has been deleted from the list, with that entry's selected flag
     * already cleared.
     */
    interface OnFileRemovedListener {
        void onFileRemoved(LocalFile f);
    }

    /**
     * Replaces the list reference only; no change notification is sent here.
     */
    public void setFiles(List<LocalFile> files) {
        this.files = files;
    }
}
