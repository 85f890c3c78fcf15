/*
 * Stand-in for ML Kit's ChineseTextRecognizerOptions (artifact com.google.mlkit:text-recognition-chinese, which no
 * registry here serves). The Chinese recognition model is not available, so these options run the Latin
 * recognizer that is on the class path (LatinBackedRecognizerOptions).
 */
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.LatinBackedRecognizerOptions;

public class ChineseTextRecognizerOptions extends LatinBackedRecognizerOptions {

    private ChineseTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
