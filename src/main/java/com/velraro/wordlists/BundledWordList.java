package com.velraro.wordlists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.config.WordSource;

/**
 * A BIP-39 word list of 2048 words, one per line in a text file beside these classes. The index of
 * a word is its 11-bit value in a paper key; words are separated by a plain space in every
 * language, the separator that MnemonicUtil reads.
 */
abstract class BundledWordList implements WordSource {
    private final String[] words;

    BundledWordList(String file) {
        List<String> list = new ArrayList<>(MAX_LENGTH);
        try (InputStream in = BundledWordList.class.getResourceAsStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("word list " + file, e);
        }
        words = list.toArray(new String[0]);
    }

    @Override
    public char getSpace() {
        return ' ';
    }

    @Override
    public String[] getWords() {
        return words;
    }
}
