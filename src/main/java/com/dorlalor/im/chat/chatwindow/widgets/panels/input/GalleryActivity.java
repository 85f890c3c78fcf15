/*
 * Full-screen picker activity that shows device media inside a GalleryControlView and relays the
 * user's choices to a PickerDelegate handed over through open(). onCreate wires two factories into
 * the control view. The first builds the album list, which loads every album from MediaManager and
 * opens an album's grid when one is picked. The second builds the grid screen, whose callbacks
 * forward selection, toggle, confirm and close events to the static delegate. open() stores that
 * delegate before the activity starts, and onDestroy clears it.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.common.activity.BaseUI;
import com.dorlalor.im.common.media.MediaManager;

import java.util.List;

public class GalleryActivity extends BaseUI {

    private GalleryControlView controlView;
    private GalleryShowViewGroup showView;

    /**
     * Static so open() can hand the delegate over before the activity exists; a second open()
     * replaces the first caller's delegate. onDestroy clears it only while it is still the one
     * this instance was opened with and the activity is not being recreated.
     */
    private static PickerDelegate pickerDelegate;
    /**
     * Initialized when the instance is constructed, which happens after open() has stored the
     * delegate, so it records the delegate this instance was started for. A recreated instance
     * reads the same static value here, so keeping the field during configuration changes keeps
     * both instances matched.
     */
    private final PickerDelegate ownDelegate = pickerDelegate;

    public interface PickerDelegate {
        void onSelected(List<InputDataHelper.InputItem> items, boolean fromCamera);
        boolean hasSelection();
        void onGalleryToggled(boolean checked);
        void onConfirm();
        void closePicker(boolean immediate);
        String getAlbumName();
        boolean isMultiSelect();
    }

    /**
     * showView is assigned during onCreate, because registering the control view's delegate builds
     * the grid at once, so this call is valid any time after onCreate.
     */
    public boolean canPopShowView() {
        return showView.isOriginalChecked();
    }

    @Override
    public void onBackPressed() {
        // isAtRoot also navigates: when the grid is showing, it switches to the album list and
        // returns false. Back therefore closes the activity only when the album list is already
        // up.
        if (controlView.isAtRoot()) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean usesActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getBaseContext();
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);

        controlView = new GalleryControlView(context);
        // Setting the delegate makes the control view build and show the all-albums grid
        // immediately, so createDetailView runs here and assigns showView before setContentView.
        controlView.setDelegate(new GalleryControlView.ControlDelegate() {
            @Override
            public GalleryView createGalleryView() {
                // Called at most once per control view; the control view caches the result and
                // reattaches it on later returns to the album list.
                GalleryView galleryView = new GalleryView(context);
                galleryView.setDelegate(new GalleryView.AlbumListener() {
                    @Override
                    public void getShowData(MediaManager.MediaListCallback callback) {
                        MediaManager.getInstance().getAllAlbumSync(callback);
                    }

                    @Override
                    public void onBucketSelected(String bucketName) {
                        controlView.showDetailView(bucketName);
                    }

                    @Override
                    public void finish() {
                        GalleryActivity.this.finish();
                    }
                });
                return galleryView;
            }

            @Override
            public View createDetailView(final String bucketName) {
                showView = new GalleryShowViewGroup(context);
                // Every callback below reads the static pickerDelegate rather than ownDelegate, so
                // it reaches whichever delegate open() stored last. When none is set, each returns
                // false or an empty string.
                showView.setDelegate(new GalleryShowViewGroup.GalleryDelegate() {
                    @Override
                    public void onOriginalChecked(boolean checked) {
                        if (pickerDelegate != null) {
                            pickerDelegate.onGalleryToggled(checked);
                        }
                    }

                    @Override
                    public void onSelectionChanged() {
                        if (pickerDelegate != null) {
                            pickerDelegate.closePicker(true);
                        }
                    }

                    @Override
                    public void onBackClick() {
                        controlView.showGalleryView();
                    }

                    @Override
                    public boolean isOriginalHidden() {
                        if (pickerDelegate != null) {
                            return pickerDelegate.isMultiSelect();
                        }
                        return false;
                    }

                    @Override
                    public String getAlbumName() {
                        return bucketName;
                    }

                    @Override
                    public boolean isOriginalChecked() {
                        if (pickerDelegate != null) {
                            return pickerDelegate.hasSelection();
                        }
                        return false;
                    }

                    @Override
                    public String getTitleHint() {
                        if (pickerDelegate != null) {
                            return pickerDelegate.getAlbumName();
                        }
                        return "";
                    }

                    @Override
                    public void sendMedia(List<InputDataHelper.InputItem> items, boolean isFromCam) {
                        if (pickerDelegate != null) {
                            pickerDelegate.onSelected(items, isFromCam);
                        }
                    }

                    @Override
                    public void onDismiss(boolean clearSelection) {
                        // The activity finishes first. The delegate then gets onConfirm only when
                        // clearSelection is true, followed by closePicker(true) in both cases.
                        GalleryActivity.this.finish();
                        if (pickerDelegate != null) {
                            if (clearSelection) {
                                pickerDelegate.onConfirm();
                            }
                            pickerDelegate.closePicker(true);
                        }
                    }
                });
                return showView;
            }
        });

        this.setContentView(controlView, p);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pickerDelegate == ownDelegate && !isChangingConfigurations()) {
            pickerDelegate = null;
        }
    }

    /**
     * Returns silently on a null context or delegate. The delegate must be stored before
     * startActivity so the new instance's ownDelegate initializer picks it up.
     */
    public static void open(Context context, PickerDelegate delegate) {
        if (context == null || delegate == null) {
            return;
        }
        pickerDelegate = delegate;
        Intent intent = new Intent();
        intent.setClass(context, GalleryActivity.class);
        context.startActivity(intent);
    }
}
