/*
 * Drives note export. exportNote maps the chosen format to a download type and, when a type
 * applies, attaches a hidden MarkdownView to the activity's decor view, binds the note content and
 * gives it an ExportRunnable built with an ExportRenderListener. exportNoteFile writes a note into
 * a per-format folder beside its copied attachments, zips that folder, and returns the archive
 * path or null. The remaining helpers zip folders, share one file path through ShareUtils, and
 * show a blocking progress dialog whose back press asks before cancelling.
 */
package com.im.notebook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.FilePathUtils;
import com.im.common.util.ShareUtils;
import com.im.notebook.model.SimpleNoteModel;
import com.im.notebook.ui.view.MarkdownView;
import com.im.notebook.webcom.AttachManager;
import com.im.notebook.webcom.ExportRunnable;
import com.im.notebook.webcom.entity.WebNoteEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NoteExportUtils {


    /**
     * Nothing happens unless simple is non-null and the context is a BaseUI activity, so in those
     * cases renderListener is never called. The MarkdownView goes in at child index 0 of the decor
     * view. It is set INVISIBLE rather than GONE, so it is still laid out beneath the window's
     * content while staying unseen.
     */
    private static void renderForExport(final Context context, long noteId,
                                        SimpleNoteModel simple, int downloadType, final MarkdownView.EditorListener renderListener) {
        if (simple == null) {
            return;
        }
        final ViewGroup decorView;
        final MarkdownView view;
        if (context instanceof BaseUI) {
            BaseUI activity = (BaseUI) context;
            decorView = (ViewGroup) activity.getWindow().getDecorView();
            view = new MarkdownView(context);
            decorView.addView(view, 0);
            view.setVisibility(View.INVISIBLE);
        } else {
            // Both finals must be assigned on every path before returning, even though this path
            // never uses them.
            decorView = null;
            view = null;
            return;
        }

        // The wrapping ExportRenderListener is what removes and destroys this view on its
        // callbacks, before forwarding each event to renderListener.
        final ExportRunnable exportRunnable = new ExportRunnable(context, noteId, view,
                simple.noteLocalId, downloadType, new ExportRenderListener(decorView, view, renderListener));
        // The page-load and char-size callbacks are ignored here.
        view.bind(simple.content, simple.noteLocalId, 4,
                new MarkdownView.PageListener() {

                    @Override
                    public void onPageLoadFinish() {

                    }

                    @Override
                    public void onCharSizeUpdated(int charSize, int step) {

                    }
                });
        view.setExportTask(exportRunnable);
    }


    /**
     * Only Markdown (0), PDF (1), HTML (2) and JPG (3) get a download type. Every other format
     * leaves it at -1 and returns without rendering or calling renderListener. For example, Txt
     * keeps -1 and nothing happens, while HTML gives 2 and starts an offscreen render.
     */
    public static void exportNote(Context context, long noteId, SimpleNoteModel simple,
                                  NoteBookConst.ExportEnum exportPlatform,
                                  final MarkdownView.EditorListener renderListener) {
        int downloadType = -1;
        if (exportPlatform == NoteBookConst.ExportEnum.Txt) {

        } else if (exportPlatform == NoteBookConst.ExportEnum.Markdown) {
            downloadType = 0;
        } else if (exportPlatform == NoteBookConst.ExportEnum.TextBundle ||
                exportPlatform == NoteBookConst.ExportEnum.BearNote) {

        } else if (exportPlatform == NoteBookConst.ExportEnum.RTF) {

        } else if (exportPlatform == NoteBookConst.ExportEnum.PDF) {
            downloadType = 1;
        } else if (exportPlatform == NoteBookConst.ExportEnum.HTML) {
            downloadType = 2;
        } else if (exportPlatform == NoteBookConst.ExportEnum.DOCX) {

        } else if (exportPlatform == NoteBookConst.ExportEnum.JPG) {
            downloadType = 3;
        } else if (exportPlatform == NoteBookConst.ExportEnum.TaskPaper) {

        } else if (exportPlatform == NoteBookConst.ExportEnum.epub) {

        }
        if (downloadType >= 0) {
            renderForExport(context, noteId, simple, downloadType, renderListener);
        }
    }

    /**
     * Returns null when the entity is null, its content is empty, the type is not 0, 1 or 2, the
     * attachment copy fails, or a step throws. Otherwise it returns the path of a zip holding the
     * note and its attachments. For example, title a/b with type 0 at time T gives folder
     * .../export/md/a_b_T/ holding a_b_T.md, which is zipped to .../export/md/a_b_T.md.zip.
     */
    public static String exportNoteFile(long noteId, WebNoteEntity noteEntity, int type) {
        String exportSuccessFilePath = null;
        try {

            if (noteEntity == null || TextUtils.isEmpty(noteEntity.content)) {
                return null;
            }

            String noteTitle = noteEntity.title;
            if (noteTitle != null && noteTitle.length() > 40) {//如果超过40个字符，截取40给字符
                noteTitle = noteTitle.substring(0, 40);
            }
            // An empty title falls back to a random UUID. The millis suffix keeps repeated exports
            // of the same title in separate folders and zip names. Separators are replaced so the
            // title cannot add directory levels.
            if (TextUtils.isEmpty(noteTitle)) {
                noteTitle = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            } else {
                noteTitle = noteTitle.replace(File.separator, "_") + "_" + System.currentTimeMillis();
            }

            //获取笔记文件夹路径
            String typePath = FilePathUtils.getOrCreateTypeDir(14, noteId) + "export"
                    + File.separator;

            // Only types 0, 1 and 2 set a name and a suffix. Any other type, including the JPG
            // value 3, skips the block below, so the method returns null.
            String noteNameToUse = null;
            String exportSuffix = null;
            switch (type) {
                case 0:     //生成md格式的笔记
                    noteNameToUse = noteTitle + ".md";
                    typePath = typePath + "md" + File.separator + noteTitle + File.separator;
                    exportSuffix = ".md";
                    break;
                case 1:     //生成pdf格式的笔记
                    noteNameToUse = noteTitle + ".pdf";
                    typePath = typePath + "pdf" + File.separator + noteTitle + File.separator;
                    exportSuffix = ".pdf";
                    break;
                case 2:     //生成html格式的笔记
                    noteNameToUse = noteTitle + ".html";
                    typePath = typePath + "html" + File.separator + noteTitle + File.separator;
                    exportSuffix = ".html";
                    break;
            }

            if (noteNameToUse != null && exportSuffix != null) {
                File typePathFile = new File(typePath);
                if (!typePathFile.exists()) {
                    typePathFile.mkdirs();
                }

                // Any earlier file of that name is deleted so that createNewFile below returns
                // true; for an existing file it would return false and nothing would be written.
                File exportTo = new File(typePath, noteNameToUse);
                if (exportTo.exists()) {
                    exportTo.delete();
                }

                // Attachments are copied into the same folder first. If the copy reports failure,
                // no note file is created and null is returned.
                boolean exportFileRes = AttachManager.getInstance().exportFiles2Folder(typePath, noteEntity.fileKeyPath);

                if (exportFileRes && exportTo.createNewFile()) {
                    if (type == 2 || type == 0) { //生成html或md格式的笔记
                        BufferedOutputStream outputStream = null;
                        try {
                            outputStream = new BufferedOutputStream(new FileOutputStream(exportTo));
                            // getBytes() uses the platform default charset, which is UTF-8 on
                            // Android. A write failure is logged and null is returned.
                            outputStream.write(noteEntity.content.getBytes(), 0,
                                    noteEntity.content.getBytes().length);
                            outputStream.flush();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                            return null;
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                    } else if (type == 1) {  //生成pdf格式的笔记
                        PdfDocument pdfDocument = new PdfDocument();
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(100, 100, 1).create();
                        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                        pdfDocument.finishPage(page);
                        pdfDocument.close();
                    }

                    // For types 0 to 2, the note's folder and its attachments are zipped into the
                    // folder one level up. The path is kept only if the archive exists afterwards,
                    // because zipFolder deletes it on failure.
                    if (type != 2 && type != 0 && type != 1) {
                        exportSuccessFilePath = exportTo.getAbsolutePath();
                    } else {
                        String zipFilePath = exportTo.getParentFile().getParent() + File.separator + exportTo.getName() + ".zip";
                        zipFolder(exportTo.getParent(), zipFilePath);
                        if (new File(zipFilePath).exists()) {
                            exportSuccessFilePath = zipFilePath;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Failures in directory creation, file creation or zipping end here, so the returned
            // path stays null.
            LogUtils.logException(e);
        }
        return exportSuccessFilePath;
    }

    /**
     * Recurses into directories. A directory gets no entry of its own; its children are named with
     * the accumulated path prefix, so empty directories do not appear in the archive. An I/O error
     * on one file is printed and rethrown, which fails the whole zip.
     */
    private static void addToZip(ZipOutputStream zipOut, File fileToZip, String parentDirectoryName) throws IOException {
        FileInputStream fis = null;
        try {
            if (fileToZip.isDirectory()) {
                for (File file : fileToZip.listFiles()) {
                    // The child's prefix is this folder's prefix plus its own name. For example,
                    // prefix "" and folder img holding a.png gives the entry img/a.png.
                    addToZip(zipOut, file, parentDirectoryName + fileToZip.getName() + File.separator);
                }
            } else {
                // The file is copied in 4096-byte chunks, so it is never held in memory whole.
                byte[] buffer = new byte[4096];
                fis = new FileInputStream(fileToZip);
                zipOut.putNextEntry(new ZipEntry(parentDirectoryName + fileToZip.getName()));
                int length;
                while ((length = fis.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, length);
                }
                zipOut.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // It is rethrown after printing so that zipFolder marks the archive as failed and
            // deletes it.
            throw e;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //Folder转压缩文件的方法。
    public static void zipFolder(String zipFolderPath, String outPutZipFile){
        ZipOutputStream zipOut = null;
        boolean failed = false;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(new File(outPutZipFile)));
            File fileToZip = new File(zipFolderPath);
            // A single file becomes one entry under its own name. For a folder, each child is
            // added with an empty prefix, so the folder's own name never appears in entry paths.
            if (fileToZip.isFile()) {
                addToZip(zipOut, fileToZip, "");
            } else {
                File[] files2Zip = fileToZip.listFiles();
                for (int i = 0; i < files2Zip.length; i++) {
                    addToZip(zipOut, files2Zip[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if(zipOut != null){
                try {
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
        }
        // A failure while adding entries or while closing the stream deletes the partial archive,
        // so callers can tell success by whether the output file exists.
        if (failed) {
            new File(outPutZipFile).delete();
        }
    }

    /**
     * The single path is wrapped in a list for ShareUtils. The context must be an Activity,
     * because it is cast without a check and any other Context throws ClassCastException.
     */
    public static void shareFile(Context context, String filePath, String desc) {
        List<String> needToShareFiles = new ArrayList<>();
        needToShareFiles.add(filePath);
        ShareUtils.shareMultipleFiles((Activity) context, needToShareFiles, null, desc);
    }

    /**
     * Shows a non-cancellable 70dp square wait dialog with the dialog_block layout and returns it.
     * Nothing here dismisses it except a confirmed cancel, so the caller must dismiss it when the
     * export ends.
     */
    public static BaseDialog showExportProgressDialog(final Context context, final ExportCallback callback) {

        BaseDialog progressDialog = new BaseDialog(context, R.style.theme_dialog_wait) {

            // Every back press builds and shows a fresh confirmation dialog and returns true. Its
            // right button dismisses the progress dialog and then reports the cancel through
            // onExportCalled.
            @Override
            protected boolean isBackBlocked() {
                final CommonDialog dialog = new CommonDialog.Builder(context)
                        .setMessageText(context.getResources().getString(R.string.cancel_note_export_warnning))
                        .setRightButtonAction(R.string.cancel_note_export_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                if (callback != null) {
                                    callback.onExportCalled();
                                }
                            }
                        }).setLeftButtonRes(R.string.cancel_note_export_no, null)
                        .setCancelable3(false).build();
                dialog.show();
                // The dismiss listener is replaced on every back press, so dismissing the progress
                // dialog closes only the most recent confirmation.
                this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog2) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                return true;
            }
        };
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_block, null),
                new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dp_70),
                        context.getResources().getDimensionPixelSize(R.dimen.dp_70)));

        if (!progressDialog.isShowing())
            progressDialog.show();
        return progressDialog;
    }

    /**
     * Called after the user confirms cancelling from the back-press prompt, once the progress
     * dialog has been dismissed.
     */
    public interface ExportCallback {
        void onExportCalled();
    }
}
