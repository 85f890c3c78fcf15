/*
 * Glide model loader that passes a PdfSource through unchanged as its own data. buildLoadData
 * wraps the source in a PdfModelKey and a PdfDataFetcher that hands it back, producing the
 * PdfSource input that PdfBitmapDecoder accepts. The nested Factory creates a new stateless loader
 * on each build call, so teardown has nothing to release.
 */
package app.pdf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class PdfModelLoader implements ModelLoader<PdfSource, PdfSource> {

    @Nullable
    @Override
    public LoadData<PdfSource> buildLoadData(@NonNull PdfSource pdfSource,
                                               int width, int height,
                                               @NonNull Options options) {
        // One key object serves as both the cache key and the fetcher's source holder.
        PdfModelKey key = new PdfModelKey(pdfSource);
        return new LoadData<>(key, new PdfDataFetcher(key));
    }

    @Override
    public boolean handles(@NonNull PdfSource model) {
        // Accepts every PdfSource model.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<PdfSource, PdfSource> {

        @NonNull
        @Override
        public ModelLoader<PdfSource, PdfSource> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new PdfModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
