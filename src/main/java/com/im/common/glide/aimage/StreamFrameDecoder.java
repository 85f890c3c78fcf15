/*
 * Handles animated WebP or APNG that arrives as an InputStream. handles() checks the disable flags
 * and then sniffs the stream header. decode() reads the whole stream into memory, wraps the bytes
 * in a ByteBuffer and passes them, with the same size and options, to the byte-buffer decoder
 * given at construction. Stream and buffer input therefore share one decoding path.
 */
package com.im.common.glide.aimage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aimage.apng.decode.ApngParser;
import com.aimage.frame.decode.FrameSeqDecoder;
import com.aimage.frame.io.StreamReader;
import com.aimage.webp.decode.WebpParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamFrameDecoder implements ResourceDecoder<InputStream, FrameSeqDecoder> {
    /**
     * Only the delegate's decode() is called; its handles() is never consulted.
     */
    private final ResourceDecoder<ByteBuffer, FrameSeqDecoder> byteBufferDecoder;

    public StreamFrameDecoder(ResourceDecoder<ByteBuffer, FrameSeqDecoder> byteBufferDecoder) {
        this.byteBufferDecoder = byteBufferDecoder;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        if (Boolean.TRUE.equals(options.get(AImageDecoderOptions.disableAllAnimation))) {
            return false;
        }
        // The WebP probe runs first and only while WebP is enabled; each probe wraps the same
        // stream in a new StreamReader.
        if (Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableWebpAnimation)) && WebpParser.isWebp(
                new StreamReader(source))) {
            return true;
        }
        // Reached when WebP is disabled or the header is not WebP: APNG must then be enabled and
        // match.
        return Boolean.FALSE.equals(options.get(AImageDecoderOptions.disableApngAnimation))
                && ApngParser.isApng(
                new StreamReader(source));
    }

    @Nullable
    @Override
    public Resource<FrameSeqDecoder> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        byte[] imageByte = readStream(source);
        // A read error produces null here, and that null is returned as "no resource".
        if (imageByte == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(imageByte);
        // The delegate receives the whole file as one ByteBuffer, with width, height and options
        // unchanged.
        return byteBufferDecoder.decode(byteBuffer, width, height, options);
    }


    /**
     * Copies the stream in chunks of up to 16384 bytes until read returns -1. For example, if
     * every read fills the buffer, a 40000-byte stream takes reads of 16384, 16384 and 7232 bytes.
     * The output buffer starts at 16384 bytes and grows as needed.
     */
    private static byte[] readStream(InputStream inputStream) {
        // Read bytes from the input stream into a stream that can grow.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(16384);
        byte[] buffer = new byte[16384];
        int amountRead;
        try {
            while ((amountRead = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, amountRead);
            }
            bytes.flush();
        } catch (IOException e) {
            // Any IOException discards the bytes read so far and returns null instead of throwing.
            return null;
        }
        // An empty stream gives an empty array, not null.
        return bytes.toByteArray();
    }
}
