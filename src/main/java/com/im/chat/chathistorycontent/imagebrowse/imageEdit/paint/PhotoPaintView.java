/*
 * Full-screen image editor view that holds a header with OK, reset and cancel, a RenderView that
 * receives brush and mosaic strokes, an overlay of detected regions, a container of text, sticker
 * and element entities, a colour picker, a mosaic size picker and a tool bar. One-finger touches
 * are mapped into render-view coordinates and drawn; two-finger pinches zoom and pan those layers,
 * with onDraw applying the transform. Entities report taps and menu requests back through the
 * EntityView.Delegate this class implements. One UndoManager is shared by the render view and by
 * entity creation and deletion, and its listener keeps both pickers' undo and redo buttons
 * current. OK composites the entities onto the render view's bitmaps and saves them on a
 * background task before calling Callback2.onSaved, while cancel, discard and back end in
 * closePaintView, so setCallback must be called before any of them.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import imageedit.EditResult;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.zenlenix.utils.TaskRunner;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.ActionBarPopupWindow;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.BitmapUtils;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.FloatPoint;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.Checker;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.ColorPicker;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.EditTextOutline;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.ElementView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.EntitiesContainerView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.EntityView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.MosaicSizePicker;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.StickerView;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views.TextPaintView;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.ImageEditHeadView;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.chathistorycontent.imagebrowse.util.Theme;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.StickerMasksView;
import com.im.common.dialog.CommonDialog;
import com.im.common.facedetect.FaceDetectUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.main.MyApplication;
import com.lorrotor.components.AnimationProperties;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.DispatchQueue;

import java.util.ArrayList;
import java.util.List;

/*
 * 图片编辑主界面
 */

@SuppressLint("NewApi")
public class PhotoPaintView extends FrameLayout implements EntityView.Delegate {
    /**
     * Left margin passed to the layout helper for the text, mosaic and sticker buttons; the paint
     * button uses 8 instead.
     */
    private static final int TOOL_BUTTON_DP = 44;          // 底部工具按钮间距
    /**
     * Chosen once at class load from the SDK level; it pads the bottom of the tool bar and the
     * mosaic picker, and onMeasure and onLayout subtract it when fitting the image.
     */
    public static final int toolbarHeight = ApplicationUtil.getDimensionInt(Build.VERSION.SDK_INT >= 30 ? R.dimen.dp_36 : R.dimen.dp_18);   //底部留白高度

    private static final String TAG = "PhotoPaintView";
    /**
     * Tag for the save task started by the OK button; the static block below sets the pool size
     * for this tag to 1 before any such task runs.
     */
    private static final String FACE_MASK_TAG = "PL_FACE_MASK";

    /**
     * Tool ids passed to setTool and kept in brushMode; onTouchEvent also reuses TOOL_NONE,
     * TOOL_BRUSH and TOOL_TEXT as its touchState values.
     */
    private static final int TOOL_NONE = 0;
    private static final int TOOL_BRUSH = 1;
    private static final int TOOL_TEXT = 2;
    private static final int TOOL_MOSAIC = 3;
    private static final int TOOL_STICKER = 4;

    static {
        TaskRunner.setPoolSize(FACE_MASK_TAG, 1);
    }

    //成员变量
    private final Bitmap sourceBitmap;
    /**
     * Optional second image; when it is present, mosaic mode offers the blur-face checker and
     * setBlurFace may pass true to the render view.
     */
    private final Bitmap originalBitmap;
    /**
     * Image that sets the canvas size and feeds face detection and text recognition:
     * originalBitmap when blurring starts on and an original exists, otherwise sourceBitmap.
     */
    private final Bitmap paintingBitmap;
    /**
     * Fixed at 0 in the constructor, so isRotatedQuarter is false and width and height are never
     * swapped.
     */
    private final int rotationDegrees;

    /**
     * Black backdrop shown only while a text entity is being edited.
     */
    private final FrameLayout dimParent;
    /**
     * Holds detected face and text regions as ElementViews; it is measured at painting size and
     * scaled like the entity container.
     */
    private final FrameLayout renderOverlay;
    /**
     * Holds text, sticker and copied element entities in painting-size coordinates, scaled down by
     * contentScale so it lines up with the render view.
     */
    private final EntitiesContainerView entitiesContainer;
    private final FrameLayout dimView;
    /**
     * Dim layer placed just below the entity being edited; tapping it commits the edit.
     */
    private final FrameLayout selectionView;
    /**
     * Passed to EntityView.select as the selection host; its onTouchEvent never consumes, so it
     * does not swallow touches itself.
     */
    private final FrameLayout touchBlocker;
    private final ColorPicker colorPicker;
    private final MosaicSizePicker mosaicSizePicker;
    private final LinearLayout toolsLayout;
    private final Checker blurFaceChecker;

    private final TintSelectImageView paintButton;
    private final TintSelectImageView textButton;
    private final TintSelectImageView mosaicButton;
    private final TintSelectImageView stickerButton;
    private final TextView fakeEditText;

    /**
     * Button whose tool restoreTool returns to; only the paint and mosaic tools store themselves
     * here, so after text or sticker work the editor falls back to the last of those two.
     */
    private View activeTool;
    /**
     * Required before OK, cancel, discard or back run, because onSaved and onCancelled are invoked
     * directly on it.
     */
    private Callback2 callback;

    /**
     * Lets ObjectAnimator drive animationValue from 0 to 1 in animateToDuration; every set
     * invalidates the view so onDraw can interpolate zoom and pan from it.
     */
    public static final Property<PhotoPaintView, Float> ANIMATION_VALUE = new AnimationProperties.FloatProperty<PhotoPaintView>("animationValue") {
        @Override
        public void setValue(PhotoPaintView object, float value) {
            object.setAnimationValue(value);
        }

        @Override
        public Float get(PhotoPaintView object) {
            return object.getAnimationValue();
        }
    };

    /**
     * Current tool id from setTool; face elements read it to decide whether a tapped copy becomes
     * a mosaic.
     */
    private int brushMode = 1;
    /**
     * Indexed by setBrush: index 0 is chosen by the paint tool and index 3 by the mosaic tool.
     */
    private final Brush[] brushes = new Brush[]{new Brush.Pen(), new Brush.Soft(), new Brush.Marker(), new Brush.Mosaic()};
    /**
     * Whether face blurring is on; it is written into the saved result as isBlurOn and reported to
     * the render view through its delegate.
     */
    private volatile boolean blurFace = false;
    /**
     * Fixed in the constructor from whether an original bitmap was given; it decides whether
     * mosaic mode shows the blur-face checker.
     */
    private boolean hasOriginal = false;
    private boolean fromCamera = false;
    /**
     * True for outlined text; the stroke menu flips it, and a new text entity starts with a black
     * swatch when it is true and a white one when false, unless a brush swatch was saved.
     */
    private boolean strokeMode = true;

    private final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5F);
    private final HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();
    /**
     * Created together with the popup layout and reused on every touch that checks whether a press
     * landed outside it.
     */
    private Rect hitRect;
    /**
     * Buffer returned by computeViewBounds; every call returns this same array, so callers must
     * read it before the next call.
     */
    private final int[] windowLocation = new int[2];
    /**
     * Buffer returned by getTransformedTouch; like windowLocation it is overwritten on each call.
     */
    private final float[] tmpPoint = new float[2];
    /**
     * Cached by getPaintingSize; onMeasure and centerPosition read the field directly, which works
     * because initRenderView fills the cache during construction.
     */
    private DisplaySize paintingSize;
    /**
     * Ratio of the rendered width to the painting width, set in onMeasure; for example a 1280-wide
     * painting shown 1080 px wide gives 0.84375.
     */
    private float contentScale;

    //手势相关
    private boolean touchLocked;
    /**
     * Non-null only while a zoom or pan animation runs; onDraw checks it to choose between
     * interpolating and applying the committed values.
     */
    private AnimatorSet animatorSet;
    /**
     * Time of the previous entity tap, starting at construction; onEntitySelected treats a tap
     * within the double-tap timeout of it as a double tap.
     */
    private long lastTapTime = System.currentTimeMillis();
    /**
     * Zoom and pan captured when a second finger goes down; ACTION_MOVE scales from these so the
     * pinch is relative to its start.
     */
    private float startZoom = 1.0F;
    private float zoomScale = 1.0F;
    private float startTranslationX;
    private float startTranslationY;
    /**
     * Pan limits from updateBounds for the current zoom; the pan is clamped to them when a pinch
     * ends.
     */
    private float minTranslationX;
    private float maxTranslationX;
    private float minTranslationY;
    private float maxTranslationY;
    /**
     * Committed pan in pixels from the view centre, applied to the layers by applyTransform.
     */
    private float translationX;
    private float translationY;
    private float lastPinchX;
    private float lastPinchY;
    private boolean pinchActive;
    /**
     * End values of the running animation; onDraw interpolates towards them and copies them into
     * zoomScale and the translations once the animator has ended.
     */
    private float targetTranslationX;
    private float targetTranslationY;
    private float targetZoom;
    /**
     * Finger distance and midpoint at pinch start; the midpoint is the point kept fixed while
     * zooming.
     */
    private float pinchStartDistance;
    private float pinchStartX;
    private float pinchStartY;

    /**
     * Animation progress from 0 to 1, set through ANIMATION_VALUE.
     */
    private float animationValue;
    /**
     * Non-zero from the start of an animation until onDraw commits its targets, which makes that
     * commit happen exactly once.
     */
    private long animationStartTime;

    /**
     * True between beginTextEditing and finishTextEditing; it blocks entity interaction and makes
     * undo commit the edit instead.
     */
    private boolean textEditing;
    /**
     * Snapshot taken by beginTextEditing so finishTextEditing can restore the text on cancel and
     * the position, rotation and scale the entity had before it was centred for typing.
     */
    private String savedText;
    private FloatPoint savedPosition;
    private float savedScale;
    private float savedRotation;
    /**
     * Swatches remembered across tool switches: entering the text tool stores the picker's swatch
     * in lastTextSwatch and entering the brush tool stores it in lastBrushSwatch, and each tool
     * then applies the value the other one saved.
     */
    private Swatch lastTextSwatch;
    private Swatch lastBrushSwatch;

    /**
     * At most one entity is selected; selectEntity always deselects the previous one before
     * storing the new one.
     */
    private EntityView selectedEntity;

    // 0：无触摸，1：绘制中，2：双指缩放
    private int touchState;

    /**
     * Package-visible so the delete menu can drop an entity's history entry by UUID.
     */
    final UndoManager undoStore;
    /**
     * Background queue handed to the render view; releaseResources posts a task to it that quits
     * the looper of the thread running that task.
     */
    private final DispatchQueue renderQueue = new DispatchQueue("Paint");

    private StickerMasksView stickerMasksView;
    /**
     * Tracks whether the sticker panel is open; it is cleared at the start of the fade-out, before
     * the panel turns GONE.
     */
    private boolean stickerMasksShown;
    private RenderView renderView;

    /**
     * Created on first use by showPopupMenu and reused for every menu; package-visible so menu
     * listeners can dismiss the window and EntityMenuRunnable can fill the layout.
     */
    ActionBarPopupWindow actionBarPopupWindow;
    ActionBarPopupWindow.ActionBarPopupWindowLayout actionBarPopupLayout;
    /**
     * Index last given to setBrush.
     */
    int brushIndex;
    /**
     * True only while onMeasure runs; requestLayout returns early during that time, so layout
     * requests raised while children are measured are dropped.
     */
    private boolean measuring;
    private ImageEditHeadView headView;

    //构造方法
    public PhotoPaintView(Context context, Bitmap sourceBitmap, Bitmap originalBitmap, boolean blurFace, boolean fromCamera) {
        super(context);
        this.sourceBitmap = sourceBitmap;
        this.originalBitmap = originalBitmap;
        this.blurFace = blurFace;
        this.fromCamera = fromCamera;
        // When blurring starts on and an original exists, the original becomes the painting
        // bitmap, so the canvas size and detection follow it.
        this.paintingBitmap = (blurFace && originalBitmap != null) ? originalBitmap : sourceBitmap;
        this.hasOriginal = originalBitmap != null;
        this.rotationDegrees = 0;

        // The listener keeps the undo and redo buttons of both pickers in step with the shared
        // history after every change.
        undoStore = new UndoManager();
        undoStore.setListener(new UndoManager.ChangeListener() {
            @Override
            public void onChanged() {
                colorPicker.setUndoEnabled(undoStore.canUndo());
                colorPicker.setRedoEnabled(undoStore.canRedo());
                mosaicSizePicker.setUndoEnabled(undoStore.canUndo());
                mosaicSizePicker.setRedoEnabled(undoStore.canRedo());
            }
        });

        headView = new ImageEditHeadView(context);
        headView.setListener(new ImageEditHeadView.HeadActionListener() {
            @Override
            public void onOkClick() {
                // The composite is built on the UI thread because it draws views; only saving runs
                // on the background task, which posts releaseResources to the main thread and
                // calls onSaved from the worker thread itself.
                final EditResult rendered = getEditResult();
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        EditResult editResult = ImageEditHelper.saveResultBitmaps(rendered, fromCamera);
                        ApplicationUtil.runOnMain(() -> releaseResources());
                        callback.onSaved(editResult);
                    }
                }.setTag(FACE_MASK_TAG).start();
            }

            @Override
            public void onResetClick() {
                // Reset wipes the strokes, the whole history and every entity, then returns to the
                // last paint or mosaic tool.
                clearAll();
            }

            @Override
            public void onCancelClick() {
                closePaintView();
            }
        });

        //顶部按钮留出状态栏高度
        View tool = headView.findViewById(R.id.fl_image_edit_done);
        // The margin is set only when the done button exists and carries margin layout params.
        if (tool != null && tool.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) tool.getLayoutParams()).topMargin = ChatViewUtilities.getStatusBarHeight(getContext());
        }
        addView(headView, LayoutParamsFactory.createSizeWithGravity(-1, -2, Gravity.TOP));

        //文本编辑时的黑色背景
        dimParent = new FrameLayout(context);
        dimParent.setBackgroundColor(0xff000000);
        // Shown by beginTextEditing and hidden again by finishTextEditing.
        dimParent.setVisibility(View.INVISIBLE);
        addView(dimParent);

        // The render view is added here, after the backdrop and before the entity layers;
        // initRenderView also fills the paintingSize cache that later code reads directly.
        initRenderView(context, sourceBitmap, originalBitmap);

        renderOverlay = new FrameLayout(getContext());
        addView(renderOverlay);

        // Entities stop receiving touches while the selection dim is visible, that is while text
        // is being edited.
        entitiesContainer = new EntitiesContainerView(context, new EntitiesContainerView.Delegate() {
            @Override
            public boolean shouldReceiveTouches() {
                return selectionView.getVisibility() != VISIBLE;
            }

            @Override
            public void onEntityDeselect() {
                // Deselecting from the container also returns to the last paint or mosaic tool.
                selectEntity(null);
                restoreTool();
            }

            @Override
            public EntityView getSelectedEntity() {
                return selectedEntity;
            }
        });
        addView(entitiesContainer);

        //暗色遮罩层（选色时）
        dimView = new FrameLayout(context);
        // Starts transparent and GONE; setDimVisibility fades it while colours are being picked.
        dimView.setAlpha(0.0F);
        dimView.setBackgroundColor(0x66000000);
        dimView.setVisibility(View.GONE);
        addView(dimView);

        //暗色遮罩层（文本编辑）
        selectionView = new FrameLayout(context);
        // Starts GONE and unattached; animateTextSelection inserts it below the edited entity each
        // time.
        selectionView.setAlpha(0.0F);
        selectionView.setBackgroundColor(0x66000000);
        selectionView.setVisibility(View.GONE);
        selectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTextEditing(true);
            }
        });

        // onTouchEvent returns false, so taps on this layer fall through to the views below it.
        touchBlocker = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        addView(touchBlocker);

        colorPicker = new ColorPicker(context);
        addView(colorPicker);
        colorPicker.setDelegate(new ColorPicker.Delegate() {
            @Override
            public void onRedoPressed() {
                undoStore.redo();
            }

            @Override
            public void onUndoPressed() {
                // While text is being edited, undo first commits the edit rather than popping
                // history.
                if (textEditing) {
                    finishTextEditing(true);
                } else {
                    undoStore.undo();
                }
            }

            @Override
            public void onBeganColorPicking() {
                // The dim is skipped for a selected text entity, which shows its colour change
                // directly.
                if (!(selectedEntity instanceof TextPaintView)) {
                    setDimVisibility(true);
                }
            }

            @Override
            public void onColorValueChanged() {
                applySwatch(colorPicker.getSwatch(), false);
            }

            @Override
            public void onFinishedColorPicking() {
                applySwatch(colorPicker.getSwatch(), false);
                if (!(selectedEntity instanceof TextPaintView)) {
                    setDimVisibility(false);
                }
            }

            @Override
            public void onSettingsPressed() {
                // The settings button runs the sticker's own settings action for a sticker and
                // opens the stroke menu for text; with nothing selected it does nothing.
                if (selectedEntity != null) {
                    if (selectedEntity instanceof StickerView) {
                        deleteSticker();
                    } else if (selectedEntity instanceof TextPaintView) {
                        showStrokeMenu();
                    }
                } else {
                    noop();
                }
            }
        });

        // Hidden until the mosaic tool is chosen; its bottom padding keeps its controls above the
        // tool bar.
        this.mosaicSizePicker = new MosaicSizePicker(context);
        this.mosaicSizePicker.setVisibility(View.GONE);
        this.mosaicSizePicker.setBackgroundColor(0xff000000);
        this.mosaicSizePicker.setPadding(0, 0, 0, ApplicationUtil.getDimensionInt(R.dimen.dp_42) + toolbarHeight);
        addView(this.mosaicSizePicker, LayoutParamsFactory.createSizeWithGravity(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        this.mosaicSizePicker.setCallback(new MosaicSizePicker.MosaicSizeCallback() {
            @Override
            public void onRedo() {
                undoStore.redo();
            }

            @Override
            public void onUndo() {
                undoStore.undo();
            }

            @Override
            public void onSizeChanged(float size) {
                // Size changes go straight to the render view and do not touch the colour picker's
                // swatch.
                renderView.setBrushSize(size);
            }
        });

        toolsLayout = new LinearLayout(context);
        toolsLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolsLayout.setGravity(Gravity.CENTER);
        toolsLayout.setBackgroundColor(0xff000000);
        // Setting even a null click listener marks the bar clickable, so taps on it are consumed
        // instead of reaching the canvas below.
        toolsLayout.setOnClickListener(null);
        toolsLayout.setPadding(0, BaseLayout.getDp18(), 0, toolbarHeight);
        addView(toolsLayout, LayoutParamsFactory.createSizeWithGravity(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        // Toggling it calls setBlurFace; setTool shows it only in mosaic mode and only when an
        // original bitmap exists.
        blurFaceChecker = new Checker(context);
        blurFaceChecker.setText(R.string.blur_face);
        blurFaceChecker.setStateListener(new Checker.StateListener() {
            @Override
            public void onStateChanged(boolean check) {
                setBlurFace(check);
            }
        });
        addView(blurFaceChecker, LayoutParamsFactory.createWithMargins(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, ApplicationUtil.getDimensionInt(R.dimen.dp_130)));
        blurFaceChecker.setVisibility(GONE);

        paintButton = new TintSelectImageView(context);
        // The paint tool is the initial restore target, matching setTool(TOOL_BRUSH) at the end of
        // the constructor.
        activeTool = paintButton;
        paintButton.setScaleType(ImageView.ScaleType.CENTER);
        paintButton.setImageResource(R.drawable.img_edit_paint);
        paintButton.setBackground(Theme.createDefaultRipple(0x40FFFFFF));
        int p = BaseAndroidUtilities.dp(4);
        paintButton.setPadding(p, p, p, p);
        toolsLayout.addView(paintButton, LayoutParamsFactory.createLinearSizeWithMargins(
                -2, -2, 8, 0, 0, 0));
        paintButton.setOnClickListener(v -> onPaintClick(v));

        textButton = new TintSelectImageView(context);
        textButton.setScaleType(ImageView.ScaleType.CENTER);
        textButton.setImageResource(R.drawable.img_edit_paint_text);
        textButton.setBackground(Theme.createDefaultRipple(0x40FFFFFF));
        textButton.setPadding(p, p, p, p);
        toolsLayout.addView(textButton, LayoutParamsFactory.createLinearSizeWithMargins(
                -2, -2, TOOL_BUTTON_DP, 0, 0, 0));
        textButton.setOnClickListener(v -> onTextClick(v));

        mosaicButton = new TintSelectImageView(context);
        mosaicButton.setScaleType(ImageView.ScaleType.CENTER);
        mosaicButton.setImageResource(R.drawable.img_edit_paint_mosaic);
        mosaicButton.setBackground(Theme.createDefaultRipple(0x40FFFFFF));
        mosaicButton.setPadding(p, p, p, p);
        toolsLayout.addView(mosaicButton, LayoutParamsFactory.createLinearSizeWithMargins(
                -2, -2, TOOL_BUTTON_DP, 0, 0, 0));
        mosaicButton.setOnClickListener(v -> onMosaicClick(v));
        // The mosaic button starts hidden, so it takes no space in the tool bar.
        mosaicButton.setVisibility(GONE);

        stickerButton = new TintSelectImageView(context);
        stickerButton.setScaleType(ImageView.ScaleType.CENTER);
        stickerButton.setImageResource(R.drawable.img_edit_paint_sticker);
        stickerButton.setBackground(Theme.createDefaultRipple(0x40FFFFFF));
        stickerButton.setPadding(p, p, p, p);
        toolsLayout.addView(stickerButton, LayoutParamsFactory.createLinearSizeWithMargins(
                -2, -2, TOOL_BUTTON_DP, 0, 8, 0));
        stickerButton.setOnClickListener(v -> onStickerClick(v));

        // The history is empty here, so all undo and redo buttons start disabled; applySwatch then
        // pushes the picker's default colour and size into the render view.
        colorPicker.setUndoEnabled(false);
        colorPicker.setRedoEnabled(false);
        mosaicSizePicker.setUndoEnabled(false);
        mosaicSizePicker.setRedoEnabled(false);
        applySwatch(colorPicker.getSwatch(), false);

        // One invisible EditText shared by every text entity as its input target.
        fakeEditText = new EditText(getContext());
        fakeEditText.setVisibility(View.INVISIBLE);
        addView(fakeEditText, LayoutParamsFactory.createSizeGravityWithMargins(-2, -2, Gravity.CENTER, 0, 0, 0, 0));

        // Starting in brush mode selects the paint button, brush 0 and the picker's swatch.
        setTool(TOOL_BRUSH);
        updateToolState();
        updateBounds(zoomScale);
        setBackgroundColor(0xff000000);
    }

    /**
     * Creates the render view sized from getPaintingSize, which also fills the paintingSize cache
     * on this first call.
     */
    private void initRenderView(Context context, Bitmap sourceBitmap, Bitmap originalBitmap) {
        Painting renderParams = new Painting(getPaintingSize());
        renderView = new RenderView(context, renderParams, sourceBitmap, originalBitmap, blurFace, rotationDegrees);
        renderView.setDelegate(new RenderView.Delegate() {
            @Override
            public boolean shouldDraw() {
                // A touch that starts while an entity is selected only clears the selection and is
                // not drawn.
                boolean takePriority = selectedEntity == null;
                if (!takePriority) {
                    selectEntity(null);
                }
                return takePriority;
            }

            @Override
            public boolean isBlurFaceEnabled() {
                return blurFace;
            }

            @Override
            public void onFinishedDrawing(boolean changed) {
                colorPicker.setUndoEnabled(undoStore.canUndo());
                colorPicker.setRedoEnabled(undoStore.canRedo());
                mosaicSizePicker.setUndoEnabled(undoStore.canUndo());
                mosaicSizePicker.setRedoEnabled(undoStore.canRedo());
            }

            @Override
            public void onBeganDrawing() {
                // Starting a stroke clears any remaining selection so the entity's frame is not
                // left showing while drawing.
                if (selectedEntity != null) {
                    selectEntity(null);
                }
            }
        });
        // The render view records strokes in the same history as entities, so undo and redo
        // interleave them in one order.
        renderView.setUndoStore(undoStore);
        renderView.setQueue(renderQueue);
        // Stays invisible until a host calls showRenderView.
        renderView.setVisibility(INVISIBLE);
        renderView.setBrush(brushes[0]);
        // The applySwatch call later in the constructor overwrites this size with the picker's
        // swatch.
        renderView.setBrushSize(0.27F);
        // Index -1 appends the view as the last child at this point.
        addView(renderView, -1,
                LayoutParamsFactory.createWithMargins(-1, -1, Gravity.TOP, 0, 0, 0, 0));
    }

    /**
     * Runs face detection on paintingBitmap and, for each face rectangle found, crops that region
     * and adds it as a tappable element; failures are only logged.
     */
    private void detectFaces() {
        long start = System.currentTimeMillis();
        FaceDetectUtils.detect(paintingBitmap, new FaceDetectUtils.FaceBlurResultListener() {
            @Override
            public void onError(Exception e) {
                LogUtils.debug(TAG, "faceDetect fail, cost: " + (System.currentTimeMillis() - start));
            }

            @Override
            public void onSuccess(String s, List<Rect> list) {
                LogUtils.debug(TAG, "faceDetect success, cost: " + (System.currentTimeMillis() - start) + " list: " + list);
                if (list != null && !list.isEmpty()) {
                    for (Rect rect : list) {
                        Bitmap bitmap = Bitmap.createBitmap(paintingBitmap, rect.left, rect.top, rect.width(), rect.height());
                        // Shifts the rect by half its size so left and top become the face centre,
                        // which addFaceElement uses as the position; for example (100,50,300,250)
                        // becomes left 200, top 150, with width and height unchanged.
                        rect.offset(rect.width() / 2, rect.height() / 2);
                        addFaceElement(rect, bitmap);
                    }
                }
            }
        });
    }

    // 计算实体在窗口中的中心点坐标
    private int[] computeViewBounds(View view) {
        // Adds half of the rotated, scaled size to the window location; for a 100x40 view at scale
        // 1 inside a container scaled 0.5 with no rotation, sw is 50 and sh is 20, so 25 and 10
        // are added.
        view.getLocationInWindow(windowLocation);
        float absRotation = (float) Math.toRadians(view.getRotation());
        float sw = view.getWidth() * view.getScaleX() * entitiesContainer.getScaleX();
        float sh = view.getHeight() * view.getScaleY() * entitiesContainer.getScaleY();
        float w = (float) (sw * Math.cos(absRotation) - sh * Math.sin(absRotation));
        float h = (float) (sw * Math.sin(absRotation) + sh * Math.cos(absRotation));
        windowLocation[0] += w / 2.0F;
        windowLocation[1] += h / 2.0F;
        return windowLocation;
    }

    /**
     * True when there is undo history or at least one entity in the container.
     */
    private boolean hasEdits() {
        return undoStore.canUndo() || entitiesContainer.entitiesCount() > 0;
    }

    /**
     * Decides whether width and height swap in the size calculations; with rotationDegrees fixed
     * at 0 it returns false.
     */
    private boolean isRotatedQuarter() {
        return rotationDegrees % 360 == 90 || rotationDegrees % 360 == 270;
    }

    /**
     * Called through post from addSticker, after the new sticker has been added.
     */
    private void onStickerAdded(StickerView entityView) {
        selectEntity(entityView);
    }

    private void onPaintClick(View view) {
        setTool(TOOL_BRUSH);
    }

    private void onTextClick(View view) {
        setTool(TOOL_TEXT);
    }

    private void onMosaicClick(View view) {
        setTool(TOOL_MOSAIC);
    }

    private void onStickerClick(View view) {
        setTool(TOOL_STICKER);
    }

    private static void onDialogCancel(DialogInterface dialogInterface, int i) {

    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        closePaintView();
    }

    /**
     * The Chinese and Latin results are each passed to addTextBlocks on their own, so a line found
     * by both recognisers adds one element per result.
     */
    private void onChineseTextDetected(long startTime, Text result) {
        LogUtils.debug(TAG, "textDetect success, cost: " + (System.currentTimeMillis() - startTime) + " text: " + result);
        addTextBlocks(result);
    }

    private static void onChineseTextFailed(long startTime, Exception e) {
        LogUtils.debug(TAG, "textDetect fail, cost: " + (System.currentTimeMillis() - startTime));
    }

    private void onLatinTextDetected(long startTime, Text result) {
        LogUtils.debug(TAG, "textDetect success, cost: " + (System.currentTimeMillis() - startTime) + " text: " + result);
        addTextBlocks(result);
    }

    private static void onLatinTextFailed(long startTime, Exception e) {
        LogUtils.debug(TAG, "textDetect fail, cost: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Forwards to the selected sticker's own settings action; nothing happens for other entity
     * types.
     */
    private void deleteSticker() {
        if (selectedEntity instanceof StickerView) {
            ((StickerView) selectedEntity).performSettingsAction();
        }
    }

    // 将触摸点换算到渲染视图的坐标系后交给渲染视图处理
    private void dispatchTouchToRender(MotionEvent event) {
        // Undoes the pan, moves the origin to the view centre, adds 32 dp to y and divides by the
        // render view's scale; at scale 2 with no pan, a touch 100 px right of centre becomes 50.
        float x = (event.getX() - renderView.getTranslationX() - (getMeasuredWidth() >> 1)) / renderView.getScaleX();
        float y = (event.getY() - renderView.getTranslationY() - (getMeasuredHeight() >> 1) + BaseAndroidUtilities.dp(32)) / renderView.getScaleY();
        float absRotation = (float) Math.toRadians(-renderView.getRotation());
        // Rotates by minus the render view's rotation, then moves the origin to the render view's
        // top-left corner.
        float tx = (float) (x * Math.cos(absRotation) - y * Math.sin(absRotation));
        float ty = (float) (x * Math.sin(absRotation) + y * Math.cos(absRotation));
        tx += (renderView.getMeasuredWidth() >> 1);
        ty += (renderView.getMeasuredHeight()) >> 1;
        // The new event keeps only the masked action and one position, with time 0, so the render
        // view never sees a second pointer.
        MotionEvent fakeEvent = MotionEvent.obtain(0, 0, event.getActionMasked(), tx, ty, 0);
        renderView.handleTouch(fakeEvent);
        fakeEvent.recycle();
    }

    /**
     * Returns early if the panel is already visible, so a repeat call does not replay the fade-in.
     */
    private void showStickerMasks() {
        if (stickerMasksView != null && stickerMasksView.getVisibility() == View.VISIBLE) {
            return;
        }
        // Created once; its bottom margin equals the height from the tool bar's top to the bottom
        // of this view, so the panel ends above the bar.
        stickerMasksShown = true;
        if (stickerMasksView == null) {
            stickerMasksView = new StickerMasksView(getContext());
            stickerMasksView.setListener(new StickerMasksView.StickerSelectListener() {
                @Override
                public void onStickerSelected(StickerInfo sticker, boolean replace) {
                    // A null sticker only closes the panel; replace swaps the topmost sticker,
                    // otherwise a new one is added.
                    hideStickerMasks();
                    if (sticker != null) {
                        if (replace) {
                            updateStickerInfo(sticker);
                        } else {
                            addSticker(sticker);
                        }
                    }
                }

                @Override
                public void onEmpty() {

                }
            });
            addView(stickerMasksView, LayoutParamsFactory.createWithMargins(-1, -1, Gravity.LEFT | Gravity.TOP, 0, ChatViewUtilities.getStatusBarHeight(getContext()), 0, getHeight() - toolsLayout.getTop()));
        }
        // Replace mode is chosen when a sticker is selected as the panel opens.
        stickerMasksView.setReplace(selectedEntity instanceof StickerView);
        stickerMasksView.setVisibility(VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(stickerMasksView, "alpha", 0.0f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Turns each recognised line into an element in the same way as a face: crop the bounding box
     * from paintingBitmap, shift it by half its size, and add it to the overlay.
     */
    private void addTextBlocks(Text result) {
        if (result.getTextBlocks().isEmpty()) {
            return;
        }
        for (Text.TextBlock textBlock : result.getTextBlocks()) {
            List<Text.Line> lines = textBlock.getLines();
            for (Text.Line line : lines) {
                LogUtils.debug(TAG, "line: " + line.getText());
                Rect boundingBox = line.getBoundingBox();
                if (boundingBox != null) {
                    // Lines without a bounding box are skipped.
                    Bitmap bitmap = Bitmap.createBitmap(paintingBitmap, boundingBox.left,
                            boundingBox.top, boundingBox.width(), boundingBox.height());
                    boundingBox.offset(boundingBox.width() / 2, boundingBox.height() / 2);
                    addFaceElement(boundingBox, bitmap);
                }
            }
        }
    }

    // 登记撤销（移除实体）与重做（重建实体）操作
    private void pushUndoState(EntityView entity) {
        // Both actions are stored under the entity's UUID; undo removes the current view, and redo
        // rebuilds it.
        undoStore.push(entity.getUUID(), new UndoManager.EntityAction(entity) {
                    @Override
                    void apply(EntityView entity) {
                        removeEntity(entity);
                    }
                }, new UndoManager.EntityAction(entity) {
                    @Override
                    void apply(EntityView entity) {
                        // Redo builds a fresh view of the same type at the old position; types
                        // other than text, sticker and element are not rebuilt.
                        EntityView newEntity = null;
                        if (entity instanceof TextPaintView) {
                            newEntity = copyTextEntity((TextPaintView) entity, entity.getPosition());
                        } else if (entity instanceof StickerView) {
                            newEntity = copySticker((StickerView) entity, entity.getPosition());
                        } else if (entity instanceof ElementView) {
                            ElementView elementView = (ElementView) entity;
                            newEntity = copyElement(elementView, elementView.getColor(), elementView.getMosaic());
                        }
                        if (newEntity != null) {
                            // The stored UUID is rebound to the new view so later undo and redo
                            // act on it; it is then selected and given the old widget size.
                            undoStore.rebindView(newEntity, entity.getUUID());
                            selectEntity(newEntity);
                            newEntity.applyWidgetSize(entity.getWidgetSize());
                        }
                    }
                }
        );
    }

    /**
     * Package-visible for the delete menu. A selected entity is deselected first and any text edit
     * ends without saving, so selectedEntity never refers to a removed view.
     */
    final void removeEntity(EntityView entityView) {
        if (entityView == selectedEntity) {
            selectedEntity.deselect();
            if (textEditing) {
                finishTextEditing(false);
            }
            selectedEntity = null;
            updateToolState();
        }
        entitiesContainer.removeView(entityView);
        // Removing an entity also returns to the last paint or mosaic tool.
        restoreTool();
    }

    // 替换最上层的贴纸
    private void updateStickerInfo(StickerInfo sticker) {
        // Scans from the last entity index downwards and stops at the first EntityView; if that
        // topmost entity is not a sticker, nothing changes.
        for (int a = entitiesContainer.entitiesCount() - 1; a >= 0; a--) {
            View view = entitiesContainer.getChildAt(a);
            if (view instanceof EntityView) {
                if (view instanceof StickerView) {
                    ((StickerView) view).replaceSticker(sticker);
                }
                return;
            }
        }
    }

    /**
     * Resets the committed zoom and pan at once, without animation.
     */
    private void resetZoom() {
        zoomScale = 1.0F;
        translationY = 0.0F;
        translationX = 0.0F;
    }

    /**
     * Re-enters the last paint or mosaic tool, which also deselects any entity; nothing happens if
     * activeTool is neither.
     */
    private void restoreTool() {
        if (activeTool == paintButton) {
            setTool(TOOL_BRUSH);
        } else if (activeTool == mosaicButton) {
            setTool(TOOL_MOSAIC);
        }
    }

    /**
     * Returns true when anything changed: a previous selection was cleared or a new one set;
     * passing null with nothing selected returns false.
     */
    private boolean selectEntity(EntityView entityView) {
        boolean change = false;
        if (selectedEntity != null) {
            selectedEntity.deselect();
            change = true;
        }
        selectedEntity = entityView;
        if (selectedEntity != null) {
            // The new selection is raised to the top of the container, and a text entity pushes
            // its swatch into the picker.
            selectedEntity.select(touchBlocker);
            entitiesContainer.bringViewToFront(selectedEntity);
            if (selectedEntity instanceof TextPaintView) {
                applySwatch(((TextPaintView) selectedEntity).getSwatch(), true);
            }
            change = true;
        }
        updateToolState();
        return change;
    }

    /**
     * Sends colour and size to the render view and restyles a selected text or element entity.
     */
    private void applySwatch(Swatch swatch, boolean update) {
        renderView.setColor(swatch.color);
        renderView.setBrushSize(swatch.brushSize);
        // Callers that took the swatch from the picker pass false, so the picker is not fed its
        // own value back.
        if (update) {
            colorPicker.setSwatch(swatch);
        }
        if (selectedEntity instanceof TextPaintView) {
            ((TextPaintView) selectedEntity).setSwatch(swatch);
        } else if (selectedEntity instanceof ElementView) {
            ((ElementView) selectedEntity).setSwatch(swatch);
        }
    }

    /**
     * The view must be non-null in both directions, because its selection frame is toggled after
     * the branch.
     */
    private void animateTextSelection(final boolean show, EntityView view) {
        if (show && view != null) {
            // Moves the shared dim layer into the entity's parent, just below the entity, so it
            // covers everything under the edited text.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (selectionView.getParent() != null) {
                ((EntitiesContainerView) selectionView.getParent()).removeView(selectionView);
            }
            parent.addView(selectionView, parent.indexOfChild(view));
        }
        // The entity's selection frame is hidden while the dim is shown and shown again when it
        // fades out.
        view.setSelectionVisibility(!show);
        Animator animatorSet;
        if (show) {
            selectionView.setVisibility(View.VISIBLE);
            animatorSet = ObjectAnimator.ofFloat(selectionView, "alpha", 0.0F, 1.0F);
        } else {
            animatorSet = ObjectAnimator.ofFloat(selectionView, "alpha", 1.0F, 0.0F);
        }
        // On fade-out the dim goes GONE and is detached, so the next show can insert it below a
        // different entity.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    selectionView.setVisibility(View.GONE);
                    if (selectionView.getParent() != null) {
                        ((EntitiesContainerView) selectionView.getParent()).removeView(selectionView);
                    }
                }
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * Applies one zoom and pan to four layers: the entity container, the overlay, touchBlocker and
     * renderView.
     */
    private void applyTransform(float scale, float translateX, float translateY) {
        for (int a = 0; a < 4; a++) {
            View view;
            if (a == 0 || a == 1) {
                view = a == 0 ? entitiesContainer : renderOverlay;
            } else if (a == 2) {
                view = touchBlocker;
            } else {
                view = renderView;
            }
            // The entity layers are measured at painting size, so they also get contentScale; with
            // contentScale 0.5 and zoom 2 they scale to 1 while the render view scales to 2.
            float z = (a == 0 || a == 1) ? contentScale * scale : scale;

            view.setScaleX(z);
            view.setScaleY(z);

            view.setTranslationX(translateX);
            view.setTranslationY(translateY);
            view.invalidate();
        }
    }

    private void noop() {

    }

    @Keep
    private float getAnimationValue() {
        return animationValue;
    }

    private int getContainerViewHeight() {
        return getMeasuredHeight();
    }

    private int getContainerViewWidth() {
        return getMeasuredWidth();
    }

    /**
     * Maps degrees to quarter turns: 90 to 1, 180 to 2, 270 to 3, anything else to 0.
     */
    private int getFrameRotation() {
        switch (rotationDegrees) {
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
            default:
                return 0;
        }
    }

    // 画布尺寸，长边不超过 1280
    private DisplaySize getPaintingSize() {
        // Computed once and cached, so later size changes of the bitmap are not seen.
        if (paintingSize != null) {
            return paintingSize;
        }
        float width = isRotatedQuarter() ? paintingBitmap.getHeight() : paintingBitmap.getWidth();
        float height = isRotatedQuarter() ? paintingBitmap.getWidth() : paintingBitmap.getHeight();
        float maxSide = Math.max(width, height);
        DisplaySize size = new DisplaySize(width, height);
        // A 4000x3000 image becomes 1280x960 (floor of 1280*3000/4000); a 1000x2000 image becomes
        // 640x1280; sides up to 1280 are kept as they are.
        if (maxSide > 1280.0F) {
            if (width >= height) {
                size.width = 1280.0F;
                size.height = (float) Math.floor(1280.0F * height / width);
            } else {
                size.height = 1280.0F;
                size.width = (float) Math.floor(1280.0F * width / height);
            }
        }
        paintingSize = size;
        return size;
    }

    /**
     * Default duration is 250 ms.
     */
    private void animateTo(float scale, float translateX, float translateY, boolean alsoPosition) {
        animateToDuration(scale, translateX, translateY, alsoPosition, 250);
    }

    /**
     * Positions the entity menu relative to the window centre, in screen pixels, just above the
     * entity.
     */
    private void showEntityMenu(EntityView view) {
        // x is the entity's offset from the container centre times the container scale; y uses the
        // entity's top edge, its centre minus half its scaled height.
        int x = (int) ((view.getPosition().x - entitiesContainer.getWidth() / 2) * entitiesContainer.getScaleX());
        int y = (int) ((view.getPosition().y - view.getHeight() * view.getScale() / 2.0F - entitiesContainer.getHeight() / 2) * entitiesContainer.getScaleY());
        // Lifts the menu a further 32 dp; with CENTER gravity, showAtLocation treats x and y as
        // offsets from the centre.
        y -= BaseAndroidUtilities.dp(32);
        showPopupMenu(new EntityMenuRunnable(this, view), view, Gravity.CENTER, x, y);
    }

    /**
     * Returns without animating when the current zoom and pan already equal the targets.
     */
    private void animateToDuration(float scale, float x, float y, boolean alsoPosition, int duration) {
        if (zoomScale == scale && translationX == x && translationY == y) {
            return;
        }
        // alsoPosition locks touch until onDraw commits the targets; the committed values stay
        // unchanged until then, and onDraw interpolates from them.
        touchLocked = alsoPosition;
        targetZoom = scale;
        targetTranslationX = x;
        targetTranslationY = y;
        animationStartTime = System.currentTimeMillis();
        animatorSet = new AnimatorSet();
        // A single animator drives ANIMATION_VALUE from 0 to 1; the end listener clears
        // animatorSet so the next onDraw commits the targets.
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, ANIMATION_VALUE, 0.0F, 1.0F));
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animatorSet = null;
                        invalidate();
                    }
                }
        );
        animatorSet.start();
    }

    /**
     * Works as a toggle: a call while a popup is showing only dismisses it.
     */
    private void showPopupMenu(Runnable runnable, View viewBackItem, int horizontal, int x, int y) {
        if (actionBarPopupWindow != null && actionBarPopupWindow.isShowing()) {
            actionBarPopupWindow.dismiss();
            return;
        }
        // The layout, its outside-touch check and the back handling are set up once, on first use.
        if (actionBarPopupLayout == null) {
            hitRect = new Rect();
            actionBarPopupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getContext());
            actionBarPopupLayout.setAnimationEnabled(false);
            actionBarPopupLayout.setBackgroundColor(getResources().getColor(R.color.chat_back));
            // A press whose point lies outside the layout's hit rect dismisses the popup; the
            // listener never consumes the event.
            actionBarPopupLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && actionBarPopupWindow != null && actionBarPopupWindow.isShowing()) {
                        v.getHitRect(hitRect);
                        if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                            actionBarPopupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
            if (getContext() instanceof AppCompatActivity) {
                AppCompatActivity activity = ((AppCompatActivity) getContext());
                // Registered once on the activity's dispatcher; with no popup open it disables
                // itself, re-dispatches back so the next handler runs, then enables itself again.
                OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (actionBarPopupWindow != null && actionBarPopupWindow.isShowing()) {
                            actionBarPopupWindow.dismiss();
                        } else {
                            setEnabled(false);
                            activity.getOnBackPressedDispatcher().onBackPressed();
                            setEnabled(true);
                        }
                    }
                };
                activity.getOnBackPressedDispatcher().addCallback(activity, onBackPressedCallback);
            } else {
                LogUtils.error(TAG, "!(getContext() instanceof AppCompatActivity) can't hook back key on >= Build.VERSION_CODES.TIRAMISU");
            }
            actionBarPopupLayout.setShowedFromBotton(true);
        }
        // Each show clears the old rows and lets the runnable build new ones.
        actionBarPopupLayout.removeInnerViews();
        runnable.run();
        // The window is created once; its dismiss listener clears the rows again.
        if (actionBarPopupWindow == null) {
            actionBarPopupWindow = new ActionBarPopupWindow(actionBarPopupLayout, -2, -2);
            actionBarPopupWindow.setAnimationEnabled(false);
            actionBarPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            actionBarPopupWindow.setOutsideTouchable(true);
            actionBarPopupWindow.setClippingEnabled(true);
            actionBarPopupWindow.setInputMethodMode(ActionBarPopupWindow.INPUT_METHOD_NOT_NEEDED);
            actionBarPopupWindow.setSoftInputMode(0);
            actionBarPopupWindow.getContentView().setFocusableInTouchMode(true);
            actionBarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    actionBarPopupLayout.removeInnerViews();
                }
            });
        }
        // Measured up to 1000 dp in each direction before showing.
        actionBarPopupLayout.measure(View.MeasureSpec.makeMeasureSpec(BaseAndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(BaseAndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST));

        actionBarPopupWindow.setFocusable(true);
        actionBarPopupWindow.showAtLocation(viewBackItem, horizontal, x, y);
        actionBarPopupWindow.startAnimation();
    }

    // 把所有实体绘制到结果图上
    private Bitmap renderEntitiesOnto(Bitmap bitmap) {
        // Draws onto the given bitmap itself, so the bitmap passed in is changed and returned;
        // with no entities it comes back untouched.
        Canvas canvas = new Canvas(bitmap);

        if (bitmap == null || entitiesContainer.entitiesCount() <= 0) {
            return bitmap;
        }

        for (int a = 0; a < entitiesContainer.getChildCount(); a++) {
            View view = entitiesContainer.getChildAt(a);

            canvas.save();

            if (view instanceof EntityView) {
                EntityView entityView = (EntityView) view;
                // Each entity is drawn around its own centre: translate to its position, scale,
                // rotate, then shift back by half its size.
                canvas.translate(entityView.getPosition().x, entityView.getPosition().y);
                canvas.scale(view.getScaleX(), view.getScaleY());
                canvas.rotate(view.getRotation());
                canvas.translate(-entityView.getWidth() / 2, -entityView.getHeight() / 2);

                // A text entity is drawn into a temporary ARGB bitmap that is then copied across
                // and recycled; other entities draw straight onto the canvas.
                if (view instanceof TextPaintView) {
                    Bitmap b = BitmapUtils.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    view.draw(c);

                    canvas.drawBitmap(b, null, new Rect(0, 0, b.getWidth(), b.getHeight()), null);
                    try {
                        c.setBitmap(null);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    b.recycle();
                } else {
                    view.draw(canvas);
                }
            }

            canvas.restore();
        }

        return bitmap;
    }

    /**
     * Shows the Outlined and Regular rows with the current mode checked, anchored at bottom-right
     * with a 48 dp offset.
     */
    private void showStrokeMenu() {
        showPopupMenu(new Runnable() {
            @Override
            public void run() {
                View cell = createStrokeItem(true, "Outlined", strokeMode);
                actionBarPopupLayout.addView(cell);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = BaseAndroidUtilities.dp(48);
                cell.setLayoutParams(layoutParams);

                cell = createStrokeItem(false, "Regular", !strokeMode);
                actionBarPopupLayout.addView(cell);
                layoutParams = (LinearLayout.LayoutParams) cell.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = BaseAndroidUtilities.dp(48);
                cell.setLayoutParams(layoutParams);
            }
        }, this, Gravity.RIGHT | Gravity.BOTTOM, 0, BaseAndroidUtilities.dp(48));
    }

    /**
     * Half the short-to-long side ratio, capped at 0.04, times width plus height; 1280x960 gives
     * 0.375, capped to 0.04, so 2240*0.04 = 89; 1280x50 gives about 0.0195 and 25.
     */
    private int computeTextSize() {
        DisplaySize paintingSize = getPaintingSize();
        float side = Math.min(paintingSize.height / paintingSize.width, paintingSize.width / paintingSize.height) * 0.5F;
        return (int) ((paintingSize.width + paintingSize.height) * Math.min(side, 0.04));
    }

    /**
     * A square whose side is half the painting width, floored; 1280 wide gives 640x640, used as a
     * new sticker's base size.
     */
    private DisplaySize computeHalfSize() {
        float value = (float) Math.floor(getPaintingSize().width * 0.5);
        return new DisplaySize(value, value);
    }

    /**
     * Ignores its argument and always returns the painting centre, so a duplicate appears at the
     * centre rather than next to its source.
     */
    private FloatPoint createEntityPosition(EntityView entityView) {
        FloatPoint position;
        position = centerPosition();
        return position;
    }

    /**
     * Builds a popup row that switches to the given brush index and closes the popup; a selected
     * row gets an extra 50-wide image view.
     */
    private FrameLayout createBrushItem(int index, int image, boolean selected) {
        FrameLayout cell = new FrameLayout(getContext());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBrush(index);
                if (actionBarPopupWindow != null && actionBarPopupWindow.isShowing()) {
                    actionBarPopupWindow.dismiss(true);
                }
            }
        });

        ImageView paintImage = new ImageView(getContext());
        paintImage.setImageResource(image);
        cell.addView(paintImage, LayoutParamsFactory.createSizeGravityWithMargins(165, 44, Gravity.CENTER_VERTICAL | Gravity.LEFT, 46, 0, 8, 0));
        if (selected) {
            ImageView image1 = new ImageView(getContext());
            image1.setScaleType(ImageView.ScaleType.CENTER);
            cell.addView(image1, LayoutParamsFactory.createSize(50, LayoutParamsFactory.MATCH_PARENT));
        }

        return cell;
    }

    private FrameLayout createStrokeItem(final boolean stroke, String text, boolean check) {
        // Intercepting every touch keeps the disabled text preview from taking events, so the
        // whole row acts as one click target.
        FrameLayout cell = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStroke(stroke);
                if (actionBarPopupWindow != null && actionBarPopupWindow.isShowing()) {
                    actionBarPopupWindow.dismiss(true);
                }
            }
        });

        EditTextOutline paintText = new EditTextOutline(getContext());
        paintText.setBackgroundColor(Color.TRANSPARENT);
        paintText.setEnabled(false);
        // The preview shows white text with a black outline for the stroked style and black text
        // with a transparent outline for the regular one.
        paintText.setStrokeWidth(BaseAndroidUtilities.dp(3));
        paintText.setTextColor(stroke ? 0xffffffff : 0xff000000);
        paintText.setStrokeColor(stroke ? 0xff000000 : Color.TRANSPARENT);
        paintText.setPadding(BaseAndroidUtilities.dp(2), 0, BaseAndroidUtilities.dp(2), 0);
        paintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        paintText.setTypeface(null, Typeface.BOLD);
        paintText.setTag(stroke);
        paintText.setText(text);
        cell.addView(paintText, LayoutParamsFactory.createSizeGravityWithMargins(-2, -2, Gravity.CENTER_VERTICAL | Gravity.LEFT, 46, 0, 16, 0));

        // The check mark is added only to the row of the current mode.
        if (check) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.ic_ab_done);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            cell.addView(imageView, LayoutParamsFactory.createSize(50, LayoutParamsFactory.MATCH_PARENT));
        }

        return cell;
    }

    private void setTool(int tool) {
        // brushMode is set before any branch, so it changes even when the text or sticker branch
        // returns early.
        brushMode = tool;
        blurFaceChecker.setVisibility(GONE);
        switch (tool) {
            case TOOL_BRUSH:
                mosaicSizePicker.setVisibility(GONE);
                colorPicker.setVisibility(View.VISIBLE);
                lastBrushSwatch = colorPicker.getSwatch();
                activeTool = paintButton;

                if (stickerMasksShown) {
                    hideStickerMasks();
                }
                if (textEditing) {
                    finishTextEditing(true);
                }
                selectToolButton(paintButton);
                setBrush(0);
                selectEntity(null);
                // Applies the swatch saved when the text tool was last entered and pushes it into
                // the picker, or else re-applies the picker's own swatch.
                Swatch swatch = lastTextSwatch != null ? lastTextSwatch : colorPicker.getSwatch();
                applySwatch(swatch, lastTextSwatch != null);
                break;
            case TOOL_TEXT:
                // While editing, choosing text again does nothing.
                if (textEditing) {
                    return;
                }
                // The picker's swatch is stored before addTextEntity changes it, so the brush tool
                // can apply it later.
                lastTextSwatch = colorPicker.getSwatch();
                mosaicSizePicker.setVisibility(GONE);
                colorPicker.setVisibility(View.VISIBLE);

                if (stickerMasksShown) {
                    hideStickerMasks();
                }
                selectToolButton(textButton);
                // A new empty text entity is created at the centre and editing starts at once.
                addTextEntity();
                break;
            case TOOL_MOSAIC:
                setBrush(3);
                mosaicSizePicker.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(GONE);
                activeTool = mosaicButton;
                if (stickerMasksShown) {
                    hideStickerMasks();
                }
                if (textEditing) {
                    finishTextEditing(true);
                }
                selectToolButton(mosaicButton);
                // The mosaic brush takes its size from the size picker, not from the colour
                // swatch.
                renderView.setBrushSize(mosaicSizePicker.getSize());
                selectEntity(null);
                // The blur-face checker appears only when there is an original bitmap, showing the
                // current blurFace state.
                if (hasOriginal) {
                    blurFaceChecker.setVisibility(VISIBLE);
                    blurFaceChecker.setState(blurFace);
                }
                break;
            case TOOL_STICKER:
                // While the panel is open, choosing stickers again does nothing.
                if (stickerMasksShown) {
                    return;
                }
                if (textEditing) {
                    finishTextEditing(true);
                }
                selectToolButton(stickerButton);
                mosaicSizePicker.setVisibility(GONE);
                colorPicker.setVisibility(GONE);
                selectEntity(null);
                showStickerMasks();
                break;
            default:
                selectEntity(null);
                break;
        }
    }

    /**
     * Reads the cached paintingSize directly, which is filled during construction.
     */
    private FloatPoint centerPosition() {
        return new FloatPoint(paintingSize.width / 2.0F, paintingSize.height / 2.0F);
    }

    /**
     * Runs the Chinese and Latin ML Kit text recognisers on paintingBitmap at rotation 0; both
     * share startTime, so both logged costs are measured from the same start.
     */
    private void detectText() {
        long startTime = System.currentTimeMillis();
        TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build())
                .process(InputImage.fromBitmap(paintingBitmap, 0))
                .addOnSuccessListener(result -> onChineseTextDetected(startTime, result))
                .addOnFailureListener(e -> onChineseTextFailed(startTime, e));
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                .process(InputImage.fromBitmap(paintingBitmap, 0))
                .addOnSuccessListener(result -> onLatinTextDetected(startTime, result))
                .addOnFailureListener(e -> onLatinTextFailed(startTime, e));
    }

    /**
     * stickerMasksShown is cleared at once, but the panel stays VISIBLE until the 200 ms fade
     * ends, so a showStickerMasks call during the fade returns early.
     */
    private void hideStickerMasks() {
        if (stickerMasksView != null && stickerMasksView.getVisibility() == View.VISIBLE) {
            stickerMasksShown = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(stickerMasksView, "alpha", 1.0f, 0.0f);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    stickerMasksView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    // 根据缩放比例计算可平移范围
    private void updateBounds(float scale) {
        // Half of the amount by which the scaled image overflows the container in each axis; an
        // image 1080 wide at scale 2 in a 1080-wide container gives w = 540, so the pan may range
        // from -540 to 540.
        int imageWidth = renderView.getMeasuredWidth();
        int imageHeight = renderView.getMeasuredHeight();
        // With no overflow the axis is pinned at 0, so an image that fits cannot be panned.
        int w = (int) (imageWidth * scale - getContainerViewWidth()) / 2;
        int h = (int) (imageHeight * scale - getContainerViewHeight()) / 2;
        if (w > 0) {
            minTranslationX = -w;
            maxTranslationX = w;
        } else {
            minTranslationX = maxTranslationX = 0.0F;
        }
        if (h > 0) {
            minTranslationY = -h;
            maxTranslationY = h;
        } else {
            minTranslationY = maxTranslationY = 0.0F;
        }
    }

    private void updateToolState() {

    }

    /**
     * Adds a detected region to the overlay at rect's left and top, which callers have already
     * moved to the region's centre, sized to the rect.
     */
    private ElementView addFaceElement(Rect rect, Bitmap bitmap) {
        FloatPoint position = new FloatPoint(rect.left, rect.top);
        final ElementView entityView = new ElementView(getContext(), position, 0, true, false, bitmap);
        entityView.setDelegate(new EntityView.Delegate() {
            @Override
            public int[] getCenterLocation(EntityView view) {
                return computeViewBounds(view);
            }

            @Override
            public boolean allowInteraction(EntityView view) {
                return true;
            }

            @Override
            public boolean onEntitySelected(EntityView view) {
                // Tapping an overlay element never selects it: a copy is placed in the entity
                // container with the picker colour, as a mosaic when the mosaic tool is active,
                // then selected and recorded for undo.
                ElementView replaceView = copyElement(entityView, colorPicker.getSwatch().color, brushMode == TOOL_MOSAIC);
                selectEntity(replaceView);
                pushUndoState(replaceView);
                return false;
            }

            @Override
            public float[] getTransformedTouch(float x, float y) {
                return PhotoPaintView.this.getTransformedTouch(x, y);
            }

            @Override
            public boolean onEntityMenuRequested(EntityView view) {
                return false;
            }
        });
        // The layout params carry the rect's size; the copy later reuses the measured size.
        entityView.setLayoutParams(new ViewGroup.LayoutParams(rect.width(), rect.height()));
        renderOverlay.addView(entityView);
        return entityView;
    }

    /**
     * Marks only the given view as selected among the tool bar's image buttons.
     */
    private void selectToolButton(View view) {
        for (int a = 0; a < toolsLayout.getChildCount(); a++) {
            View child = toolsLayout.getChildAt(a);
            if (child instanceof TintSelectImageView) {
                child.setSelected(child == view);
            }
        }
    }

    private void addSticker(StickerInfo stickerInfo) {
        // New stickers go at the painting centre at scale 0.75 with no rotation, based on
        // computeHalfSize.
        StickerPlacement placement = new StickerPlacement(centerPosition(), 0.75F, 0.0F);
        StickerView result = new StickerView(getContext(), placement.position, placement.rotation,
                placement.scale, computeHalfSize(), stickerInfo);
        result.setDelegate(this);
        entitiesContainer.addView(result);
        pushUndoState(result);
        // Selection is posted to the sticker's message queue so it runs after the current pass
        // rather than during addView.
        result.post(() -> onStickerAdded(result));
    }

    /**
     * Each step invalidates so onDraw reapplies the interpolated transform.
     */
    @Keep
    private void setAnimationValue(float value) {
        animationValue = value;
        invalidate();
    }

    private void setBrush(int index) {
        this.brushIndex = index;
        renderView.setBrush(brushes[index]);
    }

    /**
     * Fades the picker dim in or out over 200 ms and sets it GONE only after the fade-out ends.
     */
    private void setDimVisibility(final boolean show) {
        Animator animator;
        if (show) {
            dimView.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(dimView, "alpha", 0.0f, 1.0f);
        } else {
            animator = ObjectAnimator.ofFloat(dimView, "alpha", 1.0f, 0.0f);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    dimView.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Always stores the mode; the swatch and the entity change only when a text entity is
     * selected.
     */
    private void setStroke(boolean stroke) {
        strokeMode = stroke;

        if (selectedEntity instanceof TextPaintView) {
            Swatch swatch = colorPicker.getSwatch();
            // Switching to outlined turns a white swatch black, and switching to regular turns a
            // black swatch white, keeping the brush size; other colours are kept.
            if (stroke && swatch.color == 0xffffffff) {
                swatch = new Swatch(0xff000000, 0.85f, swatch.brushSize);
                applySwatch(swatch, true);
            } else if (!stroke && swatch.color == 0xff000000) {
                swatch = new Swatch(0xffffffff, 1.0f, swatch.brushSize);
                applySwatch(swatch, true);
            }

            ((TextPaintView) selectedEntity).setStroke(stroke);
        }
    }

    /**
     * The colour is the last brush swatch if one exists, otherwise black for outlined or white for
     * regular, with the picker's brush size.
     */
    private void addTextEntity() {
        if (lastBrushSwatch != null) {
            applySwatch(lastBrushSwatch, true);
        } else {
            Swatch swatch = colorPicker.getSwatch();
            Swatch whiteSwatch = new Swatch(0xffffffff, 1.0f, swatch.brushSize);
            Swatch blackSwatch = new Swatch(0xff000000, 0.85f, swatch.brushSize);
            applySwatch(strokeMode ? blackSwatch : whiteSwatch, true);
        }

        // The entity starts empty at the painting centre with the computed text size, and is
        // capped at the painting size.
        TextPaintView view = new TextPaintView(getContext(), createEntityPosition(null), computeTextSize(), "", colorPicker.getSwatch(), getPaintingSize(), strokeMode);
        view.setFakeEditText(fakeEditText);
        view.setupEditText(fakeEditText, "", colorPicker.getSwatch(), getPaintingSize());

        view.setDelegate(this);
        view.setMaxSize(getPaintingSize());
        entitiesContainer.addView(view, LayoutParamsFactory.createSize(LayoutParamsFactory.WRAP_CONTENT, LayoutParamsFactory.WRAP_CONTENT));

        // Selecting before beginTextEditing matters, since that method only acts on a selected
        // text entity.
        selectEntity(view);
        beginTextEditing();
    }

    /**
     * Copies the source's position, detect flag and face bitmap with the given colour and mosaic
     * flag, and makes this view its delegate.
     */
    private ElementView copyElement(ElementView entityView, int color, boolean mosaic) {
        ElementView newEntityView = new ElementView(getContext(), entityView.getPosition(), color, entityView.getDetect(),
                mosaic, entityView.getFaceBitmap());
        newEntityView.setDelegate(this);
        // The copy takes the source's measured width and height as its layout size.
        entitiesContainer.addView(newEntityView, new ViewGroup.LayoutParams(entityView.getMeasuredWidth(), entityView.getMeasuredHeight()));
        return newEntityView;
    }

    /**
     * Package-visible for the duplicate menu; only stickers and text are copied, and nothing
     * happens with no selection.
     */
    final void duplicateSelected() {
        if (selectedEntity == null) {
            return;
        }
        // Always the painting centre, whatever the source's position.
        FloatPoint position = createEntityPosition(selectedEntity);

        EntityView newEntityView = null;
        if (selectedEntity instanceof StickerView) {
            newEntityView = copySticker((StickerView) selectedEntity, position);
        } else if (selectedEntity instanceof TextPaintView) {
            newEntityView = copyTextEntity((TextPaintView) selectedEntity, position);
        }
        if (newEntityView != null) {
            // The size is read before selectEntity replaces selectedEntity, so the copy gets the
            // original's width and height.
            DisplaySize size = new DisplaySize(selectedEntity.getWidth(), selectedEntity.getHeight());
            pushUndoState(newEntityView);
            selectEntity(newEntityView);
            newEntityView.applyWidgetSize(size);
        }
        updateToolState();
    }

    /**
     * Builds the copy from the source sticker at the given position and adds it on top of the
     * container.
     */
    private StickerView copySticker(StickerView entityView, FloatPoint position) {
        StickerView newEntityView = new StickerView(getContext(), entityView, position);
        newEntityView.setDelegate(this);
        entitiesContainer.addView(newEntityView);
        return newEntityView;
    }

    /**
     * The copy shares the single hidden EditText and starts with the source's text and swatch.
     */
    private TextPaintView copyTextEntity(TextPaintView entityView, FloatPoint position) {
        TextPaintView newEntityView = new TextPaintView(getContext(), entityView, position, getPaintingSize());
        newEntityView.setDelegate(this);
        newEntityView.setFakeEditText(fakeEditText);
        newEntityView.setupEditText(fakeEditText, entityView.getText(), entityView.getSwatch(), getPaintingSize());

        newEntityView.setMaxSize(getPaintingSize());
        entitiesContainer.addView(newEntityView, LayoutParamsFactory.createSize(LayoutParamsFactory.WRAP_CONTENT, LayoutParamsFactory.WRAP_CONTENT));
        return newEntityView;
    }

    // 进入文本编辑：实体移到画布中央并弹出键盘
    private void beginTextEditing() {
        // Ignored unless a text entity is selected and no edit is already running.
        if (!(selectedEntity instanceof TextPaintView) || textEditing) {
            return;
        }
        resetZoom();
        dimParent.setVisibility(View.VISIBLE);
        TextPaintView entityView = (TextPaintView) selectedEntity;
        // Text, position, rotation and scale are saved before the entity is moved, so
        // finishTextEditing can put them back.
        savedText = entityView.getText();
        textEditing = true;
        savedPosition = entityView.getPosition();
        savedRotation = entityView.getRotation();
        savedScale = entityView.getScale();
        // While typing, the entity sits unrotated at scale 1 in the painting centre, with zoom and
        // pan reset.
        entityView.setPosition(centerPosition());
        entityView.setRotation(0.0F);
        entityView.setScale(1.0F);
        animateTextSelection(true, entityView);
        entityView.beginEditing();
        // The keyboard is requested for the entity's focused view.
        InputMethodManager inputManager = (InputMethodManager) MyApplication.getInstance4().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(entityView.getFocusedView(), 2);
    }

    /**
     * Makes the render view visible; it stays invisible from construction until this is called.
     */
    public void showRenderView() {
        renderView.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true, so the host never handles back itself.
     */
    public boolean onBackPressed() {
        // An open sticker panel is closed first; otherwise undo history triggers a discard dialog
        // whose OK closes the editor, and with no history the editor closes at once.
        if (stickerMasksShown) {
            hideStickerMasks();
            restoreTool();
            return true;
        } else if (undoStore.canUndo()) {
            new CommonDialog.Builder(getContext())
                    .setMessageRes(R.string.image_edit_discard_changes)
                    .setRightButtonAction(R.string.ok, (dialog, which) -> onDiscardConfirmed(dialog, which))
                    .setLeftButtonRes(R.string.cancel, (dialog, which) -> onDialogCancel(dialog, which))
                    .build().show();
            return true;
        }
        closePaintView();
        return true;
    }

    /**
     * Clears the strokes and the whole history, then removes every entity.
     */
    public void clearAll() {
        renderView.reset();
        undoStore.clear();
        // Entities are collected into a list first because removeEntity detaches children, which
        // would shift indexes during a direct loop over the container.
        List<EntityView> vlistValue = new ArrayList<>();
        List<EntityView> views;
        for (int i = 0; i < entitiesContainer.getChildCount(); i++) {
            View child = entitiesContainer.getChildAt(i);
            if (child instanceof EntityView) {
                vlistValue.add((EntityView) child);
            }
        }
        views = vlistValue;
        for (EntityView view : views) {
            removeEntity(view);
        }

        restoreTool();
    }

    @Override
    public int[] getCenterLocation(EntityView entityView) {
        return computeViewBounds(entityView);
    }

    /**
     * Entity gestures are blocked while text is being edited.
     */
    @Override
    public boolean allowInteraction(EntityView entityView) {
        return !textEditing;
    }

    /**
     * Highlights the tool button for the entity's type; elements use the text button, and any
     * other type restores the last paint or mosaic tool.
     */
    @Override
    public boolean onEntitySelected(EntityView entityView) {
        if (entityView instanceof TextPaintView) {
            selectToolButton(textButton);
        } else if (entityView instanceof StickerView) {
            selectToolButton(stickerButton);
        } else if (entityView instanceof ElementView) {
            selectToolButton(textButton);
        } else {
            restoreTool();
        }

        // lastTapTime starts at construction, so a first tap made soon after the editor opens also
        // counts as a double tap.
        long lastClickTime = lastTapTime;
        lastTapTime = System.currentTimeMillis();

        // 双击：文本进入编辑，贴纸打开贴纸面板
        long duration = System.currentTimeMillis() - lastClickTime;
        // A double tap acts on selectedEntity, not the tapped view: text enters editing and a
        // sticker opens the sticker panel.
        if (duration < ViewConfiguration.getDoubleTapTimeout()) {
            if (selectedEntity instanceof TextPaintView) {
                beginTextEditing();
            } else if (selectedEntity instanceof StickerView) {
                showStickerMasks();
            }
            return true;
        }

        // A tap on the already selected entity reports handled without changing the selection.
        if (entityView == selectedEntity) {
            return true;
        }

        boolean changeSelect = selectEntity(entityView);
        return changeSelect;
    }

    @Override
    public float[] getTransformedTouch(float x, float y) {
        // Rotates the point around the display centre by minus the container's rotation; with no
        // rotation the input comes back unchanged.
        float px = x - BaseAndroidUtilities.displaySize.x / 2;
        float py = y - BaseAndroidUtilities.displaySize.y / 2;

        // The result is written to the shared tmpPoint array.
        float angle = (float) Math.toRadians(-entitiesContainer.getRotation());
        tmpPoint[0] = (float) (px * Math.cos(angle) - py * Math.sin(angle)) + BaseAndroidUtilities.displaySize.x / 2;
        tmpPoint[1] = (float) (px * Math.sin(angle) + py * Math.cos(angle)) + BaseAndroidUtilities.displaySize.y / 2;
        return tmpPoint;
    }

    @Override
    public boolean onEntityMenuRequested(EntityView entityView) {
        showEntityMenu(entityView);
        return true;
    }

    public ColorPicker getColorPicker() {
        return colorPicker;
    }

    /**
     * Takes the render view's result, records the blur flag, then draws the container's entities
     * onto the main bitmap and, if present, the second bitmap.
     */
    public EditResult getEditResult() {
        EditResult result = new EditResult();
        result = renderView.getEditResults();
        result.isBlurOn = blurFace;
        // Only entitiesContainer is drawn, so regions on the overlay appear in the result only
        // through the copies placed in the container.
        result.bitmap = renderEntitiesOnto(result.bitmap);

        if (result.secondBitmap != null) {
            result.secondBitmap = renderEntitiesOnto(result.secondBitmap);
        }
        return result;
    }

    public LinearLayout getToolsView() {
        return toolsLayout;
    }

    /**
     * Stops the render view, hides the entity layers, and ends the render queue from inside it, so
     * tasks queued before this one still run.
     */
    public void releaseResources() {
        renderView.shutdown();
        entitiesContainer.setVisibility(GONE);
        touchBlocker.setVisibility(GONE);
        renderQueue.post(new Runnable() {
            @Override
            public void run() {
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
    }

    /**
     * Holds a new sticker's position, scale and rotation for addSticker.
     */
    private class StickerPlacement {
        private FloatPoint position;
        private float scale;
        private float rotation;

        StickerPlacement(FloatPoint position, float scale, float rotation) {
            this.position = position;
            this.scale = scale;
            this.rotation = rotation;
        }
    }

    /**
     * The flag is always stored, but the render view gets true only when an original bitmap
     * exists.
     */
    public void setBlurFace(boolean blurFace) {
        this.blurFace = blurFace;
        if (blurFace && originalBitmap != null) {
            renderView.setBlurFace(blurFace);
        } else {
            renderView.setBlurFace(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the two calls paired.
        getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(homeKeyReceiver);
    }

    /**
     * While animating, draws with values interpolated from the committed ones to the targets: zoom
     * 1 to 3 at progress 0.5 draws at 2.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animatorSet != null) {
            float interpZoom = zoomScale + (targetZoom - zoomScale) * animationValue;
            float interpX = translationX + (targetTranslationX - translationX) * animationValue;
            float interpY = translationY + (targetTranslationY - translationY) * animationValue;
            applyTransform(interpZoom, interpX, interpY);
        } else {
            // After the animator ends, the first draw commits the targets, recomputes the pan
            // limits and unlocks touch; later draws apply the committed values.
            if (animationStartTime != 0) {
                translationX = targetTranslationX;
                translationY = targetTranslationY;

                zoomScale = targetZoom;
                animationStartTime = 0;
                updateBounds(zoomScale);
                touchLocked = false;
            }
            applyTransform(zoomScale, translationX, translationY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //可用高度：去掉状态栏、顶部栏和底部工具栏
        int availableHeight = bottom - top - StatusBarUtil.getStatusBarHeight(getContext()) - ApplicationUtil.getDimensionInt(R.dimen.dp_44) - (BaseAndroidUtilities.dp(107) + toolbarHeight);
        // Centres the render view horizontally, and vertically within the band below the status
        // bar and a 44 dp header.
        int x = (int) Math.ceil((right - left - renderView.getMeasuredWidth()) >> 1);
        int y = StatusBarUtil.getStatusBarHeight(getContext()) + BaseAndroidUtilities.dp(44) + (availableHeight - renderView.getMeasuredHeight()) / 2;

        //主图渲染
        renderView.layout(x, y, x + renderView.getMeasuredWidth(), y + renderView.getMeasuredHeight());

        //实体层相对渲染层居中
        int entitiesX = x + ((renderView.getMeasuredWidth() - entitiesContainer.getMeasuredWidth()) / 2);
        // Scaling pivots at the view centre by default, so centring the painting-size layers on
        // the render view makes their scaled content cover it.
        int entitiesY = y + ((renderView.getMeasuredHeight() - entitiesContainer.getMeasuredHeight()) / 2);
        entitiesContainer.layout(entitiesX, entitiesY, entitiesX + entitiesContainer.getMeasuredWidth(), entitiesY + entitiesContainer.getMeasuredHeight());
        renderOverlay.layout(entitiesX, entitiesY, entitiesX + renderOverlay.getMeasuredWidth(), entitiesY + renderOverlay.getMeasuredHeight());
        dimView.layout(0, y, dimView.getMeasuredWidth(), y + dimView.getMeasuredHeight());
        touchBlocker.layout(x, y, x + touchBlocker.getMeasuredWidth(), y + touchBlocker.getMeasuredHeight());

        // The picker's background ends at the tool bar's top.
        if (colorPicker != null) {
            colorPicker.setBackgroundBottom(toolsLayout.getTop());
        }
    }

    /**
     * Fits the image to the full width first and, if that is too tall, to availableHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view always takes the full size the spec gives.
        setMeasuredDimension(width, height);
        //可用高度：去掉状态栏、顶部栏和底部工具栏
        int availableHeight = height - StatusBarUtil.getStatusBarHeight(getContext()) - ApplicationUtil.getDimensionInt(R.dimen.dp_68) - (BaseAndroidUtilities.dp(107) + toolbarHeight);

        float imageWidth;
        float imageHeight;
        // Without a bitmap, the image size falls back to the view size minus the action bar and 48
        // dp.
        if (paintingBitmap != null) {
            imageWidth = isRotatedQuarter() ? paintingBitmap.getHeight() : paintingBitmap.getWidth();
            imageHeight = isRotatedQuarter() ? paintingBitmap.getWidth() : paintingBitmap.getHeight();
        } else {
            imageWidth = width;
            imageHeight = height - StatusBarUtil.getActionBarHeight(MyApplication.getInstance4()) - BaseAndroidUtilities.dp(48);
        }

        // 按图片比例适配可用区域
        float renderWidth = width;
        // A 1280x960 image on a 1080-wide view gives 810 high; if only 700 is available, the width
        // becomes floor(1280*700/960) = 933.
        float renderHeight = (float) Math.floor(renderWidth * imageHeight / imageWidth);

        if (renderHeight > availableHeight) {
            renderWidth = (float) Math.floor(imageWidth * availableHeight / imageHeight);
            renderHeight = availableHeight;
        }
        // contentScale follows from the fitted width, for example 933/1280; the entity layers are
        // measured at painting size and scaled by it.
        contentScale = renderWidth / this.paintingSize.width;
        float scale = this.contentScale;
        entitiesContainer.setScaleX(scale);
        entitiesContainer.setScaleY(scale);
        entitiesContainer.measure(MeasureSpec.makeMeasureSpec((int) this.paintingSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) this.paintingSize.height, MeasureSpec.EXACTLY));
        renderOverlay.setScaleX(scale);
        renderOverlay.setScaleY(scale);
        renderOverlay.measure(View.MeasureSpec.makeMeasureSpec((int) paintingSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) paintingSize.height, View.MeasureSpec.EXACTLY));
        // The render view and touchBlocker are measured at the fitted display size and get no
        // contentScale.
        renderView.measure(View.MeasureSpec.makeMeasureSpec((int) renderWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) renderHeight, View.MeasureSpec.EXACTLY));

        // The picker dim covers the width and at most the available height.
        dimView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST));

        // The selected entity's frame is refreshed against the new scales.
        if (selectedEntity != null) {
            selectedEntity.updateSelectionView();
        }
        touchBlocker.measure(View.MeasureSpec.makeMeasureSpec((int) renderWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) renderHeight, View.MeasureSpec.EXACTLY));
        measuring = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a locking animation runs, touches are ignored.
        if (touchLocked) {
            return false;
        }
        // With an entity selected, any touch only clears the selection, committing a text edit,
        // and restores the tool, so the first tap after a selection never draws.
        if (selectedEntity != null) {
            if (textEditing) {
                finishTextEditing(true);
            } else {
                selectEntity(null);
            }
            restoreTool();
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.getPointerCount() == 2) {
                // A second finger cancels any stroke in progress and moves touchState to the pinch
                // value.
                if (touchState == TOOL_BRUSH) {
                    MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    renderView.handleTouch(cancelEvent);
                    cancelEvent.recycle();

                    touchState = TOOL_TEXT;
                }

                // The finger distance and midpoint are stored so later moves can scale relative to
                // them.
                pinchStartDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                startZoom = zoomScale;

                pinchStartX = (event.getX(0) + event.getX(1)) / 2.0F;
                pinchStartY = (event.getY(0) + event.getY(1)) / 2.0F;
                startTranslationX = translationX;
                startTranslationY = translationY;
                pinchActive = true;

                lastPinchX = pinchStartX;
                lastPinchY = pinchStartY;
                return true;
            } else if (event.getPointerCount() == 1) {
                // A single-finger down starts a stroke only when no touch is active.
                if (touchState == TOOL_NONE) {
                    MotionEvent fakeEvent = MotionEvent.obtain(event);
                    dispatchTouchToRender(fakeEvent);
                    fakeEvent.recycle();
                    touchState = TOOL_BRUSH;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 2) {
                // Zoom follows the change in finger distance: spreading to double the start
                // distance from zoom 1 gives 2.
                zoomScale = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) / pinchStartDistance * startZoom;

                // The pan keeps the starting midpoint fixed: midpoint 100 px right of centre,
                // start pan 0, zoom 1 to 2 gives 100 - 100*2 = -100.
                translationX = pinchStartX - (getContainerViewWidth() >> 1) - (pinchStartX - (getContainerViewWidth() >> 1) - startTranslationX) * (zoomScale / startZoom);
                translationY = pinchStartY - (getContainerViewHeight() >> 1) - (pinchStartY - (getContainerViewHeight() >> 1) - startTranslationY) * (zoomScale / startZoom);

                updateBounds(zoomScale);
                invalidate();
                return true;
            } else if (event.getPointerCount() == 1 && touchState == TOOL_BRUSH) {
                dispatchTouchToRender(event);
                return true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Lifting or cancelling ends a stroke and forwards the event so the render view can
            // finish it.
            if (touchState == TOOL_BRUSH) {
                dispatchTouchToRender(event);
                touchState = TOOL_NONE;
                return true;
            } else {
                touchState = TOOL_NONE;
            }

            // 缩放结束后限制在 1~3 倍并回弹到可平移范围内
            if (pinchActive) {
                // Below 1 it snaps back to the identity view; above 3 it recomputes the pan for
                // zoom 3 around the same midpoint and clamps it; in between only the pan is
                // clamped. Only the first two lock touch during the animation.
                if (zoomScale < 1.0F) {
                    updateBounds(1.0F);
                    animateTo(1.0F, 0.0F, 0.0F, true);
                } else if (zoomScale > 3.0F) {
                    float tx = pinchStartX - (getContainerViewWidth() >> 1) - (pinchStartX - (getContainerViewWidth() >> 1) - startTranslationX) * (3.0F / startZoom);
                    float ty = pinchStartY - (getContainerViewHeight() >> 1) - (pinchStartY - (getContainerViewHeight() >> 1) - startTranslationY) * (3.0F / startZoom);
                    updateBounds(3.0F);
                    tx = tx < minTranslationX ? minTranslationX : Math.min(tx, maxTranslationX);
                    ty = ty < minTranslationY ? minTranslationY : Math.min(ty, maxTranslationY);
                    animateTo(3.0F, tx, ty, true);
                } else {
                    float tx = translationX;
                    float ty = translationY;
                    updateBounds(zoomScale);
                    tx = tx < minTranslationX ? minTranslationX : Math.min(tx, maxTranslationX);
                    ty = ty < minTranslationY ? minTranslationY : Math.min(ty, maxTranslationY);
                    animateTo(zoomScale, tx, ty, false);
                }
                pinchActive = false;
            }
            return true;
        }

        // Events not consumed above, including one-finger downs and moves while no stroke is
        // active, are mapped and forwarded to the render view.
        dispatchTouchToRender(event);
        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the editor cancels any text edit without saving.
        if (visibility != View.VISIBLE) {
            finishTextEditing(false);
        }
    }

    /**
     * Public so hosts can end an edit; does nothing unless a text entity is being edited.
     */
    public void finishTextEditing(boolean withSave) {
        if (!textEditing || !(selectedEntity instanceof TextPaintView)) {
            return;
        }
        TextPaintView view = (TextPaintView) selectedEntity;

        // The keyboard is hidden and focus cleared before the entity leaves edit mode.
        ChatViewUtilities.hideKeyboard(view.getFocusedView());
        view.getFocusedView().clearFocus();
        view.endEditing();

        // Without saving, the text from before the edit comes back.
        if (!withSave) {
            view.setText(savedText);
        }

        // Blank text, after trimming, removes the entity and its history entry and clears the
        // selection.
        if (view.getText().trim().length() == 0) {
            entitiesContainer.removeView(view);

            undoStore.remove(view.getUUID());
            selectEntity(null);
            restoreTool();
        } else {
            // Otherwise the pre-edit position, rotation and scale return, and an undo entry is
            // pushed for the entity.
            view.setPosition(savedPosition);
            view.setRotation(savedRotation);
            view.setScale(savedScale);
            savedPosition = null;
            savedRotation = 0;
            savedScale = 0;

            pushUndoState(view);
        }
        view.updateSelectionView();
        animateTextSelection(false, view);
        textEditing = false;
        savedText = null;
        dimParent.setVisibility(View.GONE);
    }

    /**
     * Dropped while onMeasure runs; see measuring.
     */
    @Override
    public void requestLayout() {
        if (measuring) {
            return;
        }
        super.requestLayout();
    }

    /**
     * Must be set before save, cancel, discard or back, since those paths call the callback
     * directly.
     */
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * onSaved is called from the save task's worker thread; onCancelled from closePaintView.
     */
    public interface Callback2 {
        void onSaved(EditResult editResult);

        void onCancelled();
    }

    /**
     * Hides the view, notifies the callback, then releases resources; cancel, discard and back all
     * end here.
     */
    public void closePaintView() {
        setVisibility(View.GONE);
        callback.onCancelled();
        releaseResources();
    }

    // 按下 Home 键时结束文本编辑
    private class HomeKeyReceiver extends BroadcastReceiver {
        private static final String REASON_KEY = "reason";
        private static final String HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Close-system-dialogs broadcasts carry a reason extra; only the home-key reason
            // commits the current text edit.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (HOME_KEY.equals(reason)) {
                    finishTextEditing(true);
                }
            }
        }
    }
}
