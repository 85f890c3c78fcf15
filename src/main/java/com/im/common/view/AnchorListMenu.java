/*
 * Builds, in code, a vertical rounded card of menu rows from a list of MenuItem2 entries and hands
 * it back through getView for the caller to place. The constructor builds the whole view at once:
 * buildMenu sets the card background and elevation, then createRow turns each entry into either a
 * text-and-icon row or a thick separator band. Every text row except the last carries a thin
 * bottom divider drawn as its background. setItems rebuilds only the rows inside the same card, so
 * the reference the caller got from getView stays valid.
 */
package com.im.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.setting.appearance.AppearanceHelper;

import java.util.List;

public class AnchorListMenu {

    private static final String TAG = "a";
    private LinearLayout menuLayout;
    private Context context;
    /**
     * Entries in display order, kept so setItems can replace them; a null list passed to the
     * constructor yields an empty card and an error log.
     */
    private List<MenuItem2> items;
    /**
     * Color resource for the thin divider under text rows; separator bands from createSeparator
     * use a fixed color instead.
     */
    @ColorRes
    private int separatorColor;


    public AnchorListMenu(@NonNull Context context, @NonNull List<MenuItem2> menuItems) {
        this(context, menuItems, R.color.anchor_list_menu_dialog_separator);
    }

    public AnchorListMenu(@NonNull Context context, @NonNull List<MenuItem2> menuItems, @ColorRes int separatorColor) {
        this.items = menuItems;
        this.context = context;
        this.separatorColor = separatorColor;
        buildMenu(context);
    }

    private void buildMenu(Context context) {
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_8));
        gradientDrawable.setColor(context.getResources().getColor(R.color.anchor_list_menu_dialog_bg));
        menuLayout.setBackground(gradientDrawable);
        // A translationZ of 8 pixels lifts the card so it casts a shadow over the content beneath
        // it.
        menuLayout.setTranslationZ(8f);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem2 menuItem = items.get(i);
                // isLast is true only for the final index; with three entries, only index 2 gets
                // no divider, so nothing is drawn under the bottom row.
                menuLayout.addView(createRow(menuLayout.getContext(), menuItem, i == items.size() - 1));
            }
        } else {
            LogUtils.error(TAG, "initView: error menuItems == null");
        }
    }

    private View createSeparator(Context context) {
        View separator = new View(context);
        separator.setBackgroundColor(context.getResources().getColor(R.color.anchor_list_menu_dialog_separator));
        // The band is a full-width plain view dp_10 tall with no click listener.
        separator.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.dp_10)));
        return separator;
    }

    private View createRow(Context context, MenuItem2 menuItem, boolean isLast) {
        // Only TYPE_ITEM yields a text row; any other itemType value, not just TYPE_SEPARATOR,
        // falls through to a separator band.
        if (menuItem.getItemType() == MenuItem2.TYPE_ITEM) {
            return createTextItem(context, menuItem, isLast);
        } else {
            return createSeparator(context);
        }
    }

    private Drawable createItemBackground(boolean isLast) {
        // LayerDrawable.setLayerGravity exists only from API 23 (M), so older devices and the last
        // row get a plain transparent background with no divider.
        if (isLast || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(context.getResources().getColor(R.color.transparent));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            return gradientDrawable;
        }
        GradientDrawable line = new GradientDrawable();
        // The line is dp_05 tall; BOTTOM gravity below pins it to the row's lower edge so it reads
        // as a divider under the row.
        line.setSize(100, context.getResources().getDimensionPixelSize(R.dimen.dp_05));
        line.setColor(context.getResources().getColor(separatorColor));
        LayerDrawable layerDrawable = new LayerDrawable(new GradientDrawable[]{line});
        layerDrawable.setLayerGravity(0, Gravity.BOTTOM);
        return layerDrawable;
    }

    private View createTextItem(Context context, MenuItem2 menuItem, boolean isLast) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp_16),
                context.getResources().getDimensionPixelSize(R.dimen.dp_14),
                context.getResources().getDimensionPixelSize(R.dimen.dp_16),
                context.getResources().getDimensionPixelSize(R.dimen.dp_14));
        TextView textView = new TextView(context);
        textView.setId(R.id.tv);
        // The sp_16 dimension is read already converted to pixels, so the size is given in
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_16));
        AppearanceHelper.applyFontScale(textView, 1f);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on a wrap-width title makes it take all spare width, which pushes the icon to
        // the row's right end.
        textViewParams.weight = 1;
        textViewParams. rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        textViewParams. gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textViewParams);
        textView.setText(menuItem.getTitle());
        textView.setTextColor(menuItem.getTextColor());
        linearLayout.addView(textView);

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.iv_menu);
        // A positive iconSize from setIconSize wins; zero (the default) or a negative value falls
        // back to dp_18, so iconSize 0 gives an 18dp square icon.
        int size = menuItem.iconSize > 0 ? menuItem.iconSize : context.getResources().getDimensionPixelSize(R.dimen.dp_18);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(size, size);
        ivParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(ivParams);
        // Every TYPE_ITEM entry needs a real drawable here; an item built with MenuItem2(int) and
        // never given setIconRes keeps resource id 0, which Resources cannot resolve.
        Drawable tintDrawable = context.getResources().getDrawable(menuItem.getIconRes());
        tintDrawable.setTint(menuItem.getIconTint());
        imageView.setImageDrawable(tintDrawable);
        linearLayout.addView(imageView);

        linearLayout.setBackground(createItemBackground(isLast));
        // A null listener leaves the row without a click handler.
        linearLayout.setOnClickListener(menuItem.getClickListener());
        return linearLayout;
    }

    public View getView() {
        return menuLayout;
    }


    /**
     * 按原菜单风格更新了菜单
     */
    public void setItems(@NonNull List<MenuItem2> menuItems) {
        // Despite @NonNull, null is tolerated and leaves the current rows as they are.
        if (menuItems == null) {
            return;
        }
        this.items = menuItems;

        // Rows are rebuilt from scratch, so views from the old list are discarded; the card
        // background and separatorColor stay as the constructor set them.
        menuLayout.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem2 menuItem = menuItems.get(i);
            menuLayout.addView(createRow(menuLayout.getContext(), menuItem, i == menuItems.size() - 1));
        }

    }

    /**
     * Plain description of one row; changes made after the menu is built appear only once setItems
     * rebuilds the rows.
     */
    public static class MenuItem2 {
        public static final int TYPE_SEPARATOR = 1;
        public static final int TYPE_ITEM = 0;
        private String title;
        @DrawableRes
        private int iconRes;
        private int iconTint;
        private View.OnClickListener clickListener;
        private int textColor;
        /**
         * Defaults to TYPE_ITEM, so the five-argument constructor always makes a text row.
         */
        private int itemType = TYPE_ITEM;
        /**
         * Icon edge in pixels; 0 means the dp_18 default.
         */
        private int iconSize;

        public MenuItem2(int itemType) {
            this.itemType = itemType;
        }

        public MenuItem2(@NonNull String title, int textColor, int iconTint, int iconRes, View.OnClickListener clickListener) {
            this.title = title;
            this.textColor = textColor;
            this.iconTint = iconTint;
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }


        public int getIconTint() {
            return iconTint;
        }

        public void setIconTint(final int iconTint) {
            this.iconTint = iconTint;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(final int iconRes) {
            this.iconRes = iconRes;
        }

        public void setIconSize(final int size) {
            this.iconSize = size;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(final String title) {
            this.title = title;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(final int textColor) {
            this.textColor = textColor;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(final int itemType) {
            this.itemType = itemType;
        }

        public void setClickListener(final View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
