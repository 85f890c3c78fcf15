/*
 * Shows a bottom sheet listing notebooks as a collapsible tree from which the user picks one. The
 * active root and, when present, the secondary root are the top rows. Expanding a row inserts its
 * children directly after it in items, and each note's getVersionNum serves as its depth for
 * collapsing and indenting. Tapping a row toggles it, tapping its title reports the note to
 * OnNoteSelectListener and closes the sheet, and starred rows instead open a confirmation that
 * passes the note to trashNoteAsync.
 */
package com.im.notebook.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.common.dialog.BottomDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.notebook.Logic.ResultCallback;
import com.im.notebook.model.NoteModel;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;
import app.connection.ManagerRegistry;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class NoteSelectDialog extends BottomDialog {

    private SelectAdapter adapter;
    private RecyclerView recyclerView;

    private AppCompatTextView cancelButton;

    /**
     * Owner of the notebooks shown; also used for theme colors and the sort type.
     */
    private final long userId;
    private OnNoteSelectListener selectListener;

    /**
     * Flattened tree rows in display order; descendants follow their parent with greater depth.
     */
    private final List<SelectItem> items = new ArrayList<>();

    /**
     * With skipCollapsed set, the sheet opens fully expanded and hides directly when dragged down.
     */
    public NoteSelectDialog(@NonNull Context context, long userId) {
        super(context);
        this.userId = userId;
        initViews();
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        loadItems();
    }

    /**
     * Adds the root rows unexpanded, then asks the manager to evict stale data; its callback
     * refreshes the list and expands the first row.
     */
    private void loadItems() {
        NoteModel rootNote = ManagerRegistry.getNotebookManager(userId).getActiveRootNote();
        items.add(new SelectItem(rootNote.getNotebookChildren().size() > 0, rootNote));
        NoteModel archiveNote = ManagerRegistry.getNotebookManager(userId).getSecondaryRootNote();
        // The secondary root is optional; without it only the active root is listed.
        if (archiveNote != null) {
            items.add(new SelectItem(archiveNote.getNotebookChildren().size() > 0, archiveNote));
        }
        ManagerRegistry.getNotebookManager(userId).evictStaleAsync(changed ->
                NoteSelectDialog.this.onDataChanged(changed));
    }

    private void initViews() {
        setContentView(R.layout.note_select_dialog);
        recyclerView = findViewById(com.dorlalor.im.R.id.recycler_view);
        cancelButton = findViewById(com.dorlalor.im.R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelClick);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SelectAdapter();
        recyclerView.setAdapter(adapter);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Each call toggles the first row: the first call expands the active root, and a later call
     * would collapse it again.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            selectAt(0);
        }
    }

    /**
     * Posts the refresh to the UI thread, where the adapter must be touched; the changed value is
     * not consulted.
     */
    private void onDataChanged(Boolean changed) {
        BaseAndroidUtilities.runOnUiThread(NoteSelectDialog.this::refreshList);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Confirm action for a starred row: hands the note to trashNoteAsync and redraws the list on
     * the UI thread once any result arrives.
     */
    private void unarchiveNote(SelectItem selectItem, DialogInterface dialog, int which) {
        ManagerRegistry.getNotebookManager(userId).trashNoteAsync(selectItem.note, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // this::notifyChanged refers to the anonymous callback's own method, which reaches
                // the outer adapter.
                BaseAndroidUtilities.runOnUiThread(this::notifyChanged);
            }

            private void notifyChanged() {
                NoteSelectDialog.this.adapter.notifyDataSetChanged();
            }
        });
    }

    private void selectAt(int index) {
        if (index < items.size()) {
            toggleItem(items.get(index));
        }
    }

    /**
     * Flips a row between expanded and collapsed. Unlike the move dialog there is no selection,
     * and a starred row only opens the confirmation.
     */
    private void toggleItem(SelectItem item) {
        final int newIndex = items.indexOf(item);
        if (item.note.isStarred()) {
            confirmUnarchive(item);
            return;
        }
        if (item.expanded) {
            // Collapse: remove the deeper items that follow this one
            int i = newIndex + 1;
            int childrenSize = 0;
            // Counts the contiguous deeper rows after this one. For example, a depth-1 row
            // followed by depths 2, 2, 1 loses two rows.
            while (i < items.size() && items.get(i).note.getVersionNum()
                    > item.note.getVersionNum()) {
                ++childrenSize;
                ++i;
            }
            // Clearing the subList view removes those rows from items itself.
            items.subList(newIndex + 1, newIndex + childrenSize + 1).clear();
            item.expanded = false;
        } else {
            List<NoteModel> children = item.note.getNotebookChildren();
            List<SelectItem> childItems = new ArrayList<>(children.size());
            if (children.size() > 1) {
                // The parent's trash state is passed to sortNotes along with the user's sort type;
                // lists of zero or one child are left unsorted.
                NotePrefs.sortNotes(children, item.note, NotePrefs.getSortType(userId), item.note.isInTrash());
            }
            for (NoteModel note : children) {
                childItems.add(new SelectItem(note.getNotebookChildren().size() > 0, note));
            }
            if (childItems.size() > 0) {
                items.addAll(newIndex + 1, childItems);
            }
            item.expanded = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The right button runs unarchiveNote; the left one only cancels.
     */
    private void confirmUnarchive(SelectItem item) {
        new CommonDialog.Builder(getContext())
                .setMessageRes(R.string.tips_unarchive)
                .setLeftButtonTextRes(R.string.cancel)
                .setRightColor(SettingManager.getInstance(userId).getThemeColor())
                .setRightButtonRes(R.string.str_unarchive)
                .setMessageTextColor(SettingManager.getInstance(userId).getThemeColor())
                .setTypefaceBold(true)
                .setRightListener((dialog1, which)
                        -> NoteSelectDialog.this.unarchiveNote(item, dialog1, which))
                .show();
    }

    public void setSelectListener(OnNoteSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnNoteSelectListener {

        void onNoteSelected(NoteModel note);

    }

    /**
     * Row view in which the whole row toggles expansion, while the title has its own listener that
     * picks the note, so taps on the title do not toggle the row.
     */
    private class SelectViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView colorIcon;
        private final EmojiAppCompatTextView titleView;
        private final AppCompatImageView arrowView;
        private final AppCompatTextView countView;

        private final int highlightColor;
        private final int indentPx;

        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            indentPx = BaseAndroidUtilities.dp(16.0f);
            highlightColor = (SettingManager.getInstance(userId).getThemeColor() & 0x1affffff);
            colorIcon = itemView.findViewById(R.id.note_color);
            titleView = itemView.findViewById(R.id.note_title);
            arrowView = itemView.findViewById(com.dorlalor.im.R.id.arrow);
            countView = itemView.findViewById(R.id.note_count);
            titleView.setOnClickListener(this::onTitleClick);
            itemView.setOnClickListener(this::onRowClick);
        }

        /**
         * Starred rows open the confirmation instead of being picked. Otherwise the listener, if
         * set, gets the note, and the sheet is dismissed even when no listener is set.
         */
        private void onTitleClick(View view) {
            SelectItem item = (SelectItem) view.getTag();
            if (item.note.isStarred()) {
                confirmUnarchive(item);
                return;
            }
            if (item != null && selectListener != null) {
                selectListener.onNoteSelected(item.note);
            }
            dismiss();
        }

        private void onRowClick(View view) {
            SelectItem item = (SelectItem) view.getTag();
            toggleItem(item);
        }

        /**
         * Chooses the icon by kind: the default folder and trash get fixed drawables in a neutral
         * color at full alpha. Other notes get the tinted color swatch, dimmed to 40% when
         * starred.
         */
        public void bind(int position) {
            SelectItem item = items.get(position);
            if (item.note.isDefaultFolder()) {
                colorIcon.setImageResource(R.drawable.note_icon);
                colorIcon.setAlpha(1.0f);
                titleView.setAlpha(1.0f);
                colorIcon.setImageTintList(ColorStateList.valueOf(getContext().getResources()
                        .getColor(R.color.color_ff333333_ffffffff)));
            } else if (item.note.isInTrash()) {
                colorIcon.setImageResource(R.drawable.note_delete);
                colorIcon.setAlpha(1.0f);
                titleView.setAlpha(1.0f);
                colorIcon.setImageTintList(ColorStateList.valueOf(getContext().getResources()
                        .getColor(R.color.color_ff333333_ffffffff)));
            } else {
                colorIcon.setImageResource(R.drawable.note_simple_multicolor_bg);
                float alpha;
                if (item.note.isStarred()) {
                    alpha = 0.4f;
                } else {
                    alpha = 1.0f;
                }
                colorIcon.setAlpha(alpha);
                titleView.setAlpha(alpha);
                int color = item.note.getColor();
                color = NotePrefs.toOpaqueColor(color);
                colorIcon.setImageTintList(ColorStateList.valueOf(color));
            }
            // Both views carry the item because the row and the title have separate click
            // handlers.
            itemView.setTag(item);
            titleView.setTag(item);
            // The count shows the note's getEditCount value.
            countView.setText(String.valueOf(item.note.getEditCount()));
            titleView.setText(item.note.getDisplayTitle());
            if (item.note.getNotebookChildren().size() > 0) {
                arrowView.setVisibility(View.VISIBLE);
                float value = arrowView.getRotation();
                if (item.expanded) {
                    if (value != 0f) {
                        arrowView.setRotation(0f);
                    }
                } else {
                    if (value != -90f) {
                        arrowView.setRotation(-90f);
                    }
                }
            } else {
                arrowView.setVisibility(View.INVISIBLE);
            }
            // Indent is (depth + 1) × 16dp, as in the move dialog; for example, depth 1 gives
            // 32dp.
            itemView.setPadding((item.note.getVersionNum() + 1) * indentPx, 0, 0, 0);
        }

    }

    public class SelectAdapter extends RecyclerView.Adapter<SelectViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root's layout_ attributes are not applied and
            // the LayoutManager supplies default layout params.
            return new SelectViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_select_item, null));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Row state: the note and its expanded flag, which starts false. The constructor's first
     * argument is not stored, and bind reads the child count from the note.
     */
    private static class SelectItem {

        private boolean expanded;
        private final NoteModel note;

        public SelectItem(boolean hasChildren, NoteModel note) {
            this.note = note;
        }

    }

}
