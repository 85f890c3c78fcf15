/*
 * Binds a folder type row in the selector list and keeps its select icon in step with the shared
 * SelectorCallback. bindData draws the head and label and always shows the icon. The icon's
 * selected state comes from canSelect. A click only redraws that state when the callback reports
 * the item as selected.
 */
package com.im.search.select.viewhoder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.search.select.SelectorCallback;
import com.im.search.select.bean.FolderTypeData;

public class FolderTypeViewHolder extends BaseViewHolder2<MultiItem<FolderTypeData>> {
    private final SelectorCallback selectController;
    protected ImageView selectIcon;
    protected HeadImageView headView;
    protected TextView nameView;

    public FolderTypeViewHolder(SelectorCallback selectController, ViewGroup viewGroup) {
        super(ViewUtils.inflateView(R.layout.key_select_item, viewGroup), true);
        this.selectController = selectController;
    }

    @Override
    public void bindData(int position, MultiItem<FolderTypeData> item) {
        FolderTypeData folderTypeData = data.getData();
        setThrottleDisabled(true);
        item.getData().loadHead(headView);
        // getResId is a string resource id, so setText(int) resolves it to text rather than
        // showing the number.
        nameView.setText(folderTypeData.getResId());
        selectIcon.setVisibility(View.VISIBLE);
        updateSelectState();
    }


    @Override
    public void dispatchClick(View v, MultiItem<FolderTypeData> item) {
        // Nothing changes on screen unless isSelected returns true for the item.
        if (selectController.isSelected(data.getData())) {
            updateSelectState();
        }
    }

    @Override
    public void initView(View view) {
        selectIcon = view.findViewById(R.id.select_iv);
        headView = view.findViewById(R.id.img_head);
        nameView = view.findViewById(R.id.name_tv);
    }

    private void updateSelectState() {
        // The icon's selected flag mirrors canSelect for the current item, not isSelected.
        selectIcon.setSelected(selectController.canSelect(data.getData()));
    }
}
