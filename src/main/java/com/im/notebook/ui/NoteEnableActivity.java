/*
 * Shows an enable screen whose theme-tinted button loads the current account's notes in the
 * background. If no root note is known or nothing was ever updated, it first creates one. It then
 * opens the notes list at that root and closes itself.
 */
package com.im.notebook.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.manager.SettingManager;

import app.connection.ManagerRegistry;

public class NoteEnableActivity extends BaseUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_enable);
        TitleBarBuilder toolbarConfig = new DefaultTitleBarBuilder();
        toolbarConfig.titleRes = R.string.note_action_title;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, toolbarConfig);
        findViewById(R.id.enable_note)
                .setBackgroundTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
        findViewById(R.id.enable_note).setOnClickListener(this::onEnableClick);
    }

    private void onEnableClick(View view) {
        long accountId = CurrentUser.getUserId();
        NoteManager manager = ManagerRegistry.getNotebookManager(accountId);
        // The callback uses the account id read at click time.
        manager.loadInitialAsync(() -> this.openNoteAndFinish(accountId));
    }

    private void openNoteAndFinish(long accountId) {
        // 没有根目录笔记时先创建，然后打开 NotesActivity
        NoteManager notebookManager = ManagerRegistry.getNotebookManager(accountId);
        // Either condition triggers creation: an empty stored root id, or a last update time of 0.
        if (TextUtils.isEmpty(NotePrefs.getRootNoteId(accountId)) || notebookManager.getLastUpdateTime() == 0L) {
            notebookManager.createNoteSync(NotePrefs.getRootNoteId(accountId), NotePrefs.getRootNoteId(accountId), getString(R.string.note_my), 1, NotePrefs.COLOR_PALETTE[0], true);
        }
        // Finishing after the launch keeps this screen out of the back stack.
        NotesActivity.startNotesActivity(this,NotePrefs.getRootNoteId(accountId),null);
        finish();
    }

}
