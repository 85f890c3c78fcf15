package com.im.common.util;

import com.im.common.string.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * List conversions and comparisons.
 */
public class FileValidator {

    /**
     * The elements that are of the type, in order.
     */
    public static <T> List<T> castList(List<?> list, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (type.isInstance(o)) {
                    result.add(type.cast(o));
                }
            }
        }
        return result;
    }

    /**
     * Every element converted to the type (numbers and numeric texts).
     */
    public static <T> List<T> convertList(List<?> list, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                result.add(StringUtils2.convert(o, type));
            }
        }
        return result;
    }

    /**
     * Same size and equal elements in the same order.
     */
    public static boolean isSameList(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!Objects.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
