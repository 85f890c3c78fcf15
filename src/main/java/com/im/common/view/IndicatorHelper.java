/*
 * Offers one static method that takes a BaseIndicator.Creator; its body is empty.
 */
package com.im.common.view;

public final class IndicatorHelper {

    public static void registerIndicator(BaseIndicator.Creator creator) {
    }
}
