/*
 * Lays out the user card's action buttons in an equal-width horizontal row, with a More button
 * that opens a dialog of the remaining actions. Data binding calls bindButtons with a list.
 * setupButtons moves the overflow-only actions behind More and splits the list at More into row
 * buttons and menu items. It rebuilds the row or the dialog only when that part changed. Taps on
 * row buttons and on menu options both reach the ButtonCallback with their UsercardButton, except
 * More, which opens the dialog and dims its own button until the dialog closes.
 */
package com.im.contact.ui.usercard;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BindingAdapter;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.widget.StackableOptionsDialog;
import com.im.contact.utils.ProfileBindingAdapters;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UsercardButtonLayout extends LinearLayout {

    /**
     * Items after More, shown in the dialog; null when there is no More.
     */
    private List<UsercardButton> menuButtons;
    /**
     * Items shown in the row, up to and including More; when More is present this is a subList
     * view of the list passed to setupButtons.
     */
    private List<UsercardButton> visibleButtons;
    private UsercardMoreDialog moreMenu;
    private ValueAnimator fadeAnimator;
    private static final long FADE_DURATION_MS = 120L;
    /**
     * Buttons that are moved behind More when they are present and More is not.
     */
    private static final UsercardButton[] overflowOnlyButtons = new UsercardButton[] {UsercardButton.RemoveMember, UsercardButton.DeleteChat };

    /**
     * These are static, so every instance shares them and each constructor sets them again.
     */
    private static int buttonPadding;
    private static int buttonTextSize;

    interface ButtonCallback {
        void onButtonClick(UsercardButton btn);
    }

    private ButtonCallback buttonCallback;

    /**
     * Clears the row when isolated or when the list is null or empty, and sets it up otherwise; it
     * then passes to bindGoneIfTrue whether the layout has no child views.
     */
    @BindingAdapter(requireAll = false, value = {"bindButtons", "dynamicButtonIsolated"})
    public static void bindButtons(UsercardButtonLayout layout, List<UsercardButton> buttons, boolean isIsolated) {
        boolean shouldEmpty = isIsolated
                || buttons == null
                || buttons.isEmpty();
        if (shouldEmpty) {
            layout.clearButtons();
        } else {
            layout.setupButtons(buttons);
        }

        ProfileBindingAdapters.bindGoneIfTrue(layout, layout.getChildCount() == 0);
    }

    public UsercardButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        // In the layout editor, a fixed preview row is built with fixed sizes.
        if (this.isInEditMode()) {
            buttonPadding = 16;
            buttonTextSize = 24;
            visibleButtons = Arrays.asList(UsercardButton.Chat, UsercardButton.Add, UsercardButton.Media, UsercardButton.Search, UsercardButton.More);
            addButtonViews();
        } else {
            buttonPadding = resources.getDimensionPixelSize(R.dimen.dp_8);
        }

        // Runs for both branches, so it overrides the edit-mode text size.
        buttonTextSize = AppearanceHelper.getScaledDimensionPixelSize(resources, R.dimen.sp_12, 1.0f);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one button with its icon drawn above the text. The icon is the desc's glyph tinted
     * white and centred in a 40dp oval tinted with color. A color of -1 makes the text use
     * desc.colorRes.
     */
    @NonNull
    private static TextView createButtonView(Context context, UsercardButton.ButtonDesc desc,
            @IntRange(from = -1L) int color) {
        TextView textView = new TextView(context);
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablePadding(buttonPadding);

        if (color != -1) {
            textView.setTextColor(color);
        } else {
            textView.setTextColor(context.getResources().getColor(desc.colorRes));
        }

        if (desc.drawableRes != 0) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), desc.drawableRes, context.getTheme());
            if (drawable != null) {
                drawable.setTint(0xFFFFFFFF);

                ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
                shapeDrawable.setTint(color);

                int size = context.getResources().getDimensionPixelSize(R.dimen.dp_40);

                shapeDrawable.setIntrinsicWidth(size);
                shapeDrawable.setIntrinsicHeight(size);

                int innerWidth = drawable.getIntrinsicWidth();
                int innerHeight = drawable.getIntrinsicHeight();

                // The insets centre the glyph in the oval: a 120px oval and a 72px glyph give 24px
                // on each side.
                int startEndPadding = (int) ((size - innerWidth) / 2f);
                int topBottomPadding = (int) ((size - innerHeight) / 2f);
                InsetDrawable inset = new InsetDrawable(drawable, startEndPadding, topBottomPadding, startEndPadding, topBottomPadding);

                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                        shapeDrawable,
                        inset
                });

                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must
                // be set here.
                layerDrawable.setBounds(0, 0, size, size);
                textView.setCompoundDrawables(null, layerDrawable, null, null);
            }
        }
        textView.setText(desc.getText(), TextView.BufferType.NORMAL);
        return textView;
    }

    /**
     * Changes btns in place, so the list must be mutable. With no More, any RemoveMember or
     * DeleteChat is taken out and appended after a new More, in that order: [Chat, DeleteChat,
     * Media] becomes [Chat, Media, More, DeleteChat]. A list that already has More, or has neither
     * button, is returned unchanged.
     */
    @Nullable
    private static List<UsercardButton> moveOverflowToMore(List<UsercardButton> btns) {
        if (btns == null || btns.contains(UsercardButton.More)) return btns;

        List<UsercardButton> moveToMore = new ArrayList<>();

        for (UsercardButton moveToMoreItem : overflowOnlyButtons) {
            if (btns.contains(moveToMoreItem)) moveToMore.add(moveToMoreItem);
        }

        if (moveToMore.isEmpty()) return btns;

        for (UsercardButton button : moveToMore) {
            btns.remove(button);
        }
        btns.add(UsercardButton.More);
        btns.addAll(moveToMore);
        return btns;
    }

    private static void setViewAlphaFromAnimator(View mView, ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue();
        mView.setAlpha(alpha);
    }

    /**
     * Restores the More button's full opacity when the dialog closes.
     */
    private void onMenuDismissed(DialogInterface dialog) {
        setMoreButtonFade(false);
    }

    /**
     * The dialog is dismissed before forwarding, and option ids that are not a UsercardButton are
     * ignored.
     */
    private void onMenuOptionClicked(StackableOptionsDialog.Option option, StackableOptionsDialog dialog) {
        dismissMoreMenu();
        Object optionId = option.getId();
        if (optionId instanceof UsercardButton) {
            if (buttonCallback != null) {
                buttonCallback.onButtonClick((UsercardButton) optionId);
            }
        }
    }

    /**
     * Removes all buttons and both lists, dismisses and releases the dialog, and stops the fade.
     */
    private void clearButtons() {
        removeAllViews();
        visibleButtons = null;
        menuButtons = null;

        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }

        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    /**
     * The dialog is created once and reused; it shows menuButtons anchored to the More view and
     * dims that view.
     */
    private void showMoreMenu() {
        TextView moreView = findViewWithTag(UsercardButton.More);

        if (moreMenu == null) {
            moreMenu = new UsercardMoreDialog(getContext());
            moreMenu.setOnDismissListener(this::onMenuDismissed);
            moreMenu.setOnOptionClickListener(this::onMenuOptionClicked);
        }

        moreMenu.showMoreMenu(moreView, menuButtons);
        setMoreButtonFade(true);
    }

    private void addButtonViews() {
        if (visibleButtons == null || visibleButtons.isEmpty()) return;

        // One debounced listener serves every button, and each view's tag tells which button was
        // tapped.
        DebouncedClickListener<Object> btnOnClickListener = new DebouncedClickListener<Object>() {
            @Override protected void onSafeClick(View v) {
                Object tag = v.getTag();
                if (!(tag instanceof UsercardButton)) return;
                UsercardButton button = (UsercardButton) tag;
                if (button == UsercardButton.More) {
                    showMoreMenu();
                } else if (buttonCallback != null) {
                    buttonCallback.onButtonClick(button);
                }
            }
        };

        // All buttons share one text colour, which is also the tint of their oval icons.
        int button_text_color = this.isInEditMode() ? getResources().getColor(R.color.brand) : AppearanceManager.getThemeColor();
        for (int i = 0; i < visibleButtons.size(); i++) {
            UsercardButton button = visibleButtons.get(i);

            TextView btnView = UsercardButtonLayout.createButtonView(getContext(), button.getButtonDesc(), button_text_color);
            btnView.setTag(button);
            btnView.setOnClickListener(btnOnClickListener);

            // Width 0 with weight 1 splits the row equally among the buttons.
            LayoutParams btnLayoutParam = new LinearLayoutCompat.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            btnLayoutParam.weight = 1f;
            addView(btnView, btnLayoutParam);
        }
    }

    /**
     * Animates More's alpha from its current value to 0.4 to dim it or to 1 to restore it, so an
     * interrupted fade continues from where it stopped.
     */
    private void setMoreButtonFade(boolean shouldFade) {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        View moreView = findViewWithTag(UsercardButton.More);
        // 按钮已被移除时没有可淡入淡出的视图
        if (moreView == null) return;


        fadeAnimator = ValueAnimator.ofFloat(moreView.getAlpha(), shouldFade ? 0.4f : 1.0f);
        fadeAnimator.setDuration(FADE_DURATION_MS);
        fadeAnimator.addUpdateListener(animation -> setViewAlphaFromAnimator(moreView, animation));

        fadeAnimator.start();

    }

    private void setupButtons(@Nullable List<UsercardButton> buttons) {
        // Edit mode keeps the preview row built in the constructor.
        if (this.isInEditMode()) return;

        if (buttons == null || buttons.isEmpty()) {
            clearButtons();
            return;
        }

        LogUtils.verbose("BF109", "setup buttons at button layout: " + buttons);

        buttons = moveOverflowToMore(buttons);
        List<UsercardButton> visible = null;
        List<UsercardButton> menu = null;

        if (buttons != null) {
            visible = buttons;
            // The split at More turns [Chat, Media, More, DeleteChat] into row [Chat, Media, More]
            // and menu [DeleteChat]; without More, everything goes in the row and the menu is
            // null.
            int moreBtnIndex = buttons.indexOf(UsercardButton.More);

            if (moreBtnIndex != -1) {
                visible = buttons.subList(0, moreBtnIndex + 1);
                menu = buttons.subList(moreBtnIndex + 1, buttons.size());
            }
        }

        // A change of menu items discards any open dialog and remembers whether it was showing.
        // The dialog is reopened with the new items below, but only if a More button is still in
        // the row.
        boolean reopenMenu = false;
        if (!Objects.equals(menuButtons, menu)) {
            menuButtons = menu;
            Dialog menu_dialog = moreMenu;
            if (menu_dialog != null) {
                reopenMenu = moreMenu.isShowing();
                moreMenu.dismiss();
                moreMenu = null;
            }
        }

        // Row views are rebuilt only when the visible list differs.
        if (!Objects.equals(visibleButtons, visible)) {
            removeAllViews();
            visibleButtons = visible;
            addButtonViews();

            // When More has left the row, a dialog that is still showing is closed.
            if (visibleButtons != null && !visibleButtons.contains(UsercardButton.More)) {
                Dialog menu_dialog = moreMenu;

                if (menu_dialog != null && menu_dialog.isShowing()) {
                    moreMenu.dismiss();
                    moreMenu = null;
                }
            }
        }

        if (reopenMenu && findViewWithTag(UsercardButton.More) != null) {
            showMoreMenu();
        }
    }

    /**
     * Unlike clearButtons, this keeps the dialog instance for reuse.
     */
    void dismissMoreMenu() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }

        setMoreButtonFade(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window dismisses the menu and stops the fade. The buttons are kept.
        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    public void setOnButtonCallback(UsercardButtonLayout.ButtonCallback callback) {
        buttonCallback = callback;
    }
}
