/*
 * Hosts a full-screen image editor that opens one of three tools (crop, filter or effect) over a
 * main bitmap and an optional second bitmap, animates the tool in and out, and saves the edited
 * result. A caller goes through open, or openOnMainThread from other threads. open stores the
 * images, builds the tool view on first use and calls enterMode. The header's OK, reset and cancel
 * buttons come back through the HeadActionListener methods, and OK runs saveEdits on the SAVE_TAG
 * queue, which writes edited bitmaps to disk, reports an EditResult and hides the editor. The mode
 * and animator fields are shared state: open refuses to start while an animation runs or the same
 * mode is already open, and hideEditor's end callback removes the tool view and resets mode to
 * MODE_NONE.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageeditviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.SettingsManager;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.PhotoCropView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.filter.PhotoFilterView;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.PhotoEffectView;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageFileHelper;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.common.activity.BaseUI;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;

import imageedit.EditResult;

/**
 * Listens to its own header view, because init registers it, so the header's buttons drive
 * onOkClick, onResetClick and onCancelClick.
 */
public class ImageEditRootView extends RelativeLayout implements ImageEditHeadView.HeadActionListener {
    /**
     * Mode values: MODE_NONE means no tool is shown, and each of the other three selects which
     * tool view, animation and layout insets apply.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_CROP = 1;
    public static final int MODE_FILTER = 2;
    public static final int MODE_EFFECT = 3;
    /**
     * Header height in pixels; the header slides from this offset to 0 to show and back to it to
     * hide.
     */
    public static final int HEAD_HEIGHT = BaseAndroidUtilities.dp(48);
    /**
     * Queue name used by saveEdits; the static block registers it with SettingsManager, with the
     * value 1, before any save can run.
     */
    private static final String SAVE_TAG = "IMAGE_EDIT_SAVE_IMAGE_TAG";

    /**
     * volatile because SaveWorker.run reads it on whatever thread SettingsManager runs it, while
     * UI code sets it.
     */
    private volatile int mode = MODE_NONE;
    /**
     * Main image and its file path; after a successful save both point at the newly written copy.
     */
    private Bitmap editBitmap;
    private String editBitmapPath;
    /**
     * Optional second image, passed to every tool and saved separately from the main one with its
     * own path and format.
     */
    private Bitmap secondBitmap;
    private String secondBitmapPath;
    private int sourceIndex;
    /**
     * Tool views are created by open on first use and set back to null when hideEditor's animation
     * ends, so the next open builds a fresh one.
     */
    private PhotoCropView cropView;
    private PhotoFilterView filterView;
    private PhotoEffectView effectView;
    private FrameLayout frameLayout;
    /**
     * Non-null from the start of an enter or exit animation until its end callback clears it; open
     * returns early while it is set.
     */
    private AnimatorSet animator;
    /**
     * Written by the crop delegate from onTransformChanged's angle and px when the transform is
     * not mirrored.
     */
    private float cropX;
    private float cropY;
    /**
     * Transition scale and offsets computed when entering and leaving a mode; they are put back to
     * 1 and 0 whenever a mode is set or cleared.
     */
    private float scale;
    private float offsetX;
    private float offsetY;
    private long startTime;
    private boolean needsRedraw;
    /**
     * Folder for saved edits. open overwrites it with the per-user, per-chat cache folder, and
     * saveEdits falls back to the user's image folder if it is empty.
     */
    private String imageSavePath;
    /**
     * Crop zoom taken from onTransformChanged's py; 1.0 means unzoomed and is restored on every
     * mode change.
     */
    private float zoom = 1.0f;
    private EditCallback listener;
    /**
     * Set from open's hasSecond and handed to the crop view along with the second image.
     */
    private volatile boolean useSecondary = false;

    /**
     * Filled by ButterKnife in init; this header is slid in and out together with each tool.
     */
    @BindView(R.id.image_edit_head_view)
    ImageEditHeadView mImageEditHeaderView;

    /**
     * Parent of the crop and filter views. The effect view goes into this container's parent
     * instead.
     */
    @BindView(R.id.image_edit_container)
    RelativeLayout mContainer;

    static {
        SettingsManager.registerQueue(SAVE_TAG, 1);
    }

    /**
     * Each constructor ends in init, so the layout is inflated and the header listener set however
     * the view is created.
     */
    public ImageEditRootView(Context context) {
        super(context);
        init();
    }

    public ImageEditRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageEditRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * open always replaces this value with the cache folder, so a path set here lasts only until
     * the next open.
     */
    public void setImageSavePath(String filePath) {
        this.imageSavePath = filePath;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /**
     * Animates the current tool out over 200 ms. When it ends, it hides this view, detaches and
     * drops the tool view, resets mode and the transform fields, and calls onEditFinished. It must
     * run while mode still names the open tool, since both the animation choice and the cleanup
     * branch on it.
     */
    private void hideEditor() {

        //设置动画开始位置和放大的比例
        if (editBitmap != null) {
            int bitmapWidth = editBitmap.getWidth();
            int bitmapHeight = editBitmap.getHeight();

            float renderWidth = bitmapWidth;
            float renderHeight = bitmapHeight;
            float maxWidth = getContainerViewWidth();
            float maxHeight = getContainerViewHeight();

            float scaledWidth = maxWidth / renderWidth;
            float scaledHeight = maxHeight / renderHeight;

            // The full-screen size (MODE_NONE) is used here, while scaledWidth and scaledHeight
            // above use the current mode's area.
            int availableWidth = getAvailableWidth(MODE_NONE);
            int availableHeight = getAvailableHeight(MODE_NONE);
            float cWidth = availableWidth / renderWidth;
            float cHeight = availableHeight / renderHeight;

            float editScale;

            if (cWidth > cHeight) {
                editScale = cHeight;
            } else {
                editScale = cWidth;
            }
            // Gives the full-screen fit scale divided by the current mode's fit scale. Example: a
            // 1000x1000 bitmap, a mode area of 900x1200 and a full area of 1080x2000 give
            // min(1.08, 2.0) = 1.08 and min(0.9, 1.2) = 0.9, so scale = 1.08 / 0.9 = 1.2.
            editScale /= (scaledWidth > scaledHeight ? scaledHeight : scaledWidth);
            scale = editScale;

            offsetX = 0;

            // Each tool has its own vertical shift, and then half the status bar height is taken
            // off. In MODE_NONE, offsetY keeps its previous value before the subtraction.
            if (mode == MODE_CROP) {
                offsetY = BaseAndroidUtilities.dp(58);
            } else if (mode == MODE_FILTER) {
                offsetY = BaseAndroidUtilities.dp(44);
            } else if (mode == MODE_EFFECT) {
                offsetY = BaseAndroidUtilities.dp(92);
            }
            offsetY -= StatusBarUtil.getStatusBarHeight(MyApplication.getInstance4()) / 2;

            startTime = System.currentTimeMillis();
            needsRedraw = true;
        }

        animator = new AnimatorSet();
        if (mode == MODE_CROP) {
            animator.playTogether(
                    ObjectAnimator.ofFloat(mImageEditHeaderView, "translationY", HEAD_HEIGHT),
                    ObjectAnimator.ofFloat(cropView, "alpha", 0.0f));
        } else if (mode == MODE_FILTER) {
            // The filter view is released before its tool strip slides down by dp(186), the same
            // distance it starts from when entering.
            filterView.release();
            animator.playTogether(
                    ObjectAnimator.ofFloat(mImageEditHeaderView, "translationY", HEAD_HEIGHT),
                    ObjectAnimator.ofFloat(filterView.getToolsView(), "translationY", BaseAndroidUtilities.dp(186)));
        } else if (mode == MODE_EFFECT) {
            effectView.clearEffects();
            animator.playTogether(
                    ObjectAnimator.ofFloat(mImageEditHeaderView, "translationY", HEAD_HEIGHT));
        }

        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The callback reads mode before resetting it, so the right tool view is removed.
                // The effect view was added to mContainer's parent, so it is removed from there.
                ImageEditRootView.this.setVisibility(GONE);

                if (mode == MODE_CROP) {
                    mContainer.removeView(cropView);
                    cropView = null;
                } else if (mode == MODE_FILTER) {
                    mContainer.removeView(filterView);
                    filterView = null;
                } else if (mode == MODE_EFFECT) {
                    ((RelativeLayout) mContainer.getParent()).removeView(effectView);
                    effectView = null;
                }
                // Clearing animator lets open accept the next request.
                animator = null;
                mode = MODE_NONE;
                scale = 1.0f;
                offsetX = 0;
                offsetY = 0;
                zoom = 1.0f;

                if (listener != null) {
                    listener.onEditFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Screen height left for the image in a mode: the real screen height, plus the status bar for
     * MODE_NONE, minus dp(144) for crop, dp(48) plus the action bar for filter, or dp(170) for
     * effect. Any other value returns the plain real screen height.
     */
    private int getAvailableHeight(int mode) {
        int height = StatusBarUtil.getRealScreenHeight(MyApplication.getInstance4());
        if (mode == MODE_NONE) {
            height += StatusBarUtil.getStatusBarHeight(MyApplication.getInstance4());
        }
        if (mode == MODE_CROP) {
            height -= BaseAndroidUtilities.dp(144);
        } else if (mode == MODE_FILTER) {
            height -= BaseAndroidUtilities.dp(48) + StatusBarUtil.getActionBarHeight(MyApplication.getInstance4());
        } else if (mode == MODE_EFFECT) {
            height -= BaseAndroidUtilities.dp(170);
        }
        return height;
    }

    /**
     * Container width, minus dp(28) for every mode except MODE_NONE and MODE_FILTER. getWidth is 0
     * until the container has been laid out.
     */
    private int getAvailableWidth(int mode) {
        int width = mContainer.getWidth();
        if (!(mode == MODE_NONE || mode == MODE_FILTER)) {
            width -= BaseAndroidUtilities.dp(28);
        }
        return width;
    }

    /**
     * Maps a rotation in degrees to an ExifInterface constant. Only exactly 90, 180 and 270 match;
     * anything else, including 0, 360 or negatives, gives ORIENTATION_NORMAL.
     */
    private int getExifOrientation(int orientation) {
        int result = ExifInterface.ORIENTATION_NORMAL;
        switch (orientation) {
            case 90:
                result = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                result = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                result = ExifInterface.ORIENTATION_ROTATE_270;
                break;
        }
        return result;
    }

    /**
     * End of the enter animation: commits the mode, clears animator so open can run again,
     * restores the identity transform, and calls the crop view's onShown.
     */
    private void resetMode(int targetMode) {
        animator = null;
        mode = targetMode;
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
        zoom = 1.0f;

        if (targetMode == MODE_CROP) {
            cropView.onShown();
        }
    }

    /**
     * Runs when the enter animation starts, so the tool and header are visible while they fade or
     * slide in. open adds the crop view as GONE, so without this it would stay hidden.
     */
    private void prepareMode(int targetMode) {
        setVisibility(VISIBLE);
        switch (targetMode) {
            case MODE_CROP:
                cropView.setVisibility(VISIBLE);
                mImageEditHeaderView.setVisibility(VISIBLE);
                break;
            case MODE_FILTER:
                filterView.setVisibility(VISIBLE);
                mImageEditHeaderView.setVisibility(VISIBLE);
                break;
            case MODE_EFFECT:
                effectView.setVisibility(VISIBLE);
                mImageEditHeaderView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_edit_root_layout, this, true);
        // inflate with attachToRoot true returns this view itself, so binding it fills this view's
        // @BindView fields, which open and the animations rely on.
        ButterKnife.bind(view);
        mImageEditHeaderView.setListener(this);
    }

    /**
     * Notifies the listener, computes the entry scale and offset, then over 200 ms animates the
     * header from HEAD_HEIGHT to 0 together with the tool's own entry. prepareMode runs at the
     * start and resetMode at the end.
     */
    private void enterMode(final int targetMode) {
        if (listener != null) {
            listener.onModeEntered(targetMode);
        }
        if (editBitmap != null) {
            // Mode is set before measuring, so getContainerViewWidth and getContainerViewHeight
            // below size for the target mode.
            mode = targetMode;

            if (targetMode == MODE_CROP) {
                cropView.setBitmap(editBitmap, editBitmapPath, useSecondary, secondBitmap, secondBitmapPath, 0, true);
            }

            float maxScale;
            int bitmapWidth = editBitmap.getWidth();
            int bitmapHeight = editBitmap.getHeight();
            float renderWidth = bitmapWidth;
            float renderHeight = bitmapHeight;
            float maxWidth = getContainerViewWidth();
            float maxHeight = getContainerViewHeight();
            float scaleX = maxWidth / renderWidth;
            float scaleY = maxHeight / renderHeight;
            // The available area is always measured for MODE_CROP, whatever the target. For crop,
            // both sizes therefore match and this.scale comes out as 1.
            int availableWidth = getAvailableWidth(MODE_CROP);
            int availableHeight = getAvailableHeight(MODE_CROP);
            float scale = availableWidth / renderWidth;
            float scale2 = availableHeight / renderHeight;
            maxScale = scaleX > scaleY ? scaleY : scaleX;
            scale = scale > scale2 ? scale2 : scale;

            this.scale = scale / maxScale;
            offsetX = 0;
            // Upward shift of dp(56), reduced by half the status bar height.
            offsetY = -BaseAndroidUtilities.dp(56) + (StatusBarUtil.getStatusBarHeight(MyApplication.getInstance4()) / 2);
            startTime = System.currentTimeMillis();
            needsRedraw = true;
        }

        animator = new AnimatorSet();
        switch (targetMode) {
            case MODE_CROP:
                animator.playTogether(
                        ObjectAnimator.ofFloat(mImageEditHeaderView, "translationY", HEAD_HEIGHT, 0),
                        ObjectAnimator.ofFloat(cropView, "alpha", 0.0f, 1.0f));
                break;
            case MODE_FILTER:
                animator.playTogether(
                        ObjectAnimator.ofFloat(mImageEditHeaderView, "translationY", HEAD_HEIGHT, 0),
                        ObjectAnimator.ofFloat(filterView.getToolsView(), "translationY", BaseAndroidUtilities.dp(186), 0));
                break;
            case MODE_EFFECT:
                animator.playTogether(
                        ObjectAnimator.ofFloat(mImageEditHeaderView, "translationY", HEAD_HEIGHT, 0));
                break;
        }

        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetMode(targetMode);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                prepareMode(targetMode);
            }
        });
        animator.start();
    }

    /**
     * Starts editing in targetMode. It returns at once if that mode is already active, the bitmap
     * is null, or an animation is running. Otherwise it records the images and index, resets the
     * header controls, prepares the tool view and calls enterMode. An unknown targetMode stores
     * the images but shows nothing.
     */
    public void open(final Bitmap bitmap, final String path, final boolean hasSecond, final Bitmap secondBitmap, final String secondPath, final int index, final int targetMode) {
        if (mode == targetMode || bitmap == null || animator != null) {
            return;
        }
        // Replaces any path given through setImageSavePath with the cache folder for the current
        // user and chat.
        imageSavePath = ImageFileHelper.getImageCacheDir(CurrentUser.getUserId(), BaseUI.getCurrentChatId());
        editBitmap = bitmap;
        editBitmapPath = path;
        sourceIndex = index;
        this.secondBitmap = secondBitmap;
        secondBitmapPath = secondPath;
        useSecondary = hasSecond;
        if (mImageEditHeaderView != null) {
            mImageEditHeaderView.resetControls();
        }

        if (useSecondary) {
            Bitmap realBitmap = this.secondBitmap;
        }
        switch (targetMode) {
            case MODE_CROP:
                // The crop view and its delegate are built once and reused until hideEditor's
                // cleanup sets cropView to null. The view starts GONE and prepareMode shows it.
                if (cropView == null) {
                    cropView = new PhotoCropView(getContext());
                    cropView.setVisibility(GONE);
                    mContainer.addView(cropView, LayoutParamsFactory.createSizeGravityWithMargins(-1, -1.0f, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));
                    cropView.setDelegate(new PhotoCropView.CropDelegate() {
                        @Override
                        public Bitmap getBitmap() {
                            return bitmap;
                        }

                        @Override
                        public void onTransformChanged(float angle, float px, float py, boolean mirror) {
                            // Mirrored transforms are ignored; otherwise angle, px and py are
                            // stored in cropX, cropY and zoom.
                            if (!mirror) {
                                cropX = angle;
                                cropY = px;
                                zoom = py;
                            }
                        }

                        @Override
                        public Bitmap getSecondBitmap() {
                            return ImageEditRootView.this.secondBitmap;
                        }

                        @Override
                        public void onChange(boolean reset) {
                            // The reset button is shown only while the crop view reports changes.
                            int dx = cropView.hasChanges() ? View.VISIBLE : View.GONE;
                            mImageEditHeaderView.setResetVisibility(dx);
                        }
                    });
                }
                cropView.prepare();
                enterMode(MODE_CROP);
                break;
            case MODE_FILTER:
                if (filterView == null) {
                    filterView = new PhotoFilterView(getContext(), mImageEditHeaderView, bitmap, secondBitmap, hasSecond, 0, null);
                    filterView.setBackgroundResource(R.color.black_final);
                    mContainer.addView(filterView, LayoutParamsFactory.createSize(-1, -1.0f));
                    // The tool strip starts dp(186) down, matching the start value of enterMode's
                    // slide-in.
                    filterView.getToolsView().setTranslationY(BaseAndroidUtilities.dp(186));
                }

                filterView.show2();
                enterMode(MODE_FILTER);
                break;
            case MODE_EFFECT:
                // The effect view is placed in mContainer's parent, below the header, rather than
                // inside the container.
                if (effectView == null) {
                    effectView = new PhotoEffectView(getContext());
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp1.addRule(RelativeLayout.BELOW, R.id.image_edit_head_view);
                    ((RelativeLayout) mContainer.getParent()).addView(effectView, lp1);
                }
                // Unlike crop and filter, the effect view is given file paths rather than bitmaps.
                effectView.setImages(path, hasSecond, secondPath);
                enterMode(MODE_EFFECT);
                break;
            default:
                break;
        }
    }

    /**
     * Each tool's confirmDiscard receives onCancelClick as its callback. When it returns false, or
     * no tool matches the mode, onCancelClick runs immediately. The result is confirmDiscard's
     * answer, or false when nothing matched.
     */
    public boolean handleBackPress() {
        boolean ret = false;
        Runnable cancelRunnable = this::onCancelClick;
        if (mode == MODE_CROP && cropView != null) {
            ret = cropView.confirmDiscard(cancelRunnable);
        } else if (mode == MODE_EFFECT && effectView != null) {
            ret = effectView.confirmDiscard(cancelRunnable);
        } else if (mode == MODE_FILTER && filterView != null) {
            ret = filterView.confirmDiscard(cancelRunnable);
        }
        if (!ret) {
            onCancelClick();
        }
        return ret;
    }

    /**
     * On the main thread, open is called directly. From any other thread the call is posted, so
     * open runs later and its early-return checks see the state at that time.
     */
    public void openOnMainThread(final Bitmap bitmap, final String path, final boolean hasSecond, final Bitmap second, final String secondPath, final int index, final int targetMode) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            open(bitmap, path, hasSecond, second, secondPath, index, targetMode);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    open(bitmap, path, hasSecond, second, secondPath, index, targetMode);
                }
            });
        }
    }

    @Override
    public void onOkClick() {
        saveEdits();
    }

    @Override
    public void onResetClick() {
        // Only crop and filter have a reset; in effect mode or with no mode the click does
        // nothing.
        switch (mode) {
            case MODE_CROP: {
                if (cropView != null) {
                    cropView.reset();
                }
            }
            break;
            case MODE_FILTER: {
                if (filterView != null) {
                    filterView.reset();
                }
            }
            break;
        }
    }

    @Override
    public void onCancelClick() {
        // In MODE_CROP, cropView must exist here, because cancel is called on it before the exit
        // animation.
        if (mode == MODE_CROP) {
            cropView.cancel();
        }
        hideEditor();
    }

    /**
     * Takes the current tool's EditResult through a SaveWorker queued under SAVE_TAG. Each edited
     * bitmap that has no path yet is written to a new UUID-named file. onResult then passes the
     * result to the listener and hides the editor.
     */
    private void saveEdits() {
        class SaveWorker extends SettingsManager.TaskCallback {
            SaveWorker() {
                super(null);
            }

            @Override
            public void onInterrupted(Object param) {
            }

            @Override
            public void onResult(Object pd) {
                if (listener != null) {
                    listener.onEditApplied((EditResult) pd);
                }
                hideEditor();
            }

            @Override
            public Object run(Object pd) throws InterruptedException {
                EditResult result = new EditResult();
                // With no mode, result stays a fresh EditResult. A tool may return null, in which
                // case nothing is written and null reaches onEditApplied.
                if (mode == MODE_CROP) {
                    result = cropView.getEditResult();
                } else if (mode == MODE_FILTER) {
                    result = filterView.getEditResult();
                } else if (mode == MODE_EFFECT) {
                    result = effectView.getEditResult();
                }
                String path = imageSavePath;
                if (result != null) {
                    // Fallback folder when the cache path is empty: the user's type-0 folder plus
                    // image and a separator.
                    if (TextUtils.isEmpty(path)) {
                        path = FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId())
                                + "image"
                                + File.separator;
                    }
                    File file = new File(path);
                    if (!file.exists()) file.mkdirs();
                    String fileName = null;
                    //默认保存为JPEG，原图是PNG时改为PNG
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    // Only a live bitmap that has no path yet is written; a result that already
                    // carries a path passes through unchanged. The format follows the source file:
                    // a PNG source gives a .png, anything else a .jpg.
                    if (result.bitmap != null && !result.bitmap.isRecycled() && TextUtils.isEmpty(result.path)) {
                        fileName = ImageEditHelper.generateUuid() + ".jpg";
                        //如果原图是PNG，编辑后保存PNG
                        if ("PNG".equalsIgnoreCase(ImageEditHelper.getImageType(editBitmapPath))) {
                            format = Bitmap.CompressFormat.PNG;
                            fileName = ImageEditHelper.generateUuid() + ".png";
                        }
                        // On success, the editor's own bitmap and path move to the saved copy, so
                        // a later edit in the same session starts from it. On failure, result.path
                        // stays empty.
                        if (ImageEditHelper.saveBitmapToFile(result.bitmap, path, fileName, true, format)) {
                            editBitmap = result.bitmap;
                            editBitmapPath = path + fileName;
                            result.path = editBitmapPath;
                        }
                    }
                    // Same rule for the second image, but its type is judged from
                    // secondBitmapPath. format is set back to JPEG first, so the main image's
                    // choice does not carry over.
                    if (result.secondBitmap != null && !result.secondBitmap.isRecycled() && TextUtils.isEmpty(result.secondPath)) {
                        fileName = ImageEditHelper.generateUuid() + ".jpg";
                        format = Bitmap.CompressFormat.JPEG;
                        if ("PNG".equalsIgnoreCase(ImageEditHelper.getImageType(secondBitmapPath))) {
                            format = Bitmap.CompressFormat.PNG;
                            fileName = ImageEditHelper.generateUuid() + ".png";
                        }
                        if (ImageEditHelper.saveBitmapToFile(result.secondBitmap, path, fileName, true, format)) {
                            secondBitmap = result.secondBitmap;
                            secondBitmapPath = path + fileName;
                            result.secondPath = secondBitmapPath;
                        }
                    }

                }
                return result;
            }
        }
        SettingsManager.execute(SAVE_TAG, true, new SaveWorker());
    }

    /**
     * These sizes depend on when mode is set: enterMode sets it before measuring, and hideEditor
     * measures before its end callback clears it.
     */
    private int getContainerViewHeight() {
        return getAvailableHeight(mode);
    }

    private int getContainerViewWidth() {
        return getAvailableWidth(mode);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Callbacks to the host: onModeEntered as enterMode starts, onEditApplied with the result
     * after a save, and onEditFinished after the exit animation and cleanup.
     */
    public interface EditCallback {
        void onEditFinished();

        void onEditApplied(EditResult result);

        AnimatorSet getHideAnimation();

        void onModeEntered(int mode);
    }
}
