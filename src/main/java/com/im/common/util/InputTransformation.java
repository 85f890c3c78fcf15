package com.im.common.util;

import android.text.method.SingleLineTransformationMethod;

/**
 * Shows an input on one line: line breaks display as spaces.
 */
public class InputTransformation extends SingleLineTransformationMethod {
}
