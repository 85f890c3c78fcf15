/*
 * Glide decoder that turns a PDF file into a bitmap of its first page. It opens the file
 * read-only, renders page one onto a white bitmap sized by UiMode.getImageSize, and wraps the
 * result in a BitmapResource. A document with no pages yields null, and any failure after the file
 * is opened ends as an IOException.
 */
package app.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.im.chat.chatwindow.controller.message.UiMode;

import java.io.File;
import java.io.IOException;

public class PdfBitmapDecoder implements ResourceDecoder<PdfSource, Bitmap> {

    /**
     * BitmapPoolAdapter is Glide's pool that keeps nothing, so bitmaps released from the resource
     * are not reused.
     */
    private final BitmapPool bitmapPool = new BitmapPoolAdapter();

    @Nullable
    @Override
    public Resource<Bitmap> decode(@NonNull PdfSource pdfSource,
                                     int width,
                                     int height,
                                     @NonNull Options options
    ) throws IOException {

        // Opening sits before the try, so a missing file throws FileNotFoundException straight to
        // the caller instead of the generic IOException.
        ParcelFileDescriptor fileDescriptor =
                ParcelFileDescriptor.open(new File(pdfSource.getPath()),
                        ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page currentPage = null;

        try {
            pdfRenderer = new PdfRenderer(fileDescriptor);
            // Returning null signals that this decoder produced no bitmap for the source.
            if (pdfRenderer.getPageCount() <= 0) {
                pdfRenderer.close();
                return null;
            }
            currentPage = pdfRenderer.openPage(0);
            // Page width and height are in PDF points; UiMode.getImageSize maps them to the
            // bitmap's pixel size.
            Size size = UiMode.getImageSize(currentPage.getWidth(), currentPage.getHeight(), 72, 72, 144);
            int pageWidth = size.getWidth();
            int pageHeight = size.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill gives the page an opaque background, since render only draws the page
            // content onto the bitmap.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // With a null transform the page content is scaled to the destination rect, which here
            // covers the whole bitmap.
            currentPage.render(bitmap, new Rect(0, 0, pageWidth, pageHeight), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page is closed before the renderer, and nulling it keeps the catch block from
            // closing it a second time.
            currentPage.close();
            currentPage = null;
            //释放渲染器
            pdfRenderer.close();
            return new BitmapResource(bitmap, bitmapPool);
        } catch (Exception e) {
            // Cleanup closes the page, then the descriptor, then the renderer; every path out of
            // this block throws IOException with the same "Unsupported pdf file." message.
            if (currentPage != null) {
                currentPage.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
            if (pdfRenderer != null) {
                try {
                    pdfRenderer.close();
                } catch (Exception e2) {
                    throw new IOException("Unsupported pdf file.");
                }
            }
            throw new IOException("Unsupported pdf file.");
        }
    }

    /**
     * Accepts every source, so any PdfSource given to this decoder is tried.
     */
    @Override
    public boolean handles(@NonNull PdfSource source,
                        @NonNull Options options)
            throws IOException {
        return true;
    }
}
