/*
 * Shows the user's quick-reply categories in a vertical RecyclerView, either to pick one or to
 * edit the list. initView inflates the layout, binds the views, wires the back and right title
 * buttons and loads categories from QuickReplyMan; setup then chooses the mode from whether a
 * current category id was given. While the view is attached, a QuickReplyMan.CategoryListener
 * keeps the shared categories list in step with saves, deletions and whole-list changes. In edit
 * mode an ItemTouchHelper lets rows be dragged, and when the finger lifts dispatchTouchEvent has
 * saveCategoryOrder store a new order value for the dragged row. While fewer than 26 categories
 * exist, the adapter puts an extra add row at position 0, so list index and adapter position then
 * differ by one.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.RowQRCategory;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QRCategoryListView extends RelativeLayout {

    private static final String LOG_TAG = "QRCategorySelectViewLog";

    /**
     * Mode used when setup receives a non-empty category id; the right button then shows "done"
     * and reports the chosen category instead of toggling editing.
     */
    private static final int MODE_SELECT = 1;

    /**
     * Host callback: onCancel comes from the back button, onCategorySelected from the right button
     * in select mode, with the row whose id matches currentCategory, or null if none matches.
     */
    public interface CategorySelectListener {
        void onCancel();
        void onCategorySelected(RowQRCategory category);
    }

    /**
     * These fields are filled by ButterKnife in initView through QRCategoryListView_ViewBinding,
     * so they stay null until that bind has run.
     */
    @BindView(R.id.qr_select_category_back)
    ImageView mBackView;
    @BindView(R.id.qr_select_category_title)
    TextView mTitleView;
    @BindView(R.id.qr_select_category_edit)
    TintTextView mRightView;
    @BindView(R.id.qr_select_category_rv)
    RecyclerView mRvView;
    @BindView(R.id.qr_categorylist_title)
    RelativeLayout mTitleRootLayout;


    /**
     * Backing list of the adapter in display order; loadCategories, setNewDataList and the re-sort
     * in onCategorySaved replace it outright rather than editing it.
     */
    private List<RowQRCategory> categories = new ArrayList<>();
    /**
     * Id of the selected category, always compared case-insensitively against row ids.
     */
    private String currentCategory;
    // 当前是否处于编辑模式
    private volatile boolean editing = false;
    // 当前是否处于拖动过程中
    private volatile boolean movingCategory = false;
    // 当前正在拖动的category
    private RowQRCategory draggedCategory = null;

    private CategoryAdapter adapter;
    private CategorySelectListener listener;
    private ItemTouchHelper itemTouchHelper;
    private QuickReplyMan.CategoryListener dataListener;

    public QRCategoryListView(Context context) {
        super(context);
        initView();
    }

    public QRCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QRCategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Records the new selection and redraws only that row, at adapter position plus one to step
     * over the add row; a null category leaves everything unchanged.
     */
    private void selectCategory(int position, RowQRCategory category) {
        if (category != null) {
            currentCategory = category.categoryId;
            adapter.notifyItemChanged(position + 1);
        }
    }

    /**
     * Drives the add row: with 25 categories the adapter shows 26 items including the add row,
     * with 26 it shows 26 items and no add row.
     */
    private boolean canAddCategory() {
        // 最多26个
        return categories.size() < 26;
    }

    /**
     * A null category opens the dialog to create one (from the add row); a row opens it to edit
     * that row. The created callback only passes a text to QuickReplyHelper.doNothing and does not
     * touch the list.
     */
    private void showEditDialog(RowQRCategory category) {
        CreateCategoryDialog dialog = new CreateCategoryDialog(getContext(), category, new CreateCategoryDialog.OnCategoryCreatedListener() {
            @Override
            public void onCreated(RowQRCategory newCate) {
                QuickReplyHelper.doNothing("newCate=" + newCate.name + "------" + newCate.order);
            }
        });
        dialog.show();
    }

    /**
     * Edit mode is the default until setup picks a mode from the given category id.
     */
    private int mode = MODE_EDIT;
    private static final int MODE_EDIT = 2;
    private static final int MODE_PICK = 1;

    /**
     * Does nothing if the state is unchanged. A full refresh is needed because every row's icons
     * and click handlers depend on editing, and the ItemTouchHelper is attached only while editing
     * (null detaches it), so rows can be dragged only then.
     */
    private void setEditing(boolean editing) {
        if (this.editing != editing) {
            this.editing = editing;
            adapter.notifyDataSetChanged();
            mTitleView.setText(this.editing ? R.string.edit_category : R.string.select_category);
            mRightView.setText(this.editing || mode == MODE_SELECT ? R.string.done : R.string.common_edit);
            itemTouchHelper.attachToRecyclerView(this.editing ? mRvView : null);
        }
    }

    /**
     * Runs on the main thread through ApplicationUtil.runOnMain, so the list swap and adapter
     * refresh happen together there. A null list becomes an empty one, and if the current
     * selection is no longer present it falls back to the first entry's id.
     */
    private void setNewDataList(final List<RowQRCategory> newDataList) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                categories = newDataList != null ? newDataList : new ArrayList<RowQRCategory>();
                boolean foundCurrentCategory = false;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).categoryId.equalsIgnoreCase(currentCategory)) {
                        foundCurrentCategory = true;
                        break;
                    }
                }
                if (!foundCurrentCategory) {
                    currentCategory = categories.get(0).categoryId;
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Appends the row. Only when the count crosses the limit (say 25 to 26) does the add row
     * vanish and every position shift, so a full refresh is posted; otherwise the caller reports
     * the insertion itself.
     */
    private void addCategory(RowQRCategory category) {
        int count = categories.size();
        categories.add(category);
        if (count < 26 && categories.size() >= 26) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Mirror of addCategory: going from 26 to 25 brings the add row back at position 0, so every
     * position shifts and a full refresh is posted.
     */
    private RowQRCategory removeCategoryAt(int position) {
        int count = categories.size();
        RowQRCategory removed = categories.remove(position);
        if (count >= 26 && categories.size() < 26) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return removed;
    }

    /**
     * Shows a confirmation dialog with the category name formatted into the tip text. On confirm
     * the category goes to QuickReplyMan.saveCategoryLocally. A failure shows a network-error or
     * generic toast; success does nothing here.
     */
    private void showDeleteDialog(final RowQRCategory category) {
        if (category != null) {
            String content = String.format(ApplicationUtil.getResString(R.string.delete_category_tip), category.name);
            new ConfirmDialogHelper().buildWithTitleRes(getContext(), R.string.delete_category, content, new ConfirmDialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    QuickReplyMan qrm = QuickReplyMan.getInstance(CurrentUser.getUserId());
                    qrm.saveCategoryLocally(category, new QuickReplyMan.ResultCallback<RowQRCategory>() {

                        @Override
                        public void onFailed(boolean netError) {
                            PopTipUtils.showShortToastRes(netError? R.string.net_err: R.string.fail);
                        }

                        @Override
                        public void onSuccess(RowQRCategory row) {
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * Called once a drag ends, after the list was already swapped into its new order. It finds the
     * dragged row by id and gives it an order between its new neighbours.
     */
    private void saveCategoryOrder(String draggedCategoryId) {
        if (TextUtils.isEmpty(draggedCategoryId)) {
            return;
        }
        RowQRCategory draggedVO = null;
        for (RowQRCategory cate : categories) {
            if (cate.categoryId.equalsIgnoreCase(draggedCategoryId)) {
                draggedVO = cate;
                break;
            }
        }
        if (draggedVO != null) {
            //计算需要修改的项的order值，将order设置为其前一项和后一项的平均值
            long prevOrder = 0;
            // Missing neighbours fall back to bounds: 0 before the first row and
            // QuickReplyHelper.maxOrder after the last.
            long nextOrder = QuickReplyHelper.maxOrder;
            int index = categories.indexOf(draggedVO);
            if (index > 0) {
                prevOrder = categories.get(index - 1).order;
            }
            if (index < categories.size() - 1) {
                nextOrder = categories.get(index + 1).order;
            }
            // Each bound is halved before adding so the sum cannot overflow a long; for example
            // prev 100 and next 201 give 50 + 100 = 150.
            long newOrder = prevOrder / 2 + nextOrder / 2;
            // A row moved to the top next to order 1 gives 0 + 0 = 0, so the value is raised to 1.
            newOrder = (newOrder < 1) ? 1 : newOrder;

            // A copy is saved so the row shown in the list keeps its old order until the save
            // succeeds.
            RowQRCategory newCategory = (RowQRCategory) QuickReplyHelper.copyRow(draggedVO);
            newCategory.order = newOrder;
            QuickReplyMan qrm = QuickReplyMan.getInstance(CurrentUser.getUserId());
            qrm.saveCategory(newCategory, new QuickReplyMan.ResultCallback<RowQRCategory>() {

                // The new order never reached the list, so sorting and redrawing puts the rows
                // back by their stored orders.
                @Override
                public void onFailed(boolean netError) {
                    // 刷新搞一下
                    QuickReplyHelper.sortCategories(categories);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(RowQRCategory newCate) {
                    // 刷新
                    for (RowQRCategory category : categories) {
                        if (category.categoryId.equalsIgnoreCase(newCate.categoryId)) {
                            category.order = newCate.order;
                            break;
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    for (RowQRCategory category : categories) {
                        sb.append(category.name + "---" + category.order + "\n");
                    }
                    QuickReplyHelper.doNothing(sb.toString());
                }
            });

        }
    }

    /**
     * Order matters: inflate attaches the layout to this view and returns it, so the bind finds
     * the views; the adapter must be set before loadCategories, whose callback notifies it.
     */
    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_qr_select_category_view, this);
        ButterKnife.bind(rootView);
        AppearanceHelper.applyFontScale(mTitleRootLayout, 1.0F);

        // One debounced listener serves both title buttons and dispatches on the clicked view's
        // id.
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                switch (v.getId()) {
                    case R.id.qr_select_category_back:
                        // Calls the host listener with no null check, so setup must have supplied
                        // one before the back button is pressed.
                        QRCategoryListView.this.listener.onCancel();
                        break;
                    case R.id.qr_select_category_edit:
                        // In edit mode the right button toggles editing; in select mode it looks
                        // up the row matching currentCategory and reports it.
                        if (mode == MODE_EDIT) {
                            setEditing(!editing);
                            break;
                        }
                        if (QRCategoryListView.this.listener != null) {
                            RowQRCategory category = null;
                            for (RowQRCategory c : categories) {
                                if (c.categoryId.equalsIgnoreCase(currentCategory)) {
                                    category = c;
                                    break;
                                }
                            }
                            QRCategoryListView.this.listener.onCategorySelected(category);
                        }
                        break;
                }
            }
        };
        mBackView.setOnClickListener(listener);
        mRightView.setOnClickListener(listener);

        adapter = new CategoryAdapter();
        mRvView.setAdapter(adapter);
        mRvView.addItemDecoration(new RoundedDividerDecoration());
        mRvView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Created but not attached here; setEditing attaches it to the list only while editing.
        itemTouchHelper = new ItemTouchHelper(new CategoryDragCallback());

        loadCategories();
    }

    /**
     * The result is applied on the main thread. An empty selection defaults to "defaultCategory",
     * the same id the adapter dims in edit mode. On failure the list is left as it was.
     */
    private void loadCategories() {
        QuickReplyMan qrm = QuickReplyMan.getInstance(CurrentUser.getUserId());
        qrm.queryCategories(new QuickReplyMan.ListCallback<RowQRCategory>() {
            @Override
            public void onSuccess(final List<RowQRCategory> rows) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        categories = rows;
                        if (TextUtils.isEmpty(currentCategory)) {
                            currentCategory = "defaultCategory";
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });

    }

    /**
     * Mode comes from the id: empty means edit mode, anything else means select mode. The title
     * and right button text set here are changed later by setEditing when editing is toggled.
     */
    public void setup(boolean readonly, String currentCategoryId,CategorySelectListener listener) {
        this.listener = listener;
        this.currentCategory = currentCategoryId;
        this.mode = TextUtils.isEmpty(currentCategoryId) ? MODE_EDIT : MODE_SELECT;
        mTitleView.setText(this.mode == MODE_EDIT ? R.string.edit_category : R.string.select_category);
        mRightView.setText(this.editing || mode == MODE_SELECT ? R.string.done : R.string.common_edit);
    }

    /**
     * Watching touches at the parent level sees the end of a drag whichever child held the touch.
     * ACTION_MASK removes the pointer index bits before comparing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL
                || (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            movingCategory = false;
            // The dragged row is cleared before saving, so a later UP or CANCEL in the same
            // gesture cannot save the order a second time.
            if (draggedCategory != null) {
                String draggedCategoryId = draggedCategory.categoryId;
                draggedCategory = null;
                saveCategoryOrder(draggedCategoryId);
            }
            QuickReplyHelper.doNothing("mIsMovingCategory =" + movingCategory);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The listener is created once and reused, so onDetachedFromWindow removes the same instance
     * that each attach registers.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dataListener == null) {
            dataListener = new QuickReplyMan.CategoryListener() {
                @Override
                public void onCategorySaved(RowQRCategory category) {
                    if (category != null) {
                        if (categories != null) {
                            for (int i = 0; i < categories.size(); i++) {
                                if (categories.get(i).categoryId.equalsIgnoreCase(category.categoryId)) {
                                    RowQRCategory oldItem = categories.remove(i);
                                    categories.add(i, category);
                                    // A changed order can move the row, so the list is re-sorted
                                    // and fully refreshed. Otherwise only this row is redrawn,
                                    // shifted by one when the add row is shown.
                                    if (oldItem.order != category.order) {
                                        categories = QuickReplyHelper.sortCategories(categories);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter.notifyItemChanged(canAddCategory() ? i + 1 : i);
                                    }
                                    return;
                                }
                            }
                        }
                        addCategory(category);
                        adapter.notifyItemInserted(categories.size());
                    }
                }

                @Override
                public void onCategoryDeleted(RowQRCategory category) {
                    if (category != null) {
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).categoryId.equalsIgnoreCase(category.categoryId)) {
                                RowQRCategory removed = removeCategoryAt(i);
                                if (TextUtils.isEmpty(currentCategory) || removed.categoryId.equalsIgnoreCase(currentCategory)) {
                                    selectCategory(0, categories.get(0));
                                }
                                adapter.notifyItemRemoved(i + 1);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onCategoriesChanged(List<RowQRCategory> categoryList) {
                    setNewDataList(categoryList);
                }
            };
        }
        QuickReplyMan qrm = QuickReplyMan.getInstance(CurrentUser.getUserId());
        qrm.addCategoryListener(dataListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QuickReplyMan qrm = QuickReplyMan.getInstance(CurrentUser.getUserId());
        qrm.removeCategoryListener(dataListener);
    }

    /**
     * Allows vertical dragging only; the swipe flags are 0, which is why onSwiped is empty.
     */
    private class CategoryDragCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // A move is accepted only while editing, so ItemTouchHelper calls onMoved only then.
            return editing;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // Rows below limit neither move nor take a move: with the add row these are positions
            // 0 and 1, without it position 0, so the first category stays first.
            final int limit = canAddCategory() ? 2 : 1; // 第一个是'+'
            if (editing && fromPos >= limit && toPos >= limit) {
                // To exclude the 'add category' item, from and to should reduce the distance of betweem
                final int from = fromPos - (canAddCategory() ? 1 : 0);
                final int to = toPos - (canAddCategory() ? 1 : 0);
                // Only the first step of a gesture records the dragged row; dispatchTouchEvent
                // clears movingCategory on UP or CANCEL so the next drag records afresh.
                if (!movingCategory) {
                    movingCategory = true;
                    if (from >= 0 && from < categories.size()) {
                        draggedCategory = categories.get(from);
                    }
                }
                // Swapping keeps the list in on-screen order, so saveCategoryOrder later reads the
                // dragged row's new neighbours.
                Collections.swap(categories, from, to);
                adapter.notifyItemMoved(fromPos, toPos);
                QuickReplyHelper.doNothing("onMoved category, from=" + from + ", to=" + to);
            }
        }
    }



    /**
     * Position 0 is the add row while canAddCategory holds; every other position is a category
     * row.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryBaseViewHolder> {

        private final static int TYPE_ADD = 0;
        private final static int TYPE_ITEM = 1;

        @NonNull
        @Override
        public CategoryBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_ADD) {
                View addItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_qr_catory_add_item, parent, false);
                return new AddViewHolder(addItemView);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_qr_catory_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryBaseViewHolder viewHolder, int position) {
            if (viewHolder instanceof CategoryViewHolder) {
                // The add row occupies position 0 while fewer than 26 categories exist, so one is
                // subtracted to get the list index.
                final int index = canAddCategory() ? viewHolder.getBindingAdapterPosition() - 1 : viewHolder.getBindingAdapterPosition();
                final RowQRCategory category = categories.get(index);
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
                categoryViewHolder.nameView.setText(category.name);

                // In edit mode the "defaultCategory" row is dimmed to alpha 50 and its delete,
                // edit and row clicks are cleared, so it cannot be deleted or edited from here.
                if (editing) {
                    categoryViewHolder.selectedIcon.setVisibility(View.GONE);
                    categoryViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                    categoryViewHolder.reorderIcon.setVisibility(View.VISIBLE);
                    categoryViewHolder.editIcon.setVisibility(View.VISIBLE);
                    if (category.categoryId.equalsIgnoreCase("defaultCategory")) {
                        categoryViewHolder.deleteIcon.setImageAlpha(50);
                        categoryViewHolder.reorderIcon.setImageAlpha(50);
                        categoryViewHolder.editIcon.setImageAlpha(50);
                        categoryViewHolder.deleteIcon.setOnClickListener(null);
                        categoryViewHolder.editIcon.setOnClickListener(null);
                        categoryViewHolder.rootView.setOnClickListener(null);
                    } else {
                        categoryViewHolder.deleteIcon.setImageAlpha(255);
                        categoryViewHolder.reorderIcon.setImageAlpha(255);
                        categoryViewHolder.editIcon.setImageAlpha(255);
                        DebouncedClickListener listener = new DebouncedClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                switch (v.getId()) {
                                    case R.id.category_item_delete:
                                        // index is fixed at bind time, and the row is read from
                                        // the list when the click happens.
                                        showDeleteDialog(categories.get(index));
                                        break;
                                    case R.id.qr_select_category_edit_icon:
                                        showEditDialog(categories.get(index));
                                        break;
                                }
                            }
                        };
                        categoryViewHolder.deleteIcon.setOnClickListener(listener);
                        categoryViewHolder.editIcon.setOnClickListener(listener);
                        categoryViewHolder.reorderIcon.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // A long press on the reorder icon starts a drag of this row
                                // through the shared ItemTouchHelper.
                                itemTouchHelper.startDrag(viewHolder);
                                return true;
                            }
                        });
                    }
                } else {
                    // Outside edit mode only the check mark of the current category shows. Tapping
                    // a row makes it current and redraws every row, so the old check mark
                    // disappears.
                    categoryViewHolder.deleteIcon.setVisibility(View.GONE);
                    categoryViewHolder.reorderIcon.setVisibility(View.GONE);
                    categoryViewHolder.editIcon.setVisibility(View.GONE);
                    categoryViewHolder.selectedIcon.setVisibility(category.categoryId.equalsIgnoreCase(currentCategory) ? View.VISIBLE : View.GONE);
                    categoryViewHolder.rootView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            currentCategory = categories.get(index).categoryId;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            } else if (viewHolder instanceof AddViewHolder) {
                AddViewHolder addViewHolder = (AddViewHolder) viewHolder;
                // The add row opens the dialog with null, which means create a new category.
                addViewHolder.rootView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        showEditDialog(null);
                    }
                });
            }
        }

        /**
         * With the add row the count is one more than the list, for example 10 categories give 11
         * items.
         */
        @Override
        public int getItemCount() {
            return canAddCategory() ? categories.size() + 1 : categories.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (canAddCategory() && position == 0) {
                return TYPE_ADD;
            }
            return TYPE_ITEM;
        }

        /**
         * rootView is assigned by each subclass constructor to the inflated item view.
         */
        public abstract class CategoryBaseViewHolder extends RecyclerView.ViewHolder {
            public View rootView;

            public CategoryBaseViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class AddViewHolder extends CategoryBaseViewHolder {
            public AddViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
            }
        }

        public class CategoryViewHolder extends CategoryBaseViewHolder {
            public TintImageView selectedIcon;
            public EmojiAppCompatTextView nameView;
            public ImageView deleteIcon, reorderIcon, editIcon;

            /**
             * The child views are looked up once per holder. In dark mode the edit and reorder
             * icons get a fixed colour filter.
             */
            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                selectedIcon = (TintImageView) itemView.findViewById(R.id.qr_select_category_selected_view);
                nameView = (EmojiAppCompatTextView) rootView.findViewById(R.id.qr_select_category_name_view);
                deleteIcon = (ImageView) rootView.findViewById(R.id.category_item_delete);
                editIcon = (ImageView) rootView.findViewById(R.id.qr_select_category_edit_icon);
                reorderIcon = (ImageView) rootView.findViewById(R.id.qr_select_category_reorder_icon);
                if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
                    editIcon.setColorFilter(0xffffffff);
                    reorderIcon.setColorFilter(0xffffffff);
                }
            }

        }

    }


}
