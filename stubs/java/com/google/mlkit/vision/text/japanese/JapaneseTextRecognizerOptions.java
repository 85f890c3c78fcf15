/*
 * Stand-in for ML Kit's JapaneseTextRecognizerOptions (artifact com.google.mlkit:text-recognition-japanese, which no
 * registry here serves). The Japanese recognition model is not available, so these options run the Latin
 * recognizer that is on the class path: every engine setting is taken from the Latin default options.
 */
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.concurrent.Executor;

public class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {

    private final TextRecognizerOptions base = TextRecognizerOptions.DEFAULT_OPTIONS;

    private JapaneseTextRecognizerOptions() {
    }

    public static class Builder {
        public Builder() {
        }

        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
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
