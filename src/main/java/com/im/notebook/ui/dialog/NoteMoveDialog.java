/*
 * Shows a bottom sheet in which the user picks a destination notebook for one or more notes and
 * then moves them there. The notebook tree is kept as a flat list, nodes, in display order. Each
 * note's getVersionNum acts as its depth, so a node's visible descendants are the run of following
 * nodes with greater depth. Tapping a row goes through toggleNode, which selects the row, expands
 * or collapses it and re-evaluates the New and Move buttons against depth limits. Move asks for
 * confirmation and then hands the notes to moveChildrenAsync; New creates a child notebook under
 * the selected row and selects it.
 */
package com.im.notebook.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.common.dialog.BottomDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.notebook.model.NoteModel;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;
import app.connection.ManagerRegistry;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class NoteMoveDialog extends BottomDialog {

    /**
     * Row last passed to toggleNode; it drives the highlight, the title line and the target of
     * Move and New. It stays null until loadRoot selects the root.
     */
    private MoveNode selectedNode;
    private MenuAdapter adapter;
    /**
     * Rows cut out by the most recent collapse; the list is cleared and refilled on each collapse.
     */
    private final List<MoveNode> removedNodes = new ArrayList<>();
    private RecyclerView recyclerView;
    private AppCompatTextView currentFolderView;
    /**
     * Flattened tree rows in on-screen order; a parent is followed directly by its expanded
     * descendants, each with a greater getVersionNum.
     */
    private final List<MoveNode> nodes = new ArrayList<>();
    private AppCompatTextView newNotebookButton;
    private AppCompatTextView moveButton;

    private int accentColor;
    private long userId;
    private ItemClickListener itemClickListener;
    private AppCompatTextView cancelButton;
    /**
     * True when at least one note being moved is a notebook; only the list constructor sets it.
     */
    private boolean unlockedFlag;
    /**
     * True when at least one note being moved is not a notebook; while it is set, the default
     * folder cannot be chosen as a Move target.
     */
    private boolean lockedFlag;
    /**
     * Compared with a row's local id in toggleNode to find the folder whose children include the
     * notes being moved.
     */
    private String noteTitle;
    /**
     * Depth figure from countDepth for the notes being moved; it is added to a target's depth to
     * enforce the limit of 3.
     */
    private int baseDepth;
    /**
     * The notes to move, passed as a whole to countDepth and moveChildrenAsync.
     */
    private List<NoteModel> notes = new ArrayList<>();

    /**
     * Moves a single note, so unlockedFlag stays false. Only this constructor sets skipCollapsed,
     * so dragging the sheet down hides it without stopping at the collapsed height.
     */
    public NoteMoveDialog(@NonNull Context context, NoteModel noteModel, String noteTitle) {
        super(context);
        notes.add(noteModel);
        lockedFlag = !noteModel.isNotebook();
        this.noteTitle = noteTitle;
        initViews();
        behavior.setSkipCollapsed(true);
        loadRoot();
    }

    /**
     * Moves several notes. For example, [notebook, plain note] sets unlockedFlag on the first
     * item, sets lockedFlag on the second and then breaks.
     */
    public NoteMoveDialog(@NonNull Context context, List<NoteModel> noteModels, String noteTitle) {
        super(context);
        this.notes.addAll(noteModels);
        // Stop as soon as both kinds of notes have been seen
        for (NoteModel model : noteModels){
            if (!model.isNotebook()){
                if (!lockedFlag) {
                    lockedFlag = true;
                    if (unlockedFlag) {
                        break;
                    }
                }
            } else {
                if (!unlockedFlag) {
                    unlockedFlag = true;
                    if (lockedFlag) {
                        break;
                    }
                }
            }
        }
        this.noteTitle = noteTitle;
        initViews();
        loadRoot();
    }

    /**
     * Theme-only constructor: notes stays empty and noteTitle stays null, so no children are
     * hidden during expansion and lockedFlag stays false.
     */
    public NoteMoveDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initViews();
        loadRoot();
    }

    /**
     * Returns true when any note being moved has the given local id; toggleNode uses it to leave
     * those notes out of their source folder.
     */
    private boolean hasNoteTitled(String title){
        for (NoteModel model : notes){
            if (TextUtils.equals(model.getLocalId(), title)){
                return true;
            }
        }
        return false;
    }

    /**
     * Seeds the list with the active root note alone, then selects index 0, which runs toggleNode
     * and expands the root one level. The constructors fill notes before this runs, because
     * countDepth reads it.
     */
    private void loadRoot(){
        baseDepth = ManagerRegistry.getNotebookManager(userId).countDepth(notes);
        NoteModel model = ManagerRegistry.getNotebookManager(userId).getActiveRootNote();
        nodes.add(new MoveNode(model.getNotebookChildren().size() > 0, model));
        adapter.notifyDataSetChanged();
        if (nodes.size() > 0) {
            selectNodeAt(0);
        }
    }

    private void initViews() {
        // Must run before loadRoot, which needs userId and the adapter set here.
        setContentView(R.layout.note_move_bottom_dialog);
        // While the screen is locked, the notebooks of user id 1 are shown instead of the current
        // user's; accentColor still comes from the current user's settings.
        userId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();
        accentColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        recyclerView = findViewById(com.dorlalor.im.R.id.recycler_view);
        currentFolderView = findViewById(R.id.current_folder);
        newNotebookButton = findViewById(R.id.new_notebook);
        if (newNotebookButton != null) {
            newNotebookButton.setOnClickListener(this::onNewNotebookClick);
        }
        moveButton = findViewById(com.dorlalor.im.R.id.move);
        if (moveButton != null) {
            moveButton.setOnClickListener(this::onMoveClick);
        }
        cancelButton = findViewById(com.dorlalor.im.R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onCancelClick);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Callback from NotebookNameDialog: creates a notebook as a child of the selected row and
     * selects it.
     */
    private void addFolder(int notificationType, String title){
        // Expanding first puts the new row inside the parent's visible children rather than after
        // a collapsed parent.
        if (!selectedNode.expanded) {
            toggleNode(selectedNode);
        }
        // The new note's depth is the parent's plus one; for example, a parent at depth 1 gives a
        // child at depth 2. The note is returned synchronously so it can be inserted at once.
        NoteModel model = ManagerRegistry.getNotebookManager(userId).createNoteSync(
                selectedNode.note.getNodeId(), selectedNode.note.getLocalId(), title,
                (selectedNode.note.getVersionNum() + 1), notificationType, true);
        // The new row goes right after the parent, ahead of its other children. Selecting it
        // updates the title and re-evaluates both buttons at the new depth.
        int index = nodes.indexOf(selectedNode) + 1;
        nodes.add(index, new MoveNode(false, model));
        selectNodeAt(index);
    }

    private void onNewNotebookClick(View view) {
        NotebookNameDialog nameDialog = new NotebookNameDialog(getContext(), (notificationType, title) -> NoteMoveDialog.this.addFolder(notificationType, title));
        nameDialog.show();
        nameDialog.setupForNewNotebook();
    }

    /**
     * The destination is whatever row is currently selected; the move only runs after
     * confirmation.
     */
    private void onMoveClick(View view) {
        confirmMove(selectedNode.note);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Runs on confirmation: it closes both dialogs, starts the asynchronous move and shows the
     * success toast straight away, without waiting for the move to finish.
     */
    private void moveNotes(NoteModel parent, DialogInterface dialog, int which) {
        dialog.dismiss();
        dismiss();
        ManagerRegistry.getNotebookManager(userId).moveChildrenAsync(notes, parent);
        ToastUtils.showShortToast(getContext(), ApplicationUtil.getResString(R.string.note_move_success));
    }

    /**
     * Indexes past the end are ignored.
     */
    private void selectNodeAt(int index) {
        if (index < nodes.size()) {
            toggleNode(nodes.get(index));
        }
    }

    /**
     * Selects the row and flips its expanded state. Tapping the already selected row keeps the
     * title but still toggles, so a second tap collapses what the first expanded. Starred rows are
     * only highlighted: they never expand, and both buttons are disabled.
     */
    private void toggleNode(MoveNode item) {
        boolean selectedFlag = item == selectedNode;
        // Both indexes are looked up before selectedNode changes so the old and new rows can be
        // redrawn. On the first call selectedNode is null, so oldIndex is -1.
        final int oldIndex = nodes.indexOf(selectedNode);
        final int newIndex = nodes.indexOf(item);
        selectedNode = item;
        if (!selectedFlag) {
            setCurrentFolder(selectedNode.note.getDisplayTitle());
        }
        if (selectedNode.note.isStarred()) {
            adapter.notifyItemChanged(newIndex);
            adapter.notifyItemChanged(oldIndex);
            updateButtons(false, false);
            return;
        }
        if (selectedNode.expanded) {
            // Collapse: remove the deeper nodes that follow this one
            int i = newIndex + 1;
            int childrenSize = 0;
            // Descendants are the contiguous run of deeper rows. For example, collapsing a depth-1
            // row followed by depths 2, 3, 2, 1 removes three rows and stops at the next depth-1
            // sibling.
            while (i < nodes.size() && nodes.get(i).note.getVersionNum()
                    > selectedNode.note.getVersionNum()) {
                ++childrenSize;
                ++i;
            }
            removedNodes.clear();
            // Copied before the next line clears the same range from nodes through the subList
            // view.
            removedNodes.addAll(nodes.subList(newIndex + 1, newIndex + childrenSize + 1));
            nodes.subList(newIndex + 1, newIndex + childrenSize + 1).clear();
            selectedNode.expanded = false;
        } else {
            List<NoteModel> children = selectedNode.note.getNotebookChildren();
            // Sorting, by the current user's sort type, is skipped for zero or one child; rows are
            // then built from children in its resulting order.
            if (children.size() > 1) {
                NotePrefs.sortNotes(children, selectedNode.note, NotePrefs.getSortType(CurrentUser.getUserId()), false);
            }
            List<MoveNode> items = new ArrayList<>(children.size());
            for (NoteModel note : children) {
                // Inside the source folder, hide the notes that are being moved
                if (TextUtils.equals(noteTitle, selectedNode.note.getLocalId())){
                    if (!hasNoteTitled(note.getLocalId())) {
                        items.add(new MoveNode(note.getNotebookChildren().size() > 0, note));
                    }
                } else {
                    items.add(new MoveNode(note.getNotebookChildren().size() > 0, note));
                }
            }
            if (items.size() > 0) {
                nodes.addAll(newIndex + 1, items);
            }
            selectedNode.expanded = true;
        }
        // The whole list is refreshed because rows were inserted or removed and the highlight
        // moved.
        adapter.notifyDataSetChanged();
        // Move is refused when the target is the default folder while plain notes are being moved,
        // or when target depth plus baseDepth exceeds 3. For example, depth 1 with baseDepth 2
        // gives 3 and is allowed; with baseDepth 3 it gives 4 and is refused.
        setMoveButtonEnabled((!selectedNode.note.isDefaultFolder() || !lockedFlag) && (selectedNode.note.getVersionNum() + baseDepth) <= 3);
        // A new notebook would sit one level deeper, so creation is allowed at depth 2 but not at
        // depth 3.
        setNewButtonEnabled(selectedNode.note.getVersionNum() < 3);
    }

    /**
     * The right button's listener carries the chosen parent into moveNotes.
     */
    private void confirmMove(NoteModel parent) {
        new CommonDialog.Builder(getContext())
                .setMessageRes(R.string.note_whether_mv)
                .setRightButtonRes(R.string.ok)
                .setMessageTextColor(accentColor)
                .setRightListener((dialog1, which) -> moveNotes(parent, dialog1, which))
                .build()
                .show();
    }

    /**
     * A null argument leaves that button unchanged.
     */
    private void updateButtons(Boolean newButton, Boolean moveButton) {
        if (newButton != null) {
            setNewButtonEnabled(newButton);
        }
        if (moveButton != null) {
            setMoveButtonEnabled(moveButton);
        }
    }

    /**
     * The disabled look is 40% alpha with gray text; the enabled look restores full alpha and the
     * accent color.
     */
    private void setNewButtonEnabled(boolean enabled){
        if (enabled) {
            newNotebookButton.setAlpha(1.0f);
            newNotebookButton.setTextColor(accentColor);
        } else {
            newNotebookButton.setAlpha(0.4f);
            newNotebookButton.setTextColor(ApplicationUtil.getColor(R.color.color_ff909399_ff909399));
        }
        newNotebookButton.setEnabled(enabled);
    }

    /**
     * Unlike the New button, Move keeps its text color and only changes alpha and enabled state.
     */
    private void setMoveButtonEnabled(boolean enabled){
        if (enabled) {
            moveButton.setAlpha(1.0f);
        } else {
            moveButton.setAlpha(0.4f);
        }
        moveButton.setEnabled(enabled);
    }

    private void setCurrentFolder(String text) {
        currentFolderView.setText(String.format(getContext().getString(R.string.move_to), text));
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {

        void onItemClick(int bookTypeInt, NoteModel bookModel);

    }

    /**
     * Row view for one MoveNode; tapping anywhere on the row toggles that node.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView colorIcon;
        private final EmojiAppCompatTextView titleView;
        private final AppCompatImageView arrowView;

        private final int highlightColor;
        private final int indentPx;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            indentPx = BaseAndroidUtilities.dp(16.0f);
            // Keeps the theme's RGB and caps alpha at 0x1a, so an opaque theme color becomes a
            // faint tint for the selected row.
            highlightColor = (SettingManager.getInstance(userId).getThemeColor() & 0x1affffff);
            colorIcon = itemView.findViewById(R.id.note_color);
            titleView = itemView.findViewById(R.id.note_title);
            arrowView = itemView.findViewById(com.dorlalor.im.R.id.arrow);
            itemView.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            // The node comes from the tag set in bind, so a recycled row always toggles the node
            // it currently shows.
            MoveNode node = (MoveNode) view.getTag();
            toggleNode(node);
        }

        /**
         * Draws the node at this position: color swatch (hidden for the default folder, dimmed to
         * 40% for starred notes), title, expand arrow, depth indent and selection background.
         */
        public void bind(int position) {
            MoveNode item = nodes.get(position);
            if (item.note.isDefaultFolder()) {
                colorIcon.setVisibility(View.GONE);
            } else {
                colorIcon.setVisibility(View.VISIBLE);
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
            itemView.setTag(item);
            titleView.setText(item.note.getDisplayTitle());
            // Arrow visibility follows the note's current children, not hasChildren. The arrow
            // points down (0°) when expanded and sideways (-90°) when collapsed, and INVISIBLE
            // keeps titles aligned.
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
            // Indent is one 16dp step per depth level plus one; for example, depth 0 gives 16dp
            // and depth 2 gives 48dp.
            itemView.setPadding((item.note.getVersionNum() + 1) * indentPx, 0, 0, 0);
            // Only the selected row gets the tint; other rows are reset to transparent because
            // rows are recycled.
            itemView.setBackgroundColor((selectedNode == item) ? highlightColor : 0);
        }

    }

    /**
     * Exposes nodes to the RecyclerView; each change to nodes is followed by a notify call in
     * toggleNode or loadRoot.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With the parent as root, the inflated item's own layout params are applied.
            return new MenuViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_move_menu_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return nodes.size();
        }

    }

    /**
     * One tree row: the note plus whether it is currently expanded. expanded starts false unless
     * the three-argument constructor sets it.
     */
    private static class MoveNode {

        private final NoteModel note;
        private boolean hasChildren;
        private boolean expanded;

        public MoveNode(boolean hasChildren, NoteModel note) {
            this.hasChildren = hasChildren;
            this.note = note;
        }

        public MoveNode(boolean expanded, boolean hasChildren, NoteModel note) {
            this.expanded = expanded;
            this.hasChildren = hasChildren;
            this.note = note;
        }

    }

}
