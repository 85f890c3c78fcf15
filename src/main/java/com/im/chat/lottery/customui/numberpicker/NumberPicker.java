/*
 * A compound view with a tappable title row, a label showing the chosen number of hours, and a
 * wheel of the numbers 1 to 48 that opens and closes by scaling vertically. Tapping the title
 * toggles the wheel. Choosing a wheel item and calling setNumber both pass through
 * onNumberSelected, which updates the label, stores selectedNumber and notifies the listener.
 * Every constructor calls setupViews first, because that call inflates the layout and binds the
 * view fields that all other methods use.
 */
package com.im.chat.lottery.customui.numberpicker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.widget.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends FrameLayout {

    @BindView(R.id.number_title_layout)
    RelativeLayout mTitleLayout;

    @BindView(R.id.prize_deadline_textview)
    TextView mDeadlineView;

    @BindView(R.id.prize_deadline_picker)
    WheelPicker<NumberItem> mDeadlinePicker;

    private volatile int selectedNumber;

    private ObjectAnimator hideAnimator;

    private ObjectAnimator showAnimator;

    private volatile boolean pickerVisible = false;

    private NumberChangeListener listener;

    public NumberPicker(@NonNull Context context) {
        super(context);
        setupViews();
    }

    public NumberPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public NumberPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Item i sits at list index i-1, so numbers 1..48 map to wheel positions 0..47.
     */
    private List<NumberItem> createNumbers(){
        List<NumberItem> numberList = new ArrayList<>(48);
        for(int i =1; i<=48; i++){
            numberList.add(new NumberItem(i));
        }
        return numberList;
    }

    private void setupViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_number_picker_view, this);
        ButterKnife.bind(this);

        mDeadlinePicker.setData(createNumbers());
        // Position 3 holds the item for the number 4, so 4 is the starting value until setNumber
        // is called.
        mDeadlinePicker.setSelectedItemPosition(3);
        mDeadlinePicker.setWheelEnable(true);
        mDeadlinePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                NumberItem numberItem = (NumberItem)data;
                onNumberSelected(numberItem);
            }
        });
        mTitleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The keyboard is hidden through the shared activity window before the wheel opens
                // or closes.
                KeyboardUtils.hideKeyboard(BaseActivity.instance.getWindow());
                // The flag only follows these clicks; calling hidePicker or showPicker directly
                // does not update it.
                if(pickerVisible){
                    hidePicker();
                    pickerVisible = false;
                }else{
                    showPicker();
                    pickerVisible = true;
                }
            }
        });
    }

    private void onNumberSelected(NumberItem currentData){
        if(currentData != null) {
            // The label reads as the number, a space, then the hours string resource, e.g. "24 "
            // plus that string.
            mDeadlineView.setText(currentData.number + " " + ApplicationUtil.getResString(R.string.hours));
            selectedNumber = currentData.number;
            if(listener != null) {
                listener.onNumberChanged(currentData.number);
            }
        }
    }

    public void hidePicker(){
        if(hideAnimator == null) {
            // The animator is built on first use and reused afterwards; scaling ends at 0.01
            // rather than 0.
            hideAnimator = ObjectAnimator.ofFloat(mDeadlinePicker, "scaleY", 1, 0.01f);
            hideAnimator.setDuration(300);
            // With auto-cancel on, starting this animator cancels any other ObjectAnimator running
            // on the same view and property, so a fast toggle interrupts the show animation.
            hideAnimator.setAutoCancel(true);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only after the collapse finishes does the wheel leave the layout, so it
                    // stays visible while it shrinks.
                    mDeadlinePicker.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        hideAnimator.start();
    }

    public void showPicker(){
        if(showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(mDeadlinePicker, "scaleY", 0.01f, 1f);
            showAnimator.setDuration(300);
            showAnimator.setAutoCancel(true);
            showAnimator.setInterpolator(new DecelerateInterpolator());
        }
        // The wheel must be visible before the scale-up starts, otherwise the growth would not be
        // drawn.
        mDeadlinePicker.setVisibility(VISIBLE);
        showAnimator.start();
    }

    public int getSelectedNumber(){
        return selectedNumber;
    }

    /**
     * Stores the listener and moves the wheel to position number-1; for example, 24 selects
     * position 23, which holds 24.
     */
    public void setNumber(int number, NumberChangeListener listener){
        selectedNumber = number;
        this.listener = listener;
        mDeadlinePicker.setSelectedItemPosition(selectedNumber-1);
        // Reading back the wheel's current item updates the label and calls the new listener at
        // once with the value shown.
        onNumberSelected(mDeadlinePicker.getCurrentData());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Running animators are cancelled when the view leaves the window, so they stop driving a
        // detached view.
        if(hideAnimator != null){
            hideAnimator.cancel();
        }
        if(showAnimator != null){
            showAnimator.cancel();
        }
    }

    public interface NumberChangeListener{
        void onNumberChanged(int number);
    }
}
