/*
 * Maps a data list onto RecyclerView positions as an optional header row, the data rows and an
 * optional footer row, where each of those two rows is one vertical LinearLayout holding all views
 * added for it. Every data-changing method turns a data index into an adapter position by adding
 * getHeaderLayoutCount() before notifying. onCreateViewHolder reuses the header and footer
 * layouts, or inflates a row, wraps it in the subclass's holder type found by reflection and
 * routes its clicks back as data indexes. onBindViewHolder passes each data row's item to convert.
 */
package com.im.common.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a data list with one row layout, an optional header and footer row, item and
 * child click listeners and an edit mode flag. Subclasses bind a row in convert.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * getDefItemViewType must return values other than these two, or data rows would be treated as
     * header or footer.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000333;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Holds the list it was given, so edits made to it from outside reach the screen only after a
     * notify call.
     */
    protected List<T> mData;
    protected int mLayoutResId;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private RecyclerView recyclerView;
    private boolean editMode;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        // A null list becomes an empty one so later methods never check mData for null.
        this.mData = data == null ? new ArrayList<>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(@NonNull K helper, T item);

    // ---------------------------------------------------------------- data

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        // Null for an index outside the data, such as one not yet adjusted for the header.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(@NonNull T item) {
        mData.add(item);
        // With a header and four earlier items the new item has index 4 and adapter position 5.
        notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
    }

    public void addData(int position, @NonNull T item) {
        mData.add(position, item);
        // List.add throws for a position past the end, before any notify happens.
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void addData(@NonNull Collection<? extends T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start + getHeaderLayoutCount(), items.size());
        // A list cleared through getData() and refilled: the removed rows were never announced.
        if (mData.size() == items.size()) {
            notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        // Out-of-range indexes are ignored rather than thrown.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
    }

    /** Replaces the item at index and redraws that row. */
    public void setData(int index, @NonNull T item) {
        // List.set throws for an index outside the data.
        mData.set(index, item);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row so convert can read isEditMode for each.
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    // ---------------------------------------------------------------- header and footer

    public int addHeaderView(View header) {
        if (headerLayout == null) {
            // Created once, with the first header's context, and reused for all later headers.
            headerLayout = newLayout(header);
        }
        headerLayout.addView(header);
        // Only the first header adds a row; later ones join the existing row with no notify call.
        if (headerLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        // Index of the new view inside the header layout.
        return headerLayout.getChildCount() - 1;
    }

    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newLayout(footer);
        }
        footerLayout.addView(footer);
        if (footerLayout.getChildCount() == 1) {
            // getItemCount already counts the new footer, so this is its position: three items and
            // no header give a count of 4 and position 3.
            notifyItemInserted(getItemCount() - 1);
        }
        return footerLayout.getChildCount() - 1;
    }

    private LinearLayout newLayout(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView layout params because this layout itself becomes the holder's item view.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public int getHeaderLayoutCount() {
        // 0 or 1 however many header views were added.
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    @Nullable
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Nullable
    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // One header, three items and a footer give 5.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        // One header and three items map position 0 to the header, 1 to 3 to data indexes 0 to 2,
        // and 4 to the footer.
        if (position < headers) {
            return HEADER_VIEW;
        }
        int dataPosition = position - headers;
        if (dataPosition < mData.size()) {
            return getDefItemViewType(dataPosition);
        }
        return FOOTER_VIEW;
    }

    protected int getDefItemViewType(int position) {
        // The RecyclerView default, 0, for every data row.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        K holder;
        if (viewType == HEADER_VIEW) {
            // A view may have only one parent, so the shared layout is removed from any earlier
            // parent before a new holder takes it.
            detach(headerLayout);
            holder = createBaseViewHolder(headerLayout);
        } else if (viewType == FOOTER_VIEW) {
            detach(footerLayout);
            holder = createBaseViewHolder(footerLayout);
        } else {
            holder = onCreateDefViewHolder(parent, viewType);
            K row = holder;
            row.itemView.setOnClickListener(v -> {
                // Layout position minus the header is the data index; a holder not laid out
                // reports -1, which the check skips.
                int position = row.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        holder.setAdapter(this);
        return holder;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(mLayoutResId, parent));
    }

    protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
        // Not attached to the parent here; RecyclerView adds the view itself, while the parent
        // still supplies layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /**
     * A holder of the adapter's holder class K (found from the subclass's type arguments), built
     * through its (View) constructor, or (outer adapter, View) for an inner class; BaseViewHolder when
     * K is not found or is BaseViewHolder itself.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass(getClass());
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                // A non-static inner holder's constructor takes the outer instance first; this
                // adapter is passed as that instance.
                if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
                    Constructor<?> inner = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass(), View.class);
                    inner.setAccessible(true);
                    return (K) inner.newInstance(this, view);
                }
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (Exception e) {
                // Any reflection failure, such as a missing constructor, surfaces as
                // IllegalStateException carrying the cause.
                throw new IllegalStateException("Cannot create holder " + holderClass.getName(), e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    /**
     * Walks up from the runtime class and returns the first type argument of a generic superclass
     * that is a BaseViewHolder subclass, e.g. MyHolder for a class extending
     * BaseQuickAdapter<String, MyHolder>; type variables are not classes, so they are skipped and
     * the search moves up.
     */
    private static Class<?> findHolderClass(Class<?> type) {
        while (type != null && type != Object.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        // Header and footer rows carry their own views and have nothing to bind.
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            return;
        }
        // Subtracts the header row to get the data index for convert.
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }
}
