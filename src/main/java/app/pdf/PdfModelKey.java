/*
 * Glide cache key for a PDF source; the disk cache key is built from the file path alone, so
 * sources with equal paths share cached results.
 */
package app.pdf;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class PdfModelKey implements Key {

    private final PdfSource source;

    public PdfModelKey(@NonNull PdfSource source) {
        this.source = source;
    }

    @NonNull
    public PdfSource getSource() {
        return source;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET is Glide's Key constant for UTF-8.
        messageDigest.update(source.getPath().getBytes(CHARSET));
    }
}
