/*
 * Screen showing one album as a four-column thumbnail grid under a 49dp header with a back area,
 * an albums label and the album title. The constructors add the grid first and the header after,
 * so the header sits over the grid's top. setDelegate must follow construction. It fills the title
 * from the delegate's album name, then hands the grid a delegate, which starts MediaManager
 * loading that album. Item taps and back taps pass up to the GroupDelegate.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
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
import com.dorlalor.im.common.media.MediaEntity;
import com.dorlalor.im.common.media.MediaManager;

public class GalleryProfileViewGroup extends FrameLayout {

    public interface GroupDelegate {
        void onItemClick(View view, MediaEntity item);
        void onBackClicked();
        String getAlbumName();
    }

    private GroupDelegate delegate;
    private GalleryProfileView profileView;
    private TextView titleView;

    public GalleryProfileViewGroup(@NonNull Context context) {
        super(context);
        setupViews();
    }

    public GalleryProfileViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public GalleryProfileViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Header height and back-area width both use dp_49, and setupViews reuses that dimension to
     * place the grid just below the header.
     */
    private void buildHeaderBar() {
        Context context = getContext();
        FrameLayout titleBar = new FrameLayout(context);
        titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        int h = DimenUtil.getDimenPx(R.dimen.dp_49);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-1, h);
        barParams.gravity = Gravity.TOP;
        this.addView(titleBar, barParams);

        // An invisible, full-height square at the left carries the click. The arrow drawn on top
        // has no listener and is not clickable, so taps on it fall through to this area.
        View backTouchArea = new View(context);
        FrameLayout.LayoutParams btLp = new FrameLayout.LayoutParams(DimenUtil.getDimenPx(R.dimen.dp_49), -1);
        btLp.gravity = Gravity.TOP | Gravity.LEFT;
        titleBar.addView(backTouchArea, btLp);
        backTouchArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBackClicked();
                }
            }
        });

        ImageView bacImageView = new ImageView(context);
        bacImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.common_back_arrow));
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
                DimenUtil.getDimenPx(R.dimen.dp_12), DimenUtil.getDimenPx(R.dimen.dp_19));
        blp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        blp.leftMargin = DimenUtil.getDimenPx(R.dimen.dp_15);
        titleBar.addView(bacImageView, blp);

        TextView albumsTextView = new TextView(context);
        albumsTextView.setText(context.getString(R.string.media_albums));
        // The dimension is used as pixels throughout this file, so the unit is PX, which avoids
        // scaling it a second time as SP.
        albumsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimenPx(R.dimen.dp_15));
        albumsTextView.setTextColor(ContextCompat.getColor(context, R.color.title_font_secondary));
        FrameLayout.LayoutParams alLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        alLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        alLp.leftMargin = DimenUtil.getDimenPx(R.dimen.dp_31);
        titleBar.addView(albumsTextView, alLp);

        // Left without text here; setDelegate fills it once the album name is known.
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimenPx(R.dimen.dp_17));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_font_main));
        FrameLayout.LayoutParams tilp = new FrameLayout.LayoutParams(-2, -2);
        tilp.gravity = Gravity.CENTER;
        titleBar.addView(titleView, tilp);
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
     * The delegate must be non-null, since its album name is read at once. MediaManager.ALL_ALBUM
     * maps to the localized all-albums title and any other name is shown as is. A null name leaves
     * the title blank.
     */
    public void setDelegate(GroupDelegate delegate) {
        this.delegate = delegate;

        String albumName = this.delegate.getAlbumName();
        if (albumName != null) {
            String titleString;
            if (albumName.equals(MediaManager.ALL_ALBUM)) {
                titleString = getContext().getString(R.string.albums_all_title);
            } else {
                titleString = albumName;
            }
            this.titleView.setText(titleString);
        }

        this.profileView.setDelegate(new GalleryProfileView.ProfileItemDelegate() {
            @Override
            public void onItemClick(View view, MediaEntity item) {
                if (GalleryProfileViewGroup.this.delegate != null) {
                    GalleryProfileViewGroup.this.delegate.onItemClick(view, item);
                }
            }

            @Override
            public void getMediaList(MediaManager.MediaListCallback callback) {
                // The album name is read again at request time. When it is null, no load starts
                // and the grid stays empty.
                String albumName = null;
                if (GalleryProfileViewGroup.this.delegate != null) {
                    albumName = GalleryProfileViewGroup.this.delegate.getAlbumName();
                }
                if (albumName != null) {
                    MediaManager.getInstance().loadAlbumMedia(albumName, true, callback);
                }
            }
        });
    }

    private void setupViews() {
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        Context context = getContext();

        profileView = new GalleryProfileView(context);

        final int padding = DimenUtil.getDimenPx(R.dimen.dp_4);
        // Must come before setDelegate, because the grid's adapter is created here and the load
        // callbacks notify it.
        profileView.setSpanCount(4);
        profileView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets padding above and to its left. That would leave a gap along the
                // outer top and left edges, which the negative offsets below cancel.
                outRect.top = outRect.left = padding;
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // With dp_49 at 49px and dp_4 at 4px, the grid starts at 45px and the first row's 4px
        // offset puts thumbnails at 49px, the header's bottom. Likewise, the -4px left margin plus
        // the 4px offset puts the first column at 0.
        lp.topMargin = DimenUtil.getDimenPx(R.dimen.dp_49) - padding;
        lp.leftMargin = -padding;
        this.addView(profileView, lp);

        // Added after the grid so the header is drawn above it and gets touches first.
        buildHeaderBar();
    }
}
