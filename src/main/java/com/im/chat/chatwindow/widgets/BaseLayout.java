/*
 * Abstract ViewGroup base for the chat window's custom layouts, which also carries a large static
 * table of pixel sizes. Most size getters read a dimension resource through getDimenPx on every
 * call, so each value follows whatever ApplicationUtil returns at that moment; the named getters
 * such as getTitleBarHeight or bubblePadding forward to one of these, and a few values are sums of
 * two of them. Subclasses build child specs with makeExactSpec, makeAtMostSpec or makeEmptySpec
 * and finish measuring through one of the three setMeasured helpers. The layout-param overrides
 * give children MarginLayoutParams.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.setting.appearance.AppearanceHelper;

/**
 * Left abstract because ViewGroup's onLayout is not implemented here, so each subclass must place
 * its children itself.
 */
public abstract class BaseLayout extends ViewGroup {

    /**
     * Chains to the two-argument and then the three-argument constructor with no attributes and
     * style 0, so every construction path reaches setClipToOutline.
     */
    public BaseLayout(Context context) {
        this(context, null);
    }

    public static int getDp25() {
        return getDimenPx(R.dimen.dp_25);
    }

    /**
     * The sum of two separately looked-up pixel values rather than a single resource, so it moves
     * with either the 60dp or the 9dp resource.
     */
    public static int getDp60PlusDp9() {
        return getDp60() + getDp9();
    }

    /**
     * Reads dp_0_5, which is a different resource from the dp_05 read by getDp05; nothing here
     * makes the two equal.
     */
    public static int getDp0_5() {
        return getDimenPx(R.dimen.dp_0_5);
    }

    public static int getDp7() {
        return getDimenPx(R.dimen.dp_7);
    }

    public static int getDp27() {
        return getDimenPx(R.dimen.dp_27);
    }

    public static int getDp72() {
        return getDimenPx(R.dimen.dp_72);
    }

    public static int getDp28() {
        return getDimenPx(R.dimen.dp_28);
    }

    public static int getDp75() {
        return getDimenPx(R.dimen.dp_75);
    }

    public static int getDp29() {
        return getDimenPx(R.dimen.dp_29);
    }

    public static int getDp3() {
        return getDimenPx(R.dimen.dp_3);
    }

    public static int getDp76() {
        return getDimenPx(R.dimen.dp_76);
    }

    public static int getDp30() {
        return getDimenPx(R.dimen.dp_30);
    }

    public static int getDp78() {
        return getDimenPx(R.dimen.dp_78);
    }

    public static int getDp8() {
        return getDimenPx(R.dimen.dp_8);
    }

    public static int getDp05() {
        return getDimenPx(R.dimen.dp_05);
    }

    public static int getDp80() {
        return getDimenPx(R.dimen.dp_80);
    }

    public static int getDp1() {
        return getDimenPx(R.dimen.dp_1);
    }

    public static int getDp81() {
        return getDimenPx(R.dimen.dp_81);
    }

    public static int getDp31() {
        return getDimenPx(R.dimen.dp_31);
    }

    public static int getDp84() {
        return getDimenPx(R.dimen.dp_84);
    }

    public static int getDp10() {
        return getDimenPx(R.dimen.dp_10);
    }

    public static int getDp86() {
        return getDimenPx(R.dimen.dp_86);
    }

    public static int getDp100() {
        return getDimenPx(R.dimen.dp_100);
    }

    public static int getDp32() {
        return getDimenPx(R.dimen.dp_32);
    }

    public static int getDp9() {
        return getDimenPx(R.dimen.dp_9);
    }

    public static int getDp11() {
        return getDimenPx(R.dimen.dp_11);
    }

    public static int getDp33() {
        return getDimenPx(R.dimen.dp_33);
    }

    public static int getDp90() {
        return getDimenPx(R.dimen.dp_90);
    }

    public static int getDp115() {
        return getDimenPx(R.dimen.dp_115);
    }

    public static int getDp34() {
        return getDimenPx(R.dimen.dp_34);
    }

    /**
     * Nearly every size getter in this class funnels through here. It returns ApplicationUtil's
     * int value for the resource at call time, and this class caches nothing, so any change to how
     * sizes resolve belongs in this method.
     */
    public static int getDimenPx(@DimenRes int resId) {
        return ApplicationUtil.getDimensionInt(resId);
    }

    public static int getDp12() {
        return getDimenPx(R.dimen.dp_12);
    }

    public static int getDp120() {
        return getDimenPx(R.dimen.dp_120);
    }

    /**
     * Formats the string resource with the arguments through Resources.getString(int, Object...).
     * It uses BaseActivity.instance when one is set and falls back to ApplicationUtil's Resources
     * when none is. Missing or surplus arguments behave as in String.format.
     */
    public static String formatStringRes(@StringRes int resId, Object... objects) {
        AppCompatActivity activity = BaseActivity.instance;
        if (activity == null) {
            return ApplicationUtil.getResources2().getString(resId, objects);
        }
        return activity.getResources().getString(resId, objects);
    }

    public static int getDp13() {
        return getDimenPx(R.dimen.dp_13);
    }

    public static int getDp35() {
        return getDimenPx(R.dimen.dp_35);
    }

    public static int getDp135() {
        return getDimenPx(R.dimen.dp_135);
    }

    public static int getDp36() {
        return getDimenPx(R.dimen.dp_36);
    }

    public static int getDp38() {
        return getDimenPx(R.dimen.dp_38);
    }

    public static int getDp14() {
        return getDimenPx(R.dimen.dp_14);
    }

    public static int getDp39() {
        return getDimenPx(R.dimen.dp_39);
    }

    /**
     * Returns one third of the value that UiMode.layoutMode(mode).dpMax reports, and isTablet
     * reaches the result only as dpMax's argument. The division truncates, so a dpMax of 1000
     * gives 333.
     */
    public static int getPanelWidth(boolean isTablet, int mode) {
        return isTablet ? UiMode.layoutMode(mode).dpMax(isTablet) / 3 :
                UiMode.layoutMode(mode).dpMax(isTablet) / 3;
    }

    public static int getDp140() {
        return getDimenPx(R.dimen.dp_140);
    }

    public static int getDp4() {
        return getDimenPx(R.dimen.dp_4);
    }

    public static int getDp15() {
        return getDimenPx(R.dimen.dp_15);
    }

    public static int getDp40() {
        return getDimenPx(R.dimen.dp_40);
    }

    public static int getDp400() {
        return getDimenPx(R.dimen.dp_400);
    }

    public static int getDp16() {
        return getDimenPx(R.dimen.dp_16);
    }

    public static int getDp42() {
        return getDimenPx(R.dimen.dp_42);
    }

    /**
     * Text sizes come back in pixels, like the dp getters, so callers must set them with a pixel
     * unit and not TextView's default sp.
     */
    public static int getSp10() {
        return getDimenPx(R.dimen.sp_10);
    }

    public static int getDp44() {
        return getDimenPx(R.dimen.dp_44);
    }

    public static int getSp12() {
        return getDimenPx(R.dimen.sp_12);
    }

    /**
     * Unlike the other sp getters, this reads through AppearanceHelper.getDimensionPx rather than
     * getDimenPx, so changes made to getDimenPx do not reach it.
     */
    public static int getSp13() {
        return AppearanceHelper.getDimensionPx(R.dimen.sp_13);
    }

    public static int getDp45() {
        return getDimenPx(R.dimen.dp_45);
    }

    public static int getSp14() {
        return getDimenPx(R.dimen.sp_14);
    }

    public static int getDp46() {
        return getDimenPx(R.dimen.dp_46);
    }

    public static int getSp15() {
        return getDimenPx(R.dimen.sp_15);
    }

    public static int getDp160() {
        return getDimenPx(R.dimen.dp_160);
    }

    public static int getSp16() {
        return getDimenPx(R.dimen.sp_16);
    }

    public static int getDp165() {
        return getDimenPx(R.dimen.dp_165);
    }

    public static int getDp48() {
        return getDimenPx(R.dimen.dp_48);
    }

    public static int getSp17() {
        return getDimenPx(R.dimen.sp_17);
    }

    public static int getDp17() {
        return getDimenPx(R.dimen.dp_17);
    }

    public static int getDp5() {
        return getDimenPx(R.dimen.dp_5);
    }

    public static int getSp18() {
        return getDimenPx(R.dimen.sp_18);
    }

    public static int getDp50() {
        return getDimenPx(R.dimen.dp_50);
    }

    public static int getSp19() {
        return getDimenPx(R.dimen.sp_19);
    }

    public static int getDp175() {
        return getDimenPx(R.dimen.dp_175);
    }

    public static int getDp52() {
        return getDimenPx(R.dimen.dp_52);
    }

    public static int getSp20() {
        return getDimenPx(R.dimen.sp_20);
    }

    public static int getDp18() {
        return getDimenPx(R.dimen.dp_18);
    }

    public static int getDp53() {
        return getDimenPx(R.dimen.dp_53);
    }

    public static int getSp22() {
        return getDimenPx(R.dimen.sp_22);
    }

    public static int getDp19() {
        return getDimenPx(R.dimen.dp_19);
    }

    public static int getDp54() {
        return getDimenPx(R.dimen.dp_54);
    }

    public static int getSp23() {
        return getDimenPx(R.dimen.sp_23);
    }

    public static int getDp190() {
        return getDimenPx(R.dimen.dp_190);
    }

    public static int getSp24() {
        return getDimenPx(R.dimen.sp_24);
    }

    public static int getDp2() {
        return getDimenPx(R.dimen.dp_2);
    }

    public static int getDp56() {
        return getDimenPx(R.dimen.dp_56);
    }

    public static int getSp26() {
        return getDimenPx(R.dimen.sp_26);
    }

    public static int getDp20() {
        return getDimenPx(R.dimen.dp_20);
    }

    public static int getDp6() {
        return getDimenPx(R.dimen.dp_6);
    }

    public static int getDp200() {
        return getDimenPx(R.dimen.dp_200);
    }

    public static int getDp60() {
        return getDimenPx(R.dimen.dp_60);
    }

    public static int getDp64() {
        return getDimenPx(R.dimen.dp_64);
    }

    public static int getDp210() {
        return getDimenPx(R.dimen.dp_210);
    }

    public static int getDp22() {
        return getDimenPx(R.dimen.dp_22);
    }

    public static int getDp23() {
        return getDimenPx(R.dimen.dp_23);
    }

    public static int getDp230() {
        return getDimenPx(R.dimen.dp_230);
    }

    /**
     * Built from getDp60 plus getDp8 rather than from a single resource, so it tracks those two
     * values.
     */
    public static int getDp68() {
        return getDp60()+ getDp8();
    }

    public static int getDp24() {
        return getDimenPx(R.dimen.dp_24);
    }

    /**
     * Instance shorthands for MeasureSpec.getMode and getSize.
     */
    protected int getMeasureMode(int measureSpec) {
        return MeasureSpec.getMode(measureSpec);
    }

    protected int getMeasureSize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    /**
     * Sets the sizes as given, with no clamping to any spec, and attaches state bits. flags uses
     * the combined child-state form (as from combineMeasuredStates): width state sits in the top
     * byte and height state 16 bits lower, and the shift lifts the height part to where
     * mergeSpecMode keeps it. For example, flags 0x100 marks only the height with
     * MEASURED_STATE_TOO_SMALL.
     */
    protected void setMeasuredDimensionWithFlags(int fullMeasuredWidth, int fullMeasuredHeight, int flags) {
        setMeasuredDimension(mergeSpecMode(fullMeasuredWidth ,flags),
                mergeSpecMode(fullMeasuredHeight, flags << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Delegates to View.resolveSizeAndState, with the full sizes as the wanted sizes and the
     * alwaysMeasured arguments as the parent's specs. EXACTLY takes the spec size, UNSPECIFIED
     * takes the wanted size, and AT_MOST takes the smaller one and adds MEASURED_STATE_TOO_SMALL
     * when the wanted size is larger. For example, wanting 300 under AT_MOST 200 gives 200 plus
     * the too-small bit.
     */
    protected void resolveAndSetMeasuredDimension(int fullMeasuredWidth, int fullMeasuredHeight, int alwaysMeasuredWidth,
                                                  int alwaysMeasuredHeight, int flags) {
        setMeasuredDimension(resolveSizeAndState(fullMeasuredWidth, alwaysMeasuredWidth, flags),
                resolveSizeAndState(fullMeasuredHeight, alwaysMeasuredHeight,
                flags << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Uses both spec sizes as they are and ignores the mode, so a spec made by makeEmptySpec
     * yields 0.
     */
    protected void setMeasuredSizeFromSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Only MarginLayoutParams pass. When addView receives anything else, ViewGroup replaces it
     * through generateLayoutParams(LayoutParams), so subclasses can cast child params to
     * MarginLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Children added without params fill both dimensions, unlike ViewGroup's own WRAP_CONTENT
     * default.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Copies only width and height, so margins start at 0. ViewGroup calls this for params that
     * failed checkLayoutParams, so those params carry no margins to lose.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Used for children inflated from XML. It reads layout_width, layout_height and the
     * layout_margin attributes against this view's context.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(this.getContext(), attrs);
    }

    /**
     * Reports the plain ViewGroup class name to accessibility services instead of the subclass's
     * name.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return ViewGroup.class.getName();
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Every constructor ends here. setClipToOutline(true) clips drawing, children included, to the
     * view's outline, which by default comes from the background drawable, so a rounded background
     * also rounds the content.
     */
    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipToOutline(true);
    }

    /**
     * Gives the same value as makeUnspecifiedSpec; getWrapContentSpec uses this static form.
     */
    protected static int makeEmptySpec() {
        return makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    /**
     * Instance twin of makeEmptySpec that returns the identical spec.
     */
    protected int makeUnspecifiedSpec() {
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    protected static int makeExactSpec(int size) {
        return makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    protected static int makeAtMostSpec(int size) {
        return makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    /**
     * MeasureSpec keeps the mode in the top two bits and the size in the low 30, so size must be
     * non-negative and below 2^30.
     */
    protected static int makeMeasureSpec(int size, int mode) {
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    // Keeps the size bits of max and only the state bits of mode.
    protected static int mergeSpecMode(int max,int mode) {
        // max is not masked, so it must be a plain size below 2^24 with nothing in the state byte.
        // For example, max 500 with MEASURED_STATE_TOO_SMALL gives 500 | 0x01000000.
        final int result = max | (mode & MEASURED_STATE_MASK);
        return result;
    }

    /**
     * Keeps the size of any spec and switches the mode to AT_MOST, so EXACTLY 500 becomes at most
     * 500 and the child may measure smaller. An UNSPECIFIED spec of size 0 becomes AT_MOST 0.
     */
    protected int makeAtMostFromSize(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    // Sizes of the chat page bars and panels, under the names the panels use.

    public static int getTitleBarHeight() {
        // The three 56dp bar heights are separate getters over the same resource, so one can
        // change without moving the others.
        return getDp56();
    }

    public static int getSearchBarHeight() {
        return getDp56();
    }

    public static int getBarHeight() {
        return getDp56();
    }

    public static int getTopBarItemHeight() {
        return getDp48();
    }

    public static int getPanelHeight() {
        return getDp48();
    }

    public static int getButtonSize() {
        return getDp48();
    }

    public static int getArrowSize() {
        return getDp48();
    }

    public static int getIconSize() {
        return getDp24();
    }

    public static int getUnreadHeight() {
        return getDp20();
    }

    public static int getTextLineHeight() {
        return getDp20();
    }

    public static int getForbidViewHeight() {
        return getDp40();
    }

    public static int getBottomMargin() {
        return getDp16();
    }

    public static int getButtonPadding() {
        return getDp12();
    }

    public static int getVerticalPadding() {
        return getDp8();
    }

    public static int getForbidViewPadding() {
        return getDp8();
    }

    public static int getForbidViewMargin() {
        return getDp8();
    }

    public static int getEndPadding() {
        return getDp8();
    }

    public static int getStartOffset() {
        return getDp8();
    }

    public static int getSmallPadding() {
        return getDp4();
    }

    public static int getArrowSpacing() {
        return getDp4();
    }

    /**
     * One full dp, whereas dividerHeight below uses the 0.5dp resource.
     */
    public static int getDividerWidth() {
        return getDp1();
    }

    public static int getSideReservedWidth() {
        return getDp72();
    }

    public static int getMaxTitleWidth() {
        return getDp120();
    }

    public static int getMaxLabelWidth() {
        return getDp200();
    }

    /**
     * UNSPECIFIED with size 0: the child takes its own wanted size.
     */
    public static int getWrapContentSpec() {
        return makeEmptySpec();
    }

    // Sizes of the emoji and sticker suggestion strip above the input.

    public static int bottomKeyboardHeight() {
        return getDp160();
    }

    public static int cornerRadius() {
        return getDp8();
    }

    public static int dividerHeight() {
        return getDp0_5();
    }

    public static int horizontalMargin() {
        return getDp8();
    }

    public static int verticalMargin() {
        return getDp6();
    }

    /**
     * Width of the emoji skin-tone picker: six 32dp cells at a 36dp pitch, as EmojiClickTextView
     * hit-tests them.
     */
    public static int getSkinTonePickerWidth() {
        // Six cells plus the five 4dp gaps between them: 192 + 20 = 212dp.
        return 6 * getDp32() + 5 * getDp4();
    }

    // Sizes of the message bubbles and their inner views, under the names the bubbles use.

    /**
     * Widest a chat cell may grow: 280dp, taken from the 230dp and 50dp sizes.
     */
    public static final int maxCellWidth = getDp230() + getDp50();

    public static int getDp150() {
        return getDimenPx(R.dimen.dp_150);
    }

    /**
     * Room kept after a single text line for the time and state mark.
     */
    public static int getTrailingWidth() {
        return getDp20();
    }

    public static int getLeadingOffset() {
        return getDp12();
    }

    public static int getInnerSpacing() {
        return getDp4();
    }

    public static int getLastInnerPadding() {
        return getDp6();
    }

    public static int getNamePlaceholderWidth() {
        return getDp60();
    }

    /**
     * The lottery card is 230dp wide; its title keeps 12dp free on each side.
     */
    public static int getLotteryTitleWidth() {
        // 230 - 2 * 12 = 206dp. Each part is looked up separately, so the result follows either
        // resource.
        return getDp230() - getDp12() * 2;
    }

    public static int getThinStrokeWidth() {
        return getDp1();
    }

    public static int commonPadding() {
        return getDp12();
    }

    public static int horizontalPadding() {
        return getDp12();
    }

    public static int bubblePadding() {
        return getDp8();
    }

    public static int iconBoxSize() {
        return getDp32();
    }

    public static int iconSpacing() {
        return getDp8();
    }

    public static int smallIconSize() {
        return getDp14();
    }

    public static int smallSpacing() {
        return getDp4();
    }

    public static int arrowSize() {
        return getDp16();
    }

    public static int flagRowHeight() {
        return getDp40();
    }

    public static int flagTopPadding() {
        return getDp4();
    }

    public static int borderWidth() {
        return getDp1();
    }

    public static int cardBottomPadding() {
        return getDp10();
    }

    public static int cardTopPadding() {
        return getDp10();
    }

    public static int minCardWidth() {
        return getDp200();
    }

    public static int minCardHeight() {
        return getDp60();
    }

    /**
     * Both text sizes come from the same sp_14 resource in pixels, so either can be retargeted
     * alone.
     */
    public static int baseTextSize() {
        return getSp14();
    }

    public static int titleTextSize() {
        return getSp14();
    }

    public static int lineGap() {
        return getDp4();
    }

    public static int quoteBarWidth() {
        return getDp3();
    }

    public static int quoteBarMargin() {
        return getDp6();
    }

    public static int quoteBarRadius() {
        return getDp2();
    }

    public static int textEndPadding() {
        return getDp12();
    }

    /**
     * Avatar size the message views load sender pictures at.
     */
    public static int userLoadFlag() {
        return getDp12();
    }

    public static int spacingTiny() {
        return getDp2();
    }

    public static int spacingSmall() {
        return getDp8();
    }

    public static int spacingMedium() {
        return getDp12();
    }

    public static int spacingLarge() {
        return getDp16();
    }

    public static int avatarSize() {
        return getDp40();
    }

    public static int avatarTouchSize() {
        return getDp40();
    }

    public static int dividerSpacing() {
        return getDp8();
    }

    public static int edgePadding() {
        return getDp6();
    }

    public static int innerPadding() {
        return getDp4();
    }

    public static int textTopOffset() {
        return getDp2();
    }

    // Sizes of the call screen's audio level meter (a 40dp square).

    public static int getAudioLevelViewSize() {
        // Shares the 40dp resource with avatarSize and flagRowHeight but is kept as its own
        // getter, so the meter can be resized alone.
        return getDp40();
    }

    public static int getAudioBarWidth() {
        return getDp10();
    }

    public static int getAudioBarHeight() {
        return getDp8();
    }

    public static int getAudioBarTopOffset() {
        return getDp6();
    }

    public static int getAudioIconTop() {
        return getDp4();
    }

    public static int getAudioLevelTop() {
        return getDp8();
    }

    public static int getAudioLevelRange() {
        return getDp20();
    }

}
