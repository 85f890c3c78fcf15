/*
 * Recognises animated WebP or APNG data held in a ByteBuffer and wraps it in the matching aimage
 * frame-sequence decoder. handles() checks the disable flags before sniffing the header. decode()
 * sniffs again to choose between WebpDecoder and ApngDecoder. The result is a Glide resource whose
 * size is the buffer's byte count and whose recycle releases the decoder, so that resource owns
 * the decoder from then on.
 */
package com.im.common.glide.aimage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aimage.apng.decode.ApngDecoder;
import com.aimage.apng.decode.ApngParser;
import com.aimage.frame.decode.FrameSeqDecoder;
import com.aimage.frame.io.ByteBufferReader;
import com.aimage.frame.loader.ByteBufferLoader;
import com.aimage.webp.decode.WebpDecoder;
import com.aimage.webp.decode.WebpParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFrameDecoder implements ResourceDecoder<ByteBuffer, FrameSeqDecoder> {
    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableAllAnimation))) {
            return false;
        }
        // WebP is probed first, and only while WebP animation is enabled; each probe wraps the
        // buffer in a new ByteBufferReader.
        if (Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableWebpAnimation))
                && WebpParser.isWebp(
                new ByteBufferReader(source))) {
            return true;
        }
        // Reached when WebP is disabled or the data is not WebP: the result is true only if APNG
        // is enabled and the header matches APNG.
        return Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableApngAnimation))
                && ApngParser.isApng(
                new ByteBufferReader(source));
    }

    @Nullable
    @Override
    public Resource<FrameSeqDecoder> decode(@NonNull final ByteBuffer source, int width, int height, @NonNull Options options) throws IOException {
        // Every time the decoder asks for data, the loader rewinds the same buffer to position 0
        // and returns it, so reads always start at the header whatever earlier probes or reads
        // did. The cast to Buffer makes the call bind to Buffer.position, which keeps it working
        // when built on a JDK where ByteBuffer overrides that method.
        ByteBufferLoader loader = new ByteBufferLoader() {
            @Override
            public ByteBuffer getByteBuffer() {
                ((Buffer) source).position(0);
                return source;
            }
        };
        FrameSeqDecoder decoder;
        // Here the format is chosen from the bytes alone and the disable flags are not read; those
        // flags act only through handles().
        if (WebpParser.isWebp(
                new ByteBufferReader(source))) {
            decoder = new WebpDecoder(loader, null);
        } else if (ApngParser.isApng(
                new ByteBufferReader(source))) {
            decoder = new ApngDecoder(loader, null);
        } else {
            // Data that is neither WebP nor APNG yields a null resource rather than an exception.
            return null;
        }
        // The size is limit(), the number of bytes in the buffer, so a 20480-byte file reports
        // 20480 whatever the decoded frames would occupy.
        return new FrameDecoderResource(decoder, source.limit());
    }

    public static class FrameDecoderResource implements Resource<FrameSeqDecoder> {
        private final FrameSeqDecoder decoder;
        private final int size;

        public FrameDecoderResource(FrameSeqDecoder decoder, int size) {
            this.decoder = decoder;
            this.size = size;
        }

        @NonNull
        @Override
        public Class<FrameSeqDecoder> getResourceClass() {
            return FrameSeqDecoder.class;
        }

        @NonNull
        @Override
        public FrameSeqDecoder get() {
            return decoder;
        }

        @Override
        public int getSize() {
            return size;
        }

        @Override
        public void recycle() {
            // Glide calls this when it drops the resource; the decoder must not be used
            // afterwards.
            decoder.release();
        }
    }
}
