/*
 * Hosts a web-based markdown editor for one note and switches it between edit, read-only and
 * preview modes, plus a fourth mode handled like read-only. The mode decides which toolbar buttons
 * show and whether AutoSaver runs. Content leaves MarkdownView only through touchSave callbacks,
 * which write the returned JSON into simpleNote and post it through the account's NoteManager. The
 * activity registers as a listener on the loaded NoteModel, so remote updates arrive in
 * onNoteSaved, where a change from another device raises a reusable conflict dialog. accountId
 * must be set in initCurrentUser before init, because reading the intent and loading the note both
 * depend on it.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.notebook.Logic.NoteManager;
import com.im.notebook.model.NoteModel;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.dialog.NotebookMenuDialog;
import com.im.notebook.ui.view.MarkdownView;
import com.im.notebook.utils.NoteBookConst;
import com.im.notebook.utils.NoteExportUtils;
import com.im.notebook.utils.NoteMenuDialogs;
import com.im.notebook.webcom.AttachManager;
import com.im.setting.manager.SettingManager;

import app.connection.ManagerRegistry;
import app.notebook.listener.NoteEditListener;
import app.notebook.listener.ProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditActivity extends BaseUI implements MarkdownView.PageListener, NoteEditListener {

    /**
     * Extra that holds the SimpleNoteModel passed by start and read back in readIntent.
     */
    public static final String NOTE_MODEL_KEY = "INTENT_KEY_NOTEMODEL";
    public static final String MODE_KEY = "INTENT_KEY_MODE";//模式--编辑，预览，只读


    @BindView(R.id.note_edit_mdeditview)
    protected MarkdownView mMdView;
    private TextView titleView;
    private TitleBarBuilder toolbarConfig;
    private ImageView menuButton;
    private ImageView editButton;
    private ImageView previewButton;
    private TintTextView saveButton;

    /**
     * Value 4 is also accepted: it gets the same toolbar as 2 and stops AutoSaver.
     */
    private int mode = 1;//1-编辑，2只读，3预览
    /**
     * Working copy whose content field receives each saved JSON snapshot before it is posted.
     */
    private SimpleNoteModel simpleNote;
    private NoteModel note;
    private AutoSaver autoSaver;
    /**
     * Captured in loadNote so onNoteSaved can tell a note opened from the trash from one moved
     * there later.
     */
    private boolean inTrash;//打开时是否在回收站


    /**
     * Checks the root ancestor, so a note inside a trashed folder counts as trashed. The note must
     * already be loaded.
     */
    private boolean isNoteInTrash() {
        NoteManager manager = ManagerRegistry.getNotebookManager(accountId);
        return manager.getRootAncestor(note).isInTrash();
    }


    /**
     * Scheduled 1000 ms after the page loads. A snapshot returned here is posted on the main
     * thread without a check.
     */
    private void bindEditorContentListener(){
        mMdView.touchSave(new MarkdownView.SaveCallback() {
            @Override
            public void onSaved(String content) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        simpleNote.content= content;
                        ManagerRegistry.getNotebookManager(accountId).postRemoteNoteNoCheck(simpleNote,false);
                    }
                });
            }

            @Override
            public void onSaveFailed() {

            }
        });
    }

    /**
     * 忽略冲突时，保留本地的笔记设置。
     */
    private void ignoreConflict(final NoteModel model, final DialogInterface dialogInterface, final int which) {
        // Copies the local lock flag, key and update time onto the incoming model instead of
        // taking its content.
        this.saveNoteSettings(model);
    }

    CommonDialog conflictDialog;
    /**
     * Replaced on every conflict before the dialog is shown, so either button acts on the latest
     * remote model.
     */
    NoteModel pendingModel;//冲突

    /**
     * A secured note whose key is no longer cached cannot be shown, so the screen closes with a
     * toast instead of binding.
     */
    private void replaceWithRemote(NoteModel model, boolean currentOp, DialogInterface dialogInterface, int which) {
        if (model.isSecured()) {
            NoteManager manager = ManagerRegistry.getNotebookManager(accountId);
            if (!manager.hasKey(model.getLocalId())) {
                ToastUtils.showShortToast(this, getString(R.string.note_pwd_changed));
                finish();
                return;
            }
        }

        // Reached with currentOp false from the conflict dialog, so bindModel overwrites
        // simpleNote.content and the next line pushes it into the editor.
        this.bindModel(model, currentOp);
        mMdView.sendContent(simpleNote.content);
    }



    /**
     * Passes the note to cacheSingle only after the user confirms, then closes the editor.
     */
    private void deleteNote(final long accountId, final DialogInterface dialog, final int which) {
        NoteManager manager = ManagerRegistry.getNotebookManager(accountId);
        manager.cacheSingle(note);
        this.finish();
    }



    /**
     * Action ids come from the items built in showMenu. Any other id does nothing beyond
     * dismissing the dialog.
     */
    private void onMenuItemSelected(final List list, final long accountId, final NotebookMenuDialog dialog, final int position) {
        dialog.dismiss();
        final int actionId = ((NotebookMenuDialog.MenuItem2) list.get(position)).actionId;
        switch (actionId) {
            case 13: {
                NoteActionHelper.showNoteDetail(this, this.accountId, note);
                return;
            }
            case 16: {
                // The note is loaded lazily. If it cannot be found, the screen simply closes.
                if (note != null || loadNote()) {
                    // A note already in the trash is removed after confirmation; otherwise it goes
                    // to the trash at once with a toast.
                    if (isNoteInTrash()) {
                        final NoteEditActivity activity = this;
                        new CommonDialog.Builder(this).setMessageText(this.getString(R.string.note_del_tips)).setLeftButtonTextRes(R.string.cancel).setTypefaceBold(true).setRightButtonRes(R.string.delete).setRightListener((dialogInterface, which) -> activity.deleteNote(accountId, dialogInterface, which)).build().show();
                    } else {
                        ManagerRegistry.getNotebookManager(accountId).moveSingle(note);
                        ToastUtils.showShortToast(this, ApplicationUtil.getResString(R.string.notebook_moved_to_trash_tips));
                        this.finish();
                    }
                } else {
                    this.finish();
                }
                return;
            }
            case 15: {
                this.exportNote();
                return;
            }
            case 9: {
                NoteSettingActivity.launch(this);
                return;
            }
            case 2: {
                // Uploads keys in the background. Both listener callbacks switch to the main
                // thread before showing a toast.
                ManagerRegistry.getNotebookManager(accountId).uploadKeysAsync(new ProgressListener() {
                    @Override
                    public void onError() {
                        ApplicationUtil.runOnMain(() -> toastValidateSuccessOnError());
                    }

                    @Override
                    public void onFinish() {
                        ApplicationUtil.runOnMain(() -> toastValidateSuccessOnFinish());
                    }

                    private void toastValidateSuccessOnError() {
                        ToastUtils.showShortToast(NoteEditActivity.this, NoteEditActivity.this.getString(R.string.key_validate_success));
                    }

                    private void toastValidateSuccessOnFinish() {
                        ToastUtils.showShortToast(NoteEditActivity.this, NoteEditActivity.this.getString(R.string.key_validate_success));
                    }
                });
                return;
            }
        }
    }

    private boolean loadNote() {
        // A null result leaves note null, so callers fall back to their not-loaded branch.
        note = ManagerRegistry.getNotebookManager(accountId).getModelByType(simpleNote.noteLocalId, false);
        if (note == null) {
            return false;
        }
        inTrash = ManagerRegistry.getNotebookManager(accountId).getRootAncestor(note).isInTrash();
        // Registers for onNoteSaved and onNotePinned; finish and onDestroy remove the listener
        // again.
        note.addListener(this);
        return true;
    }

    /**
     * Reads from getIntent(), and only when the given intent is non-null.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            Intent currentIntent = this.getIntent();
            Serializable extra = currentIntent.getSerializableExtra("INTENT_KEY_NOTEMODEL");
            if (extra instanceof SimpleNoteModel) {
                simpleNote = (SimpleNoteModel) extra;
                // The password comes from the manager's key cache, not from the extra.
                simpleNote.notePassword = ManagerRegistry.getNotebookManager(accountId).getCachedKey(simpleNote.noteLocalId);
                int operateMode = simpleNote.operateMode;
                if (operateMode >= 1 && operateMode <= 4) {
                    mode = operateMode;
                }
            }
            // Read last, so this extra decides the mode and gives 1 when absent. For example,
            // operateMode 3 with MODE_KEY 2 yields mode 2.
            mode = getIntent().getIntExtra("INTENT_KEY_MODE", 1);
        }
    }

    /**
     * Bind the new model to NoteEditActivity and update the simple note content.
     */
    private void bindModel(NoteModel model, boolean needReplace) {
        // Content is replaced only when needReplace is false. A save from this device passes true,
        // which keeps the text being typed.
        note = model;
        simpleNote.needRemovePassword = false;
        simpleNote.updateTime = model.getUpdateTime();
        simpleNote.noteLocalPid = model.getParentLocalId();
        simpleNote.notePid = model.getParentId();
        simpleNote.noteLocalId = model.getLocalId();
        simpleNote.noteId = model.getNodeId();
        simpleNote.deep = model.getVersionNum();
        simpleNote.isLocked = model.isSecured();
        NoteManager manager = ManagerRegistry.getNotebookManager(accountId);
        // Refreshed from the cache because the bound model may carry a different key state.
        simpleNote.notePassword = manager.getCachedKey(model.getLocalId());
        if (!needReplace) {
            simpleNote.content = model.getWebNoteJson();
        }
    }

    /**
     * Saves the note on exit in modes 1, 2 and 3, otherwise only releases the editor.
     */
    private void saveOnExit() {
        // Mode 4 skips saving and releases the editor straight away.
        if (mode != 1
                && mode != 2
                && mode != 3) {
            if (mMdView != null) mMdView.destroy();
            return;
        }

        // Runs on a new thread, so callbacks may arrive off the main thread. The editor is
        // destroyed only inside them, so it stays alive until content comes back.
        new Thread() {
            @Override
            public void run() {
                mMdView.touchSave(new MarkdownView.SaveCallback() {
                    @Override
                    public void onSaved(String jsonNote) {
                        LogUtils.debug("notebook", "Note save while exisuccess");
                        simpleNote.content = jsonNote;
                        // The second argument is false only in read-only mode.
                        ManagerRegistry.getNotebookManager(accountId).postRemoteNoteNoCheck(simpleNote, mode != 2);
                        if (mMdView != null) mMdView.destroy();
                    }

                    @Override
                    public void onSaveFailed() {
                        if (mMdView != null) mMdView.destroy();
                    }
                });
            }
        }.start();
    }

    /**
     * Both extras are set, and readIntent gives the mode extra priority over the model's
     * operateMode.
     */
    public static void start(Context context, SimpleNoteModel simpleNote, int mode) {
        Intent intent = new Intent();
        intent.putExtra(NOTE_MODEL_KEY, simpleNote);
        intent.putExtra(MODE_KEY, mode);
        intent.setClass(context, NoteEditActivity.class);
        context.startActivity(intent);
    }


    /**
     * A value outside 1 to 4 changes the toolbar but leaves AutoSaver as it was.
     */
    private void switchMode(int type) {
        mode = type;
        initToolbar(type);

        // 只有编辑模式自动保存
        switch (mode) {
            case 1:
                autoSaver.start();
                break;
            case 2:
            case 3:
            case 4:
                autoSaver.stop();
                break;
        }
        //切换模式

        mMdView.changeMode(mode);
    }

    private void initToolbar(int type) {
        // Views and click handlers are built on the first call only. Later calls just recolour the
        // icons and toggle visibility.
        if(getToolbar()==null){
            toolbarConfig = new DefaultTitleBarBuilder();
            //------------------保存----------------
            saveButton= findView(R.id.action_bar_right_save);
            saveButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // The wait dialog is closed again on the main thread in both outcomes.
                    dismissLoadingDialog();
                    mMdView.touchSave(new MarkdownView.SaveCallback() {
                        @Override
                        public void onSaved(String jsonNote) {
                            ApplicationUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitDialogAsync();
                                    // A successful save drops back to read-only mode, which also
                                    // stops AutoSaver, before posting.
                                    switchMode(2);
                                    simpleNote.content =jsonNote;
                                    ManagerRegistry.getNotebookManager(accountId).postRemoteNoteAsync(simpleNote);
                                }
                            });

                        }

                        @Override
                        public void onSaveFailed() {
                            dismissWaitDialogAsync();
                        }
                    });
                }
            });

            titleView = findViewById(R.id.note_tv_toolbar_title);


            menuButton = findView(R.id.action_bar_right_menu);
            menuButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    showMenu();
                }
            });
            previewButton = findView(R.id.action_bar_right_preview);
            previewButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Toggles only between edit and preview; other modes ignore the button.
                    if (mode == 1) {
                        switchMode(3);
                    } else if (mode == 3) {
                        switchMode(1);
                    }
                }
            });
            editButton = findView(R.id.action_bar_right_edit);
            editButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // If the note cannot be loaded, editing is allowed. A trashed note must be
                    // moved out first.
                    if ((note != null || loadNote()) && isNoteInTrash()) {
                        new CommonDialog.Builder(NoteEditActivity.this)
                                .setTitleRes(R.string.note_not_edited)
                                .setMessageRes(R.string.note_should_move)
                                .setLeftButtonTextRes(R.string.cancel)
                                .setMessageColor(SettingManager.getInstance(accountId).getThemeColor())
                                .setRightButtonAction(R.string.commom_move, (dialog, which) -> onMoveClick(dialog, which))
                                .show();
                    } else {
                        switchMode(1);
                    }
                }

                // Offers the move dialog in place of editing.
                private void onMoveClick(DialogInterface dialog, int which) {
                    // 显示移动笔记弹窗
                    NoteActionHelper.showMoveDialog(NoteEditActivity.this, note);
                }
            });
            setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, toolbarConfig);
        }


        // 初始化图标颜色
        int buttonColor = getResources().getColor(R.color.color_black_ff333333);
        // Dark mode switches the icons from dark grey to white.
        if(SettingManager.getInstance(accountId).isDarkMode(null)){
            buttonColor =getResources().getColor(R.color.white_final);
        }
        menuButton.setImageTintList(ColorStateList.valueOf(buttonColor));
        editButton.setImageTintList(ColorStateList.valueOf(buttonColor));
        previewButton.setImageTintList(ColorStateList.valueOf(buttonColor));

        // Edit and preview show save, preview and the size counter. Modes 2 and 4 show menu and
        // edit instead.
        if (type == 1) {
            menuButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        } else if (type == 2 || type == 4) {
            menuButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }else if(type == 3){
            menuButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            // In preview, the preview icon takes the theme colour, overriding the tint set above.
            previewButton.setImageTintList(ColorStateList.valueOf(SettingManager.getInstance(accountId).getThemeColor()));
            saveButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Mode must be read before the toolbar and editor are set up. The editor is bound only when
     * the intent carried a SimpleNoteModel.
     */
    private void init() {
        readIntent(getIntent());

        initToolbar(mode);

        if(simpleNote!=null){
            mMdView.bind(simpleNote.content, simpleNote.noteLocalId, mode, this);//加载文章内容
        }

        // Created once. start saves only in mode 1, so other modes hold an idle saver until
        // switchMode starts it.
        if (autoSaver == null) {
            autoSaver = new AutoSaver();
            autoSaver.start();//阅读模式不执行保存
        }
        loadNote();//第一次加载时判断是否移到了回收站
        getWindow().setSoftInputMode((WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));//adjustResize 弹出键盘压缩布局

    }

    private void exportNote() {
        NoteMenuDialogs.showExportMenu(this, new NoteMenuDialogs.ExportCallback() {
            @Override
            public void onExport(NoteBookConst.ExportEnum exportType) {
                // Non-empty exported content is shared as a file of any type, and onReady closes
                // the editor.
                NoteExportUtils.exportNote(NoteEditActivity.this, accountId,simpleNote, exportType, new MarkdownView.EditorListener() {
                    @Override
                    public void onContentChanged(String content) {
                        if (!TextUtils.isEmpty(content)) {
                            NoteExportUtils.shareFile(NoteEditActivity.this, content, "*/*");
                        }
                    }

                    @Override
                    public void onReady() {
                        finish();
                    }

                    @Override
                    public void onError() {
                        // NOP
                    }
                });
            }
        });
    }

    @Override
    protected boolean allowSwipe(){
        return false;
    }


    /**
     * A null model is ignored, for example when handleLockRemoved runs with no pending conflict.
     */
    private void saveNoteSettings(final NoteModel note) {
        if (note == null) {
            return;
        }
        note.setSecured2(this.simpleNote.isLocked);
        NoteManager manager = ManagerRegistry.getNotebookManager(accountId);
        manager.putKey(this.simpleNote.noteLocalId, this.simpleNote.notePassword);
        // The local update time is written as the model's create time.
        note.setCreateTime(this.simpleNote.updateTime);
    }

    @Override
    public void onNotePinned(NoteModel note) {
    }

    /**
     * 笔记有更新，就弹窗提示
     */
    @Override
    public void onNoteSaved(final NoteModel newNote) {
        // Checks run in this order: ignore when closing, close if the current note is syncing,
        // then ignore a model whose synced time equals the local update time.
        if (isFinishing()) {
            return;
        }
        if (note.isSyncing()) {
            finish();
            return;
        }
        if (newNote.getSyncedTime() == this.simpleNote.updateTime) {
            return;
        }
        boolean newNoteInTrash = ManagerRegistry.getNotebookManager(accountId).getRootAncestor(newNote).isInTrash();//笔记所属根父级是否在回收站里面
        // This is the same as "not in trash when opened but in trash now": the note was moved
        // elsewhere, so the editor closes.
        if (!(this.inTrash || !newNoteInTrash)) {
            ToastUtils.showShortToast(
                    ApplicationUtil.getContext().getApplicationContext(),
                    ApplicationUtil.getResString(R.string.notebook_moved_to_trash_tips));
            finish();
            return;
        }
        //返回true,说明来自手机
        boolean fromMySide = (newNote.getLastUpdatedBy()).equals(Build.MODEL);

        // An update whose last editor equals this device's Build.MODEL counts as our own save.
        // Anything else raises the conflict dialog.
        if (!fromMySide) {
            // The dialog is built once and reused. Its buttons act on pendingModel, which always
            // holds the latest one.
            if (conflictDialog == null) {
                // The right button gets fromMySide as captured here, which is false, so replacing
                // always rebinds content from the remote model.
                conflictDialog = new CommonDialog.Builder(NoteEditActivity.this)
                        .setTitleRes(R.string.note_sync_conflict)
                        .setMessageRes(R.string.note_diff_notice)
                        .setLeftButtonTextRes(R.string.ignore)
                        .setLeftListener((dialogInterface, which) -> ignoreConflict(pendingModel, dialogInterface, which))
                        .setRightButtonRes(R.string.note_replace)
                        .setRightListener((dialogInterface, which) -> replaceWithRemote(pendingModel, fromMySide, dialogInterface, which))
                        .setTypefaceBold(true)
                        .setMessageTextColor(SettingManager.getInstance(accountId).getThemeColor())
                        .build();
            }
            //缓存数据
            pendingModel = newNote;
            if (!conflictDialog.isShowing()) {
                conflictDialog.show();
            }
        } else {
            // If our own update is for a secured note with no cached key, the editor closes.
            if (newNote.isSecured()) {
                if (!ManagerRegistry.getNotebookManager(accountId).hasKey(newNote.getLocalId())) {
                    this.finish();
                    return;
                }
            }
            // fromMySide is true, so only metadata is refreshed and the editor text stays. An open
            // conflict dialog is closed because the latest change is our own.
            this.bindModel(newNote, fromMySide);
            if (conflictDialog != null && conflictDialog.isShowing()) {
                conflictDialog.dismiss();
            }
        }
    }

    @Override
    public void finish() {
        // Removing the listener here stops later updates reaching a closing screen; onDestroy
        // repeats this.
        super.finish();
        if (note != null) {
            note.removeListener(this);
        }
    }

    public void showMenu() {
        // Copied to a local for the item lambda.
        final long accountId = this.accountId;
        List list = new ArrayList();
        if (note != null || loadNote()) {
            // Account 1 is the local account used while the screen is locked, so it gets no sync
            // item.
            if (!isNoteInTrash() && accountId != 1L) {
                list.add(NotebookMenuDialog.MenuItem2.createSyncItem());
            }
            list.add(NotebookMenuDialog.MenuItem2.createInfoItem());
            list.add(NotebookMenuDialog.MenuItem2.createExportItem());
        }
        // Delete is always offered, so a note that cannot be loaded still gets one item.
        list.add(NotebookMenuDialog.MenuItem2.createDeleteItem());
        NotebookMenuDialog menuDialog = new NotebookMenuDialog(this, menuButton, (dialog, index) -> onMenuItemSelected(list, accountId, dialog, index));
        menuDialog.setItems(list);
        menuDialog.show();
        // Called after show.
        menuDialog.updatePosition(0, 0, 0, 0);
    }


    @Override
    public void onBackPressed() {

        // 笔记内容里如果能后退，就只后退内容，不关闭activity
        if (this.mMdView != null && this.mMdView.goBack()) {
            return;
        }

        // 清空待上传的附件
        AttachManager.getInstance().init(null);

        // Edit mode stops AutoSaver so a timed save cannot race this final one.
        if (mode == 1) {
            dismissLoadingDialog();
            autoSaver.stop();
            this.mMdView.touchSave(new MarkdownView.SaveCallback() {
                @Override
                public void onSaved(String content) {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDialogAsync();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String docValue=jsonObject.getString("content");
                                // The saved JSON's "content" field is checked. For example,
                                // {"content":""} deletes the note instead of posting it.
                                if(TextUtils.isEmpty(docValue)){//无内容文档
                                    ManagerRegistry.getNotebookManager(accountId).deleteNoteByLocalId(simpleNote.noteLocalId);
                                }else{
                                    simpleNote.content = content;
                                    ManagerRegistry.getNotebookManager(accountId).postRemoteNoteAsync(simpleNote);
                                }
                            } catch (JSONException e) {
                                LogUtils.logException(e);
                            }
                            // Also reached after a parse failure, so a returned snapshot always
                            // closes the screen.
                            finish();
                        }
                    });

                }

                @Override
                public void onSaveFailed() {
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDialogAsync();
                            PopTipUtils.showShortToastRes(R.string.note_save_failed);
                            // On failure nothing is posted, but the screen still closes.
                            finish();
                        }
                    });
                }
            });
        } else {
            // 删除空笔记
            try {
                // These modes check their last saved content the same way. A missing field throws
                // JSONException, which is only logged.
                if (mode == 2 || mode == 3) {
                    JSONObject jsonObject = new JSONObject(simpleNote.content);
                    String docValue= jsonObject.getString("content");
                    if(TextUtils.isEmpty(docValue)){//无内容文档
                        ManagerRegistry.getNotebookManager(accountId).deleteNoteByLocalId(simpleNote.noteLocalId);
                    }
                }
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            super.onBackPressed();
        }


    }

    @Override
    public void onPageLoadFinish() {//网页加载成功,
        // Re-applies the mode once the page has loaded and can accept it.
        mMdView.changeMode(mode);
        mMdView.postDelayed(this::bindEditorContentListener,1000L);//等待markdown
    }

    @Override
    public void onCharSizeUpdated(int sizeInByte, int limitInByte) {
        // The callback may arrive on any thread, so the label is updated on the main thread.
        // Negative sizes are ignored; for example, 120 shows "120/40960".
        if (!(Looper.getMainLooper() == Looper.myLooper())) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (sizeInByte >= 0) {
                        titleView.setText(sizeInByte + "/40960");
                    }
                }
            });
        } else {
            if (sizeInByte >= 0) {
                titleView.setText(sizeInByte + "/40960");
            }
        }
    }


    /**
     * Does nothing for an unlocked note. Otherwise it marks the password for removal and settles
     * any open conflict in favour of local settings. It then leaves through onBackPressed so
     * mode-specific saving runs.
     */
    public void handleLockRemoved() {
        if (simpleNote.isLocked) {
            simpleNote.needRemovePassword = true;
            if (conflictDialog != null && conflictDialog.isShowing()) {// 如果弹框窗，直接舍弃弹出，使用本地数据
                conflictDialog.dismiss();
                this.saveNoteSettings(this.pendingModel);
            }
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Follows the same screen-lock flag that initCurrentUser reads, and is set before the base
        // onCreate runs.
        this.transactionAllowed = ManagerRegistry.INSTANCE.isScreenLocked();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note_edit_layout);
        ButterKnife.bind(this);
        // Must come before init, which uses accountId.
        initCurrentUser();
        init();
    }


    @Override
    protected void onDestroy() {
        // Runs before the saver is stopped and the listener removed.
        saveOnExit();

        if (autoSaver != null) {
            autoSaver.stop();
        }
        if (conflictDialog != null && conflictDialog.isShowing()) {
            conflictDialog.dismiss();
        }
        if (note != null) {
            note.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read, so a running editor keeps its current note.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMdView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMdView.onResume();
    }

    @Override
    protected void onStop() {
        // Hides the keyboard when the screen leaves view, then lays out the editor again.
        InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMdView.getWindowToken(), 0);
        mMdView.requestLayout();
        super.onStop();
    }

    /**
     * Periodic saver for edit mode, running on its own HandlerThread. start and stop may be called
     * repeatedly.
     */
    private class AutoSaver {
        private static final int AUTO_SAVE_INTERVAL = 1000 * 10;
        private HandlerThread thread;
        private Handler handler;

        private void saveSilently(){
            mMdView.touchSave(new MarkdownView.SaveCallback() {
                @Override
                public void onSaved(String jsonNote) {
                    simpleNote.content = jsonNote;
                    ManagerRegistry.getNotebookManager(accountId).postRemoteNoteNoCheck(simpleNote,false) ;
                }

                @Override
                public void onSaveFailed() {

                }
            });

        }

        public void start() {
            // Stopping first keeps at most one thread, so repeated starts do not stack timers.
            this.stop();
            if (mode == 1) {
                // Saves once immediately, then makes the first timed save after 10 s.
                saveSilently();
                this.thread = new HandlerThread(AutoSaver.class.getName());
                this.thread.start();
                this.handler = new Handler(this.thread.getLooper());
                this.handler.postDelayed(this.saveTask, 10000L);//10秒保存一遍
            }
        }

        /**
         * Quitting the looper drops pending saves. Nulling handler makes a saveTask that is
         * already queued return early.
         */
        public void stop() {
            if (this.thread != null) {
                this.thread.quit();
                this.thread = null;
                this.handler = null;
            }
        }

        private final Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                // Reposts go to the handler captured here. After stop, its looper has quit, so the
                // chain ends.
                final Handler current = handler;
                if (current == null) {
                    return;
                }
                mMdView.touchSave(new MarkdownView.SaveCallback() {
                    @Override
                    public void onSaved(String jsonNote) {
                        LogUtils.debug("notebook", "Note auto save success");
                        simpleNote.content = jsonNote;
                        ManagerRegistry.getNotebookManager(accountId).postRemoteNoteAsync(simpleNote);
                        // The next run is scheduled only after the editor answers, success or
                        // failure, so one request finishes before the next is queued.
                        current.postDelayed(saveTask, AUTO_SAVE_INTERVAL);
                    }

                    @Override
                    public void onSaveFailed() {
                        current.postDelayed(saveTask, AUTO_SAVE_INTERVAL);
                    }
                });
            }
        };

    }


    protected void initCurrentUser() {
        //如果在加密状态下，使用账号为1，表示本地
        accountId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();
    }
}
