/*
 * Exposes a TextView's text size as a Property named "textSize". getTextSize returns pixels and
 * set writes back with COMPLEX_UNIT_PX, so values round-trip without sp scaling.
 */
package com.im.common.view;

import android.util.Property;
import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeProperty extends Property<TextView, Float> {

    public TextSizeProperty() {
        super(Float.class, "textSize");
    }

    @Override
    public Float get(TextView object) {
        return object.getTextSize();
    }

    @Override
    public void set(TextView object, Float value) {
        object.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }
}
