/*
 * Shows the children of one note as a list and lets the user open, create, sort, sync, move, share
 * and delete them, singly or in multi-select. onCreate wires the views, sets accountId,
 * initialises that account's notebook manager and loads the note named in the launching intent.
 * From then on openNote is the one place that changes currentNote: it moves the note listener,
 * reads the children into notes, and asks titleChainView to rebuild the breadcrumb, whose callback
 * refreshes the list, the empty state and the buttons. The list reports taps and selection changes
 * back through NoteAction, sync progress arrives through SyncCallback, and saved notes arrive
 * through NoteEditListener.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.notebook.listener.NoteEditListener;
import app.notebook.listener.ProgressListener;
import app.notebook.listener.SyncCallback;
import app.connection.ManagerRegistry;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ToastUtils;
import com.dorlalor.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.EmptyView;
import com.im.common.view.tintview.TintImageView;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.offline.OfflineNotesActivity;
import com.im.notebook.ui.dialog.NoteSelectDialog;
import com.im.notebook.ui.dialog.NotebookMenuDialog;
import com.im.notebook.ui.dialog.NotebookNameDialog;
import com.im.notebook.ui.view.NoteShowView;
import com.im.notebook.ui.view.SearchLayout;
import com.im.notebook.ui.view.TitleChainView;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.FitsActionBar;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the child notes of the current note.
 */
public class NotesActivity extends BaseUI implements SyncCallback, NoteAction, NoteEditListener {
    private static final int DEFAULT_MODE = 0;
    private FitsActionBar actionBar;
    protected AppCompatImageView createButton;
    protected AppCompatImageView addButton;
    protected AppCompatImageView moreButton;
    protected AppCompatImageView titleArrow;
    private AppCompatTextView titleText;
    protected NoteShowView noteShowView;
    private FrameLayout fragmentContainer;
    private TintImageView moveButton;
    private TintImageView deleteButton;
    private TintImageView shareButton;
    private AppCompatTextView actionDoneText;
    private AppCompatTextView selectAllText;
    protected AppCompatImageView backButton;
    private SearchLayout searchLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout noteListLayout;
    protected TitleChainView titleChainView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until onNoteLoaded opens the first note; most methods here dereference it without a
     * check, so they must only run after that first load.
     */
    private NoteModel currentNote;
    private EmptyView emptyView;
    private int mode;
    /**
     * Children of currentNote as read by the last openNote; refreshNoteList hands this list to
     * noteShowView, and updateEmptyState and showOptionsMenu read its size.
     */
    private List<NoteModel> notes = new ArrayList<>();
    private static final boolean ENABLED_FLAG = true;

    /**
     * When ManagerRegistry reports the screen locked, OfflineNotesActivity is started instead with
     * the same extras. The parent id extra is only added when non-empty, so a reader gets null
     * from getStringExtra rather than an empty string.
     */
    public static void startNotesActivity(Context context, String noteId, String parentId) {
        Intent intent = new Intent(context, ManagerRegistry.INSTANCE.isScreenLocked() ? OfflineNotesActivity.class : NotesActivity.class);
        intent.putExtra("bundle_note_id", noteId);
        if (!TextUtils.isEmpty(parentId)) {
            intent.putExtra("bundle_note_parent_id", parentId);
        }
        context.startActivity(intent);
    }

    /**
     * The manager loads the note asynchronously; its callback goes through postNoteLoaded so the
     * UI work runs on the main thread, 200 ms later.
     */
    private void loadNoteFromIntent() {
        String stringExtra = getIntent().getStringExtra("bundle_note_id");
        getIntent().getStringExtra("bundle_note_parent_id");
        ManagerRegistry.getNotebookManager(accountId).getNoteAsync(stringExtra, model -> {
            NotesActivity.this.postNoteLoaded(stringExtra, model);
        });
    }

    private void postNoteLoaded(final String noteId, final NoteModel noteModel) {
        ApplicationUtil.postToMainDelayed(() -> onNoteLoaded(noteModel, noteId), 200L);
    }

    /**
     * A null model means the id no longer resolves. If it was the account's root note, all
     * notebook state is cleared and NoteEnableActivity is started; in every null case this screen
     * then closes. The activity registers as an observer only after a note has opened
     * successfully.
     */
    private void onNoteLoaded(NoteModel noteModel, String noteId) {
        if (noteModel == null) {
            if (TextUtils.equals(noteId, NotePrefs.getRootNoteId(accountId))) {
                ManagerRegistry.getNotebookManager(accountId).clearAllAndReset();
                startActivity(new Intent(this, NoteEnableActivity.class));
            }
            finish();
            return;
        }
        openNote(noteModel);
        ManagerRegistry.getNotebookManager(accountId).addObserverAsync(this);
    }


    /**
     * Must run before any getNotebookManager(accountId) call; onCreate calls it after initViews
     * but before onInit and loadNoteFromIntent, which both need accountId.
     */
    protected void initUserId() {
        accountId = CurrentUser.getUserId();
        LogUtils.debug(tag, "initUid: parent:" + accountId);
    }

    /**
     * The toolbar's own navigation icon is turned off; the layout's backButton handles going back
     * instead.
     */
    private void setupToolbar() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.showNavIcon = false;
        setupToolbarWithConfig(R.id.toolbar, titleBarBuilder);
    }

    /**
     * Runs before initUserId, so accountId is not yet set here; the theme tints below read
     * SettingManager through CurrentUser directly.
     */
    private void initViews() {
        actionBar = findViewById(com.im.R.id.app_bar_layout);
        addButton = findViewById(com.zenlenix.R.id.add);

        selectAllText = findViewById(R.id.select_all);
        selectAllText.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                noteShowView.clearSelection();
            }
        });

        // The add button asks for a name and creates a child notebook through createNote, while
        // createButton opens the editor for a new note through createNewNote.
        addButton.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                showCreateDialog();
            }
        });

        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                showOptionsMenu();
            }
        });

        actionDoneText = findViewById(R.id.action_done);
        actionDoneText.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                onSelectDone();
            }
        });

        titleText = findViewById(butterknife.R.id.title);

        // Tapping the title area opens NoteSelectDialog; the picked note is opened in this same
        // activity through openNote rather than in a new screen.
        findViewById(com.im.R.id.title_parent).setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                showNotebookPicker();
            }
        });

        titleArrow = findViewById(R.id.title_arrow);
        setupToolbar();
        backButton = findViewById(R.id.back);
        // Starts visible; updateToolbarState later makes its visibility follow moreButton, so back
        // is hidden during multi-select.
        setBackVisibility(View.VISIBLE);

        backButton.setOnClickListener(view -> onBackClicked(view));
        titleChainView = findViewById(com.im.R.id.title_chain);
        titleChainView.setOnItemClick(noteModel -> onChainItemClicked(noteModel));
        fragmentContainer = findViewById(com.im.R.id.fragment_container);
        noteShowView = findViewById(com.im.R.id.note_list_recycle);
        noteShowView.setNoteAction(this);
        swipeRefreshLayout = findViewById(com.im.R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> onRefreshRequested());
        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setOnclickWhenDisable(view -> onSearchDisabledClicked(view));
        bottomLayout = findViewById(R.id.bottom_layout);
        emptyView = findViewById(com.im.R.id.empty_view);
        emptyView.setOnClickListener(view -> onEmptyViewClicked(view));
        noteListLayout = findViewById(com.im.R.id.note_list_layout);
        createButton = findViewById(com.im.R.id.create);
        createButton.setOnClickListener(view -> onCreateClicked(view));
        // The create button and the three multi-select buttons are tinted with the current user's
        // theme color.
        createButton.setBackgroundTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
        moveButton = findViewById(com.im.R.id.multi_select_move);
        moveButton.setImageTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
        deleteButton = findViewById(com.im.R.id.multi_select_del);
        deleteButton.setImageTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
        shareButton = findViewById(com.im.R.id.multi_select_share);
        shareButton.setImageTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
        moveButton.setOnClickListener(view -> onMoveSelected(view));
        deleteButton.setOnClickListener(view -> onDeleteSelected(view));
        shareButton.setOnClickListener(view -> onShareSelected(view));
    }

    private static void onEmptyViewClicked(View view) {
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Multi-select is dropped without a list refresh because openNote rebuilds the chain and
     * refreshNoteList reloads the list right after.
     */
    private void onChainItemClicked(NoteModel clickedModel) {
        noteShowView.setMultiSelectModelWithoutRefresh(false);
        openNote(clickedModel);
    }

    /**
     * The spinner is turned on here so that onSyncStart and onSyncEnd, which only toast while it
     * is showing, report only on refreshes the user pulled for.
     */
    private void onRefreshRequested() {
        swipeRefreshLayout.setRefreshing(true);
        ManagerRegistry.getNotebookManager(accountId).refreshAsync(0L);
    }

    /**
     * The search bar opens NoteSearchActivity when tapped while disabled.
     */
    private void onSearchDisabledClicked(View view) {
        NoteSearchActivity.launch(this);
    }

    private void onCreateClicked(View view) {
        createNewNote();
    }


    /**
     * Called back from titleChainView.loadNoteChain. When the chain's first note is collapsed, the
     * list shows trash and uses the static NotePrefs.currentSortType; otherwise it hides trash and
     * uses the sort type stored for the current user.
     */
    private void refreshNoteList(Boolean refresh) {
        if (titleChainView.isFirstNoteCollapsed()) {
            noteShowView.setShowTrash(true);
            noteShowView.setSortType(NotePrefs.currentSortType);
        } else {
            noteShowView.setShowTrash(false);
            noteShowView.setSortType(NotePrefs.getSortType(CurrentUser.getUserId()));
        }
        noteShowView.setNotes(notes);
        updateEmptyState();
        // No new notes in the default folder or in the collapsed view; the same rule is repeated
        // in updateMultiSelectUi when multi-select ends.
        if (currentNote.isDefaultFolder() || titleChainView.isFirstNoteCollapsed()) {
            createButton.setVisibility(View.INVISIBLE);
        } else {
            createButton.setVisibility(View.VISIBLE);
        }
        // Child notebooks may only be added above the third level: versionNum 2 shows the add
        // button, versionNum 3 hides it, and the collapsed view always hides it.
        if (currentNote.getVersionNum() < 3 && !titleChainView.isFirstNoteCollapsed()) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showNotebookPicker() {
        NoteSelectDialog noteSelectDialog = new NoteSelectDialog(this, accountId);
        noteSelectDialog.setSelectListener(model -> NotesActivity.this.openNote(model));
        noteSelectDialog.show();
    }


    /**
     * Archived notes cannot be moved. If even one selected note is archived the whole move is
     * refused with a toast and multi-select ends; for example, three selected notes with one
     * archived moves none of them.
     */
    private void onMoveSelected(View view) {
        List<NoteModel> selectedNotes = noteShowView.getSelectedNotes();
        List<NoteModel> res = new ArrayList<>();
        for(NoteModel m : selectedNotes) {
            if(m.isArchived()) {
                res.add(m);
            }
        }
        if(res.size() > 0) {
            String tips = ApplicationUtil.getResString(com.im.R.string.note_can_move_archive);
            ToastUtils.showShortToast(this, tips);
            exitMultiSelectMode();
            return;
        }
        // The dialog receives the selection before exitMultiSelectMode is called.
        NoteActionHelper.showBatchMoveDialog(this, noteShowView.getSelectedNotes(), currentNote);
        exitMultiSelectMode();
    }

    /**
     * confirmDeleteNotes chooses between a confirmed delete, a single-note delete and a batch
     * trash, depending on the chain state and the number of notes.
     */
    private void onDeleteSelected(View view) {
        confirmDeleteNotes(noteShowView.getSelectedNotes());
        exitMultiSelectMode();
    }

    private void onShareSelected(View view) {
        shareSelectedNotes();
        exitMultiSelectMode();
    }

    /**
     * An empty selection returns without forwarding; onShareSelected still leaves multi-select
     * afterwards.
     */
    private void shareSelectedNotes() {
        List<NoteModel> selectedNotes = noteShowView.getSelectedNotes();
        if (selectedNotes.size() == 0) {
            return;
        }
        exitMultiSelectMode();
        NoteActionHelper.forwardNotes(this, selectedNotes);
    }

    private void onSelectDone() {
        exitMultiSelectMode();
    }

    private void exitMultiSelectMode() {
        noteShowView.setMultiSelectModel(false);
    }


    /**
     * Only delete and move are toggled; the share button keeps whatever visibility the layout
     * gives it.
     */
    private void setMultiSelectButtonsVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
        moveButton.setVisibility(visibility);
    }

    /**
     * A tapped child is opened in this same activity, replacing currentNote, rather than in a new
     * screen.
     */
    @Override
    public void onNoteSelected(NoteModel noteModel) {
        noteShowView.setMultiSelectModelWithoutRefresh(false);
        openNote(noteModel);
    }

    /**
     * Hops to the UI thread; if the pull-to-refresh spinner is showing it is stopped and the
     * sync-success toast is shown, otherwise nothing visible happens.
     */
    @Override
    public void onSyncStart() {
        BaseAndroidUtilities.runOnUiThread(() -> NotesActivity.this.onSyncSucceeded());
    }

    /**
     * Hops to the UI thread; if the spinner is showing it is stopped and the sync-fail toast is
     * shown.
     */
    @Override
    public void onSyncEnd() {
        BaseAndroidUtilities.runOnUiThread(() -> onSyncFailed());
    }

    /**
     * The isRefreshing check keeps this from toasting on syncs that no pull-to-refresh started.
     */
    private void onSyncFailed() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showShortToast(this, ApplicationUtil.getResString(com.im.R.string.note_sync_fail));
        }
    }

    private void onSyncSucceeded() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showShortToast(this, ApplicationUtil.getResString(com.im.R.string.note_sync_successs));
        }
    }

    /**
     * Returns whether multi-select was on, so onBackPressed can spend one back press just on
     * leaving it.
     */
    public boolean exitMultiSelectIfActive() {
        boolean active = noteShowView.isMultiSelectModel();
        if (active) {
            exitMultiSelectMode();
        }
        return active;
    }

    @Override
    public void onMultiSelectChanged(boolean multiSelect, int selectedCount) {
        updateMultiSelectUi(multiSelect, selectedCount);
    }

    /**
     * Entering multi-select disables pull-to-refresh, and leaving it re-enables it.
     * updateEmptyState turns it back on when the list is empty.
     */
    public void updateMultiSelectUi(boolean multiSelect, int selectedCount) {
        setRefreshEnabled(!multiSelect);

        // Delete and move are shown only in multi-select and removed from layout (GONE) otherwise.
        setMultiSelectButtonsVisibility(multiSelect ? View.VISIBLE : View.GONE);
        if (multiSelect) {
            // With nothing selected, delete and move stay visible but disabled at half opacity: 0
            // selected gives alpha 0.5, and 1 or more gives 1.
            float alpha = selectedCount > 0 ? 1f : 0.5f;
            deleteButton.setEnabled(selectedCount > 0);
            moveButton.setEnabled(selectedCount > 0);
            deleteButton.setAlpha(alpha);
            moveButton.setAlpha(alpha);
        }

        if (multiSelect) {
            // The title is replaced by the selection count through the note_multi_selected format
            // string, and the picker arrow is hidden because the title no longer names a notebook.
            titleText.setText(String.format(getString(com.im.R.string.note_multi_selected), Integer.valueOf(selectedCount)));
            titleArrow.setVisibility(View.INVISIBLE);
            createButton.setVisibility(View.INVISIBLE);
        } else {
            if (currentNote.isDefaultFolder() || titleChainView.isFirstNoteCollapsed()) {
                createButton.setVisibility(View.INVISIBLE);
            } else {
                createButton.setVisibility(View.VISIBLE);
            }
            updateTitle();
        }

        // 2 stands for multi-select and 1 for the normal toolbar; updateToolbarState only tests
        // for 2.
        updateToolbarState(multiSelect ? 2 : 1);
    }

    /**
     * Any state other than 2 is treated as the normal toolbar.
     */
    void updateToolbarState(int state) {
        boolean multiSelect = state == 2;
        // the add button is hidden from the third level down
        addButton.setVisibility(!multiSelect ? (currentNote == null || currentNote.getVersionNum() < 3) && !titleChainView.isFirstNoteCollapsed() ? View.VISIBLE : View.GONE : View.GONE);
        moreButton.setVisibility(!multiSelect ? View.VISIBLE : View.GONE);
        // Done and select-all mirror each other, and back mirrors moreButton, so the two toolbars
        // never show together.
        actionDoneText.setVisibility((!multiSelect ? View.GONE : View.VISIBLE));
        selectAllText.setVisibility(actionDoneText.getVisibility());
        setBackVisibility(moreButton.getVisibility());
    }

    /**
     * Outside the default folder the note is first re-read from the manager; if it is gone or
     * syncing, a toast is shown and the screen closes instead of showing a menu for that note.
     */
    public void showOptionsMenu() {
        if (!currentNote.isDefaultFolder()) {
            NoteModel noteModel = ManagerRegistry.getNotebookManager(accountId).getModelByType(currentNote.getLocalId(), true);
            if (noteModel == null || noteModel.isSyncing()) {
                ToastUtils.showShortToast(this, "note has been deleted !");
                finish();
                return;
            }
        }
        // Items are added in display order, and the click handler maps a position back through
        // this same list to its actionId, so the order here and the switch below must stay in
        // step.
        final List<NotebookMenuDialog.MenuItem2> items = new ArrayList<>();
        // The preview and overview items are offered only when at least one child has type 1.
        boolean hasTypeOneNote = false;
        for (NoteModel notebook : notes) {
            if (notebook.getType() == 1) {
                hasTypeOneNote = true;
            }
        }
        items.add(NotebookMenuDialog.MenuItem2.createTitleItem());
        // An empty default folder gets only the title, disable and settings items.
        if (currentNote.isDefaultFolder() && (notes == null || notes.size() == 0)) {
            if(isCreateAllowed()) {
                items.add(NotebookMenuDialog.MenuItem2.createDisableItem());
            }
            items.add(NotebookMenuDialog.MenuItem2.createSettingsItem());
        } else {
            if (notes != null && notes.size() > 0) {
                items.add(NotebookMenuDialog.MenuItem2.createEditItem());
            }
            if(isCreateAllowed()) {
                items.add(NotebookMenuDialog.MenuItem2.createSyncItem());
            }
            if (!currentNote.isDefaultFolder() && !currentNote.isInTrash()) {
                items.add(NotebookMenuDialog.MenuItem2.createInfoItem());
            }
            if (!currentNote.isDefaultFolder() && !currentNote.isInTrash() && isCreateAllowed()) {
                items.add(NotebookMenuDialog.MenuItem2.createOfflineItem());
            }
            if(isCreateAllowed()) {
                items.add(NotebookMenuDialog.MenuItem2.createDisableItem());
            }
            items.add(NotebookMenuDialog.MenuItem2.createSettingsItem());
            items.add(NotebookMenuDialog.MenuItem2.createSortByItem());
            // The collapsed chain gets its own two sort items, a flagged chain gets the three
            // per-user sort items, and any other chain gets none.
            if (titleChainView.isFirstNoteCollapsed()) {
                items.add(NotebookMenuDialog.MenuItem2.createRecentlyDeletedItem());
                items.add(NotebookMenuDialog.MenuItem2.createDeletedItem());
            } else if (titleChainView.isFirstNoteFlagged()) {
                items.add(NotebookMenuDialog.MenuItem2.createSortByModifiedItem());
                items.add(NotebookMenuDialog.MenuItem2.createSortByCreateTimeItem());
                items.add(NotebookMenuDialog.MenuItem2.createSortByTitleItem());
            }
            if (hasTypeOneNote) {
                items.add(NotebookMenuDialog.MenuItem2.createPreviewItem());
                items.add(NotebookMenuDialog.MenuItem2.createOverviewItem());
            }
        }

        // The dialog is dismissed before any action runs, so actions that open another dialog or
        // close the screen start with the menu gone.
        NotebookMenuDialog menu = new NotebookMenuDialog(this, moreButton, (dialog, position) -> {
            dialog.dismiss();
            // Cases 4 and 6 return instead of break because they leave through a dialog or
            // onBackPressed; any actionId without a case does nothing.
            switch (((NotebookMenuDialog.MenuItem2) items.get(position)).actionId) {
                case 1:
                    noteShowView.setMultiSelectModel(true);
                    break;
                case 2:
                    ManagerRegistry.getNotebookManager(accountId).uploadKeysAsync(new ProgressListener() {
                        @Override
                        public void onError() {
                            ApplicationUtil.runOnMain(() -> {
                                ToastUtils.showShortToast(NotesActivity.this, NotesActivity.this.getString(com.im.R.string.key_validate_success));
                            });
                        }

                        @Override
                        public void onFinish() {
                            ApplicationUtil.runOnMain(() -> {
                                ToastUtils.showShortToast(NotesActivity.this, NotesActivity.this.getString(com.im.R.string.key_validate_success));
                            });
                        }
                    });
                    break;
                case 4:
                    // Disabling the notebook is destructive, so it waits for this confirmation;
                    // onDisableConfirmed does the actual work.
                    new CommonDialog.Builder((Context) NotesActivity.this).setMessage(com.im.R.string.note_disable_tips).setCancelable(true).setPositiveText(com.im.R.string.ok).setPositiveColor(ApplicationUtil.getColor(com.im.R.color.negative)).setOnPositiveClick((dialog2, which) -> {
                        NotesActivity.this.onDisableConfirmed(dialog2, which);
                    }).build().show();
                    return;
                case 6:
                    // Trashes the current note and then goes back, since the note being viewed is
                    // no longer in place.
                    ManagerRegistry.getNotebookManager(accountId).trashNewersAsync(currentNote);
                    NotesActivity.this.onBackPressed();
                    return;
                case 7:
                    noteShowView.notifyAdapterChanged();
                    break;
                case 8:
                    ManagerRegistry.getNotebookManager(accountId).disableOffline(currentNote);
                    break;
                case 9:
                    NoteSettingActivity.launch(NotesActivity.this);
                    break;
                // Sort type 1 is stored in different places by chain state: a flagged chain writes
                // the per-user preference and reloads, a collapsed chain writes the static
                // currentSortType and refreshes, and choosing the sort already in effect changes
                // nothing.
                case 10:
                    if (titleChainView.isFirstNoteFlagged()) {
                        if (NotePrefs.getSortType(CurrentUser.getUserId()) != 1) {
                            NotePrefs.setSortType(CurrentUser.getUserId(), 1);
                            noteShowView.loadSortType();
                            break;
                        }
                    } else if (titleChainView.isFirstNoteCollapsed() && NotePrefs.currentSortType != 1) {
                        NotePrefs.currentSortType = 1;
                        noteShowView.setSortTypeAndRefresh(1);
                        break;
                    }
                    break;
                case 11:
                    // Sort types 2 and 3 are always written to the per-user preference, and only
                    // when they differ from the stored value.
                    if (NotePrefs.getSortType(CurrentUser.getUserId()) != 2) {
                        NotePrefs.setSortType(CurrentUser.getUserId(), 2);
                        noteShowView.loadSortType();
                        break;
                    }
                    break;
                case 12:
                    if (NotePrefs.getSortType(CurrentUser.getUserId()) != 3) {
                        NotePrefs.setSortType(CurrentUser.getUserId(), 3);
                        noteShowView.loadSortType();
                        break;
                    }
                    break;
                case 13:
                    NoteActionHelper.showNoteDetail((Context) NotesActivity.this, accountId, currentNote);
                    break;
                case 14:
                    // Sort type 4 is only kept in the static currentSortType, never in the
                    // per-user preference.
                    if (NotePrefs.currentSortType != 4) {
                        NotePrefs.currentSortType = 4;
                        noteShowView.setSortTypeAndRefresh(4);
                        break;
                    }
                    break;
                default:
                    break;
            }
        });
        menu.setItems(items);
        menu.show();
        // The position is updated after show, once the dialog has been displayed.
        menu.updatePosition(0, 0, 0, 0);
    }

    /**
     * Clears all notebook state for the account and closes; finish then also runs refreshSync.
     */
    private void onDisableConfirmed(DialogInterface dialogInterface, int which) {
        ManagerRegistry.getNotebookManager(accountId).clearAllAndReset();
        NotesActivity.this.finish();
    }

    public void updateTitle() {
        titleText.setText(currentNote.getDisplayTitle());
        titleArrow.setVisibility(View.VISIBLE);
    }

    protected boolean isCreateAllowed() {
        return true;
    }

    /**
     * The listener moves only when the note object changes, so reopening the same object, as
     * onNoteSaved does, does not register it twice. notes is read before the chain loads, because
     * refreshNoteList reads notes when the chain calls back.
     */
    private void openNote(NoteModel note) {
        if(currentNote != note) {
            if(currentNote != null) {
                currentNote.removeListener(this);
            }
            note.addListener(this);
        }
        currentNote = note;
        updateTitle();
        notes = currentNote.getAllChildren();
        noteShowView.setParentNote(currentNote);
        titleChainView.loadNoteChain(currentNote, refresh -> refreshNoteList(refresh));
    }

    /**
     * An empty list re-enables pull-to-refresh even if multi-select had disabled it, stops any
     * spinner, and leaves multi-select. The trash icon and hint are chosen when the root ancestor
     * of currentNote is in the trash.
     */
    private void updateEmptyState() {
        if (notes.size() == 0) {
            setRefreshEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
            if (ManagerRegistry.getNotebookManager(accountId).getRootAncestor(currentNote).isInTrash()) {
                emptyView.setIconRes(com.im.R.drawable.note_empty_trash);
                emptyView.setHintRes(com.im.R.string.note_empty_in_trash);
            } else {
                emptyView.setIconRes(com.im.R.drawable.note_empty);
                emptyView.setHintRes(com.im.R.string.note_empty_tips);
            }
            emptyView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            noteShowView.setMultiSelectModel(false);
            return;
        }
        emptyView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }



    @Override
    public void onNoteSaved(NoteModel noteModel) {
        // Reopens currentNote whatever note was saved, which re-reads its children and refreshes
        // the list.
        openNote(currentNote);
    }

    @Override
    public void onNotePinned(NoteModel noteModel) {

    }

    /**
     * Calls the base class back behaviour, skipping this class's onBackPressed override, so the
     * unwinding steps there do not run again.
     */
    protected void exitActivity() {
        super.onBackPressed();
    }

    protected void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    protected void setBackVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    /**
     * One back press does one thing, in this order: leave multi-select, else step back in the
     * title chain, else leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (exitMultiSelectIfActive() || titleChainView.goBack()) {
            return;
        }

        // Leaving from a note that is in the trash first reopens the active root note before the
        // activity exits.
        if (currentNote.isInTrash()) {
            openNote(ManagerRegistry.getNotebookManager(accountId).getActiveRootNote());
        }

        exitActivity();
    }

    /**
     * 创建笔记
     */
    private void createNote(int viewType, String name) {
        // The new notebook is one level deeper than its parent: a parent with versionNum 2 gives a
        // child with versionNum 3, inside which the add button is then hidden.
        ManagerRegistry.getNotebookManager(accountId).createNoteSync(currentNote.getNodeId(), currentNote.getLocalId(), name, currentNote.getVersionNum() + 1, viewType, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views are found before initUserId, and initUserId runs before onInit and
        // loadNoteFromIntent because both use accountId.
        setContentView(com.im.R.layout.activity_notes_list);
        initViews();
        initUserId();
        ManagerRegistry.getNotebookManager(accountId).onInit();
        loadNoteFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is refreshed on resume only while MyApplication.appStarted is false; the
        // null check covers noteShowView not having been found yet.
        if(!MyApplication.appStarted) {
            if (this.noteShowView != null) {
                this.noteShowView.refreshAdapter();
            }
        }
    }

    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        finish();
    }

    /**
     * Undoes both registrations: the manager observer added in onNoteLoaded and the note listener
     * added in openNote.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        ManagerRegistry.getNotebookManager(accountId).removeObserverAsync(this);
        if (currentNote != null) {
            currentNote.removeListener(this);
        }
    }

    @Override
    public void finish() {
        // Every finish, including those after a failed load, a missing note or the disable action,
        // first runs a synchronous refresh on the manager.
        ManagerRegistry.getNotebookManager(accountId).refreshSync();
        super.finish();
    }

    public void createNewNote() {
        // Opens the editor with request code 1 for a new note whose SimpleNoteModel carries the
        // current note's ids and a versionNum one deeper.
        NoteEditActivity.start(NotesActivity.this, new SimpleNoteModel(currentNote.getNodeId(), currentNote.getLocalId(), currentNote.getVersionNum() + 1), 1);
    }

    public void showCreateDialog() {
        // The dialog's callback passes a view type and a name straight to createNote.
        NotebookNameDialog notebookNameDialog = new NotebookNameDialog(this, (i, s) -> {
            createNote(i, s);
        });
        notebookNameDialog.show();
        notebookNameDialog.setupForNewNotebook();
    }

    /**
     * 获取当前笔记ID
     */
    public String getCurrentNoteId() {
        // Null before the first note has loaded.
        if(currentNote == null) {
            return null;
        }
        return currentNote.getLocalId();
    }

    /**
     * Runs only from the confirmation dialog in confirmDeleteNotes; multi-select is left once the
     * delete is queued.
     */
    private void deleteNotesConfirmed(List<NoteModel> localNotes, DialogInterface dialogInterface, int which) {
        ManagerRegistry.getNotebookManager(accountId).deleteNotesAsync(localNotes);
        exitMultiSelectMode();
    }

    private void confirmDeleteNotes(List<NoteModel> localNotes) {
        // An empty or null selection does nothing, so buttons that reach here with no selection
        // show no dialog.
        if (localNotes == null || localNotes.size() == 0) {
            return;
        }
        // In the collapsed view the user must confirm before deleteNotesAsync runs on the whole
        // selection.
        if (titleChainView.isFirstNoteCollapsed()) {
            new CommonDialog.Builder(this).setMessageText(getString(com.im.R.string.notebook_del_tips)).setNegativeText(com.im.R.string.cancel).setCancelable(true).setPositiveText(com.im.R.string.delete).setOnPositiveClick((dialog, which) -> {
                NotesActivity.this.deleteNotesConfirmed(localNotes, dialog, which);
            }).build().show();
        } else if (localNotes.size() == 1) {
            // A single note is passed to NoteActionHelper.deleteNote, which handles its own
            // checks.
            NoteActionHelper.deleteNote(this, accountId, localNotes.get(0));
        } else {
            // The whole batch is refused if any note is secured with no key held for it, or is
            // dirty and has a locked descendant; for example, five notes with one secured and
            // keyless deletes none.
            for (NoteModel notebook : localNotes) {
                if ((notebook.isSecured() && !ManagerRegistry.getNotebookManager(accountId).hasKey(notebook.getLocalId())) || (notebook.isDirty() && ManagerRegistry.getNotebookManager(accountId).hasLockedDescendant(notebook))) {
                    NoteActionHelper.showDeleteError(this);
                    return;
                }
            }
            // A multi-note batch is trashed only under a flagged chain, one trashNewersAsync call
            // per note, followed by one toast for the batch.
            if (titleChainView.isFirstNoteFlagged()) {
                for (NoteModel localNote : localNotes) {
                    ManagerRegistry.getNotebookManager(accountId).trashNewersAsync(localNote);
                }
                ToastUtils.showShortToast(this, ApplicationUtil.getResString(com.im.R.string.notebook_moved_to_trash_tips));
            }
        }
    }

}
