/*
 * Shows clipboard items picked for sending in a RecyclerView. Clip type 2 gets a horizontal media
 * list and clip type 3 a vertical file list. Any item without a local file is copied into a
 * per-user "clipFiles" folder on a background thread. setData drives everything: it picks the
 * mode, builds the matching adapter and starts the copy. Adapters ask isSelectionEnabled, which
 * stays false until every copy has reported, and meanwhile may register a CopyCallback and show
 * the waiting bar. When copying ends the bar is hidden, and the callback fires only if the bar was
 * still up; cancelCopy hides it early to skip that.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.item.Item;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.adapters.BaseUriListAdapter;
import com.im.chat.chatwindow.widgets.panels.input.adapters.FileSelectAdapter;
import com.im.chat.chatwindow.widgets.panels.input.adapters.MediaSelectAdapter;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UriListView extends FrameLayout {

    /**
     * Tag given to the copy task started by copyUrisInBackground.
     */
    public final static String TAG_COPY_URI = "clip_copy_uri_fiels_tp";
    /**
     * Overlay shown while a send waits for copying; cancelCopy and the end of the copy task both
     * read its visibility.
     */
    @BindView(R.id.copy_uri_progressbar_container)
    RelativeLayout mCopyWaitingBarContainer;
    @BindView(R.id.signal_video_play_icon)
    ImageView mPlayIcon;
    @BindView(R.id.media_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.copy_uri_progressbar)
    ProgressBar mCopyWaitingBar;
    private FileSelectAdapter verticalAdapter;
    private MediaSelectAdapter horizontalAdapter;
    /**
     * One of TYPE_NONE, TYPE_GROUP or TYPE_FILE; set only by setData, it picks which adapter
     * setupAdapter builds and which one getSendDataList reads.
     */
    private int mode = TYPE_NONE;
    private ClipboardHelper.ClipResult data;
    private ItemListener listener;
    /**
     * Written on the copy thread and read on the main thread by the adapters' isSelectionEnabled,
     * hence volatile; once true it is never reset here.
     */
    private volatile boolean copyDone = false;
    /**
     * Set through an adapter's runAfterCheck, and run on the main thread after copying only while
     * the waiting bar is visible.
     */
    private CopyCallback copyCallback;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_FILE = 2;

    /**
     * Told when background copying has finished while the waiting bar was showing.
     */
    public interface CopyCallback {
        void onCopyFinished();
    }

    /**
     * Host hooks: canSelect in both lists returns onItemLongClick, and the horizontal list takes
     * its SendOptions from getBubbleOptions.
     */
    public interface ItemListener {
        void onCountChanged(int count);

        void onDismiss();

        boolean onItemLongClick(Item item);

        BaseUriListAdapter.SendOptions getBubbleOptions();
    }

    public UriListView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public UriListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UriListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The latch starts at the item count and each item counts down once. That happens at once if
     * its filePath names an existing file, otherwise when saveClipFile reports success or failure.
     * For three items with one already on disk, the latch drops to 2 in the loop and await returns
     * after both saves report. An empty list gives a zero latch, so await returns straight away.
     */
    private void copyUrisInBackground() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                CountDownLatch countDownLatch = new CountDownLatch(data.items.size());
                for (ClipboardHelper.ClipItem item : data.items) {
                    if (TextUtils.isEmpty(item.filePath) || !new File(item.filePath).exists()) {
                        ClipboardHelper.saveClipFile(item.uri,
                                FilePathUtils.getOrCreateTypeDir(0,
                                        CurrentUser.getUserId()) + File.separator + "clipFiles",
                                new ClipboardHelper.ClipFileCallback() {
                                    @Override
                                    public void onFileSaved(String filePath) {
                                        // On success the item's path is replaced only if the file
                                        // really exists; otherwise the item keeps its old path.
                                        File saveFile = new File(filePath);
                                        if (saveFile.exists()) {
                                            item.filePath = filePath;
                                        }
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onFailed() {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onProgress(int percent) {

                                    }
                                });
                    } else {
                        countDownLatch.countDown();
                    }
                }
                // Interruption is only logged, so copyDone is still set and the UI is still
                // released.
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    LogUtils.logException(e);
                }
                // Set before posting to the main thread, so an adapter that checks again allows
                // selection even before the block below runs.
                copyDone = true;
                // The visibility check tells whether the user is still waiting; if cancelCopy
                // already hid the bar, onCopyFinished is skipped. The bar is hidden here only when
                // a callback was registered.
                ApplicationUtil.runOnMain(() -> {
                    if (copyCallback != null) {
                        if (mCopyWaitingBarContainer.getVisibility() == View.VISIBLE) {
                            copyCallback.onCopyFinished();
                        }
                        hideCopyWaitingBar();
                    }
                });
            }
        }.setTag(TAG_COPY_URI).start();
    }

    private void hideCopyWaitingBar() {
        mCopyWaitingBarContainer.setVisibility(View.GONE);
    }

    private void setupVerticalList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        verticalAdapter = new FileSelectAdapter();
        mRecyclerView.setAdapter(verticalAdapter);
        verticalAdapter.setItems(data.items);
        verticalAdapter.setSelectionListener(new BaseUriListAdapter.SelectionListener() {
            @Override
            public BaseUriListAdapter.SendOptions getSendOptions() {
                return null;
            }

            @Override
            public void onEmptySelection() {
                // An empty selection in the file list dismisses the whole panel through the host;
                // the media list ignores it.
                listener.onDismiss();
            }

            @Override
            public void onSelectedCountChanged(int count) {
                if (listener != null) {
                    listener.onCountChanged(count);
                }
            }

            @Override
            public boolean canSelect(Item item) {
                if (listener != null) {
                    return listener.onItemLongClick(item);
                }
                return false;
            }

            @Override
            public boolean isSelectionEnabled() {
                return copyDone;
            }

            // The adapter hands over a callback to run when copying finishes; only the latest one
            // from either list is kept.
            @Override
            public void runAfterCheck(CopyCallback callback) {
                copyCallback = callback;
            }

            // Called by the adapter while it waits for copying; it shows the waiting bar.
            @Override
            public void hideLoading() {
                showCopyWaitingBar();
            }
        });

    }

    private void setupHorizontalList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        horizontalAdapter = new MediaSelectAdapter();
        mRecyclerView.setAdapter(horizontalAdapter);
        // Same hooks as the file list, except that send options come from the host and an empty
        // selection does nothing.
        horizontalAdapter.setSelectionListener(new BaseUriListAdapter.SelectionListener() {
            @Override
            public BaseUriListAdapter.SendOptions getSendOptions() {
                if (listener != null) {
                    return listener.getBubbleOptions();
                }
                return null;
            }

            @Override
            public void onEmptySelection() {

            }

            @Override
            public void onSelectedCountChanged(int count) {
                if (listener != null) {
                    listener.onCountChanged(count);
                }
            }

            @Override
            public boolean canSelect(Item item) {
                if (listener != null) {
                    return listener.onItemLongClick(item);
                }
                return false;
            }

            @Override
            public boolean isSelectionEnabled() {
                return copyDone;
            }

            @Override
            public void runAfterCheck(CopyCallback callback) {
                copyCallback = callback;
            }

            @Override
            public void hideLoading() {
                showCopyWaitingBar();
            }
        });
        horizontalAdapter.setItems(data.items);
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout and returns this view, so
        // ButterKnife fills the fields of this instance.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.layout_uri_send_listview, this));
    }

    private void showCopyWaitingBar() {
        mCopyWaitingBarContainer.setVisibility(View.VISIBLE);
        // Tinted with the current user's theme color each time it is shown.
        mCopyWaitingBar.setProgressTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
        // Sized to the list's current height so the overlay covers the whole list; without layout
        // params the size is left as is.
        FrameLayout.LayoutParams containerParams = (LayoutParams) mCopyWaitingBarContainer.getLayoutParams();
        if (containerParams != null) {
            containerParams.height = mRecyclerView.getHeight();
            mCopyWaitingBarContainer.setLayoutParams(containerParams);
        }
    }

    private void setupAdapter() {
        // TYPE_NONE builds no adapter, which leaves the RecyclerView empty.
        switch (mode) {
            case TYPE_GROUP:
                setupHorizontalList();
                break;
            case TYPE_FILE:
                setupVerticalList();
                break;
        }
    }


    /**
     * Returns the selected items of the adapter for the current mode, or null in TYPE_NONE.
     */
    public List<ClipboardHelper.ClipItem> getSendDataList() {
        List<ClipboardHelper.ClipItem> sendList = null;
        switch (mode) {
            case TYPE_GROUP:
                sendList = horizontalAdapter.getSelectedItems();
                break;
            case TYPE_FILE:
                sendList = verticalAdapter.getSelectedItems();
                break;
        }
        return sendList;
    }

    /**
     * Returns true, meaning the back press is handled, only when the waiting bar was visible.
     * Hiding the bar also means onCopyFinished is skipped when copying ends.
     */
    public boolean cancelCopy() {
        if (mCopyWaitingBarContainer.getVisibility() == View.VISIBLE) {
            hideCopyWaitingBar();
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the media adapter's edit observer is released here.
        if (horizontalAdapter != null) {
            horizontalAdapter.unregisterEditObserver();
        }
    }

    public void setData(ClipboardHelper.ClipResult data) {
        // Any clip type other than 2 or 3 leaves mode as it was, TYPE_NONE at first.
        this.data = data;
        if (data != null) {
            // clip type 2 is shown as a media list, 3 as a file list
            switch (data.type) {
                case 2:
                    mode = TYPE_GROUP;
                    break;
                case 3:
                    mode = TYPE_FILE;
                    break;
            }
        }
        // The adapter is built before copying starts, so items appear at once while selection
        // stays blocked until copyDone.
        setupAdapter();
        copyUrisInBackground();
    }

    /**
     * Must be set for count changes and selection checks to reach the host; while it is null,
     * canSelect returns false.
     */
    public void setListener(ItemListener l) {
        this.listener = l;
    }
}
