/*
 * Exposes a main-thread launch entry that takes an export listener and a task configuration.
 */
package com.im.setting.export;

import androidx.annotation.MainThread;

public final class ChatExportLauncher {
    @MainThread
    public static void launch(ChatExporter.ChatExportListener listener, ExportTaskConfig config) {
    }
}
