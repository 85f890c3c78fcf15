package com.im.setting.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.databinding.DataBindingUtil;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.databinding.ActivityExportChatHistoryBinding;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.server.SignedInRule;

/**
 * Export chat history to a file: after a message is sent in the user's own chat, the export page
 * of that chat writes a zip file whose text holds the message.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportChatHistoryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentMessageIsInTheExportedFile() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("hello export");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });

        ExportChatHistoryActivity.launch(home, dialog, signedIn.userId, false);
        ExportChatHistoryActivity page = Robolectric.buildActivity(ExportChatHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        File dir = new File(ExportFileUtils.getExportDir(signedIn.userId));
        ActivityExportChatHistoryBinding binding = DataBindingUtil.findBinding(page.findViewById(com.im.R.id.sizeLimitHint));
        binding.textLabel.performClick();
        SignedInRule.waitFor("the exported file", () -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".zip"));
            // The progress dialog shows while the export runs and goes when it has ended.
            return files != null && files.length == 1 && ShadowDialog.getLatestDialog() instanceof ExportProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing();
        });

        File[] files = dir.listFiles((d, name) -> name.endsWith(".zip"));
        assertEquals(1, files.length);
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(files[0]))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                text.append(out.toString(StandardCharsets.UTF_8.name()));
            }
        }
        assertTrue(text.toString(), text.toString().contains("hello export"));
    }
}
