/*
 * Converts an audio file to WAV by decoding its first audio track with MediaCodec and streaming
 * the decoded bytes to the source's name plus .wav in the same folder. convertToWav reserves room
 * for a 44-byte header, feeds the extractor's samples into the codec and drains its output until
 * the end-of-stream flag. writeHeader then fills the header in place, now that the data length and
 * final format are known. On any exception the partial file is deleted and null is returned; the
 * codec and extractor are released in every case.
 */
package com.im.setting.notification;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to 16-bit PCM and writes it as a WAV file next to the
 * cache copy, so custom ringtones play the same on every device.
 */
public class AudioToWavConverter {

    private static final String TAG = "AudioToWavConverter";
    /**
     * Each dequeue waits at most 10 ms. On a timeout it returns a negative index and the loop
     * tries again.
     */
    private static final long TIMEOUT_US = 10_000L;

    /**
     * Returns the WAV file, or null when the file has no audio track or decoding fails.
     */
    public static File convertToWav(File source) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        // For example, tone.mp3 becomes tone.mp3.wav, and an existing file of that name is
        // overwritten.
        File target = new File(source.getParentFile(), source.getName() + ".wav");
        try {
            extractor.setDataSource(source.getAbsolutePath());
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with audio/ is selected, and no
                // other track is read.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }
            if (format == null) {
                return null;
            }
            // These start as the container's values and are replaced if the decoder reports a
            // different output format.
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            long pcmBytes = 0;
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(new byte[44]); // header, filled in once the length is known
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                boolean outputDone = false;
                while (!outputDone) {
                    // Input and output share one loop: a sample is queued whenever an input buffer
                    // is free, and output is drained on every pass, so neither side waits for the
                    // other to finish.
                    if (!inputDone) {
                        int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                        if (inIndex >= 0) {
                            ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                            int size = extractor.readSampleData(inBuffer, 0);
                            // A negative size means the track has no more samples. An empty buffer
                            // flagged END_OF_STREAM tells the decoder to flush what it holds.
                            if (size < 0) {
                                codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (outIndex >= 0) {
                        ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                        // An output buffer can carry no data, such as a bare end-of-stream buffer.
                        // Only info.size bytes starting at info.offset are copied.
                        if (info.size > 0 && outBuffer != null) {
                            byte[] chunk = new byte[info.size];
                            outBuffer.position(info.offset);
                            outBuffer.get(chunk);
                            out.write(chunk);
                            pcmBytes += chunk.length;
                        }
                        // Each buffer is returned to the codec after copying. It is not rendered
                        // because no surface is configured.
                        codec.releaseOutputBuffer(outIndex, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                        }
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outFormat = codec.getOutputFormat();
                        sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                }
            }
            // This runs after the output stream is closed, so the header write does not compete
            // with the open stream.
            writeHeader(target, pcmBytes, sampleRate, channels);
            return target;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "convert " + source.getName() + " failed", e);
            target.delete();
            return null;
        } finally {
            // stop can throw when the codec was created but never started, so that failure is
            // ignored and release still runs.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    private static void writeHeader(File file, long pcmBytes, int sampleRate, int channels) throws IOException {
        // Each 16-bit sample takes 2 bytes. For example, 44100 Hz stereo gives 44100 * 2 * 2 =
        // 176400 bytes a second and a block align of 4.
        int byteRate = sampleRate * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, which is the file size minus the first 8
        // bytes. Format 1 marks PCM with a 16-byte fmt chunk, and all fields are little-endian.
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (36 + pcmBytes))
                .put(new byte[]{'W', 'A', 'V', 'E'}).put(new byte[]{'f', 'm', 't', ' '})
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(byteRate).putShort((short) (channels * 2)).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) pcmBytes);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Writing at offset 0 overwrites only the placeholder bytes and leaves the PCM data
            // after them untouched.
            raf.seek(0);
            raf.write(header.array());
        }
    }
}
