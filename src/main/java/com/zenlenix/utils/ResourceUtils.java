package com.zenlenix.utils;

/** The resource lookups of ApplicationUtil under the name some callers use. */
public class ResourceUtils extends ApplicationUtil {
}
