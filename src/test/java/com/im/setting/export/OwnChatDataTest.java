package com.im.setting.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.databinding.ActivityExportChatHistoryBinding;
import com.im.main.MainActivity;
import com.im.setting.dataManager.FormatUtils;
import com.im.setting.dataManager.NetUsageActivity;
import com.im.setting.dataManager.SettingDataManagerActivity;
import com.im.setting.dataManager.StorageItemView;
import com.im.setting.dataManager.TrafficStatsManager;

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
 * What a message sent in the user's own chat leaves behind, in one signed-in session:
 * <ul>
 * <li>See network usage: after a message is sent, the data page's "network usage" row opens the usage
 * page, whose outgoing total shows the bytes that the message took; "reset" in its dialog clears
 * the counts and the total shows zero.</li>
 * <li>Export chat history to a file: after a (second) message is sent in the user's own chat, the export page
 * of that chat writes a zip file whose text holds the message.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class OwnChatDataTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentMessagesAreCountedAndExported() throws Exception {
        // See network usage: the sent message is counted, reset clears it.
        {
            MainActivity home = signedIn.home;
            signedIn.openChat(new MessageTarget(signedIn.userId, false));
            ((InputPanelEditText) home.findViewById(R.id.edit)).setText("hello");
            SignedInRule.idle();
            home.findViewById(R.id.send_shadow).performClick();
            String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
            SignedInRule.waitFor("the message on the server", () -> {
                synchronized (signedIn.server.store) {
                    return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
                }
            });
            signedIn.settle();
            long sent = 0;
            for (int network = 0; network < 2; network++) {
                for (int category = 0; category < TrafficStatsManager.CATEGORY_COUNT; category++) sent += TrafficStatsManager.getInstance().getSentBytes(network, category);
            }
            assertNotEquals(0, sent);

            Activity data = Robolectric.buildActivity(SettingDataManagerActivity.class, new Intent(home, SettingDataManagerActivity.class)).setup().get();
            data.findViewById(R.id.ll_network_usage).performClick();
            Intent next = shadowOf(data).getNextStartedActivity();
            assertEquals(NetUsageActivity.class.getName(), next.getComponent().getClassName());
            NetUsageActivity page = Robolectric.buildActivity(NetUsageActivity.class, next).setup().get();
            SignedInRule.idle();
            String outgoing = page.getString(R.string.network_usage_outgoing);
            assertEquals(FormatUtils.formatSize(sent), total(page, outgoing).getText().toString());

            View reset = find(list(page), page.getString(R.string.setting_data_net_reset), null);
            reset.performClick();
            find((View) ShadowDialog.getLatestDialog().findViewById(android.R.id.content), page.getString(R.string.setting_data_net_reset), null).performClick();
            SignedInRule.idle();
            assertEquals(0, TrafficStatsManager.getInstance().getSentBytes(0, 0) + TrafficStatsManager.getInstance().getSentBytes(1, 0));
            assertEquals(FormatUtils.formatSize(0), total(page, outgoing).getText().toString());
        }

        // Export chat history to a file: the sent message is in the exported file.
        {
            MainActivity home = signedIn.home;
            signedIn.openChat(new MessageTarget(signedIn.userId, false));
            ((InputPanelEditText) home.findViewById(R.id.edit)).setText("hello export");
            SignedInRule.idle();
            home.findViewById(R.id.send_shadow).performClick();
            String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
            // the message of the network usage part is there already
            SignedInRule.waitFor("the message on the server", () -> {
                synchronized (signedIn.server.store) {
                    return signedIn.server.store.chats.containsKey(dialog) && signedIn.server.store.chats.get(dialog).messages.size() >= 2;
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

    /** The page's list of sections. */
    private static RecyclerView list(Activity page) {
        return first(page.findViewById(android.R.id.content));
    }

    private static RecyclerView first(View root) {
        if (root instanceof RecyclerView) return (RecyclerView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView hit = first(((ViewGroup) root).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }

    /** The second text of the totals page's row with this title. */
    private static TextView total(NetUsageActivity page, String title) {
        View label = find(list(page), title, NetUsageActivity.TotalUsageView.class);
        return ((StorageItemView) label.getParent()).getSecondView();
    }

    /** The TextView with this text, inside a view of the given class when one is given. */
    private static View find(View root, String text, Class<?> within) {
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (within == null || inside(root, within))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text, within);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static boolean inside(View view, Class<?> within) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (within.isInstance(p)) return true;
        }
        return false;
    }
}
