package com.zenlenix.utils;

/** Text helpers of AppFileUtils under the name some callers use. */
public class Utils extends AppFileUtils {
}
