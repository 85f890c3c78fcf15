/*
 * Lets the user pick local files from the storage volumes, an app session directory, a
 * recent-files list, a music list or the gallery, and then either send them to a chat, hand their
 * paths back, or delete them, depending on the browse action. start asks for storage permission,
 * keeps the caller's callback in a static field and launches the activity, and onCreate reads the
 * extras, builds the root entries and loads recent records in the background. Opening a directory
 * lists a first page synchronously and, for large directories, the full listing on a keyed
 * background runner; sortMode and showHidden are applied on every reload. The selection lives in
 * selectedFiles and selectedByPath and drives the bottom bar. onSelectDone records recent use and
 * then sends, while deletions add to a byte total that finish reports once through the event bus.
 */
package com.im.common.media.file.browser;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RecentUseFile;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.BottomDialog;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.browser.sort.DescendingTimeComparator;
import com.im.common.media.file.browser.sort.SortComparators;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;
import app.item.Item;
import storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalFileBrowseActivity
        extends BaseUI {

    public static final int MODE_DEFAULT = 2;
    public final static String EXTRA_PATH_LIST = "path_list";
    private final static String EXTRA_IS_SINGLE_SELECT = "extra_is_single_select";
    private final static String EXTRA_JUMP_PATH = "extra_jump_path";
    private final static String EXTRA_BROWSE_ACTION = "extra_browse_action";
    private final static String EXTRA_MAX_COUNT = "extra_max_count";
    /**
     * Used by startWithMaxCount, and as the fallback in onCreate when the max-count extra is
     * missing.
     */
    private static final int DEFAULT_MAX_COUNT = 10;
    private final static String EXTRA_IS_NEED_SEND_CALLBACK = "extra_is_need_send_callback";
    private final static String LOG_TAG_FILE = "LOCAL_FILE_TAG";
    static {
        // Gives the LOCAL_FILE_TAG key a pool size of 1 in TaskRunner; loadDirectoryAsync submits
        // its background listings under this same key through runKeyed.
        TaskRunner.setPoolSize(LOG_TAG_FILE, 1);
    }

    private final String logTag = LocalFileBrowseActivity.class.getSimpleName();
    private Context appContext;
    private ViewStub searchStub;
    private LinearLayout firstContainer;
    private LinearLayout secondContainer;
    private RecyclerView sdcardListView;
    private StorageListAdapter sdcardAdapter;
    /**
     * Root screen entries, in order: one per storage volume, then the session directory, then the
     * album and music entries for action 1. isRootPath and showDirectory look paths up by these
     * titles.
     */
    private final List<StorageItem> rootEntries = new ArrayList<>();
    private LinearLayoutManager sdcardLayoutManager;
    private RecyclerView recentListView;
    private LocalFileBrowseAdapter recentAdapter;
    /**
     * Rows of the recent adapter, rebuilt in place by refreshRecent from recentRecords, so the
     * adapter keeps the same list object.
     */
    private final List<LocalFile> recentFiles = new ArrayList<>();
    /**
     * Persisted recent-use records; loadRecentFiles replaces this from a background thread, and
     * recordRecent merges new uses into it and trims it to ten.
     */
    private List<RecentUseFile> recentRecords = new ArrayList<>();
    /**
     * Records built by each recordRecent call from either selectedPaths or selectedFiles; the
     * delete branch reads them by the same index as the selected files.
     */
    private final List<RecentUseFile> pendingRecords = new ArrayList<>();
    private LinearLayoutManager recentLayoutManager;
    private RecyclerView fileListView;
    private LocalFileBrowseAdapter fileAdapter;
    private LinearLayoutManager fileLayoutManager;
    /**
     * Current directory or music listing, replaced as a whole by showDirectory and loadMusicFiles;
     * CachedViewExtension indexes into it by adapter position.
     */
    private List<LocalFile> files = new ArrayList<>();
    private final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Starts at the external storage root and follows the opened directory; navigateBack derives
     * the parent from it, and the sort, hidden and refresh actions reload it.
     */
    private String currentPath = externalRoot;
    private int sortMode = 1; // 1: name_asc, 3: name_desc, 5 size asc 7 size desc 9 time asc 11: time desc
    /**
     * True while the storage list and recents are shown; it decides which adapter
     * refreshSelectionItem repaints and whether updateSelectionUi hides the option button.
     */
    private boolean isRootLevel = true;
    private RecycledPool recycledPool;
    private CachedViewExtension viewCacheExtension;
    /**
     * Holders parked by RecycledPool keyed by file path and taken back by CachedViewExtension;
     * cachedKeys keeps the insertion order used to cap the map at maxCachedViews.
     */
    private Map<String, LocalFileBrowseAdapter.ItemViewHolder> cachedHolders;
    private List<String> cachedKeys;
    private int maxCachedViews = 60;
    /**
     * listDirectory lists a directory of up to maxPageSize entries in one pass; for a larger one
     * it lists only the first minPageSize entries synchronously and leaves the rest to the
     * background listing.
     */
    private int minPageSize = 300;
    private int maxPageSize = 400;

    private int selectLimit = 10;
    /**
     * While true, listDirectory and loadMusicFiles skip names starting with a dot; the overflow
     * menu toggles it and a jump path sets it to false.
     */
    private boolean showHidden = true;
    private boolean singleSelect = false;
    private String jumpPath = null;
    /**
     * Read from the extra: actions 1 and 4 send the selection through browseCallback (4 as a plain
     * path list), action 2 opens the parent of jumpPath, and action 3 opens jumpPath itself and
     * deletes the selection.
     */
    private int browseAction = 0;
    /**
     * Passed to the gallery host as its chat name.
     */
    private String sendCallbackKey;
    /**
     * Holds at most one menu; the option button nulls it before each tap so a fresh select or
     * overflow menu is built.
     */
    private PopupWindow popupWindow;
    private ImageView optionButton;
    private ViewGroup container;
    private LocalFileBtmView bottomView;
    private int pendingSelectCount = 0;
    private int maxCount = DEFAULT_MAX_COUNT;
    private View bottomPanel;
    private RecyclerView selectedListView;
    private LocalFileAdapter selectedAdapter;
    /**
     * Static so start can hand it to the instance it launches; shared by all instances and set to
     * null after a send so it fires only once per start.
     */
    private static BrowseCallback browseCallback;
    private LocalFileSearchView searchController;

    TitleBarBuilder titleBarConfig = new DefaultTitleBarBuilder();

    /**
     * Bytes removed by deletions, summed on the background thread of recordRecent and reported
     * once from finish.
     */
    private long totalBytes = 0;

    /**
     * Snapshot of the adapter items taken when search opens; restored when the search view reports
     * a null result.
     */
    private List<LocalFile> lastSearchResults;

    /**
     * True while a background listing is pending; openDirectory clears it when it cancels
     * loadTask, so the stale result is dropped in onResult.
     */
    private boolean isLoading = false;

    private TaskRunner.TaskCallback loadTask = null;

    /**
     * Set once a music list is shown; the sort, hidden, refresh and cancel-selection actions check
     * it to reload music instead of currentPath, and navigateBack clears it.
     */
    private boolean isMusicMode = false;

    private String getStringRes(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Ordered selection that drives the bottom bar's count and size and is what gets sent or
     * deleted; getSelectedFiles exposes this same list.
     */
    private final List<LocalFile> selectedFiles = new ArrayList<>();
    /**
     * Selection keyed by path, exposed through getSelectedMap; refreshSelectionItem removes
     * entries from it by path.
     */
    private final Map<String, LocalFile> selectedByPath = new HashMap<>();
    /**
     * Paths filled from gallery payloads so that recordRecent(true) can record them as recent.
     */
    private final List<String> selectedPaths = new ArrayList<>();
    private boolean isSelectionAllowed = false;
    private int pendingSelectType = 0;

    @Override
    protected boolean useSwipe() {
        return false;
    }

    /**
     * Opens a directory synchronously with preserveHistory false, so its files are listed
     * unselected.
     */
    private void openPath(String parentPath) {
        openDirectory(parentPath, false);
    }

    /**
     * Reads recent records on a background thread; the string "ok" only signals that the result is
     * non-null, and onResult then rebuilds the visible recent rows. The input value 5 is not read
     * by run.
     */
    private void loadRecentFiles() {
        TaskRunner.execute(true, new TaskRunner.TaskCallback(5) {
            @Override
            public Object run(Object inputData) throws InterruptedException {
                recentRecords = RecentFileManager.getInstance().getRecentFiles();
                if (recentRecords != null) {
                    return "ok";
                }
                return null;
            }

            @Override
            public void onResult(Object resultData) {
                if (resultData != null) {
                    refreshRecent(false);
                }
            }

            @Override
            public void onInterrupted(Object inputData) {

            }
        });
    }

    /**
     * Rebuilt from scratch on every call (onCreate and every return to the root), so volume sizes
     * are read again each time.
     */
    private void buildRootEntries() {
        rootEntries.clear();
        List<String> paths = SdcardPathResolver.getStorageVolumePaths(this);
        String sdcardName = FilePathUtils.getRootDirName();

        String title = null;
        for (int i = 0; i < paths.size(); i++) {
            StorageItem f = new StorageItem();
            f.setStorage(true);
            f.setTitle(paths.get(i));

            // The first volume gets the internal label; each later one gets the outer label
            // followed by its index, so the third path, at index 2, gets the outer label plus "2".
            if (i == 0) {
                f.setSubtitle(getResources().getString(R.string.local_file_inner_sdcard_name));
                title = f.getTitle();
            } else {
                f.setSubtitle(getResources().getString(R.string.local_file_outer_sdcard_name) + i);
            }

            // Total and used space are queried separately per volume and formatted as readable
            // sizes.
            f.setTotalSpace(FileUtil.formatSizeSpaced(StorageHelper.getStorageSize(f.getTitle(), false)));
            f.setUsedSpace(FileUtil.formatSizeSpaced(StorageHelper.getStorageSize(f.getTitle(), true)));

            rootEntries.add(f);
        }

        // The session-directory entry is added only when the first volume's path is non-empty; its
        // title is the session path, so isRootPath treats that directory as a root too.
        if (!TextUtils.isEmpty(title)) {
            long userId = CurrentUser.getUserId();
            String path = FilePathUtils.getSessionDir(userId);
            StorageItem f = new StorageItem();
            f.setStorage(false);
            f.setSubtitle(sdcardName);
            f.setTitle(path);
            rootEntries.add(f);
        }
        // Only action 1 adds the album entry and the music entry; the music entry has a null
        // title, which isRootPath skips.
        if (browseAction == 1) {
            StorageItem f = new StorageItem();
            f.setStorage(false);
            f.setTitle(getStringRes(this, R.string.local_file_gallery_desc));
            f.setSubtitle(getStringRes(this, R.string.local_file_gallery_name));
            f.setAlbum(true);
            rootEntries.add(f);

            f = new StorageItem();
            f.setStorage(false);
            f.setSubtitle(getStringRes(this, R.string.local_file_music_name));
            f.setTitle(null);
            f.setMusic(true);
            rootEntries.add(f);
        }
    }

    /**
     * Builds a menu whose only action cancels the selection; the option button's handler shows it.
     * If a popup already exists, nothing is built.
     */
    private void showSelectMenu() {
        if (popupWindow != null) {
            return;
        }
        final ViewGroup fv = (ViewGroup) getLayoutInflater().inflate(R.layout.menu_activity_file_browse_select, null);
        popupWindow = new PopupWindow(fv, ApplicationUtil.getDimensionInt(R.dimen.dp_145), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_pop));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        LinearLayout cancel = fv.findViewById(R.id.ll_cancel_select);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both selection structures and then reloads the current listing, so the
                // items are rebuilt with setSelected(false) (openDirectory runs with
                // preserveHistory false); the recent rows are rebuilt unselected as well.
                selectedFiles.clear();
                selectedByPath.clear();
                if (isMusicMode) {
                    loadMusicFiles();
                } else {
                    openDirectory(currentPath, false);
                }
                refreshRecent(false);
                pendingSelectCount = 0;
                if (fileAdapter != null) {
                    fileAdapter.setHasSelection(false);
                }
                updateSelectionUi();
                bottomPanel.setVisibility(View.GONE);
                bottomView.setPanelVisible(false, true);
                popupWindow.dismiss();
            }
        });
    }

    private ImageView iv_search, iv_sort, iv_refresh, iv_hidden;

    /**
     * Builds the search, sort, show/hide and refresh menu; the option button's handler shows it,
     * and it is not rebuilt while a popup already exists.
     */
    private void showOverflowMenu() {
        if (popupWindow != null) {
            return;
        }
        final ViewGroup fv = (ViewGroup) getLayoutInflater().inflate(R.layout.menu_activity_file_browse, null);
        popupWindow = new PopupWindow(fv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_pop));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        LinearLayout search, sort, refresh, hidden;

        TextView show_hide;
        show_hide = fv.findViewById(R.id.tv_show_hide);
        search = fv.findViewById(R.id.ll_search);
        search.setOnClickListener(this::toggleSearch);

        sort = fv.findViewById(R.id.ll_sort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sort option stores its code in sortMode and reloads the current listing so
                // that sortFiles applies the new comparator; the sheet is forced to expanded so
                // every option is visible.
                final BottomDialog dialog = new BottomDialog(LocalFileBrowseActivity.this);
                final View view = getLayoutInflater().inflate(R.layout.local_file_sort_bottom_dialog, null);
                dialog.setContentView(view);
                dialog.show();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                view.findViewById(R.id.tv_time_asc).setOnClickListener(v1 -> {
                    sortMode = 9;
                    dialog.dismiss();
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        openDirectory(currentPath, false);
                    }
                });

                view.findViewById(R.id.tv_time_desc).setOnClickListener(v1 -> {
                    sortMode = 11;
                    dialog.dismiss();
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        openDirectory(currentPath, false);
                    }
                });

                view.findViewById(R.id.tv_size_asc).setOnClickListener(v1 -> {
                    sortMode = 5;
                    dialog.dismiss();
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        openDirectory(currentPath, false);
                    }
                });

                view.findViewById(R.id.tv_size_desc).setOnClickListener(v1 -> {
                    sortMode = 7;
                    dialog.dismiss();
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        openDirectory(currentPath, false);
                    }
                });

                view.findViewById(R.id.tv_name_asc).setOnClickListener(v1 -> {
                    sortMode = 1;
                    dialog.dismiss();
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        openDirectory(currentPath, false);
                    }
                });

                view.findViewById(R.id.tv_name_desc).setOnClickListener(v1 -> {
                    sortMode = 3;
                    dialog.dismiss();
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        openDirectory(currentPath, false);
                    }
                });

                view.findViewById(R.id.tv_sort_cancel).setOnClickListener(v1 -> dialog.dismiss());
                popupWindow.dismiss();

            }
        });
        hidden = fv.findViewById(R.id.ll_hidden);
        // The label reflects the current state before any toggle.
        if (showHidden) {
            show_hide.setText(getResources().getString(R.string.local_file_show));
        } else {
            show_hide.setText(getResources().getString(R.string.local_file_hidden));
        }
        hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, relabels the entry, and reloads so that listDirectory or
                // loadMusicFiles applies the new dot-name filter.
                if (showHidden) {
                    showHidden = false;
                    show_hide.setText(getResources().getString(R.string.local_file_hidden));
                } else {
                    showHidden = true;
                    show_hide.setText(getResources().getString(R.string.local_file_show));
                }
                if (isMusicMode) {
                    loadMusicFiles();
                } else {
                    if (!TextUtils.isEmpty(currentPath)) {
                        openDirectory(currentPath, false);
                    }
                }

                popupWindow.dismiss();
            }
        });
        refresh = fv.findViewById(R.id.ll_fresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when fileAdapter exists; it reads the directory from disk again
                // through openDirectory.
                String parent = currentPath;
                if (fileAdapter != null) {
                    if (isMusicMode) {
                        loadMusicFiles();
                    } else {
                        if (!TextUtils.isEmpty(parent)) {
                            currentPath = parent;
                            openDirectory(parent, false);
                        }
                    }
                    popupWindow.dismiss();
                }
            }
        });

        iv_search = fv.findViewById(R.id.iv_search);
        iv_sort = fv.findViewById(R.id.iv_sort);
        iv_hidden = fv.findViewById(R.id.iv_hidden);
        iv_refresh = fv.findViewById(R.id.iv_refresh);

        // In dark mode the four menu icons get a white color filter; otherwise the zero color is
        // passed.
        int color = 0x00000000;
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            color = Color.parseColor("#ffffff");
        }
        iv_search.setColorFilter(color);
        iv_sort.setColorFilter(color);
        iv_hidden.setColorFilter(color);
        iv_refresh.setColorFilter(color);
    }

    /**
     * Sets the title and navigation icon through the builder, then replaces the right-hand frame
     * with an option button added at index 0 with right and center-vertical gravity.
     */
    private void initToolbar() {
        ViewGroup toolbar = findViewById(com.dorlalor.im.R.id.toolbar);
        TitleBarBuilder config = this.titleBarConfig;
        config.titleRes = R.string.local_file_title;
        config.navIconRes = R.drawable.local_file_close;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, config);

        FrameLayout title_right = findViewById(R.id.fl_title_right);
        toolbar.removeView(title_right);

        optionButton = new ImageView(this);
        optionButton.setImageResource(R.drawable.local_file_option);
        // In dark mode, every AppCompatImageButton child of the toolbar, including the navigation
        // button, and the option button are tinted with -1, which as an ARGB int is opaque white.
        if (SettingManager.getInstance(accountId).isDarkMode(getResources())) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof AppCompatImageButton) {
                    ((AppCompatImageButton) v).setImageTintList(ColorStateList.valueOf(-1));
                }
            }

            optionButton.setImageTintList(ColorStateList.valueOf(-1));
        }
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        optionButton.setLayoutParams(layoutParams);
        toolbar.addView(optionButton, 0);

        searchStub = findViewById(R.id.viewStub_search);

        // Hidden until a directory, the music list or a recent-file selection is shown.
        optionButton.setVisibility(View.GONE);
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the old popup forces a new menu to be built, so the menu reflects the
                // selection state at the time of the tap.
                if (popupWindow != null) {
                    popupWindow = null;
                }

                // This parses as (fileAdapter != null && !isRootLevel) ?
                // fileAdapter.isSelectionActive() : (recentAdapter != null && isRootLevel). Inside
                // a directory, the select menu appears only while a selection is active; at the
                // root it appears whenever the recent adapter exists.
                if (fileAdapter != null && !isRootLevel ? fileAdapter.isSelectionActive() : (recentAdapter != null && isRootLevel)) {
                    showSelectMenu();
                } else {
                    showOverflowMenu();
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // The x offset is width*3/2 plus both paddings minus dp_145, and the y offset
                    // is minus dp_20. For example, a 40px button with 10px paddings and dp_145
                    // resolving to 290px gives 60 + 20 - 290 = -210.
                    popupWindow.showAsDropDown(optionButton,
                            optionButton.getWidth() * 3 / 2 + optionButton.getPaddingLeft() + optionButton.getPaddingRight() - ApplicationUtil.getDimensionInt(R.dimen.dp_145),
                    -ApplicationUtil.getDimensionInt(R.dimen.dp_20));
                }
            }
        });
    }

    /**
     * Wires the file, storage and recent lists, the bottom bar and the selected-files panel; it
     * must run after the extras are read, since the adapters receive singleSelect, jumpPath,
     * browseAction and maxCount.
     */
    private void initViews() {
        container = (ViewGroup) findViewById(com.zenlenix.R.id.container);
        firstContainer = findView(R.id.ll_container_first);
        secondContainer = findViewById(R.id.ll_container_second);

        sdcardListView = findViewById(R.id.rv_sdcard);
        recentListView = findViewById(R.id.rv_recent_use);
        fileListView = findViewById(R.id.rv_file);

        sdcardListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        fileLayoutManager = new LinearLayoutManager(this);
        bottomView = findViewById(R.id.btmView);
        bottomView.setType(browseAction);
        // The adapter is built with the files list as it is now; later listings reach it through
        // refreshItems.
        fileAdapter = new LocalFileBrowseAdapter(true, this, externalRoot, files,
                singleSelect, jumpPath, browseAction, maxCount);

        fileListView.setLayoutManager(fileLayoutManager);

        fileAdapter.setHasStableIds(true);

        // While the list moves, the adapter is told a load is pending. On state 0
        // (SCROLL_STATE_IDLE) the flag is cleared and every row is rebound once; exceptions from
        // rebinding during layout are swallowed.
        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    fileAdapter.setPendingLoad(false);
                    try {
                        fileListView.stopScroll();
                        fileAdapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                } else {
                    fileAdapter.setPendingLoad(true);
                }
            }
        });

        // The custom pool and the cache extension share cachedHolders, keyed by file path.
        fileListView.setRecycledViewPool(getRecycledPool());
        fileListView.setViewCacheExtension(getViewCacheExtension());
        fileListView.setAdapter(fileAdapter);
        // Item and layout animations are removed from both lists, so the frequent
        // notifyDataSetChanged refreshes redraw without animating.
        fileListView.setItemAnimator(null);
        fileListView.setLayoutAnimation(null);
        recentListView.setLayoutAnimation(null);
        recentListView.setItemAnimator(null);

        fileAdapter.setOnPushPopListener(new LocalFileBrowseAdapter.PushPopListener() {
            @Override
            public void onOpenFile(String path) {
                // When the target is not a root entry, the last visible position of the current
                // list and its top offset are pushed, so navigateBack can restore them after
                // coming back up one level.
                if (!isRootPath(path)) {
                    ScrollState scrollState = new ScrollState();
                    scrollState.position = fileLayoutManager.findLastVisibleItemPosition();
                    View view = fileLayoutManager.findViewByPosition(scrollState.position);
                    if (view != null) {
                        scrollState.offset = view.getTop();
                    }
                    scrollStack.add(scrollState);
                }

                if (!TextUtils.isEmpty(path)) {
                    currentPath = path;
                    openDirectory(currentPath, false);
                }
            }

            @Override
            public void onSingleSelected() {
                // A single-select tap finishes the selection with a plain Item(0, null), so the
                // send is not marked original.
                onSelectDone(false, new Item(0, null));
            }

            @Override
            public void onParentClicked() {
                navigateBack();
            }

            @Override
            public void onSelectionChanged(boolean hasSelection) {
                updateSelectionUi();
            }
        });

        // Without a jump path, only the root container is shown. With one, the root is hidden, the
        // dot-name filter is switched off, and the target is opened synchronously so that files is
        // filled before the scroll below.
        if (TextUtils.isEmpty(jumpPath)) {
            secondContainer.setVisibility(View.GONE);
        } else {
            showHidden = false;
            firstContainer.setVisibility(View.GONE);
            secondContainer.setVisibility(View.VISIBLE);
            if (browseAction == 2) {
                openPath(AppFileUtils.getParentPath(jumpPath));
            } else if (browseAction == 3) {
                openPath(jumpPath);
            }
            // Linear search for jumpPath among the listed entries: if it is the third entry, pos
            // becomes 2. If it is not found or an error occurs, pos stays 0. For action 3 the
            // opened directory is jumpPath itself, so its children never match and pos stays 0.
            int pos = 0;
            try {
                if (files != null && files.size() > 0) {
                    for (int j = 0; j < files.size(); j++) {
                        if (files.get(j).getPath().equals(jumpPath)) {
                            pos = j;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            fileListView.scrollToPosition(pos);
            // currentPath is set to the directory that was actually opened, so refresh and back
            // start from there.
            if (browseAction == 2) {
                currentPath = AppFileUtils.getParentPath(jumpPath);
            } else if (browseAction == 3) {
                currentPath = jumpPath;
            }
            isRootLevel = false;
            optionButton.setVisibility(View.VISIBLE);
        }

        bottomView.setDelegate(new LocalFileBtmView.BottomPanelDelegate() {
            @Override
            public void onSelectionInfoClicked() {
                // Tapping the selection info does nothing for action 4 or when nothing is
                // selected; otherwise it toggles the panel of selected files.
                if (browseAction == 4) {
                    return;
                }
                // These two flags are reset on every tap, before the early return for an empty
                // selection.
                isSelectionAllowed = false;
                pendingSelectType = 0;
                if (selectedFiles.size() <= 0) {
                    return;
                }
                if (bottomPanel.getVisibility() == View.GONE) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    // The panel is reloaded from the current selection each time it opens.
                    selectedAdapter.setFiles(selectedFiles);
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    bottomPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSend(boolean original, Item item) {
                onSelectDone(original, item);
            }

            @Override
            public int getSelectedCount() {
                return selectedFiles.size();
            }

            @Override
            public BrowserTab getCurrentTab() {
                return browseCallback != null ? browseCallback.getBrowserTab() : null;
            }

            @Override
            public String getDialogId() {
                return browseCallback != null ? browseCallback.getDialogId() : "";
            }
        });

        sdcardAdapter = new StorageListAdapter(this, rootEntries, new StorageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final StorageItem item = rootEntries.get(position);
                // For the album entry, this activity finishes first and then the gallery picker
                // starts, with a host that forwards to the same static browseCallback.
                if (item.isAlbum()) {
                    finish();
                    PPictureActivity.start(LocalFileBrowseActivity.this,
                            new PPictureActivity.GalleryHost() {
                                @Override
                                public int getStartType() {
                                    // Single-select opens the gallery in private mode; otherwise
                                    // it opens in multi-direct mode.
                                    return singleSelect ? GalleryMediaManager.MODE_PRIVATE : GalleryMediaManager.MODE_MULTI_DIRECT;
                                }

                                @Override
                                public String getChatName() {
                                    return sendCallbackKey;
                                }

                                @Override
                                public boolean isGroup() {
                                    return true;
                                }

                                @Override
                                public BrowserTab getBubbleHandler() {
                                    return browseCallback != null ? browseCallback.getBrowserTab() : null;
                                }

                                @Override
                                public boolean isEditable() {
                                    return browseCallback.isEditable();
                                }

                                @Override
                                public void closeTab() {
                                    if (browseCallback != null) {
                                        browseCallback.closeTab();
                                    }
                                }

                                @Override
                                public String getDialogId() {
                                    return browseCallback.getDialogId();
                                }

                                @Override
                                public void updateEdit() {

                                }

                                @Override
                                public boolean isOnlyImage() {
                                    return false;
                                }

                                @Override
                                public void updateGroup(boolean isChecked) {
                                }

                                @Override
                                public void sendMsg(MessageSender.SendItem item) {
                                    if (browseCallback != null) {
                                        browseCallback.sendMsg(item);
                                    }
                                }

                                @Override
                                public boolean sendMsgList(List<MessageSender.SendItem> list, int multiSendMode) {
                                    // With no callback it returns false. For action 4, each
                                    // payload is cast to a String path, handed to onFileSelected,
                                    // and false is returned. Otherwise the gallery file paths are
                                    // collected into selectedPaths and recorded as recent before
                                    // the list is forwarded, and true is returned.
                                    if (browseCallback != null) {
                                        if (browseAction == 4) {
                                            if (list != null && list.size() > 0) {
                                                List<String> sPaths = new ArrayList<>();
                                                Iterator<MessageSender.SendItem> iterator = list.iterator();
                                                while (iterator.hasNext()) {
                                                    MessageSender.SendItem sendItem = iterator.next();
                                                    sPaths.add((String) sendItem.payload);
                                                }
                                                browseCallback.onFileSelected(sPaths);
                                            }
                                        } else {
                                            selectedPaths.clear();
                                            if (list != null && list.size() > 0) {
                                                Iterator<MessageSender.SendItem> iterator = list.iterator();
                                                while (iterator.hasNext()) {
                                                    MessageSender.SendItem sendItem = iterator.next();
                                                    VideoImageBean videoImageBean = (VideoImageBean) sendItem.payload;
                                                    String path = videoImageBean.getFilePath();
                                                    selectedPaths.add(path);
                                                }
                                                // recordRecent(true) builds its records from
                                                // selectedPaths, not from selectedFiles.
                                                recordRecent(true);
                                            }

                                            browseCallback.sendMsgList(list, multiSendMode);
                                            return true;
                                        }
                                    }
                                    return false;
                                }

                                @Override
                                public MediaUnifiedCommentsBean getMediaComments() {
                                    // The remaining gallery-state members delegate to
                                    // GalleryCallbackHelper, passing this host.
                                    return GalleryCallbackHelper.getMediaComments(this);
                                }

                                @Override
                                public void setMediaComments(MediaUnifiedCommentsBean bean) {
                                    GalleryCallbackHelper.setMediaComments(this, bean);
                                }

                                @Override
                                public void saveSelection(List<VideoImageBean> list) {
                                    GalleryCallbackHelper.saveSelection(this, list);
                                }

                                @Override
                                public List<String> getSelectedNames() {
                                    return GalleryCallbackHelper.getSelectedNames(this);
                                }

                                @Override
                                public List<VideoImageBean> getSelectedMedia() {
                                    return GalleryCallbackHelper.getSelectedMedia(this);
                                }

                                @Override
                                public int getSelectedQuality() {
                                    return 1;
                                }

                                @Override
                                public boolean isSpoilerEnabled() {
                                    return GalleryCallbackHelper.isSpoilerEnabled(this);
                                }

                                @Override
                                public void setSpoilerEnabled(boolean enabled) {
                                    GalleryCallbackHelper.setSpoilerEnabled(this, enabled);
                                }

                                @Override
                                public void setOriginalEnabled(boolean enabled) {
                                    GalleryCallbackHelper.setOriginalEnabled(this, enabled);
                                }

                                @Override
                                public void onMediaQualityChanged(int newQuality) {
                                }

                                @Override
                                public boolean isQualityVisible() {
                                    return GalleryCallbackHelper.isQualityVisible(this);
                                }

                                @Override
                                public int getSendTextResId() {
                                    return GalleryCallbackHelper.getSendTextResId(this);
                                }

                                @Override
                                public String getTargetId() {
                                    return null;
                                }
                            });
                } else if (item.isMusic()) {
                    loadMusicFiles();
                } else {
                    firstContainer.setVisibility(View.GONE);
                    secondContainer.setVisibility(View.VISIBLE);
                    // The storage or session directory is listed from the argument, so setting
                    // currentPath after the call does not change what is shown.
                    openPath(item.getTitle());
                    currentPath = item.getTitle();
                    isRootLevel = false;
                    optionButton.setVisibility(View.VISIBLE);
                }
            }
        });
        sdcardLayoutManager = new LinearLayoutManager(this);
        sdcardListView.setLayoutManager(sdcardLayoutManager);
        sdcardListView.setAdapter(sdcardAdapter);

        recentLayoutManager = new LinearLayoutManager(this);
        // Same arguments as the file adapter, except for the first flag and recentFiles;
        // refreshRecent fills that list in place, so this adapter stays bound to it.
        recentAdapter = new LocalFileBrowseAdapter(false, this, externalRoot, recentFiles,
                singleSelect, jumpPath, browseAction, maxCount);
        recentAdapter.setOnPushPopListener(new LocalFileBrowseAdapter.PushPopListener() {
            @Override
            public void onOpenFile(String path) {
                // Opening an entry from the recent list only clears the selection flag; it does
                // not navigate.
                recentAdapter.setHasSelection(false);
            }

            @Override
            public void onSingleSelected() {
                onSelectDone(false, new Item(0, null));
            }

            @Override
            public void onParentClicked() {
            }

            @Override
            public void onSelectionChanged(boolean hasSelection) {
                // The option button follows the recent selection, which keeps the select menu
                // reachable from the root screen.
                if (hasSelection) {
                    optionButton.setVisibility(View.VISIBLE);
                    updateSelectionUi();
                } else {
                    optionButton.setVisibility(View.GONE);
                    updateSelectionUi();
                }
            }
        });
        recentListView.setLayoutManager(recentLayoutManager);
        recentListView.setAdapter(recentAdapter);

        bottomPanel = findView(R.id.fl_btm);
        selectedListView = findViewById(R.id.rv_selected);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) selectedListView.getLayoutParams();
        if (layoutParams != null) {
            // Caps the selected-files list at four dp100 units plus dp16 of height.
            layoutParams.matchConstraintMaxHeight = BaseLayout.getDp100() * 4 + BaseLayout.getDp16();
        }

        // Removing a file from the selected panel goes through refreshSelectionItem to repaint its
        // row and the bottom bar.
        selectedAdapter = new LocalFileAdapter(file -> refreshSelectionItem(file));
        // A maximum of zero pooled holders for view type 0 means those rows are always created
        // fresh rather than reused.
        selectedListView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        selectedListView.setAdapter(selectedAdapter);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedListView.setLayoutManager(selectedLayoutManager);
        selectedListView.setItemAnimator(null);
        selectedListView.setLayoutAnimation(null);

        // Tapping the panel background hides the panel and the soft keyboard.
        bottomPanel.setOnClickListener(view -> onBottomPanelClick(view));
    }

    /**
     * Last-in-first-out stack of scroll positions, pushed by onOpenFile and popped by
     * navigateBack.
     */
    private final List<ScrollState> scrollStack = new ArrayList<>();

    /**
     * An empty or null path counts as a root. Otherwise the path is a root only on an exact string
     * match with a non-empty entry title, so "/a" is a root when a volume has that title, but
     * "/a/b" is not.
     */
    private boolean isRootPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        for (int i = 0; i < rootEntries.size(); i++) {
            String title = rootEntries.get(i).getTitle();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            if (title.equals(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The search view is created on first use. Opening it snapshots the adapter's current items as
     * the data to search, and closing it also hides the empty-result view.
     */
    private void toggleSearch(View v) {
        if (searchController == null) {
            searchController = new LocalFileSearchView(container, 1, new LocalFileSearchView.SearchCallback() {
                @Override
                public void onResult4(List<LocalFile> list) {
                    if (list == null) {
                        //显示全部
                        fileAdapter.replaceItems(lastSearchResults, false);
                        fileAdapter.notifyDataSetChanged();
                        searchStub.setVisibility(View.GONE);
                    } else {
                        if (list.size() == 0) {
                            //显示空界面
                            searchStub.setVisibility(View.VISIBLE);
                        } else {
                            searchStub.setVisibility(View.GONE);
                        }
                        // A non-null result, empty or not, replaces the adapter items with the
                        // matches.
                        fileAdapter.replaceItems(list, true);
                        fileAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    // The option button is hidden while the search bar is visible.
                    optionButton.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            });
        }
        if (searchController.isVisible()) {
            searchController.setVisible(false);
            searchStub.setVisibility(View.GONE);
        } else {
            searchController.setVisible(true);
            lastSearchResults = fileAdapter.getFileItems();
            searchController.setFiles(lastSearchResults);
        }

        // Reached only from the overflow menu, so popupWindow is set here.
        popupWindow.dismiss();
    }

    /**
     * Called when a file is removed from the selected panel. It drops the file's path from
     * selectedByPath and repaints only the matching row with a payload; the file list is notified
     * at i + 1 while the recent list uses i.
     */
    private void refreshSelectionItem(LocalFile file) {
        if (file != null) {
            selectedByPath.remove(file.getPath());
            if (isRootLevel) {
                if (recentAdapter != null) {
                    for (int i = 0; i < recentFiles.size(); i++) {
                        LocalFile localFile = recentFiles.get(i);
                        if (!TextUtils.isEmpty(localFile.getPath()) && localFile.getPath().equals(file.getPath())) {
                            recentAdapter.notifyItemChanged(i, "payload");
                            break;
                        }
                    }
                }
            } else {
                if (fileAdapter != null) {
                    for (int i = 0; i < files.size(); i++) {
                        LocalFile localFile = files.get(i);
                        if (!TextUtils.isEmpty(localFile.getPath()) && localFile.getPath().equals(file.getPath())) {
                            fileAdapter.notifyItemChanged(i + 1, "payload");
                            break;
                        }
                    }
                }
            }
            // The bottom bar is recomputed, and the panel is hidden once nothing is selected.
            updateSelectionUi();

            if (selectedFiles.size() == 0) {
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }

    private void onBottomPanelClick(View v) {
        bottomPanel.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(getWindow());
    }


    /**
     * Sums the sizes of the selected files: two files of 1,000 and 2,500 bytes give a count of 2
     * and a size of 3,500. With nothing selected, the bar is hidden, both adapters lose their
     * selection flag, and at the root the option button is hidden too.
     */
    private void updateSelectionUi() {
        int count = selectedFiles.size();
        long size = 0;
        for (LocalFile localFile : selectedFiles) {
            size += localFile.getSize();
        }
        if (count == 0) {
            bottomView.setPanelVisible(false, true);
            if (isRootLevel) {
                optionButton.setVisibility(View.GONE);
            }
            if (fileAdapter != null) {
                fileAdapter.setHasSelection(false);
            }
            if (recentAdapter != null) {
                recentAdapter.setHasSelection(false);
            }
        } else {
            // The second argument is true only when the bottom view is not yet visible.
            bottomView.setPanelVisible(true, bottomView.getVisibility() != View.VISIBLE);
            bottomView.updateSelectionText(count, size);
            if (fileAdapter != null) {
                fileAdapter.setHasSelection(true);
            }
            if (recentAdapter != null) {
                recentAdapter.setHasSelection(true);
            }
        }
    }

    /**
     * With an empty or null selection, the activity just finishes. Action 4 hands back a plain
     * path list; every other action builds send items, after a slow-send check that can stop the
     * send.
     */
    private void sendSelectedFiles(List<LocalFile> selectedFiles, boolean original, Item item) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            finish();
            return;
        }

        if (browseAction == 4) {
            if (browseCallback != null) {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < selectedFiles.size(); i++) {
                    paths.add(selectedFiles.get(i).getPath());
                }
                browseCallback.onFileSelected(paths);
                // Nulling the static callback makes a second send do nothing until start sets it
                // again.
                browseCallback = null;
            }
        } else {
            if (browseCallback != null) {
                Conversation conversation = ConversationRouter.getInstance(accountId).getConversation(browseCallback.getDialogId(), false);
                // The slow-send check runs only when the conversation is found, the 0x1000 bit of
                // item.index is clear, and the dialog is not a quick-reply tag. An original send
                // counts as one message, otherwise each file counts: three files give 3, or 1 if
                // original.
                if (conversation != null && (item.index & 0x1000) <= 0 && !QuickReplyHelper.isDialogTag(conversation.getDialogId())) {
                    int count = 0;
                    if (!original) {
                        count = selectedFiles.size();
                    } else {
                        count = 1;
                    }
                    boolean hasMusic = false;
                    Iterator<LocalFile> iterator = selectedFiles.iterator();
                    while (iterator.hasNext()) {
                        LocalFile localFile = iterator.next();
                        if (FileTypeUtils.isMusicPath(localFile.getPath())) {
                            hasMusic = true;
                            break;
                        }
                    }
                    // When canSendWithMusic returns true, the method returns without sending or
                    // finishing, so the activity stays open with its selection.
                    if (SlowSendManager.getInstance(accountId).canSendWithMusic(conversation.getChatType(), conversation.getDialogId(), count, MsgTypeEnum.file, hasMusic)) {
                        return;
                    }
                }
            }
            List<MessageSender.SendItem> sendItems = new ArrayList<>();
            Iterator<LocalFile> iterator = selectedFiles.iterator();
            while (iterator.hasNext()) {
                LocalFile localFile = iterator.next();
                // Entries with a null file or an empty path are skipped, as are items for which
                // newVideoFileItem returns null.
                if (localFile == null || TextUtils.isEmpty(localFile.getPath())) {
                    continue;
                }
                VideoImageBean videoImageBean = new VideoImageBean();
                videoImageBean.setName(localFile.getName());
                videoImageBean.setFilePath(localFile.getPath());
                videoImageBean.setmComments(localFile.getInputText());
                MessageSender.SendItem sendItem = MessageSender.newVideoFileItem(videoImageBean, item);
                if (sendItem != null) {
                    sendItems.add(sendItem);
                }
            }

            if (browseCallback != null) {
                // The send mode is 10 for original sends and 9 otherwise.
                browseCallback.sendMsgList(sendItems, original ? 10 : 9);
                browseCallback = null;
            }
        }


        finish();
    }

    /**
     * Every record built here is stamped with the current time. The background task then either
     * merges the records into the recent list (actions 1 and 4) or deletes the selected entries
     * (action 3), and action 3 shows a loading dialog until onResult.
     */
    private void recordRecent(boolean canPost) {
        pendingRecords.clear();
        if (canPost) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                RecentUseFile recentUseFile = new RecentUseFile();
                recentUseFile.setPath(selectedPaths.get(i));
                recentUseFile.setLastUsed(System.currentTimeMillis());
                pendingRecords.add(recentUseFile);
            }
        } else {
            for (int i = 0; i < selectedFiles.size(); i++) {
                RecentUseFile recentUseFile = new RecentUseFile();
                recentUseFile.setPath(selectedFiles.get(i).getPath());
                recentUseFile.setLastUsed(System.currentTimeMillis());
                pendingRecords.add(recentUseFile);
            }
        }

        if (browseAction == 3) {
            PopTipUtils.showDefaultLoadingDialog();
        }

        try {
            TaskRunner.execute(true, new TaskRunner.TaskCallback(selectedFiles) {
                @Override
                public Object run(Object inputData) throws InterruptedException {
                    List<LocalFile> list = null;
                    if (inputData != null) {
                        list = (List<LocalFile>) inputData;
                    }
                    long size = 0;
                    // A record whose path matches an existing record updates its time; otherwise
                    // it is appended. The list is then sorted newest first, trimmed to ten and
                    // saved. For example, [A at t1, B at t2] merged with [A at t5, C at t5] gives
                    // A and C at t5, followed by B.
                    if (browseAction == 1 || browseAction == 4) {
                        for (int i = 0; i < pendingRecords.size(); i++) {
                            RecentUseFile recentUseFile = pendingRecords.get(i);
                            int j;
                            for (j = 0; j < recentRecords.size(); j++) {
                                RecentUseFile recentUseFileL = recentRecords.get(j);
                                if (recentUseFile.getPath().equals(recentUseFileL.getPath())) {
                                    recentUseFileL.setLastUsed(recentUseFile.getLastUsed());
                                    break;
                                }
                            }
                            if (j == recentRecords.size()) {
                                recentRecords.add(recentUseFile);
                            }
                        }
                        Collections.sort(recentRecords, new DescendingTimeComparator());
                        if (recentRecords.size() > 10) {
                            // subList returns a view backed by the old list; it becomes the new
                            // recentRecords.
                            recentRecords = recentRecords.subList(0, 10);
                        }
                        RecentFileManager.getInstance().saveRecentFiles(recentRecords);
                    } else if (browseAction == 3 && list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            LocalFile localFile = list.get(i);
                            if (localFile.isFolder()) {
                                try {
                                    size += AppFileUtils.getFolderSize(new File(localFile.getPath()));
                                } catch (Exception e) {

                                }
                            } else {
                                size += localFile.getSize();
                            }
                            AppFileUtils.deleteRecursively(localFile.getPath());
                            // Media entries are removed as well when the path lies under the
                            // current user's type-10 or type-9 directory.
                            if (!TextUtils.isEmpty(localFile.getPath()) && (localFile.getPath().contains(FilePathUtils.getOrCreateTypeDir(10, UserAccountManager2.getInstance().getUserId4())) || localFile.getPath().contains(FilePathUtils.getOrCreateTypeDir(9, UserAccountManager2.getInstance().getUserId4()))))
                                BitmapUtils.deleteMediaByPrefix(LocalFileBrowseActivity.this, localFile.getPath());
                            // pendingRecords.get(i) matches list.get(i) only because onSelectDone
                            // builds pendingRecords from selectedFiles in the same order.
                            RecentFileManager.getInstance().deleteRecent(pendingRecords.get(i));
                        }
                    }

                    // The sum is added to totalBytes here, on the background thread; onResult
                    // ignores the returned size.
                    totalBytes += size;
                    return size;
                }

                @Override
                public void onResult(Object resultData) {
                    // After a deletion, the directory and recent rows are reloaded, the loading
                    // dialog is closed, and the selection is cleared. The selection is cleared
                    // only here because the background task iterated that same list.
                    if (browseAction == 3) {
                        openDirectory(currentPath, false);
                        refreshRecent(false);
                        PopTipUtils.dismissLoadingDialogAsync();
                        selectedFiles.clear();
                        selectedByPath.clear();
                        bottomView.setPanelVisible(false, false);
                    }
                }

                @Override
                public void onInterrupted(Object inputData) {

                }
            });
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Posts a high-priority event carrying the paths and the byte total. The topic is the current
     * time followed by the SelectedFiles class name, and ref is the caller's uuid. finish calls
     * this with a null list.
     */
    private void scheduleUpload(List<String> list, long size) {

        EventBus.Event event = new EventBus.Event(CurrentUser.getUserId());
        SelectedFiles selectedFiles = new SelectedFiles(list, size);
        event.target = "LOCAL-FILE-BROWSE";
        event.payload = selectedFiles;
        event.topic = System.currentTimeMillis() + SelectedFiles.class.getName();
        // ref is the uuid passed to start. It is null when none was given.
        event.ref = getIntent().getStringExtra("uuid");
        EventBus.getInstance().postHighPriority(event);
    }

    private void sortFiles(List<LocalFile> items) {
        // Sorts in place with the comparator that SortComparators picks for the current sortMode
        // code.
        Collections.sort(items, SortComparators.forMode(sortMode));
    }

    /**
     * Nothing happens when permission is denied. Once it is granted, the callback is stored
     * statically and the extras are packed; the uuid extra is added only when non-empty, and
     * finish relies on that.
     */
    public static void start(Context context, boolean singleSelect, int maxCount, String uuid,
                             String jumpPath, int browseAction, String sendCallbackKey, BrowseCallback callback) {
        StoragePermissionHelper.requestStoragePermission(context, new StoragePermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                browseCallback = callback;
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IS_SINGLE_SELECT, singleSelect);
                intent.putExtra(EXTRA_JUMP_PATH, jumpPath);
                intent.putExtra(EXTRA_BROWSE_ACTION, browseAction);
                intent.putExtra(EXTRA_IS_NEED_SEND_CALLBACK, sendCallbackKey);
                intent.putExtra(EXTRA_MAX_COUNT, maxCount);
                if (!TextUtils.isEmpty(uuid)) {
                    intent.putExtra("uuid", uuid);
                }
                intent.setClass(context, LocalFileBrowseActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Same as start, with the default maximum of 10 selections.
     */
    public static void startWithMaxCount(Context context, boolean singleSelect, String uuid,
                                         String jumpPath, int browseAction, String sendCallbackKey, BrowseCallback callback) {
        start(context, singleSelect, DEFAULT_MAX_COUNT, uuid, jumpPath, browseAction, sendCallbackKey, callback);
    }

    /**
     * Always leaves music mode. At a root path it returns to the root screen, rebuilding the
     * entries and recent rows; otherwise it opens the parent and restores the scroll position
     * saved when this level was entered. For example, /x/y/z goes back to /x/y.
     */
    private void navigateBack() {
        isMusicMode = false;
        boolean isAtRoot = isRootPath(currentPath);
        String parent = null;
        if (isAtRoot) {
            parent = currentPath;
        } else {
            parent = AppFileUtils.getParentPath(currentPath);
        }
        if (isAtRoot) {
            secondContainer.setVisibility(View.GONE);
            firstContainer.setVisibility(View.VISIBLE);
            buildRootEntries();
            isRootLevel = true;
            // The option button stays visible if either adapter still has an active selection.
            if (recentAdapter != null && fileAdapter != null && !recentAdapter.isSelectionActive() && !fileAdapter.isSelectionActive()) {
                optionButton.setVisibility(View.GONE);
            }
            setTitle(getResources().getString(R.string.local_file_title));
            refreshRecent(false);
        } else {
            ScrollState scrollState = null;
            if (scrollStack.size() > 0) {
                scrollState = scrollStack.remove(scrollStack.size() - 1);
            }
            if (!TextUtils.isEmpty(parent)) {
                currentPath = parent;
                openDirectory(parent, false);
                if (scrollState != null) {
                    fileLayoutManager.scrollToPositionWithOffset(scrollState.position, scrollState.offset);
                }
            }
        }
        // The bottom bar is recomputed and the search bar is hidden on every back step.
        updateSelectionUi();
        if (searchController != null) {
            searchController.setVisible(false);
        }
    }

    /**
     * Always records recent use from selectedFiles first; for action 3 that call also deletes the
     * files. Sending happens only for actions 1 and 4.
     */
    private void onSelectDone(boolean original, Item item) {
        recordRecent(false);
        if (browseAction == 1 || browseAction == 4) {
            sendSelectedFiles(selectedFiles, original, item);
        }
    }

    /**
     * Music is requested asynchronously, and the listener turns each entry into a LocalFile. A
     * name starting with a dot is skipped while showHidden is true, as in listDirectory.
     */
    private void loadMusicFiles() {
        MusicFileLoader.getInstance().requestMusicList(new MusicFileLoader.OnMusicLoadListener() {
            @Override
            public void onMusicLoaded(List<MusicEntity> musicList) {
                List<LocalFile> items = new ArrayList<>();
                if (musicList != null && musicList.size() > 0) {
                    LocalFile item = null;
                    for (int i = 0; i < musicList.size(); i++) {
                        item = new LocalFile();
                        MusicEntity musicEntity = musicList.get(i);
                        if (showHidden && !TextUtils.isEmpty(musicEntity.getFileName()) && musicEntity.getFileName().startsWith(".")) {
                            continue;
                        }
                        item.setName(musicEntity.getFileName());
                        item.setMimeType((FileTypeUtils.getFileExtension(item.getName())));
                        item.setSize(musicEntity.getFileSize());
                        item.setPath(musicEntity.getFilePath());
                        item.setLastModified(musicEntity.getModifyTime());

                        items.add(item);
                    }
                }
                // The list is sorted by the current sortMode and then replaces files, so the sort,
                // hidden and cancel actions produce a fresh list when they call this again.
                sortFiles(items);
                files = items;
                fileAdapter.refreshItems(files, appContext.getString(R.string.local_file_music_name));
                firstContainer.setVisibility(View.GONE);
                secondContainer.setVisibility(View.VISIBLE);
                isRootLevel = false;
                optionButton.setVisibility(View.VISIBLE);
                setTitle(appContext.getString(R.string.local_file_music_name));

                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }

                // isMusicMode is set only after the list is shown; the reload actions check it to
                // reload music rather than currentPath.
                isMusicMode = true;
            }
        });
    }

    /**
     * Lists the whole directory (pageScan false) under the LOCAL_FILE_TAG key. preserveHistory
     * travels in extraData1 and is read back in run and in onResult.
     */
    private void loadDirectoryAsync(String dir, final boolean preserveHistory) {
        isLoading = true;
        loadTask = new TaskRunner.TaskCallback(dir) {
            @Override
            public Object run(Object inputData) throws InterruptedException {
                if (inputData != null && inputData instanceof String) {
                    boolean history = (boolean) extraData1;
                    return listDirectory((String) inputData, history, false);
                } else {
                    return null;
                }

            }

            @Override
            public void onResult(Object resultData) {
                if (resultData != null) {
                    ScanResult scanResult = (ScanResult) resultData;
                    // The result is shown only if no openDirectory call has cleared isLoading
                    // since this task was scheduled.
                    if (isLoading) {
                        showDirectory((String) getInputData(), (Boolean) extraData1, scanResult.files);
                    }
                    isLoading = false;
                }
            }

            @Override
            public void onInterrupted(Object inputData) {

            }
        };
        loadTask.extraData1 = preserveHistory;
        TaskRunner.runKeyed(LOG_TAG_FILE, true, loadTask);
    }

    /**
     * For a root directory, the title is the subtitle of the matching entry (the volume label);
     * for any other directory it is the display name. A null items list leaves the adapter
     * unchanged.
     */
    private void showDirectory(String dir, boolean preserveHistory, List<LocalFile> items) {
        if (fileAdapter != null) {
            String dirReal = dir;
            boolean isRoot = isRootPath(dir);
            if (isRoot) {
                String fileName = null;
                for (int i = 0; i < rootEntries.size(); i++) {
                    if (dir.equals(rootEntries.get(i).getTitle())) {
                        fileName = rootEntries.get(i).getSubtitle();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(fileName)) {
                    setTitle(fileName);
                    LogUtils.debug(logTag, " title fileName:" + fileName + "  curdir:" + dirReal);
                }
            } else {
                String fileName = FileOpenUtil.getDisplayName(dirReal);
                if (!TextUtils.isEmpty(fileName)) {
                    setTitle(fileName);
                }
            }

            if (items != null) {
                files = items;
                fileAdapter.refreshItems(files, dir);

                try {
                    // stopScroll is called only when a layout is pending; exceptions from the
                    // refresh are swallowed.
                    if (fileListView.isLayoutRequested()) {
                        fileListView.stopScroll();
                    }
                    fileAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Cancels any pending background listing, shows the first page synchronously, and, when the
     * page was truncated, starts the full listing that later replaces it. Exceptions are
     * swallowed, so a failed open leaves the previous listing shown.
     */
    private void openDirectory(String directoryPath, final boolean preserveHistory) {
        try {
            String dir = directoryPath;
            if (isLoading && loadTask != null) {
                loadTask.cancel();
                isLoading = false;
            }
            ScanResult scanResult = listDirectory(dir, preserveHistory, true);
            if (scanResult == null) {
                return;
            }
            List<LocalFile> items = scanResult.files;
            showDirectory(dir, preserveHistory, items);
            if (scanResult.truncated) {
                loadDirectoryAsync(dir, preserveHistory);
            }
        } catch (Exception e) {

        }
    }

    /**
     * truncated is true when only the first page of a large directory was listed.
     */
    class ScanResult {
        public boolean truncated;
        public List<LocalFile> files;

        public ScanResult(boolean truncated, List<LocalFile> files) {
            this.truncated = truncated;
            this.files = files;
        }
    }

    /**
     * An empty path returns a non-truncated result with null files, which showDirectory ignores. A
     * directory of 350 entries is listed fully. A directory of 1,000 entries with pageScan gives a
     * maxFiles of 300 and truncated true; without pageScan all 1,000 are listed.
     */
    private ScanResult listDirectory(String value, boolean preserveHistory, boolean pageScan) {
        ScanResult scanResult = new ScanResult(false, null);
        String directoryPath = value;
        if (TextUtils.isEmpty(directoryPath)) {
            return scanResult;
        }
        List<LocalFile> items = new ArrayList<>();
        LocalFile item = null;
        File[] files = null;
        String parentPath = null;
        try {
            File parentFile = new File(directoryPath);
            files = parentFile.listFiles();
            parentPath = parentFile.getAbsolutePath();
            int maxFiles = files.length;
            if (maxFiles >= minPageSize && maxFiles <= maxPageSize) {
                maxFiles = files.length;
            } else if (maxFiles < minPageSize) {
                maxFiles = files.length;
            } else if (maxFiles > maxPageSize) {
                maxFiles = minPageSize;
            }
            boolean truncated = false;
            if (pageScan && files.length > maxFiles) {
                truncated = true;
            }
            scanResult.truncated = truncated;
            // the first page only is listed synchronously, an error stops the listing
            for (int i = 0; i < (truncated ? maxFiles : files.length); i++) {
                File child = files[i];
                if (child == null || (showHidden && child.getName().startsWith("."))) {
                    continue;
                }
                item = new LocalFile();
                item.setName(child.getName());
                // Files start selected only when preserveHistory is true and folders never do; a
                // zero-byte file is then unselected, except for action 3.
                item.setSelected(child.isDirectory() ? false : preserveHistory);
                item.setPath(child.getAbsolutePath());
                item.setLastModified(child.lastModified());
                item.setFolder(child.isDirectory());
                item.setSize(child.isDirectory() ? 0 : child.length());
                // The extension field holds the parent directory path here, while refreshRecent
                // stores the file's own path in it.
                item.setExtension(parentPath);
                item.setMimeType(FileTypeUtils.getFileExtension(item.getName()));

                if (item.isSelected() && item.getSize() == 0 && browseAction != 3) {
                    item.setSelected(false);
                }
                items.add(item);
            }

        } catch (Exception e) {
        }
        sortFiles(items);
        scanResult.files = items;
        return scanResult;
    }

    /**
     * Records whose file no longer exists are dropped. The adapter is notified here only on the
     * main thread. loadRecentFiles calls this from onResult.
     */
    private void refreshRecent(boolean showSelection) {
        recentFiles.clear();
        LocalFile item = null;
        for (int i = 0; i < recentRecords.size(); i++) {
            try {
                RecentUseFile recentUseFile = recentRecords.get(i);
                // A record whose file no longer exists, or that throws, is skipped without being
                // removed from recentRecords.
                File child = new File(recentUseFile.getPath());
                if (child.exists()) {
                    item = new LocalFile();
                    item.setName(child.getName());
                    // showSelection marks every rebuilt row the same way; each call in this class
                    // passes false.
                    item.setSelected(showSelection);
                    item.setPath(child.getAbsolutePath());
                    item.setLastModified(child.lastModified());
                    item.setFolder(child.isDirectory());
                    item.setSize(child.length());
                    item.setExtension(child.getAbsolutePath());
                    item.setMimeType(FileTypeUtils.getFileExtension(item.getName()));
                    recentFiles.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (Looper.getMainLooper() == Looper.myLooper() && recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers share and change this selection.
     */
    public List<LocalFile> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Returns the live map, kept alongside selectedFiles.
     */
    public Map<String, LocalFile> getSelectedMap() {
        return selectedByPath;
    }

    /**
     * Makes sure the deletion total is reported at most once, even if finish runs more than once.
     */
    private boolean hasReportedResult = false;

    /**
     * After closing and hiding the keyboard, action 3 reports the deleted byte total, but only
     * when something was deleted and the caller passed a uuid.
     */
    @Override
    public void finish() {
        super.finish();
        KeyboardUtils.hideSoftInput(getWindow());
        if (!hasReportedResult && browseAction == 3 && totalBytes > 0 && !TextUtils.isEmpty(getIntent().getStringExtra("uuid"))) {
            scheduleUpload(null, totalBytes);
            hasReportedResult = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The extras must be read before initToolbar and initViews use them. buildRootEntries runs
     * before initViews so that isRootPath works for a jump path; recent records load in the
     * background, and refreshRecent checks whether recentAdapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(logTag, " onCreate called");
        setContentView(R.layout.activity_local_file_browse);
        appContext = this;
        if (getIntent() != null) {
            singleSelect = getIntent().getBooleanExtra(EXTRA_IS_SINGLE_SELECT, false);
            jumpPath = getIntent().getStringExtra(EXTRA_JUMP_PATH);
            browseAction = getIntent().getIntExtra(EXTRA_BROWSE_ACTION, 0);
            sendCallbackKey = getIntent().getStringExtra(EXTRA_IS_NEED_SEND_CALLBACK);
            // Defaults to 10 when the extra is missing.
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);
        }
        initToolbar();
        buildRootEntries();
        loadRecentFiles();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(logTag, " onDestroy called");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only logs whether the activity is going away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ContactUtils.isActivityGone(this)) {
            LogUtils.debug(logTag, "isFinishing true");
        } else {
            LogUtils.debug(logTag, "isFinishing false");
        }
        LogUtils.debug(logTag, "onPause called");
    }

    /**
     * Last visible adapter position and its top pixel offset, pushed when entering a level and
     * popped by navigateBack.
     */
    private class ScrollState {
        int position;
        int offset;
    }

    /**
     * Callback from the caller: sendMsgList receives chat send items, onFileSelected receives
     * plain paths for action 4, and getDialogId is used to find the conversation for the slow-send
     * check.
     */
    public interface BrowseCallback {

        void sendMsg(MessageSender.SendItem item);

        void sendMsgList(List<MessageSender.SendItem> item, int sendMode);

        void onFileSelected(List<String> paths);

        BrowserTab getBrowserTab();

        String getDialogId();

        boolean isEditable();

        void closeTab();
    }

    /**
     * Created lazily, once per activity.
     */
    public RecycledPool getRecycledPool() {
        if (recycledPool == null) {
            recycledPool = new RecycledPool();
        }
        return recycledPool;
    }

    public CachedViewExtension getViewCacheExtension() {
        if (viewCacheExtension != null) {
            viewCacheExtension = new CachedViewExtension();
        }
        return viewCacheExtension;
    }

    /**
     * putRecycledView keeps each holder in cachedHolders under its file path instead of calling
     * super; getRecycledView still defers to super. The cast assumes every holder is an
     * ItemViewHolder.
     */
    public class RecycledPool extends RecyclerView.RecycledViewPool {

        @Override
        public RecyclerView.ViewHolder getRecycledView(int viewType) {
            return super.getRecycledView(viewType);
        }

        @Override
        public void putRecycledView(RecyclerView.ViewHolder scrap) {
            if (scrap == null) {
                return;
            }
            if (cachedHolders == null) {
                cachedHolders = new LinkedHashMap<>();
            }

            if (cachedKeys == null) {
                cachedKeys = new ArrayList<>();
            }

            LocalFileBrowseAdapter.ItemViewHolder viewHolder = (LocalFileBrowseAdapter.ItemViewHolder) scrap;

            LocalFile localFile = viewHolder.item;
            if (localFile != null) {
                String key = localFile.getPath();
                // The same path can appear twice in cachedKeys, while the map keeps only the
                // newest holder for it.
                cachedKeys.add(key);
                cachedHolders.put(key, viewHolder);
            }
            // Trimming runs from the end of cachedKeys, the newest keys, down to index
            // maxCachedViews. With 61 keys, only index 60, the key just added, is removed.
            if (cachedKeys.size() > maxCachedViews) {
                for (int index = cachedKeys.size() - 1; index >= maxCachedViews; index--) {
                    String k = cachedKeys.remove(index);
                    cachedHolders.remove(k);
                }
            }
        }
    }

    /**
     * Maps an adapter position to the path of that entry in files and returns the cached holder's
     * view, removing it from both structures; remove on cachedKeys drops only the first occurrence
     * of the key.
     */
    public class CachedViewExtension extends RecyclerView.ViewCacheExtension {

        @Override
        public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
            if (cachedHolders == null) {
                return null;
            }
            LocalFile localFile = files.get(position);
            String key = localFile.getPath();
            if (!TextUtils.isEmpty(key)) {
                cachedKeys.remove(key);
                return cachedHolders.remove(key).itemView;
            }

            return null;
        }
    }

}
