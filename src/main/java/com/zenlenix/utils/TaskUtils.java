package com.zenlenix.utils;

/** TaskRunner under the name some callers use. */
public class TaskUtils extends TaskRunner {
}
