/*
 * Fetches a sticker's file as an input stream. loadData asks the global sticker loader to download
 * the sticker. The result callback then either opens the downloaded file and passes the stream on
 * or reports a failure. cleanup closes the stream opened here.
 */
package com.im.common.glide.sticker;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.AppFileUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StickerFileFetcher implements DataFetcher<InputStream> {

    private StickerCacheKey model;
    private InputStream stream;

    public StickerFileFetcher(@NonNull StickerCacheKey model) {
        this.model = model;
    }

    /**
     * Fails when the download reports no success or its path does not exist. Otherwise it opens
     * the file and hands the open stream over, keeping it so cleanup can close it.
     */
    private void notifyResult(DataCallback<? super InputStream> callback,
                              StickerInfo sticker, Boolean success, String path) {
        if (!success || !AppFileUtils.pathExists(path)) {
            callback.onLoadFailed(new GlideException("Download failed."));
            return;
        }

        try {
            stream = new FileInputStream(path);
            callback.onDataReady(stream);
        } catch (Exception e) {
            // An exception without a message is reported with a fixed fallback text.
            String errMsg = TextUtils.isEmpty(e.getMessage()) ? "Download failed" : e.getMessage();
            callback.onLoadFailed(new GlideException(errMsg));
        }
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
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void cancel() {
        // No-op.
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // The result is delivered only through the lambda passed to the sticker loader.
        GlobalStickerLoader.downloadSticker(model.getInfo(),
                (sticker, success, path) -> notifyResult(callback, sticker, success, path));
    }
}
