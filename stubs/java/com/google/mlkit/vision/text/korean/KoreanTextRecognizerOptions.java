/*
 * Stand-in for ML Kit's KoreanTextRecognizerOptions (artifact com.google.mlkit:text-recognition-korean, which no
 * registry here serves). The Korean recognition model is not available, so these options run the Latin
 * recognizer that is on the class path: every engine setting is taken from the Latin default options.
 */
package com.google.mlkit.vision.text.korean;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.concurrent.Executor;

public class KoreanTextRecognizerOptions implements TextRecognizerOptionsInterface {

    private final TextRecognizerOptions base = TextRecognizerOptions.DEFAULT_OPTIONS;

    private KoreanTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public KoreanTextRecognizerOptions build() {
            return new KoreanTextRecognizerOptions();
        }
    }

    @Override
    public int getLoggingEventId() {
        return base.getLoggingEventId();
    }

    @Override
    public int getLoggingLanguageOption() {
        return base.getLoggingLanguageOption();
    }

    @Override
    public String getConfigLabel() {
        return base.getConfigLabel();
    }

    @Override
    public String getLanguageHint() {
        return base.getLanguageHint();
    }

    @Override
    public String getLoggingLibraryName() {
        return base.getLoggingLibraryName();
    }

    @Override
    public String getLoggingLibraryNameForOptionalModule() {
        return base.getLoggingLibraryNameForOptionalModule();
    }

    @Override
    public String getModuleId() {
        return base.getModuleId();
    }

    @Override
    public Executor getExecutor() {
        return base.getExecutor();
    }

    @Override
    public boolean getIsThickClient() {
        return base.getIsThickClient();
    }
}
