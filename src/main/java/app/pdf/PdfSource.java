/*
 * Wrapper for a PDF file path, checked on construction; the path is both the file location and
 * Glide's cache key.
 */
package app.pdf;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorrotor.utilities.Utilities;

public class PdfSource {

    private final String path;

    public PdfSource(@NonNull String path) {
        this.path = path;
        // TextUtils.isEmpty is true for both null and empty strings, so either path fails this
        // check.
        Utilities.checkArgument(!TextUtils.isEmpty(path), "invalid pdf path.");
    }

    @NonNull
    public String getPath() {
        return path;
    }
}
