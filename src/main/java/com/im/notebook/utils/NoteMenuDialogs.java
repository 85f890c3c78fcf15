/*
 * Builds two bottom-sheet menus for a note: a general options menu and an export-format menu. Each
 * method inflates its layout and attaches one shared debounced listener to every option, including
 * cancel. The listener closes the dialog before it acts. The general menu passes the tapped view
 * to the caller, which tells the options apart by view id. The export menu turns the tapped id
 * into an export format itself and reports only a real format, so cancel just closes the sheet.
 */
package com.im.notebook.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.BottomDialog;

public class NoteMenuDialogs {

    public interface MenuCallback {
        void onMenuClick(View v);
    }

    /**
     * Every option, cancel included, reaches the callback, so the caller must check the view id
     * and ignore cancel. The callback is called without a null check, so it must be non-null.
     */
    public static void showNoteMenu(Context ctx, MenuCallback callback) {
        BottomDialog dialog = new BottomDialog(ctx);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View layout = LayoutInflater.from(ctx).inflate(R.layout.note_view_option_menu_layout, null);
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The sheet is dismissed before the callback runs, so a callback that opens
                // another dialog, such as the export menu, does not stack it on an open sheet.
                dialog.dismiss();
                callback.onMenuClick(v);
            }
        };
        layout.findViewById(R.id.note_menu_info).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_menu_share).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_menu_export).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_menu_lock).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_menu_password).setOnClickListener(clickListener);
        // Cancel is wired to the same listener so that tapping it dismisses the sheet like any
        // other option.
        layout.findViewById(R.id.note_menu_cancel).setOnClickListener(clickListener);
        dialog.setContentView(layout);
        dialog.show();
    }

    public interface ExportCallback {
        void onExport(NoteBookConst.ExportEnum exportEnum);
    }

    /**
     * The callback may be null; taps then only close the sheet.
     */
    public static void showExportMenu(Context ctx, ExportCallback callback) {
        BottomDialog dialog = new BottomDialog(ctx);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View layout = LayoutInflater.from(ctx).inflate(R.layout.note_export_menu_layout, null);
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.dismiss();
                // Stays null for any id outside the four cases. Tapping note_export_menu_cancel,
                // for example, matches no case, so the check below skips the callback.
                NoteBookConst.ExportEnum exportEnum = null;
                switch (v.getId()) {
                    case R.id.note_export_menu_markdown:
                        exportEnum = NoteBookConst.ExportEnum.Markdown;
                        break;
                    case R.id.note_export_menu_jpg:
                        exportEnum = NoteBookConst.ExportEnum.JPG;
                        break;
                    case R.id.note_export_menu_html:
                        exportEnum = NoteBookConst.ExportEnum.HTML;
                        break;
                    case R.id.note_export_menu_pdf:
                        exportEnum = NoteBookConst.ExportEnum.PDF;
                        break;
                }
                if (null != exportEnum && null != callback) {
                    callback.onExport(exportEnum);
                }
            }
        };
        layout.findViewById(R.id.note_export_menu_markdown).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_export_menu_pdf).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_export_menu_html).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_export_menu_jpg).setOnClickListener(clickListener);
        layout.findViewById(R.id.note_export_menu_cancel).setOnClickListener(clickListener);
        dialog.setContentView(layout);
        dialog.show();
    }
}
