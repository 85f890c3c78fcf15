/*
 * Records mono 16-bit microphone audio at 44100 Hz and hands each read chunk to an AacEncoder that
 * writes the file. It also keeps a 1024-sample summary of the whole recording for a waveform. The
 * constructor creates the AudioRecord and the encoder; startRecording() launches the record
 * thread. That thread starts the microphone with retries, starts the encoder, then reads until
 * stopRecording() clears the flag or a read fails. Encoder callbacks are forwarded to the
 * RecordListener, and a normal finish delivers the waveform with the duration. Cancelling
 * suppresses progress and data callbacks, but not errors.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;

import com.zenlenix.database.util.NativeUtil;
import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class AudioRecorder implements AacEncoder.EncodeListener {
    private final static String TAG = "c";

    interface RecordListener {
        void onRecordStarted();

        void onRecordProgress(long ms);

        void onRecordError();

        void onRecordData(byte[] waveform, long ms);
    }

    // XXX: has to be volatile or otherwise other thread might not see the updated value
    private volatile boolean recording = false;
    /**
     * Direct buffers reused between reads; only the record thread uses it.
     */
    private final ArrayList<ByteBuffer> bufferPool = new ArrayList<>();
    /**
     * Total samples folded into resampleBuffer so far; this sets how much of the buffer older
     * audio keeps.
     */
    private long samplesWritten;
    /**
     * Fixed-size summary of the whole recording, written by resample() and read by getWaveform().
     */
    private final short[] resampleBuffer = new short[1024];
    private final int minBufferSize;
    private final RecordListener listener;
    private final Thread         recordThread;
    private final AudioRecord    audioRecord;
    private final AacEncoder     encoder;
    /**
     * Set by stopRecording(true); suppresses the progress and finished-data callbacks.
     */
    private volatile boolean     cancelled   = false;

    /*
    * 音频采样率
    */
    public static final int SAMPLE_RATE = 44100;

    /*
    音频通道
    */
    private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /*
    音频格式
    */
    private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public static final int BYTES_PER_SAMPLE = 2;
    private static final int BITRATE = 7056000;

    private static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    /**
     * Allows five start attempts with 500 ms sleeps between them, about 2 s in all.
     */
    private static final int MAX_START_RETRIES = 4;

    /**
     * Throws RuntimeException when the AudioRecord cannot initialize. minBufferSize is also the
     * encoder's max input size, which matches readChunk, since it accepts only reads of exactly
     * that many bytes.
     */
    AudioRecorder(File outputFile, RecordListener l) throws IOException {
        minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

        // created before the listener is set, so createAudioRecord does not notify it
        audioRecord = createAudioRecord(minBufferSize);
        listener = l;
        encoder = new AacEncoder(outputFile, this, SAMPLE_RATE, 1, minBufferSize, BITRATE);
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reports an error and returns unless the recorder is in the stopped state.
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ||
                        audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                        if (listener != null) {
                            listener.onRecordError();
                        }
                        return;
                    }
                    int cnt = 0;
                    // try to start recorder in 2 seconds
                    while (cnt <= MAX_START_RETRIES) {
                        audioRecord.startRecording();
                        ++cnt;
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            break;
                        } else if (cnt <= MAX_START_RETRIES) {
                            Thread.sleep(500);
                        } else {
                            releaseRecorder();
                            if (listener != null) {
                                listener.onRecordError();
                            }
                            LogUtils.error("voiceRecorder", "The Microphone started failed, state=" + audioRecord.getRecordingState());
                            return;
                        }
                    }
                    // The encoder is started only once the microphone is recording, so feed()
                    // accepts data from the first read on.
                    encoder.start();
                } catch (Exception e) {
                    LogUtils.logException(e);
                    releaseRecorder();
                    if (listener != null) {
                        listener.onRecordError();
                    }
                    LogUtils.error("voiceRecorder", "voice record encounted excep: " + e);
                    return;
                }

                if (listener != null) {
                    LogUtils.debug(TAG, "onRecorderStarted");
                    listener.onRecordStarted();
                }

                try {
                    // Reads until stopRecording clears recording or readChunk returns false;
                    // releaseRecorder then stops the microphone and releases the encoder.
                    while (recording) {
                        if (!readChunk(audioRecord)) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    LogUtils.logException(e);
                } finally {
                    releaseRecorder();
                }

                LogUtils.debug("audioengine", "Record thread finished");
            }
        });
        recordThread.setName("voiceRecordThread");
    }

    /**
     * Folds a new chunk into resampleBuffer so it keeps summarizing the whole recording. Existing
     * entries shrink to the share samplesWritten / totalSamples of the buffer, and the chunk is
     * decimated into the rest. Example: 1024 samples written plus a 1024-sample chunk gives
     * totalSamples 2048, existingSamples 512 taken from every 2nd entry, and newSamples 512 taken
     * from every 2nd input sample.
     */
    private void resample(ByteBuffer src, int chunkSize) {
        try {
            long  totalSamples    = samplesWritten + chunkSize / BYTES_PER_SAMPLE;
            int   existingSamples = (int) ((1.0 * samplesWritten / totalSamples) * resampleBuffer.length);
            int   newSamples      = resampleBuffer.length - existingSamples;
            float skipEvery       = existingSamples == 0 ? 0 : 1.0f * resampleBuffer.length / existingSamples;

            float pos = 0;
            // Compacting in place works because the read index, round(k * skipEvery), is never
            // below k, so no entry is read after it has been overwritten.
            for (int k = 0; k < existingSamples; ++k) {
                resampleBuffer[k] = resampleBuffer[Math.round(pos)];
                pos += skipEvery;
            }

            float skipEqualEvery = newSamples == 0 ? 0 : 1.0f * (chunkSize / (float) BYTES_PER_SAMPLE) / newSamples;

            float eq = 0;
            int   i  = 0;
            // Every sample is read so that src advances, but only those at the rounded step
            // positions are stored, and never past the end of the buffer.
            for (int k = existingSamples; i < chunkSize / BYTES_PER_SAMPLE; ++i) {
                short current = src.getShort();
                if (i == Math.round(eq)) {
                    if (k < resampleBuffer.length) {
                        resampleBuffer[k] = (short) (current);
                        eq += skipEqualEvery;
                        ++k;
                    }
                }
            }
            samplesWritten = totalSamples;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The recorder's internal buffer is ten times the minimum, while each read takes minBufferSize
     * bytes.
     */
    private AudioRecord createAudioRecord(int minBufferSize) {
        if (minBufferSize < 0) {
            if (listener != null) {
                listener.onRecordError();
            }
            LogUtils.debug(TAG, "bufferSize < 0");
            return null;
        }
        AudioRecord record = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE,
            CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize * 10);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtils.debug(TAG, "Unable to initialize AudioRecord");
            throw new RuntimeException("Unable to initialize AudioRecord");
        }

        return record;
    }

    /**
     * An error or short read reports onRecordError and returns false. The buffer is then not put
     * back in the pool, and the record loop stops reading.
     */
    private boolean readChunk(AudioRecord audioRecord) throws IOException {
        ByteBuffer buffer;
        // Takes a pooled buffer or allocates a direct buffer in native byte order, so getShort()
        // in resample reads the samples in the order they were recorded.
        if (!bufferPool.isEmpty()) {
            buffer = bufferPool.get(0);
            bufferPool.remove(0);
        } else {
            buffer = ByteBuffer.allocateDirect(minBufferSize);
            buffer.order(ByteOrder.nativeOrder());
        }
        buffer.rewind();
        int length = audioRecord.read(buffer, buffer.capacity());
        if ((length == AudioRecord.ERROR_INVALID_OPERATION || length == AudioRecord.ERROR_BAD_VALUE) ||
            length != minBufferSize) {
            if (listener != null) {
                LogUtils.debug(TAG, "length != BufferSize calling onRecordFailed");
                listener.onRecordError();
            }
            return false;
        }
        // The limit marks the bytes read. resample leaves position at that limit, so it is reset
        // before the same bytes are copied for the encoder.
        buffer.limit(length);
        resample(buffer, length);
        buffer.position(0);

        // A separate array is made for each chunk because the encoder queues the array while the
        // pooled buffer is reused by the next read.
        byte[] chunk = toByteArray(buffer);
        if (chunk != null && chunk.length > 0) {
            encoder.feed(chunk);
        }
        bufferPool.add(buffer);
        return true;

    }

    /**
     * Runs from the failure paths and from the record thread's finally; exceptions are logged.
     */
    private void releaseRecorder() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            if (encoder != null) {
                encoder.release();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onEncodeError(int code) {
        if (listener != null) {
            listener.onRecordError();
        }
    }

    @Override
    public void onEncodeProgress(long ms) {
        if (!cancelled && listener != null) {
            listener.onRecordProgress(ms);
        }
    }

    @Override
    public void onEncodeFinished(long ms) {
        if (!cancelled && listener != null) {
            listener.onRecordData(getWaveform(), ms);
        }
    }

    /**
     * Copies from position to limit and leaves position at the limit.
     */
    public byte[] toByteArray(ByteBuffer buffer) {
        byte[] ret = new byte[buffer.limit() - buffer.position()];
        buffer.get(ret);

        return ret;
    }

    /**
     * Passes all 1024 summary samples to NativeUtil.convertWaveData.
     */
    public byte[] getWaveform() {
        if (resampleBuffer != null && resampleBuffer.length > 0) {
            return NativeUtil.getInstance().convertWaveData(resampleBuffer, resampleBuffer.length);
        } else {
            return new byte[64];
        }
    }

    /**
     * A second call makes Thread.start() throw IllegalThreadStateException.
     */
    public synchronized void startRecording() {
        recording = true;
        if (recordThread != null) {
            recordThread.start();
        }
    }

    /**
     * Clearing recording ends the read loop after the current read. encoder.stop(false) lets
     * queued chunks finish, while true also stops the encoder at once and blocks progress and data
     * callbacks here.
     */
    public synchronized void stopRecording(boolean cancelRecording) {
        recording = false;
        cancelled = cancelRecording;
        if (encoder != null) {
            encoder.stop(cancelRecording);
        }
    }
}
