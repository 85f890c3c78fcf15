package imageedit;

import android.graphics.Bitmap;

/**
 * What an image editor hands back: the edited bitmap (and a second one where the tool makes two),
 * the face-blurred variant, the original, and the files they were saved to.
 */
public class EditResult {
    public Bitmap bitmap;
    public String bitmapPath;
    public String path;
    public Bitmap secondBitmap;
    public String secondPath;
    public Bitmap blurBitmap;
    public String blurBitmapPath;
    public String blurFilePath;
    public boolean isBlurOn;
    public Bitmap oriBitmap;
    public String oriFilePath;
    public boolean swapped;
}
