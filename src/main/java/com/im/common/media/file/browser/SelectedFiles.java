/*
 * Pairs a list of file paths with their total size in public mutable fields.
 */
package com.im.common.media.file.browser;

import java.util.List;

public class SelectedFiles {
    public List<String> paths;
    public long totalSize;

    public SelectedFiles(List<String> paths, long totalSize) {
        this.paths = paths;
        this.totalSize = totalSize;
    }
}
