/*
 * A vertical RecyclerView that lists the notes inside one parent and lets the user reorder them by
 * dragging. setNotes sorts the list it is given using the stored parent, sort type and trash flag,
 * so those values should be set first; setSortType stores a value without re-sorting, while
 * setSortTypeAndRefresh stores it, re-sorts and rebinds. Row events from the adapter arrive
 * through the NoteViewListener methods and are routed to dialogs, activities, NoteActionHelper or
 * the NoteAction callback. While a row is being swiped, the swipe listener stops the hosting
 * NotesActivity from swiping.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.SwipeLayout;
import com.im.main.CurrentUser;
import com.im.notebook.model.NoteModel;
import com.im.notebook.offline.OfflineNotesActivity;
import com.im.notebook.ui.NoteActionHelper;
import com.im.notebook.ui.NoteAction;
import com.im.notebook.ui.NoteEditActivity;
import com.im.notebook.ui.NotesActivity;
import com.im.notebook.ui.adapter.NoteListAdapter;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.connection.ManagerRegistry;
import app.notebook.listener.NoteViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteShowView extends RecyclerView implements NoteViewListener
{
  /**
   * Account 1 while the screen is locked, otherwise the signed-in user, fixed when the view is
   * created.
   */
  private final long accountId;
  private NoteListAdapter adapter;
  private LinearLayoutManager layoutManager;
  private boolean multiSelectModel;
  /**
   * The list most recently given to setNotes; it is sorted and reordered in place.
   */
  private List<NoteModel> notes;
  private NoteAction noteAction;
  private ItemTouchHelper itemTouchHelper;
  private NoteModel parentNote;
  private int sortType;
  private boolean showTrash;

  public NoteShowView(@NonNull Context context)
  {
    this(context, null);
  }

  public NoteShowView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    this(context, attrs, R.attr.recyclerViewStyle);
  }

  public NoteShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // Resolved before initAdapter, because the adapter's callbacks read it.
    accountId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();
    initAdapter();
  }

  private void initAdapter()
  {
    layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    // Goes through the overridden setLayoutManager below, so recycling on detach is switched on
    // here as well.
    setLayoutManager(layoutManager);
    adapter = new NoteListAdapter(this);
    setAdapter(adapter);
    adapter.setActivitySwipeStateChangeListener(new SwipeLayout.SwipeStateChangeListener()
    {
      @Override public void onSwipeEnd(Object swipeLayout)
      {
        // Swiping a row inside NotesActivity turns off that activity's own swipe until the row
        // swipe ends; other hosts are left unchanged.
        if (getContext() instanceof OfflineNotesActivity)
        {

        }
        else if (getContext() instanceof NotesActivity)
        {
          ((NotesActivity)getContext()).setSwipeable(true);
        }
      }

      @Override public void onSwipeStart(Object swipeLayout)
      {
        if (getContext() instanceof OfflineNotesActivity)
        {

        }
        else if (getContext() instanceof NotesActivity)
        {
          ((NotesActivity)getContext()).setSwipeable(false);
        }

      }
    });
    addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

    itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback()
    {
      // Long press does not start a drag; drags begin only through startDrag in
      // onNoteViewHolderBound.
      @Override public boolean isLongPressDragEnabled()
      {
        return false;
      }

      @Override public boolean isItemViewSwipeEnabled()
      {
        return false;
      }

      @Override public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder)
      {
        super.clearView(recyclerView, viewHolder);
      }

      @Override public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder)
      {
        int dragMode = 0;

        // GridLayoutManager is a subclass of LinearLayoutManager, so it has to be tested first to
        // get all four drag directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
          dragMode = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
          dragMode = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        int swipeMode = 0;

        return ItemTouchHelper.Callback.makeMovementFlags(dragMode, swipeMode);
      }

      @Override public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target)
      {
        int fromPosition = source.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();

        // the target must allow moving and match the source's type and archive state
        if (!notes.get(toPosition).isIgnoreChanges() || notes.get(fromPosition).getType() != notes.get(toPosition).getType()
            || notes.get(fromPosition).isStarred() != notes.get(toPosition).isStarred())

          return false;

        // Swapping neighbours one at a time shifts the rows in between; moving from 1 to 3 swaps
        // (1,2) and then (2,3), so the dragged note lands at 3 and the notes that were at 2 and 3
        // move up to 1 and 2.
        if (fromPosition < toPosition)
        {
          for (int i = fromPosition; i < toPosition; i++)
          {
            Collections.swap(notes, i, i + 1);
          }
        }
        else
        {
          for (int i = fromPosition; i > toPosition; i--)
          {
            Collections.swap(notes, i, i - 1);
          }
        }

        // The list has already been reordered, and this call only animates the same move.
        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
      }

      @Override public void onSwiped(@NonNull ViewHolder viewHolder, int direction)
      {

      }
    });
    itemTouchHelper.attachToRecyclerView(this);
  }

  private void deleteNote(NoteModel note, DialogInterface dk, int wk)
  {
    // The manager's callback is null, so the list here is not refreshed by this call.
    ManagerRegistry.getNotebookManager(accountId).trashNoteAsync(note, null);
  }

  private void openNote(NoteModel note)
  {
    NoteEditActivity.start(getContext(), note.toSimpleModel(), 2);
  }

  private void postOpenNote(NoteModel note)
  {
    BaseAndroidUtilities.runOnUiThread(() -> openNote(note), 100);
  }

  private void showReadPasswordDialog(NoteModel note)
  {
    long userId = accountId;
    NoteActionHelper.confirmWithPassword(getContext(), userId, note, R.string.note_view_note, R.string.note_enter_read_pwd_to_view,
        R.string.ok, ChatThemeUtils.getConversationColor((int) userId), () -> postOpenNote(note));
  }

  private void updateSortOrder()
  {
    // Sorts in place using the current parent, sort type and trash flag.
    NotePrefs.sortNotes(notes, parentNote, sortType, showTrash);
  }

  @Override
  public void onNoteClicked(NoteModel note)
  {
    // A starred note is not opened; the user is asked to unarchive it instead.
    if (note.isStarred())
    {
      new CommonDialog.Builder(getContext()).setMessageRes(R.string.tips_unarchive).setLeftButtonTextRes(R.string.cancel)
          .setRightColor(SettingManager.getInstance(accountId).getThemeColor()).setRightButtonRes(R.string.str_unarchive)
          .setMessageTextColor(SettingManager.getInstance(accountId).getThemeColor()).setTypefaceBold(true)
          .setRightListener((dk, wk) -> deleteNote(note, dk, wk)).showDialog();
    }
    else if (note.isNotebook())
    {
      // Notebooks are handed to the NoteAction callback; without one, the click does nothing.
      if (noteAction != null)
      {
        noteAction.onNoteSelected(note);
      }
    }
    else if (note.isDirty())
    {
      // Secured notes go through the read-password dialog unless the manager already holds their
      // key.
      if (note.isSecured() && !ManagerRegistry.getNotebookManager(accountId).hasKey(note.getLocalId()))
      {
        showReadPasswordDialog(note);
      }
      else
      {
        NoteEditActivity.start(getContext(), note.toSimpleModel(), 2);
      }
    }
    else
    {
      ToastUtils.showShortToast(getContext(), getContext().getString(R.string.note_decrypt_error));
    }
  }

  @Override
  public void onNoteEdited(NoteModel note)
  {
    NoteActionHelper.deleteNote(getContext(), accountId, note);
  }

  @Override
  public void onNoteRemoved(NoteModel note)
  {
    NoteActionHelper.showNoteMenu(getContext(), accountId, parentNote, note);
  }

  @Override
  public void onNoteViewHolderBound(ViewHolder holder)
  {
    // Starts an ItemTouchHelper drag on the given holder, which is the only way a drag begins
    // because long-press drag is off.
    itemTouchHelper.startDrag(holder);
  }

  @Override
  public void onSelectionChanged(boolean multiSelect, int count)
  {
    multiSelectModel = multiSelect;
    if (noteAction != null)
    {
      noteAction.onMultiSelectChanged(multiSelect, count);
    }
  }

  public NoteModel getParentNote()
  {
    return parentNote;
  }

  public List<NoteModel> getSelectedNotes()
  {
    // Returns a copy, so changes made by the caller do not alter the adapter's selection list.
    return new ArrayList<>(adapter.getSelectedNotes());
  }

  public boolean isMultiSelectModel()
  {
    return multiSelectModel;
  }

  public void refreshAdapter()
  {
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }

  public void notifyAdapterChanged() {
    adapter.notifyDataSetChanged();
  }

  public void loadSortType()
  {
    // Reads the stored sort type for the signed-in user, then sorts and rebinds.
    setSortTypeAndRefresh(NotePrefs.getSortType(CurrentUser.getUserId()));
  }

  public void setSortTypeAndRefresh(int sortType)
  {
    this.sortType = sortType;
    updateSortOrder();
    // Re-sorts the list already held and passes it to the adapter again.
    adapter.setNotes(notes);
  }

  @Override
  public void setLayoutManager(@Nullable LayoutManager layout)
  {
    super.setLayoutManager(layout);
    if (layout instanceof LinearLayoutManager)
    {
      ((LinearLayoutManager)layout).setRecycleChildrenOnDetach(true);
    }
  }

  public void setMultiSelectModel(boolean multiSelectModel)
  {
    this.multiSelectModel = multiSelectModel;
    adapter.setSelectionMode(multiSelectModel);
  }

  public void setMultiSelectModelWithoutRefresh(boolean selectionMode) {
    multiSelectModel = selectionMode;
    adapter.setSelectionMode(selectionMode);
  }

  public void setNoteAction(NoteAction listener)
  {
    noteAction = listener;
  }

  public void setNotes(List<NoteModel> notes)
  {
    this.notes = notes;
    // Sorted before it reaches the adapter, so the adapter gets the ordered list.
    updateSortOrder();
    adapter.setNotes(this.notes);
  }

  public void setParentNote(NoteModel parentItem)
  {
    parentNote = parentItem;
  }

  public void setShowTrash(boolean showTrash)
  {
    this.showTrash = showTrash;
    // The trash flag also affects the sort order, but only on the next sort.
    adapter.setShowDeleteCountdown(showTrash);
  }

  public void setSortType(int sortType)
  {
    // Only stores the value; call setNotes or setSortTypeAndRefresh to apply it.
    this.sortType = sortType;
  }

  public void clearSelection()
  {
    adapter.selectAll();
  }

}
