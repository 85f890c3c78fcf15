/*
 * Stand-in for ML Kit's JapaneseTextRecognizerOptions (artifact com.google.mlkit:text-recognition-japanese, which no
 * registry here serves). The Japanese recognition model is not available, so these options run the Latin
 * recognizer that is on the class path (LatinBackedRecognizerOptions).
 */
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.LatinBackedRecognizerOptions;

public class JapaneseTextRecognizerOptions extends LatinBackedRecognizerOptions {

    private JapaneseTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
