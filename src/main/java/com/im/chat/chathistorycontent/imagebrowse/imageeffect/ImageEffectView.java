/*
 * Lets the user pick an effect for an image. The picture is drawn on a GPU view, with a horizontal
 * strip of effect thumbnails and a seek bar for the chosen effect's strength. show3 resets the
 * controls, then a worker thread decodes the images, loads the effects, applies the first one and
 * builds thumbnails. After that it posts back to the main thread to show the image, fill the strip
 * and slide the view in. Picking a thumbnail or moving the seek bar updates the shared filter and
 * currentItem and redraws. Cancelling clears the strip, detaches the GPU view and notifies the
 * EffectCallback.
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
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditHeadView;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.GPUImageView;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter.GPUFilter;
import com.im.common.dialog.CommonDialog;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageEffectView extends RelativeLayout implements ImageEditHeadView.HeadActionListener, EffectAdapter.EffectSelectListener {

    @BindView(R.id.image_effect_root)
    RelativeLayout mRootLayout;
    @BindView(R.id.image_edit_head_view)
    ImageEditHeadView mHeadView;


    @BindView(R.id.image_effect_rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.seekBar)
    SeekBar mSeekbar;
    @BindView(R.id.image_effect_ll)
    LinearLayout mBottomLayout;

    //底层GPU效果图
    GPUImageView effectView;

    private EffectAdapter adapter;
    private List<ImageEffectItem> items;




    /**
     * Places the GPU view between the head view and the bottom layout, centred. It is built once,
     * in initGpuImageView.
     */
    private RelativeLayout.LayoutParams layoutParams;


    /**
     * Effect whose strength the seek bar controls. Its progress field keeps the last value, so
     * selecting the effect again restores the slider.
     */
    private ImageEffectItem currentItem;

    private EffectCallback callback;



    /**
     * Filter currently on the GPU view. Seek bar moves write their progress into it.
     */
    private GPUFilter filter;

    private static final int ANIM_IN = 1;
    private static final int ANIM_OUT = 2;

    /**
     * sourceBitmap and thumbnailBitmap are recycled before they are replaced, and sourceBitmap is
     * also recycled on detach.
     */
    private Bitmap sourceBitmap;
    private Bitmap thumbnailBitmap;
    private Bitmap editedBitmap;
    private String sourcePath;
    private String editedPath;
    /**
     * When true, and an edited image decoded, that image is shown instead of the source.
     */
    private boolean flag = false;


    public ImageEffectView(Context context) {
        super(context);
        initView();
    }

    public ImageEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Must run after bind, since it attaches the listener to mSeekbar.
     */
    private void initGpuImageView() {
        effectView = new GPUImageView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.image_effect_ll);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.image_edit_head_view);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Example: dragging to 70 sets the filter to 70, stores 70 on the current item and
        // redraws, so choosing that effect again later starts at 70.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (filter != null) {
                    filter.setProgress(progress);
                }
                if(currentItem != null) {
                    currentItem.progress = progress;
                }
                effectView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }


    private void initRecyclerView() {
        // Horizontal and not reversed, so the effect thumbnails run left to right in list order.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_edit_effect_layout, this, true);
        // Binding must come before the head listener and the layout manager setup, because both
        // use the bound fields.
        ButterKnife.bind(view);
        mHeadView.setListener(this);
        initRecyclerView();
    }



    /**
     * Returns false while hidden, so the caller handles back itself. Otherwise it consumes the
     * press: it asks through a dialog before discarding changes, or cancels directly.
     */
    public boolean handleBack() {
        if (getVisibility() != VISIBLE) {
            return false;
        }

        if (hasUnsavedChanges()) {
            new CommonDialog.Builder(getContext()).setMessageRes(R.string.image_edit_discard_changes)
                    .setRightButtonAction(R.string.ok, ImageEffectView.this::onDiscardConfirmed)
                    .setLeftButtonRes(R.string.cancel, ImageEffectView::onDiscardCancelled)
                    .build().show();
        } else {
            onCancelClick();
        }
        return true;
    }

    private boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Calls onResetClick and then closes the view through the normal cancel path.
     */
    private void onDiscardConfirmed(DialogInterface dialogInterface, int unused) {
        onResetClick();
        onCancelClick();
    }

    private static void onDiscardCancelled(DialogInterface dialogInterface, int unused) {

    }

    // Fits the source bitmap into 1280px on its longer side
    private Size getScaledSize() {
        // Example: 4000x3000 gives 1280x960 and 3000x4000 gives 960x1280. A 2000x2000 square takes
        // the height branch and gives 1280x1280, and 800x600 comes back unchanged.
        if (sourceBitmap == null) {
            return null;
        }
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int targetWidth = 1280;
        int targetHeight;
        if (width > height) {
            if (sourceBitmap.getWidth() > 1280) {
                targetHeight = (int) (sourceBitmap.getHeight() * (1280.0f / sourceBitmap.getWidth()));
            } else {
                targetHeight = sourceBitmap.getHeight();
                targetWidth = sourceBitmap.getWidth();
            }
        } else if (sourceBitmap.getHeight() > 1280) {
            targetWidth = (int) (sourceBitmap.getWidth() * (1280.0f / sourceBitmap.getHeight()));
            targetHeight = 1280;
        } else {
            targetHeight = sourceBitmap.getHeight();
            targetWidth = sourceBitmap.getWidth();
        }
        return new Size(targetWidth, targetHeight);
    }

    private void applyFilter(GPUFilter filter, int position) {
        // Out-of-range positions are ignored, which leaves the current filter and controls as they
        // were.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ImageEffectItem item = items.get(position);
        currentItem = item;

        // The first item is the unfiltered original, so it shows no strength slider and no OK
        // button.
        boolean isOriginal = (position == 0);
        int progress = currentItem.progress;
        // show3 calls this from its worker thread, so the view changes are posted to the main
        // thread, while the filter is set right away.
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if(isOriginal){
                    mSeekbar.setVisibility(GONE);
                    mHeadView.setOkVisibility(GONE);
                }else {
                    mSeekbar.setVisibility(VISIBLE);
                    mHeadView.setOkVisibility(VISIBLE);
                }
                mSeekbar.setProgress(progress);
            }
        });

        this.filter = filter;
        this.filter.setProgress(progress);
        effectView.setFilter(this.filter);
        effectView.requestRender();
    }

    private void adjustBottomMargin() {
        int navigationHeight = 0;

        // Only from Android 11 on does the bottom bar move up by the navigation bar height;
        // earlier versions get a zero margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            navigationHeight = BaseAndroidUtilities.getNavigationBarHeight(getContext());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        params.bottomMargin = navigationHeight;
        mBottomLayout.setLayoutParams(params);
    }

    private void resetSeekbar() {
        // Example: with a maximum of 100, the slider and every item go back to 50.
        mSeekbar.setProgress(mSeekbar.getMax() / 2);
        // currentItem is set only after applyFilter has checked items, so on the first show this
        // guard also skips the loop over an unloaded list.
        if(currentItem != null) {
            currentItem = items.get(0);
            int progress = mSeekbar.getMax() / 2;
            for (ImageEffectItem item : items) {
                item.progress = progress;
            }
        }
    }

    @Override
    public void onOkClick() {
    }

    /**
     * Needs show3 to have run first, since adapter is created there.
     */
    @Override
    public void onCancelClick() {
        adapter.setItems(new ArrayList<>());
        // Because the GPU view is removed here, show3 checks its parent before adding it again.
        mRootLayout.removeView(effectView);
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public void onResetClick() {
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(sourceBitmap!=null&&!sourceBitmap.isRecycled()){
            sourceBitmap.recycle();
        }
    }

    /**
     * Entering, the image shrinks from 130% to full size while the head and bottom bars slide in
     * from outside. Leaving, the image grows to 120% while the bars slide back out. Both last 200
     * ms, and the offsets use the bars' current heights, so the bars must already be laid out.
     */
    private void playTransition(int type) {
        AnimatorSet set = new AnimatorSet();
        if (type == ANIM_IN) {
            set.playTogether(
                    ObjectAnimator.ofFloat(effectView, "scaleX", 1.3f, 1.0f),
                    ObjectAnimator.ofFloat(effectView, "scaleY", 1.3f, 1.0f),
                    ObjectAnimator.ofFloat(mHeadView, "translationY", -mHeadView.getHeight(), 0),
                    ObjectAnimator.ofFloat(mBottomLayout, "translationY", mBottomLayout.getHeight(), 0)
            );
        } else if (type == ANIM_OUT) {
            set.playTogether(
                    ObjectAnimator.ofFloat(effectView, "scaleX", 1.0f, 1.2f),
                    ObjectAnimator.ofFloat(effectView, "scaleY", 1.0f, 1.2f),
                    ObjectAnimator.ofFloat(mHeadView, "translationY", 0, -mHeadView.getHeight()),
                    ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, mBottomLayout.getHeight())
            );
        }
        set.setDuration(200);
        set.start();
    }

    public void show3(String path,boolean flag,String editedPath, EffectCallback callback) {
        editedBitmap = null;
        // The GPU view and the seek bar listener are set up once and reused on later calls.
        if(effectView == null){
            initGpuImageView();
        }
        this.callback = callback;
        this.sourcePath = path;
        this.editedPath =editedPath;
        this.flag =flag;
        // A new adapter on each call drops the thumbnails of the previous image.
        adapter = new EffectAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mHeadView.resetControls();
        resetSeekbar();
        adjustBottomMargin();


        // Decoding and effect work run off the main thread; every view change after this point is
        // posted back.
        new Thread() {
            @Override
            public void run() {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                }
                // Both images are decoded with the same 1280 limit. The edited one is decoded only
                // when its path is set and the file exists.
                sourceBitmap = BitmapUtils2.decodeSampled(path, 1280);
                if(!TextUtils.isEmpty(ImageEffectView.this.editedPath)){
                    File file = new File(editedPath);
                    if(file.exists()){
                        editedBitmap = BitmapUtils2.decodeSampled(ImageEffectView.this.editedPath, 1280);
                    }
                }


                // If the source fails to decode, nothing is shown and the view keeps its current
                // visibility.
                if (sourceBitmap == null) {
                    return;
                }


                items = EffectFilters.getEffectList();

                // Applying item 0 selects the original and sets up the controls before the strip
                // appears.
                if (items.size() > 0 && items.get(0).filter != null) {
                    applyFilter(items.get(0).filter,0);
                }

                if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                    thumbnailBitmap.recycle();
                }
                // Thumbnails are built from the edited image whenever it decoded, at
                // a limit of 220.
                thumbnailBitmap = BitmapUtils2.decodeSampled(editedBitmap == null?path:ImageEffectView.this.editedPath, 220);
                // Results arrive per index. Each one replaces that item's thumbnail, recycling the
                // old bitmap, and refreshes only that cell; indices outside the list are ignored.
                EffectFilters.applyAllEffects(thumbnailBitmap, new EffectFilters.EffectResultListener() {
                    @Override
                    public void onEffectReady(int index, Bitmap bitmap) {
                        if (index >= 0 && index < items.size()) {
                            Bitmap old = items.get(index).thumbnail;
                            if (old != null && !old.isRecycled()) {
                                old.recycle();
                            }
                            items.get(index).thumbnail = bitmap;
                            adapter.notifyItemChanged(index);
                        }
                    }
                });


                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the edited image only when flag is set and that image decoded;
                        // otherwise it shows the source.
                        effectView.setImage(ImageEffectView.this.flag&&editedBitmap!=null?editedBitmap:sourceBitmap);
                        adapter.setItems(items);
                        // Keeps the same view from being added twice when show3 runs again before
                        // a cancel has removed it.
                        if (effectView.getParent() == null) {
                            mRootLayout.addView(effectView, layoutParams);
                        }

                        setVisibility(VISIBLE);
                        playTransition(ANIM_IN);
                    }
                });



            }
        }.start();



    }

    @Override
    public void onItemSelected(int position, ImageEffectItem item) {
        // Looks up the filter for this position in EffectFilters, then applies it with the item's
        // saved strength.
        filter = EffectFilters.getFilterAt(position);
        applyFilter(filter,position);
    }


    public void onCompleted(EditResult result) {

    }

    public void removeGpuView() {
        mRootLayout.removeView(effectView);
    }

    public interface EffectCallback {
        void onConfirmed();
        void onSaved(String imagePath, EditResult finalState);
        void onCancelled();
    }
}
