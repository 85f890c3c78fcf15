/*
 * Stand-in (stubs/): what the Chinese, Japanese and Korean ML Kit recognizer options share here. Their recognition
 * models (artifacts com.google.mlkit:text-recognition-chinese, -japanese, -korean) are not served by any registry
 * here, so each of those options runs the Latin recognizer that is on the class path: every engine setting is taken
 * from the Latin default options.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.concurrent.Executor;

public abstract class LatinBackedRecognizerOptions implements TextRecognizerOptionsInterface {

    private final TextRecognizerOptions base = TextRecognizerOptions.DEFAULT_OPTIONS;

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
