/*
 * Builds a full-size album screen: a white 49dp top bar with a back target, an albums label, the
 * album title and an initially hidden OK button, over a four-column GalleryScanView. The
 * constructors create every view, and setDelegate then fills in the title and starts loading the
 * album through MediaManager. The OK button appears only while the scan view has a selection.
 * Pressing it turns the selected thumbnail into a bitmap and passes it, with the path, to
 * QrCodeSender.handleSelectedImage.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.im.R;
import com.dorlalor.im.common.media.MediaManager;
import com.dorlalor.im.common.qrcode.QrCodeSender;
import com.dorlalor.im.common.utils.DisplayUtils;

public class GalleryScanViewGroup extends FrameLayout {

    /**
     * getAlbumName is read once for the title and again when the scan view asks for media.
     * Returning null leaves the title unset and loads nothing.
     */
    public interface GroupDelegate {

        void onBackClicked();

        String getAlbumName();
    }

    private GroupDelegate delegate;

    private GalleryScanView scanView;

    private TextView confirmView;

    private TextView titleView;

    public GalleryScanViewGroup(@NonNull Context context) {
        super(context);

        setupScanView();
    }

    private ImageView backIcon;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The delegate is dereferenced directly, so it must not be null. The ALL_ALBUMS name is shown
     * as the localized all-albums title.
     */
    public void setDelegate(GroupDelegate delegate) {
        this.delegate = delegate;

        String albumName = this.delegate.getAlbumName();
        if (albumName != null) {
            if (albumName.equals(MediaManager.ALL_ALBUMS)) {
                albumName = getContext().getString(R.string.albums_all_title);
            }
            titleView.setText(albumName);
        }

        // scanView.setDelegate calls getMediaList at once, so the album starts loading during this
        // call.
        scanView.setDelegate(new GalleryScanView.ScanDelegate() {

            @Override
            public void getMediaList(MediaManager.MediaListCallback callback) {
                String albumName = null;
                if (GalleryScanViewGroup.this.delegate != null) {
                    albumName = GalleryScanViewGroup.this.delegate.getAlbumName();
                }

                if (albumName != null) {
                    MediaManager.getInstance().loadAlbumMedia(albumName, true, callback);
                }
            }

            @Override
            public void onSelectionChanged() {
                // INVISIBLE hides the button while keeping it laid out at the bar's right edge.
                if(scanView.getSelectPath()!=null){
                    confirmView.setVisibility(View.VISIBLE);
                }else{
                    confirmView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public GalleryScanViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupScanView();
    }

    public GalleryScanViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupScanView();
    }

    /**
     * The scan view is added before the top bar, so the FrameLayout draws the bar over the grid's
     * top edge.
     */
    private void setupScanView(){
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        Context context = getContext();

        scanView = new GalleryScanView(context);
        final int margin = DimenUtil.getPixelSize(R.dimen.dp_4);
        // Sets up the adapter before the group's setDelegate reaches scanView.setDelegate, which
        // is the order GalleryScanView needs.
        scanView.setColumnCount(4);
        scanView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets a gap of margin above it and to its left. Shifting the whole grid
                // up and left by margin cancels the gap before the first row and the first column.
                outRect.top = outRect.left = margin;
            }
        });
        // -1 is MATCH_PARENT. Example with dp_4: the grid starts 45dp down, and the first row's
        // gap of 4dp puts the images right under the 49dp bar.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = DimenUtil.getPixelSize(R.dimen.dp_49) - margin;
        layoutParams.leftMargin = -margin;
        addView(scanView, layoutParams);

        setupTopBar();


    }

    /**
     * Adds a white bar of full width and 49dp height at the top, then places the back target,
     * icon, label, title and confirm button inside it.
     */
    private void setupTopBar(){
        Context context = getContext();

        FrameLayout backView = new FrameLayout(context);
        backView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        {
            LayoutParams layoutParams = new LayoutParams(-1, DimenUtil.getPixelSize(R.dimen.dp_49));
            layoutParams.gravity = Gravity.TOP;
            addView(backView, layoutParams);
        }

        {
            // An invisible area 49dp wide and as tall as the bar forms the back tap target; it
            // does nothing until a delegate is set.
            View clickView = new View(context);
            LayoutParams layoutParams = new LayoutParams(DimenUtil.getPixelSize(R.dimen.dp_49), -1);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            backView.addView(clickView, layoutParams);


            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate!=null){
                        delegate.onBackClicked();
                    }
                }
            });
        }

            backIcon = new ImageView(context);
            backIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_back_arrow));
            {
                LayoutParams layoutParams = new LayoutParams(DimenUtil.getPixelSize(R.dimen.dp_12), DimenUtil.getPixelSize(R.dimen.dp_19));
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                layoutParams.leftMargin = DimenUtil.getPixelSize(R.dimen.dp_15);
                backView.addView(backIcon, layoutParams);
            }

            TextView albumsView = new TextView(context);
            albumsView.setText(context.getString(R.string.media_albums));
            albumsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getPixelSize(R.dimen.dp_15));
            albumsView.setTextColor(ContextCompat.getColor(context, R.color.title_font_secondary));
            {
                // -2 is WRAP_CONTENT.
                LayoutParams layoutParams = new LayoutParams(-2, -2);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                layoutParams.leftMargin = DimenUtil.getPixelSize(R.dimen.dp_31);
                backView.addView(albumsView, layoutParams);
            }

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getPixelSize(R.dimen.dp_17));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_font_main));
            {
                LayoutParams layoutParams = new LayoutParams(-2, -2);
                layoutParams.gravity = Gravity.CENTER;
                backView.addView(titleView, layoutParams);
            }

            confirmView = new TextView(context);
            confirmView.setText(context.getString(R.string.ok));
            confirmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getPixelSize(R.dimen.dp_15));
            // Stays hidden until the scan view reports a selection.
            confirmView.setVisibility(INVISIBLE);
            confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_green_text_view_selector));
            confirmView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both the path and the selected cell's view are needed, because the bitmap is
                    // drawn from the view currently showing the selection. If either is missing,
                    // the tap does nothing.
                    String path = scanView.getSelectPath();

                    View selectView = scanView.getSelectView();
                    if(selectView!=null && path!=null){
                        Bitmap bitmap = DisplayUtils.createBitmapFromView(selectView,true);
                        QrCodeSender.handleSelectedImage(context, path, true, true, true, bitmap);
                    }

                }
            });
            {
                LayoutParams layoutParams = new LayoutParams(-2, -2);
                layoutParams.rightMargin = DimenUtil.getPixelSize(R.dimen.dp_15);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                backView.addView(confirmView, layoutParams);
            }

    }

}
