package com.im.common.media.file.browser;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * A stand-in for the PDF engine, which Robolectric lacks (the real renderer's constructor fails in it
 * with a NoSuchMethodError, which the app's catch of exceptions lets through): every document is
 * refused as one that can't be read, as a device refuses a file that is no PDF, so a PDF is sent
 * without a thumbnail.
 */
@Implements(PdfRenderer.class)
public class NoPdfEngine {
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        throw new IOException("no PDF engine");
    }
}
