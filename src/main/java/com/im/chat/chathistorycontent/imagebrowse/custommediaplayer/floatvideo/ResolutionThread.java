/*
 * Reads a local video's displayed width and height off the main thread, writes them into the bean,
 * and then calls startPlay on the main thread. The swap for rotated videos means the bean holds
 * the size as the video is shown, not as it is stored.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.chathistorycontent.bean.VideoImageBean;

class ResolutionThread extends Thread{

    FloatVideoManager manager;
    VideoImageBean bean;
    PlayConfig config;

    ResolutionThread(FloatVideoManager manager, VideoImageBean bean,PlayConfig config) {
        this.manager = manager;
        this.bean = bean;
        this.config=config;
    }

    @Override
    public void run() {
        // If the metadata cannot be read, nothing is written to the bean, but playback still
        // starts with the size the bean already had.
        super.run();
        MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();
        try {
            mediaMetadata.setDataSource(bean.getFilePath());
            int videoWidth = Integer.parseInt(mediaMetadata.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(mediaMetadata.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoRotateDegree = Integer.parseInt(mediaMetadata.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean shouldExchangedAspectRatio = false;
            // A rotation of 90 or 270 swaps the axes: a 1920×1080 stream tagged 90 is stored as
            // width 1080 and height 1920; 0 and 180 keep the stored order.
            if (videoRotateDegree != 0 && videoRotateDegree % 180 != 0) {
                shouldExchangedAspectRatio = true;
            }
            bean.setWidth(shouldExchangedAspectRatio?videoHeight:videoWidth);
            bean.setHeight(shouldExchangedAspectRatio?videoWidth:videoHeight);

        }catch (Exception exe) {
            // This also catches a missing metadata value: extractMetadata then returns null, and
            // parseInt throws.
            Log.e("videoUtil", "Resolution fetch failed");
        } finally {
            try {
                mediaMetadata.release();
            } catch (Exception ignored) {
            }
        }

        // Runs after release() whether or not the read succeeded, so show() always ends with a
        // startPlay call.
        ApplicationUtil.runOnMain(() -> {
            manager.startPlay(config);
        });
    }
}
