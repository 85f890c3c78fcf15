/*
 * Describes one fixed selector row for a folder type. A string key doubles as the item's data, a
 * drawable is used as its head image and a string resource gives its label. It reports the folder
 * type code and never disables selection.
 */
package com.im.search.select.bean;

import com.im.common.widget.imageview.HeadImageView;

public class FolderTypeData implements ISelectorViewData<String> {
    private final String key;
    private final int imgResId;
    private final int resId;

    public FolderTypeData(String tag, int img, int res) {
        this.key = tag;
        this.imgResId = img;
        resId = res;
    }

    public int getImgResId() {
        return imgResId;
    }

    @Override
    public String getKey() {
        return key;
    }

    public int getResId() {
        return resId;
    }


    @Override
    public int getType() {
        return TYPE_FOLDER_TYPE;
    }

    @Override
    public void loadHead(HeadImageView headImageView) {
        headImageView.setImageResource(imgResId);
    }

    @Override
    public String getData() {
        return key;
    }

    @Override
    public boolean isDisableSelect() {
        return false;
    }
}
