package com.im.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderHelper;
import com.im.setting.FolderSettingsTest;
import com.im.setting.NewOrEditFolderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Shared dialogs, the icon picker: in a new folder's editor the folder icon opens the icon grid; an
 * icon tapped there closes it, and the folder is saved with that icon.
 */
@RunWith(RobolectricTestRunner.class)
public class IconSelectDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pickedIconIsSavedWithTheFolder() throws Exception {
        NewOrEditFolderActivity editor = FolderSettingsTest.newFolder(FolderSettingsTest.folders(signedIn), "Games");
        RecyclerView rows = editor.findViewById(R.id.folders_recycler_view);

        rows.findViewById(R.id.folder_icon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("no icon picker", picker instanceof IconSelectDialog && picker.isShowing());
        RecyclerView icons = picker.findViewById(R.id.rv_emojis);
        FolderSettingsTest.layout(icons);
        icons.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertFalse(picker.isShowing());

        FolderSettingsTest.includeContactsAndSave(signedIn, editor);
        FolderData[] saved = new FolderData[1];
        SignedInRule.waitFor("the saved folder", () -> {
            for (FolderData folder : ConversationHelper.getFolderManager(signedIn.userId).getFolderDataList()) {
                if ("Games".equals(folder.getTitle())) saved[0] = folder;
            }
            return saved[0] != null;
        });
        assertEquals(FolderHelper.FOLDER_ICON_GAME, saved[0].getIcon());
    }
}
