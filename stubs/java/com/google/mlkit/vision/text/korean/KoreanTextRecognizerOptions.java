/*
 * Stand-in for ML Kit's KoreanTextRecognizerOptions (artifact com.google.mlkit:text-recognition-korean, which no
 * registry here serves). The Korean recognition model is not available, so these options run the Latin
 * recognizer that is on the class path (LatinBackedRecognizerOptions).
 */
package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.LatinBackedRecognizerOptions;

public class KoreanTextRecognizerOptions extends LatinBackedRecognizerOptions {

    private KoreanTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public KoreanTextRecognizerOptions build() {
            return new KoreanTextRecognizerOptions();
        }
    }
}
