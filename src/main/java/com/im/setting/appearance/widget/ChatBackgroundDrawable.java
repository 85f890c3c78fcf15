/*
 * Draws a chat window background from a ChatBackgroundBean. The gradient color layer goes down
 * first, then a tinted repeating pattern when the checked tab is 1, or a picture when it is 2;
 * when bubble mode is off the canvas is filled white instead. Pattern and picture bitmaps are
 * decoded lazily inside draw and kept in fields. refreshColor, refreshPattern and refreshImage
 * compare the bean's current values with what is cached, drop stale bitmaps and invalidate so the
 * next draw rebuilds them. setBounds clears the measured size and the picture bitmap unless
 * keepCache is set.
 */
package com.im.setting.appearance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ChatBackgroundBean;
import com.im.setting.appearance.WallpaperUtil;
import com.im.setting.utils.ColorUtils;
import com.lorrotor.utilities.ImageUtilities;

/**
 * 聊天窗口背景控制器，负责加载背景图片，判断是否要绘制背景，背景是颜色还是图片，背景的透明度等
 */
public class ChatBackgroundDrawable extends Drawable {

    private Paint imagePaint, patternPaint;
    private ChatBackgroundBean background;
    private GradientDrawable colorDrawable;
    private BitmapShader imageShader, patternShader;
    private Bitmap cachedBitmap, patternBitmap;
    /**
     * boundsHeight includes topOffset; checkedTab is the tab seen at the last draw and gates the
     * refresh methods; cachedType is the picture type at the time cachedBitmap was decoded.
     */
    private int boundsHeight, boundsWidth, cachedType, checkedTab, topOffset;
    private String cachedPath, patternPath;
    /**
     * When true, setBounds keeps the decoded picture and measured size instead of discarding them.
     */
    private boolean keepCache;

    public ChatBackgroundDrawable(ChatBackgroundBean background) {
        this.background = background;
        colorDrawable = background.getColorDrawable(0);
        imagePaint = new Paint();
    }

    public ChatBackgroundDrawable setKeepCache(boolean keepCache) {
        this.keepCache = keepCache;
        return this;
    }

    /**
     * Ignored for a type 1 picture; otherwise the offset only takes effect when draw next
     * re-measures, that is, while the stored size is still zero.
     */
    public void setTopOffset(int topOffset) {
        if (background.getCheckedTab() == 2 && background.getPicture().getType() == 1) {
            return;
        }
        this.topOffset = topOffset;
    }

    /**
     * Uses the tab recorded by the last draw, so before any draw or on another tab this only
     * invalidates.
     */
    public void refreshColor() {
        if (checkedTab == 0) {
            colorDrawable = background.getColorDrawable(0);
            colorDrawable.setBounds(getBounds());
        }
        invalidateSelf();
    }

    /**
     * The pattern bitmap is recycled only when the resolved path differs; clearing it makes the
     * next draw decode the new file.
     */
    public void refreshPattern() {
        if (checkedTab == 1) {
            String path = WallpaperUtil.resolveFilePath(CurrentUser.getUserId(), background.getPattern().hiFileId);
            if (!TextUtils.equals(path, patternPath)) {
                if (patternBitmap != null && !patternBitmap.isRecycled()) {
                    patternBitmap.recycle();
                    patternBitmap = null;
                }
            }
            patternPath = path;
        }
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Size is captured once and reused until setBounds zeroes it; the height is extended by
        // topOffset, e.g. 1080x1920 bounds with offset 100 give a 1080x2020 drawing area.
        if (boundsWidth == 0 || boundsHeight == 0) {
            boundsWidth = getBounds().width();
            boundsHeight = getBounds().height() + topOffset;
        }
        // boundsHeight equal to topOffset means the bounds themselves have zero height.
        if (boundsWidth == 0 || boundsHeight == 0 || boundsHeight == topOffset) {
            return;
        }
        // Outside bubble mode nothing of the bean is drawn, only a plain white fill.
        if (!AppearanceManager.getInstance(CurrentUser.getUserId()).isBubbleMode()) {
            Context context = ApplicationUtil.resolveContext(BaseActivity.instance);
            canvas.drawColor(context.getResources().getColor(R.color.white));
            return;
        }
        // Recorded here so the refresh methods know which layer is currently on screen.
        this.checkedTab = background.getCheckedTab();
        colorDrawable.draw(canvas);
        if (background.getCheckedTab() == 1) {
            // Decoded once per path; if the file is missing or fails to decode, only the color
            // layer shows this frame and the next draw retries.
            if (patternBitmap == null) {
                if (TextUtils.isEmpty(patternPath)) {
                    patternPath = WallpaperUtil.resolveFilePath(CurrentUser.getUserId(), background.getPattern().hiFileId);
                }
                if (WallpaperUtil.fileExists(patternPath)) {
                    patternBitmap = BitmapFactory.decodeFile(patternPath);
                }
                if (patternBitmap == null) {
                    return;
                }
                patternShader = new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            if (patternPaint == null) {
                patternPaint = new Paint();
            }

            // A solid color is used as is, a two-color gradient is first blended into one; either
            // way toPatternColor converts it, and SRC_IN keeps the pattern's alpha shape while
            // replacing its color.
            int colorStart = background.getColor().getShowStart();
            int colorEnd = background.getColor().getShowEnd();
            int targetColor;
            if (colorStart == colorEnd) {
                targetColor = ColorUtils.toPatternColor(background.getColor().getShowStart());
            } else {
                targetColor = ColorUtils.blendColors(background.getColor().getShowStart(), background.getColor().getShowEnd());
                targetColor = ColorUtils.toPatternColor(targetColor);
            }
            patternPaint.setColorFilter(new PorterDuffColorFilter(targetColor, PorterDuff.Mode.SRC_IN));

            patternPaint.setAlpha(background.getPattern().getIntensity2Alpha());

            // Rebuilt each frame so a changed scale size shows without re-decoding the bitmap.
            Matrix matrix = new Matrix();
            matrix.setScale(background.getPattern().getScaleSize(), background.getPattern().getScaleSize());
            patternShader.setLocalMatrix(matrix);

            patternPaint.setShader(patternShader);
            canvas.drawRect(0, 0, boundsWidth, boundsHeight, patternPaint);
        }
        if (background.getCheckedTab() == 2) {
            // Decoded at the measured size, and its type is recorded so refreshImage can notice a
            // type change.
            if (cachedBitmap == null) {
                cachedBitmap = background.getPictureBitmap(cachedPath, CurrentUser.getUserId(), boundsWidth, boundsHeight, false);
                cachedType = background.getPicture().getType();
            }
            if (cachedBitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            Bitmap realBitmap;
            // Type 3 works on a full-size mutable copy because the blur below edits pixels in
            // place; other types work at half size plus one, scaled back 2x by the matrix, e.g.
            // 1080x1920 becomes 541x961 drawn at 1082x1922. Bitmaps under 10 px on a side are
            // skipped.
            if (background.getPicture().getType() == 3) {
                realBitmap = cachedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                if (cachedBitmap.getWidth() < 10 || cachedBitmap.getHeight() < 10) {
                    return;
                }
                realBitmap = Bitmap.createScaledBitmap(
                        cachedBitmap,
                        cachedBitmap.getWidth() / 2 + 1,
                        cachedBitmap.getHeight() / 2 + 1,
                        true
                );
                matrix.postScale(2, 2);
            }
            if (realBitmap == null) {
                return;
            }
            // The blur runs on the working copy, so cachedBitmap stays unblurred for later frames.
            if (background.getPicture().blur > 0) {
                ImageUtilities.stackBlurBitmap(realBitmap, background.getPicture().blur);
            }
            if (background.getPicture().getType() == 3) {
                if (imageShader == null) {
                    imageShader = new BitmapShader(realBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    imagePaint.setShader(imageShader);
                }
                canvas.drawRect(0, 0, boundsWidth, boundsHeight, imagePaint);
            } else if (background.getPicture().getType() == 1) {
                // Centering uses the full cachedBitmap size because the 2x matrix restores that
                // size; e.g. an 800 px wide image in 1080 px gives x = 140.
                float imgW = cachedBitmap.getWidth(), imgH = cachedBitmap.getHeight();
                float x = 0, y = 0;
                if (imgW < boundsWidth) {
                    x = (boundsWidth - imgW) * 0.5f;
                }
                if (imgH < boundsHeight) {
                    y = (boundsHeight - imgH) * 0.5f;
                }
                matrix.postTranslate(x, y);
                canvas.drawBitmap(realBitmap, matrix, null);
            } else {
                canvas.drawBitmap(realBitmap, matrix, null);
            }
            // The working copy is allocated and released on every draw.
            if (!realBitmap.isRecycled()) {
                realBitmap.recycle();
            }
            // The shader wraps the bitmap just recycled, so the next draw builds a new one.
            imageShader = null;
        }
    }

    /**
     * The cache is kept when the type is unchanged and the cached path matches either the bean's
     * path or the path resolved from its file id. Otherwise the bitmap is recycled and the bean's
     * path is preferred, falling back to the resolved path when empty.
     */
    public void refreshImage() {
        if (checkedTab == 2) {
            String filePath = background.getPicture().getPath();
            int type = background.getPicture().getType();
            String path = WallpaperUtil.resolveFilePath(CurrentUser.getUserId(), background.getPicture().hiFileId);
            if (cachedType != type || cachedPath == null ||
                    !(TextUtils.equals(filePath, cachedPath) || TextUtils.equals(path, cachedPath))) {
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                    cachedBitmap = null;
                }
                cachedPath = background.getPicture().getPath();
                if (TextUtils.isEmpty(cachedPath)) {
                    cachedPath = path;
                }
            }
            imageShader = null;
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * The color layer gets the plain bounds, without topOffset. Unless keepCache is set, the
     * picture and the size are dropped so the next draw re-measures and decodes at the new size;
     * the tiling pattern bitmap is kept.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        LogUtils.debug("CustomBackgroundDrawable", "setBounds right:" + (right - left) + " bottom:" + (bottom - top));
        colorDrawable.setBounds(left, top, right, bottom);
        if (!keepCache) {
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
            imageShader = null;
            boundsWidth = boundsHeight = 0;
        }
    }
}
