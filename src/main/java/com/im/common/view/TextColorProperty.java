/*
 * Exposes a TextView's current text color as a Property named "textColor", so animators can read
 * and write it through getCurrentTextColor and setTextColor.
 */
package com.im.common.view;

import android.util.Property;
import android.widget.TextView;

public class TextColorProperty extends Property<TextView, Integer> {
    public TextColorProperty() {
        super(Integer.class, "textColor");
    }

    @Override
    public Integer get(TextView object) {
        return object.getCurrentTextColor();
    }

    @Override
    public void set(TextView object, Integer value) {
        object.setTextColor(value);
    }
}
