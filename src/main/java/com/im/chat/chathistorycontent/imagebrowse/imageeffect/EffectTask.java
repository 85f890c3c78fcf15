/*
 * Runs on the executor from applyAllEffects and renders each effect in a freshly built effect list
 * through the shared GPUImage, one after another. Index 0 is posted via ApplicationUtil.runOnMain
 * as the untouched source, through EffectResultDispatcher. Each later index is filtered and posted
 * the same way, with the same index as its place in the list. Afterwards the GPU image and the
 * filters of the entries after index 0 are released, and the executor is shut down.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import android.graphics.Bitmap;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.GPUImage;

import java.util.List;
import java.util.concurrent.ExecutorService;

class EffectTask implements Runnable {
    final String token;
    final EffectFilters.EffectResultListener listener;
    final Bitmap bitmap;
    final GPUImage gpuImage;
    final ExecutorService executor;

    EffectTask(String token, EffectFilters.EffectResultListener listener, Bitmap bitmap, GPUImage gpuImage, ExecutorService executor) {
        this.token = token;
        this.listener = listener;
        this.bitmap = bitmap;
        this.gpuImage = gpuImage;
        this.executor = executor;
    }

    @Override
    public void run() {
        final String snapshot = token;
        List<ImageEffectItem> list = EffectFilters.getEffectList();
        if(token.equalsIgnoreCase(snapshot)){
            //default not apply any effect
            ApplicationUtil.runOnMain(new EffectResultDispatcher(this));
        }
        // A filter that throws is logged and skipped, so that index never gets a callback while
        // the remaining ones still do.
        for (int i=1;i<list.size();++i) {
            try {
                ImageEffectItem effectItem = list.get(i);
                gpuImage.setFilter(effectItem.filter);
                // setFilter and getBitmapWithFilterApplied run in turn on this one thread, so each
                // result carries only the filter set just before it.
                final Bitmap result = gpuImage.getBitmapWithFilterApplied();
                if (listener != null) {
                    final int index = i;
                    ApplicationUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if(token.equalsIgnoreCase(snapshot)) {
                                listener.onEffectReady(index, result);
                            } else if (result != null && !result.isRecycled()) {
                                result.recycle();
                            }

                        }
                    });
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        gpuImage.deleteImage();
        //release the filters once all effects are rendered
        for (int j=1;j<list.size();++j) {
            ImageEffectItem item = list.get(j);
            if (item != null && item.filter != null) {
                item.filter.destroy();
            }
        }
        // Shutting down here ends the executor that applyAllEffects created for this single task.
        executor.shutdownNow();
    }
}
