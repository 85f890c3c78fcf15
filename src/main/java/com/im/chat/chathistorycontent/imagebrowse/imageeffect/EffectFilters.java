/*
 * Registry of the selectable effects, plus the entry point that renders all of them for one
 * bitmap. effectNames gives the display order and names, and createFilter builds a new GPU filter
 * for a key. applyAllEffects loads the bitmap into a GPUImage and starts an EffectTask on its own
 * single-thread executor, which sends back one rendered bitmap per entry.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.graphics.Bitmap;

import com.zenlenix.BaseApplication;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.GPUImage;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FilterOption10;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FilterOption2;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FilterOption3;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FilterOption6;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FilterOption8;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FilterOption9;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FrostedGlassFilter;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.FrostedGrayFilter;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.GPUFilter;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.SolarizeFilter;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.WarmerFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectFilters {

    /**
     * A LinkedHashMap keeps insertion order, so list positions 0 to 4 map to keys 0, 1, 4, 5 and
     * 7. The key picks the filter and the value is the string resource for its name.
     */
    public static final Map<Integer, Integer> effectNames = new LinkedHashMap<>();

    static {
        effectNames.put(0, R.string.filter_name_original);
        effectNames.put(1, R.string.filter_name_solarize);
        effectNames.put(4, R.string.filter_name_frosted_glass);
        effectNames.put(5, R.string.filter_name_warmer);
        effectNames.put(7, R.string.filter_name_frosted_gray);
    }

    public static void applyAllEffects(Bitmap bitmap, EffectResultListener resultListener) {
        // A null or recycled bitmap, or a null listener, returns with no callback.
        if (bitmap == null || bitmap.isRecycled() || resultListener == null) {
            return;
        }
        //Be careful, make sure only one task in this executor
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Each call gets a fresh executor, which EffectTask shuts down when it finishes, and a
        // random token that the task carries.
        String token = UUID.randomUUID().toString();
        // The GPUImage is built with the application context and holds the bitmap before the task
        // runs on the executor thread.
        GPUImage gpuImage = new GPUImage(BaseApplication.getInstance());
        gpuImage.setImage(bitmap);
        executor.submit(new EffectTask(token, resultListener, bitmap, gpuImage, executor));
    }

    /**
     * Keys without a case give null.
     */
    private static GPUFilter createFilter(int effect) {
        GPUFilter filter;
        switch (effect) {
            case 0:
                filter = new GPUFilter();
                break;
            case 1:
                filter = new SolarizeFilter();
                break;
            case 2:
                filter = new FilterOption2();
                break;
            case 3:
                filter = new FilterOption3();
                break;
            case 4:
                filter = new FrostedGlassFilter();
                break;
            case 5:
                filter = new WarmerFilter();
                break;
            case 6:
                filter = new FilterOption6();
                break;
            case 7:
                filter = new FrostedGrayFilter();
                break;
            case 8:
                filter = new FilterOption8();
                break;
            case 9:
                filter = new FilterOption9();
                break;
            case 10:
                filter = new FilterOption10();
                break;
            default:
                filter = null;
                break;
        }

        return filter;
    }

    public static GPUFilter getFilterAt(int index) {
        // index is a list position, not a key: getFilterAt(2) builds the filter for key 4, and an
        // index outside 0 to 4 throws IndexOutOfBoundsException.
        List<Integer> keys = new ArrayList<>(effectNames.keySet());
        return createFilter(keys.get(index));
    }

    public static List<ImageEffectItem> getEffectList() {
        List<ImageEffectItem> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : effectNames.entrySet()) {
            // Each call builds new filter instances, so every list carries its own filters;
            // EffectTask destroys the ones in the list it builds.
            list.add(new ImageEffectItem(entry.getValue(), createFilter(entry.getKey())));
        }
        return list;
    }



    public interface EffectResultListener {
        void onEffectReady(int index, Bitmap bitmap);
    }
}
