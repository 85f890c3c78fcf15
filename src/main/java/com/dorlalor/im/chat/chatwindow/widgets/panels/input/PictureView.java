/*
 * A white picker panel: a three-column gallery grid fills the space above a bottom bar that holds
 * a close button, an "original image" check box with its label, and an album button that opens a
 * full gallery screen. Events from the grid and from the gallery screen are forwarded to the
 * Delegate given to setDelegate, and each forward is skipped while no delegate is set. The check
 * box state is written to ChatActionHelper on each change and on attach, reset to false on detach,
 * and copied onto type-2 items the grid sends. getFile and getSendList read the grid's current
 * selection and drop any path that is not a non-empty existing file.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.bean.MediaSendBean;
import com.dorlalor.im.chat.chatwindow.helper.input.ChatActionHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.chat.config.manager.ChatConfigManager;
import com.dorlalor.im.common.media.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图片选择器的界面
 */
public class PictureView extends FrameLayout {

    private ImageView albumButton;
    private ImageView closeButton;
    private CheckBox originalCheckBox;
    private Delegate delegate;
    private GalleryShowView galleryView;

    public PictureView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        final Context context = getContext();
        galleryView = new GalleryShowView(context);
        // One padding value serves two jobs: it is the gap added before each cell, and, negated,
        // the grid's top and left margin.
        final int padding = DimenUtil.getDimen(R.dimen.dp_4);
        galleryView.setColumns(3);
        galleryView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets a gap only on its top and left. The negative margin set below
                // moves the first row's top gap and the first column's left gap outside the panel,
                // so only gaps between cells show.
                outRect.top = outRect.left = padding;
            }
        });
        galleryView.setDelegate(new GalleryShowView.GalleryDelegate() {

            @Override
            public String getSessionName() {
                return delegate != null ? delegate.getAlbumName() : "";
            }

            @Override
            public void onSelectionChanged() {
                // A selection change in the grid reaches the delegate as onClose, while a finished
                // send (below) reaches it as onDismiss.
                if (delegate != null) {
                    delegate.onClose();
                }
            }

            @Override
            public void onSendFinished() {
                if (delegate != null) {
                    delegate.onDismiss();
                }
            }

            @Override
            public void getMediaList(MediaManager.MediaListCallback callback) {
                MediaManager.getInstance().getAllMediaListSync(callback);
            }

            @Override
            public void sendMedia(InputDataHelper.InputItem item) {
                // items of type 2 carry the "original image" flag
                if (item.type == 2) {
                    // The flag is read when the item is sent, so toggling the box later does not
                    // change items already handed on.
                    item.original = originalCheckBox.isChecked();
                }
                if (delegate != null) {
                    // The grid hands over one item at a time, wrapped in a one-element list, with
                    // forceSend false.
                    delegate.onMediaSelected(Collections.singletonList(item), false);
                }

            }

            @Override
            public boolean isDirectSend() {
                return false;
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = layoutParams.topMargin = -padding;
        // The bottom margin equals the bottom bar's dp_46 height, so the grid ends where the bar
        // begins instead of running under it.
        layoutParams.bottomMargin = DimenUtil.getDimen(R.dimen.dp_46);
        addView(galleryView, layoutParams);

        FrameLayout bottomBar = new FrameLayout(context);
        layoutParams = new FrameLayout.LayoutParams(-1, DimenUtil.getDimen(R.dimen.dp_46));
        layoutParams.gravity = Gravity.BOTTOM;
        addView(bottomBar, layoutParams);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pictureview_close));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_23), DimenUtil.getDimen(R.dimen.dp_23));
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lp.leftMargin = DimenUtil.getDimen(R.dimen.dp_15);
        bottomBar.addView(closeButton, lp);

        albumButton = new ImageView(context);
        albumButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pictureview_album));
        albumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the config reports the gallery blocked, tapping the album button does
                // nothing.
                if (ChatConfigManager.getInstance().isGalleryBlocked()) {
                    return;
                }
                GalleryActivity.open(context, new GalleryActivity.PickerDelegate() {
                    @Override
                    public void onGalleryToggled(boolean isOriginal) {
                        // Mirroring the gallery screen's toggle into this box also fires the box's
                        // listener, so ChatActionHelper is updated as well.
                        originalCheckBox.setChecked(isOriginal);
                    }

                    @Override
                    public void closePicker(boolean sendAnyway) {
                        if (delegate != null) {
                            delegate.onClose();
                            // The adapter is refreshed only when sendAnyway is true and a delegate
                            // is set. Otherwise the close is just reported.
                            if (sendAnyway) {
                                galleryView.refreshAdapter();
                            }
                        }

                    }

                    @Override
                    public void onConfirm() {
                        if (delegate != null) {
                            delegate.onDismiss();
                        }
                    }

                    @Override
                    public boolean hasSelection() {
                        // Reports the original check box state, not whether anything is picked.
                        // The null check only guards the field, which init fills before any click
                        // can reach here.
                        return originalCheckBox != null ? originalCheckBox.isChecked() : false;
                    }

                    @Override
                    public String getAlbumName() {
                        return delegate != null ? delegate.getAlbumName() : "";
                    }

                    @Override
                    public void onSelected(List<InputDataHelper.InputItem> items, boolean sendAnyway) {
                        if (delegate != null) {
                            delegate.onMediaSelected(items, sendAnyway);
                        }
                    }

                    @Override
                    public boolean isMultiSelect() {
                        // The gallery screen is always opened in single-select mode from this
                        // panel.
                        return false;
                    }
                });
            }
        });
        lp = new FrameLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_23), DimenUtil.getDimen(R.dimen.dp_23));
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.rightMargin = DimenUtil.getDimen(R.dimen.dp_15);
        bottomBar.addView(albumButton, lp);

        LinearLayout ll = new LinearLayout(context);
        ll.setVerticalGravity(Gravity.NO_GRAVITY);
        lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        bottomBar.addView(ll, lp);

        originalCheckBox = new CheckBox(context);
        originalCheckBox.setChecked(false);
        // Removing the default button drawable leaves the background drawable as the only visual
        // for both checked states.
        originalCheckBox.setButtonDrawable(null);
        originalCheckBox.setBackground(ContextCompat.getDrawable(context, R.drawable.input_panel_send_checkbox));
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ChatActionHelper.setOriginalImage(b);
            }
        });
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_19), DimenUtil.getDimen(R.dimen.dp_19));
        ll.addView(originalCheckBox, layoutParams1);

        TextView textView = new TextView(context);
        textView.setPadding(DimenUtil.getDimen(R.dimen.dp_8), 0, 0, 0);
        // The size is given in raw pixels (COMPLEX_UNIT_PX), taken from the dp_15 dimension.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimen(R.dimen.dp_15));
        textView.setText(context.getString(R.string.browse_original_image));
        textView.setTextColor(ContextCompat.getColor(context, R.color.title_font_secondary));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the box, which in turn fires its change listener.
                originalCheckBox.setChecked(!originalCheckBox.isChecked());
            }
        });
        ll.addView(textView);
    }

    /**
     * Returns null, never an empty list, when nothing is selected or no path survives. For
     * example, a selection of "" and a 0-byte file gives null, and adding one valid image gives a
     * one-file list.
     */
    public List<File> getFile() {
        ArrayList<String> paths = galleryView.getSelectList();
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        final List<File> files = new ArrayList<>();

        Iterator<String> images = paths.iterator();
        if (images == null) {
            return null;
        }
        while (images.hasNext()) {
            String path = images.next();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            // A path is kept only if it names an existing, non-directory file longer than zero
            // bytes.
            if (file.isDirectory() || !file.exists() || file.length() <= 0) {
                continue;
            }
            files.add(file);
        }
        return files.isEmpty() ? null : files;
    }

    /**
     * Filters the list returned by galleryView.getSendList() in place through its iterator,
     * removing each bean whose path is empty or not a non-empty regular file, and returns null
     * when nothing remains.
     */
    public List<MediaSendBean> getSendList() {
        List<MediaSendBean> sendBeanList = galleryView.getSendList();
        if (sendBeanList == null || sendBeanList.isEmpty()) {
            return null;
        }
        Iterator<MediaSendBean> sendBeanIterator = sendBeanList.iterator();
        while (sendBeanIterator.hasNext()) {
            MediaSendBean mediaSendBean = sendBeanIterator.next();
            // The file is null only when the path is empty, and the short-circuiting || below
            // stops it from being used in that case.
            File file = TextUtils.isEmpty(mediaSendBean.mediaPath) ? null : new File(mediaSendBean.mediaPath);
            if (TextUtils.isEmpty(mediaSendBean.mediaPath)
                    || file.isDirectory()
                    || !file.exists()
                    || file.length() <= 0) {
                sendBeanIterator.remove();
            }
        }
        return sendBeanList.isEmpty() ? null : sendBeanList;
    }

    public PictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PictureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching resets the shared flag, so on each attach the box's current state is written
        // back.
        ChatActionHelper.setOriginalImage(originalCheckBox.isChecked());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window clears the shared original-image flag while the box itself keeps its
        // state.
        ChatActionHelper.setOriginalImage(false);
    }

    public void setDelegate(Delegate value) {
        this.delegate = value;
    }

    public void clear() {
        // Clears only the grid's selection. The original check box is left as it is.
        galleryView.clearSelection();
    }

    public void close() {
        // Clears the selection before notifying the delegate, so the delegate sees an empty
        // selection when it handles onDismiss.
        clear();
        if (delegate != null) {
            delegate.onDismiss();
        }
    }

    public boolean isOriginalChecked() {
        return originalCheckBox != null ? originalCheckBox.isChecked() : false;
    }

    /**
     * onMediaSelected receives either a one-item list from the grid with forceSend false, or the
     * gallery screen's list with its sendAnyway value.
     */
    public interface Delegate {
        void onMediaSelected(List<InputDataHelper.InputItem> pathList, boolean forceSend);

        String getAlbumName();

        void onClose();

        void onDismiss();
    }
}
