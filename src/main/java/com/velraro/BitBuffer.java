package com.velraro;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads or writes a ByteBuffer as a stream of bit fields, most significant bit first; an instance
 * supports only the mode it was built with.
 */
public class BitBuffer {

    private static final int BYTE_BITS = 8;
    private static final int INT_BITS = 32;

    public enum Mode {
        READ,
        WRITE;
    }


    private Mode mode;
    /**
     * In read mode the pending bits sit left-aligned at bit 31; in write mode they sit in the low
     * bitCount bits.
     */
    private int bits;
    private int bitCount;
    private ByteBuffer buffer;


    public BitBuffer(ByteBuffer buffer, Mode mode) {
        this.buffer = buffer;
        this.mode = mode;
    }



    // The two static methods below convert between a byte array followed by a
    // 16-bit checksum and an array of 11-bit words (arrays of int).
    // Bits are taken most significant bit first from the bytes; the checksum
    // is appended to the data in little endian byte order and is encoded
    // together with the data.

    // packs a byte array down to 11-bit word array, including checksum
    public static int[] packWords(byte[] data, short checksum) {

        // Example: 16 bytes give 128 / 11 = 11, plus 2, so 13 words. That is 143 of the 144 input
        // bits, so the last checksum bit is never encoded.
        int numWords = data.length * BYTE_BITS / 11 + 2;
        int[] words = new int[numWords];

        ByteBuffer input = ByteBuffer.allocate(data.length + 2);
        // The byte order switches only after the data is put, so only the checksum is little
        // endian, low byte first.
        input.put(data).order(ByteOrder.LITTLE_ENDIAN).putShort(checksum);
        ((Buffer) input).flip();

        BitBuffer reader = new BitBuffer(input, Mode.READ);
        int wid;

        for (int i = 0; i < numWords; ++i) {

            wid = i + 2;
            // Word i goes to slot (i + 2) mod numWords; numWords is at least 2, so one subtraction
            // suffices.
            wid = wid >= numWords ? wid - numWords : wid;   // rotate by two words

            words[wid] = reader.readBits(11);
        }

        return words;
    }

    // unpacks an array of 11-bit words to a byte array, with seperate checksum
    public static byte[][] unpackWords(int[] words) {

        int[] rotWords = new int[words.length];

        // undo the two-word rotation
        System.arraycopy(words, 0, rotWords, words.length - 2, 2);
        System.arraycopy(words, 2, rotWords, 0, words.length - 2);

        // 13 words are 143 bits, or 17.875 bytes, rounded to 18: 16 data bytes plus 2 checksum
        // bytes.
        int outLen = (int)(((float)(rotWords.length * 11) / 8) + 0.5f);
        ByteBuffer output = ByteBuffer.allocate(outLen);

        BitBuffer writer = new BitBuffer(output, Mode.WRITE);

        for (int i = 0; i < rotWords.length; ++i) {
            writer.writeBits(11, rotWords[i]);
        }

        // The final partial byte is padded with zero bits; for 143 bits, that pad bit stands where
        // checksum bit 8 was.
        writer.flush();
        ((Buffer) output).flip();

        // If fewer than 2 bytes were written, the array size is negative and this throws.
        byte[] data = new byte[output.remaining() - 2];
        byte[] checksum = new byte[2];

        output.get(data);
        output.get(checksum);

        return new byte[][]{data, checksum};
    }






    public void flush() {
        if (bitCount > 0) {
            buffer.put((byte)(bits << (BYTE_BITS - bitCount)));
            bitCount = 0;
        }
    }

    private static final int FILL_THRESHOLD = 24;

    private void fillBits() {
        // Stops at 24 pending bits, so at most 31 bits are held and they fit the int.
        while (bitCount < FILL_THRESHOLD && buffer.hasRemaining()) {
            bits |= (buffer.get() & 0xff) << (INT_BITS - BYTE_BITS - bitCount);
            bitCount += BYTE_BITS;
        }
    }

    private void drainBytes() {
        while (bitCount >= BYTE_BITS) {
            buffer.put((byte)(bits >>> (bitCount - BYTE_BITS)));
            bitCount -= BYTE_BITS;
        }
    }

    public int readBits(int length) {
        if (mode != Mode.READ) { throw new UnsupportedOperationException("write only"); }

        // Lengths are limited to 0..15, so a write holds at most 7 leftover bits plus 15 new ones.
        if (length < 0 || length >= (INT_BITS / 2)) {
            throw new IllegalArgumentException();
        }

        fillBits();

        // Near the end of the buffer fewer bits may remain; this throws instead of returning
        // zero-padded bits.
        if (length > bitCount) {
            throw new IndexOutOfBoundsException();
        }

        int bitsOut = bits;

        bits <<= length;
        bitCount -= length;

        return bitsOut >>> (INT_BITS - length);
    }

    public void writeBits(int length, int bitsIn)
    {
        if (mode != Mode.WRITE) { throw new UnsupportedOperationException("read only"); }

        if (length < 0 || length >= (INT_BITS / 2)) {
            throw new IllegalArgumentException();
        }

        // Only the low length bits of bitsIn are kept; bits shifted out past bit 31 were already
        // drained.
        bits = (bits << length) | (bitsIn & ((1 << length) - 1));
        bitCount += length;

        drainBytes();
    }


}
