/*
 * Shows note search results and, while no query is active, a list of recent searches for the
 * current account. setSearchText either schedules a search with this view as the listener or falls
 * back to the recent list. The results come back through onNotesLoaded, are moved to the UI
 * thread, and are applied only if they still match the latest query, which also records it as a
 * recent search. Clicks on result rows arrive through onNoteClicked, which opens notebooks or
 * notes, asks for a password, or offers to unarchive.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.EmptyView;
import com.im.main.CurrentUser;
import com.im.notebook.model.NoteModel;
import com.im.notebook.ui.NoteActionHelper;
import com.im.notebook.ui.NoteEditActivity;
import com.im.notebook.ui.NotesActivity;
import com.im.notebook.ui.adapter.NoteListAdapter2;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.connection.ManagerRegistry;
import app.notebook.listener.NoteBaseListener;
import app.notebook.listener.NoteQueryListener;

import java.util.List;

public class NoteSearchView extends FrameLayout implements NoteBaseListener, NoteQueryListener
{
  private NoteListAdapter2 adapter;
  private RecyclerView recyclerView;
  private AutoNewLineView recentSearchView;
  private AppCompatTextView clearSearchView;
  private ConstraintLayout recentSearchParent;
  /**
   * Told the result count after each search result that is accepted.
   */
  private LoadFinishListener loadFinishListener;
  /**
   * The most recent query; results for any other text are ignored.
   */
  private String searchText;
  private AppCompatTextView labelTitle;
  private EmptyView emptyView;
  private boolean onlyNote;
  /**
   * When true, the recent-search panel stays hidden and even an empty query runs a search.
   */
  private boolean showDefaultPage;
  private long accountId;


  public NoteSearchView(@NonNull Context context)
  {
    super(context);
    initView();
  }

  public NoteSearchView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
    initView();
  }

  public NoteSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView()
  {
    // While the screen is locked every call uses account 1 instead of the signed-in user; this id
    // is fixed for the life of the view.
    if (ManagerRegistry.INSTANCE.isScreenLocked())
      accountId = 1L;
    else
      accountId = CurrentUser.getUserId();
    View view = LayoutInflater.from(getContext()).inflate(R.layout.note_search_view, this);
    recyclerView = view.findViewById(R.id.search_result_recyclerView);
    recentSearchParent = view.findViewById(R.id.recent_search_parent);
    recentSearchView = view.findViewById(R.id.recentSearch);
    emptyView = view.findViewById(R.id.empty_view);
    clearSearchView = view.findViewById(R.id.clear_search);
    labelTitle = view.findViewById(R.id.label_title);
    clearSearchView.setOnClickListener(this::onClearSearchClick);
    recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
    recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
    recyclerView.setMotionEventSplittingEnabled(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    adapter = new NoteListAdapter2(this);
    recyclerView.setAdapter(adapter);
    // The recent-search list is filled only after a 200ms delay rather than during construction.
    postDelayed(this::refreshRecentSearch, 200);
  }

  private void onClearSearchClick(View view)
  {
    NotePrefs.clearRecentSearch(accountId);
    refreshRecentSearch();
  }

  private void showCantUnarchiveDialog()
  {
    new CommonDialog.Builder(getContext()).setMessageRes(R.string.notelist_cant_unarchive).setLeftButtonTextRes(R.string.ok)
        .setRightColor(SettingManager.getInstance(accountId).getThemeColor()).showDialog();
  }

  private void refreshAfterUnarchive(Boolean unarchiving)
  {
    // Posted to the main thread because the adapter is refreshed from the manager's callback.
    ApplicationUtil.postToMain(this::notifyAdapterChanged);
  }

  private void notifyAdapterChanged()
  {
    adapter.notifyDataSetChanged();
  }

  private void unarchiveNote(NoteModel note, DialogInterface dialog, int which)
  {
    // Calls the manager's trashNoteAsync for the note and refreshes the list when the callback
    // arrives.
    ManagerRegistry.getNotebookManager(accountId).trashNoteAsync(note, this::refreshAfterUnarchive);
  }

  private void showUnarchiveDialog(NoteModel note)
  {
    new CommonDialog.Builder(getContext()).setMessageRes(R.string.tips_unarchive).setLeftButtonTextRes(R.string.cancel)
        .setRightColor(SettingManager.getInstance(accountId).getThemeColor()).setRightButtonRes(R.string.str_unarchive)
        .setMessageTextColor(SettingManager.getInstance(accountId).getThemeColor()).setTypefaceBold(true)
        .setRightListener((dk, wk) -> unarchiveNote(note, dk, wk)).showDialog();
  }

  private void checkArchived(NoteModel note, NoteModel parent)
  {
    // A note whose parent is itself starred cannot be unarchived, so only an information dialog is
    // shown.
    if (parent != null && parent.isStarred())
    {
      BaseAndroidUtilities.runOnUiThread(this::showCantUnarchiveDialog);
      return;
    }
    BaseAndroidUtilities.runOnUiThread(() -> showUnarchiveDialog(note));
  }

  private void onSearchResult(String text, List<NoteModel> notes)
  {
    // Drops stale results, for example results for "ab" that arrive after the user has already
    // typed "abc".
    if (TextUtils.equals(text, searchText))
    {
      // Each accepted result records its query as a recent search, even when it matched nothing.
      NotePrefs.addRecentSearch(accountId, searchText);
      adapter.updateNotes(notes, searchText);
      boolean empty = notes == null || notes.size() == 0;
      emptyView.setVisibility(empty ? VISIBLE : GONE);
      if (empty)
      {
        // An empty query gets an empty hint instead of the formatted no-result message.
        emptyView.setHint(TextUtils.isEmpty(searchText) ? "" : ApplicationUtil.getResStringFormatted(R.string.no_search_result_hint, searchText));
      }
      if (loadFinishListener != null)
        loadFinishListener.onLoadFinish(notes == null ? 0 : notes.size());
    }
  }

  private void openNote(NoteModel note)
  {
    NoteEditActivity.start(getContext(), note.toSimpleModel(), 2);
    adapter.notifyDataSetChanged();
  }

  private void postOpenNote(NoteModel note)
  {
    // Opening waits 100ms on the UI thread, which gives the password dialog time to close.
    BaseAndroidUtilities.runOnUiThread(() -> openNote(note), 100);
  }

  private void refreshRecentSearch()
  {
    emptyView.setVisibility(GONE);
    // The default page has no recent-search panel, so it is simply hidden.
    if (showDefaultPage)
    {
      recentSearchParent.setVisibility(GONE);
    }
    else
    {
      List<String> recentSearch = NotePrefs.getRecentSearches(accountId);
      // A null or empty list hides the panel, its title and the clear button together.
      boolean isVisible = recentSearch != null && recentSearch.size() > 0;
      if (isVisible)
        recentSearchView.setData(recentSearch);
      clearSearchView.setVisibility(isVisible ? VISIBLE : GONE);
      labelTitle.setVisibility(isVisible ? VISIBLE : GONE);
      recentSearchParent.setVisibility(isVisible ? VISIBLE : GONE);
    }
  }

  public void refreshList()
  {
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }

  @Override
  public void onNoteClicked(NoteModel note)
  {
    if (note.isStarred())
    {
      // The parent is looked up through the manager of the note's own user id, and the callback
      // decides which dialog to show.
      ManagerRegistry.getNotebookManager(note.getUserId()).getNoteAsync(note.getParentLocalId(), parent -> checkArchived(note, parent));
    }
    else if (note.isNotebook())
    {
      NotesActivity.startNotesActivity(getContext(), note.getLocalId(), note.getParentLocalId());
    }
    else if (note.isDirty())
    {
      // A secured note whose key is not yet held needs the read password before it opens.
      if (note.isSecured() && !ManagerRegistry.getNotebookManager(accountId).hasKey(note.getLocalId()))
      {
        long userId = accountId;
        NoteActionHelper.confirmWithPassword(getContext(), userId, note, R.string.note_view_note, R.string.note_enter_read_pwd_to_view,
            R.string.ok, ChatThemeUtils.getConversationColor((int) userId), () -> postOpenNote(note));
      }
      else
      {
        NoteEditActivity.start(getContext(), note.toSimpleModel(), 2);
      }
    }
    else
    {
      // A note that is neither starred, a notebook nor dirty cannot be shown, so only an error
      // toast appears.
      ToastUtils.showShortToast(getContext(), getContext().getString(R.string.note_decrypt_error));
    }
  }

  @Override
  public void onNotesLoaded(String text, List<NoteModel> notes)
  {
    // Can be called off the UI thread, so the result is always handled on the UI thread.
    BaseAndroidUtilities.runOnUiThread(() -> onSearchResult(text, notes));
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Cancels any scheduled search so that no late results arrive for a detached view.
    ManagerRegistry.getNotebookManager(accountId).cancelSearch();
  }

  public void setItemSelectedListener(AutoNewLineView.ItemSelectedListener listener)
  {
    recentSearchView.setItemSelectedListener(listener);
  }

  public void setLoadFinishListener(LoadFinishListener loadFinishListener)
  {
    this.loadFinishListener = loadFinishListener;
  }

  public void setOnlyNote(boolean onlyNote)
  {
    this.onlyNote = onlyNote;
  }

  public void setSearchText(String text)
  {
    searchText = text;
    // For example, "" with showDefaultPage false clears the results and shows the recent list,
    // while "" with showDefaultPage true still runs a search.
    if (!TextUtils.isEmpty(text) || showDefaultPage)
    {
      recentSearchParent.setVisibility(GONE);
      ManagerRegistry.getNotebookManager(accountId).scheduleSearch(text, onlyNote, this);
    }
    else
    {
      adapter.updateNotes(null, text);
      refreshRecentSearch();
    }
  }

  public void setShowDefaultPage(boolean showDefaultPage)
  {
    this.showDefaultPage = showDefaultPage;
  }

  public interface LoadFinishListener
  {
    void onLoadFinish(int resultCount);
  }

}
