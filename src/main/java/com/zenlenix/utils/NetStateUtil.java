package com.zenlenix.utils;

/** The network state of NetworkUtils under the name some callers use. */
public class NetStateUtil extends NetworkUtils {
}
