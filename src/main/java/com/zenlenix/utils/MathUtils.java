/*
 * Arithmetic helpers that route doubles through BigDecimal built from Double.toString, so results
 * follow each value's decimal text rather than its binary expansion, plus float interpolation and
 * display formatting. Add, subtract, multiply, divide and round all convert back to double at the
 * end.
 */
package com.zenlenix.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * e.g. add2(0.1, 0.2) gives 0.3 where plain double addition gives 0.30000000000000004.
     */
    public static double add2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    // 提供相对精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
    public static double divide2(double v1, double v2, int scale) {
        // Rounds half up at the given scale, e.g. divide2(10, 3, 2) gives 3.33 and divide2(2, 3,
        // 2) gives 0.67; a zero divisor makes BigDecimal throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 保留小数点后几位（比如保留一位，就传1即可）
     * 
     * @param value
     *            原始数据
     * @param pointNums
     *            保留小数点后的个数
     */
    public static String formatDouble(double value, int pointNums) {
        // Values with no fractional part print as an integer, e.g. 3.0 becomes "3"; others use
        // %.Nf in the default locale, e.g. 3.14159 with 2 becomes "3.14". A negative pointNums
        // makes String.format throw, which is logged and leaves "".
        int intValue = (int) value;
        String text = "";
        try {
            if ((value - intValue) == 0) {
                text = "" + intValue;
            } else {
                text = String.format("%." + pointNums + "f", value);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return text;
    }

    /**
     * Inverse of lerp, giving where value sits between start and end, e.g. (5, 15, 10) gives 0.5;
     * the result is not clamped, and equal start and end divide by zero.
     */
    public static float getProgress(float start, float end, float value){
        return (value -start)/(end-start);
    }

    /**
     * Precondition t in [0,1]; anything outside throws IllegalArgumentException before
     * interpolating.
     */
    public static float lerp(float start, float end, float t){
        if(t<0 || t>1){
            throw new IllegalArgumentException("t must in [0,1], current is :"+t);
        }
        return start + t*(end - start);
    }


    /**
     * Reads a Kotlin ClosedRange's bounds as floats, so a range 1..3 with t 0.5 gives 2.
     */
    public static float lerpRange(kotlin.ranges.ClosedRange<? extends Number> range, float t){
        return lerp(range.getStart().floatValue(), range.getEndInclusive().floatValue(), t);
    }

    public static double multiply2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的四舍五入处理。
     *
     * @param v
     *            需要四舍五入的数字
     *
     * @param scale
     *            小数点后保留几位
     *
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        // Dividing by one at the given scale rounds half up, e.g. round(2.345, 2) gives 2.35 and
        // round(-2.5, 0) gives -3.0.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double subtract2(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }


}
