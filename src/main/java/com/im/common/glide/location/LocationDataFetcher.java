/*
 * Loads a location's static map image as a file stream. loadData builds the map URL from the
 * attachment's coordinates and night-mode flag, then hands it to the thumbnail download manager.
 * The download callback either opens the downloaded file and passes the stream to the data
 * callback or reports a failure. cleanup closes that stream and sets the closed flag, and any
 * callback that arrives after that returns without touching the data callback.
 */
package com.im.common.glide.location;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.AppFileUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.common.location.LocationUtils;
import com.im.common.media.file.fileupdownload.FileUpDownloadManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocationDataFetcher implements DataFetcher<InputStream> {

    private LocationCacheKey model;
    /**
     * Opened in onFileReady and closed in cleanup; null until a file is ready.
     */
    private InputStream stream;
    /**
     * Set by cleanup and checked by onError and onFileReady, so a download result that arrives
     * late is dropped.
     */
    private boolean closed;

    public LocationDataFetcher(LocationCacheKey model) {
        this.model = model;
        this.closed = false;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored.
            }
        }
        closed = true;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void cancel() {
        // Ignored
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        FileUpDownloadManager.ImageLoadCallback imageCallback =
                new FileUpDownloadManager.ImageLoadCallback() {
                    // Bitmaps are not used here; the result is taken from the file path given to
                    // onFileReady.
                    @Override
                    public void onLoaded(String key, Bitmap bitmap) {
                        // Ignored.
                    }

                    @Override
                    public void onError(String key) {
                        if (closed) {
                            return;
                        }
                        callback.onLoadFailed(new GlideException("Download failed."));
                    }

                    @Override
                    public void onFileReady(String path) {
                        // Files reported after cleanup are not opened, since the load has already
                        // finished.
                        if (closed) {
                            return;
                        }
                        // A reported path that does not exist on disk is treated as a failed
                        // download.
                        if (!AppFileUtils.pathExists(path)) {
                            callback.onLoadFailed(new GlideException("Download failed."));
                            return;
                        }
                        try {
                            stream = new FileInputStream(path);
                            callback.onDataReady(stream);
                        } catch (Exception e) {
                            // Falls back to a fixed text when the exception has no message, so a
                            // failure is never reported with an empty reason.
                            String errMsg =
                                    TextUtils.isEmpty(e.getMessage()) ? "Download failed" : e.getMessage();
                            callback.onLoadFailed(new GlideException(errMsg));
                        }
                    }
                };
        LocationAttachment attachment = model.getAttachment();
        // This is the same night-mode flag that the cache key includes, so a cached image matches
        // the theme it was drawn for.
        String staticMapUrl =
                LocationUtils.getStaticMapUrl(
                        attachment.getLatitude(),
                        attachment.getLongitude(),
                        true,
                        ChatThemeUtils.isNightMode(attachment.getAccountId()));

        FileUpDownloadManager.loadThumbnail(attachment.getAccountId(), staticMapUrl, imageCallback);
    }
}
