/*
 * Adapts a list of quick-reply categories to FlexTabLayout tabs. setCategories replaces the stored
 * list and records the category id at the given position as the selected id. It then builds one
 * CategoryItem per category from its name and id and hands the list to setDataList.
 */
package com.im.chat.qiuckreply.customui;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlenix.database.RowQRCategory;
import com.im.chat.qiuckreply.customui.customTab.FlexTabLayout;

import java.util.ArrayList;
import java.util.List;

public class QRTableLayout123 extends FlexTabLayout<QRTableLayout123.CategoryItem> {

    public class CategoryItem extends FlexTabLayout.TabItem {

        public CategoryItem(){
            super();
        }

    }

    private List<RowQRCategory> categories;

    public QRTableLayout123(Context context) {
        super(context);
    }

    public QRTableLayout123(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRTableLayout123(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setCategories(List<RowQRCategory> data, int position){
        List<RowQRCategory> list;
        // A null list is treated as empty, which leaves nothing selected.
        if(data == null){
            list = new ArrayList<>();
        } else {
            list = data;
        }
        categories = list;
        // A position past the end, e.g. 3 for a list of 3, selects nothing.
        selectedId = position < list.size() ? categories.get(position).categoryId : null;

        List dataList = new ArrayList();
        for (RowQRCategory category : list) {
            CategoryItem item = new CategoryItem();
            item.deletable = "defaultCategory".equalsIgnoreCase(category.getCategoryId());
            item.label = category.name;
            // Each tab keeps the category id in its keywordId field.
            item.keywordId = category.getCategoryId();
            dataList.add(item);
        }
        setDataList(dataList);
    }




}
