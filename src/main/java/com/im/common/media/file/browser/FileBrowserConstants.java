/*
 * Declares an empty final class; it has no constants or methods.
 */
package com.im.common.media.file.browser;

public final class FileBrowserConstants {
}
