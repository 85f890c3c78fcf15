/*
 * Builds a photo-picker screen in code, stacking a 49dp title bar, a four-column GalleryShowView
 * grid and a 46dp footer holding a close button, an "original image" checkbox row and a send
 * button. A host passes a GalleryDelegate to setDelegate, which fills in the title and checkbox
 * state. It then gives the grid an inner delegate that loads media for the host's album through
 * MediaManager, forwards selection changes and sends single items. The footer send button turns
 * the grid's send list into InputItems, hands them to the host, clears the selection and
 * dismisses. Views are built in every constructor, and each callback checks for a null delegate,
 * so events before setDelegate do nothing.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Color;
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

import com.dorlalor.baselib.utils.DimenUtils;
import com.dorlalor.baselib.utils.ResUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.bean.MediaSendBean;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.dorlalor.im.chat.chatwindow.helper.input.ChatActionHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.MediaFileChecker;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.common.media.MediaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryShowViewGroup extends FrameLayout {

    /**
     * Callbacks the hosting screen implements; onDismiss receives true after a send (footer button
     * or the grid's onMediaSent) and false when the close button is used.
     */
    public interface GalleryDelegate {

        String getAlbumName();

        String getTitleHint();

        boolean isOriginalHidden();

        boolean isOriginalChecked();

        void onOriginalChecked(boolean isChecked);

        void onSelectionChanged();

        void onBackClick();

        void onDismiss(boolean isSendAction);

        void sendMedia(List<InputDataHelper.InputItem> data, boolean mute);
    }

    /**
     * Stays null until setDelegate receives a non-null value; setDelegate ignores null, so it
     * can't clear a delegate once set.
     */
    @Nullable
    private GalleryDelegate delegate;

    private GalleryShowView galleryShowView;
    private TextView titleView;
    private LinearLayout originalLayout;
    private CheckBox originalCheckBox;
    private ImageView closeButton;
    private TextView sendButton;

    public GalleryShowViewGroup(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GalleryShowViewGroup(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GalleryShowViewGroup(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Can be called again with a new host; each call rebuilds the grid's inner delegate, and that
     * inner delegate reads the field at call time rather than capturing this argument.
     */
    public void setDelegate(GalleryDelegate delegate) {
        if (delegate == null) {
            return;
        }
        this.delegate = delegate;

        String bucketName = this.delegate.getAlbumName();
        // A null album name leaves the title unchanged; the ALL_BUCKET_NAME bucket gets the
        // localized "all albums" string instead of its raw name.
        if (bucketName != null) {
            String titleStr = bucketName.equals(MediaManager.ALL_BUCKET_NAME)
                    ? getContext().getString(R.string.albums_all_title)
                    : bucketName;
            titleView.setText(titleStr);
        }

        if (this.delegate.isOriginalHidden()) {
            // INVISIBLE hides the row but keeps it in layout; the checkbox keeps whatever state it
            // had, false at first.
            originalLayout.setVisibility(View.INVISIBLE);
        } else {
            originalLayout.setVisibility(View.VISIBLE);
            // If this changes the checkbox state, its change listener fires and echoes the value
            // back to ChatActionHelper and delegate.onOriginalChecked.
            originalCheckBox.setChecked(this.delegate.isOriginalChecked());
        }

        galleryShowView.setDelegate(new GalleryShowView.GalleryDelegate() {

            @Override
            public String getTitleHint() {
                // Falls back to an empty hint when no host delegate is set.
                return GalleryShowViewGroup.this.delegate != null
                        ? GalleryShowViewGroup.this.delegate.getTitleHint() : "";
            }

            @Override
            public void onSelectionChanged() {
                // The button label is refreshed before the host is told, so the host sees the
                // footer already showing the new count.
                updateSendButton();
                if (GalleryShowViewGroup.this.delegate != null) {
                    GalleryShowViewGroup.this.delegate.onSelectionChanged();
                }
            }

            @Override
            public void onMediaSent() {
                if (GalleryShowViewGroup.this.delegate != null) {
                    GalleryShowViewGroup.this.delegate.onDismiss(true);
                }
            }

            @Override
            public boolean isOriginalHidden() {
                return GalleryShowViewGroup.this.delegate != null
                        && GalleryShowViewGroup.this.delegate.isOriginalHidden();
            }

            @Override
            public void getMediaList(MediaManager.MediaListCallback callback) {
                // Asks MediaManager for the current album's media each time the grid requests it;
                // with no delegate or a null album name the callback is never invoked.
                String bucketName = GalleryShowViewGroup.this.delegate!=null ?
                        GalleryShowViewGroup.this.delegate.getAlbumName() : null;
                if (bucketName != null) {
                    MediaManager.getInstance().loadMedia(bucketName, false, callback);
                }
            }

            @Override
            public void sendMedia(InputDataHelper.InputItem media) {
                // type 2 items carry the "original image" flag
                if (media.type == 2) {
                    // Reads the checkbox at the moment of sending; items of other types keep their
                    // own flag. The item goes out alone through singletonList with mute false.
                    media.original = originalCheckBox.isChecked();
                }
                if (GalleryShowViewGroup.this.delegate != null) {
                    GalleryShowViewGroup.this.delegate.sendMedia(Collections.singletonList(media), false);
                }
            }
        });
    }

    /**
     * Children are added grid first, footer second, title bar last; in a FrameLayout later
     * children draw on top, so the white title bar covers the strip above the grid.
     */
    private void initViews() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        final Context context = getContext();

        galleryShowView = new GalleryShowView(context);
        // The grid's item decoration and its layout margins are both derived from this one gap so
        // they cancel out.
        final int gap = DimenUtils.getPixelSize(R.dimen.dp_4);
        galleryShowView.setColumns(4);
        galleryShowView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                          @NonNull View view,
                          @NonNull RecyclerView parent,
                          @NonNull RecyclerView.State state) {
                // Only left and top offsets are set, so each cell is pushed away from its left and
                // upper neighbours and nothing is added on the right or bottom.
                outRect.left = gap;
                outRect.top = gap;
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // The negative left margin and the top margin reduced by the gap cancel the decoration on
        // the first column and row: with gap = 4dp, the first cell starts at -4+4 = 0dp from the
        // left and 49-4+4 = 49dp from the top, just below the title bar. The 46dp bottom margin
        // matches the footer height.
        params.topMargin = DimenUtils.getPixelSize(R.dimen.dp_49) - gap;
        params.leftMargin = -gap;
        params.bottomMargin = DimenUtils.getPixelSize(R.dimen.dp_46);
        addView(galleryShowView, params);

        FrameLayout footerLayout = new FrameLayout(context);
        LayoutParams footParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.getPixelSize(R.dimen.dp_46));
        footParams.gravity = Gravity.BOTTOM;
        addView(footerLayout, footParams);

        closeButton = new ImageView(context);
        closeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pictureview_close));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no delegate the click does nothing; otherwise a non-empty selection is
                // emptied before onDismiss(false).
                if (delegate != null) {
                    MediaManager.SelectedList selectedList = galleryShowView.getSelectList();
                    if (selectedList != null && !selectedList.isEmpty()) {
                        selectedList.clear();
                    }
                    delegate.onDismiss(false);
                }
            }
        });
        params = new LayoutParams(DimenUtils.getPixelSize(R.dimen.dp_23), DimenUtils.getPixelSize(R.dimen.dp_23));
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = DimenUtils.getPixelSize(R.dimen.dp_15);
        footerLayout.addView(closeButton, params);

        originalLayout = new LinearLayout(context);
        originalLayout.setVerticalGravity(Gravity.NO_GRAVITY);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // The 61dp margin puts the checkbox row to the right of the close button, which spans 15dp
        // to 38dp.
        params.leftMargin = DimenUtils.getPixelSize(R.dimen.dp_61);
        footerLayout.addView(originalLayout, params);

        originalCheckBox = new CheckBox(context);
        originalCheckBox.setChecked(false);
        // Removing the button drawable drops the platform check mark, so the selector background
        // alone shows the checked state.
        originalCheckBox.setButtonDrawable(null);
        originalCheckBox.setBackground(ContextCompat.getDrawable(context, R.drawable.input_panel_send_checkbox));
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The shared ChatActionHelper state is updated even when no delegate is set.
                ChatActionHelper.setOriginalChecked(isChecked);
                if (delegate != null) {
                    delegate.onOriginalChecked(isChecked);
                }
            }
        });
        LinearLayout.LayoutParams originalCheckParams =
                new LinearLayout.LayoutParams(DimenUtils.getPixelSize(R.dimen.dp_19), DimenUtils.getPixelSize(R.dimen.dp_19));
        originalCheckParams.rightMargin = DimenUtils.getPixelSize(R.dimen.dp_8);
        originalLayout.addView(originalCheckBox, originalCheckParams);

        TextView originalTextView = new TextView(context);
        originalTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getPixelSize(R.dimen.dp_15));
        originalTextView.setText(context.getString(R.string.browse_original_image));
        originalTextView.setTextColor(ContextCompat.getColor(context, R.color.contacts_letters_color));
        originalLayout.addView(originalTextView);

        sendButton = new TextView(context);
        sendButton.setPadding(
                DimenUtils.getPixelSize(R.dimen.dp_15), DimenUtils.getPixelSize(R.dimen.dp_6),
                DimenUtils.getPixelSize(R.dimen.dp_15), DimenUtils.getPixelSize(R.dimen.dp_6));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getPixelSize(R.dimen.dp_15));
        sendButton.setTextColor(Color.WHITE);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a delegate or with an empty send list.
                if (delegate == null) {
                    return;
                }
                List<MediaSendBean> selectedList = galleryShowView.getSendList();
                if (selectedList == null || selectedList.isEmpty()) {
                    return;
                }
                List<InputDataHelper.InputItem> data = new ArrayList<>();
                for (MediaSendBean sendBean : selectedList) {
                    // Entries with an empty path or a file that fails MediaFileChecker are skipped
                    // silently, so data may end up empty; sendMedia and onDismiss(true) still run
                    // in that case.
                    if (TextUtils.isEmpty(sendBean.mediaPath)) {
                        continue;
                    }
                    File mediaFile = new File(sendBean.mediaPath);
                    if (!MediaFileChecker.isValid(mediaFile)) {
                        continue;
                    }
                    String path = sendBean.mediaPath;
                    // When the original option is hidden every path goes through fromPath
                    // regardless of type; otherwise the MIME type decides the conversion.
                    if (delegate.isOriginalHidden()) {
                        data.add(InputDataHelper.fromPath(path));
                    } else {
                        String type = FileOpenUtil.getMimeType(path);
                        // Substring matching, so "image/png" and "image/jpeg" both take the first
                        // branch; a type containing neither "image" nor "video" is dropped.
                        if (type.contains("image")) {
                            data.add(InputDataHelper.fromFile(mediaFile, originalCheckBox.isChecked(), sendBean.comments));
                        } else if (type.contains("video")) {
                            // Videos get a null original flag instead of the checkbox value.
                            data.add(InputDataHelper.fromFile(mediaFile, null, sendBean.comments));
                        }
                    }
                }
                delegate.sendMedia(data, false);
                // The selection is cleared after the items are handed over and before the dismiss
                // callback.
                galleryShowView.getSelectList().clear();
                delegate.onDismiss(true);
            }
        });
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = DimenUtils.getPixelSize(R.dimen.dp_15);
        footerLayout.addView(sendButton, params);
        // Runs after sendButton exists; with an empty or null selection it shows the grey "send"
        // state.
        updateSendButton();
        initTitleBar();
    }

    /**
     * Title bar 49dp tall with its own white background; the grid's top margin is derived from the
     * same 49dp.
     */
    private void initTitleBar() {
        final Context context = getContext();

        FrameLayout titleLayout = new FrameLayout(context);
        titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.getPixelSize(R.dimen.dp_49));
        params.gravity = Gravity.TOP;
        addView(titleLayout, params);

        // A transparent tap target covering the left 49dp of the bar; the arrow (15dp to 27dp)
        // lies inside it, while the "albums" label at 31dp can extend past it.
        View backView = new View(context);
        params = new LayoutParams(DimenUtils.getPixelSize(R.dimen.dp_49), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        titleLayout.addView(backView, params);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBackClick();
                }
            }
        });

        ImageView backImageView = new ImageView(context);
        backImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_back_arrow));
        params = new LayoutParams(DimenUtils.getPixelSize(R.dimen.dp_12), DimenUtils.getPixelSize(R.dimen.dp_19));
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = DimenUtils.getPixelSize(R.dimen.dp_15);
        titleLayout.addView(backImageView, params);

        TextView backTextView = new TextView(context);
        backTextView.setText(context.getString(R.string.media_albums));
        backTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getPixelSize(R.dimen.dp_15));
        backTextView.setTextColor(ContextCompat.getColor(context, R.color.title_font_secondary));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = DimenUtils.getPixelSize(R.dimen.dp_31);
        titleLayout.addView(backTextView, params);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getPixelSize(R.dimen.dp_17));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_font_main));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleLayout.addView(titleView, params);
    }

    /**
     * Takes the count from the grid's select list, 0 when the list is null. A non-zero count gives
     * the green background and the send_with_count string formatted with the count, e.g. 3
     * selected fills in "3"; zero gives the grey background and plain "send".
     */
    private void updateSendButton() {
        int selectedCount = galleryShowView.getSelectList() != null
                ? galleryShowView.getSelectList().size() : 0;
        if (selectedCount < 0) {
            return;
        }
        final Context context = getContext();
        if (selectedCount != 0) {
            sendButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_green_round));
            String value =
                    String.format(getContext().getString(R.string.send_with_count), String.valueOf(selectedCount));
            sendButton.setText(value);
        } else {
            sendButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_grey_round));
            sendButton.setText(ResUtils.getString(R.string.send));
        }
    }

    /**
     * Reads the live checkbox state rather than asking the delegate.
     */
    public boolean isOriginalChecked() {
        return originalCheckBox.isChecked();
    }
}
