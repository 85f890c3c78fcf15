/*
 * Fills the paint view's shared popup layout with an entity's menu: when run, it adds one
 * horizontal row holding a delete item and a duplicate item. Each item gets a listener that keeps
 * this runnable, so the listener reaches the paint view and the entity through it. showPopupMenu
 * clears the layout's inner views, then runs this, so the row is rebuilt on every show. The layout
 * must already exist when run is called, because run adds to it directly.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.EntityView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.TextPaintView;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.lorrotor.utilities.BaseAndroidUtilities;

// 构建实体的长按菜单（删除、复制）
class EntityMenuRunnable implements Runnable {

    /**
     * Package-visible so the delete and duplicate listeners can read the paint view and the target
     * entity.
     */
    final PhotoPaintView photoPaintView;
    final EntityView entity;

    EntityMenuRunnable(PhotoPaintView photoPaintView, EntityView entity) {
        this.photoPaintView = photoPaintView;
        this.entity = entity;
    }

    @Override
    public void run() {
        LinearLayout linearLayout = new LinearLayout(photoPaintView.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView deleteView = new TextView(photoPaintView.getContext());
        deleteView.setGravity(Gravity.CENTER_VERTICAL);
        deleteView.setPadding(BaseAndroidUtilities.dp(16), 0, BaseAndroidUtilities.dp(14), 0);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        deleteView.setTag(0);
        deleteView.setText(R.string.delete);
        deleteView.setOnClickListener(new DeleteClickListener(this));
        linearLayout.addView(deleteView, LayoutParamsFactory.createLinearSize(-2, 48));

        boolean hasEdit = entity instanceof TextPaintView;

        TextView duplicateView = new TextView(photoPaintView.getContext());
        duplicateView.setGravity(Gravity.CENTER_VERTICAL);
        duplicateView.setPadding(BaseAndroidUtilities.dp(14), 0, BaseAndroidUtilities.dp(16), 0);
        duplicateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        duplicateView.setTag(2);
        duplicateView.setText(R.string.image_edit_duplicate);
        duplicateView.setOnClickListener(new DuplicateClickListener(this));
        linearLayout.addView(duplicateView, LayoutParamsFactory.createLinearSize(-2, 48));

        // The row's layout params only exist once it has been added, so they are read back
        // afterwards and set to wrap content in both directions.
        photoPaintView.actionBarPopupLayout.addView(linearLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.height = -2;
        linearLayout.setLayoutParams(layoutParams);
    }
}
