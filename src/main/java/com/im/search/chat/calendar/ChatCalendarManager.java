/*
 * Builds the month grid of day cells for one chat, marks the days that have messages, and handles
 * single-day and range selection. renderCalendar drops any pending work and posts a message to a
 * background HandlerThread. That thread may load the per-day message map from the database into a
 * month-keyed cache, setting rangeStart and rangeEnd to the earliest and latest days. It then
 * builds the grid, reusing cached cells, and posts notifyRendered to the main handler, which calls
 * the renderer. When a minimum date is set, the database is not queried and delete events are
 * ignored. destroy must be called to quit the thread and drop the EventBus subscription.
 */
package com.im.search.chat.calendar;

import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.database.message.searchbytime.MsgBeanForTime;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatCalendarManager
{
    static final int DAYS_IN_WEEK = 7;

    private static final String TAG = "g";

    /**
     * Handler message codes: the first queries the database before building the grid, the second
     * builds the grid from the existing cache only.
     */
    private static final int MSG_RENDER_WITH_DB = 1;
    private static final int MSG_RENDER_ONLY = 2;

    /**
     * Chooses the data source only: with searchType set, the media count per day from
     * RowImMessageDao, otherwise the date-existence map from SearchApi. loadDataFromDb parses the
     * string keys of either map as epoch milliseconds.
     */
    protected Map<String, MsgBeanForTime> queryMessagesByDay()
    {
        if (searchType != null)
        {
            return RowImMessageDao.getInstance(CurrentUser.getUserId())
                    .queryMediasCountAllDay(chatId);
        }
        else
        {
            return SearchApi.getInstance(CurrentUser.getUserId())
                    .getMsgExistDateMap(chatId);
        }
    }

    /**
     * 当前月
     */
    private Calendar currentMonth;
    /**
     * 最小日期范围
     */
    private Calendar minDate;
    /**
     * Either the earliest and latest days with messages, set by loadDataFromDb, or minDate (the
     * same instance) up to the time it was set. Both are reported to calendarChangeListener.
     */
    private Calendar rangeStart;
    private Calendar rangeEnd;
    /**
     * 渲染器
     */
    private CalendarDataListener renderer;
    /**
     * When true, nextYear no longer clamps to the current month, and isSelectable and isValidDay
     * accept any date.
     */
    private boolean allowPastDates = false;

    /**
     * 是否允许多选
     */
    private boolean rangeMode;
    /**
     * 所有日期单元格
     */
    private final List<CalendarDay> days = new ArrayList<>();
    /**
     * 是否将星期天作为每周的第一天
     */
    private final boolean sundayFirst;
    /**
     * 是否是范围修改，与{@link #rangeMode}同时为true即为范围修改完成模式
     */
    private boolean rangeChanging;
    /**
     * 当前被选中的日期
     */
    private CalendarDay selectedDay;
    /**
     * 日期范围
     */
    private DateRange rangeSelection;
    /**
     * Key for the database query, and the value that delete events must match in groupName.
     */
    private final String chatId;
    // 指定到哪一天的目标时间
    private final long targetTime;
    // 用于标记数据是否已加载，在renderCalendar()方法执行后为false，在notifyRendered()方法执行后为true
    private boolean dataLoaded;
    /**
     * True after a render that threw, and then isDataEmpty reports true.
     */
    private boolean partialUpdate;

    /**
     * Set by jumpToDate for one render so that the cell on currentMonth's day becomes selected;
     * doRenderCalendar clears it in its finally block.
     */
    private boolean selectingDate;

    /**
     * Created again on demand by renderCalendar and jumpToDateAsync whenever renderHandler is
     * null, for example after releaseThread.
     */
    private HandlerThread renderThread;
    private Handler renderHandler;

    /**
     * Forces loadDataFromDb to query again even when a cache exists. Delete events and
     * markDirtyIfOutside set it, and it is cleared after every load attempt.
     */
    private boolean dbDirty;
    private SearchApi.FtsMsgType searchType;
    private MessageCalendarChangeListener calendarChangeListener;

    /**
     * Cache of days that have messages, keyed by DateUtils2.formatYearMonth. Each list is in
     * ascending time order because the cells are sorted before grouping. It stays null until the
     * first non-empty query.
     */
    private Map<String, List<CalendarDay>> dataByDate;

    private boolean noDateLimit;// 日历选择时间范围时的日历时间无需限制

    /**
     * Receives rangeStart and rangeEnd whenever they are set; from loadDataFromDb this runs on the
     * render thread.
     */
    public interface MessageCalendarChangeListener
    {

        void onRangeChanged(Calendar start, Calendar end);

    }

    public ChatCalendarManager(String chatId, long targetTime)
    {
        this(null, chatId, targetTime, false, 0, true);
    }

    /**
     * 构造函数
     *
     * @param chatId   需要渲染的群组|人员ID
     * @param rangeMode 是否支持多选模式
     */
    public ChatCalendarManager(String chatId, boolean rangeMode)
    {
        this(null, chatId, -1, rangeMode, 0, true);
    }

    /**
     * With isNeedRender false no render is queued at construction, so nothing reaches the renderer
     * until renderCalendar is called.
     */
    public ChatCalendarManager(String chatId, boolean rangeMode, boolean isNeedRender)
    {
        this(null, chatId, -1, rangeMode, 0, isNeedRender);
    }

    ChatCalendarManager(CalendarDataListener listener, String chatId)
    {
        this(listener, chatId, -1, false, 0, true);
    }

    public ChatCalendarManager(String chatId, long targetTime, long minDateTime)
    {
        this(null, chatId, -1, false, minDateTime, true);
    }

    /**
     * 构造函数。自动初始化
     *
     * @param listener      渲染器
     * @param chatId        群组id|人员id
     * @param targetTime    跳转到目标日期
     * @param rangeMode     是否开启日期多选模式
     * @param minDateTime   最小可选日期
     * @param shouldRender  是否开启直接开启渲染
     */
    private ChatCalendarManager(CalendarDataListener listener, String chatId, long targetTime, boolean rangeMode,
                                long minDateTime, boolean shouldRender)
    {
        // Steps run in order: fields are set, the optional fixed range is set, the render thread
        // starts, the first render is queued, and the delete listener is registered.
        this.rangeMode = rangeMode;
        sundayFirst = false;
        currentMonth = Calendar.getInstance(Locale.getDefault());
        renderer = listener;
        this.chatId = chatId;
        this.targetTime = targetTime;
        // A positive minDateTime switches to fixed-range mode: minDate and rangeStart become the
        // same Calendar, and rangeEnd is the current time. calendarChangeListener cannot be set
        // yet, so this notify reaches no listener.
        if (minDateTime > 0)
        {
            minDate = Calendar.getInstance();
            minDate.setTimeInMillis(minDateTime);
            rangeStart = minDate;
            rangeEnd = Calendar.getInstance();
            notifyRangeChanged();
        }

        startRenderThread();
        if (shouldRender)
        {
            renderCalendar();
        }
        registerDeleteListener();
    }

    /**
     * 释放资源
     */
    public void destroy()
    {
        // Quits the render thread, drops the handler and unregisters from EventBus; without this
        // call the thread and the subscription stay alive.
        releaseThread();
        unregisterDeleteListener();
    }

    private void registerDeleteListener()
    {
        // Subscribes under the ListGroup class name with TAG as the subscriber key;
        // unregisterDeleteListener removes the same pair.
        EventBus.getInstance().register(MessageEventData.ListGroup.class.getName(),
                TAG, true, new EventBus.EventCallback()
                {
                    @Override
                    public void onEvent(EventBus.Event event)
                    {
                        // In fixed-range mode the message data is not shown, so deletions cannot
                        // change the grid.
                        if (minDate != null)
                        {
                            return;
                        }
                        // The event must target ListGroup, and its payload must name this chat in
                        // groupName.
                        if (!TextUtils.equals((String) event.target, MessageEventData.ListGroup.class.getName()))
                        {
                            return;
                        }
                        LogUtils.info(TAG, "receive NotifyEvent.DeleteMsg event");
                        MessageEventData.ListGroup listGroup = (MessageEventData.ListGroup) event.payload;
                        if (listGroup == null || !TextUtils.equals(listGroup.groupName, chatId))
                        {
                            return;
                        }
                        // Marking the cache dirty makes the queued database render query again
                        // instead of reusing dataByDate.
                        dbDirty = true;
                        renderCalendar();
                    }

                    @Override
                    public void onObserverException(String message)
                    {
                    }
                });
    }

    private void unregisterDeleteListener()
    {
        EventBus.getInstance().unregister(MessageEventData.ListGroup.class.getName(),
                TAG);
    }

    /**
     * 释放线程资源
     */
    public void releaseThread()
    {
        // Quits the looper, removes pending work and nulls the handler, so that the next
        // renderCalendar or jumpToDateAsync starts a new thread.
        if (renderThread != null)
        {
            renderThread.quit();
        }
        cancelRender();
        renderHandler = null;
    }

    /**
     * 跳转到下一年
     */
    void nextYear()
    {
        // Unless allowPastDates is set, the new month is clamped to the present. For example, if
        // the current month is month 3 of year Y and the view shows month 8 of year Y-1, adding a
        // year gives month 8 of year Y. The years are equal and 3 < 8, so currentMonth is replaced
        // by now.
        currentMonth.add(Calendar.YEAR, 1);
        if (!allowPastDates)
        {
            Calendar now = Calendar.getInstance();
            int year = DateUtils2.getYear(currentMonth);
            int newYear = DateUtils2.getYear(now);
            if (newYear < year)
                currentMonth = now;
            else if (newYear == year)
            {
                int month = DateUtils2.getMonth(currentMonth);
                int newMonth = DateUtils2.getMonth(now);
                if (newMonth < month)
                    currentMonth = now;
            }
        }
        renderCalendar();
    }

    /**
     * 跳转到上一年
     */
    void previousYear()
    {
        currentMonth.add(Calendar.YEAR, -1);
        renderCalendar();
    }

    /**
     * 跳转到上个月
     */
    void previousMonth()
    {
        currentMonth.add(Calendar.MONTH, -1);
        renderCalendar();
    }

    /**
     * 跳转到下个月
     */
    void nextMonth()
    {
        currentMonth.add(Calendar.MONTH, 1);
        renderCalendar();
    }

    /**
     * 跳转到开始
     */
    void showRangeStart()
    {
        if (rangeStart == null)
            return;
        // Copies the time instead of the instance, so moving currentMonth later does not move
        // rangeStart; showRangeEnd does the same with rangeEnd.
        currentMonth.setTime(rangeStart.getTime());
        renderCalendar();
    }

    /**
     * 跳转到结束
     */
    void showRangeEnd()
    {
        if (rangeEnd == null)
            return;
        currentMonth.setTime(rangeEnd.getTime());
        renderCalendar();
    }

    /**
     * 跳转到指定时间
     *
     * @param calender
     */
    void jumpToDateAsync(Calendar calender)
    {
        // Pending renders are dropped first, and the jump then runs on the render thread, where it
        // queues its own render message.
        cancelRender();
        if (renderHandler == null)
        {
            startRenderThread();
        }
        renderHandler.post(() -> jumpToDate(calender));
    }

    private void jumpToDate(Calendar calender)
    {
        selectingDate = true;
        // currentMonth now refers to the caller's Calendar, so later month navigation changes that
        // object through add.
        currentMonth = calender;
        if (selectedDay != null)
        {
            selectedDay.setSelected(false);
        }
        selectedDay = null;
        renderCalendar();
    }

    /**
     * 渲染线程
     */
    private void startRenderThread()
    {
        // Each call creates a new HandlerThread. The database message loads and then builds the
        // grid, while the render-only message skips the load; both run on this thread.
        renderThread = new HandlerThread("doChatCalendar");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper())
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case MSG_RENDER_WITH_DB:
                        loadDataFromDb();
                        doRenderCalendar();
                        break;
                    case MSG_RENDER_ONLY:
                        doRenderCalendar();
                        break;
                }
            }

        };
    }

    /**
     * 加载数据
     */
    public void renderCalendar()
    {
        LogUtils.info(TAG, "start renderCalendar");
        // Drops queued renders and posted jumps that have not started, so only the latest request
        // runs. dataLoaded stays false until notifyRendered runs on the main thread.
        cancelRender();
        dataLoaded = false;
        if (renderHandler == null)
        {
            startRenderThread();
        }
        if (minDate != null)
        {
            renderHandler.sendEmptyMessage(MSG_RENDER_ONLY);
        }
        else
        {
            renderHandler.sendEmptyMessage(MSG_RENDER_WITH_DB);
        }
        LogUtils.info(TAG, "end renderCalendar");
    }

    /**
     * 渲染日历
     */
    private void doRenderCalendar()
    {
        // Builds the whole grid into a local list and replaces days only when every cell is built.
        // If anything throws, days keeps the previous grid and the UI is told it was partial.
        LogUtils.info(TAG, "=====start doRenderCalendar=====");
        long dstart = System.currentTimeMillis();
        List<CalendarDay> cells = new ArrayList<>();
        try
        {
            // 创建一个新的日历实例，把日也设置为第一天
            Calendar calendarCopy = (Calendar) currentMonth.clone();
            calendarCopy.set(Calendar.DAY_OF_MONTH, 1);
            // 计算每月第一天所在的第一周中属于本月的天数
            int day = calendarCopy.get(Calendar.DAY_OF_WEEK) - (sundayFirst ? 1 : 0);
            int offset = (DAYS_IN_WEEK - day + 1) % DAYS_IN_WEEK;
            offset = offset == 0 ? DAYS_IN_WEEK : offset;
            int emptyCells = DAYS_IN_WEEK - offset;
            // This local days shadows the field; the field is reached as this.days below.
            int days = calendarCopy.getActualMaximum(Calendar.DAY_OF_MONTH) - offset;
            // 获取渲染完成后有多少个单元格
            int weeks = (days / DAYS_IN_WEEK) + 1 + ((days % DAYS_IN_WEEK) == 0 ? 0 : 1);
            // 将日历实例的日期设置为渲染的第一天
            calendarCopy.add(Calendar.DAY_OF_MONTH, -emptyCells);
            final int totalCount = weeks * DAYS_IN_WEEK;
            Calendar today = Calendar.getInstance();
            while (cells.size() < totalCount)
            {
                Calendar d = (Calendar) calendarCopy.clone();
                DateUtils2.truncateToDay(d);
                // A cached cell for a day with messages is reused and keeps its enabled flag and
                // message; other days get a new cell. Reused cells carry their earlier state, so
                // selected and today are reset on every render.
                CalendarDay calendarDay = findCachedDay(d);
                if (calendarDay == null)
                {
                    calendarDay = new CalendarDay(d);
                }
                calendarDay.setSelected(false);
                final boolean isToday = DateUtils2.isSameDay(calendarCopy, today);
                calendarDay.setToday(isToday);
                // Selection order: first, a jump target on currentMonth's day; then the previously
                // selected day if it is in this grid, with selectedDay moved to the new cell
                // object; then, outside range mode, today if nothing is selected yet.
                if (selectingDate && (DateUtils2.isSameDay(calendarCopy, currentMonth)))
                {
                    calendarDay.setSelected(true);
                    selectedDay = calendarDay;
                }
                // 选中的日期
                else if (selectedDay != null && DateUtils2.isSameDay(selectedDay.getDate(), calendarDay.getDate()
                        .getTime()))
                {
                    calendarDay.setSelected(true);
                    selectedDay = calendarDay;
                }

                // 如果不是范围修改模式进入时间的日期需要被选中
                if (!rangeMode && !selectingDate && isToday)
                {
                    if (selectedDay == null)
                    {
                        calendarDay.setSelected(true);
                        selectedDay = calendarDay;
                    }
                }
                // Enabled rules: with noDateLimit, days from minDate's day on, or every day
                // without minDate. Otherwise, with minDate, days from minDate up to today
                // inclusive. Without either, the flag is left as it is: new cells stay disabled
                // and cached message days stay enabled, so only days with messages can be chosen.
                if (noDateLimit)
                {
                    if (minDate != null)
                    {
                        calendarDay.setEnabled(minDate.before(calendarDay.getDate()) || DateUtils2.isSameDay(minDate,
                                calendarDay.getDate()));
                    }
                    else
                    {
                        calendarDay.setEnabled(true);
                    }
                }
                else
                {
                    // 不在设置的单元格范围内的单元格无法被啊选中
                    if (minDate != null)
                    {
                        calendarDay.setEnabled((minDate.before(calendarDay.getDate()) || DateUtils2.isSameDay(minDate, calendarDay.getDate()))
                                && (today.after(calendarDay.getDate()) || isToday));
                    }
                }
                if (renderer != null)
                {
                    renderer.setChatCalendarTextColor(calendarDay);
                }
                applyRangeStyle(calendarDay);
                cells.add(calendarDay);
                calendarCopy.add(Calendar.DAY_OF_MONTH, 1);
            }
            // 将渲染结果保存
            this.days.clear();
            this.days.addAll(cells);
            // 主线程中进行渲染
            notifyUiAsync(false);

        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            notifyUiAsync(true);
        }
        finally
        {
            // Runs on success and on failure, so a jump selects a day for a single render only.
            selectingDate = false;
            LogUtils.info(TAG, "end doRenderCalendar speed time = " + (System.currentTimeMillis() - dstart));
        }
    }

    private void notifyUiAsync(boolean usePartialSync)
    {
        ApplicationUtil.getMainHandler().post(() -> notifyRendered(usePartialSync));
    }

    /**
     * Sets the state the query methods read before calling the renderer, in the order result,
     * month cells, month change.
     */
    private void notifyRendered(boolean partialUpdate)
    {
        dataLoaded = true;
        this.partialUpdate = partialUpdate;
        if (renderer != null)
        {
            renderer.onLoadResult(partialUpdate);
            renderer.onMonthLoaded(currentMonth, days);
            renderer.onMonthChanged(currentMonth);
        }
    }

    private void notifyRangeChanged()
    {
        if (calendarChangeListener != null)
        {
            calendarChangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * 按时间正序比较
     *
     * @param day1 日期
     * @param day2 日期
     * @return 比较结果
     */
    private static int compareByTime(CalendarDay day1, CalendarDay day2)
    {
        // Returns the sign of the long difference instead of casting it to int, which could
        // overflow for times far apart.
        long delta = day1.getTimeMillis() - day2.getTimeMillis();
        if (delta > 0)
            return 1;
        else if (delta < 0)
            return -1;
        else
            return 0;
    }

    /**
     * 从数据库中加载数据重新渲染
     */
    private void loadDataFromDb()
    {
        // Reuses the cache unless it is dirty. After an empty first query dataByDate stays null,
        // so every later database render queries again.
        if (!dbDirty && dataByDate != null)
        {
            return;
        }
        LogUtils.info(TAG, "===============start renderData from db============");
        long start = System.currentTimeMillis();
        try
        {
            Map<String, MsgBeanForTime> chatCalendarMap = queryMessagesByDay();
            // An empty result clears the previous map but keeps the range. The finally
            // block still clears dbDirty.
            if (chatCalendarMap == null || chatCalendarMap.isEmpty())
            {
                if (dataByDate != null)
                {
                    dataByDate.clear();
                }
                return;
            }
            LogUtils.info(TAG, "chatCalendarMap size = " + chatCalendarMap.size());
            final List<CalendarDay> cells = new ArrayList<>();
            for (Map.Entry<String, MsgBeanForTime> entry : chatCalendarMap.entrySet())
            {
                final String dateStr = entry.getKey();
                MsgBeanForTime beanForTime = entry.getValue();
                CalendarDay day = new CalendarDay();
                // The cell gets only a time and no date; findCachedDay binds the date when the
                // grid first reaches that day.
                long time = DateUtils2.parseLongOrZero(dateStr);
                day.setTimeMillis(time);
                day.setEnabled(true);
                day.setMessage(beanForTime);
                cells.add(day);
            }
            // 需要按日期正序排列
            Collections.sort(cells, (day1, day2) -> compareByTime(day1, day2));
            int size = cells.size();
            CalendarDay day;
            if (dataByDate == null)
            {
                dataByDate = new HashMap<>(size);
            }
            else
            {
                dataByDate.clear();
            }
            for (int i = 0; i < size; i++)
            {
                day = cells.get(i);
                if (i == 0)
                {
                    // With a single entry, rangeStart and rangeEnd are separate Calendars set to
                    // the same time.
                    rangeStart = Calendar.getInstance();
                    rangeStart.setTimeInMillis(day.getTimeMillis());

                }
                if (i == size - 1)
                {
                    rangeEnd = Calendar.getInstance();
                    rangeEnd.setTimeInMillis(day.getTimeMillis());
                }
                String key = DateUtils2.formatYearMonth(day.getTimeMillis());
                List<CalendarDay> list = dataByDate.get(key);
                if (list == null)
                {
                    list = new ArrayList<>();
                }
                list.add(day);
                dataByDate.put(key, list);
            }
            notifyRangeChanged();
            LogUtils.info(TAG, "mAllDataMap size = " + dataByDate.size());
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        finally
        {
            dbDirty = false;
            LogUtils.info(TAG, "===============end renderData from db============" +
                    "user time=" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * 从缓存中获取日期，避免重复创建单元格数据
     *
     * @param calender
     * @return
     */
    private CalendarDay findCachedDay(Calendar calender)
    {
        // Finds the cell for the day by looking up its month list and scanning it in order. An
        // entry with no time and no date ends the search with null.
        if (dataByDate != null && !dataByDate.isEmpty())
        {
            String key = DateUtils2.formatYearMonth(calender.getTimeInMillis());
            List<CalendarDay> daysInMonth = dataByDate.get(key);
            if (daysInMonth == null || daysInMonth.isEmpty())
            {
                // 一般能够进入调用此方法的前提是上面已经判断过dataByDate了，这里正常情况下应该不会进入
                return null;
            }

            for (CalendarDay cachedDay : daysInMonth)
            {
                // 缓存中没有数据
                if (cachedDay.getTimeMillis() == 0 && cachedDay.getDate() == null)
                {
                    return null;
                }
                // A cell that is not yet bound is matched by its timeMillis; on the first match it
                // adopts the grid's truncated Calendar through bindDate, which also sets its label
                // and weekend flag.
                boolean equal = cachedDay.getDate() == null
                        ? DateUtils2.isSameDay(calender, new Date(cachedDay.getTimeMillis()))
                        : DateUtils2.isSameDay(calender, cachedDay.getDate());
                if (equal)
                {

                    if (cachedDay.getDate() == null)
                    {
                        cachedDay.bindDate(calender);
                    }
                    return cachedDay;
                }
            }
        }
        return null;
    }

    /**
     * 设置是否支持日期多选模式
     *
     * @param rangeMode
     */
    void setRangeMode(boolean rangeMode)
    {
        this.rangeMode = rangeMode;
    }

    /**
     * 是否为范围选择模式
     *
     * @return true为范围选择模式，false为单选
     */
    boolean isRangeMode()
    {
        return rangeMode;
    }

    /**
     * 选择日期
     *
     * @param day
     */
    void selectItem(CalendarDay day)
    {
        // In range mode the first tap selects one day. The second tap, with selectedDay set and no
        // range in progress, completes a range. The third tap falls back to selectDay and starts
        // over.
        if (rangeMode && selectedDay != null && !rangeChanging)
        {
            rangeChanging = true;
            selectRange(day);
        }
        else
        {
            rangeChanging = false;
            selectDay(day);
        }
    }


    /**
     * Resets the colors of every cell and selects only the cell that is the same instance. In
     * range mode the range is cleared and then restarted from this day.
     */
    private void selectDay(CalendarDay calendarDay)
    {
        if (days == null || days.isEmpty() || calendarDay == null)
            return;
        if (rangeSelection != null)
            rangeSelection.clear();
        for (CalendarDay currentDay : days)
        {
            applyDayStyle(currentDay, false, false, false);
            if (currentDay == calendarDay)
            {
                currentDay.setSelected(true);
                selectedDay = currentDay;
                if (rangeMode)
                {
                    if (rangeSelection == null)
                        rangeSelection = new DateRange();

                    rangeSelection.add(currentDay);
                }
            }
            else
            {
                currentDay.setSelected(false);
            }
        }
    }

    private void selectRange(CalendarDay calendarDay)
    {
        if (days == null || days.isEmpty() || calendarDay == null)
            return;
        // Tapping the anchor day again leaves the selection unchanged.
        if (DateUtils2.isSameDay(calendarDay.getDate(), selectedDay.getDate()))
            return;

        if (rangeSelection == null)
            rangeSelection = new DateRange();
        calendarDay.setSelected(true);

        // The earlier of the anchor and the tapped day becomes the start, so the range is ordered
        // whichever is tapped first.
        if (selectedDay.getDate()
                .before(calendarDay.getDate()))
        {
            // 当前选中的日期在开始日期之后
            rangeSelection.setStart(selectedDay);
            rangeSelection.setEnd(calendarDay);
        }
        else
        {
            // 当前选择的日期在开始日期之前
            rangeSelection.setStart(calendarDay);
            rangeSelection.setEnd(selectedDay);
        }

        for (CalendarDay day : days)
        {
            final boolean isInRange = rangeSelection.markInRange(day);
            final boolean isRangeStart = rangeSelection.isSameAsStart(day);
            final boolean isRangeEnd = rangeSelection.isSameAsEnd(day);
            applyDayStyle(day, isInRange, isRangeStart, isRangeEnd);
        }
    }

    /**
     * 设置选中的背景颜色
     *
     * @param day
     * @param isInRange
     * @param isRangeStart
     * @param isRangeEnd
     */
    private void applyDayStyle(CalendarDay day, boolean isInRange, boolean isRangeStart, boolean isRangeEnd)
    {
        // A range of a single day, whose start and end match, leaves the cell unchanged.
        if (isRangeStart && isRangeEnd)
            return;

        int color = Color.TRANSPARENT;
        if (isInRange)
        {
            // The theme color with alpha 26 of 255, about 10 percent opacity.
            color = ColorUtils.setAlphaComponent(SettingManager.getInstance(CurrentUser.getUserId())
                    .getThemeColor(), 26);// 0.1 * 255 = 26
        }

        // 起始日期单元格底部小圆点背景
        if (isRangeStart)
        {
            day.setDotColor(color);
        }
        // 结束日期单元格背景
        else if (isRangeEnd)
        {
            day.setRangeColor(color);
        }
        // 范围内的其他日期设置颜色
        else
        {
            // Cells outside the range come here with TRANSPARENT, which clears all three colors
            // left by an earlier range.
            day.setRangeColor(color);
            day.setDotColor(color);
            day.setBackgroundColor(color);
        }
    }

    /**
     * 清除当前选中的日期
     */
    void resetSelectedDay()
    {
        // Only drops the reference; the cell's selected flag stays set until the next render or
        // clearSelection.
        selectedDay = null;
    }

    /**
     * Clears the range, the selection and the shading of the current grid; nothing is sent to the
     * renderer here.
     */
    public void clearSelection()
    {
        if (days == null || days.isEmpty())
        {
            return;
        }
        if (rangeSelection != null)
        {
            rangeSelection.clear();
        }
        selectedDay = null;
        for (CalendarDay day : days)
        {
            applyDayStyle(day, false, false, false);
            day.setSelected(false);
        }
    }

    boolean isRangeChanging()
    {
        return rangeChanging;
    }

    void setRangeChanging(boolean rangeChanging)
    {
        this.rangeChanging = rangeChanging;
    }

    public void setNoDateLimit(boolean noDateLimit)
    {
        this.noDateLimit = noDateLimit;
    }

    public void setAllowPastDates(boolean allowPastDates)
    {
        this.allowPastDates = allowPastDates;
    }

    void setRenderer(CalendarDataListener renderer)
    {
        this.renderer = renderer;
    }

    void setSearchType(SearchApi.FtsMsgType type)
    {
        this.searchType = type;
    }

    public void setOnMessageCalendarChangeListener(MessageCalendarChangeListener listener)
    {
        this.calendarChangeListener = listener;
    }

    /**
     * Marks the cache dirty when the span starts before rangeStart, or ends after rangeEnd on a
     * later day. For example, rangeEnd at 10:00 on day D and endTime at 18:00 on day D are the
     * same day, so the cache stays clean. Only the flag changes; the next database render queries
     * again.
     */
    public void markDirtyIfOutside(TimeSpan range)
    {
        if (range == null || rangeStart == null || rangeEnd == null)
        {
            return;
        }
        if (range.startTime < rangeStart.getTimeInMillis() || (range.endTime > rangeEnd.getTimeInMillis() && !DateUtils2.isSameDay(rangeEnd, new Date(range.endTime))))
        {
            dbDirty = true;
        }
    }

    CalendarDay getSelectedDay()
    {
        return selectedDay;
    }

    /**
     * The first call creates minDate and sets rangeEnd to now; later calls only move minDate.
     * Setting minDate makes renders skip the database and makes delete events be ignored.
     */
    public void setStartTime(long startTime)
    {
        if (minDate == null)
        {
            minDate = Calendar.getInstance();
            rangeEnd = Calendar.getInstance();
        }
        minDate.setTimeInMillis(startTime);
        rangeStart = minDate;
        notifyRangeChanged();
        renderCalendar();
    }

    Calendar getCurrentMonth()
    {
        return currentMonth;
    }

    /**
     * 判断所选日期是否在合理范围内
     *
     * @param calendar
     * @param isStartDate
     * @return
     */
    boolean isSelectable(Calendar calendar, boolean isStartDate)
    {
        // allowPastDates accepts everything. Otherwise the result comes from DateUtils2 checks
        // against rangeEnd, and false is returned when either Calendar is null.
        if (allowPastDates)
        {
            return true;
        }
        if (rangeEnd != null && calendar != null)
        {
            if (DateUtils2.isAfter(rangeEnd, calendar))
            {
                return false;
            }
            else if (isStartDate)
            {
                return DateUtils2.isYearBefore(rangeEnd, calendar);
            }
            else
            {
                return DateUtils2.isEarlierThan(rangeEnd, calendar);
            }
        }
        return false;
    }


    /**
     * 更新日历视图
     *
     */
    void updateView()
    {
        // With no renderer nothing happens, and an empty grid gets a full render. Otherwise the
        // current cells are recolored and shown at once, and then a full render is queued behind
        // them.
        LogUtils.info(TAG, "=================updateView=============");
        if (renderer == null)
        {
            return;
        }
        if (days == null || days.isEmpty())
        {
            renderCalendar();
            return;
        }
        // 避免频繁切换主题时进行重绘
        for (CalendarDay day : days)
        {
            renderer.setChatCalendarTextColor(day);
        }
        notifyUiAsync(false);
        renderCalendar();
    }

    /**
     * 判断日期是否合规
     *
     * @param calendar
     * @param isStartDate
     * @return
     */
    boolean isValidDay(Calendar calendar, boolean isStartDate)
    {
        if (allowPastDates)
        {
            return true;
        }
        // Checked against the current time instead of rangeEnd.
        if (isStartDate)
        {
            return DateUtils2.isYearBeforeNow(calendar);
        }
        else
        {
            return DateUtils2.isEarlierThanNow(calendar);
        }
    }

    /**
     * 开始日期及结束日期之间是否合法/连续
     *
     * @param calendar
     * @param isStartDate
     * @return
     */
    boolean isSelectableStart(Calendar calendar, boolean isStartDate)
    {
        // The same kind of check as isSelectable, made against rangeStart; a null argument or a
        // null rangeStart gives false.
        if (calendar != null && rangeStart != null)
        {
            if (DateUtils2.isBefore(rangeStart, calendar))
            {
                return false;
            }
            if (isStartDate)
            {
                return DateUtils2.isYearEarlier(calendar, rangeStart);
            }
            else
            {
                return DateUtils2.isLaterThan(calendar, rangeStart);
            }
        }
        return false;
    }

    /**
     * 设置日历的范围选择区间
     * @param range
     * @return
     */
    boolean restoreRange(DateRange range)
    {
        // Stored even when null or incomplete, and false is then returned. A single-day range
        // makes its start the anchor, so the next tap completes a range. Range mode is forced on.
        // Styles are applied now and true is returned only after a render has reached the UI;
        // otherwise the next doRenderCalendar applies them.
        rangeSelection = range;
        if (range == null || !range.hasBothDates())
        {
            return false;
        }
        if (range.isSingleDay())
        {
            selectedDay = range.getStart();
        }else
        {
            selectedDay = null;
        }
        rangeMode = true;

        if (dataLoaded)
        {
            refreshRangeStyles();
            return true;
        }
        return false;
    }

    /**
     * 刷新指定日期的背景颜色
     *
     */
    private void refreshRangeStyles()
    {
        // Only recolors the cells in days; nothing is sent to the renderer here.
        if (rangeSelection == null || !rangeSelection.hasBothDates())
        {
            return;
        }
        if (days.isEmpty())
        {
            return;
        }
        for (CalendarDay day : days)
        {
            applyRangeStyle(day);
        }
    }

    /**
     * 设置指定日期的颜色，如底部的小圆点颜色，日期单元格的背景颜色
     * @param day
     */
    private void applyRangeStyle(CalendarDay day)
    {
        // Does nothing outside range mode or without a range, so cells reused from the cache keep
        // their earlier colors there.
        if (rangeMode && rangeSelection != null)
        {
            boolean isInRange = rangeSelection.markInRange(day);
            boolean isRangeStart = rangeSelection.isSameAsStart(day);
            boolean isRangeEnd = rangeSelection.isSameAsEnd(day);
            applyDayStyle(day, isInRange, isRangeStart, isRangeEnd);
        }
    }

    Calendar getCurrentCalendar()
    {
        return currentMonth;
    }

    /**
     * Returns the live list, which doRenderCalendar clears and refills on the render thread.
     */
    List<CalendarDay> getDays()
    {
        return days;
    }

    DateRange getRangeSelection()
    {
        return rangeSelection;
    }

    /**
     * 取消渲染
     *
     */
    private void cancelRender()
    {
        if (renderHandler == null)
        {
            return;
        }
        // A null token removes every pending message and posted runnable, including a queued jump;
        // work that is already running is not stopped.
        renderHandler.removeCallbacksAndMessages(null);
    }

    boolean isDataEmpty()
    {
        // A failed last render counts as empty even if days still holds the previous grid.
        if (partialUpdate)
            return true;
        return days == null || days.isEmpty();
    }

    boolean isDataReady()
    {
        // False from each renderCalendar call until its notifyRendered runs on the main thread.
        return dataLoaded && days != null && !days.isEmpty();
    }

}
