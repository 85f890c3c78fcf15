package com.zenlenix.utils;

/** The background handler of ExecutorsManager under the name some callers use. */
public class HandlerUtils extends ExecutorsManager {
}
