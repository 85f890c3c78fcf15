/*
 * Drives a PrintDocumentAdapter through layout and then write, using one fixed set of print
 * attributes, and saves the result as a single file. When layout finishes, the file is opened, all
 * pages are written into it, and the descriptor is closed before the caller's Callback hears the
 * outcome. A failure or cancellation at any stage (layout, opening the file, or writing) reaches
 * the Callback as onFailure with a text.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Prints a PrintDocumentAdapter into one PDF file (used by PdfExporter). It sits in android.print
 * so it can create the adapter's layout and write callbacks. The callback gets the file path on
 * success, or an error text on failure or cancellation.
 */
public class PdfPrinter {

    /**
     * Gets the result of a print run: onSuccess with the absolute file path, or onFailure with the
     * error text, which is "cancelled" after a cancellation.
     */
    public interface Callback {
        void onSuccess(String path);

        void onFailure(String err);
    }

    /**
     * The same attributes are used for the layout of every print call.
     */
    private final PrintAttributes attributes;

    public PdfPrinter(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    public void print(final PrintDocumentAdapter adapter, final File dir, final String fileName, final Callback callback) {
        // No old attributes, cancellation signal or extras are passed, and the PrintDocumentInfo
        // is not read; the code only needs to know that layout ended.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(dir, fileName);
                final ParcelFileDescriptor fd;
                try {
                    // If the directories can't be made, open then throws and the catch below
                    // reports it.
                    if (!dir.exists()) dir.mkdirs();
                    // Truncation makes an existing file of that name start empty, so old bytes
                    // can't trail the new PDF.
                    fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null".
                    callback.onFailure(String.valueOf(e.getMessage()));
                    return;
                }
                // All pages are always written. The fresh CancellationSignal is not kept, so this
                // class never cancels the write itself.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // Each of the three write outcomes closes the descriptor before
                                // the callback runs.
                                close(fd);
                                callback.onSuccess(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(fd);
                                callback.onFailure(String.valueOf(error));
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(fd);
                                callback.onFailure("cancelled");
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure(String.valueOf(error));
            }

            @Override
            public void onLayoutCancelled() {
                callback.onFailure("cancelled");
            }
        }, null);
    }

    /**
     * A close error is swallowed, so the outcome already decided still reaches the callback.
     */
    private static void close(ParcelFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException ignored) {
        }
    }
}
