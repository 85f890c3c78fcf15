/*
 * Base view for a chat message row. It holds the MessageItemModel that measures, lays out and
 * draws the message, and it manages multi-select checkbox state. A model set while detached waits
 * in pendingModel and is installed on attach, when updateMessageState runs and the model is bound
 * to this view. Detach unbinds the model and resets its media. Select mode, reply, info, time and
 * conversation questions go to a ChatListView or ChatCenterPanel parent, and any other parent gets
 * false or null. drawNoDecor and drawSnapshot reuse onDraw with flags that drawing code checks to
 * omit decorations.
 */
package com.im.chat.chatwindow.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.CheckBoxHelper;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.main.CurrentUser;
import com.lorrotor.ui.fits.FitsMode;

public abstract class MsgCell extends BaseLayout {
    /**
     * Checkbox helper coloured from the current user's id cast to int.
     */
    private final CheckBoxHelper selectionDrawer;
    @Nullable
    protected MessageItemModel model;
    @Nullable
    protected MessageItemModel pendingModel;
    /**
     * Horizontal swipe offset, written by the subclass and read when drawing.
     */
    protected float dragTranslationX = 0;
    /**
     * Horizontal shift applied while in multi-select mode; onAttachedToWindow sets it.
     */
    protected float selectTranslationX = 0;
    /**
     * True only for the duration of a drawNoDecor or drawSnapshot call.
     */
    private boolean rendering = false;
    /**
     * True only inside drawSnapshot, where drawCheckBox draws nothing.
     */
    private boolean snapshotMode = false;
    /**
     * Overlay paint for selected rows; drawCheckBox sets its colour on each use.
     */
    private Paint selectPaint;

    public MsgCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (selectPaint == null) {
            selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        selectionDrawer = new CheckBoxHelper(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()), -1, -1);
        // Turns drawing on so that onDraw runs and the model paints into this layout.
        setWillNotDraw(false);
    }

    public boolean isInfoVisible() {
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).canDrawDecorations();
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).isInMainView();
        }
        return false;
    }

    public boolean isSnapshotMode() {
        return snapshotMode;
    }

    protected abstract void updateMessageState();

    /**
     * Reply-top models never enter multi-select mode; otherwise the parent's select mode decides.
     */
    public boolean isMultiSelectMode() {
        if (model != null && model.isReplyTop()) {
            return false;
        }

        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).isInSelectMode();
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).isInSelectMode();
        }
        return false;
    }

    public boolean isReplyEnabled() {
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).isChatInputEnabled();
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).isAnonymousUnset();
        }
        return false;
    }

    /**
     * Grouped models reset their group's inner states first, and the box is checked from
     * isAllMultiSelect. Single models are bound to the helper directly.
     */
    public void updateCheckBox(boolean anim) {
        if (model.isGrouped()) {
            model.getMediaGroupView().resetInnerStates();
            boolean check = model.getMediaGroupView().isAllMultiSelect();
            selectionDrawer.updateSelection(this,
                                            isMultiSelectMode(),
                                            ChatThemeUtils.getPrimaryTextColor(model.getAccountId()),
                                            check);
        } else {
            selectionDrawer.bind(model, this, isMultiSelectMode(), ChatThemeUtils.getPrimaryTextColor(model.getAccountId()));
        }
    }

    /**
     * True only in a MiniChatActivity using FitsMode.SCALE_MIN, for a message with a positive TTL
     * that is not yet read.
     */
    protected boolean shouldSelfDestroy() {
        return getContext() instanceof MiniChatActivity && ((MiniChatActivity) getContext()).getFitsMode() == FitsMode.SCALE_MIN
                && model.getContent().getTtl() > 0 && model.getContent().getMsgStatusEnum() != MsgStatusEnum.read;
    }

    /**
     * 0 without a model, otherwise the bubble rectangle's width.
     */
    public int getBubbleWidth() {
        return model == null ? 0 : model.getBackView().getRect().width();
    }

    @Nullable
    public final Conversation getConversation() {
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).getConversation();
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).getConversation();
        }
        return null;
    }

    public int getDrawLeftOffset() {
        if (model == null) {
            return 0;
        }
        ModelTextView textView = model.getInnerView(ModelTextView.class);
        return textView != null ? textView.getTextDrawOffsetX() : 0;
    }

    public int getLeftOffset() {
        if (model == null) {
            return 0;
        }
        // Custom themes use the bubble's left edge; other themes move it left by dp8.
        return model.getBackView().getRect().left
                - (!ChatThemeUtils.isCustomTheme(model.getAccountId()) ? BaseLayout.getDp8() : 0);
    }

    public MessageItemModel getModel() {
        return model;
    }

    public int getScreenShotBackColor() {
        return model.getBackView().getGradientStartColor();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The pending model is installed and its state updated before onAttachToView binds it to
        // this view.
        if (pendingModel != null) {
            model = pendingModel;
            pendingModel = null;
            updateMessageState();
        }

        model.onAttachToView(this);

        if (isUserViewVisible()) {
            ensureUserView();
        }

        // In multi-select, custom themes shift the content left by dp30 and other themes right by
        // dp24; outside it the shift is 0.
        if (!isMultiSelectMode()) {
            setSelectTranslationX(0);
        } else {
            setSelectTranslationX(ChatThemeUtils.isCustomTheme(model.getAccountId())
                    ? -BaseLayout.getDp30()
                    : BaseLayout.getDp24());
        }

        // Grouped rows take their checked state from isGroupMediaReady, others from isMultiSelect.
        // The box is dp24 in custom themes and dp16 otherwise.
        if (model.isGrouped()) {
            selectionDrawer.attach(this,
                                   isMultiSelectMode(),
                                   model.isGroupMediaReady(),
                                   (ChatThemeUtils.isCustomTheme(model.getAccountId())
                                           ? BaseLayout.getDp24()
                                           : BaseLayout.getDp16()));
        } else {
            selectionDrawer.attach(this,
                                   isMultiSelectMode(),
                                   model.isMultiSelect(),
                                   (ChatThemeUtils.isCustomTheme(model.getAccountId())
                                           ? BaseLayout.getDp24()
                                           : BaseLayout.getDp16()));
        }

        model.checkSendMsgThreadPermissionInGroup();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unbinds the model and resets its media view, then detaches the checkbox helper.
        model.onDetachFromView(this);

        ChatMessageUtils.resetMediaView(model, false);

        selectionDrawer.detach();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (model != null) {
            model.draw(canvas);
        }
    }

    @Override
    @CallSuper
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped while detached, so a pending model is not laid out before attach installs it.
        if (model != null && isAttachedToWindow()) {
            model.layout();
        }
    }

    @Override
    @CallSuper
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0x0 without a model, or when the model's measure gives no height. Otherwise the width is
        // the spec's size and the height the pair's second value, e.g. a 1080 width spec and a
        // second value of 240 give 1080x240.
        if (model == null) {
            setMeasuredDimension(0, 0);
        } else {
            Pair res = model.measure();
            if (res.second == null) {
                setMeasuredDimension(0, 0);
            } else {
                setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (Integer) res.second);
            }
        }
    }

    /**
     * Applies the selection state to the bubble and, when present, the discussion and quote views.
     */
    public void setSelectedState(boolean selected) {
        if (model == null) {
            return;
        }

        model.getBackView().setSelectionActive(selected);

        if (model.getDiscussView() != null) {
            model.getDiscussView().setSelectionActive(selected);
        }

        if (model.getQuoteView() != null) {
            model.getQuoteView().setSelectionActive(selected);
        }
    }

    @SuppressLint("WrongCall")
    public void drawNoDecor(Canvas canvas) {
        rendering = true;
        onDraw(canvas);
        rendering = false;
    }

    /**
     * Applied at once while attached; otherwise deferred, and a second call before attach replaces
     * the pending model.
     */
    public void setModel(@NonNull MessageItemModel model) {
        if (isAttachedToWindow()) {
            this.model = model;
            updateMessageState();
        } else {
            this.pendingModel = model;
        }
    }

    public void setSelectTranslationX(float selectTranslationX) {
        this.selectTranslationX = selectTranslationX;
        invalidate();
    }

    @SuppressLint("WrongCall")
    public void drawSnapshot(Canvas canvas) {
        snapshotMode = true;
        rendering = true;
        onDraw(canvas);
        rendering = false;
        snapshotMode = false;
    }

    protected void drawCheckBox(Canvas canvas) {
        // Drawn only in multi-select, when the helper has a checkbox, the model shows one and info
        // is not visible; never in snapshot mode.
        if (isMultiSelectMode() && selectionDrawer.hasCheckBox() && model.isShowCheckBox() && !isInfoVisible()) {
            if (!snapshotMode) {
                int checkboxX;
                int checkboxY;
                int checkboxW = ChatThemeUtils.isCustomTheme(model.getAccountId())
                        ? BaseLayout.getDp24()
                        : BaseLayout.getDp16();

                // Default themes with a status view align the box to its top. Otherwise it is
                // centred on the bubble, e.g. bubble height 120 and box size 48 give (120 - 48) >>
                // 1 = 36.
                if (model.getStatusView() != null && !ChatThemeUtils.isCustomTheme(model.getAccountId())) {
                    checkboxY = model.getStatusView().top();
                } else {
                    checkboxY = (model.getBackView().height() - checkboxW) >> 1;
                }
                int checkboxH = checkboxW;

                // Right-aligned, dp15 in from the cell's measured width.
                checkboxX = getMeasuredWidth() - checkboxW - BaseLayout.getDp15();

                selectPaint.setColor(ChatThemeUtils.getOverlayColor(getContext(), model.getAccountId()));
                selectionDrawer.drawCheckBox(canvas, checkboxX, checkboxY, checkboxW, checkboxH);

                // Selected rows and ready groups also get a full-cell overlay.
                if (model.isMultiSelect() || model.isGroupMediaReady()) {
                    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), selectPaint);
                }
            }
        }
    }

    /**
     * Builds the user view through OuterType.USER if missing, marks it displayed, attaches it when
     * the cell is attached and requests layout. Does nothing when the view is already displayed or
     * the build produced none.
     */
    public void ensureUserView() {
        if (model != null && (model.getUserView() == null || !model.getUserView().isDisplayed())) {
            if (model.getUserView() == null) {
                ViewBinder.OuterType.USER.build(model);
            }

            if (model.getUserView() != null) {
               model.getUserView().setDisplayed(true);
                if (isAttachedToWindow()) {
                    model.getUserView().onAttachViews(this);
                }
                requestLayout();
            }
        }
    }

    public boolean isUserViewVisible() {
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).isShowingInChatCenter();
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).isAnonymous();
        }
        return false;
    }

    protected final boolean isSelectOffsetActive() {
        // True only in multi-select with a nonzero shift, outside decoration-free rendering, for
        // custom-themed models that are not centred and are directed right.
        return isMultiSelectMode() && selectTranslationX != 0
                && !isRendering()
                && !model.isDirectCenter()
                && ChatThemeUtils.isCustomTheme(model.getAccountId())
                && (model.isDirectRight() || !isMultiSelectMode())
                ;
    }

    public boolean isTimeVisible() {
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).isHideInfo();
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).isListAtEnd();
        }
        return false;
    }

    public boolean isRendering() {
        return rendering;
    }
}
