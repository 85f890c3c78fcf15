/*
 * Exports one note to a file while a cancellable progress dialog is shown, then reports the file
 * path or an error to an editor listener. Types 1 and 3 ask the web view itself to render a PDF or
 * a JPEG into a fresh folder. Types 0 and 2 call the page's touchExport handler, write the
 * returned content as .md or .html next to copies of the note's attachments, and zip that folder.
 * The cancelled flag is raised by the dialog or by cancelExport and is checked between steps and
 * inside the copy and zip loops.
 */
package com.im.notebook.webcom;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.notebook.model.NoteModel;
import com.im.notebook.pdf.PdfExporter;
import com.im.notebook.ui.view.MarkdownView;
import com.im.notebook.utils.NoteExportUtils;
import com.im.notebook.webcom.entity.WebNoteEntity;
import com.im.notebook.webcom.param.WebParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.connection.ManagerRegistry;

public class ExportRunnable implements Runnable {
    private final static String FILE_COPY_RUNNABLE_TP = "FILE_COPY_RUNNABLE_TP";
    static{
        // Gives the named copy pool three workers, set once when the class loads.
        // exportFiles2Folder submits one copy task per attachment to this pool.
        TaskRunner.setPoolSize(FILE_COPY_RUNNABLE_TP, 3);
    }

    /**
     * Chooses the branch taken in exportNote; the constructor argument replaces this default.
     */
    private int exportType = 2;

    /**
     * Volatile because it is written from the dialog callback or cancelExport and read by tasks
     * running on the copy-pool threads.
     */
    private volatile boolean cancelled = false;
    private NoteWebView noteWebView = null;
    private final MarkdownView.EditorListener callback;
    private Context actContext = null;
    private BaseDialog loadingDailog = null;
    private String noteId = null;
    private long mUserId = 0;

    /**
     * Shows the progress dialog as soon as the object is built, before run is called. The dialog's
     * callback only raises cancelled; running steps notice it at their next check.
     */
    public ExportRunnable(Context context, long userId, MarkdownView markdownView,String noteId, int exportType, MarkdownView.EditorListener callback){
        loadingDailog = NoteExportUtils.showExportProgressDialog(context, new NoteExportUtils.ExportCallback() {
            @Override
            public void onExportCalled() {
                cancelled = true;
            }
        });
        actContext = context;
        noteWebView = markdownView.getNoteWebView();
        this.exportType = exportType;
        this.callback = callback;
        this.noteId = noteId;
        this.mUserId = userId;
    }

    /**
     * 1:利用wkwebview原生导出  using webkit Android native feature
     * 2:利用文件导出
     */
    public void exportNote() {
        // Types 1 and 3 go to the web view. In the range 0..2, only 0 and 2 reach exportOtherType,
        // because 1 is taken by the first branch. Any other value returns without calling the
        // listener.
        if(exportType == 1){
            exportByWebviewFeature(exportType);
        }else if(exportType == 3){
            exportByWebviewFeature(exportType);
        }else if(exportType>=0 && exportType <= 2){
            exportOtherType();
        }
    }

    @Override
    public void run() {
       exportNote();
    }

    /**
     * Looks up the note for this user. A missing note closes the dialog and reports onError.
     * Otherwise it builds a file name from the display title and gives the web view a folder and a
     * callback. That callback closes the dialog and, unless the export was cancelled, reports the
     * URL or the error.
     */
    private void exportByWebviewFeature(int exportType) {
        NoteModel noteModel = ManagerRegistry.getNotebookManager(mUserId).getNoteById(noteId);
        if(noteModel == null){
            if(null != loadingDailog){
                loadingDailog.dismiss();
                loadingDailog = null;
            }
            callback.onError();
            return;
        }
        String noteTitle = noteModel.getDisplayTitle();
        // Caps the title at 40 characters; for example, a 55-character title keeps its first 40.
        if(null != noteTitle && noteTitle.length() > 20 * 2){
            noteTitle = noteTitle.substring(0, 20*2);
        }
        // A null or empty title falls back to 32 hex characters: a random UUID with its four
        // dashes removed.
        if(TextUtils.isEmpty(noteTitle)){
            noteTitle = UUID.randomUUID().toString().replaceAll("-","");
        }
        if(TextUtils.isEmpty(noteTitle)){
            PopTipUtils.showShortToastRes(R.string.fail);
        }
        //处理名字
        noteTitle = AppFileUtils.removeSpaces(noteTitle).replace(File.separator, "_");
        int type = exportType;
        // Each export gets its own folder, <note root>export/pdf/<title><32 hex chars>, so
        // repeated exports of the same note do not overwrite each other. The same folder is used
        // for both PDF and image output.
        String exportFolderPath = WebUtil.getNoteRootPath(mUserId, noteId)+"export"+File.separator+"pdf"+File.separator+noteTitle+ UUID.randomUUID().toString().replaceAll("-","");

        File folder = new File(exportFolderPath);
        if(!folder.exists()){
            folder.mkdirs();
        }

        // Shared by both web view exports. A cancel still dismisses the dialog but tells the
        // listener nothing. An empty URL on success calls neither onContentChanged nor onError.
        PdfExporter.ExportCallback callback1 = new PdfExporter.ExportCallback() {
            @Override
            public void onSuccess(String fileUrl) {
                if(null != loadingDailog){
                    loadingDailog.dismiss();
                    loadingDailog = null;
                }
                if(null != callback && cancelled == false){
                    if(TextUtils.isEmpty(fileUrl) == false){
                        callback.onContentChanged(fileUrl);
                    }
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                if(null != loadingDailog){
                    loadingDailog.dismiss();
                    loadingDailog = null;
                }
                if(null != callback && cancelled == false){
                    callback.onError();
                }
            }
        };
        // Only 1 and 3 reach this point from exportNote. The PDF gets a .pdf name and the image a
        // .jpg name, both in the same folder.
        switch (type) {
            case 1:
                // Create job to save PDF.
                noteWebView.exportPdf(exportFolderPath, noteTitle+".pdf", callback1);
                break;
            case 3:
                noteWebView.exportAsImage(exportFolderPath, noteTitle+".jpg", callback1);
                break;
        }
    }

    private void exportOtherType(){
        // Asks the page's touchExport handler for the note content, passing the note id and the
        // type as JSON. The reply arrives later in onCallback as a JSON string, which WebUtil
        // parses into a WebNoteEntity.
        noteWebView.callJsMethod("touchExport", GsonUtils.toJson(new WebParams.ExportParam(noteId,exportType)), new IJsCallback() {
            @Override
            public void onCallback(String content) {
                // Cancel is checked before parsing and again before any disk work. A cancel during
                // the JS round trip therefore only closes the dialog.
                if(cancelled){
                    if(null != loadingDailog){
                        loadingDailog.dismiss();
                        loadingDailog = null;
                    }
                    return;
                }
                WebNoteEntity noteEntity = WebUtil.parseNoteEntity(content);
                if(noteEntity != null){
                    if(cancelled){
                        if(null != loadingDailog){
                            loadingDailog.dismiss();
                            loadingDailog = null;
                        }
                        return;
                    }
                    // Runs the whole write, copy and zip sequence inside this callback. The call
                    // blocks until every attachment copy has finished.
                    String resPath = saveExportedFile(mUserId, noteEntity, exportType);
                    if(null != loadingDailog){
                        loadingDailog.dismiss();
                        loadingDailog = null;
                    }
                    // A non-empty path is the only success outcome. A null path or a null entity
                    // falls through to the error branch below.
                    if(null != callback && cancelled == false){
                        if(TextUtils.isEmpty(resPath) == false){
                            callback.onContentChanged(resPath);
                            return;
                        }
                    }
                }
                // Reached by every unsuccessful outcome. The dialog may already have been
                // dismissed above, which the null check covers.
                if(null != loadingDailog){
                    loadingDailog.dismiss();
                    loadingDailog = null;
                }
                if( null != callback && cancelled == false){
                    callback.onError();
                }
            }
        });
    }


    /**
     * Only raises the flag. Running steps stop at their next check, and the path that ends the
     * export still closes the dialog.
     */
    public void cancelExport() {
        this.cancelled = true;
    }

    /**
     * 保存导出的文件
     * @param entity
     * @param exportType
     */
    public String saveExportedFile(long mUserId, WebNoteEntity entity, int exportType){
        if(mUserId <= 0 || entity == null || TextUtils.isEmpty(entity.content)){
            return null;
        }
        if(cancelled){
            return null;
        }
        try{
            String fileName = entity.title;
            // Same 40-character cap as the web view path. The fallback name here is a dashed UUID,
            // an underscore and the current time in milliseconds.
            if(null != fileName && fileName.length() > 20 * 2){
                fileName = fileName.substring(0, 20*2);
            }
            if(TextUtils.isEmpty(fileName)){
                fileName = UUID.randomUUID().toString()+"_"+System.currentTimeMillis();
            }
            //处理名字
            fileName = AppFileUtils.removeSpaces(fileName).replace(File.separator, "_");
            // All types share this root and differ only by subfolder: export/md, export/html or
            // export/pdf.
            String exportRootFolderPath = WebUtil.getNoteRootPath(mUserId, noteId)+"export"+ File.separator;
            if(cancelled){
                return null;
            }

            String fileSuffix = null;
            String fileFolder = null;
            // Any type other than 0, 1 or 2 leaves fileSuffix null, and the method returns null
            // just below.
            switch (exportType){
                case 1:
                    fileSuffix = ".pdf";
                    fileFolder = "pdf";
                    break;
                case 2:
                    fileSuffix = ".html";
                    fileFolder = "html";
                    break;
                case 0:
                    fileSuffix = ".md";
                    fileFolder = "md";
                    break;
                default:
            }
            if(TextUtils.isEmpty(fileSuffix) || cancelled){
                return null;
            }
            try{
                // Unique per call through the millisecond suffix, for example
                // <root>export/html/MyNote_<millis>/. This means the folder normally starts empty.
                String objectFileFolderPath = exportRootFolderPath+ fileFolder+ File.separator+fileName+"_"+System.currentTimeMillis()+File.separator;
                File objectFileFolder = new File(objectFileFolderPath);
                if(!objectFileFolder.exists()){
                    objectFileFolder.mkdirs();
                }
                File resultFile = new File(objectFileFolderPath, fileName+fileSuffix);
                // Removes a leftover file with the same name. createNewFile below must then return
                // true, and a false result aborts the export.
                if(resultFile.exists()){
                    resultFile.delete();
                }
                // 插入文件
                boolean state = exportFiles2Folder(objectFileFolderPath, entity.fileKeyPath);
                // Attachments are copied before the content is written. A failed or cancelled
                // copy, or a file that cannot be created, returns null.
                if(!state || cancelled || !resultFile.createNewFile()){
                    return null;
                }
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                // Both calls yield the same array contents, so the full text is written.
                if (exportType == 2 ||exportType == 0) {
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(resultFile));
                        bufferedOutputStream.write(entity.content.getBytes(), 0, entity.content.getBytes().length);
                        bufferedOutputStream.flush();
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                        return null;
                    } finally {
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                    }
                } else if (exportType == 1) {
                    PdfDocument document = new PdfDocument();
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(100,100,1).create();
                    document.finishPage(document.startPage(pageInfo));
                    document.close();
                }

                // The zip source is the timestamped folder, so the archive holds the content file
                // and the attachments at its top level. The archive goes into a new folder beside
                // it named after the file plus 32 hex characters, for example
                // export/html/MyNote<hex>/MyNote.html.zip.
                if (exportType == 2 ||exportType == 0 || exportType == 1) {
                    //压缩文件
                    File compressFolder = new File(resultFile.getParentFile().getParent()+File.separator+fileName+UUID.randomUUID().toString().replace("-","")+File.separator);
                    if(compressFolder.exists()){
                        AppFileUtils.deleteFile(compressFolder);
                    }else{
                        compressFolder.mkdirs();
                    }
                    String resultFileUrl = compressFolder+File.separator+resultFile.getName()+".zip";
                    // zipFileOrFolder deletes the source folder afterwards. On a zip error the
                    // archive is removed and null is returned.
                    zipFileOrFolder(resultFile.getParent(), resultFileUrl);
                    return new File(resultFileUrl).exists() ? resultFileUrl : null;
                }else{
                    return resultFile.getAbsolutePath();
                }
            }catch (Exception exp){
                LogUtils.printStackTrace(exp);
            }
        }catch (Exception exp){
            LogUtils.printStackTrace(exp);
        }
        return null;
    }

    /**
     * Copies every attachment in keyPathMap into the export folder. Keys look up the current
     * user's file records; values are relative paths, and only values starting with "./" supply a
     * name under the folder. The method blocks until each entry has counted the latch down,
     * whether it was skipped, copied or interrupted. Returns true for a null or empty map, and
     * false when cancelled or on an exception.
     */
    public boolean exportFiles2Folder(String objectFileFolderPath, Map<String, String> keyPathMap) {
        if (keyPathMap == null || keyPathMap.size() == 0) {
            return true;
        }
        try {
            // One count per entry, so every skip below must count down before continue; otherwise
            // await would never return.
            final CountDownLatch downLatch = new CountDownLatch(keyPathMap.size());
            for(Map.Entry<String, String> entry : keyPathMap.entrySet()){
                if(cancelled){
                    downLatch.countDown();
                    continue;
                }
                final DownloadTask simpleFileInfo = FileTranslateHelper.findCurrentUserFileRecord(entry.getKey());
                //2:本地文件拷贝
                String fileName = "";
                // A value without the "./" prefix leaves fileName empty, which makes targetFile
                // the folder itself. isInsideFolder then rejects it, so that entry is skipped. For
                // example, "./img/a.png" becomes <folder>img/a.png.
                if(!TextUtils.isEmpty(entry.getValue())){
                    if(entry.getValue().startsWith("./")){
                        fileName = entry.getValue().substring(2);
                    }
                }

                final File targetFile = new File( objectFileFolderPath+fileName);
                // Skips any value whose canonical path escapes the folder, such as "./../x".
                if(!isInsideFolder(new File(objectFileFolderPath), targetFile)){
                    downLatch.countDown();
                    continue;
                }
                // Creates the parent folders needed by nested names like ./img/a.png.
                if(targetFile.exists() == false){
                    targetFile.getParentFile().mkdirs();
                }
                if(cancelled){
                    downLatch.countDown();
                    continue;
                }
                // Only records whose state equals 3 and whose local file exists are copied. Other
                // records are skipped without failing the export.
                if(simpleFileInfo == null || simpleFileInfo.getState() != 3){
                    downLatch.countDown();
                    continue;
                }
                final File orignalFile = new File(simpleFileInfo.getLocalPath());
                if(!orignalFile.exists()){
                    downLatch.countDown();
                    continue;
                }
                // The copy runs on the three-worker pool. The latch is counted down after copyFile
                // returns, or when the task is interrupted.
                TaskRunner.execute(FILE_COPY_RUNNABLE_TP, new TaskRunner.TaskCallback(null) {
                    @Override
                    public void onResult(Object data) {
                    }

                    @Override
                    public Object run(Object data) throws InterruptedException {
                        copyFile(simpleFileInfo.getLocalPath(), targetFile.getAbsolutePath());
                        downLatch.countDown();
                        return null;
                    }

                    @Override
                    public void onInterrupted(Object data) {
                        downLatch.countDown();
                    }
                });


            }
            // Blocks the calling thread, with no timeout, until every entry has counted down.
            downLatch.await();
            if(cancelled){
                return false;
            }
            LogUtils.info("notebook","Files are copied and ready for exporting");
            return true;
        }catch (Exception err){
            LogUtils.printStackTrace(err);
        }
        return false;
    }


    /**
     * Canonical paths resolve .. segments and links before the comparison. The trailing separator
     * stops a sibling such as /a/bc from matching folder /a/b, and also makes the folder itself
     * fail the test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Streams src to dest in 1 KB chunks. Returns false for empty paths, for a cancel raised
     * before starting, or when an exception is thrown.
     */
    public boolean copyFile(String src, String dest) {
        if(TextUtils.isEmpty(src) || TextUtils.isEmpty(dest) || cancelled){
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                if(cancelled){
                    break;
                }
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            try {
                if(in!=null)
                    in.close();
            } catch (IOException e) {
                LogUtils.printStackTrace(e);
            }
            try {
                if(out!=null)
                    out.close();
            } catch (IOException e) {
                LogUtils.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Writes every file under filePath into a new archive at zipPath, then deletes filePath
     * itself. An IOException while zipping deletes the partial archive instead and leaves the
     * source folder in place.
     */
    private void zipFileOrFolder(String filePath, String zipPath) {
        ZipOutputStream outputStream = null;
        try {
            // 创建ZIP文件输出流和ZIP输出流
            outputStream = new ZipOutputStream(new FileOutputStream(new File(zipPath)));

            // 判断是文件还是文件夹
            File targetFile = new File(filePath);
            if (targetFile.isFile()) {
                // 如果是文件，直接添加到压缩包
                doZipFileOrDirectory(outputStream, targetFile, "");
            } else {
                // 如果是文件夹，递归遍历添加文件夹内所有文件到压缩包
                File[] files = targetFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    doZipFileOrDirectory(outputStream, files[i], "");
                }
            }
            //删除压缩文件夹
            AppFileUtils.deleteFile(targetFile);
        } catch (IOException e) {
            e.printStackTrace();
            new File(zipPath).delete();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds files recursively under the entry prefix zipPath. A file becomes one entry named prefix
     * plus file name. A folder appends its own name and a separator to the prefix for its
     * children, giving entries like img/a.png. Folders get no entry of their own, so empty folders
     * are not stored in the archive.
     */
    private void doZipFileOrDirectory(ZipOutputStream zos, File file, String zipPath) throws IOException {
        FileInputStream inputStream = null;
        try {
            if (!file.isDirectory()) {
                // 如果是文件，则添加到zip文件中
                byte[] buffer = new byte[4096];
                int bytesRead;
                inputStream = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(zipPath + file.getName()));
                // A cancel stops reading mid-file, and the entry is closed with only the bytes
                // written so far.
                while ((bytesRead = inputStream.read(buffer)) != -1 && cancelled == false) {
                    zos.write(buffer, 0, bytesRead);
                }
                zos.closeEntry();
            } else {
                // 如果是文件夹，则递归遍历所有文件
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    doZipFileOrDirectory(zos, files[i], zipPath + file.getName() + File.separator);
                }
            }
        } catch(IOException e){
            e.printStackTrace();
            // Rethrown after logging so that zipFileOrFolder's catch can delete the partial
            // archive.
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the export by closing the dialog and signalling onReady to the listener, rather than a
     * result or onError.
     */
    public void exportFailedByRenderCrash() {
        loadingDailog.dismiss();

        callback.onReady();
    }

}
