/*
 * A compound view that inflates an icon and a label and acts as a checkbox. Tapping it flips the
 * stored state, swaps the icon between on and off drawables, and then reports the new state to the
 * listener. setState and toggle update the icon without notifying the listener, so only taps reach
 * it.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;

public class Checker extends RelativeLayout {
    @BindView(R.id.checker_icon)
    ImageView mIcon;

    @BindView(R.id.checker_text)
    TextView mText;

    public interface StateListener {
        void onStateChanged(boolean checked);
    }

    private StateListener stateListener;

    /**
     * This is volatile, so reads from another thread see the latest value. The icon itself is only
     * updated by the setter calls.
     */
    private volatile boolean checked = false;

    public Checker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public Checker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Checker(Context context) {
        super(context);
        initView();
    }

    /**
     * With this view as the root, inflate attaches the layout to this view and returns it. The
     * binding and the click listener therefore cover the whole Checker. This must run before
     * toggle or setState, which use mIcon.
     */
    private void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_checker, this);
        ButterKnife.bind(v);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (stateListener != null) {
                    // The listener receives the state after the toggle.
                    stateListener.onStateChanged(checked);
                }
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        checked = !checked;
        if (checked) {
            mIcon.setImageResource(R.drawable.checker_on);
        } else {
            mIcon.setImageResource(R.drawable.checker_off);
        }
    }

    /**
     * Unlike a tap, this sets the state and icon directly and does not call the state listener.
     */
    public void setState(boolean value) {
        this.checked = value;
        if (checked) {
            mIcon.setImageResource(R.drawable.checker_on);
        } else {
            mIcon.setImageResource(R.drawable.checker_off);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The argument is a string resource id, not literal text.
     */
    public void setText(int text) {
        mText.setText(text);
    }
}
