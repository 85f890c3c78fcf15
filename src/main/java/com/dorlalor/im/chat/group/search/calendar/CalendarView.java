/*
 * Shows a month of dates in a seven-column grid, with year and month titles and previous/next
 * arrows. Colors and sizes are first set to resource defaults, then overridden by any XML
 * attributes, and only then are the child views built. Arrow taps and date taps go to a
 * CalendarController, which setChatDialogID must create first. The view implements
 * CalendarCallback, whose methods update the titles, the grid, the next arrow and each day's text
 * color. The yearMode flag, flipped by tapping the header, decides whether the arrows step by
 * month or by year.
 */
package com.dorlalor.im.chat.group.search.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlalor.im.R;

import java.util.Calendar;
import java.util.List;

/**
 * 日历视图
 */
public class CalendarView extends FrameLayout implements CalendarCallback {

    /**
     * 主要颜色
     */
    @ColorInt
    private int brandColor;
    @ColorInt
    private int whiteColor;
    @ColorInt
    private int secondaryTextColor;
    @ColorInt
    private int disabledTextColor;
    @ColorInt
    private int specialDisabledColor;
    @ColorInt
    private int negativeColor;
    @ColorInt
    private int accentColor;

    /**
     * 尺寸信息
     */
    private float textSize;
    /**
     * These are sp values, because they go to TextView.setTextSize(float); readAttributes converts
     * the XML dimensions to match.
     */
    private float largeTextSize;
    private float smallTextSize;

    /**
     * toggleYearMode gives this color to whichever title is active and gives promptTextColor to
     * the other one.
     */
    @ColorInt
    private int mainTitleColor;
    @ColorInt
    private int promptTextColor;

    /**
     * 界面功能
     */
    private boolean yearMode;

    /**
     * 界面视图
     */
    private TextView monthTitle;
    private TextView yearTitle;
    private ImageView previousButton;
    private ImageView nextButton;
    private RecyclerView recyclerView;

    /**
     * Created once in setupCalendarList; it gets its days from showMonth, or straight from the
     * controller if the controller is already ready at setup.
     */
    private CalendarAdapter adapter;
    /**
     * Stays null until setChatDialogID runs, and the arrow and date-tap handlers call straight
     * into it, so that method must be called before the user can interact with the view.
     */
    private CalendarController controller;

    public CalendarView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The defaults must exist before readAttributes runs, because it passes each current field
        // value as the fallback for an absent attribute.
        initColors(context);
        readAttributes(context, attrs);
        // Built last; the views read no colors here, but toggleYearMode and
        // setChatCalendarTextColor later use the values set above.
        initViews(context);
    }

    private void initViews(Context context) {
        // 日历主布局
        View calendarLayout = LayoutInflater.from(context).inflate(R.layout.calendar_view, null);
        // 获取上下月控件
        previousButton = calendarLayout.findViewById(R.id.btn_previous);
        nextButton = calendarLayout.findViewById(R.id.btn_next);
        // 获取月份年份标题
        monthTitle = calendarLayout.findViewById(R.id.title_month);
        yearTitle = calendarLayout.findViewById(R.id.title_year);
        // 获取列表控件
        recyclerView = calendarLayout.findViewById(R.id.calendar_content);

        // 点击事件
        previousButton.setOnClickListener(v -> onPreviousClicked());
        nextButton.setOnClickListener(v -> onNextClicked());
        monthTitle.setOnClickListener(v -> toggleYearMode());
        yearTitle.setOnClickListener(v -> toggleYearMode());
        // The month title, the year title and the title_area view all toggle the mode, so a tap on
        // any of them switches it.
        calendarLayout.findViewById(R.id.title_area).setOnClickListener(v -> toggleYearMode());

        // 设置列表内容
        setupCalendarList(context);

        // 添加主布局
        addView(calendarLayout);
    }


    /* ================================================================
     * Layout样式
     * ================================================================ */

    /**
     * 初始化颜色信息
     */
    private void initColors(Context context) {
        brandColor = ContextCompat.getColor(context, R.color.brand);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        secondaryTextColor = ContextCompat.getColor(context, R.color.title_font_secondary);
        disabledTextColor = ContextCompat.getColor(context, R.color.font_disable);
        negativeColor = ContextCompat.getColor(context, R.color.negative);
        specialDisabledColor = ContextCompat.getColor(context, R.color.font_special_disable);
        textSize = 14;

        mainTitleColor = ContextCompat.getColor(context, R.color.title_font_main);
        promptTextColor = ContextCompat.getColor(context, R.color.prompt_text);

        // 15 and 12 are the sp sizes of the active and inactive title in toggleYearMode.
        largeTextSize = 15;
        smallTextSize = 12;

        accentColor = ContextCompat.getColor(context, R.color.brand);
    }

    /**
     * 读取属性样式
     */
    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Each getter below keeps the field's current value when its attribute is absent, so only
        // attributes set in XML change anything.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);

        // 读取颜色
        brandColor = typedArray.getColor(0, this.brandColor);
        whiteColor = typedArray.getColor(7, this.whiteColor);
        // Indexes 8 to 11 are each read once.
        secondaryTextColor = typedArray.getColor(9, this.secondaryTextColor);
        disabledTextColor = typedArray.getColor(8, this.disabledTextColor);
        negativeColor = typedArray.getColor(11, this.negativeColor);
        specialDisabledColor = typedArray.getColor(10, this.specialDisabledColor);
        textSize = typedArray.getDimension(2, this.textSize);

        mainTitleColor = typedArray.getColor(3, this.mainTitleColor);
        promptTextColor = typedArray.getColor(5, this.promptTextColor);
        // getDimension yields pixels, so dividing by scaledDensity turns the value back into sp
        // for setTextSize; for example, 45px at scaledDensity 3.0 gives 15. hasValue is checked
        // first so that a missing attribute keeps the default instead of becoming 0.
        largeTextSize = typedArray.hasValue(4) ? typedArray.getDimension(4, 0) / context.getResources().getDisplayMetrics().scaledDensity : this.largeTextSize;
        smallTextSize = typedArray.hasValue(6) ? typedArray.getDimension(6, 0) / context.getResources().getDisplayMetrics().scaledDensity : this.smallTextSize;

        accentColor = typedArray.getColor(1, this.accentColor);

        // 回收
        typedArray.recycle();
    }

    /**
     * 日期Item的点击事件
     */
    private void onDateSelected(final CalendarDay date) {
        // Taps on unselectable days do nothing and leave the current selection as it is; after a
        // selection the whole adapter is redrawn.
        if (!date.isSelectable()) {
            return;
        }

        // 选中日期
        controller.selectDay(date);

        // 刷新日期
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置列表内容
     */
    private void setupCalendarList(Context context) {
        // 布局管理器
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        // Seven spans, so each grid row holds one week of days.
        recyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        adapter = new CalendarAdapter(context);
        // Each cell gets a 5dp gap above it and to its left; the right and bottom offsets stay
        // zero.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //设置Item间距
                outRect.top = getResources().getDimensionPixelSize(R.dimen.dp_5);
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dp_5);
            }
        });
        // Only the tapped CalendarDay is passed on to onDateSelected; the position and view are
        // dropped.
        adapter.setOnItemClickListener((position, view, item) -> onDateSelected(item));

        recyclerView.setAdapter(adapter);

        // When this runs from the constructor, controller is always null, since setChatDialogID
        // can only be called afterwards, so construction ends here with an empty grid.
        if (controller == null || !controller.isInitialized()) {
            // 等待被初始化
            return;
        }

        adapter.setDays(controller.getDays());

        // Fills both titles from the controller's current month.
        showMonth(controller.getCurrentMonth(), controller.getDays());
    }


    /* ================================================================
     * 界面交互
     * ================================================================ */

    /**
     * 切换界面模式，按月显示和按年显示
     */
    private void toggleYearMode() {
        // yearMode starts false, so the first tap switches into year mode.
        yearMode = !yearMode;

        // The active title gets the main color and the larger size, and the other gets the prompt
        // color and the smaller size; with the defaults, year mode shows the year at 15sp and the
        // month at 12sp.
        if (yearMode) {
            yearTitle.setTextColor(mainTitleColor);
            monthTitle.setTextColor(promptTextColor);
            yearTitle.setTextSize(largeTextSize);
            monthTitle.setTextSize(smallTextSize);
        } else {
            yearTitle.setTextColor(promptTextColor);
            monthTitle.setTextColor(mainTitleColor);
            yearTitle.setTextSize(smallTextSize);
            monthTitle.setTextSize(largeTextSize);
        }

    }


    /**
     * 设置动作响应
     */
    private void onPreviousClicked() {
        // In year mode each arrow tap moves a whole year; otherwise it moves one month.
        if (yearMode) {
            controller.previousYear();
        } else {
            controller.previousMonth();
        }
    }

    private void onNextClicked() {
        if (yearMode) {
            controller.nextYear();
        } else {
            controller.nextMonth();
        }
    }

    /* ================================================================
     * 委托回调：可以由组件,调用
     * ================================================================ */

    @Override
    public void showMonth(Calendar month, List<CalendarDay> days) {
        // 展示年份
        yearTitle.setText(CalendarUtils.formatYear(month));
        // 展示月份
        monthTitle.setText(CalendarUtils.formatMonth(month));
        // 展示日期
        adapter.setDays(days);
    }

    @Override
    public void updateNextButton(Calendar nextMonth) {
        final boolean enabled;
        // The check matches the arrow's step size: in year mode the button is enabled only if
        // CalendarUtils reports a following year, otherwise only if it reports a following month.
        if (yearMode) {
            enabled = CalendarUtils.hasNextYear(nextMonth);
        } else {
            enabled = CalendarUtils.hasNextMonth(nextMonth);
        }

        nextButton.setEnabled(enabled);
        // The icon is swapped together with the enabled flag, so a disabled arrow also looks
        // disabled.
        nextButton.setImageResource(enabled ? R.drawable.search_next_enable : R.drawable.search_next_disable);
    }

    /**
     * 根据是否有消息，展示所要显示的文字的颜色
     *
     * @param day 日期
     */
    @Override
    public void setChatCalendarTextColor(CalendarDay day) {
        // The color is only stored on the CalendarDay and no view is touched here. Two flags pick
        // one of four colors: selectable today gets negativeColor, other selectable days get
        // secondaryTextColor, unselectable today gets specialDisabledColor and all remaining days
        // get disabledTextColor.
        if (day.isSelectable()) {
            // 显示的日期，是消息记录可以查看的日期
            if (day.isToday()) {
                // 今天这一天
                day.setTextColor(negativeColor);
            } else {
                // 普通的日期
                day.setTextColor(secondaryTextColor);
            }
        } else {
            // 显示的日期，无法查看消息记录日期
            if (day.isToday()) {
                // 今天这一天
                day.setTextColor(specialDisabledColor);
            } else {
                // 普通的日期
                day.setTextColor(disabledTextColor);
            }
        }
    }

    public void setChatDialogID(String chatDialogID) {
        // Each call builds a fresh controller for the given ID, replacing any earlier one, and
        // passes this view as its callback; nothing on screen changes in this method itself.
        this.controller = new CalendarController(this, chatDialogID);
    }
}
