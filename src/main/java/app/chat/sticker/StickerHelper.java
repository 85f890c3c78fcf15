/*
 * Fits sticker image sizes between a minimum short side and a maximum long side, picks a day or
 * night loading placeholder, and copies sticker pack fields into a database row or into another
 * pack model. fitSize hands computeFitSize the shorter side first and swaps the result back, so
 * orientation does not matter.
 */
package app.chat.sticker;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.StickerPacket;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class StickerHelper {

   public static Pair2<Integer, Integer> fitSize(int w, int h, int minWidth, int maxHeight) {
      int tw, th;
      if (w > 0 && h > 0) {
         if (w <= h) {
            Pair2<Integer, Integer> size = computeFitSize(w, h, minWidth, maxHeight);
            tw = size.first;
            th = size.second;
         } else {
            Pair2<Integer, Integer> size = computeFitSize(h, w, minWidth, maxHeight);
            tw = size.second;
            th = size.first;
         }
      } else {
         // Zero or negative dimensions fall back to a minWidth square.
         tw = minWidth;
         th = minWidth;
      }
      return new Pair2<>(tw, th);
   }

   // w is the shorter side, h the longer one
   private static Pair2<Integer, Integer> computeFitSize(int w, int h, int minWidth, int maxHeight) {
      if (w <= maxHeight) {
         if (h >= minWidth) {
            if (w < minWidth && h <= maxHeight) {
               // With minWidth 100 and maxHeight 300, 50x100 scales to 100x200; 20x200 would reach
               // 1000, so the else branch gives 30x300 instead.
               float scaledHeight = minWidth * 1.0f / w * h;
               if (scaledHeight <= maxHeight) {
                  h = (int) scaledHeight;
                  w = minWidth;
               } else {
                  float f = maxHeight * 1.0f / h * w;
                  w = (int) f;
                  h = maxHeight;
               }
            } else if (w < minWidth || h <= maxHeight) {
               // When the short side is too small and the long side too large, both are clamped
               // and the ratio is not kept; when both already fit, the size stays as it is.
               if (w < minWidth && h > maxHeight) {
                  w = minWidth;
                  h = maxHeight;
               }
            } else {
               // Shrinks so the long side equals maxHeight only if the short side stays at least
               // minWidth; otherwise the size is returned unchanged.
               float f = w * (maxHeight * 1.0f / h);
               if (f >= minWidth) {
                  w = (int) f;
                  h = maxHeight;
               }
            }
         } else {
            // Both sides are below minWidth: the short side is set to minWidth and the long side
            // is scaled but capped at maxHeight.
            float f = h * (minWidth * 1.0f / w);
            h = (int) (f > maxHeight ? maxHeight : f);
            w = minWidth;
         }
      } else {
         // The long side is set to maxHeight and the short side is scaled but floored at minWidth.
         float f = maxHeight * 1.0f / h * w;
         w = (int) (f < minWidth ? minWidth : f);
         h = maxHeight;
      }
      return new Pair2<>(w, h);
   }

   @DrawableRes
   public static int getLoadingPlaceholder() {
      // Falls back to the application context when no activity instance is set.
      Context context = BaseActivity.instance;
      if (context == null) {
         context = ApplicationUtil.getContext();
      }
      if (!SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(context.getResources())) {
         return R.drawable.sticker_load_default;
      } else {
         return R.drawable.sticker_load_default_night;
      }
   }

   public static void copyStickerToRow(StickerPacket dbBean, StickerPackInfo netBean) {
      // No-op when either bean is null; info is kept when the pack has no cover.
      if (dbBean != null && netBean != null) {
         dbBean.setCoverUrl(netBean.getName());
         dbBean.setAuthor(netBean.getDesc());
         if (netBean.getCover() != null) {
            dbBean.setInfo(netBean.getCover().toRowSticker());
         }
      }
   }

   public static void copyStickerFields(StickerPackInfo older, StickerPackInfo newer) {
      if (older != null && newer != null) {
         older.setName(newer.getName());
         older.setDesc(newer.getDesc());
         older.setPending(newer.isPending());
         older.setStickers(newer.getStickers());
      }
   }
}
