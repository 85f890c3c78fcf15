/*
 * Lets the user create a chat folder or edit a stored one, holding every edit in one FolderData
 * until Done saves it through the FolderManager. onCreate copies a stored folder, found by the id
 * extra, into that object. The adapter then shows it as a flat list: a name and icon row, an
 * included section and an excluded section, each with a title, an add row and one row per filter
 * entry. An add row opens the selection screen, and its result overwrites that section's lists and
 * rebuilds the whole list; tapping an entry row removes it from both the adapter and the folder.
 * Back compares the working copy with the stored folder and asks before discarding changes.
 */
package com.im.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hint.DescribeHintHolder;
import app.hint.TitleHintHolder;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.label.Label;
import com.im.chat.label.LabelManger;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderHelper;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenu;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.dialog.CommonDialog;
import com.im.common.dialog.IconSelectDialog;
import com.im.common.util.LengthLimitFilter;
import com.im.common.util.ViewUtils;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.select.CommonSelectActivity;
import com.im.search.select.bean.FolderTypeData;
import com.im.search.select.bean.ISelectorData;

import java.util.ArrayList;
import java.util.List;

public class NewOrEditFolderActivity extends BaseUI {

    // View types for RecyclerView items
    private static final int  TYPE_TITLE = 1;
    /**
     * Used for the row built by FolderNameHolder, which buildItems always puts first.
     */
    private static final int TYPE_SPACE = 2;
    /**
     * Add rows carry an int: 0 for the included section and 1 for the excluded one; applyFilters
     * uses it to pick which lists to overwrite.
     */
    private static final int TYPE_ADD = 3;
    private static final int TYPE_HINT = 4;
    /**
     * Entry rows carry a Pair whose first value says how the second is read: 1 a folder type, 3 a
     * label id, 2 a conversation id, matching how FolderKeyHolder binds them.
     */
    private static final int TYPE_ITEM = 5;
    /**
     * Shared by every FolderKeyHolder's SwipeLayout; it is closed and cleared after a row is
     * removed.
     */
    protected SwipeManager swipeManager = new SwipeManager();
    /**
     * Written by start and read in onCreate; a missing or empty value means a new folder.
     */
    private static final String EXTRA_FOLDER_ID = "folderId";

    // Folder data being edited; saved when the done button is clicked.
    private final FolderData folder = new FolderData();
    // Manager responsible for loading and saving folders
    private final FolderManager folderManager = ConversationHelper.getFolderManager(CurrentUser.getUserId());
    // RecyclerView adapter for folder items
    private BaseRecyclerAdapter adapter;
    // RecyclerView displaying the folder list
    private RecyclerView recyclerView;
    // True once an existing folder is loaded or an icon was picked; stops automatic icon updates
    private boolean edited;
    // Button to complete/save folder changes
    private TextView rightButton;

    /**
     * The MultiItem view type picks the holder, and an unknown type returns null, so every item
     * buildItems adds must use one of the five TYPE constants.
     */
    private BaseRecyclerAdapter createAdapter() {

        return new BaseRecyclerAdapter<MultiItem>() {

            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (TYPE_TITLE == viewType) {
                    return new TitleHintHolder(parent);
                }
                if (TYPE_HINT == viewType) {
                    return new DescribeHintHolder(parent);
                }
                if (TYPE_ADD == viewType) {
                    return new SimpleViewHolder<>(
                            ViewUtils.inflateView(R.layout.add_chat_layout, parent), true);
                }
                if (TYPE_SPACE == viewType) {
                    return new FolderNameHolder(parent);
                }
                if (TYPE_ITEM == viewType) {
                    return new FolderKeyHolder(parent);
                }
                return null;
            }

            @Override
            public void invokeItemClick(int pos, View view, MultiItem item) {

                // Drops rapid repeat taps so the selection screen is not opened twice.
                if (NoDoubleClickUtils.isFastDoubleClick()) {
                    return;
                }

                if (TYPE_ADD == item.getItemType()) {
                    // The section code from includedItems or excludedItems is captured so the
                    // callback writes back into the same section.
                    int type = (int) item.getData();
                    CommonSelectActivity.startSelect(view.getContext(),
                            FolderHelper.createSelectParam(type, folder),
                            param -> applySelection(type, param));
                } else if (TYPE_ITEM == item.getItemType()) {
                    // The row is taken out of the adapter list directly rather than by a rebuild,
                    // then out of the folder; afterwards the Done button's visibility is
                    // recomputed from folder.isValid().
                    adapter.getData().remove(item);
                    removeFilterItem((Pair<Integer, String>) item.getData());
                    adapter.refreshSafely();
                    updateDoneButton();
                    // Resets the shared swipe state so no row stays swiped open after the list
                    // shifts.
                    swipeManager.closeCurrent(false);
                    swipeManager.clearCurrent();
                }
            }

            // A null result leaves the folder unchanged. Otherwise entries of type 3 become label
            // ids and all others become keys; for example a label plus two chats gives
            // label=[label] and key=[chat1, chat2]. applyFilters then replaces the section's lists
            // with these rather than merging them.
            private void applySelection(int objType, List<ISelectorData> param) {
                if (param == null) {
                    return;
                }

                List<String> key = new ArrayList<>();
                List<String> label = new ArrayList<>();

                for (ISelectorData data : param) {
                    if (data.getType() == 3) {
                        label.add(data.getKey());
                    } else {
                        key.add(data.getKey());
                    }
                }

                applyFilters(objType, key, label);
            }
        };
    }

    /**
     * Rows for excluded folder types, labels and chats follow the title and the add row tagged 1,
     * in that order; the excluded hint is appended later by buildItems.
     */
    private List<MultiItem> excludedItems() {

        List<MultiItem> items = new ArrayList<>();
        items.add(new MultiItem(TYPE_TITLE, ApplicationUtil.getResString(R.string.excluded_chats)));
        items.add(new MultiItem(TYPE_ADD, 1));

        for (String type : folder.getFlagExcludedList()) {
            // First value 1 makes FolderKeyHolder resolve the entry through
            // FolderHelper.getFolderType.
            Pair<Integer, String> key = Pair.create(1, type);
            items.add(new MultiItem(TYPE_ITEM, key));
        }

        for (String tag : folder.getExcludeTagList()) {
            Pair<Integer, String> key = Pair.create(3, tag);
            items.add(new MultiItem(TYPE_ITEM, key));
        }

        for (String chat : folder.getExcludeList()) {
            Pair<Integer, String> key = Pair.create(2, chat);
            items.add(new MultiItem(TYPE_ITEM, key));
        }

        return items;
    }

    /**
     * Same layout as excludedItems, but the add row is tagged 0, the include lists are read, and
     * the section ends with its own hint row.
     */
    private List<MultiItem> includedItems() {

        List<MultiItem> items = new ArrayList<>();
        items.add(new MultiItem(TYPE_TITLE, ApplicationUtil.getResString(R.string.included_chats)));
        items.add(new MultiItem(TYPE_ADD, 0));

        for (String type : folder.getFlagIncludedList()) {
            Pair<Integer, String> key = Pair.create(1, type);
            items.add(new MultiItem(TYPE_ITEM, key));
        }

        for (String tag : folder.getIncludeTagList()) {
            Pair<Integer, String> key = Pair.create(3, tag);
            items.add(new MultiItem(TYPE_ITEM, key));
        }

        for (String chat : folder.getIncludeList()) {
            Pair<Integer, String> key = Pair.create(2, chat);
            items.add(new MultiItem(TYPE_ITEM, key));
        }

        items.add(new MultiItem(TYPE_HINT, ApplicationUtil.getResString(R.string.included_hint)));
        return items;
    }

    /**
     * Called for the first display and after every applyFilters, so the list is always rebuilt
     * from the folder object rather than patched.
     */
    private List<MultiItem> buildItems() {
        List<MultiItem> items = new ArrayList<>();

        items.add(new MultiItem(TYPE_SPACE, ""));
        items.addAll(includedItems());
        items.addAll(excludedItems());
        items.add(new MultiItem(TYPE_HINT, ApplicationUtil.getResString(R.string.excluded_hint)));

        return items;
    }

    /**
     * Must run after onCreate has loaded the folder, because updateDoneButton reads
     * folder.isValid() to set the button's visibility.
     */
    private void setupToolbar() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.chat_folders;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        rightButton = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        updateDoneButton();

        rightButton.setOnClickListener(this::onDoneClicked);
    }

    /**
     * Three outcomes: with no stored folder for this id, a change is reported unless
     * folder.isOnlyArchived() holds; a stored entry without data never prompts; otherwise only a
     * difference found by isSameFilter prompts.
     */
    private boolean hasUnsavedChanges() {
        FolderMenu menu = folderManager.getFolder(folder.getFolderId());
        if (menu == null) {
            return !folder.isOnlyArchived();
        }

        FolderData data = menu.getFolder();
        if (data == null) {
            return false;
        }

        return !folder.isSameFilter(data);
    }

    private void onDoneClicked(View view) {
        // No validation happens here; the button is only visible while updateDoneButton finds the
        // folder valid.
        folderManager.saveFolder(folder);
        finish();
    }

    private static void onCancelDiscard(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
    /**
     * Calls BaseUI's back handling directly, skipping this class's override so the discard dialog
     * is not shown again.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        super.onBackPressed(); // Discard changes and exit
    }

    /**
     * Applies selected filters to the folder and updates its adapter.
     *
     * @param objType The type code (0 = included list, 1 = excluded list)
     * @param keys    List of selected keys (types, chats, etc.)
     * @param tags    List of selected label keys
     */
    private void applyFilters(int objType, List<String> keys, List<String> tags) {

        // Code 0 replaces the include lists and any other value replaces the exclude lists; the
        // same keys list goes both to the FolderHelper step and to the chat list setter.
        if (objType == 0) {
            FolderHelper.applyIncludedTypes(folder, keys);
            folder.setIncludeList(keys);
            folder.setIncludeTagList(tags);
        } else {
            FolderHelper.applyExcludedFlags(folder, keys);
            folder.setExcludeList(keys);
            folder.setExcludeTagList(tags);
        }

        // The icon is recomputed from the new filters only while no stored folder was loaded and
        // no icon was picked, so a chosen icon is never overwritten.
        if(!edited){
            folder.checkIcon();
        }

        adapter.setData2(buildItems()); // Refresh folder list
    }

    /**
     * FolderHelper first tries to drop key.second as a folder type, and only then may the icon be
     * recomputed. If it reports false, the key is removed as a label when first is 3 and as a chat
     * for any other value.
     */
    private void removeFilterItem(Pair<Integer, String> key) {

        if (FolderHelper.excludeFolderType(folder, key.second)) {
            if(!edited){
                folder.checkIcon();
            }
        } else {
            if(key.first == 3){
                folder.removeTag(key.second);
            }else {
                folder.removeDialog(key.second);
            }
        }
    }

    /**
     * A null folder adds no extra, so onCreate starts a blank folder; otherwise only the id is
     * passed and the data is reloaded from FolderManager.
     */
    public static final void start(Context context, FolderData folder) {
        Intent intent = new Intent();
        intent.setClass(context, NewOrEditFolderActivity.class);
        if(folder != null) {
            intent.putExtra(EXTRA_FOLDER_ID, folder.getFolderId());
        }
        context.startActivity(intent);
    }

    private void updateDoneButton() {
        // An invalid folder hides Done entirely instead of disabling it.
        rightButton.setVisibility(folder.isValid() ? View.VISIBLE : View.GONE);
        rightButton.setText(R.string.done);
    }

    @Override
    public void onBackPressed() {
        // In the dialog, cancel only dismisses and discard goes to onDiscardConfirmed.
        if (hasUnsavedChanges()) { // Show confirmation dialog if changes were made
            new CommonDialog.Builder(this)
                    .setMessageRes(R.string.folder_discard_hit)
                    .setLeftButtonRes(R.string.cancel, NewOrEditFolderActivity::onCancelDiscard)
                    .setRightColor(ApplicationUtil.getColor(R.color.color_red_ccfa3c55))
                    .setRightButtonAction(R.string.discard, this::onDiscardConfirmed).build().show();
        } else {
            super.onBackPressed(); // No changes, exit normally
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_recycler_view_layout);

        String folderId = getIntent().getStringExtra(EXTRA_FOLDER_ID);

        // An unknown id or a folder without data leaves a fresh FolderData with edited false, so
        // the icon keeps following the filters.
        if(!TextUtils.isEmpty(folderId)) {
            // Load existing folder if editing
            FolderMenu menu = folderManager.getFolder(folderId);
            FolderData data = menu == null ? null : menu.getFolder();
            if(data != null) {
                // Tags whose ids are no longer among the account's labels are dropped from the
                // working copy, so saving does not keep them.
                folder.fillData(data)
                        .filterInvalidTag(LabelManger.getInstance(accountId).getAllLabelIds());
                edited = true;
            }
        }

        setupToolbar();

        recyclerView = findViewById(R.id.folders_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // The adapter starts empty and is filled once with appendData; later rebuilds replace its
        // data through setData2.
        adapter.appendData(buildItems());
    }

    @Override
    public void setSwipeable(boolean isSwipeable) {
        // Swipe gestures are disabled for this activity
        super.setSwipeable(false);
    }

    /**
     * Binds one filter entry row; the Pair's first value chooses type, label or conversation
     * rendering.
     */
    private class FolderKeyHolder extends SimpleViewHolder<MultiItem<Pair<Integer, String>>> {
        private TextView nameText;
        private HeadImageView icon;
        private View removeButton;
        private SwipeLayout swipeLayout;

        public FolderKeyHolder(ViewGroup parent) {
            super(ViewUtils.inflateView(R.layout.folder_key_item, parent));
        }

        @Override
        public void bindData(int pos, MultiItem<Pair<Integer, String>> item) {
            if (item.getData().first == 1) {
                FolderTypeData type = FolderHelper.getFolderType(item.getData().second);
                icon.setImageResource(type.getImgResId());
                nameText.setText(type.getResId());
            } else if (item.getData().first == 3) {
                icon.setImageResource(R.drawable.ic_label);
                Label label = LabelManger.getInstance(CurrentUser.getUserId()).getLabelById(item.getData().second);
                // A label id that no longer resolves is shown as "Deleted" instead of a blank
                // name.
                nameText.setText(label == null ? "Deleted" : label.getName());
            } else {
                Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId())
                        .getConversation(item.getData().second, true);

                // An unknown conversation returns early without touching the views.
                if (conversation == null) {
                    return;
                }

                if (conversation.isSelfChat()) {
                    icon.setImageResourceRestData(R.drawable.im_contact_self);
                } else {
                    ConversationManager.loadAvatarWithName(icon,
                            "" + conversation.getReadTime(),
                            conversation.getDisplayName(),
                            conversation.isGroupChat());
                }

                nameText.setText(ConversationManager.getDisplayName(conversation));
            }
        }

        @Override
        public void initView(@NonNull View itemView) {
            icon = itemView.findViewById(R.id.img_head);
            nameText = itemView.findViewById(R.id.name_tv);
            removeButton = itemView.findViewById(com.dorlalor.im.R.id.tv_remove);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            swipeLayout.setSwipeManager(swipeManager);
            // The holder itself is the remove button's click listener, so a tap goes through the
            // holder's own click handling.
            removeButton.setOnClickListener(this);
        }
    }

    /**
     * Reads and writes the outer folder object directly, with no copy, so title and icon edits
     * apply at once to what Done saves.
     */
    class FolderNameHolder extends SimpleViewHolder {
        private ImageView iconView;
        private EditText nameEdit;
        private View clearButton; // Clear icon shown when name is not empty
        private IconSelectDialog iconDialog;

        public FolderNameHolder(ViewGroup parent) {
            super(ViewUtils.inflateView(R.layout.new_folder_name_layout, parent));
        }

        // Forwards text changes from the name field's watcher
        public static void notifyTitleChanged(FolderNameHolder holder, Editable editable) {
            holder.onTitleChanged(editable);
        }

        /**
         * Setting edited stops later filter changes from calling checkIcon over this choice; the
         * Pair's first value is stored as the icon, and its second is the drawable shown.
         */
        private void applyIcon(Pair<Integer, Integer> data) {
            edited = true;
            folder.setIcon(data.first);
            iconView.setImageResource(data.second);
        }

        private void showIconPicker(View view) {
            if (iconDialog == null) {
                // Built once per holder and reused on later taps.
                iconDialog = new IconSelectDialog(view.getContext(), FolderHelper.getFolderIcons(), this::applyIcon);
            }
            iconDialog.show();
        }
        // Consumes the IME's Done action
        private static boolean isDoneAction(TextView v, int actionId, KeyEvent event) {
            // Other actions return false and fall through to default handling.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                return true;
            }
            return false;
        }

        // Clears the name field
        private void clearName(View view) {
            nameEdit.setText("");
        }

        // Updates folder name and toggles clear button visibility
        private void onTitleChanged(Editable editable) {
            // The title is written on every change, and updateDoneButton re-evaluates
            // folder.isValid() with the new text.
            folder.setTitle(editable.toString());
            boolean isEmpty = TextUtils.isEmpty(editable.toString());
            clearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            updateDoneButton();
        }

        @Override
        public void bindData(int pos, Object o) {
            iconView.setImageResource(folder.getIconDrawableRes());
            nameEdit.setText(folder.getTitle());
            // Puts the cursor after the loaded title.
            nameEdit.setSelection(folder.getTitle().length());
        }

        @Override
        public void initView(View itemView) {
            iconView = itemView.findViewById(R.id.folder_icon);
            iconView.setOnClickListener(this::showIconPicker);
            nameEdit = itemView.findViewById(R.id.name_et);
            nameEdit.setOnEditorActionListener(FolderNameHolder::isDoneAction);
            clearButton = itemView.findViewById(R.id.edit_text_del_iv);
            clearButton.setOnClickListener(this::clearName);
            nameEdit.setFilters(new InputFilter[] {new LengthLimitFilter(12)});
            nameEdit.addTextChangedListener(new FolderNameWatcher(this));
        }
    }
}
