/*
 * Shows a picture under a selectable GPU filter, with a horizontal strip of filter previews and a
 * slider for filter strength. setImages decodes the source, and optionally an overlay picture, on
 * one shared background thread, applies the first filter and builds preview thumbnails. Then, on
 * the main thread, it puts the image into the GPU view and slides the bottom bar in. Picking a
 * strip item or moving the slider updates currentFilter and currentItem, which applyFilter and the
 * slider listener share. setImages must run before clearEffects or getEditResult, since it creates
 * gpuView and the adapter.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeffect;

import imageedit.EditResult;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.GPUImageView;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.GPUFilter;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEffectView extends RelativeLayout implements EffectAdapter.EffectSelectListener {
    @BindView(R.id.image_effect_root)
    RelativeLayout mRootLayout;

    @BindView(R.id.seekBar)
    SeekBar mSeekbar;

    @BindView(R.id.image_effect_rv)
    RecyclerView mRecyclerView;

    @BindView(R.id.image_effect_ll)
    LinearLayout mBottomLayout;

    /**
     * Recreated on every setImages call, with this view as its selection listener.
     */
    private EffectAdapter adapter;
    /**
     * Filled on the loader thread from EffectFilters.getEffectList; null until a load decodes a
     * picture.
     */
    private List<ImageEffectItem> items;
    private String sourcePath;
    private Bitmap sourceBitmap;
    private Bitmap thumbnailBitmap;
    /**
     * Created on the first setImages and then reused; it joins mRootLayout only when a load
     * finishes.
     */
    GPUImageView gpuView;
    /**
     * Fills the parent, sits above the bottom bar and is centered; kept so the GPU view is
     * re-added with the same rules.
     */
    private RelativeLayout.LayoutParams lp;
    private GPUFilter currentFilter;
    // Loads run one at a time so one load never recycles a bitmap another is still using.
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    /**
     * Incremented by each setImages; a finished load shows its result only if no newer call has
     * started since.
     */
    private int loadGeneration;

    /**
     * When true and the overlay decoded, the overlay picture is shown and filtered instead of the
     * source.
     */
    private boolean useOverlay = false;
    private Bitmap overlayBitmap;
    private String overlayPath;
    /**
     * Item whose progress the slider writes; null until a filter is first applied.
     */
    private ImageEffectItem currentItem;
    private static final int MODE_HIDE = 2;
    private static final int MODE_SHOW = 1;

    public PhotoEffectView(Context context) {
        super(context);
        initView();
    }

    private boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Returns true when a discard dialog was shown, and onConfirm then runs only if the user
     * presses OK; when false, nothing is shown and onConfirm is not run, so the caller goes on by
     * itself.
     */
    public boolean confirmDiscard(Runnable onConfirm) {
        if (hasUnsavedChanges()) {
            new CommonDialog.Builder(getContext())
                    .setMessageRes(R.string.image_edit_discard_changes)
                    .setRightButtonAction(R.string.ok, (dialog, which) ->
                            onDiscardConfirmed(onConfirm, dialog, which))
                    .setLeftButtonRes(R.string.cancel,
                            PhotoEffectView::doNothing)
                    .build()
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Empties the strip and detaches the GPU view before handing control back through onConfirm,
     * which may be null.
     */
    private void onDiscardConfirmed(Runnable onConfirm,
                                    DialogInterface dialog, int which) {
        clearEffects();
        if (onConfirm != null) {
            onConfirm.run();
        }
    }

    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Always centers the slider; if a filter was applied before, it also makes the first item
     * current and resets every item's stored progress to the center, e.g. a max of 100 gives 50.
     */
    private void resetProgress() {
        mSeekbar.setProgress(mSeekbar.getMax() / 2);

        if (currentItem != null) {
            currentItem = items.get(0);

            int center = mSeekbar.getMax() / 2;
            for (ImageEffectItem item : items) {
                item.progress = center;
            }
        }
    }

    /**
     * Show zooms the GPU view from 1.3 down to normal while the bottom bar rises by its own
     * height; hide zooms it to 1.2 and lowers the bar by its height. Both take 200 ms, and any
     * other mode plays an empty set.
     */
    private void animateMode(int mode) {
        AnimatorSet set = new AnimatorSet();

        if (mode == MODE_SHOW) {
            set.playTogether(
                    ObjectAnimator.ofFloat(gpuView, "scaleX", 1.3f, 1f),
                    ObjectAnimator.ofFloat(gpuView, "scaleY", 1.3f, 1f),
                    ObjectAnimator.ofFloat(mBottomLayout, "translationY",
                            mBottomLayout.getHeight(), 0f)
            );
        } else if (mode == MODE_HIDE) {
            set.playTogether(
                    ObjectAnimator.ofFloat(gpuView, "scaleX", 1f, 1.2f),
                    ObjectAnimator.ofFloat(gpuView, "scaleY", 1f, 1.2f),
                    ObjectAnimator.ofFloat(mBottomLayout, "translationY",
                            0f, mBottomLayout.getHeight())
            );
        }
        set.setDuration(200);
        set.start();
    }

    /**
     * Out-of-range indexes are ignored; otherwise the item becomes current and its stored progress
     * goes to both the filter and the slider. The slider change is posted to the main thread
     * because this method also runs on the loader thread; the slider is hidden for index 0 and
     * shown for the others.
     */
    private void applyFilter(GPUFilter filter, final int index) {
        if (index < 0 || index >= items.size()) return;
        ImageEffectItem effectItem = items.get(index);
        currentItem = effectItem;
        final boolean isFirst = index == 0;
        final int progress = effectItem.progress;
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    mSeekbar.setVisibility(GONE);
                } else {
                    mSeekbar.setVisibility(VISIBLE);
                }
                mSeekbar.setProgress(progress);
            }
        });
        // The filter, its progress and the render request are set on the calling thread, not in
        // the posted runnable.
        currentFilter = filter;
        currentFilter.setProgress(progress);
        gpuView.setFilter(currentFilter);
        gpuView.requestRender();
    }

    /**
     * On Android 11 (API 30) and later the bottom bar is lifted by the navigation bar height; on
     * older versions the margin is reset to zero.
     */
    private void adjustBottomMargin() {
        int extra = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            extra = BaseAndroidUtilities.getNavigationBarHeight(getContext());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        params.bottomMargin = extra;
        mBottomLayout.setLayoutParams(params);
    };

    /**
     * Scales the longer side down to 1280 and keeps the aspect ratio, truncating the other side;
     * pictures with a longer side of 1280 or less keep their size. Example: 4000x3000 gives
     * 1280x960, and 1000x3000 gives 426x1280. Returns null before a source is decoded.
     */
    private Size computeTargetSize() {
        if (sourceBitmap == null) {
            return null;
        }
        int width1280 = 1280;
        int outWidth, outHeight;
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            if (sourceBitmap.getWidth() > width1280) {
                outWidth = width1280;
                outHeight = (int) (sourceBitmap.getHeight() * ((float) width1280 / sourceBitmap.getWidth()));
            } else {
                outWidth = sourceBitmap.getWidth();
                outHeight = sourceBitmap.getHeight();
            }
        } else {
            if (sourceBitmap.getHeight() > width1280) {
                outHeight = width1280;
                outWidth = (int) (sourceBitmap.getWidth() * ((float) width1280 / sourceBitmap.getHeight()));
            } else {
                outWidth = sourceBitmap.getWidth();
                outHeight = sourceBitmap.getHeight();
            }
        }
        return new Size(outWidth, outHeight);
    }

    /**
     * The layout is inflated into this view and the fields are bound before the strip's layout
     * manager is set, since that step uses mRecyclerView.
     */
    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.photo_effect_layout, this, true);
        ButterKnife.bind(rootView);
        initRecyclerView();
    }

    /**
     * The slider listener is attached here rather than in initView, so slider moves take effect
     * only after the first setImages.
     */
    private void initGpuView() {
        gpuView = new GPUImageView(getContext());
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.image_effect_ll);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move updates the filter strength and stores it on the current item, so
                // applyFilter restores that value when the item is picked again.
                if (currentFilter != null) {
                    currentFilter.setProgress(progress);//滤镜程度
                }
                if (currentItem != null) {
                    currentItem.progress = progress;
                }
                gpuView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * setImages re-adds the detached view when its next load finishes.
     */
    public void removeGpuView(){
        mRootLayout.removeView(gpuView);
    }

    /**
     * Resets per-load state on the calling thread, then decodes on LOADER. original is the main
     * picture path; thumb is an overlay path, shown instead when isThumb is true and it decodes.
     */
    public void setImages(String original, boolean isThumb, String thumb) {
        overlayBitmap = null;
        if (gpuView == null) {
            initGpuView();
        }
        sourcePath = original;

        overlayPath = thumb;
        useOverlay = isThumb;
        adapter = new EffectAdapter(this);
        mRecyclerView.setAdapter(adapter);
        resetProgress();
        adjustBottomMargin();
        // This call's generation is captured so the main-thread step can drop the result once a
        // newer setImages has started.
        final int generation = ++loadGeneration;

        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // The previous source is recycled before the new decode replaces it.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }
                sourceBitmap = BitmapUtils2.decodeSampled(original, 1280);

                // The overlay is decoded only when a path was given and the file exists; otherwise
                // overlayBitmap stays null from the reset above and the source is shown.
                if (!TextUtils.isEmpty(overlayPath)) {
                    File overlay = new File(thumb);
                    if (overlay.exists()) {
                        overlayBitmap = BitmapUtils2.decodeSampled(overlayPath, 1280);
                    }

                }
                // A failed source decode ends the load here, so nothing is shown and the previous
                // picture stays in place.
                if (sourceBitmap == null) {
                    return;
                }
                // applyFilter runs on this thread and posts only its slider update to the main
                // thread.
                items = EffectFilters.getEffectList();
                if (items.size() > 0 && items.get(0).filter != null) {
                    applyFilter(items.get(0).filter, 0);
                }

                if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                    thumbnailBitmap.recycle();
                }
                // Previews come from a small decode of whichever picture will be displayed, so the
                // strip matches the main view.
                thumbnailBitmap = BitmapUtils2.decodeSampled(useOverlay && overlayBitmap != null ? overlayPath : original, 220);
                //底部预览滤镜缩略图
                EffectFilters.applyAllEffects(thumbnailBitmap, new EffectFilters.EffectResultListener() {
                    @Override
                    public void onEffectReady(int index, Bitmap resultBitmap) {
                        // Results for indexes outside the list are dropped; otherwise the old
                        // thumbnail is recycled and replaced before that row redraws.
                        if (index < 0 || index >= items.size()) return;
                        Bitmap old = items.get(index).thumbnail;
                        if (old != null && !old.isRecycled()) {
                            old.recycle();
                        }
                        items.get(index).thumbnail = resultBitmap;
                        adapter.notifyItemChanged(index);
                    }
                });

                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        gpuView.setImage((useOverlay && overlayBitmap != null) ? overlayBitmap : sourceBitmap);
                        adapter.setItems(items);
                        // The view is added only while it has no parent, so repeated loads reuse
                        // it in place.
                        if (gpuView.getParent() == null) {
                            mRootLayout.addView(gpuView, lp);
                        }
                        setVisibility(VISIBLE);
                        animateMode(MODE_SHOW);
                    }
                });
            }
        });
    }

    public void onEditSaved(EditResult result) {
    }

    /**
     * Empties the strip and detaches the GPU view; adapter must already exist from setImages.
     */
    public void clearEffects() {
        adapter.setItems(new ArrayList<ImageEffectItem>());
        mRootLayout.removeView(gpuView);
    }

    /**
     * The filter is looked up by position in EffectFilters, not taken from item, and applyFilter
     * reads the progress from items at that position.
     */
    @Override
    public void onItemSelected(int position, ImageEffectItem item) {
        currentFilter = EffectFilters.getFilterAt(position);
        applyFilter(currentFilter, position);
    }

    /**
     * With the overlay in use the roles swap: the overlay path and bitmap become the edited source
     * and the main picture is passed as the original, and otherwise the reverse. The output folder
     * comes from FilePathUtils for the current user. The strip is emptied and the controls slide
     * out on the UI thread after the result is built.
     */
    public EditResult getEditResult() {
        String useSrc = useOverlay ? overlayPath : sourcePath;
        String originalSrc = useOverlay ? sourcePath : overlayPath;
        Bitmap useSrcBitmap = useOverlay ? overlayBitmap : sourceBitmap;
        Bitmap originalSrcBitmap = useOverlay ? sourceBitmap : overlayBitmap;
        EditResult result = gpuView.buildEditResult(useSrc, useSrcBitmap, useOverlay, originalSrc, originalSrcBitmap, FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId()));
        BaseAndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(new ArrayList<ImageEffectItem>());
                animateMode(MODE_HIDE);
            }
        });
        return result;
    }



    /**
     * Each constructor inflates and binds the layout the same way.
     */
    public PhotoEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Frees the decoded source when the view leaves the window; the isRecycled checks elsewhere
     * keep it from being recycled twice.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Callbacks for loading state, readiness, a finished result with its path, and cancellation.
     */
    public interface PhotoEffectListener {
        void onPrepared();

        void onResult(String path, EditResult result);

        void onLoading(boolean isLoading);

        void onCancelled();
    }
}
