/*
 * A form view for creating a red envelope. It inflates its layout, binds the widgets with
 * ButterKnife, and keeps the count, amount and total fields consistent as the user types. Text
 * watchers on the count and amount fields clamp the input and then call updateAmountInput and
 * updateTotal, which refresh the total and enable the done button only when isInputValid passes.
 * The mode field decides whether the amount field holds the whole sum or the sum for each person,
 * and toggleMode converts the entered value when it flips. setupPeopleLimit supplies the
 * head-count cap and the listener that submit later hands a RowLottery to, with the amount in
 * cents.
 */
package com.im.chat.lottery.customui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.util.LengthLimitFilter;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CreateRedEnvView extends LinearLayout {
    @BindView(R.id.red_env_title_edittext)
    EmojiAppCompatEditText mTitleEdit;

    @BindView(R.id.red_env_number_edittext)
    EmojiAppCompatEditText mRedEnvNumberEdit;

    @BindView(R.id.amount_edit_title_view)
    TextView mAmountEditTitleView;

    @BindView(R.id.red_env_amount_edittext)
    EmojiAppCompatEditText mAmountEdit;

    @BindView(R.id.red_env_amount_total_textview)
    TextView mTotalAmount;

    @BindView(R.id.red_env_done_view)
    Button mDoneView;

    @BindView(R.id.red_env_tipview)
    TextView mTipView;

    @BindView(R.id.red_env_change_mode_layout_top_text)
    TextView mSwitchModeTopView;

    @BindView(R.id.red_env_change_mode_layout_bottom_text)
    TextView mSwitchModeBottomView;


    /**
     * The limits are in currency units: MIN_AMOUNT is the smallest share one person may get, and
     * MAX_AMOUNT caps the whole envelope in both modes.
     */
    private static final float MIN_AMOUNT = 0.01f;
    private static final double MAX_AMOUNT = 1000000;
    private static final int MAX_PEOPLE_COUNT = 9999;
    public static final int MAX_TITLE_LENGTH = 30;



    // 1: random amount, 2: identical amount
    private int mode = 1;
    // 当前环境下最大人数
    private int maxPeople = 0;
    /**
     * Set only by setupPeopleLimit, and called once by submit with the finished envelope.
     */
    private RedEnvCreateListener listener;



    public CreateRedEnvView(Context context) {
        super(context);
        initViews();
    }


    public CreateRedEnvView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CreateRedEnvView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Prefixes a zero when the text starts with a decimal point, so ".5" becomes "0.5"; "5."
     * splits to ["5"] and stays as it is. The length check covers "." alone, which splits to an
     * empty array.
     */
    private String addLeadingZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if (value.contains(".")) {
            String[] strings = value.split("\\.");
            if (strings.length > 0 && TextUtils.isEmpty(strings[0])) {
                value = "0" + value;
            }
        }
        return value;
    }



    /**
     * Caps the amount field according to the mode. Each setText here fires the amount watcher
     * again, which re-enters this method; by then the value is within the limit, so the second
     * pass changes nothing.
     */
    private void updateAmountInput() {
        Editable editable = mAmountEdit.getText();
        if (!TextUtils.isEmpty(editable.toString())) {
            Double input = Double.valueOf(editable.toString());
            if (mode == 1) {
                // 最大可发100万
                if (input > MAX_AMOUNT) {
                    // In random mode the field holds the total, so it is capped at MAX_AMOUNT
                    // directly; Double's toString writes it as "1000000.0".
                    input = MAX_AMOUNT;
                    mAmountEdit.setText("" + input);
                }
            }else {
                String numberStr = mRedEnvNumberEdit.getText().toString();
                if (!TextUtils.isEmpty(numberStr)) {
                    int number = Integer.valueOf(numberStr);
                    if (number > 0 ) {
                        // In identical mode the field holds one share, so the cap applies to share
                        // times count. For example, with 3 people and 400000 entered, the share
                        // becomes 1000000 / 3 rounded down to 2 decimals, which is 333333.33.
                        if (input * number > MAX_AMOUNT) {
                            BigDecimal totalBigDecimal = new BigDecimal(MAX_AMOUNT);
                            BigDecimal numberBigDecimal = new BigDecimal(Integer.valueOf(numberStr));
                            BigDecimal everyAmount = totalBigDecimal.divide(numberBigDecimal, 2, BigDecimal.ROUND_DOWN);
                            mAmountEdit.setText("" + everyAmount);
                        }
                    }
                }
            }

            String inputTemp = mAmountEdit.getText().toString();
            inputTemp = addLeadingZero(inputTemp);
            if (!inputTemp.equals(mAmountEdit.getText().toString())) {
                mAmountEdit.setText(inputTemp);
            }
        }

        // setText puts the cursor at the start, so it is moved back to the end after any rewrite
        // to keep typing natural.
        mAmountEdit.setSelection(mAmountEdit.getText().length());
    }

    /**
     * The button is dimmed to 40% alpha and made unclickable rather than disabled, and updateTotal
     * is what re-enables it.
     */
    private void setDoneEnabled(boolean enabled) {
        mDoneView.setClickable(enabled);
        mDoneView.setAlpha(enabled ? 1.0f : 0.4f);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_create_red_env, this);
        ButterKnife.bind(this);

        // The button starts off because both required fields start empty.
        setDoneEnabled(false);

        String keyword = MyApplication.getInstance4().getAppName();
        // Fills the tip string from the layout with its three format arguments.
        mTipView.setText(String.format(mTipView.getText().toString(), "48", keyword, keyword));

        int color =  SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        // The cast assumes the button background defined in the layout is a GradientDrawable,
        // which is then tinted with the user's theme color.
        GradientDrawable drawable = (GradientDrawable) mDoneView.getBackground();
        drawable.setColor(color);

        mSwitchModeBottomView.setTextColor(color);

        mRedEnvNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Any change, including one made by setText in this class, marks the form as
                // edited for isEdited.
                edited = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        int number = Integer.valueOf(s.toString());
                        // Clamps the count to the smaller of the cap from setupPeopleLimit and
                        // MAX_PEOPLE_COUNT. For example, with a cap of 200, typing 500 becomes
                        // "200"; zero or a negative value becomes "1".
                        if (number > maxPeople || number > MAX_PEOPLE_COUNT) {
                            mRedEnvNumberEdit.setText("" + Math.min(maxPeople, MAX_PEOPLE_COUNT));
                            mRedEnvNumberEdit.setSelection(mRedEnvNumberEdit.getText().length());
                        } else if (number <= 0 ){
                            mRedEnvNumberEdit.setText("1");
                            mRedEnvNumberEdit.setSelection(mRedEnvNumberEdit.getText().length());
                        }
                    }

                    // Runs after the count changes because the per-share cap in identical mode and
                    // the total both depend on the count. A number that fails to parse lands in
                    // the catch and is only logged.
                    updateAmountInput();
                    updateTotal();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        mAmountEdit.addTextChangedListener(new TextWatcher() {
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
                    updateAmountInput();
                    updateTotal();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // Keeps at most two digits after the decimal point. Returning null accepts the inserted
        // text as it is, and a shorter subsequence drops its last characters. Until the existing
        // text holds a "." with digits after it, the split has a single part and everything
        // passes.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (TextUtils.isEmpty(source)) {
                    return null;
                }
                String[] input = dest.toString().split("\\.");
                if (input.length > 1) {
                    String left = input[0];
                    String decimalPart = input[1];
                    // The insertion point lies in the integer part. When that part starts with 0
                    // and the insertion is after its first character, the inserted text is
                    // shortened by one less than the current number of decimal digits; any other
                    // insertion before the point is left alone.
                    if (dstart <= left.length()) {
                        if (left.startsWith("0") && dstart >= 1) {
                            int overflow = (decimalPart.length() + 1) - 2;
                            if (overflow > 0) {
                                return source.subSequence(start, end - overflow);
                            }
                        }
                        return null;
                    } else {
                        // The insertion point lies in the decimal part, so the digits beyond two
                        // are cut. For example, with "3.4" showing, typing "56" gives an overflow
                        // of 1 + 2 - 2 = 1, which keeps "5" and yields "3.45".
                        int overflow = (decimalPart.length() + (end - start)) - 2;
                        if (overflow > 0) {
                            return source.subSequence(start, end - overflow);
                        }
                    }
                }

                return null;
            }
        };
        mAmountEdit.setFilters(new InputFilter[]{inputFilter});

        mTitleEdit.addTextChangedListener(new TextWatcher() {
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
        // The title is capped at MAX_TITLE_LENGTH by LengthLimitFilter, and this replaces any
        // filters set on the field earlier.
        InputFilter[] filters = new InputFilter[]{new LengthLimitFilter(MAX_TITLE_LENGTH)};
        mTitleEdit.setFilters(filters);

    }


    /**
     * An empty field counts as 0, which fails the checks. In random mode the total must be between
     * MIN_AMOUNT and MAX_AMOUNT and must give everyone at least 0.01, so 0.05 for 6 people fails.
     * In identical mode one share must be at least 0.01 and share times count must not exceed
     * MAX_AMOUNT.
     */
    private boolean isInputValid() {
        float amount = 0;
        if (!TextUtils.isEmpty(mAmountEdit.getText().toString())) {
            amount = Float.valueOf(mAmountEdit.getText().toString());
        }
        int number = 0;
        if (!TextUtils.isEmpty(mRedEnvNumberEdit.getText().toString())) {
            number = Integer.valueOf(mRedEnvNumberEdit.getText().toString());
        }
        if (mode == 1) {
            if (amount >= MIN_AMOUNT && number > 0 && amount >= (number * MIN_AMOUNT) && amount <= MAX_AMOUNT) {
                return true;
            }
        } else {
            if (amount >= MIN_AMOUNT && number > 0 && (amount * number) <= MAX_AMOUNT) {
                return true;
            }
        }

        return false;
    }

    private void submit() {
        try {

            int number = Integer.valueOf(mRedEnvNumberEdit.getText().toString());
            // UNNECESSARY throws an ArithmeticException for more than two decimals; the catch
            // below logs it and nothing is sent.
            BigDecimal amount = new BigDecimal(mAmountEdit.getText().toString()).setScale(2, RoundingMode.UNNECESSARY);
            if (number <= 0 || amount.doubleValue() < 0.01f) {
                return;
            }

            RowLottery red = new RowLottery();
            RowLottery.RedPacket redPacket = new RowLottery.RedPacket();
            redPacket.random = (mode == 1);
            // 红包单位为分
            long amountLong;
            // Converts to cents, so 12.34 becomes 1234. In identical mode the field held one
            // share, so the result is multiplied by the count: 12.34 for 3 people gives 3702.
            amountLong = amount.multiply(new BigDecimal(100)).longValue();
            if (!redPacket.random) {
                amountLong = amountLong * number;
            }
            redPacket.amount = amountLong;
            red.setRedEnv(redPacket);
            red.setOwner(CurrentUser.getUserId());
            red.setTotal(number);
            String inputTitle = mTitleEdit.getText().toString().trim();
            // A blank title falls back to the default good-luck string, and newlines become spaces
            // so the title stays on one line.
            inputTitle = TextUtils.isEmpty(inputTitle) ? ApplicationUtil.getResString(R.string.lottery_good_luck) : inputTitle;
            String replaceReturn = inputTitle.replaceAll("\\n", " ");
            red.setTitle(replaceReturn);
            listener.onRedEnvCreate(red);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void toggleMode() {
        // 切换模式
        mode = (mode == 1) ? 2 : 1;
        if (mode == 1) {
            // 切换为拼手气
            mAmountEditTitleView.setText(ApplicationUtil.getResString(R.string.lottery_total_amount));
            mSwitchModeTopView.setText(ApplicationUtil.getResString(R.string.lottery_random_amount));
            mSwitchModeBottomView.setText(ApplicationUtil.getResString(R.string.lottery_identical_amount));

            if (!TextUtils.isEmpty(mRedEnvNumberEdit.getText().toString()) && !TextUtils.isEmpty(mAmountEdit.getText().toString())) {
                int total = Integer.valueOf(mRedEnvNumberEdit.getText().toString());
                double everyAmount = Double.valueOf(mAmountEdit.getText().toString());
                // Going back to random mode turns the share into a total. BigDecimal.valueOf keeps
                // the decimal form, so 0.5 for 4 people gives "2.0".
                BigDecimal amount = BigDecimal.valueOf(everyAmount).multiply(BigDecimal.valueOf(total));
                mAmountEdit.setText("" + amount);
                mTotalAmount.setText("" + amount);
            }
        } else if (mode == 2) {
            // 切换为普通模式
            mAmountEditTitleView.setText(ApplicationUtil.getResString(R.string.lottery_amount_each));
            mSwitchModeTopView.setText(ApplicationUtil.getResString(R.string.lottery_identical_amount_02));
            mSwitchModeBottomView.setText(ApplicationUtil.getResString(R.string.lottery_random_amount_02));
            if (!TextUtils.isEmpty(mRedEnvNumberEdit.getText().toString()) && !TextUtils.isEmpty(mAmountEdit.getText().toString())) {
                int total = Integer.valueOf(mRedEnvNumberEdit.getText().toString());
                Double amount = Double.valueOf(mAmountEdit.getText().toString());
                // Going to identical mode splits the total into shares rounded to 2 decimals, so
                // 10 for 3 people gives "3.33". An even split such as 10 for 2 drops its ".00" and
                // shows "5".
                String everyAmount = String.format("%.2f", amount / total);
                if (everyAmount.endsWith(".00")) {
                    everyAmount = everyAmount.replace(".00","");
                }
                mAmountEdit.setText(everyAmount);
                mTotalAmount.setText("" + (Double.valueOf(everyAmount) * total));
            }

            // The share just computed may break the cap on share times count, so updateAmountInput
            // is called again to clamp it.
            updateAmountInput();
        }

        updateTotal();
    }

    /**
     * Shows the total to two decimals: in random mode it is the field itself, and in identical
     * mode it is share times count, so 2.5 for 4 people shows "10.00". It then re-checks validity
     * to set the done button.
     */
    private void updateTotal() {
        try {
            Double amount = 0.0;
            if (!TextUtils.isEmpty(mAmountEdit.getText().toString())) {
                amount = Double.valueOf(mAmountEdit.getText().toString());
            }

            int count = 0;
            if (!TextUtils.isEmpty(mRedEnvNumberEdit.getText().toString())) {
                count = Integer.valueOf(mRedEnvNumberEdit.getText().toString());
            }
            if (mode == 1) {
                mTotalAmount.setText("" + String.format("%.2f", amount));
            } else if (mode == 2) {
                mTotalAmount.setText("" + String.format("%.2f", (amount * 1.0d * count)));
            }

            setDoneEnabled(isInputValid());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Written from text watchers and read through isEdited; it is never reset to false once set.
     */
    private volatile boolean edited = false;

    public boolean isEdited() {
        return edited;
    }

    /**
     * Must run before the count field is used, because maxPeople starts at 0 and caps the count
     * watcher. The hint shows the effective limit, min(max, 9999).
     */
    public void setupPeopleLimit(int max, RedEnvCreateListener listener) {
        this.maxPeople = max;
        this.listener = listener;

        mRedEnvNumberEdit.setHint(
            String.format(ApplicationUtil.getResString(R.string.lottery_number_of_people), Math.min(max, MAX_PEOPLE_COUNT)));
    }

    /**
     * Both the mode-switch text and the done button route here through the binding's debounced
     * click listeners.
     */
    @OnClick({R.id.red_env_change_mode_layout_bottom_text, R.id.red_env_done_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.red_env_change_mode_layout_bottom_text: {
                toggleMode();
                break;
            }
            case R.id.red_env_done_view: {
                submit();
                break;
            }
        }
    }

    public interface RedEnvCreateListener {
        void onRedEnvCreate(RowLottery red);
    }
}
