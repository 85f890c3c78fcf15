/*
 * Lets the user create or edit a group invite link's expiry, member limit and name, then returns
 * the result as a GroupInviteToken. createIntent packs the launch extras and initData checks them
 * in onCreate; if they are rejected, an error dialog closes the screen. initViews fills the
 * seekbars, calendar, time picker and limit field from the given token or from computed defaults,
 * and bindListeners keeps those widgets in step through the shared fields dateCalendar and
 * capacity. The toolbar's right button builds the token and finishes with RESULT_OK. Absolute
 * times are epoch milliseconds, and time-seekbar values are seconds counted from minExpireTime.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.ui.MGroupLinkSeekbar;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.CalendarView;
import com.im.search.chat.calendar.ChatCalendarManager;
import com.im.setting.manager.SettingManager;
import com.im.user.setting.DatePicker;

import im.GroupInviteToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GroupAdditionalLinkActivity extends GroupBaseActivity {
    private final String TAG = GroupAdditionalLinkActivity.class.getSimpleName();

    private static final String EXTRA_CREATE_TOKEN="extra_param_create_token";
    private static final String EXTRA_GROUP_TYPE="extra_param_group_type";
    private static final String EXTRA_IS_ANONYMOUS="extra_param_is_anonymous";
    private static final String EXTRA_INVITE_TOKEN="extra_param_invite_token";
    private static final String EXTRA_SET_EXPIRE_TIME="extra_param_set_expire_time";
    private static final String EXTRA_MAIN_LINK = "extra_param_main_link";
    /**
     * Result extra key under which the built GroupInviteToken is returned to the caller.
     */
    public static final String RESULT_INVITE_TOKEN="result_param_invite_token";

    private boolean createToken;
    private int groupType;
    private boolean isAnonymous;
    private GroupInviteToken inviteToken;
    /**
     * Link expiry in epoch milliseconds, where 0 means the link never expires. It is taken from
     * the token or computed as a default in initViews.
     */
    private long expireTime;
    /**
     * Reference time from the launch intent, which must be positive. Every seekbar period and the
     * at-least-60-second check are measured from it, not from the device clock.
     */
    private long minExpireTime;
    private boolean isMainLink;

    /**
     * Seekbar sentinel for an unlimited member count. It is turned into 0 before being written to
     * the token, and a token capacity of 0 is mapped back to it.
     */
    private final int UNLIMITED_CAPACITY=99999;
    /**
     * Member limit currently chosen on the seekbar or typed in the field; both 0 and
     * UNLIMITED_CAPACITY mean no limit.
     */
    private int capacity;

    private MGroupLinkSeekbar timePeriodSeekbar;
    private MGroupLinkSeekbar limitSeekbar;
    private ViewGroup dateTimeGroup;
    private ViewGroup limitGroup;
    private TextView dateTextView;
    private TextView timeTextView;
    private CalendarView calendarView;
    private com.im.user.setting.DatePicker timePicker;
    private EditText limitEditText;
    private TextView neverTextView;
    private EditText nameEditText;

    private GradientDrawable selectedBackground;
    private ChatCalendarManager calendarHelper;
    private TextWatcher limitWatcher;
    private InputFilter[] limitFilters;

    /**
     * Scratch calendar shared by the save handler, updateTimePeriodSeekbar and onTimePeriodChosen.
     * Each of them overwrites it before reading it.
     */
    private Calendar dateCalendar = Calendar.getInstance();
    private final long uid;
    private final int themeColor;
    private Handler mainHandler2;
    {
        // The instance initializer runs during construction, so uid and themeColor are set before
        // the framework calls attachBaseContext or onCreate.
        uid = CurrentUser.getUserId();
        themeColor = SettingManager.getInstance(uid).getThemeColor();
        mainHandler2 = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        setUseAppearance(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, the parents of both seekbars are told not to intercept, so an enclosing
        // view cannot take over a drag on a seekbar.
        if (timePeriodSeekbar != null && timePeriodSeekbar.getParent() != null) {
            timePeriodSeekbar.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (limitSeekbar != null && limitSeekbar.getParent() != null) {
            limitSeekbar.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_additional_link);
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
        TextView toolbarTitle = getToolbar().findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText(R.string.link_new01);

        // Returning here keeps initViews and bindListeners from running with extras that failed
        // the checks; the activity finishes when the dialog is clicked.
        if (!initData()) {
            GroupUtils.buildMessageDialog(this, getString(R.string.group_data_error),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            return;
        }

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        TextView rightTitle = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        rightTitle.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // When creating a link, group id 0, the current user as owner and an empty token
                // string are used; when editing, these three are copied from the existing token.
                GroupInviteToken.Builder builder = GroupInviteToken.newBuilder();
                long nowTime = TcpClient.getInstance(uid).getServerTime();
                builder.setGroupId(inviteToken != null ? inviteToken.getGroupId() : 0);
                builder.setOwner(inviteToken != null ? inviteToken.getOwner() : (int) uid);
                builder.setToken(inviteToken != null ? inviteToken.getToken() : "");
                builder.setRemark(nameEditText.getText().toString().trim());
                // Period 0 with an existing token keeps the old expiry, but saving is refused if
                // that expiry is 60 seconds or less after server time. For example, expiry
                // 1,000,050,000 against server time 1,000,000,000 gives 50 s, so a toast is shown.
                if(timePeriodSeekbar.getCurrentValue()== 0 && inviteToken != null){
                    builder.setExpire(inviteToken.getExpire());
                    if ((inviteToken.getExpire() - nowTime) / 1000L <= 60) {
                        LogUtils.error(TAG, "rightTitle onNoDoubleClick: error inviteToken.getExpire(): " + inviteToken.getExpire() + ", nowTime: " + nowTime);
                        PopTipUtils.showToastRes(R.string.appuser_auth_invalid_timestamp, true);
                        return;
                    }
                }else if (timePeriodSeekbar.getCurrentValue() != timePeriodSeekbar.getMaxValue()) { //设置具体的过期时间
                    dateCalendar.setTimeInMillis(calendarView.getCurrChatCalendar().getDate().getTimeInMillis());
                    Calendar calendarTime = timePicker.getCheckCalendar();
                    dateCalendar.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
                    dateCalendar.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
                    dateCalendar.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
                    dateCalendar.set(Calendar.MILLISECOND, calendarTime.get(Calendar.MILLISECOND));

                    // The chosen moment must be at least 60 s after minExpireTime; a moment 30 s
                    // later gives offTime 30 and the save is refused.
                    long offTime = (dateCalendar.getTimeInMillis() - minExpireTime) / 1000L;
                    if (offTime < 60L) {
                        PopTipUtils.showToastRes(R.string.appuser_auth_invalid_timestamp, true);
                        return;
                    }
                    builder.setExpire(dateCalendar.getTimeInMillis());
                    // A second check against live server time refuses an expiry that passed the
                    // minExpireTime check but is not later than the server clock.
                    long serverTime = TcpClient.getInstance(uid).getServerTime();
                    if (dateCalendar.getTimeInMillis() <= serverTime) {
                        LogUtils.error(TAG, "onNoDoubleClick: error dateCalendar.getTimeInMillis() < TcpClient.getInstance(uid).getServerTime(), dateCalendar.getTimeInMillis(): " + dateCalendar.getTimeInMillis() + ", server time: " + serverTime);
                        PopTipUtils.showToastRes(R.string.appuser_auth_invalid_timestamp, true);
                        return;
                    }
                } else {//设置永远不过期
                    // The never entry is stored as expiry 0.
                    builder.setExpire(0L);
                }
                // The token uses 0 for no limit, so the seekbar sentinel is converted back before
                // saving.
                builder.setCapacity(capacity == UNLIMITED_CAPACITY ? 0 : capacity);
                Intent intent = new Intent();
                intent.putExtra(RESULT_INVITE_TOKEN, builder.build());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        dateTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The tag marks which of the date and time fields is active. Clicking the active
                // field does nothing; clicking the other one shows the calendar and hides the time
                // picker.
                boolean selected = dateTextView.getTag() != null;
                if (!selected) {
                    updateExpireViews(false, true);
                }
            }
        });
        timeTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Same as the date field, but this selects the time field and shows the time
                // picker instead.
                boolean selected = timeTextView.getTag() != null;
                if (!selected) {
                    updateExpireViews(false, false);
                }
            }
        });

        calendarView.setOnCalendarListener(new CalendarView.OnCalendarListener() {
            @Override
            public void onDaySelected() {
                // Picking a day changes only the date text. The time seekbar is then moved to the
                // span from minExpireTime to that day at the picked clock time.
                long selectedDayTime = calendarView.getCurrChatCalendar().getDate().getTimeInMillis();
                final String[] strArray = splitExpireDateTime(selectedDayTime);
                if (strArray != null) {
                    dateTextView.setText(strArray[0]);
                    dateTextView.setVisibility(View.VISIBLE);
                    timeTextView.setVisibility(View.VISIBLE);
                    neverTextView.setVisibility(View.GONE);
                }
                updateTimePeriodSeekbar(calendarView.getCurrChatCalendar().getDate(), timePicker.getCheckCalendar());

            }

            @Override
            public void onLoadingChanged(boolean loading) {
            }
        });

        //设置具体的过期时间（比如1月22日10点10分）之后，最后需要根据具体的过期公式计算过期的总秒数
        timePicker.setOnDataChangeListener(calendar -> onDateChanged(calendar));
        // The touch-value check is hasTimePeriod, which is false only for the 0 entry.
        timePeriodSeekbar.setChooseListener(period -> onTimePeriodChosen(period));
        timePeriodSeekbar.setTouchValueListener(period -> hasTimePeriod(period));
        limitSeekbar.setChooseListener(capacity -> onCapacityChosen(capacity));
    }

    /**
     * The time-picker counterpart of onDaySelected: it updates only the time text, then re-syncs
     * the period seekbar.
     */
    private void onDateChanged(Calendar calendar) {
        final String[] strArray = splitExpireDateTime(calendar.getTimeInMillis());
        if (strArray != null) {
            timeTextView.setText(strArray[1]);
            dateTextView.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            neverTextView.setVisibility(View.GONE);
        }
        updateTimePeriodSeekbar(calendarView.getCurrChatCalendar().getDate(), timePicker.getCheckCalendar());
    }

    /**
     * Combines the picked day with the picked clock time and adds the seconds after minExpireTime
     * as a seekbar item. For example, minExpireTime at 10:00:00 and a pick of 11:30:00 the same
     * day give 5400. Spans under 60 s raise a toast and are clamped to 0.
     */
    private void updateTimePeriodSeekbar(Calendar calendar, Calendar chosen) {
        long currTime =  minExpireTime;
        dateCalendar.setTimeInMillis(calendar.getTimeInMillis());
        dateCalendar.set(Calendar.HOUR_OF_DAY, chosen.get(Calendar.HOUR_OF_DAY));
        dateCalendar.set(Calendar.MINUTE, chosen.get(Calendar.MINUTE));
        dateCalendar.set(Calendar.SECOND, chosen.get(Calendar.SECOND));
        dateCalendar.set(Calendar.MILLISECOND, chosen.get(Calendar.MILLISECOND));

        long timeToExpire = (dateCalendar.getTimeInMillis() - currTime) / 1000L;
        if (timeToExpire < 60L) {//至少大于1分钟
            PopTipUtils.showToastRes(R.string.appuser_auth_invalid_timestamp, true);
            timeToExpire = 0L;
        }
        timePeriodSeekbar.addItem(timeToExpire, GroupUtils.formatTimeSpan(timeToExpire));
    }

    /**
     * Turns a seekbar period in seconds into an absolute expiry of minExpireTime + period*1000, so
     * 3600 gives one hour later. The calendar and time picker jump there. The never entry leaves
     * the pickers unchanged and shows expiry 0.
     */
    private void onTimePeriodChosen(long period) {
        long currTime =  minExpireTime;
        boolean never = period == timePeriodSeekbar.getMaxValue();
        if (!never) { //选择时间段时，需要更新具体时间
            dateCalendar.setTimeInMillis(currTime + period * 1000L);
            calendarView.setOpenCalendar(dateCalendar);
            timePicker.updateWithoutScroll("default",dateCalendar);
        }
        long time = never ? 0 : (currTime + period * 1000L);
        // reset is false because the seekbar already shows the chosen value.
        updateExpireDisplay(time, currTime, false);
    }

    private static boolean hasTimePeriod(long period) {
        return  period != 0;
    }

    /**
     * The unlimited sentinel is stored as 0. edit is false, so the seekbar that produced the value
     * is not updated again.
     */
    private void onCapacityChosen(long max) {
        int borderValue = (int) max;
        if (max == UNLIMITED_CAPACITY) {
            borderValue = 0;
        }
        setCapacityValue(borderValue, false);
    }

    private void initViews() {
        if(!createToken) {
            TextView toolbarTitle=getToolbar().findViewById(R.id.tv_toolbar_title);
            toolbarTitle.setText(R.string.link_edit);
        }
        TextView rightTitle=findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        if(createToken) rightTitle.setText(R.string.markd_create);
        else rightTitle.setText(R.string.common_save);
        timePeriodSeekbar = findViewById(R.id.seekbar_time_period);
        limitSeekbar = findViewById(R.id.seekbar_limit);
        dateTimeGroup = findViewById(R.id.vg_date_time);
        limitGroup = findViewById(R.id.vg_limit);
        dateTextView = findViewById(R.id.tv_date);
        timeTextView = findViewById(R.id.tv_time);
        calendarView = findViewById(R.id.date_picker);
        timePicker = findViewById(R.id.time_picker);
        limitEditText = findViewById(R.id.et_limit);
        neverTextView = findViewById(R.id.tv_never);
        nameEditText = findViewById(R.id.et_name);

        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(getResources().getColor(R.color.gray_line));
        selectedBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_8));
        limitFilters = limitEditText.getFilters();

        limitWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable src) {
                try {
                    // Empty text counts as 0, which is shown as no limit. Text that does not parse
                    // as an int, such as a number beyond Integer.MAX_VALUE, throws and is only
                    // logged, leaving capacity unchanged.
                    int newCapacity = TextUtils.isEmpty(src.toString()) ? 0 : Integer.valueOf(src.toString()).intValue();
                    setCapacityValue(newCapacity, true);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "afterTextChanged: error ", e);
                }
            }
        };
        // The watcher is attached once here; setCapacityValue detaches and reattaches it around
        // its own setText calls.
        setLimitWatcherEnabled(true);

        // Both seekbars get their item lists before updateExpireDisplay below reads getMaxValue
        // and adds the starting item.
        initTimePeriodSeekbar();
        initCapacitySeekbar();

        calendarHelper = new ChatCalendarManager(null, -1, minExpireTime);
        calendarHelper.setAllowPastDates(true);
        calendarHelper.setNoDateLimit(true);
        calendarView.setCalendarHelper(calendarHelper);

        timePicker.setDateColumnsVisible(false);
        timePicker.setNotCheckValid(true);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(minExpireTime);
        calendar.set(Calendar.MILLISECOND, 0);
        // An existing token's expiry is used as it is. A new link gets a default from TeamUtils
        // based on group type, anonymity and minExpireTime.
        if(inviteToken!=null) expireTime=inviteToken.getExpire();
        else {
            expireTime= TeamUtils.computeInviteExpireTime(groupType,isAnonymous,minExpireTime);
        }
        // Expiry 0 shows the never state. Otherwise the pickers open at the expiry, or at
        // minExpireTime when the expiry is not later, so they never start before the reference
        // time.
        if (expireTime == 0) {
            updateExpireViews(true, false);
            updateExpireDisplay(expireTime, minExpireTime, true);
        } else {
            updateExpireDisplay(expireTime, minExpireTime, true);
            calendar.setTimeInMillis(expireTime > minExpireTime ? expireTime : minExpireTime);
            timePicker.reinitCalendar(calendar);
            calendarView.setOpenCalendar(calendar);
        }

        // Uses the token's capacity (0 meaning unlimited), or 0 for a new link. edit is false
        // because initCapacitySeekbar already added the matching item.
        setCapacityValue(inviteToken != null ? inviteToken.getCapacity() : 0, false);
        if(isMainLink){  //独立主链接时，无名字
            findViewById(R.id.tv_link_name).setVisibility(View.GONE);
            findViewById(R.id.tv_link_name_des).setVisibility(View.GONE);
            nameEditText.setVisibility(View.GONE);
        }
        else if(!createToken) nameEditText.setText(inviteToken.getRemark());
    }

    /**
     * Fixed entries in seconds are 0, 3600 (one hour), 86400 (one day), 604800 (seven days) and
     * Long.MAX_VALUE for never. Other code treats getMaxValue as the never entry.
     */
    private void initTimePeriodSeekbar() {
        List<Long> valueList = new ArrayList<>();
        List<String> textList = new ArrayList<>();

        valueList.add(0L);
        textList.add(GroupUtils.formatTimeSpan(valueList.get(valueList.size() - 1)));

        valueList.add(3600L);
        textList.add(GroupUtils.formatTimeSpan(valueList.get(valueList.size() - 1)));

        valueList.add(24 * 3600L);
        textList.add(GroupUtils.formatTimeSpan(valueList.get(valueList.size() - 1)));

        valueList.add(7 * 24 * 3600L);
        textList.add(GroupUtils.formatTimeSpan(valueList.get(valueList.size() - 1)));

        valueList.add(Long.MAX_VALUE);//永不期限
        textList.add(getString(R.string.link_unlimited));

        timePeriodSeekbar.setItems(valueList, textList);
    }

    /**
     * Fixed entries are 1, 10, 100 and UNLIMITED_CAPACITY. The current value is then added: the
     * token's capacity with 0 mapped to UNLIMITED_CAPACITY, or Long.MAX_VALUE labelled unlimited
     * for a new link.
     */
    private void initCapacitySeekbar() {
        List<Long> valueList = new ArrayList<>();
        List<String> textList = new ArrayList<>();

        valueList.add(1L);
        textList.add("1");

        valueList.add(10L);
        textList.add("10");

        valueList.add(100L);
        textList.add("100");

        valueList.add((long) UNLIMITED_CAPACITY);
        textList.add(getString(R.string.link_unlimited));

        limitSeekbar.setItems(valueList, textList);

        if (inviteToken != null) {
            long limit = inviteToken.getCapacity() != 0 ? inviteToken.getCapacity() : UNLIMITED_CAPACITY;
            limitSeekbar.addItem(limit, GroupUtils.formatMemberLimit(inviteToken.getCapacity()));
        } else {
            limitSeekbar.addItem(Long.MAX_VALUE, getString(R.string.link_unlimited));
        }
    }

    /**
     * Accepts the extras only when the group type is present (Integer.MIN_VALUE marks it missing),
     * minExpireTime is positive, and an edit (createToken false) comes with a token. Each failure
     * is logged and yields false; a null intent also yields false.
     */
    private boolean initData() {
        boolean success = false;
        if (getIntent() != null) {
            createToken = getIntent().getBooleanExtra(EXTRA_CREATE_TOKEN, false);
            groupType = getIntent().getIntExtra(EXTRA_GROUP_TYPE, Integer.MIN_VALUE);
            isAnonymous = getIntent().getBooleanExtra(EXTRA_IS_ANONYMOUS, false);
            inviteToken = (GroupInviteToken) getIntent().getSerializableExtra(EXTRA_INVITE_TOKEN);
            minExpireTime = getIntent().getLongExtra(EXTRA_SET_EXPIRE_TIME, -1);
            isMainLink = getIntent().getBooleanExtra(EXTRA_MAIN_LINK, false);
            if (groupType == Integer.MIN_VALUE) {
                LogUtils.error(TAG, "initData: error groupType == Integer.MIN_VALUE");
                success = false;
            } else if (minExpireTime <= 0) {
                LogUtils.error(TAG, "initData: error setExpireTimeOutSide <= 0, setExpireTimeOutSide: " + minExpireTime);
                success = false;
            } else if (!createToken && inviteToken == null) {
                LogUtils.error(TAG, "initData: error !createToken && inviteToken == null");
                success = false;
            } else {
                success = true;
            }
        } else {
            LogUtils.error(TAG, "initData error getIntent() == null");
        }
        return success;
    }

    /***
     * @param expireTime 为0表示长期有效
     * @param reset 是否重置seekbar的时间显示
     */
    private void updateExpireDisplay(long expireTime, long startTime, boolean reset) {
        // Expiry 0 shows only the never text; with reset, the seekbar moves to its maximum entry.
        if (expireTime == 0) {
            dateTextView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
            neverTextView.setVisibility(View.VISIBLE);
            if (reset) {
                timePeriodSeekbar.addItem(timePeriodSeekbar.getMaxValue(), getString(R.string.link_unlimited));
            }
        } else {
            dateTextView.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            neverTextView.setVisibility(View.GONE);

            long timeSpan = (expireTime - startTime); //注意如果startTime已经大于expireTime 则显示0
            final String[] strArray = splitExpireDateTime(timeSpan > 0? expireTime : startTime);
            if (strArray != null) {
                dateTextView.setText(strArray[0]);
                timeTextView.setText(strArray[1]);
            }

            // With reset, a positive span is added in seconds, so an expiry two hours after start
            // gives 7200. A span of exactly 0 selects the maximum entry, and a negative span
            // selects 0.
            if (reset) {
                if (timeSpan > 0) {
                    timePeriodSeekbar.addItem(timeSpan / 1000L, GroupUtils.formatTimeSpan(timeSpan / 1000L));
                } else {
                    long maxValue = (timeSpan == 0) ? timePeriodSeekbar.getMaxValue() : 0L;
                    timePeriodSeekbar.addItem(maxValue, (maxValue == timePeriodSeekbar.getMaxValue()) ?
                            getString(R.string.link_unlimited) : GroupUtils.formatTimeSpan(maxValue));
                }
            }
        }
    }

    /**
     * never shows only the never text. Otherwise exactly one of the date and time fields becomes
     * active, with the tag, gray rounded background, theme colour and its picker shown. The other
     * field is cleared and its picker hidden.
     */
    private void updateExpireViews(boolean never, boolean dateSelected) {
        if (never) {
            dateTextView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
            neverTextView.setVisibility(View.VISIBLE);
        } else {
            dateTextView.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            neverTextView.setVisibility(View.GONE);

            if (dateSelected) {
                dateTextView.setTag(true);
                dateTextView.setBackground(selectedBackground);
                dateTextView.setTextColor(themeColor);

                calendarView.setVisibility(View.VISIBLE);

                timeTextView.setTag(null);
                timeTextView.setBackground(null);
                timeTextView.setTextColor(getResources().getColor(R.color.prompt_text));
                timePicker.setVisibility(View.GONE);
            } else {
                dateTextView.setTag(null);
                dateTextView.setBackground(null);
                dateTextView.setTextColor(getResources().getColor(R.color.prompt_text));
                calendarView.setVisibility(View.GONE);

                timeTextView.setTag(true);
                timeTextView.setBackground(selectedBackground);
                timeTextView.setTextColor(themeColor);
                timePicker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits the formatted expiry time into its date and time parts.
     */
    private String[] splitExpireDateTime(long time) {
        final String expireStr = GroupUtils.formatDateTime(time);
        if (!TextUtils.isEmpty(expireStr)) {
            // The formatted text must split on spaces into exactly two parts, date and time. Any
            // other count, or empty text, is logged and returns null, and callers check for null
            // before setting text.
            String[] strArray = expireStr.split(" ");
            if (strArray == null || strArray.length != 2) {
                LogUtils.error(TAG, "obtainExpireDateTimeArray: error strArray == null || strArray.length != 2, expireTime: " + time);
                strArray = null;
            }
            return strArray;
        } else {
            LogUtils.error(TAG, "obtainExpireDateTimeArray: error TextUtils.isEmpty(expireStr), expireTime: " + time);
            return null;
        }
    }

    /**
     * The counterpart of initData: setExpireTimeOut becomes minExpireTime and must be positive. An
     * edit (createToken false) needs a non-null token, or the screen closes with an error dialog.
     */
    public static Intent createIntent(@NonNull Context context,boolean createToken,int groupType,boolean isAnonymous,GroupInviteToken inviteToken, long setExpireTimeOut, boolean mainLink) {
        Intent intent = new Intent(context, GroupAdditionalLinkActivity.class);
        intent.putExtra(EXTRA_CREATE_TOKEN,createToken);
        intent.putExtra(EXTRA_GROUP_TYPE,groupType);
        intent.putExtra(EXTRA_IS_ANONYMOUS,isAnonymous);
        intent.putExtra(EXTRA_INVITE_TOKEN,inviteToken);
        intent.putExtra(EXTRA_SET_EXPIRE_TIME, setExpireTimeOut);
        intent.putExtra(EXTRA_MAIN_LINK, mainLink);
        return intent;
    }

    /**
     * The edit text is updated with the watcher detached, so setText does not come back in through
     * afterTextChanged; 0 and UNLIMITED_CAPACITY both clear the text. With edit true (typed
     * input), the seekbar also moves, with 0 placed at UNLIMITED_CAPACITY.
     */
    private void setCapacityValue(int capacity, boolean edit) {//0:不限
        this.capacity = capacity;

        if (capacity == 0 || capacity == UNLIMITED_CAPACITY) {//显示 不限
            setLimitWatcherEnabled(false);
            limitEditText.setText("");
            setLimitWatcherEnabled(true);
        } else {//显示 3,4,5
            setLimitWatcherEnabled(false);
            limitEditText.setText(capacity + "");
            // Puts the caret after the last digit so typing continues at the end.
            limitEditText.setSelection(limitEditText.getText().length());
            setLimitWatcherEnabled(true);
        }

        if (edit) {
            limitSeekbar.addItem((capacity == 0) ? UNLIMITED_CAPACITY : capacity, GroupUtils.formatMemberLimit(capacity));
        }
    }

    /**
     * Enable and disable calls must stay paired, since adding this watcher while it is already
     * attached registers it a second time.
     */
    private void setLimitWatcherEnabled(boolean enabled) {
        if (enabled) {
            limitEditText.addTextChangedListener(limitWatcher);
        }else {
            limitEditText.removeTextChangedListener(limitWatcher);
        }
    }
}
