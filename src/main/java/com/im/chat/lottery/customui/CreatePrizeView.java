/*
 * Builds the form for creating a prize draw in a chat: a participant-count field, an optional
 * title, a deadline picker in hours, and a list of prize levels. Each level has a name, a count
 * and a delete icon, and levels are added or removed with a height animation. Every text change
 * re-runs checkInputValid to enable or dim the Done button, and count changes also recompute the
 * displayed win rate. setPrizeLimit must be called before use, because it sets the participant cap
 * and the listener that submit hands the finished RowLottery to. On the first build, the level
 * views are created in code and found through ids generated once per instance.
 */
package com.im.chat.lottery.customui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.briefinput.ImeHeightHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.lottery.customui.numberpicker.NumberPicker;
import com.im.common.util.LengthLimitFilter;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CreatePrizeView extends LinearLayout {
    /**
     * Upper bound a single level's count is clamped to in its text watcher; MAX_LEVELS caps both
     * addLevel and the visibility of the add button.
     */
    private static final int MAX_AWARD_COUNT = 9999;
    public static final int MAX_LEVELS = 30;
    public static final int MAX_TITLE_LENGTH = 30;
    public static final int MAX_DEADLINE_HOURS = 48;
    /**
     * These views come from layout_create_prize and are bound by ButterKnife in initViews, so they
     * are null until that call finishes.
     */
    @BindView(R.id.prize_max_people_edittext)
    EmojiAppCompatEditText mMaxPeopleEdit;
    @BindView(R.id.red_env_done_view)
    Button mDoneButton;
    @BindView(R.id.prize_deadline_view)
    NumberPicker mDeadLinePicker;
    @BindView(R.id.prize_title_edittext)
    EmojiAppCompatEditText mTitleEditText;
    @BindView(R.id.prize_win_rate_textview)
    TextView mWinRateView;
    @BindView(R.id.prize_level_container)
    LinearLayout mAllAwardContainer;
    @BindView(R.id.prize_add_level_view)
    TextView mAddView;
    @BindView(R.id.prize_tipview)
    TextView mTipView;
    /**
     * Created on attach and detached on detach; it is only used to re-check counts when the soft
     * keyboard starts to hide.
     */
    private ImeHeightHelper keyboardWatcher;

    /**
     * Receives the assembled lottery when Done is pressed with valid input.
     */
    public interface PrizeSubmitListener {
        void onSubmit(RowLottery rowLottery);
    }

    private PrizeSubmitListener submitListener;
    /**
     * Upper limit for the participant field, clamped in its watcher; it stays 0 until
     * setPrizeLimit supplies the real value.
     */
    private int maxPeople;
    /**
     * Counts levels logically. It drops as soon as a delete starts, while the child view stays in
     * the container until its collapse animation ends, so the two counts can differ briefly.
     */
    private volatile int prizeLevelCount;
    /**
     * All four ids are shared by every level item, so a lookup must go through that item's own
     * findViewById; searching from this view would return only the first match.
     */
    private final int levelLabelId = View.generateViewId();
    private final int nameEditId =View.generateViewId();
    private final int countEditId = View.generateViewId();
    private final int deleteIconId = View.generateViewId();
    /**
     * Set by the beforeTextChanged of every watched field and never reset. Deadline picker changes
     * do not set it.
     */
    private volatile boolean edited;

    /**
     * All three constructors reset the same state before initViews, because initViews already adds
     * the first level and registers watchers that read these fields.
     */
    public CreatePrizeView(Context context) {
        super(context);
        prizeLevelCount = 0;
        maxPeople = 0;
        edited = false;
        initViews();
    }

    public CreatePrizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        prizeLevelCount = 0;
        maxPeople = 0;
        edited = false;
        initViews();
    }

    public CreatePrizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prizeLevelCount = 0;
        maxPeople = 0;
        edited = false;
        initViews();
    }

    /**
     * Reports whether any watched text field has been changed since construction.
     */
    public boolean isEdited() {
        return edited;
    }

    /**
     * Stores the participant cap used by the people-field clamp and the listener that submit
     * calls, then shows the cap in the field's hint through the lottery_most format string.
     */
    public void setPrizeLimit(int maxPeople, PrizeSubmitListener listener) {
        this.maxPeople = maxPeople;
        submitListener = listener;
        mMaxPeopleEdit.setHint(String.format(ApplicationUtil.getResString(R.string.lottery_most), maxPeople));
    }

    /**
     * Only the first level's icon is toggled: it is hidden when one level remains, so the last
     * level cannot be deleted. Levels added later keep the visible icon they were built with.
     */
    private void refreshDeleteIcons() {
        if(mAllAwardContainer.getChildCount()>0) {
            ((ImageView) (mAllAwardContainer.getChildAt(0).findViewById(deleteIconId))).setVisibility(prizeLevelCount == 1 ? GONE : VISIBLE);
        }
    }

    /**
     * Recomputes validity from the current field contents each time, instead of tracking state
     * incrementally.
     */
    private void refreshDoneButton() {
        setDoneEnabled(checkInputValid());
    }

    /**
     * Shows the percentage of total prizes to the entered participant count, rounded down to 3
     * decimals with trailing zeros removed. An empty or non-positive participant count clears the
     * text.
     */
    private void updateWinRate() {
        try {
            String maxPeopleTxt = mMaxPeopleEdit.getText().toString();
            if (!TextUtils.isEmpty(maxPeopleTxt)) {
                // This local shadows the maxPeople field: it is what the user typed, not the cap.
                int maxPeople = Integer.valueOf(maxPeopleTxt);
                int allAwardNum = getAllAwardNumber();
                if (maxPeople > 0) {
                    // Example with 3 prizes and 7 people: 300.0 / 7 rounded down to 3 places gives
                    // 42.857, shown as "42.857%".
                    BigDecimal overAll = new BigDecimal(allAwardNum * 100.0);
                    BigDecimal people = new BigDecimal(maxPeople);
                    String win_rate_str = "" + (overAll.divide(people, 3, BigDecimal.ROUND_DOWN).doubleValue());
                    StringBuilder winRateFormat = new StringBuilder(win_rate_str);
                    // Strips trailing zeros of the double's text, for example "25.0" from 1 prize
                    // and 4 people. The loop stops at the '.', and the next step removes that dot
                    // to give "25".
                    while (winRateFormat.charAt(winRateFormat.length() - 1) == '0') {
                        winRateFormat.deleteCharAt(winRateFormat.length() - 1);
                    }
                    if (winRateFormat.charAt(winRateFormat.length() - 1) == '.') {//去掉小数点后的0
                        winRateFormat.deleteCharAt(winRateFormat.length() - 1);
                    }
                    double winRateNum = Double.valueOf(winRateFormat.toString());
                    // If prizes outnumber people, the rate is capped: 5 prizes and 2 people
                    // compute 250 but show "100%".
                    mWinRateView.setText(winRateNum > 100 ? "100%" : winRateFormat + "%");
                }
                else {
                    mWinRateView.setText("");
                }
            }
            else {
                mWinRateView.setText("");
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Sums every level's count field, skipping empty ones. Unlike getPrizeCount, a parse failure
     * here propagates to the caller.
     */
    private int getAllAwardNumber() {
        int count = mAllAwardContainer.getChildCount();
        int number = 0;
        for (int i = 0; i < count; i++) {
            View levelItemView = mAllAwardContainer.getChildAt(i);
            EmojiAppCompatEditText awardCountEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(countEditId));
            if (!TextUtils.isEmpty(awardCountEdit.getText().toString()))
                number = number + Integer.valueOf(awardCountEdit.getText().toString());
        }
        return number;
    }

    /**
     * Returns index-aligned lists of names (trimmed) and counts, taking only levels where both are
     * filled, so half-filled or empty levels are left out of the submitted prize.
     */
    private Pair<List<String>, List<Integer>> getAwardDatas() {
        List<String> title = new ArrayList<>();
        List<Integer> amount = new ArrayList<>();
        try {
            for (int i = 0; i < mAllAwardContainer.getChildCount(); i++) {
                View levelItemView = mAllAwardContainer.getChildAt(i);
                EmojiAppCompatEditText awardNameEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(nameEditId));
                EmojiAppCompatEditText awardCountEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(countEditId));
                String prizeName = awardNameEdit.getText().toString().trim();
                String prizeNum = awardCountEdit.getText().toString();
                if (!TextUtils.isEmpty(prizeName) && !TextUtils.isEmpty(prizeNum)) {
                    title.add(prizeName);
                    amount.add(Integer.valueOf(prizeNum));
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return new Pair<>(title, amount);
    }

    /**
     * 获取各奖项中奖品数量输入框的 id 列表
     */
    private List<Integer> getPrizeContainerPrizeNumEditIdList() {
        // Every entry is countEditId, because each level reuses that id, so the list holds it once
        // per level; the caller only tests membership.
        List<Integer> prizeContainerPrizeNumEditIdList = new ArrayList<>();
        for (int i = 0, count = mAllAwardContainer.getChildCount(); i < count; i++) {
            View levelItemView = mAllAwardContainer.getChildAt(i);
            EmojiAppCompatEditText prizeNumEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(countEditId));
            prizeContainerPrizeNumEditIdList.add(prizeNumEdit.getId());
        }
        return prizeContainerPrizeNumEditIdList;
    }

    /**
     * Same sum as getAllAwardNumber, except that each level's parse failure is logged and that
     * level is treated as 0, so one bad field does not abort the total.
     */
    private int getPrizeCount() {
        int count = mAllAwardContainer.getChildCount();
        int amount = 0;
        for (int i = 0; i < count; i++) {
            View levelItemView = mAllAwardContainer.getChildAt(i);
            EmojiAppCompatEditText awardCountEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(countEditId));
            if (!TextUtils.isEmpty(awardCountEdit.getText().toString())) {
                try {
                    amount = amount + Integer.valueOf(awardCountEdit.getText().toString());
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
        return amount;
    }

    /**
     * The counter is raised before the view is built, so the new level's number equals the new
     * count. For example, the first call from initViews builds level 1. Calls at MAX_LEVELS do
     * nothing.
     */
    private void addLevel() {
        if (prizeLevelCount < MAX_LEVELS) {
            prizeLevelCount++;
            addLevelView(prizeLevelCount);
        }
    }

    /**
     * Builds one level item (title label, name field, divider, count label, count field, divider)
     * inside a FrameLayout. The FrameLayout overlays the delete icon at the top-right, then wires
     * the item's watchers and refreshes the dependent UI.
     */
    private void addLevelView(int level) {
        LinearLayout levelItemView = new LinearLayout(getContext());
        levelItemView.setOrientation(VERTICAL);
        TextView levelTitle = new TextView(getContext());
        levelTitle.setId(levelLabelId);
        levelTitle.setText(levelTitle(level));
        levelTitle.setTextColor(ApplicationUtil.getColor(R.color.prompt_text));
        levelTitle.setTextSize(14);
        levelTitle.setPadding(0, ApplicationUtil.getDimensionInt(R.dimen.dp_12), 0, 0);
        levelItemView.addView(levelTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        EmojiAppCompatEditText awardNameEdit = new EmojiAppCompatEditText(getContext());
        awardNameEdit.setId(nameEditId);
        awardNameEdit.setTextColor(ApplicationUtil.getColorWithContext(R.color.color_ff333333_ffffffff, getContext()));
        awardNameEdit.setTextSize(17);
        awardNameEdit.setHint(R.string.lottery_prize_name);
        awardNameEdit.setBackground(null);
        awardNameEdit.setMaxLines(2);
        awardNameEdit.setPadding(0, ApplicationUtil.getDimensionInt(R.dimen.dp_8), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_12));
        levelItemView.addView(awardNameEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View line1 = new View(getContext());
        line1.setBackgroundResource(R.color.color_4dcccccc_4d606266);
        levelItemView.addView(line1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.dp_05))));
        TextView awardNumberKey = new TextView(getContext());
        awardNumberKey.setText(ApplicationUtil.getResString(R.string.lottery_number_of_prizes));
        awardNumberKey.setTextColor(ApplicationUtil.getColor(R.color.prompt_text));
        awardNumberKey.setTextSize(14);
        awardNumberKey.setPadding(0, ApplicationUtil.getDimensionInt(R.dimen.dp_12), 0, 0);
        levelItemView.addView(awardNumberKey, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        EmojiAppCompatEditText awardCountEdit = new EmojiAppCompatEditText(getContext());
        awardCountEdit.setId(countEditId);
        awardCountEdit.setTextColor(ApplicationUtil.getColorWithContext(R.color.color_ff333333_ffffffff, getContext()));
        awardCountEdit.setTextSize(17);
        awardCountEdit.setHint(R.string.lottery_input_quantity);
        awardCountEdit.setBackground(null);
        awardCountEdit.setMaxLines(1);
        awardCountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        awardCountEdit.setPadding(0, ApplicationUtil.getDimensionInt(R.dimen.dp_8), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_12));
        levelItemView.addView(awardCountEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View line2 = new View(getContext());
        line2.setBackgroundResource(R.color.color_4dcccccc_4d606266);
        levelItemView.addView(line2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.dp_05))));
        // The frame is what goes into the container and what the delete icon's handler removes, so
        // the whole item disappears together.
        final FrameLayout frame = new FrameLayout(getContext());
        frame.addView(levelItemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ImageView deleteButton = new ImageView(getContext());
        deleteButton.setId(deleteIconId);
        deleteButton.setScaleType(ImageView.ScaleType.CENTER);
        deleteButton.setImageResource(R.drawable.icon_prize_award_delete);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        params.rightMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        frame.addView(deleteButton, params);
        levelItemView.setBackgroundResource(R.color.white);
        levelItemView.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_16), 0, ApplicationUtil.getDimensionInt(R.dimen.dp_16), 0);
        frame.setBackgroundResource(R.color.back_gray_normal);
        LayoutParams templateParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Every level except the first gets a 10dp top gap; refreshLevelTitles re-applies the same
        // rule after a removal.
        if(mAllAwardContainer.getChildCount()>=1) {
            frame.setPadding(0, ApplicationUtil.getDimensionInt(R.dimen.dp_10), 0, 0);
        }
        // The frame must be added before expandView, because expandView casts the frame's layout
        // params to LinearLayout.LayoutParams, which exist only once the container has assigned
        // them.
        mAllAwardContainer.addView(frame, templateParams);
        expandView(frame);
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                removeLevel(frame);
            }
        });
        // Called after the add so that, when a second level appears, the first level's previously
        // hidden delete icon becomes visible.
        refreshDeleteIcons();
        awardNameEdit.setFilters(new InputFilter[]{new LengthLimitFilter(MAX_TITLE_LENGTH)});
        awardNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edited = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshDoneButton();
            }
        });
        // Six digits at most can be typed, for example 999999, and the watcher below then clamps
        // anything above MAX_AWARD_COUNT down to 9999.
        awardCountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        awardCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edited = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        // Clamps to 1..MAX_AWARD_COUNT: typing 0 becomes "1" and 12000 becomes
                        // "9999". The setText fires this watcher again, and that second pass finds
                        // the value in range and stops.
                        int value = Integer.valueOf(s.toString());
                        if(value<=0) {
                            awardCountEdit.setText("1");
                        }
                        else if(value>MAX_AWARD_COUNT) {
                            awardCountEdit.setText("" + MAX_AWARD_COUNT);
                        }
                        // Moves the cursor to the end, because setText would otherwise leave the
                        // cursor at the start of the replaced text.
                        awardCountEdit.setSelection(awardCountEdit.getText().length());
                    }
                    updateWinRate();
                    refreshDoneButton();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        });
        // Leaving a count field warns if the prizes now exceed the participants; the warning does
        // not block input.
        awardCountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    checkMinPeople();
                }
            }
        });
        // Each new, empty level dims Done until the next text change re-runs checkInputValid.
        setDoneEnabled(false);
        updateAddButton();
    }

    /**
     * Shows the minimum-participants toast only when both the participant count and the prize
     * total are positive and the participant count is smaller. For example, 3 people with 5 prizes
     * shows it, while an empty participant field does not.
     */
    private void checkMinPeople(){
        int maxPeople = 0;
        if (!TextUtils.isEmpty(mMaxPeopleEdit.getText().toString())) {
            maxPeople = Integer.valueOf(mMaxPeopleEdit.getText().toString());
        }
        int amount = getPrizeCount();
        if(maxPeople > 0 && amount > 0 && maxPeople < amount){
            // Posted to the main thread because this is also reached from keyboard and animation
            // callbacks.
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    PopTipUtils.showShortToastRes(R.string.lottery_minimum_person_tip);
                }
            });
        }
    }

    /**
     * Refuses to go below one level; the view stays in the container until collapseAndRemove
     * finishes its animation.
     */
    private void removeLevel(View prizeItemView) {
        if (prizeLevelCount > 1) {
            prizeLevelCount--;
            collapseAndRemove(prizeItemView);
        }
    }

    /**
     * Done is gated by clickability and a 0.4 alpha dim rather than setEnabled.
     */
    private void setDoneEnabled(boolean enabled) {
        mDoneButton.setClickable(enabled);
        mDoneButton.setAlpha(enabled ? 1.0F : 0.4F);
    }

    /**
     * Levels 1 to 3 use their own ordinal format strings and every higher level uses the generic
     * one. Each format receives the number as text.
     */
    private String levelTitle(int level) {
        switch (level) {
            case 1:
                return String.format(ApplicationUtil.getResString(R.string.lottery_awards_1st), "" + level);
            case 2:
                return String.format(ApplicationUtil.getResString(R.string.lottery_awards_2nd), "" + level);
            case 3:
                return String.format(ApplicationUtil.getResString(R.string.lottery_awards_3rd), "" + level);
            default:
                return String.format(ApplicationUtil.getResString(R.string.lottery_awards_th), "" + level);
        }
    }

    private void initViews() {
        // The layout is inflated into this view, and ButterKnife binds the fields and the @OnClick
        // handler; every later line relies on those bindings.
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(R.layout.layout_create_prize, this));
        // Starts the form with one level, which refreshDeleteIcons keeps undeletable.
        addLevel();
        final String appName = MyApplication.getInstance4().getAppName();
        // The layout's tip text is itself a format string, filled with the default 48 hours and
        // the app name twice. The picker callback later refills it through lottery_tip_01.
        mTipView.setText(String.format(mTipView.getText().toString(), "48", appName, appName));
        // The current user's theme color tints the Done background (expected to be a
        // GradientDrawable), the add label and its left compound drawable.
        int colorInt = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        ((GradientDrawable) (mDoneButton.getBackground())).setColor(colorInt);
        mAddView.setTextColor(colorInt);
        Drawable[] mDrawables = mAddView.getCompoundDrawables();
        if (mDrawables != null && mDrawables.length > 0) {
            mDrawables[0].setTint(colorInt);
        }
        mMaxPeopleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edited = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clamps the participant count to 1..maxPeople. For example, with a cap of 50,
                // typing 80 becomes "50", and the re-fired watcher then leaves the in-range value
                // alone.
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        int value = Integer.valueOf(s.toString());
                        if (value > maxPeople) {
                            mMaxPeopleEdit.setText("" + maxPeople);
                        }
                        else if(value<=0) {
                            mMaxPeopleEdit.setText("1");
                        }
                        mMaxPeopleEdit.setSelection(mMaxPeopleEdit.getText().length());
                    }
                    updateWinRate();
                    refreshDoneButton();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        });
        mMaxPeopleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    checkMinPeople();
                }
            }
        });
        // The title only marks the form as edited; it plays no part in validation, and submit
        // substitutes a default when it is blank.
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edited = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTitleEditText.setFilters(new InputFilter[]{new LengthLimitFilter(MAX_TITLE_LENGTH)});
        // Sets up the picker with MAX_DEADLINE_HOURS and rewrites the tip text with each newly
        // chosen hour count.
        mDeadLinePicker.setNumber(MAX_DEADLINE_HOURS, new NumberPicker.NumberChangeListener() {
            @Override
            public void onNumberChanged(int i) {
                mTipView.setText(String.format(ApplicationUtil.getResString(R.string.lottery_tip_01), "" + i, appName, appName));
            }
        });
        // setDoneEnabled(false) must come after this listener is set, because setOnClickListener
        // makes the button clickable again.
        mDoneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                submit();
            }
        });
        setDoneEnabled(false);
    }

    /**
     * Valid only when at least one level has both a name and a count, no level has exactly one of
     * the two, a participant count is entered, the prize total does not exceed it, and the picker
     * shows more than 0 hours. In these counters, noInputOkLevel counts complete levels and
     * inputOkLevel counts half-filled ones.
     */
    private boolean checkInputValid() {
        boolean levelValidation = false;
        int noInputOkLevel = 0;
        int inputOkLevel = 0;
        try {
            for (int i = 0, count = mAllAwardContainer.getChildCount(); i < count; i++) {
                View levelItemView = mAllAwardContainer.getChildAt(i);
                EmojiAppCompatEditText awardNameEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(nameEditId));
                EmojiAppCompatEditText awardCountEdit = (EmojiAppCompatEditText) (levelItemView.findViewById(countEditId));
                // For example, levels ("A", 2) and ("", "") count as 1 complete and 0 half-filled,
                // so they pass this stage; ("A", 2) and ("B", "") fail because of the half-filled
                // second level.
                if (!TextUtils.isEmpty(awardNameEdit.getText().toString().trim()) && !TextUtils.isEmpty(awardCountEdit.getText().toString())) {
                    noInputOkLevel++;
                } else if ((!TextUtils.isEmpty(awardNameEdit.getText().toString().trim()) && TextUtils.isEmpty(awardCountEdit.getText().toString()))
                        || (TextUtils.isEmpty(awardNameEdit.getText().toString().trim())) && !TextUtils.isEmpty(awardCountEdit.getText().toString())) {
                    inputOkLevel++;
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return false;
        }
        //至少有一个奖项名称和数量都已填写，且没有只填了其中一项的奖项
        if ((noInputOkLevel > 0 && inputOkLevel <= 0)) {
            levelValidation = true;
        }
        // 判断数量
        boolean classValidation = levelValidation;
        if (levelValidation) {
            classValidation = false;
            if (!TextUtils.isEmpty(mMaxPeopleEdit.getText().toString())) {
                // Empty levels add 0 to the total, so only complete levels matter here. For
                // example, counts 2 and 3 with 5 participants pass, and with 4 participants they
                // fail.
                if (getAllAwardNumber() <= Integer.valueOf((mMaxPeopleEdit.getText().toString()))
                        && mDeadLinePicker.getSelectedNumber() > 0) {
                    classValidation = true;
                }
            }
        }
        return classValidation;
    }

    /**
     * Builds the lottery from the current fields. It is reached only through the Done button,
     * which checkInputValid gates, so the participant field is expected to hold a number here.
     */
    private void submit() {
        try {
            String text = mTitleEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                text = ApplicationUtil.getResString(R.string.lottery_good_luck);
            }
            // Newlines in the title are flattened to spaces, so a multi-line title is stored on
            // one line.
            text = text.replaceAll("\\n", " ");
            int maxPeople = Integer.valueOf(mMaxPeopleEdit.getText().toString());
            int deadHours = mDeadLinePicker.getSelectedNumber();
            Pair<List<String>, List<Integer>> awards = getAwardDatas();
            RowLottery lottery = new RowLottery();
            lottery.setOwner(CurrentUser.getUserId());
            lottery.setTotal(maxPeople);
            lottery.setTitle(text);
            // 剩余使用时间
            lottery.setTtl(deadHours * 3600 * 1000);
            RowLottery.Prize prize = new RowLottery.Prize();
            prize.optionList = awards.first;
            prize.quantity = awards.second;
            lottery.setPrize(prize);
            // Uses the listener stored by setPrizeLimit; any exception from building or delivering
            // the lottery is logged, not rethrown.
            submitListener.onSubmit(lottery);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Grows the new item from 0 to its measured height over 250ms, updating the layout params on
     * each frame.
     */
    private void expandView(final FrameLayout prizeItemView) {
        if (null != prizeItemView) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prizeItemView.getLayoutParams();
            // The very large AT_MOST spec is used for both width and height, so the item reports
            // its natural size before it has been laid out.
            int newViewWidthSpec = View.MeasureSpec.makeMeasureSpec(1000000, View.MeasureSpec.AT_MOST);
            prizeItemView.measure(newViewWidthSpec, newViewWidthSpec);
            ValueAnimator anima = ValueAnimator.ofInt(0, prizeItemView.getMeasuredHeight());
            anima.setDuration(250);
            anima.setInterpolator(new DecelerateInterpolator());
            anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int maxHeight = (int) valueAnimator.getAnimatedValue();
                    params.height = maxHeight;
                    prizeItemView.setLayoutParams(params);
                }
            });
            anima.addListener(new Animator.AnimatorListener(){
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Returning to WRAP_CONTENT on end or cancel lets the item resize later, for
                    // example when a name wraps to a second line.
                    params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
                    prizeItemView.setLayoutParams(params);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
                    prizeItemView.setLayoutParams(params);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anima.start();
        }
    }

    /**
     * Shrinks the item from its current measured height to 0 over 250ms, then removes it. All
     * dependent UI is refreshed only after the removal, so it sees the final child count.
     */
    private void collapseAndRemove(final View prizeItemView) {
        if (null != prizeItemView) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) prizeItemView.getLayoutParams();
            ValueAnimator anima = ValueAnimator.ofInt(prizeItemView.getMeasuredHeight(), 0);
            anima.setDuration(250);
            anima.setInterpolator(new DecelerateInterpolator());
            anima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int maxHeight = (int) valueAnimator.getAnimatedValue();
                    params.height = maxHeight;
                    prizeItemView.setLayoutParams(params);
                }
            });
            anima.start();
            anima.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After removal, each step reads the new container state: it fixes the first
                    // item's delete icon, renumbers titles and padding, re-validates Done,
                    // re-shows the add label, recomputes the rate and re-checks the participant
                    // minimum.
                    mAllAwardContainer.removeView(prizeItemView);
                    refreshDeleteIcons();
                    refreshLevelTitles();
                    refreshDoneButton();
                    updateAddButton();
                    updateWinRate();
                    checkMinPeople();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Uses the actual child count, so during a collapse the item still being removed counts until
     * removal, and this is called again afterwards.
     */
    private void updateAddButton(){
        if (mAllAwardContainer.getChildCount() >= MAX_LEVELS) {
            mAddView.setVisibility(GONE);
        }
        else if(mAddView.getVisibility()!=VISIBLE){
            mAddView.setVisibility(VISIBLE);
        }
    }

    /**
     * Renumbers the remaining levels by position after a delete, so removing level 2 of 3 turns
     * the old level 3 into level 2.
     */
    private void refreshLevelTitles() {
        int count = mAllAwardContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View item = mAllAwardContainer.getChildAt(i);
                final TextView levelTitle = (TextView) (item.findViewById(levelLabelId));
                if (null != levelTitle) {
                    levelTitle.setText(levelTitle(i + 1));
                }
                // Matches the spacing rule from addLevelView: no top gap for the first item and
                // 10dp for the rest, since the first item may now be one that had a gap.
                if(i==0){
                    item.setPadding(0, 0, 0, 0);
                }
                else{
                    item.setPadding(0, ApplicationUtil.getDimensionInt(R.dimen.dp_10), 0, 0);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The context is cast to Activity to reach its Window, so this view must be hosted
        // directly in an Activity context.
        keyboardWatcher = new ImeHeightHelper(((Activity)getContext()).getWindow(), new ImeHeightHelper.ImeHeightListener() {
            @Override
            public void onImeHeightChanged(boolean visibile, int imeHeight) {

            }

            @Override
            public void onStartShow(int imeHeight) {

            }

            @Override
            public void onStartHide(int imeHeight) {
                //键盘开始收起时，对仍有焦点的人数或奖品数量输入框做校验
                View view = findFocus();
                // Hiding the keyboard does not necessarily move focus, so the focus-loss checks
                // would not run. This re-runs the minimum check when the focused field is the
                // participant field or any count field.
                if(view!=null && (view.getId()==R.id.prize_max_people_edittext || getPrizeContainerPrizeNumEditIdList().contains(view.getId()))) {
                    checkMinPeople();
                }
            }

            @Override
            public void onAnimationEnd2(boolean visible) {

            }
        });
    }

    /**
     * Bound by ButterKnife in initViews; the add label is hidden at MAX_LEVELS, and addLevel also
     * refuses beyond that.
     */
    @OnClick(R.id.prize_add_level_view)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prize_add_level_view:
                addLevel();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the keyboard listener created in onAttachedToWindow, which this relies on
        // having run first.
        keyboardWatcher.detachListener();
    }
}
