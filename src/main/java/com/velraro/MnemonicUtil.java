/*
 * Turns a random 16-byte key into a 13-word mnemonic and back again. Generation XORs the key into
 * a 16-bit checksum, packs key and checksum into 11-bit word indices through BitBuffer, and maps
 * those indices to words from the list chosen by Config.resolveLocale. Decoding splits the phrase,
 * picks the word list from the first word and turns the words back into indices. It then unpacks
 * them to key bytes plus checksum and compares the checksum, except for the one bit the words
 * cannot carry.
 */
package com.velraro;

import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Locale;

import app.config.AppConfig2;
import app.config.WordSource;

public class MnemonicUtil {
    private static final String TAG = MnemonicUtil.class.getName();
    private static final int BYTE_BITS = 8;
    private static final int WORD_BITS = 11;
    private static final int WORD_COUNT = 13;
    private static final int KEY_BYTES = 16;
    /**
     * 143 bits hold the 128 key bits and 15 of the 16 checksum bits.
     */
    private static final int RESERVED_143 = 0x08f; // 13 words of 11 bits

    private static byte binaryToByte(String binary) {
        return (byte)Integer.parseInt(binary, 2);
    }
    private static String byteToBinary(byte outVal, int padTo) {
        return toPaddedBinary(unsignedByte(outVal), padTo);
    }
    /**
     * Little-endian: byte0 is the low byte, so 0x34, 0x12 gives 0x1234, the same order packWords
     * uses to write the checksum.
     */
    private static short bytesToShort(byte byte0, byte byte1) {
        return (short)((unsignedByte(byte0)) | (unsignedByte(byte1) << BYTE_BITS));
    }

    /**
     * Reads the key as consecutive little-endian shorts and XORs them. An empty key gives 0, and
     * an odd length makes the second get throw BufferUnderflowException.
     */
    private static short checksum(byte[] key) throws Exception {
        if (key == null) {
            throw new Exception("key is null!");
        }
        short sum = 0;
        ByteBuffer bytes = ByteBuffer.wrap(key);

        while (bytes.hasRemaining()) {
            sum ^= bytesToShort(bytes.get(), bytes.get());
        }

        return sum;
    }

    /**
     * Holds the generated phrase, its resolved locale key, the first two words as device name, and
     * the raw key bytes.
     */
    public static final class Mnemonic implements Serializable {
        private String mnemonicWord;
        private String deviceName;
        private String localeLanguage;
        private byte[] key;

        public String getDeviceName() {
            return deviceName;
        }

        public byte[] getKey() {
            return key;
        }

        public String getLocaleLanguage() {
            return localeLanguage;
        }

        public String getMnemonicWord() {
            return mnemonicWord;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setKey(byte[] key) {
            this.key = key;
        }

        public void setLocaleLanguage(String localeLanguage) {
            this.localeLanguage = localeLanguage;
        }

        public void setMnemonicWord(String mnemonicWord) {
            this.mnemonicWord = mnemonicWord;
        }
    }

    public static Mnemonic generateMnemonic(Locale locale) throws Throwable {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[KEY_BYTES];
        random.nextBytes(bytes);
        short sum = checksum(bytes);
        // With 16 bytes, packWords returns 13 words: 128 / 11 is 11, plus 2.
        int[] words = BitBuffer.packWords(bytes, sum);
        Mnemonic mnemonic = new Mnemonic();
        mnemonic.setKey(bytes);
        fillMnemonic(mnemonic, locale, words);
        return mnemonic;
    }
    private static int indexOfWord(WordSource wordList, String word) {
        String[] words = wordList.getWords();
        for (int i = 0; i < words.length; i++) {
            if (TextUtils.equals(words[i], word)) {
                return i;
            }
        }
        return -1;
    }

    private static int[] wordsToIndices(String languageTag, String mnemonic) throws Exception {
        // Line breaks become spaces, and runs of spaces split into empty tokens that the loop
        // skips, so phrases pasted across several lines still parse.
        mnemonic = mnemonic.replaceAll("\n", " ");
        mnemonic = mnemonic.replaceAll("\r", " ");
        mnemonic = mnemonic.trim();
        String[] mnemonicArray = mnemonic.split(" ");
        int[] idxes = new int[WORD_COUNT];
        int idx = -1;
        WordSource wordList = null;
        for (String word : mnemonicArray) {
            if (TextUtils.isEmpty(word)) continue;
            // Only the first word picks the list; every later word must come from that same list
            // or decoding fails.
            if (wordList == null) {
                wordList = findWordList(languageTag, word);
                if (wordList == null) {
                    throw new Exception("can not find the wordList!");
                }
            }
            int index = indexOfWord(wordList, word);
            if(index == -1){
                throw new Exception("can not find zhe word in special wordList!");
            }
            idx++;
            if (idx >= WORD_COUNT) throw new Exception("word is more than " + WORD_COUNT);
            idxes[idx] = index;
        }
        // idx is the last filled slot, so any value other than 12 means fewer than 13 words were
        // given.
        if (idx != WORD_COUNT - 1) {
            throw new Exception("can not find zhe word in special wordList!");
        }
        return idxes;
    }

    private static String getWord(WordSource wordList, int index) throws IndexOutOfBoundsException {
        // 11-bit indices span 0 to 2047.
        if (index < 0 || index > 2047) {
            throw new IndexOutOfBoundsException("count:2048 index:" + index);
        }
        return wordList.getWords()[index];
    }

    private static void fillMnemonic(Mnemonic mnemonic, Locale locale,
                                     int[] wordIndices) throws IndexOutOfBoundsException {
        final Pair<String, WordSource> localePair = Config.resolveLocale(locale);
        String language = localePair.first;
        WordSource wordSource = localePair.second;

        StringBuilder mn = new StringBuilder();
        for (int idx = 0; idx < wordIndices.length; ++idx) {

            mn.append(getWord(wordSource, wordIndices[idx]));
            // At idx 1 the builder holds the first word, the separator and the second word, and
            // that text becomes the device name.
            if(idx == 1){
                mnemonic.setDeviceName(mn.toString());
            }
            if (idx < wordIndices.length - 1) {
                mn.append(wordSource.getSpace());
            }
        }
        // The resolved key is stored rather than the Locale passed in, so an unsupported locale is
        // recorded as "en_US".
        mnemonic.setLocaleLanguage(language);
        mnemonic.setMnemonicWord(mn.toString());
    }

    /**
     * Left-pads with zeros to padTo digits and then reverses, giving the least significant bit
     * first: 5 with padTo 8 becomes "00000101" and is returned as "10100000".
     */
    private static String toPaddedBinary(int value, int padTo) {
        StringBuilder binary = new StringBuilder(Integer.toBinaryString(value));
        int len = binary.length();

        for (int idx = 0; idx < padTo - len; idx++) {
            binary.insert(0, "0");
        }
        // Padding never overshoots, so only a value wider than padTo can leave the length off.
        if (AppConfig2.defaultFlag && binary.length() != padTo) {
            throw new AssertionError("intToBinaryString Assertion failed " + binary.length() + "_" + padTo);
        }
        return binary.reverse().toString();
    }


    private static int unsignedByte(byte outVal) {
        return outVal & 0xff;
    }
    /**
     * Prefers the list for languageTag, then the first other list in map order that contains the
     * word, so a word found in several lists resolves to the earliest one.
     */
    private static WordSource findWordList(String languageTag, String word){
        WordSource current = Config.WORD_LISTS.get(languageTag);
        if(current!=null && indexOfWord(current, word) >= 0){
            return current;
        }
        for(WordSource wordList : Config.WORD_LISTS.values()){
            if(wordList != current && indexOfWord(wordList, word) >= 0){
                return wordList;
            }
        }
        return null;
    }

    /**
     * Returns the 16 key bytes; an unknown word, a wrong word count or a checksum mismatch throws
     * instead.
     */
    public static byte[] decodeMnemonic(String languageTag, String mnemonic) throws Throwable {
        if (TextUtils.isEmpty(mnemonic)) {
            throw new Exception("mnemonic is null!");
        }
        int[] wordIndices = wordsToIndices(languageTag, mnemonic);
        return checkedEntropy(wordIndices);
    }

    private static byte[] checkedEntropy(int[] words) throws Throwable {
        byte[] entropy = null;
        // Thirteen words give 143 bits, which unpackWords rounds to 18 bytes: 16 key bytes and 2
        // checksum bytes, with the final missing bit padded as zero by flush.
        byte[][] pair = BitBuffer.unpackWords(words);
        entropy = pair[0];
        byte[] sumBytes = new byte[]{pair[1][0], pair[1][1]};
        // bit 8 of the checksum does not fit into the 143 encoded bits
        int sum = checksum(entropy) & 0xfeff;
        // Masking both sides stops the zero that flush wrote in place of bit 8 from causing a
        // mismatch.
        if ((bytesToShort(sumBytes[0], sumBytes[1]) & 0xfeff) != sum) {
            throw new Exception("mnemonic is incorrect!");
        }
        return entropy;
    }

}
