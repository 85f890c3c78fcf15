/*
 * Glide data fetcher that loads nothing itself: it returns the PdfSource held by its key right
 * away and reports it as local data, so cleanup and cancel have nothing to release or stop.
 */
package app.pdf;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

public class PdfDataFetcher implements DataFetcher<PdfSource> {
    private final PdfModelKey key;

    public PdfDataFetcher(PdfModelKey key) {
        this.key = key;
    }

    @NonNull
    @Override
    public Class<PdfSource> getDataClass() {
        return PdfSource.class;
    }

    @Override
    public void cleanup() {

    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull DataCallback<? super PdfSource> callback) {
        // The callback is invoked synchronously on the calling thread.
        callback.onDataReady(key.getSource());
    }
}
