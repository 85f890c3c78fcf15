/*
 * Shows a bottom sheet listing tappable text rows, one per Item, in a RecyclerView. Tapping a row
 * runs that Item's callback with its value and then dismisses the dialog. A Builder collects the
 * items, cancel color, padding and hide-cancel flag and hands them to the dialog before it is
 * shown. Cancel settings are applied in two stages: setupCancel only stores them while no view
 * exists, and onCreate calls it again after inflation so they reach the cancel TextView.
 * setSelectedIndex marks one row with a theme-tinted selection icon and refreshes the list if it
 * already exists.
 */
package com.im.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.setting.appearance.AppearanceManager;

import java.util.ArrayList;
import java.util.List;

public class BottomItemDialog extends BottomDialog {

    private final List<Item> items = new ArrayList<>();

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private TextView cancelView;
    private int cancelTextColor;
    private boolean hideCancel;

    /**
     * -1 means no row is selected; bindData compares this with each position, so any index outside
     * the list marks nothing.
     */
    private int selectedIndex = -1;

    /**
     * Cached lazily by getDefaultTextColor, where 0 means not yet resolved.
     */
    private int defaultTextColor;

    /**
     * Horizontal padding in pixels for every row; it must be set before rows are created, because
     * createItemView reads it then.
     */
    private int itemPadding;

    protected BottomItemDialog(@NonNull Context context) {
        super(context);
    }

    protected BottomItemDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomItemDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private final List<Item> items = new ArrayList<>();
        private int cancelColor;
        private final Context context;
        private boolean hideCancel;
        private int padding;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(int value, String text, CallbackUtils.Callback2<Integer> callback) {
            return add(new Item(value, text, callback));
        }

        public Builder add(Item item) {
            items.add(item);
            return this;
        }

        /**
         * The items are added to the dialog's own list, so later Builder.add calls don't change a
         * dialog already created. setupCancel runs while cancelView is still null, so here it only
         * records the values for onCreate. Padding defaults to 0, which gives rows no horizontal
         * padding.
         */
        public BottomItemDialog create() {
            BottomItemDialog dialog = new BottomItemDialog(context);
            dialog.items.addAll(items);
            dialog.setupCancel(hideCancel, cancelColor);
            dialog.itemPadding = padding;
            return dialog;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setHideCancel(boolean hide) {
            this.hideCancel = hide;
            return this;
        }

        /**
         * Each call builds and shows a new dialog.
         */
        public void show7() {
            create().show();
        }
    }

    public static class Item {
        private final int value;
        private final String text;
        private final int textRes;
        private int textColor;
        @DrawableRes
        private final int iconRes;
        private final CallbackUtils.Callback2<Integer> callback;
        /**
         * Applied to the row text in bindData; rows stay centered unless setGravity is called.
         */
        private int gravity = Gravity.CENTER;

        // -1 means the dialog's default text color is used
        public Item(int value, String text, CallbackUtils.Callback2<Integer> callback) {
            this(value, text, -1, callback);
        }

        public Item(int value, int textRes, CallbackUtils.Callback2<Integer> callback) {
            this(value, textRes ,-1, callback);
        }

        public Item(int value, String text, @ColorInt int defaultValueColor, CallbackUtils.Callback2<Integer> callback) {
            this(value, text, defaultValueColor, 0, callback);
        }

        public Item(int value, int textRes, @ColorInt int defaultValueColor, CallbackUtils.Callback2<Integer> callback) {
            this(value, textRes, defaultValueColor, 0, callback);
        }


        /**
         * Passing textRes 0 makes bindData fall back to the String text.
         */
        public Item(int value, String text, @ColorInt int defaultValueColor, @DrawableRes int icon, CallbackUtils.Callback2<Integer> callback) {
            this(value, text, 0,defaultValueColor, icon, callback);
        }

        /**
         * text is left null, so bindData relies on textRes being non-zero.
         */
        public Item(int value, int textRes, @ColorInt int defaultValueColor, @DrawableRes int icon, CallbackUtils.Callback2<Integer> callback) {
            this(value, null, textRes, defaultValueColor, icon, callback);
        }

        /**
         * An icon of 0 means the row gets no leading drawable.
         */
        public Item(int value, String text, int textRes, @ColorInt int defaultValueColor, @DrawableRes int icon, CallbackUtils.Callback2<Integer> callback) {
            this.value = value;
            this.text = text;
            this.textRes = textRes;
            this.textColor = defaultValueColor;
            this.iconRes = icon;
            this.callback = callback;
        }


        /**
         * A null callback makes this a no-op, but handleItemClick still dismisses the dialog
         * afterwards.
         */
        public void performClick() {
            if (callback != null) {
                callback.onCallBack(value);
            }

        }

        public Item setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Item setTextColor(int color) {
            this.textColor = color;
            return this;
        }
    }

    /**
     * Each row is a single text view; bindData draws the item icon and selection marker as
     * compound drawables on it. The size is applied as pixels because getDimensionPixelSize has
     * already converted the dimension.
     */
    private View createItemView(ViewGroup parent) {
        Context context = parent.getContext();
        EmojiAppCompatTextView textView = new EmojiAppCompatTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_18));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_dialog_click_selector_rect);

        int paddingVertical = context.getResources().getDimensionPixelOffset(R.dimen.dp_18);
        textView.setPadding(itemPadding, paddingVertical, itemPadding, paddingVertical);
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * A color that resolves to 0 would just be looked up again on each call.
     */
    private int getDefaultTextColor() {
        if (defaultTextColor == 0) {
            defaultTextColor = ContextCompat.getColor(getContext(), R.color.title_font_main);
        }
        return defaultTextColor;
    }

    private Drawable selectIcon;

    /**
     * The drawable is loaded and tinted with the theme color once, then shared by every selected
     * row. If loading returns null, nothing is cached and the next call tries again.
     */
    private Drawable getSelectIcon() {
        if (selectIcon != null) {
            return selectIcon;
        }
        Drawable select = ContextCompat.getDrawable(getContext(), R.drawable.select_icon);
        if (select != null) {
            select.setTint(AppearanceManager.getThemeColor());
        }
        selectIcon = select;
        return select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_bottom_item_layout);

        recyclerView = findViewById(com.dorlalor.im.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<Item>() {
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SimpleViewHolder<Item>(createItemView(parent)) {
                    @Override
                    public void bindData(int position, Item item) {
                        // Every visual attribute is set on each bind because holders are recycled.
                        // For example, when a row has neither an icon nor the selection, its
                        // compound drawables are cleared, so a marker left from an earlier binding
                        // can't persist.
                        TextView textView = (TextView) itemView;
                        // -1 picks the dialog default; any other value, including 0, is used as
                        // given.
                        if (item.textColor == -1) {
                            textView.setTextColor(getDefaultTextColor());
                        } else {
                            textView.setTextColor(item.textColor);
                        }

                        // A non-zero textRes takes priority over text.
                        if (item.textRes != 0) {
                            textView.setText(item.textRes);
                        } else {
                            textView.setText(item.text);
                        }

                        // The item icon sits on the left and the selection icon on the right. An
                        // item with iconRes whose position equals selectedIndex shows both, with
                        // 18dp between icon and text.
                        if (item.iconRes != 0) {
                            textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.dp_18));
                            if (selectedIndex == position) {
                                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), item.iconRes),null,getSelectIcon(), null);
                            } else {
                                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), item.iconRes),null,null, null);
                            }
                        } else if (selectedIndex == position) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null,getSelectIcon(), null);
                        } else {
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }


                        textView.setGravity(item.gravity);
                        // The listener is replaced on each bind, so it always refers to the item
                        // now bound at this position.
                        itemView.setOnClickListener((view) -> handleItemClick(item, view));
                    }

                    // The callback runs before the dialog closes.
                    private void handleItemClick(Item item, View view) {
                        item.performClick();
                        dismiss();
                    }
                };
            }
        });

        // The Builder filled items before show, so the list is complete when onCreate hands it to
        // the adapter.
        adapter.setData2(items);

        cancelView = findViewById(R.id.cancel_tv);
        // Now that cancelView exists, this second call applies the stored values. The first call
        // already replaced a 0 color with the default, so the color used here is non-zero.
        setupCancel(hideCancel, cancelTextColor);
    }


    /**
     * With no view yet, a 0 color is replaced by the default text color and both values are
     * stored. With a view, the color is applied directly. A hidden cancel view still gets its
     * click listener.
     */
    private void setupCancel(boolean hideCancel, int cancelColor) {
        if (cancelView == null) {
            if (cancelColor == 0) {
                cancelTextColor = getDefaultTextColor();
            } else {
                cancelTextColor = cancelColor;
            }
            this.hideCancel = hideCancel;
        } else {
            if (hideCancel) {
                cancelView.setVisibility(View.GONE);
            } else {
                cancelView.setTextColor(cancelColor);
            }
            cancelView.setOnClickListener((view) -> onCancelClick(view));
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Setting the same index again skips the refresh. Before onCreate the adapter is null, so the
     * value is only stored and is used at the first bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) return;
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            adapter.refreshSafely();
        }
    }
}
