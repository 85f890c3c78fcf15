/*
 * Lets the user browse device media in single-selection mode, starting with the all-media bucket
 * and switching buckets from a drop-down list. The static start method asks for storage
 * permissions, initializes MediaManager and launches the screen with a flag. onCreate reads that
 * flag and hands it to every GalleryPanel it builds. Tapping the bucket header toggles a
 * MediaBucketHolder list inside mBucketContentView, and choosing a bucket replaces the
 * GalleryPanel and its view in mContent and closes the list. Whether the list is open is judged
 * only by whether mBucketContentView has children, and clickBucket, onBackPressed and the
 * selection callback all rely on that.
 */
package com.im.common.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlalor.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryPanel;
import com.im.chat.chatwindow.widgets.panels.input.gallery.MaxFrameLayout;
import com.im.chat.chatwindow.widgets.panels.input.gallery.MediaBucketHolder;
import com.im.common.activity.BaseUI;
import com.im.common.media.MediaManager;
import com.im.permission.AndroidMPermissionHelper;

public class ScanAlbumActivity extends BaseUI {

    @BindView(com.im.R.id.content)
    ViewGroup mContent;
    @BindView(R.id.name)
    TextView mName;
    @BindView(com.im.R.id.bucket_content)
    MaxFrameLayout mBucketContentView;
    @BindView(R.id.arrow)
    View mArrow;

    /**
     * Replaced by a new instance on every bucket change; onDestroy resets the media manager of
     * whichever panel is current at that point.
     */
    private GalleryPanel albumPanel;
    /**
     * Built on the first bucket tap and reused afterwards, so the same holder and its bucketView
     * are re-added each time the list opens.
     */
    private MediaBucketHolder bucketPanel;
    private boolean fromUnloginPage = false;
    private static final String FROM_UNLOGIN_PAGE_EXTRA_KEY = "EXTRA_FROM_UNLOGIN_PAGE";

    /**
     * Builds a fresh single-mode panel for the given bucket title. Callers must add its mediaView
     * to mContent themselves, and fromUnloginPage must already have been read from the intent.
     */
    private void loadAlbum(String title) {
        albumPanel = new GalleryPanel(this, GalleryMediaManager.MODE_SINGLE, false, new Pair2<>(true, title), fromUnloginPage);
    }

    /**
     * The all-media title is shown as the localized all-albums string; any other bucket title is
     * shown unchanged.
     */
    private void updateTitle(String title) {
        String displayTitle = title.equals(MediaManager.INSTANCE.getAllMediaTitle()) ? getBaseContext().getString(com.im.R.string.albums_all_title) : title;
        mName.setText(displayTitle);
    }

    public static void start(final Context context, final boolean fromUnloginPage) {
        AndroidMPermissionHelper.requestPermissions(context, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean forceNative) {
                // MediaManager is initialized before the activity is launched, ahead of onCreate
                // reading its all-media title. If permission is denied, nothing is launched.
                MediaManager.INSTANCE.init();
                Intent intent = new Intent();
                intent.putExtra(ScanAlbumActivity.FROM_UNLOGIN_PAGE_EXTRA_KEY, fromUnloginPage);
                intent.setClass(context, ScanAlbumActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * As the callers in this class use it, rotation 0 is the state while the bucket list is closed
     * and 180 while it is open.
     */
    private void setArrowExpanded(boolean expanded) {
        if (expanded) {
            mArrow.setRotation(0);
        } else {
            mArrow.setRotation(180);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.scan_album_layout);
        ButterKnife.bind(this);
        MediaManager mediaMgr = MediaManager.INSTANCE;
        updateTitle(mediaMgr.getAllMediaTitle());
        // Must be read before loadAlbum, because loadAlbum passes this flag into the GalleryPanel
        // constructor.
        fromUnloginPage = getIntent().getBooleanExtra(FROM_UNLOGIN_PAGE_EXTRA_KEY, false);
        loadAlbum(mediaMgr.getAllMediaTitle());
        mContent.addView(albumPanel.mediaView);
    }

    @Override
    protected boolean allowSwipe(){
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the media manager of the last panel built, passing true.
        albumPanel.mediaManager.reset(true);
    }

    @OnClick(com.im.R.id.bucket)
    void clickBucket() {
        if (bucketPanel == null) {
            bucketPanel = new MediaBucketHolder(getBaseContext(), true, new MediaBucketHolder.BucketSelectListener() {
                @Override
                public void onBucketSelected(String bucketTitle) {
                    setArrowExpanded(true);
                    loadAlbum(bucketTitle);
                    updateTitle(bucketTitle);
                    mContent.removeAllViews();
                    mContent.addView(albumPanel.mediaView);
                    mBucketContentView.removeAllViews();
                }
            });
        }
        // An open list (one that has children) is closed; otherwise the list is shown at two
        // thirds of the screen height. Integer division runs first, so a height of 2000 gives 2000
        // / 3 = 666, and 666 * 2 = 1332.
        if (mBucketContentView.getChildCount() > 0) {
            setArrowExpanded(true);
            mBucketContentView.removeAllViews();
        } else {
            setArrowExpanded(false);
            mBucketContentView.setValue(getScreenHeight(getBaseContext()) / 3 * 2);
            // Clearing before adding keeps the bucket view from being added twice.
            mBucketContentView.removeAllViews();
            mBucketContentView.addView(bucketPanel.bucketView);
        }
    }

    @OnClick(R.id.cancel)
    void clickCancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bucket list; only when the list is already closed does it
        // leave the activity.
        if (mBucketContentView.getChildCount() > 0) {
            setArrowExpanded(true);
            mBucketContentView.removeAllViews();
        } else {
            super.onBackPressed();
        }
    }
}
