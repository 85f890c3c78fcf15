/*
 * Lists the chosen files as rows, each with an icon or thumbnail, a name, a size, a delete button
 * and a caption editor. Every item in the list counts as selected: getSelectedItems returns the
 * backing list, and removing a row is the only way to drop a file. Binding first picks an icon
 * from the file type. It then replaces that icon with a Glide thumbnail for images and videos, or
 * with a music cover or first PDF page decoded in the background. Captions are written into each
 * item's comments as the user types, so the items already carry them when they are sent.
 */
package com.im.chat.chatwindow.widgets.panels.input.adapters;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.RoundImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.common.glide.GlideUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.browser.FileCaptionEditText;
import com.im.common.string.StringUtils2;
import com.im.common.util.PdfUtils;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.List;

public class FileSelectAdapter extends BaseUriListAdapter {

    /**
     * Removes the item at the position captured when the row was bound, hides the keyboard from
     * the caption field, and rebinds all rows. The full rebind is needed because later positions
     * shift and each delete listener holds its old position. Reaching zero items calls
     * onEmptySelection instead of reporting a count of 0. This method requires a selection
     * listener to be set.
     */
    private void removeItem(int position, FileViewHolder holder, View v) {

        items.remove(position);
        KeyboardUtils.hideKeyboard(holder.captionEdit);
        notifyDataSetChanged();

        if (items.size() == 0) {
            selectionListener.onEmptySelection();
        } else {
            selectionListener.onSelectedCountChanged(items.size());
        }
    }

    @Override
    public List<ClipboardHelper.ClipItem> getSelectedItems() {

        // Returns the backing list itself, so callers see any later removals.
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        ClipboardHelper.ClipItem clipItem = items.get(position);

        // Lets the async thumbnail callback tell whether this holder was rebound to another item
        // before the task finished.
        fileViewHolder.boundItem = clipItem;

        // Uses the stored path when present. Otherwise it uses the URI's decoded path.
        String filePath;
        if (StringUtils2.isEmpty(clipItem.filePath)) {
            filePath = clipItem.uri.getPath();
        } else {
            filePath = clipItem.filePath;
        }
        // When no path is usable, nothing below runs for this row, including the delete and
        // caption listeners.
        if (StringUtils2.isEmpty(filePath)) {
            return;
        }

        // Cancels any pending Glide load into this recycled view, so an older image cannot land on
        // top of the new icon.
        GlideUtils.withAppContext(ApplicationLoader.getContext()).clear(fileViewHolder.icon);
        fileViewHolder.icon.setImageResource(FileTypeUtils.getIconResFromPath(filePath));

        // Name and size come from the URI query, not the path. When the query returns null, the
        // name comes from the path and the size is left empty.
        ClipboardHelper.FileInfo2 fileInfo = ClipboardHelper.queryFileInfo(clipItem.uri);
        if (fileInfo != null) {
            fileViewHolder.nameEdit.setText(fileInfo.displayName);
            fileViewHolder.sizeText.setText(FileUtil.formatSize(fileInfo.size));
        } else {
            fileViewHolder.nameEdit.setText(new File(filePath).getName());
            fileViewHolder.sizeText.setText("");
        }
        // The name field is an EditText but is disabled, so it only displays the name.
        fileViewHolder.nameEdit.setEnabled(false);

        // 最后一个不显示分割线
        fileViewHolder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        // The type checks use only the file name, so they go by extension. Images and videos both
        // get rounded corners and a center-cropped Glide load with disk caching off. The load uses
        // the stored path when there is one and the URI otherwise.
        if (FileTypeUtils.isImagePath(new File(filePath).getName())) {
            fileViewHolder.icon.setRadius((int) ApplicationUtil.getDimension2(R.dimen.dp_8));
            GlideUtils.withAppContext(ApplicationLoader.getContext())
                    .load(StringUtils2.isEmpty(clipItem.filePath) ? clipItem.uri : clipItem.filePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                    .into(fileViewHolder.icon);
        } else if (FileTypeUtils.isVideoPath(new File(filePath).getName())) {
            fileViewHolder.icon.setRadius((int) ApplicationUtil.getDimension2(R.dimen.dp_8));
            GlideUtils.withAppContext(ApplicationLoader.getContext())
                    .load(StringUtils2.isEmpty(clipItem.filePath) ? clipItem.uri : clipItem.filePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
                    .into(fileViewHolder.icon);
        } else if (FileTypeUtils.isMusicPath(new File(filePath).getName()) ||
                FileTypeUtils.isPdfPath(new File(filePath).getName())) {
            // Load a cover / first page thumbnail in the background
            TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
                @Override
                public void onInterrupted(Object result) {

                }

                // Runs off the main thread. Music yields its cover image, decoded down-sampled
                // with 120 passed to the decoder; a PDF yields a bitmap of its first page. Any
                // exception is logged and treated as no thumbnail.
                @Override
                public Object run(Object task) throws InterruptedException {

                    try {
                        if (FileTypeUtils.isMusicPath(new File(filePath).getName())) {
                            MusicInfo info = FileOpenUtil.getMusicInfo(filePath, true);
                            if (info != null && !StringUtils2.isEmpty(info.coverPic)) {
                                return BitmapUtils2.decodeSampled(info.coverPic, 120);
                            }
                        } else if (FileTypeUtils.isPdfPath(new File(filePath).getName())) {
                            return PdfUtils.renderPdfFirstPageToBitmap(filePath);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    return null;
                }

                @Override
                public void onResult(Object taskResult) {

                    // A null result leaves the type icon in place. A bitmap is applied only if the
                    // holder still shows the item that started the task, and only then switches
                    // the icon to center crop with rounded corners.
                    if (taskResult != null && fileViewHolder.boundItem == clipItem) {
                        fileViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        fileViewHolder.icon.setRadius((int) ApplicationUtil.getDimension2(R.dimen.dp_8));
                        fileViewHolder.icon.setImageBitmap((Bitmap) taskResult);
                    }
                }
            });
        }

        // Holds this bind's position. removeItem rebinds all rows, which installs listeners with
        // fresh positions.
        fileViewHolder.deleteView.setOnClickListener(v -> {
            removeItem(position, fileViewHolder, v);
        });

        // The previous item's watcher must come off before setText. Otherwise setting this item's
        // caption would fire it and overwrite the previous item's comments.
        if (fileViewHolder.captionWatcher != null) {
            fileViewHolder.captionEdit.removeTextChangedListener(fileViewHolder.captionWatcher);
        }
        fileViewHolder.captionEdit.setText(clipItem.comments);
        fileViewHolder.captionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so comments always holds the latest caption by the time the
                // selected items are read.
                clipItem.comments = s.subSequence(0, s.length());
            }
        };
        fileViewHolder.captionEdit.addTextChangedListener(fileViewHolder.captionWatcher);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        View view = inflateLayout(R.layout.local_media_select_item, viewGroup);
        return new FileViewHolder(view);
    }

    /**
     * Holds the row views plus the state from the current bind that lets the adapter detach the
     * old caption watcher and drop late thumbnails.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        public RoundImageView icon;
        public EditText nameEdit;
        public TextView sizeText;

        public ImageView deleteView;
        public FileCaptionEditText captionEdit;

        public View divider;

        // Caption watcher of the currently bound item, replaced on rebind
        TextWatcher captionWatcher;

        // Item currently bound to this row
        ClipboardHelper.ClipItem boundItem;

        public FileViewHolder(@NonNull View itemView) {

            super(itemView);
            rootView = itemView;
            icon = rootView.findViewById(R.id.iv_icon);
            nameEdit = rootView.findViewById(R.id.edit_name);
            sizeText = rootView.findViewById(R.id.tv_size);
            deleteView = rootView.findViewById(com.dorlalor.im.R.id.iv_delete);
            divider = rootView.findViewById(com.dorlalor.im.R.id.divider);
            captionEdit = rootView.findViewById(R.id.input);
        }
    }
}
