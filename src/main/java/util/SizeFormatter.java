package util;

import com.zenlenix.utils.AppFileUtils;

/** A byte count as text with its unit, such as "1.5 MB". */
public class SizeFormatter {
    public static String formatSize(long bytes) {
        return AppFileUtils.formatSizeWithUnit(bytes);
    }
}
