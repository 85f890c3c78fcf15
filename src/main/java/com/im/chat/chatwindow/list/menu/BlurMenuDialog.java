/*
 * Shows a popup menu over a snapshot of an anchor view that is blurred in several passes while it
 * is drawn. The dialog's ContainerView holds a vertical RecyclerView laid out in reverse, with
 * four fixed pages from the bottom up: the menu pager (or, after the more button, a full emoji
 * picker), the quick reaction bar, the CenterProxy placeholder supplied by the subclass, and a
 * status bar spacer. onCreate runs initLayout, then setupContent, then refreshProxy, because menus
 * and the reaction bar read the proxy and the animation choice reads the main menu's height. Once
 * attached, a spring drives the chosen AnimType from 0.5 to 1.
 */
package com.im.chat.chatwindow.list.menu;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zenlenix.BaseAlertDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.android.gms.common.util.BiConsumer;
import com.google.gson.reflect.TypeToken;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.chat.emot.widget.emoji.views.EmojiView;
import com.im.common.activity.BaseUI;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserSpManager;
import com.lorrotor.components.ScalarView;
import com.lorrotor.immersion.Immersion;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Triple;

public abstract class BlurMenuDialog extends BaseAlertDialog {

    private final BaseUI activity;
    /**
     * Built in the constructor but filled only in onCreate through initLayout; until then its
     * adapter's pager, proxy and reaction bar are null.
     */
    private final ContainerView container;
    /**
     * Holds the anchor snapshot at the anchor's full size; its bounds stand for the whole
     * background whenever menus, the reaction bar, the proxy and ContainerView measure or place
     * themselves.
     */
    protected final Drawable blurredBackground;
    /**
     * LEFT aligns menus and the reaction bar with the anchor's x when they fit, and CENTER centers
     * the top strip; any other value right-aligns them with a 15dp margin.
     */
    private final UiMode.Direct direction;
    /**
     * When true, MenuView takes 40dp off the space it fills below the anchor, and the reaction bar
     * may take its 40dp height; when false the bar measures to zero height.
     */
    private final boolean hasTopInset;
    /**
     * Set from matchBottomInset; when true the RecyclerView is made at least as tall as the
     * background bounds. This is a separate flag from ContainerView's field of the same name.
     */
    private final boolean matchBackgroundHeight;
    /**
     * Shared by the drawing of MenuView, TopMenuView and ContainerView; each draw sets the color
     * it needs first, so no draw may rely on a color left by another.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True only while copyItemsFrom moves views between menus; dismiss does nothing during that
     * time.
     */
    private boolean isUpdating;
    /**
     * These positions index both the outer four-page list and the menus list.
     */
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int THIRD_INDEX = 2;
    private static final int FOURTH_INDEX = 3;

    /**
     * Creates a blurred menu dialog.
     *
     * @param activity           Host activity
     * @param anchor             View captured and blurred as the background
     * @param direction          Popup alignment
     */
    protected BlurMenuDialog(
            @NonNull Context activity,
            @NonNull View anchor,
            @NonNull UiMode.Direct direction,
            boolean hasTopInset,
            boolean matchBottomInset) {
        super(activity, R.style.BlurMenuDialog);
        // The context must be a BaseUI; the check runs before the cast below.
        Utilities.checkArgument(activity instanceof BaseUI,
                "Only supports display in the BaseUI");

        this.activity = (BaseUI) activity;
        // The snapshot is taken now, so the anchor must already have its final size, because its
        // width and height become the drawable's bounds.
        this.blurredBackground = createBlurredBackground(anchor);
        this.container = new ContainerView(activity);
        this.direction = direction;
        this.matchBackgroundHeight = matchBottomInset;
        this.hasTopInset = hasTopInset;
    }

    /**
     * Called from onCreate after initLayout, so the proxy already exists; subclasses add menu
     * items and headers here, and at least one item must reach page 0 because refreshProxy reads
     * the main menu right after.
     */
    protected abstract void setupContent();

    /**
     * Called once from initLayout; the proxy becomes page 2 of the outer list and the reference
     * point for every position computed in this dialog.
     */
    @NonNull
    protected abstract CenterProxy<?> createCenterProxy();

    /**
     * Receives the text of a quick reaction or the code from the emoji picker's onQueryChanged;
     * does nothing unless overridden.
     */
    protected void onReactionSelected(String reaction) {
    }

    /**
     * Moves the pager one page forward with a smooth scroll and locks the outer list's scrolling.
     * The next MenuView must already exist in menus, for example from addMenuItemToPage(1, ...).
     * notifyDataSetChanged runs first so the pager learns of menus added after it was bound.
     */
    public void showNextMenu() {
        int nextIndex = container.pagerAdapter.pager.getCurrentItem() + 1;
        container.scrollable = false;
        container.pagerAdapter.menuAdapter.notifyDataSetChanged();
        container.pagerAdapter.pager.setCurrentItem(nextIndex, true);
    }

    @NonNull
    public BaseUI getActivity() {
        return activity;
    }

    protected ContainerView getContainer() {
        return container;
    }

    /**
     * menus.get(0) throws if no item was ever added to page 0.
     */
    public MenuView getMainMenu() {
        return container.menus.get(FIRST_INDEX);
    }

    @NonNull
    public Resources getDialogResources() {
        return getActivity().getResources();
    }

    protected TopMenuView getTopMenu() {
        return container.topMenu;
    }

    /**
     * Null until initLayout has run.
     */
    private CenterProxy<?> getCenterProxy() {
        return container.pagerAdapter.proxy;
    }

    @Override
    public void dismiss() {
        // Ignored while copyItemsFrom is moving views; exceptions from the Immersion teardown or
        // the base dismiss are swallowed.
        if (isUpdating) return;
        try {
            Immersion.destroy(activity, this);
            super.dismiss();
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // An exception thrown by any view during dispatch is logged, and the event is reported as
        // unhandled instead of propagating.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Returns the left x for a strip of contentWidth. CENTER centers it in the container, and a
     * strip narrower than the anchor is centered over the anchor. Otherwise LEFT keeps it at
     * anchorLeft when the strip plus a 15dp margin fits, and every other case is right-aligned
     * 15dp from the edge. With a 1080 container, anchorLeft 100, anchorWidth 200 and 15dp = 45:
     * width 150 gives 125, width 300 with LEFT gives 100, and with RIGHT gives 735.
     */
    private int calculateHorizontalPosition(int contentWidth, int anchorWidth, int anchorLeft) {
        if (direction == UiMode.Direct.CENTER)
            return (container.getMeasuredWidth() - contentWidth) >> 1;
        if (contentWidth < anchorWidth)
            return anchorLeft + ((anchorWidth - contentWidth) >> 1);
        return direction == UiMode.Direct.LEFT
                && anchorLeft + contentWidth + BaseLayout.getDp15() < container.getMeasuredWidth() ?
                anchorLeft : container.getMeasuredWidth() - BaseLayout.getDp15() - contentWidth;
    }

    /**
     * Create blurred background bitmap drawable
     */
    @NonNull
    private Drawable createBlurredBackground(@NonNull View anchor) {
        // The capture is wrapped in a drawable that blurs it in passes as it is drawn; its bounds
        // are the anchor's size whatever the bitmap's own size, so the bitmap is stretched back
        // over the anchor area.
        Bitmap bitmap = ChatViewUtilities.captureScaledViewBitmap(anchor);
        BlurBitmapDrawable drawable = new BlurBitmapDrawable(bitmap);
        drawable.setBounds(0, 0, anchor.getWidth(), anchor.getHeight());
        return drawable;
    }

    @Override
    protected boolean interceptBack() {
        // Back on a sub-menu pops that menu and consumes the event; the base handling runs only on
        // page 0.
        int currentIndex = container.pagerAdapter.pager.getCurrentItem();
        if (currentIndex > 0) {
            removeCurrentMenu();
            return true;
        }
        return super.interceptBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps and back cancel the dialog; these are set only when a window exists.
        if (getWindow() != null) {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }
        // A light theme means a dark status bar font; the night-mode lookup is keyed by the
        // current user id cast to int.
        boolean isLightTheme = !ChatThemeUtils.isNightMode((int) CurrentUser.getUserId());
        Immersion.with(activity, this)
                .statusBarDarkFont(isLightTheme)
                .transparentNavigationBar()
                .navigationBarDarkIcon(true)
                .init();
        // The order matters. initLayout creates the proxy and pages, setupContent adds menus that
        // read the proxy, and refreshProxy measures the target and reads the main menu height to
        // pick the AnimType that onAttachedToWindow uses. Only then does the container become the
        // content view.
        container.initLayout();
        setupContent();
        refreshProxy();
        setContentView(container);
    }

    /**
     * Header views are appended to page 0 in call order, in the same child list as text items.
     */
    public final void addHeaderView(@NonNull View headerView) {
        container.addToFirstMenu(headerView);
    }

    /**
     * The value passed as rightIcon is used as the text size in pixels and iconId as the text
     * color; icon is drawn to the right of the text.
     */
    public final void addMenuItemWithColor(
            @NonNull CharSequence title,
            @Nullable Drawable icon,
            int rightIcon,
            int iconId,
            @NonNull View.OnClickListener listener) {
        container.addTextToFirstMenu(title, icon, rightIcon, iconId, listener);
    }

    public final void addDefaultMenuItem(
            @NonNull CharSequence title,
            @Nullable Drawable icon,
            @NonNull View.OnClickListener listener) {

        // Default style: 17dp text in the main title color.
        addMenuItemWithColor(title, icon,
                BaseLayout.getDp17(),
                getDialogResources().getColor(R.color.title_font_main),
                listener);
    }

    /**
     * Inserts at a child index of page 0; -1 appends, and other indexes behave as in
     * ViewGroup.addView(View, int).
     */
    public final void addMenuItemAt(
            @NonNull CharSequence title,
            @NonNull Drawable icon,
            @NonNull View.OnClickListener listener,
            int index) {
        container.addStyledTextToFirstMenu(title, icon,
                BaseLayout.getDp17(),
                getDialogResources().getColor(R.color.title_font_main),
                listener, index);
    }

    @SuppressWarnings("unused")
    @Keep
    public void setProgress(float progress) {
        container.pagerAdapter.pager.setTranslationX(
                -(container.getMeasuredWidth() * progress));
    }

    /**
     * A menuIndex past the end appends a new menu rather than creating that exact index; see
     * getOrCreateMenu.
     */
    public void addMenuView(int menuIndex, @NonNull View item) {
        container.addViewToMenu(menuIndex, item);
    }

    /**
     * Uses the parameters the same way as addMenuItemWithColor: rightIcon is the text size and
     * iconId the text color.
     */
    public void addMenuItemToPage(
            int pageIndex,
            CharSequence title,
            Drawable icon,
            int rightIcon,
            int iconId,
            View.OnClickListener listener) {
        container.addTextToMenu(pageIndex, title, icon, rightIcon, iconId, listener);
    }

    public final void addDefaultMenuItemToPage(
            int pageIndex,
            @NonNull CharSequence title,
            @NonNull Drawable icon,
            @NonNull View.OnClickListener listener) {
        addMenuItemToPage(pageIndex, title, icon,
                BaseLayout.getDp17(),
                getDialogResources().getColor(R.color.title_font_main),
                listener);
    }

    /**
     * Adds a top strip item from a string resource in 13dp text; -1 as an ARGB color is opaque
     * white.
     */
    public final void addMenuItemRes(@StringRes int labelRes, @NonNull View.OnClickListener listener) {
        addTopMenuItem(
                container.getContext().getResources().getString(labelRes),
                BaseLayout.getDp13(), -1, listener);
    }

    public final void addTopMenuItem(
            @NonNull String label,
            int textSize,
            int textColor,
            @NonNull View.OnClickListener listener) {
        container.addTopText(label, textSize, textColor, listener);
    }

    /**
     * Removes only pages 1 and up, and only while the pager's index lies inside menus, so page 0
     * is never removed. Scrolling is unlocked and the pager adapter refreshed;
     * MenuAdapter.onBindViewHolder then moves the remaining views into place.
     */
    public void removeCurrentMenu() {
        int currentIndex = container.pagerAdapter.pager.getCurrentItem();
        if (!(currentIndex < SECOND_INDEX
                || currentIndex > container.menus.size() - 1)) {
            container.scrollable = true;
            container.menus.remove(currentIndex);
            container.pagerAdapter.menuAdapter.notifyDataSetChanged();
        }
    }

    public void showIn(@NonNull BaseUI activity) {
        // Refuses a destroyed or finishing activity before handing the dialog to its showDialog.
        Utilities.checkArgument(!activity.isDestroyed() && !activity.isFinishing(),
                "invalid activity.");
        activity.showDialog(this);
    }

    /**
     * Must run after setupContent because calculateAnimType reads the main menu's height.
     */
    private void refreshProxy() {
        getCenterProxy().updateProxyBounds();
    }

    /**
     * Switches page 0 from the menu pager to the emoji picker. With the container flag false, the
     * reaction bar measures to zero height on its next layout, and any new holder created for
     * position 0 is an EmojiView; notifying item 0 asks the list to rebuild that position.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshContent() {
        container.matchBackgroundHeight = false;
        container.pagerAdapter.reactionBar.requestLayout();
        if (container.recycler.getAdapter() != null) {
            container.recycler.getAdapter().notifyItemChanged(0);
        }
    }

    public void setScrollable(boolean isScrollable) {
        container.scrollable = isScrollable;
    }

    /**
     * Draws the captured bitmap and, while it keeps being drawn, schedules in-place blur passes
     * one after another, each blurring the already blurred pixels again, up to nine passes.
     */
    class BlurBitmapDrawable extends Drawable {
        private final BitmapDrawable bitmapDrawable;
        /**
         * The first pass is posted with a delay of 100 and later passes with 10, as the delay
         * arguments to runOnUiThread.
         */
        private boolean firstDraw = true;
        /**
         * Counts started passes plus one; scheduling stops once it reaches 10, so at most nine
         * passes run.
         */
        private int drawCount = 1;
        /**
         * Written in run's finally block and read in draw, hence volatile; it is cleared even if
         * the blur throws or is interrupted, so a later draw can schedule again.
         */
        private volatile boolean blurPending;

        BlurBitmapDrawable(Bitmap bitmap) {
            bitmapDrawable = new BitmapDrawable(ApplicationUtil.getResources2(), bitmap);
        }

        void blurInBackground() {
            // run blurs the bitmap's pixels in place with the parameter 1; onResult posts a redraw
            // of the container on the UI thread, and that draw shows the new pixels and may
            // schedule the next pass.
            new TaskRunner.TaskCallback() {
                @Override
                public @Nullable Object run(@Nullable Object param)
                        throws InterruptedException {
                    try {
                        ImageUtilities.stackBlurBitmap(
                                bitmapDrawable.getBitmap(), 1);
                    } finally {
                        blurPending = false;
                    }
                    return null;
                }

                @Override
                public void onResult(@NonNull Object result) {
                    BaseAndroidUtilities.runOnUiThread(
                            this::refreshLayout);
                }

                @Override
                public void onInterrupted(@Nullable Object param) {
                }

                private void refreshLayout() {
                    if (getContainer() != null) {
                        // Invalidating the container makes it redraw, which draws this drawable
                        // again.
                        ViewCompat.postInvalidateOnAnimation(getContainer());
                    }
                }
            }.start();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (bitmapDrawable != null) {
                bitmapDrawable.draw(canvas);
            }
            // Counts 1 through 9 each schedule one pass, and 10 stops them.
            int THRESHOLD = 10;
            // drawCount starts at 1 and is raised only when the posted task runs. Only one pass
            // is posted or running at a time.
            if (!blurPending && drawCount < THRESHOLD) {
                // Set before posting, so draws that arrive before the pass finishes do not post
                // another.
                blurPending = true;
                BaseAndroidUtilities.runOnUiThread(
                        this::incrementAndBlur,
                        firstDraw ? 100 : 10);
            }
            firstDraw = false;
        }

        /**
         * Runs on the UI thread after the delay; the count rises before the blur task starts.
         */
        private void incrementAndBlur() {
            drawCount++;
            blurInBackground();
        }

        /**
         * Requests to change alpha or the color filter have no effect; the bitmap is drawn
         * unchanged.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Reported as transparent whatever the bitmap holds.
            return PixelFormat.TRANSPARENT;
        }

        @Override
        protected void onBoundsChange(@NonNull Rect bounds) {
            // Keeps the inner BitmapDrawable drawing into the same rectangle, which stretches the
            // bitmap to the anchor size set in createBlurredBackground.
            if (bitmapDrawable != null) {
                bitmapDrawable.setBounds(bounds);
            }
        }
    }

    /**
     * Horizontal strip of text actions shown above the anchor: a dark rounded box 35dp tall with a
     * downward arrow reaching 42dp, hidden until the first item is added.
     */
    public class TopMenuView extends BaseLayout {
        private final Path arrowPath = new Path();

        public TopMenuView(Context context) {
            super(context);
            setVisibility(GONE);
            setWillNotDraw(false);
        }

        @Override
        protected boolean drawChild(
                Canvas canvas,
                View child,
                long drawingTime) {
            // After each child except the last, draws a gray vertical separator at its right edge,
            // 19dp tall and centered in the 36dp row.
            boolean result = super.drawChild(canvas, child, drawingTime);
            int childIndex = indexOfChild(child);
            if (childIndex + 1 >= getChildCount()) return result;

            int right = child.getRight();
            int height = (getDp36() - getDp19()) / 2;
            paint.setColor(0xFF808080);
            canvas.drawLine(right, height, right,
                    height + getDp19(), paint);
            return result;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The box and the arrow share one fill; the arrow path is built in onLayout, so it is
            // empty before the first layout.
            paint.setColor(0xB81C1C1C);
            canvas.drawRoundRect(0, 0, getMeasuredWidth(),
                    getDp35(), getDp8(), getDp8(), paint);
            canvas.drawPath(arrowPath, paint);
        }

        @Override
        protected void onLayout(boolean changed, int x, int y,
                                int right, int bottom) {
            // Children sit left to right from x 0, in the order they were added, at their measured
            // widths.
            int xOffset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(
                        xOffset, 0,
                        xOffset + child.getMeasuredWidth(),
                        child.getMeasuredHeight());
                xOffset += child.getMeasuredWidth();
            }

            // The arrow is 16dp wide, and arrowX puts its tip at half the anchor width from the
            // strip's left. If the strip is wider than the anchor and its right edge lies within
            // 32dp of the getScreenHeight() value, the arrow shifts right by the width difference.
            // If the anchor is at least as wide as the strip, the arrow is centered on the strip.
            // With 8dp = 24, anchor 300 and strip 600, arrowX is 126, or 426 after the shift.
            int anchorWidth = container.pagerAdapter.proxy.getRealWidth();
            int arrowX = (anchorWidth / 2) - getDp8();
            int measuredWidth = getMeasuredWidth();
            if (anchorWidth < measuredWidth) {
                if (ChatViewUtilities.getScreenHeight() - right < getDp32())
                    arrowX += measuredWidth - anchorWidth;
            } else {
                arrowX = (measuredWidth / 2) - getDp8();
            }

            // The triangle spans arrowX to arrowX + 16dp along the box bottom at 35dp and meets at
            // 42dp.
            arrowPath.reset();
            arrowPath.moveTo(arrowX, getDp35());
            arrowPath.lineTo(arrowX + getDp8(), getDp42());
            arrowPath.lineTo(arrowX + getDp8() * 2, getDp35());
            arrowPath.close();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each child gets at most 160dp of width and exactly 36dp of height. The strip's width
            // is their sum and its height a fixed 44dp, leaving room for the arrow below the 35dp
            // box; the incoming specs are not consulted.
            int totalWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(makeAtMostSpec(getDp160()),
                        makeExactSpec(getDp36()));
                totalWidth += child.getMeasuredWidth();
            }
            setMeasuredDimension(totalWidth, getDp44());
        }

        public final void addTextItem(
                String title,
                int textSize,
                int textColor,
                @NonNull View.OnClickListener listener) {
            // Each call appends an item and makes the strip visible, and visibility is what makes
            // ContainerView measure and place it.
            AppCompatTextView textView = new AppCompatTextView(getContext());
            textView.setText(title);
            textView.setPadding(getDp15(), 0, getDp15(), 0);
            textView.setOnClickListener(listener);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            textView.setTextSize(COMPLEX_UNIT_PX, textSize);
            addView(textView);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Adapter for the outer vertical list: four fixed positions, each with its own view type so
     * each holder wraps one prebuilt view: 0 is the menu pager or emoji picker, 1 the reaction
     * bar, 2 the CenterProxy and 3 the status bar spacer.
     */
    protected class MenuPagerAdapter
            extends RecyclerView.Adapter<MenuPagerAdapter.PagerViewHolder> {
        /**
         * All these fields are set in setupPages and are null before initLayout.
         */
        private ViewPager2 pager;
        private MenuAdapter menuAdapter;
        private CenterProxy<?> proxy;
        private ReactionBar reactionBar;
        private StatusBarSpacer statusSpacer;

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public void setupPages(@NonNull CenterProxy<?> center) {
            // proxy is stored first because the ReactionBar constructor reads it to compute its
            // start x.
            this.proxy = center;

            reactionBar = new ReactionBar(getContext());
            reactionBar.setLayoutParams(
                    LayoutParamsFactory
                            .createRecyclerLayoutParams(
                                    WRAP_CONTENT,
                                    WRAP_CONTENT,
                                    0,
                                    8,
                                    0,
                                    0));
            // User swipes are off, so the pager moves only through showNextMenu and
            // removeCurrentMenu, and one page on each side stays created. The pager's inner
            // RecyclerView (child 0) and the pager itself are made transparent so the blur shows
            // through.
            pager = new ViewPager2(getContext());
            pager.setOffscreenPageLimit(1);
            pager.setUserInputEnabled(false);
            pager.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
            pager.setBackgroundColor(Color.TRANSPARENT);
            RecyclerView.LayoutParams pagerParams =
                    new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            pager.setLayoutParams(pagerParams);
            menuAdapter = new MenuAdapter();
            pager.setAdapter(menuAdapter);

            statusSpacer = new StatusBarSpacer(getContext());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onBindViewHolder(
                @NonNull PagerViewHolder holder,
                int position) {
            // Only position 0, when it holds the emoji picker, needs binding; the other pages are
            // fixed views. Outer scrolling is locked, the picker returns to its top, and it gets a
            // white card with 12dp corners, 230dp tall, whose width is the getScreenHeight() value
            // less 16dp.
            if (position == FIRST_INDEX &&
                    holder.itemView instanceof EmojiView) {
                setScrollable(false);
                EmojiView reactionPicker = (EmojiView) holder.itemView;
                reactionPicker.scrollToTop();
                /*
                 * 顶部调整
                 * */
                reactionPicker.setPadding(0, BaseLayout.getDp10(), 0, 0);
                GradientDrawable background = new GradientDrawable();
                background.setColor(getDialogResources().getColor(R.color.white));
                background.setCornerRadius(BaseLayout.getDp12());
                reactionPicker.setBackground(background);
                reactionPicker.setLayoutParams(
                        LayoutParamsFactory.createRecyclerLayoutParams(
                                ChatViewUtilities.getScreenHeight() - BaseLayout.getDp8() * 2,
                                BaseLayout.getDp230(), 8, 8, 8, 8));

                // A pick in the picker is reported through onReactionSelected and then clears the
                // picker's state. Sent emoji are handled by EmojiPanelPadding, stickers are
                // ignored, and no dialog id is given.
                reactionPicker.setDelegate(
                        new AbsVPView.EmojiViewDelegate() {
                            @Override
                            public String getDialogId() {
                                return null;
                            }

                            @Override
                            public void onQueryChanged(String code) {
                                onReactionSelected(code);
                                reactionPicker.clearState();
                            }

                            @Override
                            public void onEmojiSent(Emoji emoji, long documentId, int type, String originalPath) {
                                EmojiPanelPadding.handleItemEvent(this, emoji, documentId, type, originalPath);
                            }

                            @Override
                            public void onStickerSelected(View view, StickerInfo stickerInfo, boolean isCollection) {
                            }

                            @Override
                            public int[] getPositions() {
                                return EmojiPanelPadding.computePadding(this);
                            }
                        });
            }
        }

        @NonNull
        @Override
        public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                  int viewType) {

            // Position 0 is the menu pager while the container's matchBackgroundHeight is true,
            // and the emoji picker once refreshContent has cleared it. View types outside 0..3
            // give null, and getItemCount never produces them.
            switch (viewType) {
                case THIRD_INDEX:
                    return new PagerViewHolder(proxy);
                case SECOND_INDEX:
                    return new PagerViewHolder(reactionBar);
                case FIRST_INDEX:
                    if (container.matchBackgroundHeight)
                        return new PagerViewHolder(pager);
                    EmojiPanelConfig.FullPanelConfig config =
                            new EmojiPanelConfig.FullPanelConfig(
                                    true, false, true, false);
                    config.setEnabled(false);
                    // refreshTabs loads the recent reactions from the user's stored JSON list,
                    // with null treated as empty. It then parses a fixed JSON array and, if that
                    // yields items, inserts them as a frequently-used tab at index 0 before the
                    // base refresh builds the tabs.
                    EmojiView reactionPicker =
                            new EmojiView(parent.getContext(), config) {
                                @Override
                                public void refreshTabs() {
                                    UserSpManager manager = UserSpManager.getInstance();
                                    String string =
                                            manager
                                                    .getCurrentUserString(
                                                            "recent_reaction_emoji",
                                                            "");
                                    List<String> strings =
                                            GsonUtils.fromJsonType(
                                                    string,
                                                    new TypeToken<List<String>>() {
                                                    }.getType());
                                    setRecent(strings == null ? Collections.emptyList() : strings);
                                    String defaultEmoji = "[\"\uD83E\uDD70\",\"\uD83C\uDF89\",\"\uD83E\uDD23\",\"\uD83D\uDE2E\",\"\uD83D\uDE4F\",\"\uD83D\uDD25\",\"\uD83E\uDD29\",\"\uD83D\uDE0F\",\"\uD83C\uDF39\",\"\uD83E\uDD7A\",\"\uD83D\uDE08\",\"\uD83D\uDCA9\",\"\uD83D\uDD95\",\"\uD83D\uDE21\",\"\uD83D\uDCAF\",\"✅\",\"❎\",\"\uD83D\uDC4E\",\"✨\",\"\uD83E\uDD1D\"]";
                                    List<String> frequents =
                                            GsonUtils.fromJsonType(
                                                    defaultEmoji,
                                                    new TypeToken<List<String>>() {
                                                    }.getType());
                                    if (frequents != null && !frequents.isEmpty()) {
                                        addStandardEmoji(
                                                new Triple<>(
                                                        getResources().getString(R.string.emoji_frequently),
                                                        R.drawable.input_panel_icon_frequently,
                                                        frequents),
                                                0);
                                    }
                                    super.refreshTabs();
                                }
                            };
                    return new PagerViewHolder(reactionPicker);
                case FOURTH_INDEX:
                    return new PagerViewHolder(statusSpacer);
                default:
                    return null;
            }
        }

        private class PagerViewHolder extends RecyclerView.ViewHolder {
            public PagerViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Entrance animations that the spring in ContainerView applies at each progress from 0.5 to 1;
     * at 1 every scale is 1 and every translation 0. CenterProxy.calculateAnimType picks which one
     * is used.
     */
    public enum AnimType implements BiConsumer<ContainerView, Float> {
        NORMAL {
            @Override
            public void accept(
                    @NonNull ContainerView containerView,
                    Float progress) {
                // The pager and reaction bar grow from a pivot at the anchor's horizontal center,
                // 32dp above their top, while sliding down from (1 - progress) × 32dp above; at
                // 0.5 they are half size and 16dp high. The top strip only scales, about its
                // default pivot.
                CenterProxy<?> proxy = containerView.pagerAdapter.proxy;
                float centerX = (float) proxy.getAnchorX() +
                        (proxy.getRealWidth() >> 1);
                View mainView = containerView.pagerAdapter.pager;
                mainView.setPivotX(centerX);
                mainView.setPivotY(-BaseLayout.getDp32());
                mainView.setScaleX(progress);
                mainView.setScaleY(progress);
                mainView.setTranslationY(-1 * (1 - progress) * BaseLayout.getDp32());

                View reactionView = containerView.pagerAdapter.reactionBar;
                reactionView.setPivotX(centerX);
                reactionView.setPivotY(-BaseLayout.getDp32());
                reactionView.setScaleX(progress);
                reactionView.setScaleY(progress);
                reactionView.setTranslationY(-1 * (1 - progress) * BaseLayout.getDp32());

                View topIconMenu = containerView.topMenu;
                topIconMenu.setScaleX(progress);
                topIconMenu.setScaleY(progress);
            }
        },
        NORMAL_BOTTOM {
            @Override
            public void accept(@NonNull ContainerView containerView,
                               Float progress) {
                // Everything, the proxy included, rises from below: each view is shifted down by
                // (1 - progress) times the proxy's visible-rect bottom, so with rect.bottom 1800
                // it sits 900px low at 0.5. The pager and reaction bar scale from their left edge.
                CenterProxy<?> proxy = containerView.pagerAdapter.proxy;
                View mainView = containerView.pagerAdapter.pager;
                proxy.setTranslationY(
                        (1 - progress) * proxy.rect.bottom);
                mainView.setPivotX(0);
                mainView.setScaleX(progress);
                mainView.setScaleY(progress);
                mainView.setTranslationY(
                        (1 - progress) * proxy.rect.bottom);

                View reactionView = containerView.pagerAdapter.reactionBar;
                reactionView.setPivotX(0);
                reactionView.setScaleX(progress);
                reactionView.setScaleY(progress);
                reactionView.setTranslationY(
                        (1 - progress) * proxy.rect.bottom);

                View topIconMenu = containerView.topMenu;
                topIconMenu.setScaleX(progress);
                topIconMenu.setScaleY(progress);
                topIconMenu.setTranslationY((1 - progress) * proxy.rect.bottom);
            }
        },
        NORMAL_TOP {
            @Override
            public void accept(@NonNull ContainerView containerView,
                               Float progress) {
                // The proxy, pager, reaction bar and top strip start shifted by (1 - progress) ×
                // (location[1] - rect.top). This type is chosen when rect.top is greater, so the
                // shift is upward: location 300 and rect.top 500 give -100 at 0.5. The pager and
                // reaction bar also scale about the anchor's center, as in NORMAL.
                CenterProxy<?> proxy = containerView.pagerAdapter.proxy;
                View mainView = containerView.pagerAdapter.pager;
                proxy.setTranslationY((1 - progress) *
                        (proxy.location[1] - proxy.rect.top));
                float centerX = (float) proxy.getAnchorX() +
                        (proxy.getRealWidth() >> 1);
                mainView.setPivotX(centerX);
                mainView.setPivotY(-BaseLayout.getDp32());
                mainView.setScaleX(progress);
                mainView.setScaleY(progress);
                mainView.setTranslationY((1 - progress) *
                        (proxy.location[1] - proxy.rect.top));

                View reactionView = containerView.pagerAdapter.reactionBar;
                reactionView.setPivotX(centerX);
                reactionView.setPivotY(-BaseLayout.getDp32());
                reactionView.setScaleX(progress);
                reactionView.setScaleY(progress);
                reactionView.setTranslationY((1 - progress) *
                        (proxy.location[1] - proxy.rect.top));

                View topIconMenu = containerView.topMenu;
                topIconMenu.setScaleX(progress);
                topIconMenu.setScaleY(progress);
                topIconMenu.setTranslationY((1 - progress) *
                        (proxy.location[1] - proxy.rect.top));
            }
        }
    }

    /**
     * Root view of the dialog. It paints the background, hosts the outer list and the top strip,
     * positions the top strip or text selector relative to the proxy, and starts the entrance
     * spring when attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class ContainerView extends BaseLayout {
        private final TopMenuView topMenu;
        private final RecyclerView recycler;
        private final MenuPagerAdapter pagerAdapter;
        /**
         * Added to the container on the first showSelector call and kept afterwards.
         */
        private TextSelectionHelper.TextSelectorMenu textSelectorMenu;
        /**
         * Menu pages in pager order, with index 0 as the main menu; MenuAdapter replaces entries
         * with the views it actually binds.
         */
        private final List<MenuView> menus = new ArrayList<>();
        /**
         * Read by the layout manager's canScrollVertically; showNextMenu and the emoji picker lock
         * it, and removeCurrentMenu unlocks it.
         */
        private boolean scrollable = true;
        /**
         * Starts true; refreshContent clears it, which switches page 0 to the emoji picker and
         * collapses the reaction bar.
         */
        private boolean matchBackgroundHeight = true;

        public ContainerView(Context context) {
            super(context);
            setWillNotDraw(false);
            topMenu = new TopMenuView(context);

            recycler = new RecyclerView(context);
            pagerAdapter = new MenuPagerAdapter();
            // Reverse layout stacks position 0 at the bottom, so from top to bottom the list shows
            // the spacer, proxy, reaction bar and menus.
            recycler.setLayoutManager(new LinearLayoutManager(
                    context, RecyclerView.VERTICAL, true) {
                @Override
                public boolean canScrollVertically() {
                    return scrollable;
                }
            });
            recycler.setAdapter(pagerAdapter);
            // There is room for all four pages, so pages scrolled away keep their holders.
            recycler.setItemViewCacheSize(5);

            GestureDetector gestureDetector =
                    new GestureDetector(context,
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent event) {
                                    dismiss();
                                    return true;
                                }
                            });
            // The listener runs before the list's own onTouchEvent, for touches that reach the
            // list itself. Over the CenterProxy the event goes to the container's base
            // onTouchEvent; anywhere else a single tap dismisses the dialog. Any exception makes
            // the event count as unhandled.
            recycler.setOnTouchListener((v, ev) -> {
                try {
                    View view =
                            recycler.findChildViewUnder(ev.getX(), ev.getY());
                    if (view instanceof CenterProxy) {
                        return super.onTouchEvent(ev);
                    } else {
                        return gestureDetector.onTouchEvent(ev);
                    }
                } catch (Exception e) {
                    return false;
                }
            });
        }

        public final void addToFirstMenu(@NonNull View item) {
            getOrCreateMenu(FIRST_INDEX).addItem(item);
        }

        public final void addTextToFirstMenu(
                @NonNull CharSequence title,
                @Nullable Drawable icon,
                int rightTextSize,
                int rightTextColor,
                @NonNull View.OnClickListener listener) {
            getOrCreateMenu(FIRST_INDEX).addTextItem(
                    title, icon, rightTextSize, rightTextColor, listener);
        }

        public final void addStyledTextToFirstMenu(
                @NonNull CharSequence title,
                @NonNull Drawable icon,
                int rightTextSize,
                int rightTextColor,
                @NonNull View.OnClickListener listener,
                int position) {
            getOrCreateMenu(FIRST_INDEX).addTextItemAt(
                    title, icon, rightTextSize, rightTextColor, listener, position);
        }

        public void addViewToMenu(int menuIndex, @NonNull View item) {
            getOrCreateMenu(menuIndex).addItem(item);
        }

        public void addTextToMenu(
                int menuIndex,
                CharSequence title,
                Drawable icon,
                int rightTextSize,
                int rightTextColor,
                View.OnClickListener listener) {
            getOrCreateMenu(menuIndex).addTextItem(
                    title, icon, rightTextSize, rightTextColor, listener);
        }

        public final void addTopText(
                String title,
                int textSize,
                int textColor,
                @NonNull View.OnClickListener listener) {
            topMenu.addTextItem(title, textSize, textColor, listener);
        }

        /**
         * An index past the end appends exactly one new MenuView and returns it, so the menu lands
         * at the next free index, not the one asked for: with one menu, index 5 creates and
         * returns menus[1]. Each new MenuView reads the proxy, so this needs initLayout first.
         */
        @NonNull
        public MenuView getOrCreateMenu(int index) {
            MenuView menu;
            if (index > menus.size() - 1) {
                menu = new MenuView(getContext());
                menus.add(menu);
            } else {
                menu = menus.get(index);
            }
            return menu;
        }

        public void hideSelector() {
            if (textSelectorMenu != null) {
                textSelectorMenu.setVisibility(View.GONE);
            }
        }

        /**
         * The list is added before the top strip, so the strip draws above it.
         */
        public void initLayout() {
            pagerAdapter.setupPages(createCenterProxy());
            addView(recycler);
            addView(topMenu);
        }

        /**
         * Only the first menu passed is added; later calls show that stored menu again.
         */
        public void showSelector(TextSelectionHelper.TextSelectorMenu selectorMenu) {
            if (textSelectorMenu == null) {
                textSelectorMenu = selectorMenu;
                addView(selectorMenu);
            }
            textSelectorMenu.setVisibility(VISIBLE);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The haptic feedback ignores the user's global setting.
            performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

            // A new spring starts at 0.5 and the AnimType is applied at once, so the first frame
            // is already at half scale. Setting the end value to 1 starts the motion, and each
            // update applies the AnimType again. The AnimType is the one refreshProxy chose in
            // onCreate.
            com.facebook.rebound.Spring spring =
                    com.facebook.rebound.SpringSystem
                            .create()
                            .createSpring();
            spring.setCurrentValue(0.5);
            getCenterProxy().animType.accept(
                    container, 0.5F);
            spring.addListener(
                    new com.facebook.rebound.SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                            float progress = (float) spring.getCurrentValue();
                            getCenterProxy().animType.accept(container, progress);
                        }
                    });
            spring.setEndValue(1.0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Layers are drawn in order: a white fill, the blurred snapshot at its own bounds,
            // then a translucent black veil; the white shows wherever the container is larger than
            // the snapshot.
            paint.setColor(getContext().getResources().getColor(R.color.white));
            canvas.drawRect(0, 0, 0 +
                    getMeasuredWidth(), getMeasuredHeight(), paint);
            Drawable drawable = blurredBackground;
            if (drawable != null) {
                drawable.draw(canvas);
            }

            paint.setColor(0x4D000000);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
        }

        @Override
        protected void onLayout(boolean changed, int x, int y, int right, int bottom) {
            // The list sits at the container's origin, so the proxy's top inside the list is also
            // its top here.
            recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
            CenterProxy<?> proxy = pagerAdapter.proxy;
            // The top strip goes 8dp above the proxy but never above the status bar, with its left
            // edge from calculateHorizontalPosition. Otherwise a visible text selector is placed
            // above the proxy in the same way. Only one of the two is positioned per pass.
            if (topMenu.getVisibility() == View.VISIBLE) {
                int topMenuRight = calculateHorizontalPosition(
                        topMenu.getMeasuredWidth(),
                        proxy.getRealWidth(), proxy.getAnchorX());
                int topMenuTop = Math.max(
                        proxy.getTop() - getDp8() - topMenu.getMeasuredHeight(),
                        ChatViewUtilities.getStatusBarHeight(activity));
                topMenu.layout(topMenuRight, topMenuTop,
                        topMenuRight + topMenu.getMeasuredWidth(),
                        topMenuTop + topMenu.getMeasuredHeight());
            } else if (textSelectorMenu != null &&
                    textSelectorMenu.getVisibility() == View.VISIBLE) {
                textSelectorMenu.positionAboveSelection(calculateHorizontalPosition(
                                textSelectorMenu.getMeasuredWidth(),
                                proxy.getRealWidth(), proxy.getAnchorX()),
                        proxy.getTop());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            /*
             * 适配全面屏，适通栏
             * */
            int navHeight = ChatViewUtilities.getNavigationBarHeight(getActivity());
            // This is the height left after the navigation bar. With the dialog's
            // matchBackgroundHeight, the list gets the taller of that and the snapshot: a 2400
            // spec, a 120 navigation bar and a 2340 snapshot give 2340. The container itself
            // always reports the full spec sizes.
            int availableHeight = getMeasureSize(heightMeasureSpec) - navHeight;
            if (BlurMenuDialog.this.matchBackgroundHeight) {
                int bgHeight = blurredBackground.getBounds().height();
                int targetHeight = Math.max(bgHeight, availableHeight);
                recycler.measure(
                        makeExactSpec(getMeasureSize(widthMeasureSpec)),
                        makeExactSpec(targetHeight));
            } else {
                recycler.measure(
                        makeExactSpec(getMeasureSize(widthMeasureSpec)),
                        makeExactSpec(availableHeight));
            }
            // Hidden overlays are not measured.
            if (topMenu.getVisibility() == View.VISIBLE) {
                topMenu.measure(widthMeasureSpec, heightMeasureSpec);
            }
            if (textSelectorMenu != null &&
                    textSelectorMenu.getVisibility() == View.VISIBLE) {
                textSelectorMenu.measure(widthMeasureSpec, heightMeasureSpec);
            }
            setMeasuredDimension(
                    getMeasureSize(widthMeasureSpec),
                    getMeasureSize(heightMeasureSpec));
        }
    }

    /**
     * One menu page: a 230dp card with an optional divider, holding item views stacked from 8dp
     * down, and measured at least tall enough to fill the background below the anchor.
     */
    protected class MenuView extends BaseLayout {
        /**
         * The card's x within the page, fixed at construction.
         */
        private int left;
        /**
         * Set once an item's title equals the privacy_select text, and never cleared.
         */
        private boolean showDivider;
        /**
         * Card height: first an estimate of 44dp per item plus 16dp from addItem, then the
         * measured sum in onMeasure. calculateAnimType reads it before any measure pass.
         */
        private int height;

        public MenuView(Context context) {
            super(context);
            setWillNotDraw(false);

            // With LEFT, the card starts at the anchor's x unless the 230dp card would pass the
            // getScreenHeight() value, in which case it starts at 15dp; it moves 8dp further left
            // unless a custom theme is set. Otherwise it is right-aligned 15dp from the
            // background's right edge. The proxy must already exist.
            if (direction == UiMode.Direct.LEFT) {
                left = getCenterProxy().getAnchorX() + getDp230() >
                        ChatViewUtilities
                                .getScreenHeight() ?
                        getDp15() :
                        getCenterProxy().getAnchorX();
                if (!ChatThemeUtils.isCustomTheme((int) CurrentUser.getUserId()))
                    left = left - getDp8();
            } else {
                left = blurredBackground.getBounds().width() -
                        getDp15() - getDp230();
            }

            ViewGroup.MarginLayoutParams layoutParams =
                    new RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            layoutParams.setMargins(0, getDp8(), 0, 0);
            setLayoutParams(layoutParams);
        }

        public int getRealHeight() {
            return height;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The card spans the content height, not the page height, so the space below it stays
            // transparent.
            paint.setColor(getResources().getColor(R.color.color_ffffffff_ff212121));
            canvas.drawRoundRect(left, 0, left + getDp230(),
                    height, getDp18(), getDp18(), paint);
            // While the pager is past page 0 and a second menu exists, every page draws a line
            // above the last item of menus[1], inset 8dp at each end. Otherwise a page with
            // showDivider draws one above the last item of menus[0], starting 16dp in. The y is
            // 8dp plus the heights of all items but the last, so three 44dp items put it at 96dp.
            int currentIndex = container.pagerAdapter.pager.getCurrentItem();

            if (currentIndex > 0 && container.menus.size() > 1) {
                int dividerStart = left + getDp8();
                paint.setColor(getResources().getColor(R.color.color_4dcccccc_4d606266));
                paint.setStrokeWidth(getDp1());
                int yPos = getDp8();
                MenuView menuView = container.menus.get(SECOND_INDEX);

                for (int i = 0; i < menuView.getChildCount() - 1; i++) {
                    yPos += menuView.getChildAt(i).getMeasuredHeight();
                }
                canvas.drawLine(dividerStart, yPos, dividerStart +
                        getDp230() - getDp8() * 2, yPos, paint);
            } else if (showDivider) {
                int dividerStart = left + getDp16();
                paint.setColor(getResources().getColor(R.color.color_4dcccccc_4d606266));
                paint.setStrokeWidth(getDp1());
                int yPos = getDp8();
                MenuView menuView = container.menus.get(FIRST_INDEX);

                for (int i = 0; i < menuView.getChildCount() - 1; i++) {
                    yPos += menuView.getChildAt(i).getMeasuredHeight();
                }
                canvas.drawLine(dividerStart, yPos,
                        dividerStart + getDp230() - getDp8() * 4,
                        yPos, paint);
            }
        }

        @Override
        protected void onLayout(boolean changed, int xStart, int yStart, int xEnd, int yEnd) {
            int yPos = getDp8();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(
                        left, yPos, left + getDp230(),
                        yPos + child.getMeasuredHeight());
                yPos += child.getMeasuredHeight();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each item is exactly 230dp wide and at most six 44dp rows tall; height is their sum
            // plus 8dp above and below.
            height = getDp8() * 2;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                /*
                 * 控制高度为 6 节点
                 * */
                child.measure(makeExactSpec(getDp230()),
                        makeAtMostSpec(getDp44() * 6));
                height += child.getMeasuredHeight();
            }

            // The page's height is the larger of its content and the space from the anchor's
            // bottom to the background bottom, less the navigation bar, 8dp and, with hasTopInset,
            // 40dp. With bottom 2400, navigation bar 120, anchor bottom 1500, 8dp = 24 and no
            // inset, the space is 756, so a 400px menu still measures 756.
            int extraHeight = hasTopInset ? getDp40() : 0;
            int anchorBottom = getCenterProxy().getRect().bottom;

            int bgHeight = blurredBackground.getBounds().bottom -
                    Immersion.getNavigationBarHeight(getActivity()) - anchorBottom - getDp8() - extraHeight;
            int finalHeight = Math.max(bgHeight, height);

            setMeasuredDimension(container.getMeasuredWidth(), finalHeight);
        }

        public void addItem(@NonNull View view) {
            addView(view);
            // Refreshes the height estimate, which is exact only when every item is 44dp tall:
            // three items with 8dp = 24 give 3 × 132 + 48 = 444.
            height = getDp44() * getChildCount() + getDp8() * 2;
        }

        public void addItemAt(@NonNull View view, int index) {
            addView(view, index);
            height = getDp44() * getChildCount() + getDp8() * 2;
        }

        public void addTextItem(
                CharSequence title,
                Drawable icon,
                int rightTextSize,
                int rightTextColor,
                View.OnClickListener listener) {
            // -1 appends at the end.
            addTextItemAt(
                    title, icon, rightTextSize, rightTextColor, listener, -1);
        }

        public void addTextItemAt(
                CharSequence title,
                Drawable icon,
                int rightTextSize,
                int rightTextColor,
                View.OnClickListener listener,
                int position) {
            // The icon goes to the right of the text, rightTextSize is in pixels, and each item is
            // at least 44dp tall with 8dp vertical padding.
            AppCompatTextView textView = new AppCompatTextView(getContext());
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            textView.setOnClickListener(listener);
            textView.setText(title);
            textView.setTextSize(COMPLEX_UNIT_PX, rightTextSize);
            textView.setPadding(getDp15(), getDp8(), getDp15(), getDp8());
            textView.setTextColor(rightTextColor);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setMinHeight(getDp44());
            // Only a title equal to the privacy_select text sets showDivider, and it stays set.
            if (formatStringRes(R.string.privacy_select).equals(title)) {
                showDivider = true;
            }
            addItemAt(textView, position);
        }

        /**
         * Transfers all items from a source
         * menu view to this view
         */
        public void copyItemsFrom(@NonNull BlurMenuDialog.MenuView source) {
            // isUpdating blocks dismiss while the views move. Children are collected before
            // removeAllViews detaches them from source, since a view must have no parent before it
            // is added here. This view's old items are dropped, and the moved ones are appended in
            // their old order with the height estimate refreshed.
            isUpdating = true;
            try {
                List<View> items = new ArrayList<>();
                for (int i = 0; i < source.getChildCount(); i++) {
                    items.add(source.getChildAt(i));
                }

                source.removeAllViews();
                removeAllViews();

                for (int i = 0; i < items.size(); i++) {
                    addItem(items.get(i));
                }
            } finally {
                isUpdating = false;
            }
        }
    }

    /**
     * Pages of the ViewPager2, one per entry in menus; each has its own view type, so a new holder
     * wraps the MenuView stored at that position.
     */
    protected class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        @Override
        public void onBindViewHolder(
                @NonNull MenuViewHolder holder,
                int position) {
            // When a holder's view is no longer the entry at its position, the entry's items move
            // into the holder's view and that view takes the entry's place. With menus [A, B, C]
            // and B removed, the holder for position 1 may still wrap B; binding moves C's items
            // into B and stores B at index 1.
            if (holder.itemView !=
                    container.menus.get(position)) {
                ((MenuView) holder.itemView)
                        .copyItemsFrom(
                                container.menus.get(position));
                container.menus.set(
                        position,
                        (MenuView) holder.itemView);
            }
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType) {
            // Wraps the stored MenuView itself; since the view type equals the position, it is the
            // menu at that position.
            return new MenuViewHolder(
                    container.menus.get(viewType));
        }

        @Override
        public int getItemCount() {
            return container.menus.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        protected class MenuViewHolder
                extends RecyclerView.ViewHolder {
            public MenuViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Topmost entry of the reversed list, as tall as the status bar and as wide as the
     * getScreenHeight() value, so the list content starts below the status bar.
     */
    private class StatusBarSpacer extends View {
        public StatusBarSpacer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(
                    ChatViewUtilities.getScreenHeight(),
                    Immersion.getStatusBarHeight(getActivity()));
        }
    }

    /**
     * Quick reaction row under the proxy: six emoji buttons and a more button on a white pill,
     * aligned by the same rule as the menus.
     */
    private class ReactionBar extends BaseLayout {
        /**
         * 6dp of padding at each side plus 38dp per child; with seven children that is 278dp.
         */
        private final int totalWidth;
        private final int itemSize = getDp38();
        private int startX;

        public ReactionBar(@NonNull Context context) {
            super(context);

            addView(createReactionView(context, "\uD83D\uDC4D"));
            addView(createReactionView(context, "\uD83D\uDC4F"));
            addView(createReactionView(context, "\u2764\ufe0f"));
            addView(createReactionView(context, "\uD83D\uDC4C"));
            addView(createReactionView(context, "\uD83D\uDE25"));
            addView(createReactionView(context, "\uD83D\uDE2D"));

            // The seventh child shows a drawable instead of text, and its non-null tag is what
            // onReactionClick uses to open the full picker.
            EmojiAppCompatTextView iconView =
                    createReactionView(context, "");
            iconView.setBackgroundResource(R.drawable.menu_emoji_more);
            iconView.setTag(1);
            addView(iconView);
            setBackgroundColor(Color.TRANSPARENT);
            setWillNotDraw(false);
            totalWidth = (getDp6() * 2) + itemSize * getChildCount();

            // Same alignment rule as MenuView, but using the bar's own width in place of 230dp.
            if (direction == UiMode.Direct.LEFT) {
                startX =
                        getCenterProxy()
                                .getAnchorX() +
                                totalWidth >
                                ChatViewUtilities
                                        .getScreenHeight() ? getDp15() : getCenterProxy()
                                .getAnchorX();
                if (!ChatThemeUtils.isCustomTheme((int) CurrentUser.getUserId()))
                    startX = startX - getDp8();
            } else {
                startX = blurredBackground.getBounds().width() -
                        getDp15() -
                        totalWidth;
            }
        }

        private void onReactionClick(String reaction, View view) {
            // A tagged view (the more button) switches page 0 to the emoji picker; any other view
            // reports its emoji text.
            Object tag = view.getTag();
            if (tag != null) {
                refreshContent();
                return;
            }

            onReactionSelected(reaction);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws with ScalarView's shared paint after resetting it, not with the dialog's
            // paint.
            ScalarView.resetPaint();
            ScalarView.getPaint()
                    .setColor(getResources().getColor(R.color.white));
            canvas.drawRoundRect(startX, 0, startX + totalWidth, getMeasuredHeight(),
                    getDp22(), getDp22(), ScalarView.getPaint());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Items sit side by side in 38dp slots starting at startX plus 6dp, centered
            // vertically; the more button (index 6) is a 28dp square inset 6dp into its slot.
            int xOffset = startX + getDp6();
            int yOffset = (getMeasuredHeight() - itemSize) >> 1;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i == 6) {
                    child.layout(
                            getDp6() + xOffset,
                            getDp6() + yOffset,
                            getDp6() + xOffset + getDp28(),
                            getDp6() + yOffset + getDp28());
                } else {
                    child.layout(xOffset, yOffset,
                            xOffset + itemSize, yOffset + itemSize);
                }
                xOffset += itemSize;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The bar has height only while hasTopInset is set and page 0 still shows the menus;
            // otherwise it measures to zero height and its children are not measured.
            if (hasTopInset &&
                    container.matchBackgroundHeight) {
                int itemSpec = makeExactSpec(itemSize);
                for (int i = 0; i < getChildCount(); i++) {
                    if (i == 6) {
                        getChildAt(i).measure(makeExactSpec(getDp28()),
                                makeExactSpec(getDp28()));
                    } else {
                        getChildAt(i).measure(itemSpec, itemSpec);
                    }
                }
                setMeasuredDimension(getMeasureSize(widthMeasureSpec), getDp40());
            } else {
                setMeasuredDimension(getMeasureSize(widthMeasureSpec), 0);
            }
        }

        /**
         * Centered 28dp emoji text on a transparent background; a click passes this view's text to
         * onReactionClick.
         */
        public EmojiAppCompatTextView createReactionView(
                @NonNull Context context,
                @NonNull String reaction) {
            EmojiAppCompatTextView reactionView =
                    new EmojiAppCompatTextView(context);
            reactionView.setTextSize(COMPLEX_UNIT_PX, getDp28());
            reactionView.setText(reaction);
            reactionView.setGravity(Gravity.CENTER);
            reactionView.setBackgroundColor(Color.TRANSPARENT);
            reactionView.setOnClickListener(
                    v -> onReactionClick(reaction, v));
            return reactionView;
        }
    }

    /**
     * Stands in for the anchor's target view inside the list: it takes the target's measured size,
     * lays out no children and, being clickable, absorbs taps. rect and location record where the
     * target is, and calculateAnimType chooses the entrance animation from them.
     */
    public abstract class CenterProxy<T extends View> extends BaseLayout {
        protected final Rect rect = new Rect();
        protected final int[] location = new int[2];
        protected final T targetView;
        private AnimType animType;

        public CenterProxy(Context context, @NonNull T targetView) {
            super(context);

            setClickable(true);
            setLayoutParams(
                    new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            this.targetView = targetView;
        }

        @NonNull
        public final Rect getRect() {
            return rect;
        }

        @NonNull
        public final T getTargetView() {
            return targetView;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reports the target's last measured size; the target itself is not measured here.
            setMeasuredDimension(targetView.getMeasuredWidth(),
                    targetView.getMeasuredHeight());
        }

        public abstract int getRealWidth();

        public abstract int getRealHeight();

        public abstract int getAnchorX();

        public abstract int getAnchorY();

        public abstract int getAnimHeight();

        protected void calculateAnimType() {
            // Equal tops extend rect.bottom to top plus getAnimHeight. If the space below, after
            // the navigation bar, 8dp and the main menu's height, is negative, the menu rises from
            // the bottom: bottom 2400, bar 120, rect.bottom 1900, 24 and a 400 menu give -44, so
            // NORMAL_BOTTOM. A visible-rect top greater than location[1] gives NORMAL_TOP; any
            // other case gives NORMAL.
            if (rect.top == location[1]) {
                rect.bottom = rect.top + getAnimHeight();
                int height =
                        blurredBackground.getBounds().bottom -
                                Immersion.getNavigationBarHeight(getActivity()) -
                                rect.bottom - getDp8() -
                                getMainMenu().height;
                if (height < 0) {
                    animType =
                            AnimType.NORMAL_BOTTOM;
                } else {
                    animType =
                            AnimType.NORMAL;
                }
            } else {
                if (rect.top > location[1]) {
                    rect.bottom = rect.top + getAnimHeight();
                    animType =
                            AnimType.NORMAL_TOP;
                } else {
                    animType =
                            AnimType.NORMAL;
                }
            }
        }

        protected void setAnimType(AnimType animType) {
            this.animType = animType;
        }

        /**
         * Reads the target's current visible rect and screen position, then chooses the animation;
         * refreshProxy calls it once from onCreate.
         */
        protected void updateProxyBounds() {
            targetView.getGlobalVisibleRect(rect);
            targetView.getLocationOnScreen(location);
            calculateAnimType();
        }

        /**
         * Lets subclasses set the rect directly; the next updateProxyBounds replaces it.
         */
        protected final void setRect(int x, int y, int right, int bottom) {
            rect.set(x, y, right, bottom);
        }
    }
}
