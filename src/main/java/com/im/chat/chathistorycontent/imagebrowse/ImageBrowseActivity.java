/*
 * startBrowse writes the list and start position into the ImageBrowseState singleton, and the view
 * finder and close callback into ImageBrowseHelper, before it starts StandardImageBrowseActivity.
 * onCreate reads them back from there, so the viewer only has pages when it was opened through
 * startBrowse. Each page change records the index, pauses the current video and moves the album
 * panel to the new media. Extras choose editor mode or album mode. When the activity finishes,
 * onDestroy clears the helper and runs the close callback.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.ImageEditViewForCapture;
import com.im.common.media.MediaEntity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.AppFileUtils;

import java.util.ArrayList;
import java.util.List;

import app.comments.LinkedCommentsBean;
import app.item.Item;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Full-screen pager over photos and videos (PlayImageView / PlayVideoView pages). The list, start
 * position, source-view finder and callback are handed over by startBrowse through ImageBrowseState and
 * ImageBrowseHelper; a vertical swipe or back closes it. Opened with a chat to send to (album mode), it
 * lays the album panel over the pages: select, caption and send.
 */
public class ImageBrowseActivity extends AppCompatActivity {

    /** What a screen that opened the viewer learns about the media it shows and sends. */
    public interface MediaBrowseCallback {
        void onCommentPanelVisibilityChanged(boolean visible);

        void onSendStateChanged(boolean state);

        /**
         * Album mode calls this on send with the caption it built, before asking
         * checkCommentAction.
         */
        void onCommentsLoaded(MediaUnifiedCommentsBean comments);

        /**
         * Album mode calls this when a media item is selected (true) or unselected (false), then
         * re-reads getMediaBeans.
         */
        void onCommentUpdated(String path, boolean added);

        /**
         * The current selection, in order. The album panel numbers the shown media by its index
         * here, plus one.
         */
        List<VideoImageBean> getMediaBeans();

        /**
         * A caption that already exists, used to prefill the album caption field.
         */
        MediaUnifiedCommentsBean getCurrentComments();

        void onMediaQualityChanged(int level);

        /**
         * Returning true makes the viewer finish, both after an album send and after an editor
         * send.
         */
        boolean checkCommentAction(VideoImageBean bean, Item item);
    }

    /** One row of the selected-media strip. */
    public static class MediaUpdateInfo {
        public String filePath;
        public String originalPath;
        public boolean enabled = true;
        public boolean isEdited;
        public int mediaType;
        public MediaEntity mediaEntity;
    }

    /**
     * Carries the start position, already clamped. onCreate clamps it again against the list it
     * reads from ImageBrowseState.
     */
    public static final String EXTRA_POSITION = "extra_browse_position";

    RelativeLayout browseContainer;
    HackyViewPager vpBrowseImage;
    RelativeLayout rlContainer;
    VPGestureView vpGestureView;

    private Unbinder unbinder;
    private ImageBrowsePagerAdapter adapter;
    private final BrowseBackViewHolder imageControl = new BrowseBackViewHolder();
    private final BrowseMediaAlbumBackHolder videoControl = new BrowseMediaAlbumBackHolder();
    private BrowseMediaAlbumBackView albumView;

    /**
     * The callback is stored on the ImageBrowseHelper instance. onDestroy replaces that instance
     * with null when the viewer finishes. Album mode and the editor read the callback from the
     * helper.
     */
    public static void setMediaCallback(MediaBrowseCallback callback) {
        ImageBrowseHelper.getInstance().setActivityCallback(callback);
    }

    public static void startBrowse(Context context, List<VideoImageBean> beans, int position, View srcView, Intent extras, ViewProvider provider) {
        startBrowseWithCallback(context, beans, position, srcView, extras, provider, null);
    }

    public static void startBrowseWithCallback(Context context, List<VideoImageBean> beans, int position, View srcView, Intent extras,
                                               ViewProvider provider, CallbackUtils.VoidCallback onClosed) {
        // With no context or no media, nothing is stored and no activity starts.
        if (context == null || beans == null || beans.isEmpty()) {
            return;
        }
        // The pager works on a copy, so later changes to the caller's list do not reach it.
        ImageBrowseState.getInstance().setBeans(new ArrayList<>(beans));
        // The position is clamped into the list: 7 with 5 items becomes 4, and -3 becomes 0.
        ImageBrowseState.getInstance().setStartPosition(Math.max(0, Math.min(position, beans.size() - 1)));
        ImageBrowseHelper.getInstance().setListener(provider);
        ImageBrowseHelper.getInstance().setBrowseConfig(onClosed);
        Intent intent = new Intent(context, StandardImageBrowseActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_POSITION, ImageBrowseState.getInstance().getStartPosition());
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        unbinder = ButterKnife.bind(this);
        List<VideoImageBean> beans = ImageBrowseState.getInstance().getBeans();
        // The list comes from the singleton, not from the intent. If it is empty, for example in a
        // new process, there is nothing to show, so the activity closes.
        if (beans == null || beans.isEmpty()) {
            finish();
            return;
        }
        int position = Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), beans.size() - 1);
        adapter = new ImageBrowsePagerAdapter(beans, position, vpGestureView, imageControl, videoControl);
        vpBrowseImage.setAdapter(adapter);
        vpBrowseImage.setCurrentItem(position, false);
        // The page listener is added after setCurrentItem, so the start index is recorded here by
        // hand.
        ImageBrowseState.getInstance().setLastIndex(position);
        vpBrowseImage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                ImageBrowseState.getInstance().setLastIndex(index);
                pauseAlbumMedia();
                if (albumView != null) {
                    albumView.setCurBean(beans.get(index));
                }
            }
        });
        vpGestureView.setOnSwipeListener(new VPGestureView.SwipeListener() {
            @Override
            public void onSwipeEnded() {
                browseContainer.setAlpha(1f);
            }

            @Override
            public void onSwipeDismiss() {
                finish();
            }

            @Override
            public void onSwiping(float dy) {
                // Fades the viewer as the drag grows: with a height of 1000, a dy of -300 gives
                // alpha 0.7, and a dy of 900 would give 0.1, which is raised to 0.2. Math.max(1,
                // height) avoids dividing by zero before layout.
                browseContainer.setAlpha(Math.max(0.2f, 1f - Math.abs(dy) / Math.max(1, vpGestureView.getHeight())));
            }
        });
        // The forced-edit extra wins over album mode, so the two modes never run together.
        if (getIntent().getBooleanExtra("extra_force_enter_paintview", false)) {
            openEditor(beans.get(position));
        } else if (getIntent().hasExtra("extra_send_to_dialog_id")) {
            // One panel is shared by both holders, so image and video pages show the same album
            // controls. It is handed to them before bind fills it from the intent.
            albumView = new BrowseMediaAlbumBackView(this);
            imageControl.setAlbumBackView(albumView);
            videoControl.setBackView(albumView);
            rlContainer.addView(albumView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            albumView.bind(getIntent(), vpBrowseImage, beans.get(position));
        }
    }

    /**
     * "Edit" of a chat's photo: the image editor over a copy of it (closing the editor deletes its
     * file), its paint view opened at once; "send" hands the result to the caller's callback.
     */
    private void openEditor(VideoImageBean bean) {
        // The editor works on a copy in the cache dir, named after the original file, so the
        // chat's own file is never changed. If the copy or the decode fails, the editor does not
        // open and the plain pager stays.
        String copy = new java.io.File(getCacheDir(), "edit_" + new java.io.File(bean.getFilePath()).getName()).getPath();
        Bitmap bitmap = AppFileUtils.copyFile(bean.getFilePath(), copy) ? BitmapFactory.decodeFile(copy) : null;
        if (bitmap == null) {
            return;
        }
        ImageEditViewForCapture editor = new ImageEditViewForCapture(this);
        rlContainer.addView(editor, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editor.setImage(copy, bitmap, new ImageEditViewForCapture.CaptureHost() {
            @Override
            public void send(String filePath, CharSequence text, Item item) {
                bean.setmEditImagePath(filePath);
                // The media counts as edited only when the editor returned a file other than the
                // copy it was given.
                bean.setEdited(!copy.equals(filePath));
                bean.setmComments(text);
                MediaBrowseCallback callback = ImageBrowseHelper.getInstance().getActivityCallback();
                // With no callback, send just closes the viewer. With a callback, the viewer
                // closes only when the callback accepts the item.
                if (callback == null || callback.checkCommentAction(bean, item)) {
                    finish();
                }
            }

            @Override
            public int getSendType() {
                return 0;
            }

            @Override
            public BrowserTab getSendOptions() {
                return null;
            }

            @Override
            public LinkedCommentsBean getUnifiedComments() {
                return null;
            }

            @Override
            public void onBitmapEdited(Bitmap edited) {
            }

            @Override
            public void onClose() {
                // Closing the editor finishes the whole viewer, not just the editor view.
                finish();
            }

            @Override
            public void setSelfDestroyTime(int seconds) {
                // The self-destroy time, in seconds, is stored on the media so that it travels
                // with the send.
                bean.setTtl(seconds);
            }
        });
        // Clicks the editor's paint button at once, so the editor opens straight into painting.
        editor.findViewById(R.id.iv_paint).performClick();
    }

    /** Pauses the video of the page on show, if any. */
    public void pauseAlbumMedia() {
        // The adapter is null when onCreate finished early, and then there is nothing to pause.
        View current = adapter == null ? null : adapter.getCurrentView();
        if (current instanceof PlayVideoView) {
            ((PlayVideoView) current).pausePlayback();
        }
    }

    /** Drops the page views so that the next pages are built anew. */
    public void releaseFileView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The people this chat wrote to last, for mentions in a caption; none outside a chat. */
    public List<String> getRecentUsers() {
        ArrayList<String> users = getIntent().getStringArrayListExtra("extra_recent_users");
        // Returns a fresh empty list when the extra is absent, so callers never get null.
        return users != null ? users : new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Only a real close clears the shared helper. A destruction for a configuration change
        // keeps it, so the recreated activity still finds its listener and callback.
        if (isFinishing()) {
            // The close callback is read before the helper is cleared, because clearing it would
            // lose the callback.
            CallbackUtils.VoidCallback onClosed = ImageBrowseHelper.getInstance().getBrowseConfig();
            ImageBrowseHelper.setInstance(null);
            if (onClosed != null) {
                onClosed.call();
            }
        }
    }
}
