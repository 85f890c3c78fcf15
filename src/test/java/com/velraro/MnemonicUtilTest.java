/*
 * Tests paper keys. generateMnemonic makes a key and its word phrase for a locale, and
 * decodeMnemonic must rebuild the same key bytes from the locale language and the words. A phrase
 * whose last word appears in no word list must be refused.
 */
package com.velraro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MnemonicUtilTest {

    @Test
    public void paperKeyWordsRestoreTheKey() throws Throwable {
        for (Locale locale : new Locale[]{Locale.US, Locale.JAPAN, Locale.SIMPLIFIED_CHINESE}) {
            MnemonicUtil.Mnemonic paperKey = MnemonicUtil.generateMnemonic(locale);
            // Every generated phrase splits on single spaces into 13 words, whatever the locale.
            assertEquals(13, paperKey.getMnemonicWord().split(" ").length);
            assertArrayEquals(paperKey.getKey(), MnemonicUtil.decodeMnemonic(paperKey.getLocaleLanguage(), paperKey.getMnemonicWord()));
        }
    }

    @Test
    public void aWordOutsideTheListsIsRejected() throws Throwable {
        MnemonicUtil.Mnemonic paperKey = MnemonicUtil.generateMnemonic(Locale.US);
        String words = paperKey.getMnemonicWord();
        try {
            // Keeps the first twelve words and replaces the last with "qqqq". Any exception counts
            // as the rejection.
            MnemonicUtil.decodeMnemonic("en_US", words.substring(0, words.lastIndexOf(' ')) + " qqqq");
            fail("a word that no list holds was accepted");
        } catch (Exception expected) {
        }
    }
}
