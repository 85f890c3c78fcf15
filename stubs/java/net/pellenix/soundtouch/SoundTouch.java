// Stand-in for the Java wrapper of the SoundTouch native audio engine (tempo/pitch/rate changer),
// whose native library cannot be had here. It passes the 16-bit PCM samples through unchanged:
// what goes in by i() comes back out by k(); the effect settings are only kept. Only the members
// that the app calls, under the names it calls them by.
package net.pellenix.soundtouch;

import java.io.ByteArrayOutputStream;

public class SoundTouch {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] queued = new byte[0];
    private int queuedPos;
    private int channels = 1;
    private int sampleRate;
    private final double[] settings = new double[8];
    private int intSetting;
    private boolean released;

    /** Channel count of the samples. */
    public void m(int channels) {
        this.channels = Math.max(1, channels);
    }

    /** Sample rate of the samples. */
    public void t(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void n(double value) {
        settings[0] = value;
    }

    public void w(double value) {
        settings[1] = value;
    }

    public void r(double value) {
        settings[2] = value;
    }

    public void o(double value) {
        settings[3] = value;
    }

    public void x(double value) {
        settings[4] = value;
    }

    public void s(double value) {
        settings[5] = value;
    }

    public void q(int value) {
        intSetting = value;
    }

    /** Queues numSamples 16-bit samples (per channel) of data from offset. */
    public synchronized void i(byte[] data, int offset, int numSamples) {
        if (released || data == null) {
            return;
        }
        int bytes = Math.min(numSamples * 2 * channels, data.length - offset);
        if (bytes > 0) {
            pending.write(data, offset, bytes);
        }
    }

    /** Copies up to maxSamples queued samples into out at offset; returns the samples copied. */
    public synchronized int k(byte[] out, int offset, int maxSamples) {
        if (released || out == null) {
            return 0;
        }
        if (queuedPos >= queued.length) {
            queued = pending.toByteArray();
            queuedPos = 0;
            pending.reset();
        }
        int frame = 2 * channels;
        int bytes = Math.min(maxSamples * frame, Math.min(queued.length - queuedPos, out.length - offset));
        bytes -= bytes % frame;
        if (bytes <= 0) {
            return 0;
        }
        System.arraycopy(queued, queuedPos, out, offset, bytes);
        queuedPos += bytes;
        return bytes / frame;
    }

    /** Releases the engine; later calls do nothing. */
    public synchronized void l() {
        released = true;
        pending.reset();
        queued = new byte[0];
        queuedPos = 0;
    }
}
