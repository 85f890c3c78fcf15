/*
 * Renders the first page of a PDF file into a white-backed ARGB_8888 bitmap for preview, and tests
 * whether a file attachment's extension names PDF. Rendering opens the file read-only, asks
 * UiMode.getImageSize for the output size from the page's own width and height, then draws the
 * page into the full bitmap. Any error is logged and gives null.
 */
package com.im.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Size;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.message.attachment.FileAttachment;

import java.io.File;
import java.io.IOException;

/**
 * 功能说明：
 * PDF 首页预览位图生成与 PDF 附件判断。
 */
public class PdfUtils {
    /**
     * 将 PDF 文件的第一页渲染为位图。
     *
     * @param pdfPath PDF 文件路径
     * @return 首页位图，渲染失败或没有页面时返回 null
     */
    public static Bitmap renderPdfFirstPageToBitmap(String pdfPath) {

        // These are declared outside the try so that the finally block can release whatever was
        // opened before a failure.
        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        Bitmap bitmap = null;
        try {
            File pdfFile = new File(pdfPath);
            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);

            // A document with zero pages skips rendering, and the method returns null because
            // bitmap stays null.
            if (pdfRenderer.getPageCount() > 0) {
                PdfRenderer.Page page = pdfRenderer.openPage(0);
                try {

                // The bitmap and the destination rect both use this size, so the page is scaled to
                // fill the whole bitmap.
                Size size = UiMode.getImageSize(page.getWidth(), page.getHeight(), 72, 72, 144);
                int width = size.getWidth();
                int height = size.getHeight();

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Filling white before rendering makes areas the page leaves unpainted show white
                // instead of transparent.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);

                page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                } finally {
                    // The page is closed in finally so that a render failure still releases it;
                    // PdfRenderer allows only one open page at a time.
                    page.close();
                }
                pdfRenderer.close();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            // Any failure, such as a missing file or a file that is not a PDF, returns null even
            // when a bitmap was already created.
            return null;
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }

            if (pdfRenderer != null) {
                try {
                    pdfRenderer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 判断文件附件是否为 PDF 格式。
     *
     * @param attach 文件附件
     * @return true 表示是 PDF 文件
     */
    public static boolean isPdfAttachment(FileAttachment attach) {
        // This matches when the extension contains pdf or PDF anywhere, while a mixed-case Pdf
        // does not match. A null attachment or an empty extension gives false.
        return attach != null && !TextUtils.isEmpty(attach.getExtension())
                && (attach.getExtension().contains("pdf") || attach.getExtension().contains("PDF"));
    }
}
