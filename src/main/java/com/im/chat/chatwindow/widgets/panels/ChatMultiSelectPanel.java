/*
 * A bottom toolbar for multi-selecting chat messages. It keeps a sorted set of selected messages
 * plus five subsets (forward, copy, revoke, delete, report), which are filled from per-message
 * capability checks when a message is toggled in. Selection changes arrive through
 * onSelectChanged, removeByServerIds, removeByUuids or onMessageDeleted, and each of these then
 * refreshes the button states and the count. The buttons lead to a forward dialog, a clipboard
 * copy, a delete or revoke confirmation, a report reason dialog followed by a report dialog, or a
 * screenshot callback. Most actions end in exit, which calls listener.onClose, so setListener must
 * run before any action.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.common.collect.ComparisonChain;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.chatwindow.ForwardMsgHelper;
import com.im.chat.chatwindow.controller.message.MessageObject;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.menu.ReportDialog;
import com.im.chat.chatwindow.list.menu.ReportReasonDialog;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.CheckBoxView;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.util.ScreenUtils;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.components.NumberTextView;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Lays out its children by hand: cancel and the counter sit on the left, and the action buttons
 * are packed inward from the right edge.
 */
public class ChatMultiSelectPanel extends BaseLayout {
    private AppCompatImageButton cancelButton;
    private AppCompatImageButton deleteButton;
    private AppCompatImageButton reportButton;
    private AppCompatImageButton screenshotButton;
    private AppCompatImageButton copyButton;
    private AppCompatImageButton forwardButton;
    private NumberTextView countView;
    /**
     * Ordered by message id, then sub id, through SelectItem.compareTo. The set also uses that
     * comparison for lookups, so a fresh SelectItem wrapping a model with the same ids finds the
     * stored entry.
     */
    private TreeSet<SelectItem> selectedItems = new TreeSet<>();
    /**
     * Each of these five sets is a subset of selectedItems, filled by toggleSelection from the
     * model's can* checks. They are emptied together with selectedItems by removeSelection and
     * clearSelection.
     */
    private TreeSet<SelectItem> forwardItems = new TreeSet<>();
    private TreeSet<SelectItem> copyItems = new TreeSet<>();
    private TreeSet<SelectItem> revokeItems = new TreeSet<>();
    private TreeSet<SelectItem> deleteItems = new TreeSet<>();
    private TreeSet<SelectItem> reportItems = new TreeSet<>();
    /**
     * When SCALE_MAX, onSelectChanged takes no snapshots and updateButtons hides the screenshot
     * button.
     */
    private final FitsMode fitsMode;
    private boolean enableSelect;
    /**
     * When true, an empty selection neither exits nor closes the panel.
     */
    private boolean keepOpen;
    /**
     * Hides the forward button and also suppresses the revoke checkbox in the delete dialog.
     */
    private final boolean hideForward;
    private ChatWindowFragment.ChatIntent config;
    private SelectListener listener;


    public ChatMultiSelectPanel(Context context, ChatWindowFragment.ChatIntent config, boolean enableMultiSelect, boolean keepOpen,
                                boolean hideForward) {
        // initViews must run before updateButtons, because every update method touches the
        // buttons. fitsMode and hideForward are assigned before updateButtons reads them. With the
        // selection still empty, updateButtons only greys out copy, forward and delete, hides
        // report, and returns early.
        super(context);
        this.config = config;
        initViews(context);
        setBackgroundResource(R.color.white);
        this.fitsMode = config.fitsMode;
        this.enableSelect = enableMultiSelect;
        this.keepOpen = keepOpen;
        this.hideForward = hideForward;
        updateButtons();
    }


    /**
     * setOnClickListener makes the button clickable, so the first icon is tinted as enabled until
     * updateButtons re-tints it from the action sets. Children are added in call order, but
     * onLayout places them by field, not by index.
     */
    private AppCompatImageButton createButton(Context context, @DrawableRes int iconResId, OnClickListener listener) {
        AppCompatImageButton b = new AppCompatImageButton(context, null, R.attr.toolbarNavigationButtonStyle);
        b.setPadding(getDp12(), getDp12(), getDp12(), getDp12());
        b.setScaleType(ImageView.ScaleType.CENTER_CROP);
        b.setOnClickListener(listener);
        b.setImageDrawable(getButtonIcon(iconResId, b.isClickable()));
        addView(b);
        return b;
    }

    /**
     * Groups forwardItems by bundle id, falling back to the uuid when the bundle id is empty, so
     * messages of one bundle travel in one SendMsgData. Because the LinkedHashMap keeps first-seen
     * order and forwardItems iterates by id, the groups follow message order. Example: A(bundle
     * b1), B(no bundle, uuid u2), C(b1) gives b1:[A,C] then u2:[B]. The dialog is posted to the UI
     * handler instead of being shown inline.
     */
    private void forwardSelected(@ForwardMsgDialog.SendType int type) {
        Map<String, MsgManager.SendMsgData> msgMap = new LinkedHashMap<>();
        MsgManager.SendMsgData data;
        for (SelectItem item : forwardItems) {
            String key;
            if (TextUtils.isEmpty(item.message.getBundleId())) {
                key = item.message.getUuid();
            } else {
                key = item.message.getBundleId();
            }
            data = msgMap.get(key);
            if (data == null) {
                data = new MsgManager.SendMsgData();
                msgMap.put(key, data);
            }
            data.msgs.add(ChatMessageUtils.getItemMessage(item.message));
        }
        Utilities.ui().post(() -> showForwardDialog(type, msgMap));
    }


    /**
     * First buckets the copyable messages by timestamp in ascending TreeMap order; messages with
     * equal timestamps keep copyItems order within one list. It then joins their display texts: a
     * message whose type differs from the previous one gets a leading newline, and each appended
     * text gets a trailing newline unless index equals count-1. Example with two texts at
     * different times: "a" (index 0, count 2) gives "a\n". A second "b" of the same type gives
     * "a\nb"; of another type it gives "a\n\nb".
     */
    private void copySelectedText() {
        TreeMap<Long, List<MessageItemModel>> groups = new TreeMap<>();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SelectItem item : copyItems) {
            if (item.message.canCopyText()) {
                List<MessageItemModel> messages = groups.get(item.message.getTime());
                if (messages == null)
                    messages = new ArrayList<>();
                messages.add(item.message);
                groups.put(item.message.getTime(), messages);
            }
        }
        // count is the size of copyItems, while index counts only the texts actually appended.
        int count = copyItems.size();
        int index = 0;
        int lastType = Integer.MIN_VALUE;
        Iterator<Map.Entry<Long, List<MessageItemModel>>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            List<MessageItemModel> values = iterator.next().getValue();
            for (MessageItemModel i : values) {
                CharSequence text = ChatMessageUtils.getDisplayText(i);
                if (TextUtils.isEmpty(text)) {
                    // An empty text still updates lastType, so the next text's separator is
                    // decided against this message's type.
                    lastType = i.getMsgTypeEnum();
                    continue;
                }
                // MIN_VALUE marks that nothing has been seen yet, so the first text gets no
                // leading newline.
                if (lastType == Integer.MIN_VALUE) {
                    builder.append(text);
                } else {
                    if (lastType == i.getMsgTypeEnum()) {
                        builder.append(text);
                    } else {
                        builder.append("\n").append(text);
                    }
                }
                if (index != count - 1) {
                    builder.append("\n");
                }
                index++;
                lastType = i.getMsgTypeEnum();
            }
        }
        ScreenUtils.copyTextWithEntities(builder);
    }


    /**
     * The counter is added after the six buttons. onMeasure recognises it by its NumberTextView
     * type rather than by position.
     */
    private void initViews(Context context) {
        cancelButton = createButton(context, R.drawable.msg_panel_cancel, v -> this.onCancelClick(v));
        deleteButton = createButton(context, R.drawable.msg_select_delete, v -> this.onDeleteClick(v));
        reportButton = createButton(context, R.drawable.icon_report, v -> this.onReportClick(v));
        screenshotButton = createButton(context, R.drawable.msg_screenshot, v -> this.onScreenshotClick(v));
        copyButton = createButton(context, R.drawable.msg_select_copy, v -> this.onCopyClick(v));
        forwardButton = createButton(context, R.drawable.msg_select_forward, v -> this.onForwardClick(v));

        countView = new NumberTextView(context);
        countView.setCenterAlign(true);
        countView.setTextColor(getResources().getColor(R.color.prompt_text));
        countView.setTextSize(getDp14());
        addView(countView);
    }


    /**
     * Both onSent and onCancel exit the panel, so the selection is cleared whether or not the
     * forward completes. onContactsSelected hands this callback itself to ForwardMsgHelper.
     */
    private void showForwardDialog(@ForwardMsgDialog.SendType int type, Map<String, MsgManager.SendMsgData> msgMap) {
        ForwardMsgDialog.forwardWithSendType(getContext(), CurrentUser.getUserId(), type, new ArrayList<>(msgMap.values())
                , new ForwardMsgDialog.ForwardCallback() {
                    @Override
                    public void onContactsSelected(List contacts) {
                        ForwardMsgHelper.handleForward(this, contacts);
                    }

                    @Override
                    public void onSent() {
                        ChatMultiSelectPanel.this.exit(true);
                    }

                    @Override
                    public void onCancel() {
                        ChatMultiSelectPanel.this.exit(true);
                    }
                });
    }


    private void showReportDialog(List<DefaultImplMessage> reportList, int reasonCode) {
        // exit empties the selection sets before the dialog appears; reportList was copied out of
        // reportItems beforehand, so it is unaffected. The context is cast straight to BaseUI
        // here.
        exit(true);
        ReportDialog dialog = new ReportDialog(getContext(), reportList, reasonCode);
        BaseUI baseUI = (BaseUI) getContext();
        baseUI.showDialog(dialog);
    }

    /**
     * The model's isMultiSelect flag decides the direction. When it is false, the item is dropped
     * from every set, but only if it was selected. When it is true, the item is added and
     * classified into the action sets. The method returns the new SelectItem only on a fresh add;
     * it returns null on removal or on a duplicate add. A duplicate returns before classification,
     * so the subsets are never re-filled.
     */
    private SelectItem toggleSelection(@NonNull MessageItemModel model) {
        SelectItem add = null;
        if (!model.isMultiSelect()) {
            if (selectedItems.remove(new SelectItem(model))) {
                forwardItems.remove(new SelectItem(model));
                copyItems.remove(new SelectItem(model));
                revokeItems.remove(new SelectItem(model));
                deleteItems.remove(new SelectItem(model));
                reportItems.remove(new SelectItem(model));
            }
        } else {
            add = new SelectItem(model);
            if (!selectedItems.add(add))
                return null;
            if (model.canDelete()) {
                deleteItems.add(new SelectItem(model));
            }
            if (model.canReport()) {
                reportItems.add(new SelectItem(model));
            }
            // The same conversation status check gates both copying and forwarding; delete, report
            // and revoke ignore it.
            boolean canForward = RecentConversationKt.isStatusBit12Clear(config.conversation);
            if (model.canCopyText() && canForward) {
                copyItems.add(new SelectItem(model));
            }
            if (model.canForward() && canForward) {
                forwardItems.add(new SelectItem(model));
            }
            if (model.canRevoke()) {
                revokeItems.add(new SelectItem(model));
            }
        }

        // Emptying the selection exits, which also calls listener.onClose, unless keepOpen is set.
        if (selectedItems.isEmpty() && !keepOpen)
            exit(true);

        return add;
    }

    /**
     * Returns false and leaves the five subsets untouched when the model was not selected.
     * Matching uses id and subId through the wrapper, not model identity.
     */
    private boolean removeSelection(@NonNull MessageItemModel model) {
        if (!selectedItems.remove(new SelectItem(model)))
            return false;
        forwardItems.remove(new SelectItem(model));
        copyItems.remove(new SelectItem(model));
        revokeItems.remove(new SelectItem(model));
        deleteItems.remove(new SelectItem(model));
        reportItems.remove(new SelectItem(model));
        return true;
    }

    private void updateCopyButton() {
        // Clickability and tint both follow whether copyItems is empty; the delete and forward
        // updaters below use the same pattern with their own sets.
        boolean selectable = copyItems.size() > 0;
        copyButton.setClickable(selectable);
        copyButton.setImageDrawable(getButtonIcon(R.drawable.msg_select_copy, selectable));
    }

    private void updateCount() {
        // This path closes only through the listener and does not clear the message flags. It is
        // reached only when every set is already empty.
        if (selectedItems.isEmpty() && listener != null && !keepOpen) {
            listener.onClose();
        } else {
            countView.setNumber(selectedItems.size(), true);
            countView.requestLayout();
        }
    }

    private void updateDeleteButton() {
        boolean selectable = deleteItems.size() > 0;
        deleteButton.setClickable(selectable);
        deleteButton.setImageDrawable(getButtonIcon(R.drawable.msg_select_delete, selectable));
    }

    private Drawable getButtonIcon(@DrawableRes int resId, boolean selectable) {
        // The tint comes from ChatThemeUtils, which is given the selectable state and the user id
        // narrowed to int.
        return ScreenUtils.tintDrawable(getResources().getDrawable(resId)
                , ChatThemeUtils.getThemedTextColor(getContext(), selectable, (int) CurrentUser.getUserId()));
    }

    private void updateForwardButton() {
        boolean selectable = forwardItems.size() > 0;
        forwardButton.setClickable(selectable);
        forwardButton.setImageDrawable(getButtonIcon(R.drawable.msg_select_forward, selectable));
    }

    private void updateButtons() {
        // The four per-action updates always run. Screenshot and forward visibility are judged
        // only when something is selected, using the flags of the first item, the one with the
        // lowest id. Nothing in this class sets those two buttons back to VISIBLE.
        updateCopyButton();
        updateForwardButton();
        updateDeleteButton();
        updateReportButton();
        if (selectedItems.size() == 0)
            return;

        MessageObject object = selectedItems.first().message;
        if (this.fitsMode == FitsMode.SCALE_MAX || object.isInConversationReply()
                || object.isForScheduled() || object.isForQuickReply() || object.isForMentions()
                || !RecentConversationKt.isStatusBit14Clear(config.conversation)) {
            screenshotButton.setVisibility(GONE);
        }
        if (this.hideForward) {
            forwardButton.setVisibility(GONE);
        }
    }

    private void updateReportButton() {
        // Example: 101 selected messages hide the report button even if all of them are
        // reportable; 100 still show it.
        boolean selectable = reportItems.size() > 0 && selectedItems.size() <= 100;
        reportButton.setClickable(selectable);
        reportButton.setVisibility(selectable ? VISIBLE : GONE);
        reportButton.setImageDrawable(getButtonIcon(R.drawable.icon_report, selectable));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // offsetLeft first serves as the left margin, then becomes the running right-edge offset
        // for the action buttons.
        int offsetLeft = getDp4();
        cancelButton.layout(offsetLeft, 0, offsetLeft + cancelButton.getMeasuredWidth(), cancelButton.getMeasuredHeight());
        if (countView != null && countView.getVisibility() == VISIBLE) {
            int countWidth = cancelButton.getMeasuredWidth() + offsetLeft;
            // The counter starts at the cancel button's width: the margin is added and then
            // subtracted again, so with a 48-pixel cancel and a 4-pixel margin it starts at x=48.
            countView.layout(countWidth - getDp4(), 0, countWidth - getDp4() + countView.getMeasuredWidth(), countView.getMeasuredHeight());
        }

        View buttonView;
        // Working from the right edge inward, the order is forward, copy, screenshot, report,
        // delete. Each visible button pushes the next one left by its width, so hidden buttons
        // leave no gap. Delete is last, so it does not advance the offset.
        if ((buttonView = forwardButton) != null && buttonView.getVisibility() == VISIBLE) {
            forwardButton.layout(getMeasuredWidth() - offsetLeft - forwardButton.getMeasuredWidth(), 0,
                    getMeasuredWidth() - offsetLeft, forwardButton.getMeasuredHeight());
            offsetLeft += forwardButton.getMeasuredWidth();
        }
        if ((buttonView = copyButton) != null && buttonView.getVisibility() == VISIBLE) {
            copyButton.layout(getMeasuredWidth() - offsetLeft - copyButton.getMeasuredWidth(), 0,
                    getMeasuredWidth() - offsetLeft, copyButton.getMeasuredHeight());
            offsetLeft += copyButton.getMeasuredWidth();
        }
        if ((buttonView = screenshotButton) != null && buttonView.getVisibility() == VISIBLE) {
            screenshotButton.layout(getMeasuredWidth() - offsetLeft - screenshotButton.getMeasuredWidth(), 0,
                    getMeasuredWidth() - offsetLeft, screenshotButton.getMeasuredHeight());
            offsetLeft += screenshotButton.getMeasuredWidth();
        }
        if ((buttonView = reportButton) != null && buttonView.getVisibility() == VISIBLE) {
            reportButton.layout(getMeasuredWidth() - offsetLeft - reportButton.getMeasuredWidth(), 0,
                    getMeasuredWidth() - offsetLeft, reportButton.getMeasuredHeight());
            offsetLeft += reportButton.getMeasuredWidth();
        }
        if ((buttonView = deleteButton) != null && buttonView.getVisibility() == VISIBLE) {
            deleteButton.layout(getMeasuredWidth() - offsetLeft - deleteButton.getMeasuredWidth(), 0,
                    getMeasuredWidth() - offsetLeft, deleteButton.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every icon button is measured as an exact square of the icon size plus the 12-step
        // padding on both sides, matching the padding set in createButton.
        int itemSize = getDp24() + 2 * getDp12();
        int itemSizeSpec = makeExactSpec(itemSize);
        int width;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE)
                continue;

            if (child instanceof NumberTextView) {
                // The counter may use at most the panel width minus four 48-step widths and an
                // 8-step margin; a hidden counter is skipped by the visibility check.
                width = getMeasureSize(widthMeasureSpec) - 4 * getDp48() - getDp8();
                width = makeAtMostSpec(width);
                measureChild(child, width, itemSizeSpec);
            } else {
                measureChild(child, itemSizeSpec, itemSizeSpec);
            }
        }
        // The panel takes the full width offered and a fixed getDp48 height, whatever its children
        // measured.
        setMeasuredDimension(getMeasureSize(widthMeasureSpec), getDp48());
    }


    private void onScreenshotClick(View view) {
        // Only notifies the listener and does not exit, unlike the other actions.
        if (listener != null)
            listener.onScreenshot();
    }

    private void onCopyClick(View view) {
        // The toast shows and the panel exits even when copySelectedText built an empty string.
        copySelectedText();
        PopTipUtils.showShortToastRes(R.string.msg_op_copy_success);
        exit(true);
    }

    private int getAlertTheme(long userId) {
        // Dark mode follows the per-user SettingManager; otherwise -1 is passed to
        // AlertDialog.Builder as the theme.
        SettingManager manager = SettingManager.getInstance(userId);
        if (manager.isDarkMode(getResources())) {
            return AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        }
        return -1;
    }

    private void onForwardClick(View view) {
        // send type 1 forwards the messages one by one, 0 merges them into a single message
        boolean hasCombined = false;
        // Examples: 1 item or 201 items use type 1. Three plain items use type 0, but type 1 if
        // any of them is a combined message.
        if (forwardItems.size() == 1 || forwardItems.size() > 200) {
            forwardSelected(1);
        } else {
            for (SelectItem item : forwardItems) {
                if (item.message.isTargetType(ViewBinder.InnerType.COMBINED)) {
                    hasCombined = true;
                    break;
                }
            }
            if (hasCombined) {
                forwardSelected(1);
            } else {
                forwardSelected(0);
            }
        }
    }

    private void onCancelClick(View view) {
        exit(true);
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onReportClick(View view) {
        showReportMenu();
    }

    private void showDeleteDialog() {
        try {
            // Any exception while building the dialog is logged and swallowed, leaving the panel
            // open with its selection intact.
            View contentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.msg_delete_confirm, null);
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()
                    , getAlertTheme(CurrentUser.getUserId()))
                    .setView(contentView)
                    .show();
            Window window = alertDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setDimAmount(0.3f);
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            // The dialog spans the display width minus a getDp15 margin on each side; the 0.3 dim
            // and the transparent background replace the default frame.
            lp.width = ScreenUtils.getDisplayWidth(getContext()) - getDp15() * 2;
            window.setAttributes(lp);
            OnClickListener clickListener = v -> dismissDialog(alertDialog, v);
            contentView.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(clickListener);
            ViewUtils.setFakeBold((TextView) contentView.findViewById(com.dorlalor.im.R.id.tv_title));
            LinearLayout checkLayout = contentView.findViewById(R.id.ll_check);
            CheckBoxView check = contentView.findViewById(R.id.cb_check);
            // The revoke checkbox is offered only when something is revocable and forwarding is
            // not hidden. confirmDelete reads this visibility back when it decides whether to
            // revoke.
            if (!revokeItems.isEmpty() && !hideForward) {
                checkLayout.setVisibility(VISIBLE);
                checkLayout.setOnClickListener(v -> toggleCheck(check, v));
            } else {
                checkLayout.setVisibility(GONE);
            }
            contentView.findViewById(R.id.tv_sure)
                    .setOnClickListener(v -> confirmDelete(checkLayout, check, alertDialog, v));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void confirmDelete(LinearLayout checkLayout, CheckBoxView check, AlertDialog alertDialog, View v) {
        List<DefaultImplMessage> deleteList = new ArrayList<>();
        // Revoking requires the checkbox to be both shown and checked. In that case only
        // revokeItems are sent with the revoke flag, and selected messages that cannot be revoked
        // are left alone. Otherwise deleteItems are sent without the flag.
        boolean isRevoke = !revokeItems.isEmpty() && checkLayout.getVisibility() == VISIBLE && check.isChecked();
        if (isRevoke) {
            for (SelectItem item : revokeItems) {
                deleteList.add(ChatMessageUtils.getItemMessage(item.message));
            }
            MessageEventData.MsgSyncRequest data = new MessageEventData.MsgSyncRequest(true, deleteList, null, null);
            // The event is addressed by the first message's userId, so the list must not be empty.
            AppEventPoster.postObjectEvent(deleteList.get(0).userId, data);
        } else {
            for (SelectItem item : deleteItems) {
                deleteList.add(ChatMessageUtils.getItemMessage(item.message));
            }
            MessageEventData.MsgSyncRequest data = new MessageEventData.MsgSyncRequest(false, deleteList, null, null);
            // This path is reached from the delete button, which updateDeleteButton makes
            // clickable only while deleteItems is non-empty.
            AppEventPoster.postObjectEvent(deleteList.get(0).userId, data);
        }
        alertDialog.dismiss();
        exit(true);
    }

    private static void toggleCheck(CheckBoxView check, View v) {
        check.toggle();
    }

    private static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    private void showReportMenu() {
        // The list is copied before the reason dialog opens, because showReportDialog exits, and
        // exiting clears reportItems. The dialog is shown only when the context is a BaseUI.
        List<DefaultImplMessage> reportList = new ArrayList<>();
        for (SelectItem item : reportItems) {
            reportList.add(ChatMessageUtils.getItemMessage(item.message));
        }
        ReportReasonDialog dialog = new ReportReasonDialog(getContext(), reasonCode -> showReportDialog(reportList, reasonCode));
        Object baseUI = getContext();
        if (baseUI instanceof BaseUI) {
            ((BaseUI) baseUI).showDialog(dialog);
        }
    }


    /**
     * Returns the live set, not a copy; changes made through it bypass the subsets, the buttons
     * and the count.
     */
    public TreeSet<SelectItem> getSelectModels() {
        return selectedItems;
    }

    /**
     * Each server id removes at most the first matching selection, from every action list, before
     * the buttons and the count are refreshed.
     */
    public void removeByServerIds(List<Long> msgServerIds) {
        for (int i = 0; i < msgServerIds.size(); i++) {
            Iterator<SelectItem> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                SelectItem item = iterator.next();
                // longValue() unboxes the id so the comparison is numeric, not by Long reference.
                if (item.message.getContent().getMsgServerId() == msgServerIds.get(i).longValue()) {
                    // removeSelection changes selectedItems during iteration, so the immediate
                    // break abandons the iterator before another next() could fail.
                    removeSelection(item.message);
                    break;
                }

            }
        }
        updateButtons();
        updateCount();
    }

    /**
     * Each uuid removes at most its first match. TextUtils.equals treats two null uuids as equal,
     * so a null entry matches a selected message whose uuid is null.
     */
    public void removeByUuids(List<String> uuids) {
        for (int i = 0; i < uuids.size(); i++) {
            Iterator<SelectItem> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                SelectItem item = iterator.next();
                if (TextUtils.equals(item.message.getUuid(), uuids.get(i))) {
                    removeSelection(item.message);
                    break;
                }
            }
        }
        updateButtons();
        updateCount();
    }

    public void clearSelection() {
        // Does not reset the messages' multi-select flags or notify the listener; exit does both
        // around this call.
        selectedItems.clear();
        forwardItems.clear();
        copyItems.clear();
        revokeItems.clear();
        deleteItems.clear();
        reportItems.clear();
    }

    /**
     * With isExit true, each selected message leaves multi-select mode before the sets are
     * cleared. Every call in this class passes true.
     */
    public void exit(boolean isExit) {
        if (isExit) {
            for (SelectItem item : selectedItems) {
                item.message.setMultiSelectMode(false, false);
            }
        }
        clearSelection();
        listener.onClose();
    }


    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void onSelectChanged(@NonNull MessageItemModel model, boolean isGroup, ChatMessageCell cell) {
        // A snapshot and background colour are captured only for a fresh add outside SCALE_MAX,
        // and only when the call does not come from a group member. Capturing them needs the cell,
        // so they are taken here rather than in toggleSelection.
        SelectItem item = toggleSelection(model);
        if (item != null) {
            if (fitsMode != FitsMode.SCALE_MAX && !isGroup) {
                item.setScreenshot(ChatMessageUtils.createSnapshot(model, cell));
                item.setBackColor(cell.getScreenShotBackColor());
            }
        }
        // For a grouped message clicked directly, every binder in its media group is toggled by
        // its own isMultiSelect flag; those binders get no snapshots. Buttons and count are
        // refreshed once after the whole group.
        if (!isGroup && model.isGrouped()) {
            List<MessageItemModel> models = model.getMediaGroupView().getBinders();
            for (MessageItemModel m : models) {
                toggleSelection(m);
            }
        }
        updateButtons();
        updateCount();
    }

    public void onMessageDeleted(DefaultImplMessage msg) {
        // Posted to the view's queue, so the removal runs later on the UI thread rather than in
        // the caller's thread.
        post(() -> onMessageRemoved(msg));
    }

    private void onMessageRemoved(DefaultImplMessage msg) {
        // A fresh model is built from the message so removeSelection can match it by id and subId.
        // Buttons and count refresh only if something was actually removed.
        boolean changed = removeSelection(MessageItemModel.createWithFlag(msg, true));
        if (changed) {
            updateButtons();
            updateCount();
        }
    }


    /**
     * Of these callbacks, this class calls only onScreenshot and onClose.
     */
    public interface SelectListener {

        boolean isMultiSelectEnabled();

        boolean isSelectAll();

        void onScreenshot();

        boolean isForwardable();

        void onClose();
    }


    /**
     * Ordering and set equality rest only on the message's id and subId. backColor stays -1 and
     * screenshot stays null until onSelectChanged fills them from the cell.
     */
    public static class SelectItem implements Comparable<SelectItem> {
        public MessageItemModel message;
        @ColorInt
        private int backColor;
        private Bitmap screenshot;


        public SelectItem(MessageItemModel message) {
            this.message = message;
            backColor = -1;
        }

        @Override
        public int compareTo(SelectItem item) {
            // Items with the same id but different subIds are distinct, so each can be selected
            // and acted on separately.
            return ComparisonChain.start()
                    .compare(this.message.getId(), item.message.getId())
                    .compare(this.message.getSubId(), item.message.getSubId())
                    .result();
        }

        public int getBackColor() {
            return this.backColor;
        }

        public Bitmap getScreenshot() {
            return this.screenshot;
        }

        public void setBackColor(int value) {
            this.backColor = value;
        }

        public void setScreenshot(Bitmap value) {
            this.screenshot = value;
        }
    }

}
