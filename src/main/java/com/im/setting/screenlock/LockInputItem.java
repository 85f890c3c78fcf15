/*
 * A keypad key that shows a digit and an optional letter line, taken from layout attributes or set
 * in code; getNumber returns the stored string, which LockInputView appends when the key is
 * tapped.
 */
package com.im.setting.screenlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.im.R;

public class LockInputItem extends RelativeLayout {
    private String number;
    private TextView numberView;
    private TextView letterView;

    /**
     * Inflates the key layout into this view and reads styleable index 1 as the number and index 0
     * as the letter; the letter view is shown only when that attribute is non-empty.
     */
    private void init(AttributeSet attributeSet) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.lock_number_layout, this);
        this.numberView = (TextView) inflate.findViewById(R.id.number);
        this.letterView = (TextView) inflate.findViewById(R.id.letter);
        TypedArray typedArray = null;
        // The TypedArray is recycled once on every path that obtained it. If obtaining it throws,
        // the error is logged and the method returns with number still null.
        try {
            try {
                typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.LockInputItem);
                String string = typedArray.getString(1);
                this.number = string;
                this.numberView.setText(string);
                String string2 = typedArray.getString(0);
                if (!TextUtils.isEmpty(string2)) {
                    setLetter(string2);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                if (typedArray == null) {
                    return;
                }
            }
            typedArray.recycle();
        } catch (Throwable th) {
            if (typedArray != null) {
                typedArray.recycle();
            }
            throw th;
        }
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Any letter makes the letter view visible, and no method here hides it again.
     */
    public void setLetter(String str) {
        this.letterView.setText(str);
        this.letterView.setVisibility(View.VISIBLE);
    }

    public void setNumber(String str) {
        this.number = str;
        this.numberView.setText(str);
    }

    /**
     * This constructor skips init, so the child views are not inflated; setNumber and setLetter
     * need one of the attribute constructors.
     */
    public LockInputItem(Context context) {
        super(context);
    }

    public LockInputItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet);
    }

    public LockInputItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(attributeSet);
    }
}
