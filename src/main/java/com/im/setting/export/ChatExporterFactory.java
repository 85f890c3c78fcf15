/*
 * Creates the session-scoped chat exporter, returned behind the ChatExporter interface.
 */
package com.im.setting.export;

public final class ChatExporterFactory {
    static {
        String tag = ChatExporter.TAG;
    }

    public static ChatExporter create(long sessionId) {
        return new ChatExporterImpl(sessionId);
    }
}
