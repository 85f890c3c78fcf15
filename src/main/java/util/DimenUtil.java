package util;

import com.lorrotor.utilities.BaseAndroidUtilities;

/** Converts dp to pixels with the display density. */
public class DimenUtil {
    public static int dpToPx(float dp) {
        return BaseAndroidUtilities.dp(dp);
    }
}
