/*
 * Exports a WebView's content to a file, either as a JPEG snapshot or as an A4 PDF through a
 * PrintDocumentAdapter. The JPEG path captures the view on the caller's thread and draws it into a
 * bitmap capped in height and scaled to half size. It then hands that bitmap to a background task,
 * which writes, owns and recycles it. Both paths report through ExportCallback.
 */
package com.im.notebook.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfExporter {

    private static final String TAG = "NOTE_EXPORT_TP_TAG";

    static {
        // Sizes the task pool keyed by TAG to one, set once when the class loads.
        TaskRunner.setPoolSize(TAG, 1);
    }

    /**
     * In exportWebViewToJpeg, results from the written file arrive on the background task, not on
     * the caller's thread.
     */
    public interface ExportCallback {
        void onFailure(String errorMessage);
        void onSuccess(String absolutePath);
    }

    /**
     * Captures the WebView on the calling thread, which must be the UI thread, and writes it as a
     * JPEG (quality 80) to saveDir/fileName on the export executor. The callback may be null. Bad
     * arguments fail at once on the calling thread.
     */
    public static void exportWebViewToJpeg(final WebView view, final String saveDir, final String fileName, final ExportCallback callback) {
        if (view == null || TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(fileName)) {
            if (callback != null) {
                callback.onFailure("Invalid param");
            }
            return;
        }
        // Captured before the hand-off, so drawing happens on the calling thread. A null result is
        // reported as a failure from the task.
        final Bitmap snapshot = captureWebView(view);
        TaskRunner.execute(TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                FileOutputStream fos = null;
                try {
                    bitmap = snapshot;
                    if (bitmap != null) {
                        File pdfFile = new File(saveDir, fileName);
                        // An existing file is removed so createNewFile starts empty. Otherwise the
                        // parent directories are made, because FileOutputStream does not create
                        // them.
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        } else {
                            pdfFile.getParentFile().mkdirs();
                        }
                        pdfFile.createNewFile();
                        fos = new FileOutputStream(pdfFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                        if(callback != null) {
                            callback.onSuccess(pdfFile.getAbsolutePath());
                        }
                    } else if (callback != null) {
                        callback.onFailure("can't get snapshot of webView");
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    if (callback != null) {
                        callback.onFailure("exception:"+e);
                    }
                } finally {
                    if (fos != null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LogUtils.logException(e);
                        }
                    }
                    // The snapshot is recycled whether or not writing succeeded.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    public static void printToPdf( PrintDocumentAdapter printDocumentAdapter, String saveDir, String fileName, final ExportCallback callback) {
        // Unlike the JPEG export, bad arguments or a null callback return silently and nothing is
        // reported.
        if (printDocumentAdapter == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(saveDir) || callback == null) return;
        // Resolution is the A4 size in mils times 72 per 1000, which gives points: 8270 mils wide
        // becomes 595 and 11690 mils high becomes 841. Margins are zero and output is in colour.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf",
                        PrintAttributes.MediaSize.ISO_A4.getWidthMils() * 72 / 1000,
                        PrintAttributes.MediaSize.ISO_A4.getHeightMils() * 72 / 1000))
                .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        android.print.PdfPrinter pdfHelper = new android.print.PdfPrinter(attributes);
        // PdfPrinter's success path and error text are passed unchanged to the caller's callback.
        pdfHelper.print(printDocumentAdapter, new File(saveDir), fileName, new android.print.PdfPrinter.Callback() {
            @Override
            public void onSuccess(String path) {
                callback.onSuccess(path);
            }

            @Override
            public void onFailure(String err) {
                callback.onFailure(err);
            }
        });
    }

    // get a bitmap of WebView's content. It may be large, remember to recycle it.
    private static Bitmap captureWebView(WebView webView) {
        if (webView == null) return null;

        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();

        // A zero UNSPECIFIED spec lets the WebView measure its full content size rather than its
        // on-screen size.
        int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        webView.measure(wms, hms);

        int width = webView.getMeasuredWidth();
        int height = webView.getMeasuredHeight();

        // A view that measures to zero in either direction yields null, which the caller reports
        // as a snapshot failure.
        if (width <= 0 || height <= 0) {
            LogUtils.debug(PdfExporter.class.getSimpleName(),"width or height is invalid");
            return null;
        }

        // Content below the cap is cut off: a 50000-pixel-high page keeps its top 40000 pixels.
        if (height > MAX_CAPTURE_HEIGHT) {
            height = MAX_CAPTURE_HEIGHT;
        }

        Bitmap bitmap = null;
        try {
            // RGB_565 uses two bytes per pixel. After an out-of-memory error a collection is
            // requested and one more attempt is made, and null is returned if that attempt fails
            // too.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                return null;
            }
        }
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        // The drawing cache is switched off again once the canvas holds the image.
        webView.destroyDrawingCache();
        webView.setDrawingCacheEnabled(false);

        // Scales by 0.5, so a capture of 1080 by 40000 returns as 540 by 20000.
        return BitmapUtils2.zoomBitmapRecycle(bitmap, 0.5F, true);
    }

    /**
     * Pixel cap on captured height, applied before the half-size scaling.
     */
    private static final int MAX_CAPTURE_HEIGHT = 40000;

}
