/*
 * Builds one tall image from selected chat messages, shows it as a preview, and then copies, saves
 * or shares it. Selections arrive through setSelectModels or toggleModelSelection, and each
 * carries a snapshot bitmap of its message whose height is added to selectedHeight. The preview
 * list and the exported bitmap both stack the screen capture from the callback above those
 * snapshots; when the bottom bar's check box is ticked, both run the same mosaic helpers, and the
 * export halves the canvas for them. Each export action renders inside a TaskRunner task, and on
 * success it uploads the record, resets the preview and closes the panel through handleBackPress.
 * setSelectModels must run before any method that reads the selection, because that set starts out
 * null.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.MultiLanguageUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.OfflineStorage;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelCombinedView;
import com.im.chat.chatwindow.list.modelview.ModelDiscussView;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.BottomSheetBuilder;
import com.im.chat.chatwindow.widgets.CheckBoxView;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.BitmapUtils;
import com.im.common.util.ScreenUtils;
import com.im.common.util.ShareUtils;
import com.im.main.CurrentUser;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class ChatScreenShotPanel extends BaseLayout {

    /**
     * Top inset in pixels: the top bar is this much taller than dp48, and the preview list starts
     * below that band.
     */
    private final int statusBarHeight;
    /**
     * Selection set adopted by reference in setSelectModels; its TreeSet order decides the
     * stacking order in the preview and the export.
     */
    private TreeSet<ChatMultiSelectPanel.SelectItem> selectedModels;
    /**
     * Running sum of the selected snapshots' heights, used to size the exported bitmap;
     * toggleModelSelection, removeSelectedModel and setSelectModels keep it in step, and only
     * clearSelection sets it back to zero.
     */
    private int selectedHeight;
    /**
     * Width of the most recently counted snapshot, used as the export width; every snapshot is
     * drawn at its own width into a bitmap this wide.
     */
    private int selectedWidth;
    private final TopBar topBar;
    @Nullable
    protected BottomBar bottomBar;
    protected final ScreenShotCallback callback;
    private RecyclerView recyclerView;
    /**
     * Screen capture from callback.captureScreen, drawn as the first preview row and at the top of
     * the export; resetPreview sets it to null, so the next preview or export captures again.
     */
    protected Bitmap screenShot;
    protected int backgroundColor;
    /**
     * Key passed to uploadScreenShot after each successful export.
     */
    private final String uuid;
    /**
     * Picks the offline storage and the bottom sheet, and is passed along when sharing.
     */
    private final int sessionId;

    public ChatScreenShotPanel(@NonNull Context context, @NonNull ScreenShotCallback callback, @NonNull String uuid, long sessionId) {
        super(context);
        this.uuid = uuid;
        this.sessionId = (int) sessionId;
        this.callback = callback;
        this.statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        this.backgroundColor = context.getResources().getColor(R.color.color_fff2f2f2_ff121212);
        // A transparent panel background means only the two bars and the preview list paint
        // anything.
        setBackgroundColor(Color.TRANSPARENT);
        // The top bar is added first and the bottom bar second, so showPreview can insert the list
        // at index 1, between them.
        this.addView(this.topBar = new TopBar(context));
        this.addView(this.bottomBar = new BottomBar(context));
    }

    /**
     * Unticks every selected message without animation, empties the set, zeroes the height and
     * notifies the callback; unlike handleBackPress, it neither closes the panel nor turns
     * multi-select off.
     */
    private void clearSelection() {
        for (ChatMultiSelectPanel.SelectItem selectItem : this.selectedModels) {
            selectItem.message.setMultiSelectMode(false, false);
        }
        this.selectedHeight = 0;
        this.selectedModels.clear();
        this.callback.onSelectionCleared();
    }

    private void onCopyClick(View v) {
        this.copyScreenShot();
    }

    private void onSendToChatsClick(View v) {
        this.sendToChats();
    }

    private void onSavePictureClick(View v) {
        this.saveToAlbum();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns true when nothing is selected and then shows a one-button dialog that can't be
     * cancelled; if the context isn't a BaseUI, no dialog appears but true is still returned.
     */
    private boolean isSelectionEmpty() {
        boolean empty = this.selectedModels.isEmpty();
        if (empty) {
            CommonDialog commonDialog = new CommonDialog.Builder(this.getContext()).setMessageRes(R.string.has_none_select).setLeftButtonRes(R.string.confirm_login,
                    (controller, which) -> dismissDialog(controller, which)).setCancelable3(false).build();
            if (this.getContext() instanceof BaseUI) {
                ((BaseUI) this.getContext()).showDialog(commonDialog);
            }
        }
        return empty;
    }

    private void deselectModel(@NonNull MessageItemModel message) {
        // Probes the TreeSet with a fresh SelectItem built from the message; ceiling returns the
        // smallest entry that isn't below the probe in the set's order, or null, and that entry is
        // removed only when the check after it passes.
        ChatMultiSelectPanel.SelectItem selectItem = this.selectedModels.ceiling(new ChatMultiSelectPanel.SelectItem(message));
        if (null != selectItem && selectItem.message.equals(message.getUuid())) {
            this.removeSelectedModel(selectItem);
        }
    }

    /**
     * Removes one entry and keeps the derived state consistent: the adapter gets a new copy of the
     * set, and the item's snapshot height leaves selectedHeight only if it had a snapshot.
     */
    private void removeSelectedModel(ChatMultiSelectPanel.SelectItem item) {
        this.selectedModels.remove(item);
        if (null != this.recyclerView) {
            // The adapter is swapped before the bitmap is recycled, so the preview never binds the
            // recycled bitmap.
            this.recyclerView.setAdapter(new ScreenShotAdapter(new ArrayList<>(this.selectedModels)));
        }
        Bitmap screenshot = item.getScreenshot();
        if (null != screenshot) {
            this.selectedHeight -= screenshot.getHeight();
            screenshot.recycle();
        }
    }

    private void uploadScreenShot(@NonNull String uuid) {
        // Records the capture with the session's offline storage under the SCREEN_CAPTURE type,
        // keyed by the given uuid.
        OfflineStorage storage = Depot.getOfflineStorage(this.sessionId);
        storage.upload(OfflineStorage.Type.SCREEN_CAPTURE, uuid);

    }

    private boolean isAvatarGroupable(MessageItemModel model) {
        // True only for models that have a user view and grouping mode 0, 1 or 2; drawUserMosaic
        // skips all other messages.
        return model != null && model.getUserView() != null && (model.groupingMode() == 0 || model.groupingMode() == 1 || model.groupingMode() == 2);
    }

    /*
     * Stitches the captured top area and all selected message snapshots into one bitmap,
     * drawing the mosaics when hiding nicknames is checked.
     */
    @NonNull
    protected Bitmap createScreenShotBitmap() {
        // Reserves half the capture's height above the snapshots. Example: snapshots of 300 and
        // 500 px with a 1920 px capture give 800 + 960 = 1760 px.
        int i = this.selectedHeight + (null != this.screenShot ? this.screenShot.getHeight() >> 1 : 0);
        // RGB_565 has no alpha channel, so the image comes out opaque.
        Bitmap bitmap = Bitmap.createBitmap(this.selectedWidth, i, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        if (null != this.screenShot) {
            Matrix matrix = new Matrix();
            // The capture's width is scaled to the snapshot width (a 1080 px capture over 540 px
            // snapshots gives an x scale of 0.5); the vertical scale is the fixed THUMBNAIL_SCALE.
            matrix.setScale(this.selectedWidth * 1.0f / this.screenShot.getWidth(), ChatMessageUtils.THUMBNAIL_SCALE);

            Bitmap bitmap1 = Bitmap.createBitmap(this.screenShot, 0, 0, this.screenShot.getWidth(), this.screenShot.getHeight(), matrix, false);
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap1);
            drawable.setBounds(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            drawable.draw(canvas);

            ScalarView.resetPaint();
            ScalarView.getPaint().setColor(this.getResources().getColor(R.color.color_ffffffff_ff212121));
            // The band and mosaic offsets are half those of the preview row. Example: dp35 = 105
            // and navHeight = 150 give 105..255 in the preview and 52..127 here after the shift.
            canvas.drawRect(getDp35() >> 1, 0.0f, (getDp35() + this.callback.getNavHeight()) >> 1, this.screenShot.getHeight(), ScalarView.getPaint());
            if (null != this.bottomBar && this.bottomBar.isChecked()) {
                // Because + binds tighter than >>, the x offset is (dp15 + dp48) >> 1, half the
                // offset the preview capture row uses.
                ImageUtilities.drawOffsetMosaic(canvas, bitmap1, getDp15() + getDp48() >> 1, 0, bitmap1.getWidth(), bitmap1.getHeight(), 0, 12);
            }
            // Moves later drawing below the scaled capture, so the first snapshot starts where the
            // capture ends.
            canvas.translate(0.0f, bitmap1.getHeight());
        }
        // Snapshots are drawn in TreeSet order at their own size, and each one moves the canvas
        // down by its height, so together they fill exactly selectedHeight.
        for (ChatMultiSelectPanel.SelectItem item : this.selectedModels) {
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), item.getScreenshot());
            drawable.setBounds(0, 0, item.getScreenshot().getWidth(), item.getScreenshot().getHeight());
            drawable.draw(canvas);
            if (null != this.bottomBar && this.bottomBar.isChecked()) {
                canvas.save();
                // The mosaic helpers work in the coordinates of the preview rows, which show
                // snapshots at twice their size; halving the canvas maps them onto the snapshot
                // drawn here.
                canvas.scale(0.5f, 0.5f);
                this.drawUserMosaic(canvas, item);
                this.drawInners(canvas, item);
                this.drawHeadMosaic(canvas, item);
                this.drawPollMosaic(canvas, item);
                // draw ModelDiscussView mosaic
                this.drawDiscussView(canvas, item);
                // draw ModelCombinedView mosaic
                this.drawCombinedView(canvas, item);
                // Restoring before the translate keeps the downward step in snapshot pixels, not
                // halved ones.
                canvas.restore();
            }
            canvas.translate(0.0f, item.getScreenshot().getHeight());

        }
        return bitmap;
    }

    /**
     * Removes the preview list and drops the capture, then brings back the clear button and the
     * bottom-bar controls; the selection itself is left as it is.
     */
    public void resetPreview() {
        if (null != this.recyclerView) {
            this.removeView(this.recyclerView);
            this.recyclerView = null;
        }
        this.screenShot = null;
        this.topBar.showClearButton();
        this.bottomBar.showButtons();
    }

    /**
     * For each id, removes at most the first selected item whose message has that server id; the
     * break also leaves the for-each loop, which would otherwise keep using an iterator over a
     * TreeSet that was just changed (ConcurrentModificationException).
     */
    public void removeByServerIds(List<Long> ids) {
        for (int i = 0; i < ids.size(); i++) {
            for (ChatMultiSelectPanel.SelectItem item : this.selectedModels) {
                if (ids.get(i).longValue() == item.message.getContent().getMsgServerId()) {
                    this.removeSelectedModel(item);
                    break;
                }
            }
        }
    }

    /**
     * Same matching as removeByServerIds, but by uuid; TextUtils.equals treats two nulls as equal.
     */
    public void removeByUuids(List<String> uuids) {
        for (int i = 0; i < uuids.size(); i++) {
            for (ChatMultiSelectPanel.SelectItem item : this.selectedModels) {
                if (TextUtils.equals(uuids.get(i), item.message.getUuid())) {
                    this.removeSelectedModel(item);
                    break;
                }
            }
        }
    }

    /**
     * While the preview shows, a press only leaves the preview and returns true. Otherwise it
     * unticks and empties the selection, turns multi-select off through the callback and returns
     * whatever onClose returns. The export success paths call resetPreview first, so this always
     * takes the closing branch there.
     */
    public boolean handleBackPress() {
        if (this.isPreviewShowing()) {
            this.resetPreview();
            return true;
        } else {
            for (ChatMultiSelectPanel.SelectItem item : this.selectedModels) {
                item.message.setMultiSelectMode(false, false);
            }
            this.selectedModels.clear();
            this.callback.setMultiSelectMode(false);
            return this.callback.onClose();
        }
    }

    protected void copyScreenShot() {
        PopTipUtils.showDefaultLoadingDialog();
        // The capture is taken before the task starts, so createScreenShotBitmap inside run can
        // draw it.
        if (null == this.screenShot) {
            this.screenShot = this.callback.captureScreen();
        }
        TaskRunner.execute(true, new TaskRunner.TaskCallback(this) {
            @Override
            public void onInterrupted(Object result) {
                PopTipUtils.dismissCurrentDialog();
                PopTipUtils.showCurrentOptionDialog(false);
            }

            @Override
            public void onResult(Object result) {
                PopTipUtils.dismissCurrentDialog();
                // Any non-empty String result counts as success: it goes to the clipboard, then
                // the record is uploaded, the preview reset and the panel closed; an empty or
                // non-String result, or an interruption, shows the option dialog with false.
                if (result instanceof String && !TextUtils.isEmpty((String) result)) {
                    ClipboardHelper.copyToClipboard(Collections.singletonList((String) result));
                    PopTipUtils.showShortToastRes(R.string.copy_id);
                    uploadScreenShot(uuid);
                    resetPreview();
                    handleBackPress();
                } else {
                    PopTipUtils.showCurrentOptionDialog(false);
                }
            }

            @Override
            public Object run(Object param) throws InterruptedException {
                return BitmapUtils.saveJpeg(createScreenShotBitmap());
            }
        });
    }

    /**
     * Lets each inner view draw onto the canvas with the message's snapshot; save/restore keeps
     * their transforms out of the helpers called after this one.
     */
    protected void drawInners(Canvas canvas, ChatMultiSelectPanel.SelectItem item) {
        if (null == item.message || item.message.getInners().isEmpty()) {
            return;
        }
        canvas.save();
        for (int i = 0; i < item.message.getInners().size(); i++) {
            MessageInnerView innerView = item.message.getInners().get(i);
            innerView.onDrawBitmap(canvas, item.getScreenshot());
        }
        canvas.restore();
    }

    protected void drawCombinedView(@NonNull Canvas canvas, @NonNull ChatMultiSelectPanel.SelectItem item) {
        // Only messages that have a ModelCombinedView inner view get these mosaics.
        ModelCombinedView combinedView = item.message.getInnerView(ModelCombinedView.class);
        if (null == combinedView) {
            return;
        }
        combinedView.drawMosaics(canvas, item.getScreenshot());
    }

    protected void drawDiscussView(@NonNull Canvas canvas, @NonNull ChatMultiSelectPanel.SelectItem item) {
        // A null discuss view means the message has nothing to draw here.
        ModelDiscussView discussView = item.message.getDiscussView();
        if (null == discussView) {
            return;
        }
        discussView.drawItems(canvas, item.getScreenshot());
    }

    /**
     * For messages with isHeadEnableInScreenShot, shifts the canvas by (dp15, dp2), passes the
     * same values to drawMosaic with a dp31 by dp31 size, and then restores.
     */
    protected void drawHeadMosaic(@NonNull Canvas canvas, @NonNull ChatMultiSelectPanel.SelectItem item) {
        if (!item.message.isHeadEnableInScreenShot()) {
            return;
        }
        canvas.save();
        canvas.translate(BaseLayout.getDp15(), BaseLayout.getDp2());
        ImageUtilities.drawMosaic(canvas, item.getScreenshot(), BaseLayout.getDp15(), BaseLayout.getDp2(), BaseLayout.getDp31(), BaseLayout.getDp31(), 1, 12);
        canvas.restore();
    }

    protected void drawPollMosaic(@NonNull Canvas canvas, @NonNull ChatMultiSelectPanel.SelectItem item) {
        // draw ModelPollView mosaic
        if (!item.message.isTargetType(ViewBinder.InnerType.POLL)) {
            return;
        }
        ModelPollView pollView = item.message.getInnerView(ModelPollView.class);
        canvas.save();
        int[] argb = pollView.getMosaicRect(canvas);
        ImageUtilities.drawMosaic(canvas, item.getScreenshot(), argb[0], argb[1], argb[2], argb[3], 1, 8);
        canvas.restore();
    }

    /**
     * Samples a colour from the snapshot at the user view's offset, moved by dp10 and dp8 under a
     * custom chat theme and clamped by Math.min to the bitmap size, then translates there and
     * draws a mosaic over the user view's text layout in that colour.
     */
    protected void drawUserMosaic(Canvas canvas, ChatMultiSelectPanel.SelectItem item) {
        if (!this.isAvatarGroupable(item.message)) {
            return;
        }
        canvas.save();
        if (null == item.getScreenshot()) {
            return;
        }
        int color = 0;
        try {
            if (ChatThemeUtils.isCustomTheme(item.message.getAccountId())) {
                int avatarW = Math.min(item.message.getUserView().offsetX() + getDp10(), item.getScreenshot().getWidth());
                int avatarH = Math.min(item.message.getUserView().offsetY() + BaseLayout.getDp8(), item.getScreenshot().getHeight());
                color = item.getScreenshot().getPixel(avatarW, avatarH);
                canvas.translate(avatarW, avatarH);
            } else {
                int avatarW = Math.min(item.message.getUserView().offsetX(), item.getScreenshot().getWidth());
                int avatarH = Math.min(item.message.getUserView().offsetY(), item.getScreenshot().getHeight());
                color = item.getScreenshot().getPixel(avatarW, avatarH);
                canvas.translate(avatarW, avatarH);
            }
        } catch (Exception ignore) {
        }
        ImageUtilities.drawMosaic(canvas, item.message.getUserView().getTextLayout2(), color);
        canvas.restore();
    }

    /**
     * Handler for the done button: does nothing beyond the empty-selection dialog when nothing is
     * picked; otherwise it shows a sheet whose three buttons lead to copy, send and save.
     */
    protected void showMoreMenu() {
        if (this.isSelectionEmpty()) {
            return;
        }
        BottomSheetBuilder builder = BottomSheetBuilder.create(this.getContext(), this.sessionId)
                .addButton(R.string.copy, this::onCopyClick)
                .addButton(R.string.group_send_to_chats, this::onSendToChatsClick)
                .addButton(R.string.msg_op_save_picture, this::onSavePictureClick)
                .addCancelButton();
        if (this.getContext() instanceof BaseUI) {
            ((BaseUI) this.getContext()).showDialog(builder);
        }
    }

    public boolean isPreviewShowing() {
        // Requires the list to be attached, so a list that exists but isn't in a window doesn't
        // count as showing.
        return null != this.recyclerView && this.recyclerView.isAttachedToWindow();
    }

    /**
     * Follows the same flow as copyScreenShot, except that the task's result is a Pair whose first
     * value tells whether the gallery save worked.
     */
    protected void saveToAlbum() {
        PopTipUtils.showDefaultLoadingDialog();
        if (null == this.screenShot) {
            this.screenShot = this.callback.captureScreen();
        }
        TaskRunner.execute(true, new TaskRunner.TaskCallback(this) {
            @Override
            public void onInterrupted(Object result) {
                PopTipUtils.dismissCurrentDialog();
                PopTipUtils.showCurrentOptionDialog(false);
            }

            @Override
            public void onResult(Object result) {
                PopTipUtils.dismissCurrentDialog();
                Pair<Boolean, ?> pair = ((Pair<Boolean, ?>) result);
                // A null pair counts as failure; on success the option dialog shows true before
                // the upload, reset and close.
                if (pair == null || !pair.first) {
                    PopTipUtils.showCurrentOptionDialog(false);
                } else {
                    PopTipUtils.showCurrentOptionDialog(true);
                    uploadScreenShot(uuid);
                    resetPreview();
                    handleBackPress();
                }
            }

            @Override
            public Object run(Object param) throws InterruptedException {
                return BitmapUtils.saveBitmapToGallery(createScreenShotBitmap());
            }
        });
    }

    /**
     * Saves the image the same way as copyScreenShot, then hands the resulting string to
     * ShareUtils.shareCloudFile; the panel's context is cast to Activity, so it must be one.
     */
    protected void sendToChats() {
        PopTipUtils.showDefaultLoadingDialog();
        if (null == this.screenShot) {
            this.screenShot = this.callback.captureScreen();
        }
        TaskRunner.execute(true, new TaskRunner.TaskCallback(this) {
            @Override
            public void onInterrupted(Object result) {
                PopTipUtils.dismissCurrentDialog();
                PopTipUtils.showCurrentOptionDialog(false);
            }

            @Override
            public void onResult(Object result) {
                PopTipUtils.dismissCurrentDialog();
                if (result instanceof String && !TextUtils.isEmpty((String) result)) {
                    // Upload, reset and close wait for the share's completion callback, not for
                    // this result.
                    ShareUtils.shareCloudFile((Activity) ChatScreenShotPanel.this.getContext(), (String) result, ChatScreenShotPanel.this.sessionId, () -> onShareComplete());
                } else {
                    PopTipUtils.showCurrentOptionDialog(false);
                }
            }

            private void onShareComplete() {
                uploadScreenShot(uuid);
                resetPreview();
                handleBackPress();
            }

            @Override
            public Object run(Object param) throws InterruptedException {
                return BitmapUtils.saveJpeg(createScreenShotBitmap());
            }
        });
    }

    /**
     * Always captures the screen again, replacing any earlier capture. The adapter gets its own
     * copy of the selection; removals replace the adapter with a fresh copy.
     */
    public void showPreview() {
        // An empty selection only shows the dialog and creates no list.
        if (this.isSelectionEmpty()) {
            return;
        }
        if (null != this.callback) {
            this.screenShot = this.callback.captureScreen();
        }
        // A new list is created on every call and replaces the field; resetPreview removes it from
        // the panel again.
        this.recyclerView = new RecyclerView(this.getContext());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets its own copy of the set, so later selection changes need a new adapter,
        // which removeSelectedModel provides.
        this.recyclerView.setAdapter(new ScreenShotAdapter(new ArrayList<>(this.selectedModels)));
        this.recyclerView.setBackgroundColor(this.backgroundColor);
        // Index 1 places the list after the top bar and before the bottom bar in child order, so
        // the bottom bar draws over the list's lower edge.
        this.addView(this.recyclerView, 1);
        this.topBar.hideClearButton();
        // hideButtons also makes the bottom bar's background translucent, so the list shows
        // through beneath the done button.
        this.bottomBar.hideButtons();
    }

    /**
     * Flips the message's selection flag and keeps the set, height and width in step with it.
     */
    public void toggleModelSelection(@NonNull ChatMessageCell cell, @NonNull MessageItemModel message, boolean animated) {
        message.setMultiSelectMode(!message.isMultiSelect(), animated);
        if (cell.getParent() instanceof View) {
            // Invalidating the parent lets the list redraw the cell's new tick state.
            ViewCompat.postInvalidateOnAnimation((View) cell.getParent());
        }
        if (message.isMultiSelect()) {
            ChatMultiSelectPanel.SelectItem selectItem = new ChatMultiSelectPanel.SelectItem(message);
            this.selectedModels.add(selectItem);
            Bitmap bitmap = ChatMessageUtils.createSnapshot(message, cell);
            // The snapshot is attached after the item goes into the set, and its height grows
            // selectedHeight; the last snapshot's width becomes the export width.
            selectItem.setScreenshot(bitmap);
            selectItem.setBackColor(cell.getScreenShotBackColor());
            this.selectedHeight += bitmap.getHeight();
            this.selectedWidth = bitmap.getWidth();
        } else {
            this.deselectModel(message);
        }
    }

    /**
     * The top bar fills the status inset plus dp48, and the list starts right below it; the bottom
     * bar sits on the panel's last dp48, over the list. Example: height 2000, inset 60, dp48 = 144
     * give a list at 204..2000 and a bar at 1856..2000.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.topBar.layout(0, 0, this.getMeasuredWidth(), this.statusBarHeight + getDp48());
        if (null != this.recyclerView && this.recyclerView.getVisibility() == View.VISIBLE) {
            this.recyclerView.layout(0, this.statusBarHeight + BaseLayout.getDp48(), this.recyclerView.getMeasuredWidth(), this.statusBarHeight + BaseLayout.getDp48() + this.recyclerView.getMeasuredHeight());
        }
        this.bottomBar.layout(0, this.getMeasuredHeight() - BaseLayout.getDp48(), this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.topBar.measure(widthMeasureSpec, BaseLayout.makeExactSpec(this.statusBarHeight + BaseLayout.getDp48()));
        // The list is measured to the panel height minus the top band only, so it reaches the
        // panel bottom under the bottom bar.
        if (null != this.recyclerView && this.recyclerView.getVisibility() == View.VISIBLE) {
            this.recyclerView.measure(BaseLayout.makeExactSpec(this.getMeasureSize(widthMeasureSpec)), BaseLayout.makeExactSpec(this.getMeasureSize(heightMeasureSpec) - this.statusBarHeight - BaseLayout.getDp48()));
        }
        this.bottomBar.measure(widthMeasureSpec, BaseLayout.makeExactSpec(BaseLayout.getDp48()));
        this.setMeasuredDimension(this.getMeasureSize(widthMeasureSpec), this.getMeasureSize(heightMeasureSpec));
    }

    /**
     * Keeps the caller's set itself, so later removals change it too. Items without a snapshot are
     * unticked and dropped through the iterator, the one way to remove elements while iterating;
     * the rest add their heights to the current selectedHeight.
     */
    public void setSelectModels(@NonNull TreeSet<ChatMultiSelectPanel.SelectItem> selectModels) {
        this.selectedModels = selectModels;
        Iterator<ChatMultiSelectPanel.SelectItem> iterator = this.selectedModels.iterator();
        while (iterator.hasNext()) {
            ChatMultiSelectPanel.SelectItem next = iterator.next();
            if (null != next.getScreenshot()) {
                this.selectedHeight += next.getScreenshot().getHeight();
                this.selectedWidth = next.getScreenshot().getWidth();
            } else {
                next.message.setMultiSelectMode(false, false);
                iterator.remove();
            }
        }
    }

    public interface ScreenShotCallback {

        Pair2<Integer, Integer> getTopRange();

        Pair2<Integer, Integer> getBottomRange();

        @NonNull
        Layout getTitleLayout();

        @Nullable
        Layout getSubtitleLayout();

        /**
         * Its result becomes the return value of handleBackPress when the panel closes.
         */
        boolean onClose();

        /**
         * Width of the band painted over the capture, in both the preview row and the export
         * (halved there).
         */
        int getNavHeight();

        /**
         * Called after the clear button empties the selection.
         */
        void onSelectionCleared();

        @NonNull
        Bitmap captureScreen();

        void onFinish();

        /**
         * Receives false when handleBackPress closes the panel, and the check box state whenever
         * hide-nickname is toggled.
         */
        void setMultiSelectMode(boolean multiSelectMode);
    }

    /**
     * Header with back and clear buttons; at draw time it shows either the title and subtitle or a
     * single preview label, depending on whether the preview list is attached.
     */
    private class TopBar extends BaseLayout {

        private Layout titleLayout;
        private Layout subtitleLayout;
        private Layout previewLayout;
        private AppCompatImageButton backButton;
        private AppCompatImageButton clearButton;

        public TopBar(Context context) {
            super(context);
            // A ViewGroup skips onDraw unless this is cleared, and the text layouts are drawn
            // there.
            this.setWillNotDraw(false);
            this.setBackgroundColor(0xFF1c1c1e);
            this.backButton = new AppCompatImageButton(context, null, R.attr.toolbarNavigationButtonStyle);
            this.backButton.setClickable(true);
            this.backButton.setImageResource(R.drawable.back_arrow);
            this.backButton.setOnClickListener(this::onBackClick);
            this.addView(this.backButton);
            this.clearButton = new AppCompatImageButton(context, null, R.attr.toolbarNavigationButtonStyle);
            this.backButton.setClickable(true);
            this.clearButton.setImageResource(R.drawable.screentshot_clear);
            this.clearButton.setOnClickListener(this::onClearClick);
            this.addView(this.clearButton);
            this.titleLayout = new TextLayoutBuilder()
                    .setTextSize(BaseLayout.getSp15())
                    .setText(this.getResources().getText(R.string.screenshot))
                    .setTextColor(Color.WHITE)
                    .setWidth(BaseLayout.getDp160(), 2)
                    .build();
            this.subtitleLayout = new TextLayoutBuilder()
                    .setTextSize(BaseLayout.getSp12())
                    .setText(this.getResources().getText(R.string.screenshot_title))
                    .setTextColor(Color.LTGRAY)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setWidth(BaseLayout.getDp230(), 2)
                    .build();
            this.previewLayout = new TextLayoutBuilder()
                    .setTextSize(BaseLayout.getSp15())
                    .setText(this.getResources().getText(R.string.picker_image_preview))
                    .setTextColor(Color.LTGRAY)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setWidth(BaseLayout.getDp230(), 2)
                    .build();
            // Setting a listener makes the bar clickable, so taps on it are consumed there instead
            // of reaching views below; the handler itself does nothing.
            this.setOnClickListener(TopBar::onTitleClick);
        }

        private void onBackClick(View v) {
            ChatScreenShotPanel.this.handleBackPress();
        }

        private void onClearClick(View v) {
            ChatScreenShotPanel.this.clearSelection();
        }

        private static void onTitleClick(View v) {
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int hSpace = 0;
            // Under the English locale, the text moves up by dp4.
            if (MultiLanguageUtil.resolveLocale() == Locale.ENGLISH) {
                hSpace = BaseLayout.getDp4();
            }
            int offsetY = ChatScreenShotPanel.this.statusBarHeight - hSpace;
            if (null != ChatScreenShotPanel.this.recyclerView && ChatScreenShotPanel.this.recyclerView.isAttachedToWindow()) {
                canvas.save();
                // Parsed as (dp48 - height) >> 1, which centres the label in the band below the
                // inset; for example, 144 and 60 give 42.
                offsetY += (BaseLayout.getDp48() - this.previewLayout.getHeight() >> 1);
                canvas.translate((this.getMeasuredWidth() - this.previewLayout.getWidth()) >> 1, offsetY);
                this.previewLayout.getPaint().setFakeBoldText(true);
                this.previewLayout.draw(canvas);
                canvas.restore();
            } else {
                canvas.save();
                // The title is centred horizontally at the inset, and offsetY then grows by its
                // height so the subtitle sits right under it.
                canvas.translate((this.getMeasuredWidth() - titleLayout.getWidth()) >> 1, offsetY);
                this.titleLayout.draw(canvas);
                offsetY += this.titleLayout.getHeight();
                canvas.restore();

                canvas.save();
                canvas.translate((this.getMeasuredWidth() - subtitleLayout.getWidth()) >> 1, offsetY);
                this.subtitleLayout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (null != this.backButton) {
                // Buttons are dp24 squares centred in the dp48 band: with 144 and 72 they start 36
                // px below the inset.
                int offsetY = ChatScreenShotPanel.this.statusBarHeight + ((BaseLayout.getDp48() - BaseLayout.getDp24()) >> 1);
                this.backButton.layout(BaseLayout.getDp15(), offsetY, BaseLayout.getDp15() + BaseLayout.getDp24(), BaseLayout.getDp24() + offsetY);
            }
            // The clear button mirrors the back button at the right edge with the same dp15
            // margin, and it is skipped while GONE.
            if (null != this.clearButton && this.clearButton.getVisibility() == View.VISIBLE) {
                int offsetY = ChatScreenShotPanel.this.statusBarHeight + ((BaseLayout.getDp48() - BaseLayout.getDp24()) >> 1);
                int offsetX = this.getMeasuredWidth() - BaseLayout.getDp24() - BaseLayout.getDp15();
                this.clearButton.layout(offsetX, offsetY, offsetX + BaseLayout.getDp24(), offsetY + BaseLayout.getDp24());
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int spec = BaseLayout.makeExactSpec(BaseLayout.getDp24());
            this.backButton.measure(spec, spec);
            // Only a visible clear button is measured, matching the visibility check in onLayout.
            if (this.clearButton.getVisibility() == View.VISIBLE) {
                this.clearButton.measure(spec, spec);
            }
            this.setMeasuredDimension(this.getMeasureSize(widthMeasureSpec), this.getMeasureSize(heightMeasureSpec));
        }

        public void showClearButton() {
            this.clearButton.setVisibility(View.VISIBLE);
        }

        public void hideClearButton() {
            this.clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Controls row: the preview button, the hide-nickname check box and its label on the left, and
     * the done button on the right.
     */
    private class BottomBar extends BaseLayout {
        /**
         * Shared by the check box and its label, so tapping either one toggles the box with
         * animation and reports the new state through setMultiSelectMode.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomBar.this.checkBox.setChecked(!BottomBar.this.checkBox.isChecked(), true);
                BottomBar.this.getPanel().callback.setMultiSelectMode(BottomBar.this.checkBox.isChecked());
            }
        };
        private AppCompatButton previewButton;
        private CheckBoxView checkBox;
        private AppCompatButton hideNicknameButton;
        private AppCompatButton doneButton;

        public BottomBar(Context context) {
            super(context);
            this.setBackgroundColor(0xFF1c1c1e);
            this.previewButton = new AppCompatButton(context, null, R.attr.toolbarNavigationButtonStyle);
            this.previewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getDp15());
            this.previewButton.setTextColor(Color.WHITE);
            this.previewButton.setGravity(Gravity.CENTER);
            this.previewButton.setText(R.string.picker_image_preview);
            this.previewButton.setSingleLine(true);
            this.previewButton.setEllipsize(TextUtils.TruncateAt.END);
            this.previewButton.setMaxWidth(BaseLayout.getDp50());
            this.previewButton.setOnClickListener(BottomBar.this::onPreviewClick);
            this.addView(this.previewButton);
            this.checkBox = new CheckBoxView(context);
            this.checkBox.setChecked(false, false);
            this.checkBox.setOnClickListener(this.clickListener);
            this.addView(this.checkBox);
            this.hideNicknameButton = new AppCompatButton(context, null, R.attr.toolbarNavigationButtonStyle);
            this.hideNicknameButton.setText(R.string.hide_nickname);
            this.hideNicknameButton.setTextColor(Color.WHITE);
            this.hideNicknameButton.setGravity(Gravity.CENTER);
            this.hideNicknameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getDp15());
            this.hideNicknameButton.setSingleLine(true);
            this.hideNicknameButton.setEllipsize(TextUtils.TruncateAt.END);
            this.hideNicknameButton.setOnClickListener(this.clickListener);
            this.addView(this.hideNicknameButton);
            this.doneButton = new AppCompatButton(context, null, R.attr.toolbarNavigationButtonStyle);
            this.doneButton.setText(R.string.str_done);
            // The green background is tinted with the current user's conversation colour.
            this.doneButton.setBackgroundDrawable(ScreenUtils.tintDrawable(this.getResources().getDrawable(R.drawable.bg_btn_green), ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId())));
            this.doneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getDp15());
            ScreenUtils.setPadding(this.doneButton, BaseLayout.getDp4(), 0, BaseLayout.getDp4(), 0);
            this.doneButton.setGravity(Gravity.CENTER);
            this.doneButton.setTextColor(Color.WHITE);
            this.doneButton.setSingleLine();
            this.doneButton.setEllipsize(TextUtils.TruncateAt.END);
            this.doneButton.setOnClickListener(this::onDoneClick);
            this.addView(this.doneButton);
        }

        private void onPreviewClick(View v) {
            ChatScreenShotPanel.this.showPreview();
        }

        private void onDoneClick(View v) {
            ChatScreenShotPanel.this.showMoreMenu();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The left group is laid out only while the preview button is visible; showButtons and
            // hideButtons change all three together.
            if (this.previewButton.getVisibility() == View.VISIBLE) {
                this.previewButton.layout(BaseLayout.getDp15(), 0, BaseLayout.getDp15() + this.previewButton.getMeasuredWidth(), this.getMeasuredHeight());
                int offsetX = this.previewButton.getRight() + BaseLayout.getDp24();
                // Parsed as (height - dp23) >> 1, which centres the dp23 check box vertically; it
                // sits dp24 right of the preview button, and the label follows it after dp8.
                int offsetY = this.getMeasuredHeight() - BaseLayout.getDp23() >> 1;
                this.checkBox.layout(offsetX, offsetY, offsetX + this.checkBox.getMeasuredWidth(), offsetY + this.checkBox.getMeasuredHeight());
                offsetX = this.checkBox.getRight() + BaseLayout.getDp8();
                this.hideNicknameButton.layout(offsetX, 0, offsetX + this.hideNicknameButton.getMeasuredWidth(), this.getMeasuredHeight());
            }
            // The done button is laid out in both modes, centred vertically and dp15 from the
            // right edge.
            int offsetY = this.getMeasuredHeight() - this.doneButton.getMeasuredHeight() >> 1;
            int offsetX = this.getMeasuredWidth() - BaseLayout.getDp15() - this.doneButton.getMeasuredWidth();
            this.doneButton.layout(offsetX, offsetY, offsetX + this.doneButton.getMeasuredWidth(), offsetY + this.doneButton.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The other controls get the full dp48 height; the check box is a fixed dp23 square,
            // and the done button is capped at dp80 by dp40.
            int spec = BaseLayout.makeExactSpec(BaseLayout.getDp48());
            if (this.previewButton.getVisibility() == View.VISIBLE) {
                this.previewButton.measure(BaseLayout.makeEmptySpec(), spec);
            }
            if (this.hideNicknameButton.getVisibility() == View.VISIBLE) {
                this.hideNicknameButton.measure(BaseLayout.makeAtMostSpec(BaseLayout.getMaxLabelWidth()), spec);
            }
            if (this.checkBox.getVisibility() == View.VISIBLE) {
                this.checkBox.measure(BaseLayout.makeExactSpec(BaseLayout.getDp23()), BaseLayout.makeExactSpec(BaseLayout.getDp23()));
            }
            this.doneButton.measure(BaseLayout.makeAtMostSpec(BaseLayout.getDp80()), BaseLayout.makeAtMostSpec(BaseLayout.getDp40()));
            this.setMeasuredDimension(this.getMeasureSize(widthMeasureSpec), this.getMeasureSize(heightMeasureSpec));
        }

        /**
         * Restores the left controls and the opaque bar background used outside the preview.
         */
        public void showButtons() {
            this.previewButton.setVisibility(View.VISIBLE);
            this.checkBox.setVisibility(View.VISIBLE);
            this.hideNicknameButton.setVisibility(View.VISIBLE);
            this.setBackgroundColor(0xFF1c1c1e);
        }

        /**
         * Hide-nickname state; the export and the preview rows draw mosaics only while it is true.
         */
        public boolean isChecked() {
            return this.checkBox.isChecked();
        }

        /**
         * Hides the left controls and makes the bar translucent while the preview shows beneath
         * it.
         */
        public void hideButtons() {
            this.previewButton.setVisibility(View.GONE);
            this.checkBox.setVisibility(View.GONE);
            this.hideNicknameButton.setVisibility(View.GONE);
            this.setBackgroundColor(0xB3212121);
        }

        final ChatScreenShotPanel getPanel() {
            return ChatScreenShotPanel.this;
        }
    }

    /**
     * Row 0 is the capture whenever one is held, and selection rows shift down by one; with a
     * capture and 3 items the count is 4, and position 2 binds items[1].
     */
    private class ScreenShotAdapter extends RecyclerView.Adapter<ScreenShotAdapter.ScreenShotViewHolder> {
        private final List<ChatMultiSelectPanel.SelectItem> items;

        public ScreenShotAdapter(List<ChatMultiSelectPanel.SelectItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull ScreenShotAdapter.ScreenShotViewHolder holder, int position) {
            // onCreateViewHolder only ever creates ScreenShotItemView rows, so this guard never
            // skips a row it produced.
            if (!(holder.itemView instanceof ScreenShotItemView)) {
                return;
            }
            ScreenShotItemView itemView = (ScreenShotItemView) holder.itemView;
            if (position == 0 && null != ChatScreenShotPanel.this.screenShot) {
                itemView.setContent(null, new BitmapDrawable(ChatScreenShotPanel.this.getResources(), ChatScreenShotPanel.this.screenShot), false);
            } else {
                ChatMultiSelectPanel.SelectItem item = this.items.get(position - (null != ChatScreenShotPanel.this.screenShot ? 1 : 0));
                itemView.setContent(item, new BitmapDrawable(ChatScreenShotPanel.this.getResources(), item.getScreenshot()), true);
            }
        }

        @Override
        @NonNull
        public ScreenShotAdapter.ScreenShotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ScreenShotItemView view = new ScreenShotItemView(ChatScreenShotPanel.this.getContext());
            return new ScreenShotViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.items.size() + (null != ChatScreenShotPanel.this.screenShot ? 1 : 0);
        }

        public class ScreenShotViewHolder extends RecyclerView.ViewHolder {

            public ScreenShotViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Row view that draws either the capture (item null) or a message snapshot; while
     * hide-nickname is ticked, it adds the same mosaics as the export, at full preview scale.
     */
    private class ScreenShotItemView extends View {

        private ChatMultiSelectPanel.SelectItem item;
        private BitmapDrawable screenShotDrawable;
        private boolean scaled;

        public ScreenShotItemView(Context context) {
            super(context);
        }

        public void setContent(@Nullable ChatMultiSelectPanel.SelectItem item, @NonNull BitmapDrawable drawable, boolean scaled) {
            this.item = item;
            this.screenShotDrawable = drawable;
            this.scaled = scaled;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The drawable is stretched to the measured size, so message rows show their snapshot
            // at twice its size.
            this.screenShotDrawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            this.screenShotDrawable.draw(canvas);
            if (null == this.item) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(this.getResources().getColor(R.color.color_ffffffff_ff212121));
                // The band spans dp35 to dp35 + navHeight over the whole row, twice the export's
                // offsets.
                canvas.drawRect(BaseLayout.getDp35(), 0.0f, (BaseLayout.getDp35() + ChatScreenShotPanel.this.callback.getNavHeight()), this.getMeasuredHeight(), ScalarView.getPaint());
                if (null != ChatScreenShotPanel.this.bottomBar && ChatScreenShotPanel.this.bottomBar.isChecked()) {
                    // The mosaic starts at dp15 + dp48, twice the x offset the export uses.
                    int offsetX = getDp15() + getDp48();
                    Bitmap bitmap = this.screenShotDrawable.getBitmap();
                    ImageUtilities.drawOffsetMosaic(canvas, bitmap, offsetX, 0, bitmap.getWidth(), bitmap.getHeight(), 0, 12);
                }
            } else {
                if (null != ChatScreenShotPanel.this.bottomBar && ChatScreenShotPanel.this.bottomBar.isChecked()) {
                    ChatScreenShotPanel.this.drawUserMosaic(canvas, this.item);
                    ChatScreenShotPanel.this.drawInners(canvas, this.item);
                    ChatScreenShotPanel.this.drawHeadMosaic(canvas, this.item);
                    ChatScreenShotPanel.this.drawPollMosaic(canvas, this.item);
                    ChatScreenShotPanel.this.drawDiscussView(canvas, this.item);
                    ChatScreenShotPanel.this.drawCombinedView(canvas, this.item);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Message rows measure at double the snapshot (540x200 becomes 1080x400); the capture
            // row uses its bitmap's own size.
            if (this.scaled) {
                this.setMeasuredDimension(this.screenShotDrawable.getBitmap().getWidth() << 1, this.screenShotDrawable.getBitmap().getHeight() << 1);
            } else {
                this.setMeasuredDimension(this.screenShotDrawable.getBitmap().getWidth(), this.screenShotDrawable.getBitmap().getHeight());
            }
        }
    }
}
