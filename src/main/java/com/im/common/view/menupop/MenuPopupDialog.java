/*
 * Full-screen transparent dialog that shows a white card of menu sections beside an anchor view.
 * Each section is a title followed by rows built for its menu type: icon rows for ListMenu,
 * single-choice check rows for IndexMenu, and direction-toggling sort rows for ToggleMenu.
 * showAsAnchor stores an anchor point in location. Every layout of the card then calls
 * updateContainerOffset, which moves location left by the card's width, and alignContainer moves
 * the card there. A tap on a row reports to that menu's listener and dismisses; a tap elsewhere in
 * the container also dismisses.
 */
package com.im.common.view.menupop;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;

import app.label.IconRes;
import app.label.LabeledCode;
import app.label.TitleRes;
import app.menu.IndexMenu;
import app.menu.ListMenu;
import app.menu.Menu2;
import app.menu.ToggleMenu;
import app.util.ScreenUtil;

import java.util.List;

public class MenuPopupDialog extends Dialog {
    private final String TAG = MenuPopupDialog.class.getSimpleName();
    private final Context context;
    private final List<Menu2<?>> items;
    /**
     * Target left and top of the card: x starts at the anchor's center and is then reduced by the
     * card's width.
     */
    private final int[] location = new int[2];
    private RootContainer container;
    /**
     * The visible sort icon, shared by every ToggleMenu section in this dialog.
     */
    private View selectedView = null;

    public MenuPopupDialog(Context context, @NonNull List<Menu2<?>> items) {
        super(context);
        this.context = context;
        this.items = items;
        setupContainer(context);
    }

    private void setupContainer(Context context) {
        container = new RootContainer(context);

        container.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });

        final ViewGroup sectionGroup = container.getContentLayout();
        final int dp_14 = context.getResources().getDimensionPixelSize(R.dimen.dp_14);
        for (int i = 0; i < items.size(); i++) {
            // The first section has no top margin; each later one is set 14dp below the previous.
            sectionGroup.addView(createSectionView(i != 0 ? dp_14 : 0, items.get(i)));
        }

        // The window fills the screen with a transparent background, so only the card shows and
        // the container can catch taps anywhere.
        StatusBarUtils.makeWindowStatusBarTransparent(getWindow());
        setContentView(container);
        final Drawable colorDrawable = new GradientDrawable();
        ((GradientDrawable)colorDrawable).setColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs from the card's onLayout, so the position is recomputed after each layout pass.
        container.setRootLayoutListener(() -> updateContainerOffset(sectionGroup));
    }

    // 内容宽度变化时，重新计算向左的偏移（先抵消上次的宽度）
    private void updateContainerOffset(ViewGroup sectionGroup) {
        // The tag holds the width already subtracted from location[0], which lets a new width
        // replace the old one. Example: anchor center 900 and width 600 give 300, with tag 600. A
        // later width of 500 gives 300-500+600=400, with tag 500. An unchanged width skips this
        // step, so repeated layouts do not keep shifting the card.
        if (sectionGroup.getTag() == null || (int) sectionGroup.getTag() != sectionGroup.getMeasuredWidth()) {
            int alreadyOffset = sectionGroup.getTag() instanceof Integer ? (int) sectionGroup.getTag() : 0;
            location[0] = location[0] - sectionGroup.getMeasuredWidth() + alreadyOffset;
            sectionGroup.setTag(sectionGroup.getMeasuredWidth());
        }
        // Re-applied on every layout, because a layout pass puts the card back at its FrameLayout
        // position and drops earlier offsets.
        alignContainer();
    }

    // 绘制带描述的条目
    private void addIconItems(ListMenu menuItems, LinearLayout parent, Resources resources) {
        final int dp_12 = resources.getDimensionPixelSize(R.dimen.dp_12);
        for (int i = 0; i < menuItems.getOptions().size(); i++) {
            final LabeledCode item = menuItems.getOptions().get(i);
            // 左右布局
            LinearLayout horizontalLayout = new LinearLayout(context);
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
            horizontalLayout.setLayoutParams(layoutParams);
            horizontalLayout.setPadding(0, dp_12, 0, dp_12);

            // 添加前缀图标
            if (item.getCode() != -1) {
                // A code of -1 means no icon. Any other code is used directly as the icon's
                // background drawable resource.
                final View leftImageView = new View(context);
                final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(resources.getDimensionPixelSize(R.dimen.dp_19),
                        resources.getDimensionPixelSize(R.dimen.dp_19));
                margin.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_18);
                leftImageView.setLayoutParams(margin);
                leftImageView.setBackgroundResource(item.getCode());
                horizontalLayout.addView(leftImageView);
            }

            // 添加描述
            final TextView descView = new TextView(context);
            descView.setText(item.getTitleRes());
            descView.setTextColor(resources.getColor(R.color.title_font_main));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_16));
            descView.setMaxLines(1);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            horizontalLayout.addView(descView);
            // Each row keeps its own index for its listener.
            final int index = i;
            horizontalLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                   // The listener receives the row's position in the options list, not the item's
                   // code.
                   menuItems.getListener().onSelect(index);
                   dismiss();
                }
            });
            parent.addView(horizontalLayout);
        }
    }

    private View createSectionView(int topMargin, Menu2<?> item) {
        final Resources resources = context.getResources();
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        margin.topMargin = topMargin;
        margin.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_4);
        titleView.setLayoutParams(margin);
        titleView.setText(item.getTitleRes());
        titleView.setTextColor(resources.getColor(R.color.prompt_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_12));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(titleView);

        // Null options, or a menu of any other type, leave the section with just its title.
        if (item.getOptions() != null) {
           if (item instanceof  ListMenu) {
               addIconItems((ListMenu) item, layout, resources);
           } else if (item instanceof IndexMenu) {
               addCheckItems((IndexMenu) item, layout, resources);
           } else if (item instanceof  ToggleMenu) {
               addSortItems((ToggleMenu) item, layout, resources);
           }
        }
        return layout;
    }

    // 添加排序条目
    private void addSortItems(ToggleMenu menuItems, LinearLayout parent, Resources resources) {
        final int dp_12 = resources.getDimensionPixelSize(R.dimen.dp_12);
        for (int i = 0; i < menuItems.getOptions().size(); i++) {
            final TitleRes item = menuItems.getOptions().get(i);
            // 左右布局
            LinearLayout horizontalLayout = new LinearLayout(context);
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
            horizontalLayout.setLayoutParams(layoutParams);
            horizontalLayout.setPadding(0, dp_12, 0, dp_12);

            // 添加排序图标
            final View checkMark = new View(context);
            checkMark.setBackgroundResource(R.drawable.order_desc_icon);
            final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(resources.getDimensionPixelSize(R.dimen.dp_14),
                    resources.getDimensionPixelSize(R.dimen.dp_16));
            margin.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_20);
            checkMark.setLayoutParams(margin);

            // 添加默认选项.
            if (menuItems.getSelectedIndex() == i) {
                // For the initially selected row, rotation 0 is used when isChecked is true and
                // 180 otherwise.
                checkMark.setVisibility(View.VISIBLE);
                checkMark.setRotation(menuItems.isChecked() ? 0 : 180);
                selectedView = checkMark;
            } else {
                checkMark.setVisibility(View.INVISIBLE);
            }
            
            // Every row's icon shares this id, so findViewById on the tapped row returns that
            // row's own icon.
            checkMark.setId(butterknife.R.id.icon);
            horizontalLayout.addView(checkMark);

            // 添加描述
            final TextView descView = new TextView(context);
            descView.setText(item.getResId());
            descView.setTextColor(resources.getColor(R.color.title_font_main));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_17));
            descView.setMaxLines(1);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            horizontalLayout.addView(descView);
            final int index = i;
            horizontalLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    boolean isAsc;
                    View icon = v.findViewById(butterknife.R.id.icon);
                    // Tapping the row already selected flips its direction: rotation 0 gives isAsc
                    // false and a turn to 180, and a second tap turns it back. Tapping another row
                    // hides the old icon and starts the new one ascending at rotation 0.
                    if (selectedView == icon) {
                        isAsc = selectedView.getRotation() != 0;
                    } else {
                        if (selectedView != null) {
                            selectedView.setVisibility(View.INVISIBLE);
                        }
                        isAsc = true;
                        selectedView = icon;
                        selectedView.setVisibility(View.VISIBLE);
                    }
                    selectedView.setRotation(isAsc ? 0 : 180);
                    // The listener is called before the menu's checked flag and selected index are
                    // updated, and then the dialog closes.
                    menuItems.getListener().onToggle(index, isAsc);
                    menuItems.setChecked(isAsc);
                    menuItems.setSelectedIndex(index);
                    dismiss();
                }
            });
            parent.addView(horizontalLayout);
        }
    }

    // 绘制勾选条目
    private void addCheckItems(IndexMenu menuItems, LinearLayout parent, Resources resources) {
        // A one-element array lets the row listeners replace the checked icon. Each IndexMenu
        // section has its own array, unlike selectedView.
        final View[] sectionChecked = new View[1];
        final int dp_12 = resources.getDimensionPixelSize(R.dimen.dp_12);
        for (int i = 0; i < menuItems.getOptions().size(); i++) {
            final IconRes item = menuItems.getOptions().get(i);
            // 左右布局
            LinearLayout horizontalLayout = new LinearLayout(context);
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
            horizontalLayout.setLayoutParams(layoutParams);
            horizontalLayout.setPadding(0, dp_12, 0, dp_12);

            // 添加勾选图标
            final View checkMark = new View(context);
            checkMark.setBackgroundResource(R.drawable.ic_hook);
            final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(resources.getDimensionPixelSize(R.dimen.dp_16),
                    resources.getDimensionPixelSize(R.dimen.dp_13));
            margin.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_20);
            checkMark.setLayoutParams(margin);

            // 添加默认选项.
            if (menuItems.getSelectedIndex() == i) {
                checkMark.setVisibility(View.VISIBLE);
                sectionChecked[0] = checkMark;
            } else {
                checkMark.setVisibility(View.INVISIBLE);
            }

            checkMark.setId(butterknife.R.id.icon);
            horizontalLayout.addView(checkMark);

            // 添加描述
            final TextView descView = new TextView(context);
            descView.setText(item.getResId());
            descView.setTextColor(resources.getColor(R.color.title_font_main));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_17));
            descView.setMaxLines(1);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            horizontalLayout.addView(descView);
            final int index = i;
            horizontalLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // The old check mark is hidden before the tapped row's mark is shown, so each
                    // section shows at most one mark. The index is stored before onIndex is
                    // called.
                    if (sectionChecked[0] != null) {
                        sectionChecked[0].setVisibility(View.INVISIBLE);
                    }
                    sectionChecked[0] = v.findViewById(butterknife.R.id.icon);
                    sectionChecked[0].setVisibility(View.VISIBLE);

                    menuItems.setSelectedIndex(index);
                    menuItems.getListener().onIndex(index);
                    dismiss();
                }
            });
            parent.addView(horizontalLayout);
        }
    }

    private void alignContainer() {
        View transform = container.getContentLayout();
        // Offsets are applied relative to the current left and top, and only when they differ from
        // location. Location comes from screen coordinates but is used as a position inside the
        // full-screen container.
        if (location[0] != transform.getLeft()) {
            ViewCompat.offsetLeftAndRight(transform, location[0] - transform.getLeft());
        }
        if (location[1] != transform.getTop()) {
            ViewCompat.offsetTopAndBottom(transform, location[1] - transform.getTop());
        }
    }

    public void showAsAnchor(@NonNull View anchor) {
        // A null anchor is logged and the dialog still opens, with the card at its default
        // position.
        if (anchor == null) {
            LogUtils.error(TAG, "showAsAnchor: error anchorView == null");
            show();
            return;
        }
        anchor.getLocationOnScreen(location);
        // Example: an anchor at (800, 300) sized 200x80 gives the point (900, 320), its horizontal
        // center and a quarter of its height down.
        location[0] += anchor.getWidth() / 2;
        location[1] += anchor.getHeight() / 4;
        ViewGroup transform = container.getContentLayout();
        // On a repeated show the card is already measured, so its width is subtracted here. The
        // tag still equals that width, so updateContainerOffset does not subtract it again. On the
        // first show the measured width is 0, and the subtraction happens at the first layout
        // instead.
        if (transform.getMeasuredWidth() > 0) {
            location[0] -= transform.getMeasuredWidth();
        }
        super.show();
    }

    /**
     * Holds one rounded white card as its only child, at least 60% and at most 70% of the screen
     * width, and forwards each card layout to the root listener.
     */
    private static class RootContainer extends FrameLayout {

        private final int maxWidth;
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        public RootContainer(Context context) {
            super(context);
            maxWidth = (int) (ScreenUtil.getScreenWidth() * 0.7f);
            this.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // The card overrides onLayout to call the root listener after each layout pass, so the
            // dialog repositions whenever the card's size changes.
            final LinearLayout layout = new LinearLayout(context) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    super.onLayout(changed, l, t, r, b);
                    if (layoutListener != null) {
                        layoutListener.onGlobalLayout();
                    }
                }
            };
            // After any layout wider than maxWidth, the width parameter is fixed at maxWidth,
            // which causes a new layout. On a 1080 px screen the card ranges from 648 to 756 px.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(() -> limitWidth(layout));
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.white));
            drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_10));
            layout.setBackground(drawable);
            int dp_18 = getResources().getDimensionPixelSize(R.dimen.dp_18);
            int dp_16 = getResources().getDimensionPixelSize(R.dimen.dp_16);
            layout.setPadding(dp_16, dp_18, dp_16, dp_18);
            layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setMinimumWidth((int) (ScreenUtil.getScreenWidth() * 0.6f));
            layout.setId(R.id.vg_root);
            addView(layout);
        }

        private ViewGroup getContentLayout() {
            // The card is added as the first child in the constructor, so index 0 always finds it.
            return (ViewGroup) getChildAt(0);
        }

        private void limitWidth(LinearLayout layout) {
            if (layout.getWidth() > maxWidth) {
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.width = maxWidth;
                layout.setLayoutParams(layoutParams);
            }
        }

        private void setRootLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
            this.layoutListener = listener;
        }
    }
}
