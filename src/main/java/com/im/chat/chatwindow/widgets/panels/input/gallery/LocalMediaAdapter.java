/*
 * Adapter for a list of picked local images and videos; each row shows a thumbnail, an editable
 * name, the file size, an editable caption and a delete button. Text watchers write edits straight
 * back into the row's VideoImageBean. Deleting removes the bean from the adapter's list and
 * reports it to a RemoveListener. Thumbnails come from Glide when the bean has a thumb path.
 * Otherwise a background thread builds one and posts it to the main thread, but only if the row
 * still shows that bean.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.glide.GlideUtils;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.browser.FileCaptionEditText;
import com.im.main.MyApplication;
import com.im.setting.dataManager.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaAdapter extends RecyclerView.Adapter<LocalMediaAdapter.ItemHolder> {

    /**
     * Upper limit on the characters typed into a row's name field, enforced by a LengthFilter in
     * ItemHolder.
     */
    public static final int MAX_NAME_LENGTH = 85;
    private final RemoveListener removeListener;
    /**
     * Held by reference, not copied, so rows removed by the delete button also disappear from the
     * list that was passed to setItems.
     */
    private List<VideoImageBean> items = new ArrayList();

    public interface RemoveListener {
        void onRemove(VideoImageBean item);
    }

    public LocalMediaAdapter(RemoveListener listener) {
        removeListener = listener;
    }

    /**
     * A null list is replaced by an empty one, so getItemCount never dereferences null.
     */
    public void setItems(List<VideoImageBean> newItems) {
        if (newItems == null) {
            newItems = new ArrayList();
        }
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        List<VideoImageBean> list = items;
        if (list != null) {
            VideoImageBean item = list.get(position);
            // Assigned before the setText calls below because the name and caption watchers write
            // into holder.item. Assigning it first makes the rebinding text land on the new bean,
            // not on the bean this recycled row showed before.
            holder.item = item;
            String thumbPath = item.getThumbPath();
            if (TextUtils.isEmpty(thumbPath)) {
                holder.icon.setImageDrawable(null);
                // Starts one new thread per bind of a row that has no thumb path. The icon is
                // cleared first so a recycled row does not keep showing the previous bean's
                // picture.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = null;
                            if (item.getFileType() == VideoImageBean.TYPE_IMAGE) {
                                bitmap = ChatImageUtils.loadBitmap(item.getFilePath(), 42);
                            } else if (item.getFileType() == VideoImageBean.TYPE_VIDEO) {
                                // For videos a thumbnail file is produced and then decoded. A null
                                // info or an empty path leaves bitmap null, and then nothing is
                                // posted.
                                BitmapUtils.ThumbnailInfo videoThumbInfo = BitmapUtils.getVideoThumbInfo(item.getFilePath(), null, 0, 0, false);
                                if (videoThumbInfo != null && !TextUtils.isEmpty(videoThumbInfo.path)) {
                                    bitmap = BitmapFactory.decodeFile(videoThumbInfo.path);
                                }
                            }
                            if (bitmap != null) {
                                final Bitmap finalBitmap = bitmap;
                                ApplicationUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The row may have been recycled for another bean while
                                        // the thread ran; in that case the late bitmap is dropped
                                        // rather than shown on the wrong row.
                                        if (holder.item != item) {
                                            return;
                                        }
                                        holder.icon.setRadius((int) ApplicationUtil.getDimension2(R.dimen.dp_8));
                                        holder.icon.setImageBitmap(finalBitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }.start();
            } else {
                holder.icon.setRadius((int) ApplicationUtil.getDimension2(R.dimen.dp_8));
                GlideUtils.withAppContext(MyApplication.getInstance4()).load(thumbPath).error(R.drawable.icon_file_unknown).into(holder.icon);
            }
            // An edited name takes precedence; the original name shows only while the edited one
            // is empty or null.
            holder.nameEdit.setText(TextUtils.isEmpty(item.getEditName()) ? item.getName() : item.getEditName());
            // File.length returns 0 for a missing file, so such a row shows a zero size instead of
            // failing.
            holder.sizeText.setText(FormatUtils.formatSize(new File(item.getFilePath()).length()));
            holder.captionEdit.setText(TextUtils.isEmpty(item.getmComments()) ? "" : item.getmComments());
            // Hides the divider under the last row only: with three items, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.captionEdit.setOnTouchListener((v, event) -> handleCaptionTouch(holder, v, event));
        }
    }

    /**
     * While the caption has more than three laid-out lines, asks the parent not to intercept
     * touches so a long caption can scroll inside the list. On ACTION_UP it releases that request.
     * Returning false leaves the event to the EditText's own handling.
     */
    private static boolean handleCaptionTouch(ItemHolder holder, View v, MotionEvent event) {
        if (holder.itemView.getParent() != null) {
            Layout layout = holder.captionEdit.getLayout();
            holder.itemView.getParent().requestDisallowInterceptTouchEvent(layout != null && layout.getLineCount() > 3);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && holder.itemView.getParent() != null) {
            holder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_media_select_item, parent, false);
        return new ItemHolder(inflate);
    }

    /**
     * An inner class so onDelete can reach the adapter's items and removeListener.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public VideoImageBean item;
        public RoundImageView icon;
        public EditText nameEdit;
        public TextView sizeText;
        public ImageView deleteButton;
        public View divider;
        public FileCaptionEditText captionEdit;

        public ItemHolder(@NonNull View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            nameEdit = view.findViewById(R.id.edit_name);
            sizeText = view.findViewById(R.id.tv_size);
            deleteButton = view.findViewById(com.dorlalor.im.R.id.iv_delete);
            divider = view.findViewById(com.dorlalor.im.R.id.divider);
            captionEdit = view.findViewById(R.id.input);
            deleteButton.setOnClickListener(v->onDelete(v));
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
            // Copies each edit of the name into the bean currently bound to this row; if no bean
            // is bound yet, the edit is not stored.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    VideoImageBean videoImageBean = item;
                    if (videoImageBean != null) {
                        videoImageBean.setEditName(s.toString());
                    }
                }
            });
            captionEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    VideoImageBean videoImageBean = item;
                    if (videoImageBean != null) {
                        videoImageBean.setmComments(s.subSequence(0, s.length()));
                    }
                }
            });
        }

        /**
         * Removes the bean by equality from the shared list, then rebinds all rows so the last-row
         * divider moves. It hides the keyboard in case the name field had focus, and then passes
         * the removed bean to the listener.
         */
        private void onDelete(View v) {
            LocalMediaAdapter.this.items.remove(item);
            LocalMediaAdapter.this.notifyDataSetChanged();
            KeyboardUtils.hideKeyboard(nameEdit);
            if (LocalMediaAdapter.this.removeListener != null) {
                LocalMediaAdapter.this.removeListener.onRemove(item);
            }
        }
    }
}
