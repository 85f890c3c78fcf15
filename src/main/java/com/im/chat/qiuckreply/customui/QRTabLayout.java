/*
 * Draws the quick-reply category tabs above a pager and adds an edit mode where tabs can be
 * reordered by dragging or deleted. setData applies categories on the main thread, keeps the
 * selected category by id and moves the pager to it. In edit mode an ItemTouchHelper swaps items
 * as the finger moves, and a long press marks the start of a drag. When the touch ends,
 * dispatchTouchEvent passes the dragged category's id to onCategoryMoved, which gives it an order
 * between its new neighbours and saves it. The category whose id is "defaultCategory" cannot be
 * moved, shows no delete icon and does not shake.
 */
package com.im.chat.qiuckreply.customui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.database.RowQRCategory;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.common.view.BaseIndicator;
import com.im.common.view.tintview.TintSelectTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QRTabLayout extends BaseIndicator<RowQRCategory> {

    //==============ItemAdapter
    class CategoryAdapter extends ItemAdapter<RowQRCategory> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(createView(R.layout.quick_reply_category_item_layout, parent));
        }

        @Override
        public void onItemClick(int position, View itemView, RowQRCategory data) {
            // In edit mode a tap acts only on the delete icon; taps on the tab itself are
            // consumed, so the selection does not change.
            if (editing) {
                if (itemView.getId() == R.id.del_view) {
                    if (data == null) return;
                    String message = String.format(ApplicationUtil.getResString(R.string.delete_category_tip), data.name);
                    ConfirmDialogHelper dialogHelper = new ConfirmDialogHelper();
                    // After the user confirms, the row is passed to saveCategoryLocally. Only a
                    // failure gets feedback: a network message when login is needed, a generic one
                    // otherwise.
                    dialogHelper.buildWithTitleRes(getContext(), R.string.delete_category, message, () -> {
                        QuickReplyMan.getInstance(CurrentUser.getUserId()).saveCategoryLocally(data, new QuickReplyMan.ResultCallback<RowQRCategory>() {
                            @Override
                            public void onFailed(boolean needLogin) {
                                PopTipUtils.showShortToastRes(needLogin ? R.string.net_err : R.string.fail);
                            }
                            @Override
                            public void onSuccess(RowQRCategory category) {
                            }
                        });
                    }).show();
                }
                return;
            }
            // Tapping the tab that is already selected does nothing, so the pager is not reset.
            if (getData() == null || getData().indexOf(selectedItem) == position)
                return;
            super.onItemClick(position, itemView, data);
        }

        @Override
        public void onItemLongClick(int position, View itemView, RowQRCategory data) {
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }
    }


    //==============ItemHolder
    class CategoryViewHolder extends ItemHolder<RowQRCategory> {
        TintSelectTextView nameView;
        ImageView deleteView;
        View dividerView;
        View targetView;
        View topContainer;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The shake step in pixels comes from dp_2, and the rotation uses half of it. For
            // example, an offset of 4 gives rotations 2, 0, -2, 0 and vertical shifts 0, 4, 0, -4.
            shakeOffset = ApplicationUtil.getDimenPx(R.dimen.dp_2);
            rotations = new int[]{shakeOffset / 2, 0, -shakeOffset / 2, 0};
            translations = new int[]{0, shakeOffset, 0, -shakeOffset};
        }

        @Override
        public void refresh() {
            super.refresh();
            updateSelection();
        }

        @Override
        public void updateSelection() {
            String selectedId = selectedItem.getCategoryId();
            // The underline shows only for the selected tab and is hidden while the strip scrolls;
            // the text's selected state ignores scrolling.
            if (!isScrolling() && TextUtils.equals(data.getCategoryId(), selectedId)) {
                //选中的情况
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            nameView.setSelected(TextUtils.equals(data.getCategoryId(), selectedId));
        }

        @Override
        public void bindData(int position, RowQRCategory data) {
            nameView.setText(this.data.name);
            updateSelection();
            // The delete icon appears only in edit mode and never on the default category.
            deleteView.setVisibility(editing && canMove(this.data) ? View.VISIBLE : View.GONE);
            if (editing) {
                // Each rebind in edit mode starts a new shake loop from step 0.
                shakeAnimate(topContainer, 0);
            }
        }

        // Offsets for the shake animation shown in edit mode
        int shakeOffset;
        int[] rotations;
        int[] translations;


        /**
         * Runs one 70 ms step toward rotations[index] and translations[index], with the index
         * wrapping modulo 4. The end callback starts the next step, so the loop repeats until edit
         * mode ends or the item cannot move; at that point the view is set flat again. A cancelled
         * step also resets the view.
         */
        public void shakeAnimate(final View view, final int index) {
            if (!editing || !canMove(this.data)) {
                view.setRotation(0);
                view.setY(0);
                return;
            }
            view.animate().rotation(rotations[index % rotations.length]).y(translations[index % translations.length]).setDuration(70).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shakeAnimate(view, index + 1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setRotation(0);
                    view.setY(0);
                }
            });
        }


        @Override
        public void initView(View itemView) {
            nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
            deleteView = itemView.findViewById(R.id.del_view);
            dividerView = itemView.findViewById(com.dorlalor.im.R.id.line);
            targetView = itemView.findViewById(R.id.target_view);
            topContainer = itemView.findViewById(R.id.top_container);
            targetView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            dividerView.setBackgroundColor(AppearanceManager.getThemeColor());
            targetView.setOnLongClickListener(v -> {
                // A long press on a movable tab in edit mode sets isMoving, which lets onMoved
                // record which item is being dragged; returning true consumes the press.
                return startMoving(v);
            });
        }

        private boolean startMoving(View v) {
            if (editing && canMove((RowQRCategory) data)) {
                isMoving = true;
                QuickReplyHelper.doNothing("mIsMovingItem =" + isMoving);
                return true;
            }
            return false;
        }
    }


    @Override
    public int getIndicatorTarget() {
        return R.id.target_view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lifting the finger or cancelling the gesture ends a drag. The recorded item is cleared
        // first, so a later up event will not save it again, and then its order is recomputed and
        // saved.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL ||
                (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            isMoving = false;
            if (movingItem != null) {
                final String key = movingItem.categoryId;
                movingItem = null;
                onCategoryMoved(key);
            }
            QuickReplyHelper.doNothing("mIsMovingItem =" + isMoving);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives the moved category an order halfway between its new neighbours, finding it by id in
     * the already-swapped list. With neighbours at 100 and 300 the new order is 50 + 150 = 200. At
     * the head the lower bound is 0, and at the tail the upper bound is QuickReplyHelper.maxOrder.
     * Halving each side before adding keeps the sum from overflowing a long.
     */
    private void onCategoryMoved(String key) {
        QuickReplyHelper.doNothing("handleMoved, cateId =" + key);
        List<RowQRCategory> list = adapter.getData();
        if (list == null || key == null) return;
        int index = -1;
        RowQRCategory cat = null;
        for (int i = 0; i < list.size(); i++) {
            cat = list.get(i);
            if (cat.categoryId.equalsIgnoreCase(key)) {
                index = i;
                break;
            }
        }
        // If no row has that id, for example because the list was replaced during the drag,
        // nothing is saved.
        if (index < 0 || index >= list.size()) return;
        long min = 0L;
        long max = QuickReplyHelper.maxOrder;
        if (index > 0) {
            min = list.get(index - 1).order;
        }
        if (index < list.size() - 1) {
            max = list.get(index + 1).order;
        }
        // The new order goes on the row returned by copyRow, and that row is saved instead of the
        // list entry.
        RowQRCategory newCat = (RowQRCategory) QuickReplyHelper.copyRow(cat);
        newCat.order = (min / 2 + max / 2);
        // Orders stay at least 1: neighbours at 0 and 1 give 0 + 0 = 0, which becomes 1.
        if (newCat.order < 1) {
            newCat.order = 1;
        }
        QuickReplyMan.getInstance(CurrentUser.getUserId()).saveCategory(newCat, new QuickReplyMan.ResultCallback<RowQRCategory>() {
            @Override
            public void onFailed(boolean needLogin) {
                //恢复到原来的顺序
                List<RowQRCategory> list = new ArrayList<>();
                // On failure the adapter's current list is copied, re-sorted with
                // QuickReplyHelper.sortCategories and reapplied through setData.
                if (adapter.getData() != null) {
                    list.addAll(adapter.getData());
                }
                List<RowQRCategory> dataList = QuickReplyHelper.sortCategories(list);
                setData(dataList);
                PopTipUtils.showShortToastRes(needLogin ? R.string.net_err : R.string.fail);
            }

            @Override
            public void onSuccess(RowQRCategory category) {
            }
        });
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public interface TabListener {
        void onEditModeChanged(boolean edit);

        void onMoveComplete();
    }


    /**
     * Read by animation callbacks, adapter binds and the touch callbacks; the touch helper is
     * attached only while this is true.
     */
    volatile boolean editing = false;
    private TabListener tabListener;
    private boolean isMoving = false;
    /**
     * The category under the finger, captured at the first swap of a drag that began with a long
     * press and cleared when the touch ends.
     */
    private RowQRCategory movingItem;

    public boolean isEditMode() {
        return editing;
    }

    /**
     * Switching modes attaches or detaches the touch helper and rebinds every tab, so delete icons
     * and shaking start or stop. Leaving edit mode also scrolls the strip back to the pager's
     * current page.
     */
    public void setEditMode(boolean edit) {
        if (editing != edit) {
            editing = edit;
            if (edit) {
                itemTouchHelper.attachToRecyclerView(recyclerView);
            } else {
                itemTouchHelper.attachToRecyclerView(null);
            }
            adapter.notifyDataSetChanged();
            if (!editing) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(viewPager.getCurrentItem(), 0);
            }
            if (tabListener != null) {
                tabListener.onEditModeChanged(editing);
            }
        }
    }

    private ItemTouchHelper itemTouchHelper;

    private void initTouchHelper() {
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
                CategoryViewHolder currentHolder = (CategoryViewHolder) current;
                if (editing && canMove((RowQRCategory) currentHolder.getBoundData())) {
                    return true;
                } else {
                    return false;
                }
            }


            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                CategoryViewHolder targetHolder = (CategoryViewHolder) target;
                if (editing && canMove((RowQRCategory) targetHolder.getBoundData())) {
                    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                    if (isMoving && movingItem == null) {
                        // Recorded once per drag, at its first swap, so later swaps keep the
                        // original item while positions change.
                        movingItem = adapter.getData().get(fromPos);
                    }
                    Collections.swap(adapter.getData(), fromPos, toPos);
                    adapter.notifyItemMoved(fromPos, toPos);
                    QuickReplyHelper.doNothing("onModed, from=" + fromPos + ", to=" + toPos);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                QuickReplyHelper.doNothing("onSwiped, direction=" + direction);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drags run horizontally only, and swipe flags of 0 turn off swipe-to-dismiss.
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }
        });
    }

    /**
     * The default category, matched by id ignoring case, stays fixed; null rows also count as
     * unmovable.
     */
    private boolean canMove(RowQRCategory data) {
        if (data == null) return false;
        if ("defaultCategory".equalsIgnoreCase(data.categoryId)) {
            return false;
        }
        return true;
    }

    public QRTabLayout(Context context) {
        super(context);
        initView();
    }

    public QRTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QRTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors run this, so the touch helper exists before setEditMode attaches it.
     */
    private void initView() {
        initTouchHelper();
        setIndicatorColor(AppearanceManager.getThemeColor());
    }

    @Override
    public BaseIndicator<RowQRCategory>.ItemAdapter<RowQRCategory> getDataAdapter() {
        return new CategoryAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Any thread may call this; when called off the main thread, the update is posted to the main
     * thread.
     */
    public void setData(List<RowQRCategory> dataList) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            applyData(dataList);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    applyData(dataList);
                }
            });
        }
    }

    private void applyData(List<RowQRCategory> dataList) {
        adapter.setData(dataList);
        int index = 0;
        // When nothing is selected yet, the first item becomes selected.
        if (selectedItem == null) {
            //默认选中第一个
            index = 0;
            selectedItem = adapter.getItem(index);
        } else {
            // Otherwise the selection moves to the new row with the same id, so a freshly loaded
            // object still matches. If no id matches, index stays 0 while selectedItem keeps the
            // old row.
            for (int i = 0; i < dataList.size(); i++) {
                RowQRCategory category = dataList.get(i);
                if (category.categoryId.equalsIgnoreCase(selectedItem.categoryId)) {
                    selectedItem = category;
                    index = i;
                }

            }
        }
        // Jumps without animation. The strip follows only outside edit mode, so a drag in progress
        // is not scrolled away.
        viewPager.setCurrentItem(index, false);
        if (!editing) {
            recyclerView.scrollToPosition(index);
        }
    }
}
