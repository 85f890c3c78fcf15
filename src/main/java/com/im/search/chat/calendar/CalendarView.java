/*
 * Hosts a calendar made of a header, with month and year titles and four navigation arrows, above
 * a seven-column RecyclerView grid whose adapter is created here. Paging, selection and range
 * state live in a ChatCalendarManager supplied through setCalendarHelper, which also passes this
 * view to the manager through setRenderer. Several paths call that manager without a null check,
 * so it has to be set first. The CalendarDataListener callbacks do the drawing: onMonthLoaded
 * fills the titles and grid, onMonthChanged enables or disables the arrows, onLoadResult forwards
 * the loading state, and setChatCalendarTextColor colors day labels. yearMode decides whether
 * paging and the arrow checks work by year or by month.
 */
package com.im.search.chat.calendar;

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
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.Calendar;
import java.util.List;

public class CalendarView extends FrameLayout implements CalendarDataListener {
    private RecyclerView calendarList;
    private CalendarAdapter adapter;
    /**
     * Each color starts from initDefaultValues and may then be replaced by an XML attribute in
     * readAttributes.
     */
    @ColorInt
    private int primaryColor;
    @ColorInt
    private int selectedTextColor;
    @ColorInt
    private int currentMonthColor;
    @ColorInt
    private int otherMonthColor;
    @ColorInt
    private int currentMonthSpecialColor;
    @ColorInt
    private int otherMonthSpecialColor;

    private float headerTextSize;

    @ColorInt
    private int titleColor;
    @ColorInt
    private int subTitleColor;

    /**
     * Title sizes are kept in sp because toggleYearMode passes them to
     * TextView.setTextSize(float), which reads its argument as sp.
     */
    private float titleTextSize;
    private float subTitleTextSize;

    @ColorInt
    private int accentColor;

    // state
    private boolean yearMode;
    /**
     * Null until setCalendarHelper; paging, resetToToday, setCanMulCheck and setOpenCalendar
     * dereference it without a check.
     */
    private ChatCalendarManager calendarHelper;
    private OnCalendarListener calendarListener;

    // views
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView fastPreviousButton;
    private ImageView fastNextButton;
    private TextView monthTitle;
    private TextView yearTitle;
    private View loadingView;

    public CalendarView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: defaults go in first so readAttributes can fall back to them for any
     * attribute that is not set, and the views are built last so they see the final values.
     */
    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultValues(context);
        readAttributes(context, attrs);
        initViews(context);
    }

    /**
     * Returns null instead of throwing when no manager is set, which lets toggleYearMode skip the
     * arrow refresh.
     */
    private Calendar getCurrCalendar() {
        if (calendarHelper == null) {
            return null;
        }
        return calendarHelper.getCurrentCalendar();
    }

    private void fastNext() {
        calendarHelper.showRangeEnd();
    }

    private void fastPrevious() {
        calendarHelper.showRangeStart();
    }

    /**
     * Picks one of four colors: enabled days use the current-month pair and disabled days use the
     * other-month pair, each with its own weekend color, so a disabled weekend day gets
     * otherMonthSpecialColor.
     */
    private int resolveDayColor(CalendarDay day) {
        if (day.isEnabled()) {
            return day.isWeekend() ? currentMonthSpecialColor : currentMonthColor;
        } else {
            return day.isWeekend() ? otherMonthSpecialColor : otherMonthColor;
        }
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Each getColor or getDimension call passes the current field as its fallback, so only
        // attributes set in XML replace the defaults; the numbers are positions in the
        // CalendarView styleable array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        primaryColor = typedArray.getColor(0, primaryColor);
        selectedTextColor = typedArray.getColor(7, selectedTextColor);
        currentMonthColor = typedArray.getColor(9, currentMonthColor);
        otherMonthColor = typedArray.getColor(8, otherMonthColor);
        currentMonthSpecialColor = typedArray.getColor(11, currentMonthSpecialColor);
        otherMonthSpecialColor = typedArray.getColor(10, otherMonthSpecialColor);
        headerTextSize = typedArray.getDimension(2, headerTextSize);

        titleColor = typedArray.getColor(3, titleColor);
        subTitleColor = typedArray.getColor(5, subTitleColor);
        // Dimensions come back in pixels and are divided by scaledDensity to give sp, so 30 px at
        // a scaledDensity of 2 becomes 15; when the attribute is absent the default is kept.
        titleTextSize = typedArray.hasValue(4) ? typedArray.getDimension(4, 0) / context.getResources().getDisplayMetrics().scaledDensity : titleTextSize;
        subTitleTextSize = typedArray.hasValue(6) ? typedArray.getDimension(6, 0) / context.getResources().getDisplayMetrics().scaledDensity : subTitleTextSize;

        accentColor = typedArray.getColor(1, accentColor);

        // Releases the TypedArray, so no attribute can be read after this line.
        typedArray.recycle();
    }

    private void initDefaultValues(Context context) {
        // Primary and accent colors both default to the current user's theme color from
        // SettingManager.
        primaryColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
        currentMonthColor = ContextCompat.getColor(context, R.color.title_font_secondary);
        otherMonthColor = ContextCompat.getColor(context, R.color.title_font_sec_disable);
        currentMonthSpecialColor = ContextCompat.getColor(context, R.color.msg_status_red);
        otherMonthSpecialColor = ContextCompat.getColor(context, R.color.font_special_disable);
        headerTextSize = (float) 14;

        titleColor = ContextCompat.getColor(context, R.color.title_font_main);
        subTitleColor = ContextCompat.getColor(context, R.color.prompt_text);
        titleTextSize = (float) 15;
        subTitleTextSize = (float) 12;

        accentColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    }

    private void setupCalendarList(Context context) {
        // Seven spans give the seven cells per row that CalendarAdapter assumes when it finds row
        // edges with position % 7.
        WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(context, 7);
        calendarList.setLayoutManager(gridLayoutManager);
        adapter = new CalendarAdapter(context);
        // Adds a dp_5 gap above every cell, read from resources on each offset pass.
        calendarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = getResources().getDimensionPixelSize(R.dimen.dp_5);
            }
        });
        adapter.setOnItemClickListener((position, itemView, calendar) -> onDayItemClicked(position, itemView, calendar));
        calendarList.setAdapter(adapter);

        // Fills the grid at once when an attached manager already has data; otherwise the grid
        // stays empty until onMonthLoaded.
        if (calendarHelper != null && calendarHelper.isDataReady()) {
            adapter.submitList(calendarHelper.getDays());
            onMonthLoaded(calendarHelper.getCurrentCalendar(), calendarHelper.getDays());
        }
    }

    private void initViews(Context context) {

        // Inflated without a parent and then added with addView as a child of this FrameLayout.
        View calendarView = LayoutInflater.from(context).inflate(R.layout.calendar_view, null);

        previousButton = calendarView.findViewById(R.id.btn_previous);
        nextButton = calendarView.findViewById(R.id.btn_next);
        fastPreviousButton = calendarView.findViewById(R.id.btn_fast_previous);
        fastNextButton = calendarView.findViewById(R.id.btn_fast_next);

        monthTitle = calendarView.findViewById(R.id.title_month);
        yearTitle = calendarView.findViewById(R.id.title_year);

        calendarList = calendarView.findViewById(R.id.calendar_content);
        loadingView = calendarView.findViewById(R.id.loading);

        // The arrow listeners pass 500 to DebouncedClickListener, while the title listeners use
        // its default constructor.
        previousButton.setOnClickListener(new DebouncedClickListener(500) {
            @Override
            protected void onSafeClick(View v) {
                previousPage();
            }
        });
        nextButton.setOnClickListener(new DebouncedClickListener(500) {
            @Override
            protected void onSafeClick(View v) {
                nextPage();
            }
        });
        fastPreviousButton.setOnClickListener(new DebouncedClickListener(500) {
            @Override
            protected void onSafeClick(View v) {
                fastPrevious();
            }
        });
        fastNextButton.setOnClickListener(new DebouncedClickListener(500) {
            @Override
            protected void onSafeClick(View v) {
                fastNext();
            }
        });
        // The month title, the year title and the whole title area all toggle year mode.
        monthTitle.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toggleYearMode();
            }
        });
        yearTitle.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toggleYearMode();
            }
        });
        calendarView.findViewById(R.id.title_area).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                toggleYearMode();
            }
        });

        setupCalendarList(context);

        addView(calendarView);
    }

    /**
     * Disabled days are ignored. Once the manager records the selection the whole grid is redrawn,
     * and only after that is the listener told.
     */
    private void selectDay(CalendarDay item) {
        if (!item.isEnabled()) {
            return;
        }
        this.calendarHelper.selectItem(item);
        adapter.notifyDataSetChanged();

        if (calendarListener != null) {
            calendarListener.onDaySelected();
        }
    }

    private void onDayItemClicked(int position, View view, CalendarDay day) {
        selectDay(day);
    }

    /**
     * Moves by a year in year mode and by a month otherwise.
     */
    private void nextPage() {
        if (yearMode) {
            this.calendarHelper.nextYear();
        } else {
            this.calendarHelper.nextMonth();
        }
    }

    private void previousPage() {
        if (yearMode) {
            this.calendarHelper.previousYear();
        } else {
            this.calendarHelper.previousMonth();
        }
    }

    public CalendarDay getCurrChatCalendar() {
        if (calendarHelper == null) {
            return null;
        }
        return calendarHelper.getSelectedDay();
    }

    /**
     * Clears the manager's selection when one is attached and then redraws every cell, relying on
     * the adapter that the constructor always creates.
     */
    public void refresh() {
        if (calendarHelper != null) {
            calendarHelper.clearSelection();
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Returns null when no manager is attached.
     */
    public DateRange getMulCheckCalendar() {
        if (calendarHelper != null) {
            return calendarHelper.getRangeSelection();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * With loaded, non-empty data the manager only updates the view; otherwise it renders the
     * calendar again. A manager must already be attached.
     */
    public void resetToToday() {
        if (calendarHelper.isDataReady() && !calendarHelper.isDataEmpty()) {
            calendarHelper.updateView();
        } else {
            calendarHelper.renderCalendar();
        }
    }

    /**
     * Flips the mode and swaps which title stands out: the active unit gets titleColor and
     * titleTextSize, the other gets the subtitle values. The arrows are then checked again through
     * onMonthChanged because those checks take yearMode; with no manager or no current calendar
     * they keep their old state.
     */
    private void toggleYearMode() {
        yearMode = !yearMode;
        if (yearMode) {
            yearTitle.setTextColor(titleColor);
            monthTitle.setTextColor(subTitleColor);

            yearTitle.setTextSize(titleTextSize);
            monthTitle.setTextSize(subTitleTextSize);
        } else {
            yearTitle.setTextColor(subTitleColor);
            monthTitle.setTextColor(titleColor);

            yearTitle.setTextSize(subTitleTextSize);
            monthTitle.setTextSize(titleTextSize);
        }
        Calendar calendar = getCurrCalendar();
        if (calendar != null) {
            onMonthChanged(calendar);
        }
    }

    /**
     * A null argument is ignored, which keeps any manager already set.
     */
    public void setCalendarHelper(ChatCalendarManager calendarHelper) {
        if (calendarHelper == null)
            return;
        this.calendarHelper = calendarHelper;
        this.calendarHelper.setRenderer(this);
    }

    public void setCanMulCheck(boolean canMulCheck) {
        this.calendarHelper.setRangeMode(canMulCheck);
    }

    /**
     * Writes the color chosen by resolveDayColor into the day, and the adapter later paints it
     * through getLabelColor.
     */
    @Override
    public void setChatCalendarTextColor(CalendarDay day) {
        day.setLabelColor(resolveDayColor(day));
    }

    /**
     * The grid is redrawn only when the manager reports that the range was restored.
     */
    public void setMulCheckCalendar(DateRange dateRange) {
        if (calendarHelper != null && calendarHelper.restoreRange(dateRange)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnCalendarListener(OnCalendarListener listener) {
        this.calendarListener = listener;
    }

    public void setOpenCalendar(Calendar calendar) {
        calendarHelper.jumpToDateAsync(calendar);
    }

    /**
     * Only forwards the flag to the listener; the loading view itself is hidden in onMonthLoaded.
     */
    @Override
    public void onLoadResult(boolean visible) {
        if (calendarListener != null) {
            calendarListener.onLoadingChanged(visible);
        }
    }

    @Override
    public void onMonthLoaded(Calendar curr, List<CalendarDay> list) {
        loadingView.setVisibility(View.GONE);
        yearTitle.setText(DateUtils2.formatYear(curr));
        monthTitle.setText(DateUtils2.formatMonthName(curr));
        adapter.submitList(list);
    }

    @Override
    public void onMonthChanged(Calendar curr) {
        // Each arrow follows one manager check for the current mode: next uses isValidDay, fast
        // next uses isSelectable, and both previous arrows share isSelectableStart. A false result
        // disables the button and shows its disabled icon.
        boolean pageNext = calendarHelper.isValidDay(curr, yearMode);
        boolean fastNext = calendarHelper.isSelectable(curr, yearMode);
        boolean pageLast = calendarHelper.isSelectableStart(curr, yearMode);

        previousButton.setEnabled(pageLast);
        previousButton.setImageResource(pageLast ? R.drawable.search_pre_enable : R.drawable.search_pre_disable);
        fastPreviousButton.setEnabled(pageLast);
        fastPreviousButton.setImageResource(pageLast ? R.drawable.search_fast_pre_enable : R.drawable.search_fast_pre_disable);
        nextButton.setEnabled(pageNext);
        nextButton.setImageResource(pageNext ? R.drawable.search_next_enable : R.drawable.search_next_disable);
        fastNextButton.setEnabled(fastNext);
        fastNextButton.setImageResource(fastNext ? R.drawable.search_fast_next_enable : R.drawable.search_fast_next_disable);

    }

    /**
     * Loading changes are sent from onLoadResult and day selection from selectDay.
     */
    public interface OnCalendarListener {
        void onLoadingChanged(boolean shown);
        void onDaySelected();
    }
}
