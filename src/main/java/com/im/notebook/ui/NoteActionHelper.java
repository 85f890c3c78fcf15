/*
 * Builds a bottom-sheet action menu for a note or notebook and routes each chosen item to the
 * detail, pin, rename, move, offline, export, lock and delete flows. Each flow reaches the
 * per-user notebook manager through ManagerRegistry with the uid passed in, so callers must give
 * the uid that owns the note. Export and delete of a note go through confirmNoteAccess. That
 * method runs the action at once when no password is needed, and otherwise only after the password
 * dialog accepts a key. NoteActionListener lets a caller react after delete, lock or export;
 * export shows its own format menu only when no listener is given.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.connection.ManagerRegistry;
import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaShareHelper;
import com.im.chat.chathistorycontent.imagebrowse.childiview.ShareCallbacks;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.common.dialog.BottomDialog;
import com.im.common.dialog.CommonDialog;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.notebook.model.NoteModel;
import com.im.notebook.ui.dialog.NoteCommonBottomDialog;
import com.im.notebook.ui.dialog.NoteCommonBottomDialog.BottomMenu;
import com.im.notebook.ui.dialog.NoteMoveDialog;
import com.im.notebook.ui.dialog.NotebookNameDialog;
import com.im.notebook.ui.view.MarkdownView;
import com.im.notebook.ui.view.MultiColorBookView;
import com.im.notebook.utils.NoteBookConst;
import com.im.notebook.utils.NoteExportUtils;
import com.im.notebook.utils.NoteMenuDialogs;
import com.im.notebook.utils.NotePrefs;
import com.im.notebook.utils.NoteSettings;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every method is static and looks up the notebook manager on each
 * call, so results reflect the manager's data at the moment of the call.
 */
public class NoteActionHelper {


    /**
     * 笔记操作监听（在锁定/导出/删除后做返回、完成等）
     */
    public static interface NoteActionListener {

        /**
         * Fired only by confirmDelete, that is after a note (not a notebook) already in trash is
         * deleted through both dialogs; trashing and notebook deletes never call it.
         */
        void onDeleted();

        /**
         * Fired from menu code 14 right after lockNote, when the manager already holds the note's
         * key.
         */
        void onUnlocked();

        /**
         * Fired by exportNote instead of showing the export format menu whenever a listener is
         * present.
         */
        void onHandled();
    }


    public static void notifyNotesChanged(Context context, List<NoteModel> newlist) {
    }


    private static void exportNote(final Context context, final long uid,final NoteModel note, final NoteActionListener listener) {

        // With a listener the export menu is skipped entirely and only onHandled runs; without one
        // the user picks a format and the result is shared.
        if (listener != null) {
            listener.onHandled();
        } else {

            NoteMenuDialogs.showExportMenu(context, new NoteMenuDialogs.ExportCallback() {
                @Override
                public void onExport(NoteBookConst.ExportEnum format) {
                    // Exports a simplified copy of the note; the result string arrives through
                    // onContentChanged and is shared as a file with a wildcard MIME type, while an
                    // empty result is dropped silently.
                    NoteExportUtils.exportNote(context, uid,note.toSimpleModel(), format, new MarkdownView.EditorListener() {
                        @Override
                        public void onContentChanged(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                NoteExportUtils.shareFile(context, result, "*/*");
                            }
                        }

                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            });
        }
    }

    /**
     * 显示笔记详情对话框
     */
    public static void showNoteDetail(Context context, long uid,NoteModel note) {
        // The dialog is shown before its content view is set; the content is then picked by note
        // type.
        BottomDialog dialog = new BottomDialog(context);
        dialog.show();
        dialog.setCancelable(true);
        View target;
        // Notebooks and notes inflate different layouts, and each branch below looks up the views
        // of its own layout.
        if (note.isNotebook())
            target = LayoutInflater.from(context).inflate(R.layout.notebook_detail, null);
        else
            target = LayoutInflater.from(context).inflate(R.layout.note_detail, null);
        dialog.setContentView(target);

        if (note.isNotebook()) {
            MultiColorBookView tmpBookView = target.findViewById(R.id.notebook_color);
            tmpBookView.setBgColor(NotePrefs.toOpaqueColor(note.getColor()));
            TextView sub = target.findViewById(R.id.sub_count);
            // Shows the manager's child note count for this notebook's local id, converted to
            // text.
            sub.setText(ManagerRegistry.getNotebookManager(uid).getNoteCount(note.getLocalId()) + "");
        } else {
            // Both the one-line and the multi-line text views get the device name, so either
            // parent can be made visible without more work.
            String deviceName = note.getLastUpdatedBy();
            TextView deviceNameTv = target.findViewById(R.id.device_name);
            TextView deviceNameTv2 = target.findViewById(R.id.device_name_two);
            Paint mPaint = deviceNameTv.getPaint();
            LinearLayout layout = target.findViewById(R.id.device_parent_oneline);
            LinearLayout layout2 = target.findViewById(R.id.device_parent_multiline);

            deviceNameTv2.setText(deviceName);
            deviceNameTv.setText(deviceName);


            // 设备名一行放不下时改用多行布局
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first callback so the width check runs only once, after
                    // layout has given the view a real measured width (it is zero before
                    // measuring).
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int counts = deviceNameTv.getMeasuredWidth();
                    // Compares the name's pixel width under the view's paint with the view's
                    // measured width; e.g. a name measuring 300 px in a 240 px view switches to
                    // the multi-line parent, while 200 px keeps one line.
                    if (mPaint.measureText(deviceName) > counts) {
                        layout.setVisibility(View.GONE);
                        layout2.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.GONE);
                    }
                }
            });


        }

        // Creation and update times are shown for notes and notebooks alike; the update time comes
        // from getTimeStamp.
        TextView tv = target.findViewById(R.id.create_time);
        tv.setText(note.formatTime(note.getCreateTime()));
        tv = target.findViewById(R.id.update_time);
        tv.setText(note.formatTime(note.getTimeStamp()));

        EmojiAppCompatTextView emojiAppCompatTextView = target.findViewById(R.id.note_name);
        emojiAppCompatTextView.setText(note.getDisplayTitle());


        target.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        // Expands the bottom sheet fully once its content is in place.
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Dismisses only while the dialog is still showing, so a repeated tap does nothing.
     */
    private static void dismissDialog(BottomDialog dialog, View v) {
        if (dialog.isShowing())
            dialog.dismiss();
    }


    public static void forwardNotes(Context context, List<NoteModel> notes) {
        MediaShareHelper.ShareCallback listen = new MediaShareHelper.ShareCallback() {

            @Override
            public void onForwarded(List<IContact> targets) {
                // A popup tip appears only when forwarding to more than one target; the context is
                // cast to BaseActivity, so it must be one.
                if (targets.size() > 1) {
                    PopTipUtils.showOptionDialogWithResId((BaseActivity) context, false, true, R.string.forwarded);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onCancelled() {
                // On cancel this same callback is attached again through ShareCallbacks.
                ShareCallbacks.attachCallback(this);
            }
        };
        MediaShareHelper sd = new MediaShareHelper();
        sd.shareMessages(context, null, listen, false);

    }



    public static void showNoteMenu(Context context, long uid, NoteModel parent, NoteModel note) {
        // Builds the menu without a listener, so export shows its own format menu and delete or
        // lock give no callback.
        buildNoteMenu(context,uid,parent,note,null);
    }

    public static void buildNoteMenu(Context context, long uid,NoteModel parent,NoteModel note,NoteActionListener listener){

        // The trash flag comes from the root ancestor of the manager's copy of the note, so a note
        // nested inside a trashed notebook counts as in trash.
        NoteModel enbNote = ManagerRegistry.getNotebookManager(uid).getNoteById(note.getLocalId());
        boolean inTrash = ManagerRegistry.getNotebookManager(uid).getRootAncestor(enbNote).isInTrash();

        List<BottomMenu> list = new ArrayList<>();
        final int textColor = context.getResources().getColor(R.color.color_ff333333_ffffffff);

        // First row shows the title; code 1 has no case in onMenuItemSelected, so tapping it does
        // nothing.
        list.add(new BottomMenu(note.getDisplayTitle(), context.getResources().getColor(R.color.color_ff909399_ffffffff), 1));

        // Starred items get a short menu: code 8 turns offline off, 9 deletes and 10 cancels;
        // outside trash the delete label names a local delete of a note or notebook.
        if (note.isStarred()) {

            list.add(new BottomMenu(R.string.note_menu_close_offline, textColor, 8));
            if (!inTrash) list.add(new BottomMenu(note.isNotebook() ? R.string.note_menu_del_local_notebook : R.string.note_menu_del_local_note, -43948, 9));
            else list.add(new BottomMenu(R.string.note_menu_delete, -43948, 9));
            //取消
            list.add(new BottomMenu(R.string.cancel, textColor, 10));
        } else {
            // Other items get info (2), then pin (3) or unpin (4) chosen by isIgnoreChanges and
            // shown only with a parent outside trash, then type-specific rows, offline (7) outside
            // trash, delete (9) and cancel (10). Example: a secured note in trash with a parent
            // gets info, move, export, delete, cancel.
            list.add(new BottomMenu(R.string.note_menu_info, textColor, 2));
            if (parent != null && !inTrash) {
                if (note.isIgnoreChanges()) list.add(new BottomMenu(R.string.str_un_pin, textColor, 4));
                else list.add(new BottomMenu(R.string.str_pin, textColor, 3));
            }
            // Notebooks offer rename (6) only outside trash and move (12) only when a parent is
            // given.
            if (note.isNotebook()) {
                if (!inTrash) list.add(new BottomMenu(R.string.note_renname, textColor, 6));
                if (parent != null) list.add(new BottomMenu(R.string.note_menu_mv, textColor, 12));
            } else {

                if (parent != null) list.add(new BottomMenu(R.string.note_menu_mv, textColor, 12));
                list.add(new BottomMenu(R.string.note_menu_export, textColor, 11));
                if (!inTrash) {
                    // Unsecured notes always offer lock (14); secured notes offer lock only when
                    // the manager holds their key, and always offer the password screen (13).
                    if (!note.isSecured()) {
                        list.add(new BottomMenu(R.string.note_menu_lock, textColor, 14));
                    } else {
                        if (ManagerRegistry.getNotebookManager(uid).hasKey(note.getLocalId())) {
                            list.add(new BottomMenu(R.string.note_menu_lock, textColor, 14));
                        }
                        list.add(new BottomMenu(R.string.note_menu_password, textColor, 13));

                    }

                }

            }
            if (!inTrash)list.add(new BottomMenu(R.string.note_offline, textColor, 7));
            //删除
            list.add(new BottomMenu(R.string.note_menu_delete, -43948, 9));
            //取消
            list.add(new BottomMenu(R.string.cancel, textColor, 10));
        }
        NoteCommonBottomDialog dialog = new NoteCommonBottomDialog(context);
        dialog.setMenus(list);
        // Taps are routed with the same uid, note, parent and listener the menu was built with.
        dialog.setItemClickListener((position, menu) -> {
            onMenuItemSelected(uid, note, context, parent, listener, position, menu);
        });
        // The sheet state is set to expanded before show, so it opens fully.
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }


    private static void onMenuItemSelected(long uid, NoteModel note, Context context, NoteModel parent, NoteActionListener listener, int position, BottomMenu menu) {

        // Dispatches on menu.textStyle; the cases match the numbers passed as the last BottomMenu
        // argument in buildNoteMenu, and codes 1 and 10 fall through with no action.
        switch (menu.textStyle) {

            case 2: {
                NoteActionHelper.showNoteDetail(context, uid, note);
                break;
            }

            case 9://delete
                deleteNoteWithCallback(context, uid, note, listener);
                break;
            case 3:
                // Pin and unpin act on the note within its parent, keyed by both local ids plus
                // the note type; with no parent nothing happens.
                if (parent != null) {
                    ManagerRegistry.getNotebookManager(uid).pinNote(parent.getLocalId(), note.getLocalId(), note.getType());
                }
                break;
            case 4:
                if (parent != null) {
                    ManagerRegistry.getNotebookManager(uid).unpinNote(parent.getLocalId(), note.getLocalId(), note.getType());
                }
                break;
            case 5: {
                List<NoteModel> list = new ArrayList<>();
                list.add(note);
                forwardNotes(context, list);
                break;
            }
            case 6: {
                // The rename dialog is shown first and then filled with the current title and
                // color; its callback hands the chosen color and title to renameNote.
                NotebookNameDialog notebookNameDialog = new NotebookNameDialog(context, (rgb,title) -> renameNote(note, uid, rgb, title));
                notebookNameDialog.show();
                notebookNameDialog.setupForRename(note.getDisplayTitle(), note.getColor());
                break;
            }

            case 12:
                // Moves starting from the note's current parent.
                showMoveDialog(context,note);
                break;
            case 7:
                ManagerRegistry.getNotebookManager(uid).enableOffline(note);
                break;
            case 8:
                ManagerRegistry.getNotebookManager(uid).disableOffline(note);
                break;
            case 11:
                // Export (11) first passes the read-password gate, then runs the export flow.
                NoteActionHelper.askReadPassword(context, uid, note, listener);
                break;
            case 13:
                // Opens the password screen in mode 2 for this note's local id.
                NotePwdActivity.start(context, 2, note.getLocalId());
                break;
            case 14:
                // If the manager holds the key, the note is locked at once and onUnlocked fires;
                // otherwise the password screen opens in mode 1.
                if (ManagerRegistry.getNotebookManager(uid).hasKey(note.getLocalId())) {
                    ManagerRegistry.getNotebookManager(uid).lockNote(note);
                    if (listener != null) {
                        listener.onUnlocked();
                    }
                } else
                    NotePwdActivity.start(context, 1, note.getLocalId());
                break;
        }
    }


    private static void askReadPassword(final Context ctx, final long uid,final NoteModel note, final NoteActionListener listener) {
        // The message color is the conversation theme color for the current user id, cast to int.
        confirmWithPassword(ctx, uid,note, R.string.note_view_note, R.string.note_enter_read_pwd_to_view, R.string.ok, ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()), new Runnable() {
                    @Override
                    public void run() {
                        // On success the export is posted for later rather than run inline.
                        exportNoteLater(ctx,uid, note, listener);
                    }
                }
        );
    }

    private static void exportNoteNow(Context context, long uid, NoteModel note, NoteActionListener listener) {
        NoteActionHelper.exportNote(context, uid, note, listener);
    }


    private static void exportNoteLater(Context context, long uid, NoteModel note, NoteActionListener listener) {
        Runnable mExportNoteTask = new Runnable() {
            @Override
            public void run() {
                exportNoteNow(context, uid, note, listener);
            }
        };
        // Runs the export on the UI thread after a 100 ms delay, so it starts only after the
        // password dialog's click handler has dismissed the dialog and returned.
        BaseAndroidUtilities.runOnUiThread(mExportNoteTask, 100L);
    }


    private static void confirmDeleteNote(long uid, NoteModel note1, DialogInterface dialog, int which) {
        // Deletes through the manager's async batch call with a one-element list; unlike
        // confirmDelete it notifies no listener.
        ManagerRegistry.getNotebookManager(uid).deleteNotesAsync(java.util.Collections.singletonList(note1));
    }


    private static void renameNote(NoteModel note, long uid, int rgb, String new_title) {

        // Null or empty titles are ignored and the note stays unchanged.
        if (TextUtils.isEmpty(new_title)) {
            return;
        }
        // Skips the update when neither color nor title changed; e.g. renaming "Work" to "Work"
        // with the same color makes no call, while a new color alone still updates.
        if (note.getColor() == rgb && TextUtils.equals(new_title, note.getDisplayTitle())) {
            return;
        }
        ManagerRegistry.getNotebookManager(uid).updateNoteMetaAsync( note, new_title, rgb);

    }


    /**
     * 删除笔记（本地删除需二次确认）
     */
    public static void deleteNote(Context context, long uid,NoteModel note) {
        deleteNoteWithCallback(context, uid,note, null);
    }

    public static void deleteNoteWithCallback(Context context, long uid,NoteModel note, NoteActionListener listener) {
        // Returns without feedback for a null note or one the manager no longer knows.
        if (note == null) return;
        NoteModel enbNote = ManagerRegistry.getNotebookManager(uid).getNoteById(note.getLocalId());
        if (enbNote == null) return;
        boolean inTrash = ManagerRegistry.getNotebookManager(uid).getRootAncestor(enbNote).isInTrash();
        if (note.isNotebook()) {
            // A notebook holding any locked descendant can be neither deleted nor trashed; an
            // error dialog is shown instead.
            if (ManagerRegistry.getNotebookManager(uid).hasLockedDescendant(note)) {
                showDeleteError(context);
            } else {

                // Notebooks already in trash need a confirm dialog for permanent delete; elsewhere
                // they move to trash at once with a toast and no confirmation.
                if (inTrash) {
                    new CommonDialog.Builder(context)
                            .setMessageText(context.getString(R.string.notebook_del_tips))
                            .setLeftButtonTextRes(R.string.cancel)
                            .setTypefaceBold(true)
                            .setRightButtonRes(R.string.delete)
                            .setRightListener((dialog, i) -> confirmDeleteNote(uid, note, dialog, i))
                            .build()
                            .show();
                } else {
                    ManagerRegistry.getNotebookManager(uid).trashNewersAsync(note);
                    ToastUtils.showShortToast(context, ApplicationUtil.getResString(R.string.notebook_moved_to_trash_tips));
                }

            }
        } else {
            // Notes first pass the password gate, whose message depends on trash state; in trash a
            // second confirm dialog leads to permanent delete and onDeleted, otherwise the note is
            // trashed with a toast.
            int confirmMsgResId = inTrash ? R.string.note_del_tips : R.string.notebook_will_moved_to_trash_tips;
            NoteActionHelper.confirmWithPassword(context, uid, note, R.string.delete, confirmMsgResId, R.string.delete, context.getResources().getColor(R.color.negative), new Runnable() {
                @Override
                public void run() {

                    if (inTrash) {
                        new CommonDialog.Builder(context)
                                .setMessageText(context.getString(R.string.notebook_del_tips))
                                .setLeftButtonTextRes(R.string.cancel)
                                .setTypefaceBold(true)
                                .setRightButtonRes(R.string.delete)
                                .setRightListener((dialog, i) -> {
                                    confirmDelete(uid,note, listener, dialog, i);
                                })
                                .build()
                                .show();
                    } else {
                        ManagerRegistry.getNotebookManager(uid).trashNewersAsync(note);
                        ToastUtils.showShortToast(context, ApplicationUtil.getResString(R.string.notebook_moved_to_trash_tips));
                    }


                }
            });
        }
    }



    private static void confirmDelete(long uid,NoteModel note, NoteActionListener listener, DialogInterface dialog, int which) {
        // The delete is requested through the async call and onDeleted fires right after the
        // request is made.
        ManagerRegistry.getNotebookManager(uid).deleteNotesAsync(java.util.Collections.singletonList(note));
        if (listener != null) listener.onDeleted();
    }

    public static void showDeleteError(Context context) {
        // Single-button dialog shown when deleting a notebook that holds locked content.
        new CommonDialog.Builder(context)
                .setMessageText(context.getString(R.string.note_del_error))
                .setLeftButtonTextRes(R.string.ok)
                .build()
                .show();
    }

    public static void showMoveDialog(Context context, NoteModel note) {
        // A single-note move starts from the note's current parent id.
        NoteMoveDialog dialog = new NoteMoveDialog(context, note, note.getParentLocalId());
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();

    }

    public static void showBatchMoveDialog(Context context, List<NoteModel> note, NoteModel notebook) {
        // A batch move starts from the given notebook's local id, so notebook must not be null.
        NoteMoveDialog dialog = new NoteMoveDialog(context, note, notebook.getLocalId());
        dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();

    }

    /**
     * 需要输入密码验证后执行操作（如阅读加密笔记）；若未加密则直接执行
     */
    public static void confirmWithPassword(final Context context, long uid, NoteModel note, final int titleId, final int messageId, final int rightButtonId, final int messageColor, final Runnable onOk) {
        // Same as confirmNoteAccess with no after-open callback.
        confirmNoteAccess(context, uid, note, titleId, messageId, rightButtonId, messageColor, onOk, null);
    }

    /**
     * 需要输入密码验证后执行操作（如阅读加密笔记）；若未加密则直接执行
     */
    public static void confirmNoteAccess(final Context context,long uid,final NoteModel note, final int titleId, final int messageId, final int rightButtonId, final int messageColor, final Runnable onOk, final Runnable afterOpenListener) {
        // Notebooks return at once and onOk never runs, so callers must handle notebooks
        // themselves.
        if (note.isNotebook()) return;
        boolean needPassword;
        // A password is asked only for a secured note whose key the manager does not already hold;
        // otherwise onOk runs at once on the caller's thread.
        if (!note.isSecured() || ManagerRegistry.getNotebookManager(uid).hasKey(note.getLocalId())) {
            needPassword = false;
        } else {
            needPassword = true;
        }
        if (needPassword) {
            // Notes locked by too many failed attempts get a toast and never open the dialog.
            if (NoteSettings.isNoteLocked(uid, note.getLocalId())) {
                ToastUtils.showCenterToast(context, context.getString(R.string.note_pwd_error_locked));
                return;
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(context)
                    .setTitleRes(titleId)
                    .setMessageRes(messageId)
                    .setTypefaceBold(true)
                    .setRightButtonRes(rightButtonId)
                    .setRightDismissOnClick(false)
                    .setPasswordMode(true)
                    .setMessageTextColor(messageColor)
                    .setRightListener(new DialogInterface.OnClickListener() {
                        // Counts wrong passwords for this dialog only, so a new dialog starts
                        // again at zero; the right button does not dismiss on click, which lets
                        // wrong entries be retried.
                        private int failedAttempts = 0;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // If the note is syncing or no longer secured when the button is
                            // pressed, the dialog closes with a toast and afterOpenListener runs,
                            // but onOk does not.
                            if (note.isSyncing()) {
                                ToastUtils.showShortToast(context, context.getString(R.string.note_deleted));
                                dialog.dismiss();
                                if (afterOpenListener != null) afterOpenListener.run();
                                return;
                            }
                            if (!note.isSecured()) {
                                ToastUtils.showShortToast(context, context.getString(R.string.note_disable_locked_remote));
                                dialog.dismiss();
                                if (afterOpenListener != null) afterOpenListener.run();
                                return;
                            }
                            CommonDialog dlg = (CommonDialog) dialog;
                            // A null key is only logged; the dialog stays open and no attempt is
                            // counted.
                            byte[] key = dlg.getPasswordBytes();
                            if (key == null) {
                                LogUtils.error("signal--", "onClick: key is null ");
                            } else if (!ManagerRegistry.getNotebookManager(uid).setPassword(note.getLocalId(), key)) {
                                dlg.setMessage(context.getString(R.string.note_pwd_error));
                                dlg.selectPassword();
                                failedAttempts++;
                                // The 30 check comes first: attempts 3 to 29 add the password tip
                                // (when set) to the error, and the 30th closes the dialog and
                                // records the note as locked in NoteSettings, which blocks later
                                // dialogs at the locked check above.
                                if (failedAttempts >= 30) {
                                    dialog.dismiss();
                                    NoteSettings.lockNote(uid, note.getLocalId());
                                    ToastUtils.showCenterToast(context, context.getString(R.string.note_pwd_error_locked));
                                } else if (failedAttempts >= 3) {
                                    if (!TextUtils.isEmpty(note.getPasswordTip2())) {
                                        dlg.setMessage(context.getString(R.string.note_pwd_error) + "\n\n" + context.getString(R.string.note_pwd_hint) + note.getPasswordTip2());
                                    }
                                }
                            } else {
                                // On success the keyboard is hidden before dismissing, then onOk
                                // runs.
                                KeyboardUtils.hideSoftInput(dlg.getWindow());
                                dialog.dismiss();
                                onOk.run();
                            }
                        }
                    });
            builder.build().show();
        } else {
            onOk.run();
        }
    }


}
