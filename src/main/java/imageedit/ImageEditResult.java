package imageedit;

import android.graphics.Bitmap;

/**
 * The bitmaps of a face-blur pass: the blurred image, the original, and whether the blur is on.
 */
public class ImageEditResult {
    public Bitmap blurBitmap;
    public Bitmap originalBitmap;
    public boolean blurOn;
    public String originalPath;
    public String blurPath;
    public boolean recycleBitmaps;
}
