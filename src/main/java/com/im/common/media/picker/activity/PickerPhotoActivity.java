/*
 * Shows the device's photo gallery so the user can pick one image, with a dropdown to switch album
 * (bucket). It starts only after the storage permission is granted. onCreate shows the all-media
 * bucket, and the bucket dropdown swaps the gallery panel in mContent for one built for the chosen
 * album. A picked photo is either returned at once with from_local=true or sent to
 * CropImageActivity. In the crop case, the crop writes to the caller's file_path, which
 * returnSelectedPhoto then returns. Field binding comes from PickerPhotoActivity_ViewBinding,
 * called through ButterKnife.bind.
 */
package com.im.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.utils.LogUtils;
import com.dorlalor.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.panels.input.gallery.MaxFrameLayout;
import com.im.chat.chatwindow.widgets.panels.input.gallery.MediaBucketHolder;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PhotoGalleryPanel;
import com.im.common.activity.BaseUI;
import com.im.common.media.MediaManager;
import com.im.common.media.file.BitmapUtils;
import com.im.permission.AndroidMPermissionHelper;
import com.im.setting.dataManager.SettingsManager;

public class PickerPhotoActivity extends BaseUI {
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.arrow)
    View mArrow;
    @BindView(com.im.R.id.content)
    ViewGroup mContent;
    @BindView(com.im.R.id.bucket_content)
    MaxFrameLayout mBucketContentView;
    private PhotoGalleryPanel photoGallery;

    private static final int REQUEST_CROP = 3;
    static final String SAVE_ALBUM_EXTRA = "extra_param_save_album";
    private static final String ROUND_RECT_SHADOW_EXTRA = "extra_param_use_round_rect_shadow";
    private MediaBucketHolder bucketPopup;

    private boolean saveAlbum = true;
    private boolean useRoundRectShadow;
    boolean needCrop;

    /**
     * If permission is denied, nothing is started and the caller gets no result. If the launch
     * itself throws, a toast is shown instead.
     */
    public static void start(final Activity activity, final int requestCode, final String filePath,
                             final boolean supportOriginal, final boolean needCrop, final int outPutX,
                             final int outPutY, final boolean saveAlbum, final boolean useRoundRectShadow) {
        AndroidMPermissionHelper.requestPermissions(activity, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean initialRequest) {
                Intent intent = new Intent();
                intent.setClass(activity, PickerPhotoActivity.class);
                intent.putExtra("file_path", filePath);
                intent.putExtra("support_original", supportOriginal);
                intent.putExtra("need-crop", needCrop);
                intent.putExtra("outputX", outPutX);
                intent.putExtra("outputY", outPutY);
                intent.putExtra(SAVE_ALBUM_EXTRA, saveAlbum);
                intent.putExtra(ROUND_RECT_SHADOW_EXTRA, useRoundRectShadow);
                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Toast.makeText(activity, com.im.R.string.sdcard_not_enough_head_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDenied() {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Maps true to 0 degrees (list closed) and false to 180 degrees (list open).
     */
    private void setArrowRotated(boolean isRotate180) {
        if (isRotate180) {
            mArrow.setRotation(0);
        } else {
            mArrow.setRotation(180);
        }
    }

    @OnClick(R.id.cancel)
    void clickCancel() {
        finish();
    }

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    /**
     * The bucket popup is created lazily on first tap and then reused. Each tap toggles it: a
     * child in mBucketContentView means the list is open, so the tap closes it. Picking a bucket
     * rebuilds the gallery for that title, swaps it into mContent and closes the list.
     */
    @OnClick(com.im.R.id.bucket)
    void clickBucket() {
        if (bucketPopup == null) {
            bucketPopup = new MediaBucketHolder(getBaseContext(), true, new MediaBucketHolder.BucketSelectListener() {
                @Override
                public void onBucketSelected(String title) {
                    setArrowRotated(true);
                    initGallery(title);
                    updateTitle(title);
                    mContent.removeAllViews();
                    mContent.addView(photoGallery.mediaView);
                    mBucketContentView.removeAllViews();
                }
            });
        }
        if (mBucketContentView.getChildCount() > 0) {
            setArrowRotated(true);
            mBucketContentView.removeAllViews();
        } else {
            setArrowRotated(false);
            // Integer division, so the height comes out at or just under two thirds: a 2000-pixel
            // screen gives 666, and setValue receives 1332.
            int thirdOfScreenHeight = getScreenHeight(getBaseContext()) / 3; // 相册列表框高度为屏幕高度的2/3。
            mBucketContentView.setValue(thirdOfScreenHeight * 2);

            mBucketContentView.removeAllViews();
            mBucketContentView.addView(bucketPopup.bucketView);
        }
    }

    /**
     * Called by the gallery panel. An empty path is logged and ignored, so the activity stays
     * open. Without crop, the picked file's own path is returned with from_local=true.
     */
    public void onPhotoSelected(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.error("MEDIA_TAG", "onPhotoSingleClick handle error,photos is null");
            return;
        }
        if (needCrop) {
            launchCrop(path);
        } else {
            Intent intent = new Intent();
            intent.putExtra("file_path", path);
            intent.putExtra("from_local", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void launchCrop(String path) {
        Intent intent = getIntent();
        int outPutX = intent.getIntExtra("outputX", 0);
        int outPutY = intent.getIntExtra("outputY", 0);
        String picturePath = intent.getStringExtra("file_path");
        CropImageActivity.startWithFilePath(this, path, outPutX, outPutY, picturePath, useRoundRectShadow, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop returns to the gallery instead of closing, so the user can pick another
        // photo.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Any other non-OK code is passed to the caller. Only a successful REQUEST_CROP leads to a
        // result; other request codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_CROP:
                returnSelectedPhoto();
                break;

            default:
                break;
        }
    }

    private void initGallery(String title) {
        photoGallery = new PhotoGalleryPanel(getBaseContext(), GalleryMediaManager.MODE_SCHEDULE, false,
                new Pair2<>(true, title), new PhotoGalleryPanel.PhotoSelectListener() {
            @Override
            public void onPhotoSelected(String path) {
                PickerPhotoActivity.this.onPhotoSelected(path);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mBucketContentView.getChildCount() > 0) {
            setArrowRotated(true);
            mBucketContentView.removeAllViews();
        } else {
            super.onBackPressed();
        }
    }

    private void updateTitle(String title) {
        // The internal all-media title is shown as the localized "all albums" string; every other
        // bucket title is shown as it is.
        if (title.equals(MediaManager.INSTANCE.getAllMediaTitle())) {
            title = getBaseContext().getString(com.im.R.string.albums_all_title);
        }
        mName.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.scan_album_layout);
        // Binding must come first, because updateTitle and addView use mName and mContent.
        ButterKnife.bind(this);
        readArguments();
        updateTitle(MediaManager.INSTANCE.getAllMediaTitle());
        initGallery(MediaManager.INSTANCE.getAllMediaTitle());
        mContent.addView(photoGallery.mediaView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the current panel's media manager is reset, because photoGallery is the most
        // recently built panel.
        photoGallery.mediaManager.reset(true);
    }

    private void returnSelectedPhoto() {
        String filePath = getIntent().getStringExtra("file_path");
        // Saving to the gallery needs both the per-launch saveAlbum extra and the global album
        // setting.
        if (saveAlbum) {
            if (SettingsManager.getInstance().isSaveToAlbumEnabled()) {
                BitmapUtils.saveToGallery(getApplicationContext(), filePath, 1, true, false, null);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("file_path", filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void readArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            needCrop = intent.getBooleanExtra("need-crop", false);
            // A missing extra means save, matching the field's default of true.
            saveAlbum = intent.getBooleanExtra(SAVE_ALBUM_EXTRA, true);
            useRoundRectShadow = intent.getBooleanExtra(ROUND_RECT_SHADOW_EXTRA, false);
        }
    }
}
