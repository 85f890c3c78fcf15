/*
 * Adapter for selectable contact search results. Every view type inflates the same vertical
 * contact layout. Each row's check box mirrors the item's selection through its selected state.
 */
package com.im.chat.chathistorycontent;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.adapter.BaseViewHolder2;
import com.im.search.ContactSelectableAdapter;
import com.im.search.SearchContactItem;
import com.im.search.select.viewhoder.SearchContactViewHolder;

public class ContactSearchAdapter extends ContactSelectableAdapter {
	
	@Override
	public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ContactViewHolder(createView(R.layout.layout_vertical_contact, parent));
	}
	
	protected class ContactViewHolder extends SearchContactViewHolder {
		
		public ContactViewHolder(View itemView) {
			super(itemView);
		}
		
		/**
		 * Only the check box's selected state is updated here, so a row redraws as picked or
		 * unpicked straight from item.isSelected() without other state changes.
		 */
		@Override
		protected void updateItemState(SearchContactItem item) {
			selectCheckBox.setSelected(item.isSelected());
		}
	}
}
