/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and encodes it to AAC-LC with a MediaCodec
 * encoder. Each encoded frame is written to the supplied stream behind a 7-byte ADTS header, so
 * the stream becomes a raw ADTS file. The constructor opens the recorder, with noise suppression
 * and gain control when the device offers them, and configures the encoder. run() then alternates
 * two steps: feedInput reads one chunk, folds it into the waveform overview through resample and
 * queues it, and drainOutput writes whatever the codec has ready. Interrupting the thread sends
 * end-of-stream, and run() stops and releases the codec, recorder, effects and stream when it
 * finishes.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.zenlenix.database.util.NativeUtil;
import com.zenlenix.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 使用 {@link MediaCodec} 和 {@link AudioRecord} 录制 PCM 音频并将其编码为 AAC 格式。
 */
public class AacEncodingRecorder implements Runnable {
    private final static String LOG_TAG = "d";
    private static final int SAMPLE_RATE = 16000; // 采样率
    private static final int CHANNEL_COUNT = 1; // 声道数，单声道
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO; // 声道配置，单声道
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 音频格式，16位 PCM
    private static final int BIT_RATE = 32000; // 比特率
    private static final int AAC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC; // AAC 配置
    /**
     * Maps a sample rate in Hz to its ADTS sampling-frequency index. Only SAMPLE_RATE is ever
     * looked up, so that rate must stay in this table for buildAdtsHeader to get a value.
     */
    private static final HashMap<Integer, Integer> SAMPLE_RATE_INDEX = new HashMap<>(); // 采样率索引映射
    /**
     * Pool of direct PCM chunk buffers. feedInput takes one, or allocates one of bufferSize bytes,
     * and returns it after a successful read, so in steady state a single buffer is reused.
     */
    private final ArrayList<ByteBuffer> freeBuffers = new ArrayList<>(); // 空闲缓冲区列表
    /**
     * Fixed 1024-sample overview of the whole recording so far. resample squeezes older samples
     * into the front and new ones into the rest, and getWaveform reads it.
     */
    private final short[] resampleBuffer = new short[1024]; // 重采样缓冲区
    /**
     * Minimum AudioRecord buffer size in bytes for this format. It is used as the size of every
     * read, of each pooled chunk and as the codec's max input size, and a read of any other size
     * ends recording.
     */
    private final int bufferSize; // 缓冲区大小
    private final AudioRecord audioRecord; // AudioRecord 实例
    private final MediaCodec mediaCodec; // MediaCodec 编码器
    private final OutputStream outputStream; // 输出流
    private final RecordListener listener; // 录音监听器
    /**
     * Microseconds since run() started; stamped on each queued input buffer.
     */
    private long presentationTimeUs; // 当前时间戳
    /**
     * Count of 16-bit samples folded into resampleBuffer so far; it decides how many slots the
     * older history keeps.
     */
    private long processedSamples; // 已处理样本数
    private NoiseSuppressor noiseSuppressor; // 降噪效果
    private AutomaticGainControl automaticGainControl; // 自动增益效果

    // 静态初始化块，用于预计算不同采样率的索引
    static {
        SAMPLE_RATE_INDEX.put(44100, 0x4); // 将 44.1 kHz 的采样率索引设置为 0x4
        SAMPLE_RATE_INDEX.put(32000, 0x5); // 将 32 kHz 的采样率索引设置为 0x5
        SAMPLE_RATE_INDEX.put(24000, 0x6); // 将 24 kHz 的采样率索引设置为 0x6
        SAMPLE_RATE_INDEX.put(22050, 0x7); // 将 22.05 kHz 的采样率索引设置为 0x7
        SAMPLE_RATE_INDEX.put(16000, 0x8); // 将 16 kHz 的采样率索引设置为 0x8
    }

    /**
     * 构造函数
     *
     * @param outputStream 输出流
     * @param listener     录音监听器
     * @throws IOException 初始化失败时抛出
     */
    AacEncodingRecorder(OutputStream outputStream, RecordListener listener) throws IOException {
        this.outputStream = outputStream;
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = createAudioRecord(bufferSize);
        // If the encoder cannot be created, the recorder and its effects opened just before are
        // released before rethrowing, because the caller gets no instance to release them through.
        try {
            mediaCodec = createEncoder(bufferSize);
        } catch (IOException | RuntimeException e) {
            releaseEffects();
            audioRecord.release();
            throw e;
        }
        this.listener = listener;
    }

    /**
     * 重采样音频数据
     *
     * @param buffer 输入缓冲区
     * @param length 数据长度
     */
    private void resample(ByteBuffer buffer, int length) {
        try {
            int index;
            int halfLength = length / 2; // 将字节数转换为短整型数量
            long allSamplesProcessed = processedSamples + halfLength; // 更新已处理样本数
            // Older history keeps the share of the 1024 slots that matches its share of all
            // samples. For example, 2048 samples seen plus 2048 new gives 2048/4096 × 1024 = 512
            // slots; on the first call this is 0.
            int resampleBufferIndex = (int) (((double) processedSamples / allSamplesProcessed) * resampleBuffer.length); // 计算重采样缓冲区索引
            int skip = resampleBuffer.length - resampleBufferIndex; // 缓冲区剩余空间

            // 如果重采样缓冲区索引不为 0，则进行重采样
            if (resampleBufferIndex != 0) {
                // Compresses the buffer into its first resampleBufferIndex slots by taking every
                // skipFactor-th entry (2.0 in the example, so slot i takes old slot 2i). Copying
                // forward in place works because the source index is never below the target.
                float skipFactor = (resampleBuffer.length * 1.0f) / resampleBufferIndex;
                float offset = 0;
                for (index = 0; index < resampleBufferIndex; index++) {
                    resampleBuffer[index] = resampleBuffer[Math.round(offset)];
                    offset += skipFactor;
                }
            }

            // Spreads the free slots evenly over the new chunk: in the example, 2048 new samples
            // over 512 slots gives a step of 4, so every 4th sample is kept.
            float dSkip = (length / 2f) / skip; // 计算跳过因子
            float dOffset = 0;

            for (index = 0; index < (length / 2); index++) {
                // Every sample is read, so the buffer position moves past the whole chunk even
                // after the slots fill up; the caller rewinds it afterwards.
                short value = buffer.getShort();
                if (index == Math.round(dOffset)) {
                    if (resampleBufferIndex < resampleBuffer.length) {
                        resampleBuffer[resampleBufferIndex] = value;
                        dOffset += dSkip;
                        resampleBufferIndex++;
                    }
                }
            }

            // Committed only when nothing threw, so a failed chunk does not change the proportions
            // used for later chunks.
            processedSamples = allSamplesProcessed; // 更新已处理样本数
        } catch (Exception e) {
            // Errors are logged and swallowed, so a waveform problem does not stop feedInput from
            // queuing the chunk.
            LogUtils.logException(e);
        }
    }

    /**
     * 构建 ADTS 头
     *
     * @param packetLength 包长度
     * @return ADTS 头数据
     */
    private byte[] buildAdtsHeader(int packetLength) {
        // The ADTS frame length counts the 7-byte header plus the AAC payload; for example, a
        // 200-byte packet gives 207.
        int adtsLength = packetLength + 7;
        byte[] header = new byte[7];

        int sampleRateIndex = SAMPLE_RATE_INDEX.get(SAMPLE_RATE) & 0xFF;

        // Bytes 0–1 hold the 12-bit sync word, the MPEG-4 ID and the no-CRC flag of the ADTS
        // layout.
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF1;
        // Byte 2 packs the profile minus one into the top two bits (AAC-LC is 2, giving 01) and
        // the sampling index into the next four (8 for 16 kHz), which makes 0x60 here.
        header[2] = (byte) (((AAC_PROFILE - 1) << 6) & 0xFF);
        header[2] = (byte) (header[2] | ((sampleRateIndex << 2) & 0xFF));
        header[2] = (byte) (header[2] | (0 & 0xFF));
        // The 13-bit frame length is split into 2 bits in byte 3, 8 in byte 4 and 3 at the top of
        // byte 5. For 207 that is 0, 25 (0x19) and 7 (0xE0).
        header[3] = (byte) (((CHANNEL_COUNT & 3) << 6) & 0xFF);
        header[3] = (byte) (header[3] | ((adtsLength >> 11) & 3));
        header[4] = (byte) ((adtsLength >> 3) & 0xFF);
        header[5] = (byte) (((adtsLength & 7) << 5) & 0xFF);
        // The remaining bits of bytes 5–6 set buffer fullness to all ones, and the low two bits of
        // byte 6 declare one raw data block per frame.
        header[5] = (byte) (header[5] | (0x1F));
        header[6] = (byte) (0xFC);

        return header;
    }

    /**
     * 创建 AudioRecord 实例
     *
     * @param bufferSize 缓冲区大小
     * @return AudioRecord 实例
     */
    private AudioRecord createAudioRecord(int bufferSize) {
        // The internal buffer is ten times the read size, so the recorder can hold ten chunks
        // while the loop is busy with the codec.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize * 10);
        // A failed initialisation throws before any effect is created.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtils.debug(LOG_TAG, "Unable to initialize AudioRecord");
            throw new RuntimeException("Unable to initialize AudioRecord");
        }
        // Both effects attach to this recorder's session and are optional; a null from create()
        // leaves the field null, which releaseEffects allows for.
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
            }
        }
        if (AutomaticGainControl.isAvailable()) {
            automaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(true);
            }
        }
        return audioRecord;
    }

    /**
     * 释放音频效果
     */
    private void releaseEffects() {
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
        }
        if (automaticGainControl != null) {
            automaticGainControl.release();
        }
    }

    /**
     * 创建 MediaCodec 编码器
     *
     * @param bufferSize 缓冲区大小
     * @return MediaCodec 编码器
     * @throws IOException 初始化失败时抛出
     */
    private MediaCodec createEncoder(int bufferSize) throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        // The max input size equals the read size because feedInput queues exactly one full chunk
        // per codec buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            LogUtils.logException(e);
            encoder.release();
            throw new IOException(e);
        }
        return encoder;
    }

    /**
     * 向编码器输入数据
     *
     * @param audioRecord       AudioRecord 实例
     * @param mediaCodec        MediaCodec 编码器
     * @param codecInputBuffers 输入缓冲区数组
     * @param continueStream    是否继续输入，为 false 时标记流结束
     * @return 是否成功写入数据
     * @throws IOException 写入数据失败时抛出
     */
    @SuppressLint("WrongConstant")
    private boolean feedInput(AudioRecord audioRecord, MediaCodec mediaCodec, ByteBuffer[] codecInputBuffers, boolean continueStream) throws IOException {
        ByteBuffer inputBuffer;
        if (!freeBuffers.isEmpty()) {
            inputBuffer = freeBuffers.get(0);
            freeBuffers.remove(0);
        } else {
            inputBuffer = ByteBuffer.allocateDirect(this.bufferSize);
            inputBuffer.order(ByteOrder.nativeOrder());
        }
        inputBuffer.rewind(); // 重置缓冲区位置
        // Any result other than exactly bufferSize bytes, error codes included, counts as failure.
        // In that case the listener is told, nothing is queued, and the recording loop ends.
        int length = audioRecord.read(inputBuffer, inputBuffer.capacity()); // 读取 PCM 数据到缓冲区

        // 检查是否出现错误
        if (length == AudioRecord.ERROR_INVALID_OPERATION || length == AudioRecord.ERROR_BAD_VALUE || length != this.bufferSize) {
            if (listener != null) {
                LogUtils.debug(LOG_TAG, "length != BufferSize calling onRecordFailed");
                listener.onFailed();
            }
            return false;
        }

        inputBuffer.limit(length);

        // 从编码器获取可用的输入缓冲区索引
        int codecInputBufferIndex = mediaCodec.dequeueInputBuffer(10 * 1000);

        if (codecInputBufferIndex >= 0) {
            resample(inputBuffer, length);
            // resample consumed the buffer by reading shorts, so the position is reset before the
            // chunk is copied into the codec buffer.
            inputBuffer.position(0);

            ByteBuffer codecBuffer = codecInputBuffers[codecInputBufferIndex];
            codecBuffer.clear();
            codecBuffer.put(toByteArray(inputBuffer));

            // When continueStream is false, the end-of-stream flag travels on this real chunk, so
            // the last audio read is still encoded.
            mediaCodec.queueInputBuffer(codecInputBufferIndex, 0, length, presentationTimeUs, continueStream ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            LogUtils.error("viocerecord", "codecInputBufferIndex < 0");
        }

        // The chunk goes back to the pool whether or not it was queued.
        freeBuffers.add(inputBuffer);
        return true;
    }


    /**
     * 从编码器输出缓冲区读取数据并写入输出流
     *
     * @param mediaCodec         MediaCodec 编码器
     * @param codecOutputBuffers 输出缓冲区数组
     * @param bufferInfo         缓冲区信息
     * @param outputStream       输出流
     * @throws IOException 写入数据失败时抛出
     */
    private void drainOutput(MediaCodec mediaCodec, ByteBuffer[] codecOutputBuffers, BufferInfo bufferInfo, OutputStream outputStream, long timeoutUs) throws IOException {
        // -1 is INFO_TRY_AGAIN_LATER: the loop keeps pulling ready outputs until none arrives
        // within timeoutUs. Other negative codes, such as a format change, just lead to another
        // dequeue.
        int codecOutputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);

        while (codecOutputBufferIndex != -1) {
            if (codecOutputBufferIndex >= 0) {
                ByteBuffer outputBuffer = codecOutputBuffers[codecOutputBufferIndex];
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                // Codec-config buffers are not written because each ADTS header already carries
                // profile, rate and channel count; empty buffers are skipped as well.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && bufferInfo.size > 0) {
                    // 添加 ADTS 头
                    int headerSize = bufferInfo.size;
                    byte[] header = buildAdtsHeader(headerSize);
                    outputStream.write(header);

                    // 编码数据
                    byte[] data = new byte[outputBuffer.remaining()];
                    outputBuffer.get(data);
                    outputStream.write(data);
                }

                outputBuffer.clear();
                // Every dequeued buffer is released, written or not, so the codec does not run out
                // of output slots.
                mediaCodec.releaseOutputBuffer(codecOutputBufferIndex, false);
            } else if (codecOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Only updates this method's local array; run() fetches the array again before
                // each call.
                codecOutputBuffers = mediaCodec.getOutputBuffers();
            }

            codecOutputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        }
    }

    /**
     * 将 ByteBuffer 转换为字节数组
     *
     * @param buffer ByteBuffer 实例
     * @return 字节数组
     */
    public byte[] toByteArray(ByteBuffer buffer) {
        // Copies from position to limit and leaves the position at the limit.
        byte[] ret = new byte[buffer.limit() - buffer.position()];
        buffer.get(ret);
        return ret;
    }

    /**
     * 获取 PCM 数据的波形
     *
     * @return 波形数据
     */
    public byte[] getWaveform() {
        // Reads the live overview that resample updates, so the result reflects the recording up
        // to the last chunk fed.
        return NativeUtil.getInstance().convertWaveData(resampleBuffer, resampleBuffer.length);
    }

    /**
     * 录音线程的执行方法
     */
    @Override
    public void run() {
        // The codec is started first; if the recorder then fails to start, both are released and
        // no listener callback is sent.
        mediaCodec.start();

        // Kept in microseconds so presentationTimeUs comes out in the unit MediaCodec expects.
        long startTime = System.currentTimeMillis() * 1000;
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            LogUtils.logException(e);
            release();
            return;
        }
        if (listener != null) {
            LogUtils.debug(LOG_TAG, "onRecorderStarted");
            listener.onStarted();
        }
        BufferInfo bufferInfo = new BufferInfo();
        ByteBuffer[] codecInputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = mediaCodec.getOutputBuffers();

        try {
            boolean running = true;
            while (running) {
                // The interrupt flag is sampled once per pass. On the pass that sees it, feedInput
                // still reads one chunk but queues it with end-of-stream, and then the loop exits.
                running = !Thread.interrupted();
                presentationTimeUs = System.currentTimeMillis() * 1000 - startTime;
                // A failed read breaks out with running still true, so the end-of-stream drain
                // below is skipped.
                if (feedInput(audioRecord, mediaCodec, codecInputBuffers, running)) {
                    // Fetched again each pass because drainOutput's handling of
                    // INFO_OUTPUT_BUFFERS_CHANGED only updates its local copy.
                    codecOutputBuffers = mediaCodec.getOutputBuffers();
                    drainOutput(mediaCodec, codecOutputBuffers, bufferInfo, outputStream, 0);
                } else {
                    break;
                }
            }
            // End of stream went in with the last pass; drain until the codec hands it back.
            for (int i = 0; !running && i < 100 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0; i++) {
                // Each pass waits up to 10 ms per dequeue; the loop gives up after 100 passes or
                // stops once bufferInfo carries the end-of-stream flag.
                drainOutput(mediaCodec, mediaCodec.getOutputBuffers(), bufferInfo, outputStream, 10000);
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            // Runs after a normal end, a break or an IOException alike, stopping everything before
            // releasing it.
            mediaCodec.stop();
            audioRecord.stop();
            release();
        }
    }

    /**
     * Releases the codec, the recorder and its effects, and closes the stream.
     */
    private void release() {
        // Also called when startRecording fails. It closes the output stream too, so the stream
        // belongs to this recorder once it is passed in.
        mediaCodec.release();
        audioRecord.release();
        releaseEffects();
        try {
            outputStream.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 录音监听器接口
     */
    interface RecordListener {
        /**
         * Called on the recording thread once the microphone has started.
         */
        void onStarted();

        /**
         * Called after a read of the wrong size, after which run() ends and releases everything.
         */
        void onFailed();
    }
}
