/*
 * Bottom bar of the picker that mirrors the current selection and confirms it. Its owner feeds it
 * through addContact and removeContact. Tapping the count label toggles an expanded list of picked
 * contacts over a shadow mask, and tapping the mask collapses it. A row's remove icon only reports
 * the contact through SelectionCallback.onRemove, so the row stays until the owner calls
 * removeContact. The next button hands a copy of the list to onConfirm, and the bar hides itself
 * while nothing is picked or while it is disabled.
 */
package com.im.contact.ui.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.ktx.RecyclerDataObserver;
import com.im.common.ktx.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.adapter.AbstractContactAdapter;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class ContactsSelectController extends FrameLayout {
    private final View shadowMask;
    private final RecyclerView selectedList;
    private SelectionCallback listener;
    private final SelectedAdapter selectedAdapter;

    public ContactsSelectController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_contacts_select_controller, this);
        shadowMask = findViewById(R.id.shadowMaskLayer);
        this.selectedList = findViewById(R.id.controllerSelected);
        final TextView countView = findViewById(R.id.tvCount);
        // One debounced listener serves the next button, the count label and the mask, told apart
        // by view id.
        DebouncedClickListener<?> clickListener = new DebouncedClickListener<Object>() {

            @Override
            protected void onSafeClick(View view) {
                final int id = view.getId();
                if (id == R.id.viewNext) {
                    // 获取每个 item 对应的联系人信息
                    if (listener != null) {
                        // A copy in pick order, so the receiver cannot change the adapter's list.
                        listener.onConfirm(new ArrayList<>(selectedAdapter.items));
                    }
                    return;
                }
                if (id == R.id.tvCount) {
                   // Toggles by the list's current visibility: hidden opens it, shown closes it.
                   setExpand(selectedList.getVisibility() != VISIBLE);
                } else if (id == R.id.shadowMaskLayer) {
                    setExpand(false);
                }
            }
        };
        
        findViewById(R.id.viewNext).setOnClickListener(clickListener);
        countView.setOnClickListener(clickListener);
        shadowMask.setOnClickListener(clickListener);
        // 初始化 RecyclerView
        selectedList.setLayoutManager(new LinearLayoutManager(context));
        // Remove taps in the list go out through dispatchRemove, not straight to removeItem.
        selectedAdapter = new SelectedAdapter(this::dispatchRemove);
        selectedList.setAdapter(selectedAdapter);
        // 禁用默认 Item 动画
        selectedList.setItemAnimator(null);

        // 监听数据变化，更新底部文案与显隐
        selectedAdapter.registerAdapterDataObserver(new RecyclerDataObserver() {
            @Override
            public void onChanged() {
                int count = selectedAdapter.getItemCount();
                String countText = getResources().getQuantityString(R.plurals.contacts_selected, count, count);
                countView.setText(countText);
                // Hides the whole bar when it is empty or disabled. An empty selection also
                // collapses the list, so it does not come back expanded when contacts are added
                // again.
                ViewUtils.setGoneAll(count == 0 || !ContactsSelectController.this.isEnabled(), ContactsSelectController.this);
                if (count == 0) {
                    setExpand(false);
                }
            }
        });
    }

    // ----------------------- Private Methods -----------------------
    
    private void dispatchRemove(ContactBean contactBean) {
        if (listener != null) {
            // Only reports the contact; the list changes when the owner calls removeContact.
            listener.onRemove(contactBean);
        }
    }

    private void setExpand(boolean expanded) {
        // The list and the mask are shown or hidden together.
        ViewUtils.setGoneAll(!expanded, selectedList, shadowMask);
    }

    // ----------------------- Public Methods -----------------------
    
    void addContact(ContactBean contact) {
        if (contact == null) {
            return;
        }
        // Null is ignored, and the adapter does not check for duplicates, so each contact should
        // be added once.
        selectedAdapter.addItem(contact);
    }

    void removeContact(ContactBean contact) {
        if (contact == null) {
            return;
        }
        selectedAdapter.removeItem(contact);
    }
    
    void setOnContactsSelectControlListener(SelectionCallback listener) {
        this.listener = listener;
    }

    // MARK: SelectedAdapter ----------------------------------------
    private static class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {

        /**
         * Picked contacts in the order they were added; onRemoveClick and the confirm handler also
         * read this list.
         */
        private final List<ContactBean> items = new ArrayList<>();
        private final CallbackUtils.Callback2<ContactBean> removeCallback;

        public SelectedAdapter(CallbackUtils.Callback2<ContactBean> remove) {
            this.removeCallback = remove;
        }

        // ----------------------- Override Methods -----------------------

        @NonNull
        @Override
        public SelectedViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_controller, parent, false);
            return new SelectedViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
            ContactBean contact = items.get(position);
            if (contact == null) {
                return;
            }
            // Only the last row is flagged, and bind hides its divider.
            holder.bind(contact, position == getItemCount() - 1);
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        // ----------------------- Private Methods -----------------------

        private void addItem(@NonNull ContactBean item) {
            items.add(item);
            // New contacts always go to the end, and only that position is announced.
            notifyItemInserted(items.size() - 1);
        }

        private void removeItem(@NonNull ContactBean item) {
            int position = -1;
            for (int i = 0; i < items.size(); i++) {
                // Matched by contact id rather than by object, so a different ContactBean for the
                // same contact still removes the first matching row; no match does nothing.
                if (items.get(i).getContactIdL() == item.getContactIdL()) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                return;
            }
            items.remove(position);
            notifyItemRemoved(position);
        }
        
        // MARK: private ------------------------------------------------------
        private class SelectedViewHolder extends RecyclerView.ViewHolder {
            private final HeadImageView headView;
            private final TextView nameView;
            private final TextView descView;
            private final View lineView;
            
            // ----------------------- instances -----------------------
            private SelectedViewHolder(@NonNull View itemView) {
                super(itemView);
                headView = itemView.findViewById(R.id.contacts_item_head);
                nameView = itemView.findViewById(R.id.contacts_item_name);
                descView = itemView.findViewById(R.id.contacts_item_desc);
                lineView = itemView.findViewById(com.dorlalor.im.R.id.line);
                // 点击删除按钮，通知移除对应联系人
                itemView.findViewById(R.id.removeIcon).setOnClickListener(this::onRemoveClick);
            }
            // ----------------------- Private Methods -----------------------

            private void bind(ContactBean contact, boolean isLast) {
                // Binds head, name and description for the current user, with the last-seen flag
                // off.
                AbstractContactAdapter.bindItem(headView, nameView, descView, CurrentUser.getUserId(), contact, itemView.getParent(), false);
                ViewUtils.setGoneAll(isLast, lineView);
            }

            private void onRemoveClick(View v) {
                int position = getAbsoluteAdapterPosition();
                // The position is read from the holder at tap time, so it follows rows shifted by
                // earlier removals.
                ContactBean contact = items.get(position);
                if (contact == null) {
                    return;
                }
                removeCallback.onCallBack(contact);
            }
            
        }
        
    }

    // MARK: SelectionCallback ------------------------------------------
    
    public interface SelectionCallback {

        /**
         * Receives a copy of the picked contacts when the next button is tapped.
         */
        void onConfirm(@NonNull List<ContactBean> selected);
        
        /**
         * Called when a row's remove icon is tapped; the owner decides whether to call
         * removeContact.
         */
        void onRemove(@NonNull ContactBean contact);
    }
}
