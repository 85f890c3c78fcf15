/*
 * Implements a bottom action bar for multi-select mode in a chat window, with cancel, delete, copy
 * and forward buttons plus a count of selected messages. Message rows report selection changes
 * through updateMessage and removals through removeMessage; both post their work to the view's
 * message queue and keep one selected list plus three derived collections in step. The derived
 * collections decide which buttons are visible and whether the delete dialog offers its extra
 * checkbox. Every exit path clears the four collections, resets each selected item's expanded flag
 * and notifies the ClearListener, which must be set before any exit.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.baselib.BaseActivity;
import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.ChatsUICenter;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.dorlalor.im.chat.helper.utils.ChatUtils;
import com.dorlalor.im.chat.helper.forward.MessageForwarder;
import com.dorlalor.im.chat.message.constant.MsgDirectionEnum;
import com.dorlalor.im.chat.message.constant.MsgSignalStateEnum;
import com.dorlalor.im.chat.message.constant.MsgStatusEnum;
import com.dorlalor.im.chat.message.constant.MsgTypeEnum;
import com.dorlalor.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.EventCenter;
import com.dorlalor.im.chat.message.imMsgCenter.EventManage.Events;
import com.dorlalor.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.utils.TextViewUtils;
import com.dorlalor.im.common.sys.ClipboardUtils;
import com.dorlalor.im.contact.GroupManager;
import com.dorlalor.im.main.CurrentUserHelper;
import com.dorlalor.im.setting.manager.SkinType;
import com.dorlalor.im.setting.manager.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChatMsgsPanel extends BaseLayout {
    private final boolean enabled;
    /**
     * Tracks window attachment: set in onAttachedToWindow, cleared in onDetachedFromWindow and
     * reported by isSelected.
     */
    private boolean attached;
    /**
     * Selected items in the order they were picked; the count label shows its size and delete and
     * forward act on every entry.
     */
    private List<UIPreHandledMessage> selectedMessages;
    /**
     * Subset of selectedMessages that passed the delete checks in updateMessage; when it is
     * smaller than the selection, the delete dialog hides its checkbox.
     */
    private List<UIPreHandledMessage> deletableMessages;
    /**
     * Used as sets keyed by message uuid (values are always true); a non-empty map makes the
     * matching button visible.
     */
    private HashMap<String, Boolean> copyableUuids = new HashMap<>();
    private HashMap<String, Boolean> forwardableUuids = new HashMap<>();
    private ImageView cancelButton;
    private ImageView forwardButton;
    private ImageView copyButton;
    private ImageView deleteButton;
    private ClearListener listener;
    private TextView countView;

    public ChatMsgsPanel(Context context) {
        this(context, null);
    }

    public interface ClearListener {
        void onClear();
    }

    public ChatMsgsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = false;
        selectedMessages = new ArrayList<>();
        deletableMessages = new ArrayList<>();
        setBackgroundResource(R.color.white);
        initViews(context);
    }

    private void initViews(final Context context) {
        cancelButton = new ImageView(context);
        DisplayUtils.setPaddingDp(cancelButton, 5);
        cancelButton.setImageResource(R.drawable.msg_panel_cancel);
        cancelButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cancelButton);
        // exitSelection already empties selectedMessages through clearSelection, so the clear that
        // follows acts on an empty list.
        cancelButton.setOnClickListener(v->{
            exitSelection();
            selectedMessages.clear();
        });
        deleteButton = new ImageView(context);
        DisplayUtils.setPaddingDp(deleteButton, 5);
        deleteButton.setImageResource(R.drawable.msg_select_delete);
        addView(deleteButton);
        deleteButton.setOnClickListener(v -> {
            showDeleteDialog();
        });
        copyButton = new ImageView(context);
        DisplayUtils.setPaddingDp(copyButton, 5);
        copyButton.setImageResource(R.drawable.msg_select_copy);
        addView(copyButton);
        // Copies the text, shows a success toast, then leaves selection mode whatever was copied.
        copyButton.setOnClickListener(v -> {
            copySelectedMessages();
            ToastUtils.show(R.string.msg_op_copy_success);
            exitSelection();
        });
        forwardButton = new ImageView(context);
        DisplayUtils.setPaddingDp(forwardButton, 5);
        forwardButton.setImageResource(R.drawable.msg_select_forward);
        addView(forwardButton);
        // Rebuilds the list from selectedMessages with its own filter rather than reading
        // forwardableUuids, so the status and dialogKeyVer checks made in updateMessage do not
        // apply here.
        forwardButton.setOnClickListener(v->{
            List<DefaultImplMessage> forwardMessages = new ArrayList<>();
            for (UIPreHandledMessage mesage : selectedMessages) {
                MsgTypeEnum type = mesage.message.getMsgTypeEnum();
                // audio and video calls are not forwarded
                if (type != MsgTypeEnum.audioCall && type != MsgTypeEnum.videoCall) {
                    // Only messages with a non-positive TTL and a normal signal state are
                    // forwarded.
                    if (mesage.message.getTtl() <= 0 && mesage.message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
                        forwardMessages.add(mesage.message);
                    }
                }
            }
            MessageForwarder.forward(getContext(), forwardMessages, new ForwardCallback(this));
        });
        countView = new ChatTextView(context, R.style.title_font_prompt_13);
        countView.setGravity(Gravity.LEFT | Gravity.CENTER);
        addView(countView);
    }

    /**
     * Night skin picks the device-default dark dialog theme; every other skin passes -1 to the
     * AlertDialog.Builder.
     */
    private int getThemeId() {
        int themeStyle;
        if (SettingsManager.getInstance().getSkinType() == SkinType.NIGHT) {
            themeStyle = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
        } else {
            themeStyle = -1;
        }
        return themeStyle;
    }

    /**
     * Builds a plain-text transcript of the selected non-empty text messages, ordered by time, and
     * puts it on the clipboard.
     */
    private void copySelectedMessages() {
        StringBuilder result = new StringBuilder();
        // Keyed by send time, so iteration runs oldest first; two messages with the same time keep
        // only the one put last.
        TreeMap<Long, UIPreHandledMessage> treeMap = new TreeMap<>();
        for (UIPreHandledMessage uiMessage : selectedMessages) {
            if (uiMessage.message != null) {
                if (uiMessage.message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    if (!TextUtils.isEmpty(uiMessage.message.getRealShowText())) {
                        treeMap.put(uiMessage.message.getTime(), uiMessage);
                    }
                }
            }
        }
        int i = 0;
        for (Map.Entry<Long, UIPreHandledMessage> entry : treeMap.entrySet()) {
            StringBuilder builder = new StringBuilder();
            UIPreHandledMessage uiMessage = entry.getValue();
            String name = ChatUtils.getSenderName(uiMessage.message.getDialogId(), uiMessage.message.getFromUserId());
            builder.append("\n" + uiMessage.message.getRealShowText() + "\n");
            // A blank line separates entries but is not added after the last. Two entries A and B
            // give "A  tA\nhello\n\nB  tB\nbye\n".
            if (i != treeMap.size() - 1) {
                builder.append("\n");
            }
            String time = DisplayUtils.formatTime(uiMessage.message.getTime());
            // Each entry is header "name  time" (two spaces) followed by the text block built
            // above.
            result.append(name).append("  ").append(time).append(builder);
            i += 1;
        }
        ClipboardUtils.copyText(getContext(), result.toString());
    }

    /**
     * Copy stays visible while at least one selected message was recorded as copyable.
     */
    private void updateCopyButton() {
        if (copyableUuids.size() > 0) {
            copyButton.setVisibility(View.VISIBLE);
        } else {
            copyButton.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCount() {
        countView.setText(selectedMessages.size() + "");
    }

    private void updateForwardButton() {
        if (forwardableUuids.size() > 0) {
            forwardButton.setVisibility(View.VISIBLE);
        } else {
            forwardButton.setVisibility(View.GONE);
        }
    }

    private void updateButtons() {
        updateCopyButton();
        updateForwardButton();
    }

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    /**
     * Applies a selection change from a message row: expanded false removes it from the selection,
     * expanded true adds it. Runs through post, so it executes later on the UI thread in call
     * order.
     */
    public void updateMessage(final UIPreHandledMessage uiMessage) {
        post(() -> {
            if (uiMessage.message == null) return;
            if (!uiMessage.expanded) {
                // Removes every entry with the same uuid; i-- keeps the index on the element that
                // shifted into the removed slot. The branch then falls through to the final empty
                // check, which may exit selection.
                for (int i = 0; i < selectedMessages.size(); i++) {
                    String uuid = selectedMessages.get(i).message.getUuid();
                    if (uuid.equals(uiMessage.message.getUuid())) {
                        UIPreHandledMessage removed = selectedMessages.remove(i);
                        forwardableUuids.remove(uuid);
                        copyableUuids.remove(uuid);
                        deletableMessages.remove(removed);
                        i--;
                    }
                }
                updateButtons();
            } else {
                // Duplicate check is by reference, not uuid; an already-selected instance returns
                // before the count or buttons change.
                for (UIPreHandledMessage message : selectedMessages) {
                    if (message == uiMessage) return;
                }
                selectedMessages.add(uiMessage);
                updateCount();
                // Copyable only for text messages in the normal signal state.
                if (uiMessage.message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    if (uiMessage.message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
                        copyableUuids.put(uiMessage.message.getUuid(), true);
                    }
                }
                boolean success = false;
                int msgStatus = uiMessage.message.getMsgStatus();
                // Counts as sent only when the status is success, read or played; other statuses
                // block forwarding.
                if (MsgStatusEnum.success.getValue() == msgStatus || MsgStatusEnum.read.getValue() == msgStatus || MsgStatusEnum.played.getValue() == msgStatus) {
                    success = true;
                }
                MsgTypeEnum type = uiMessage.message.getMsgTypeEnum();
                if (type != MsgTypeEnum.undef && type != MsgTypeEnum.audioCall && type != MsgTypeEnum.videoCall) {
                    if (uiMessage.message.getMsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue() && success) {
                        // Forwardable also needs dialogKeyVer above zero and a TTL of zero or
                        // less, besides the type, signal state and status checks above.
                        if (uiMessage.message.getDialogKeyVer() > 0 && uiMessage.message.getTtl() <= 0) {
                            forwardableUuids.put(uiMessage.message.getUuid(), true);
                        }
                    }
                }
                updateButtons();
                // From here on the method decides deletion eligibility; each early return skips
                // the final count refresh, which was already done right after adding.
                if (uiMessage.viewModel == null) return;
                if (uiMessage.viewModel.info == null) return;
                // Messages whose view model info count is below 2 are never marked deletable.
                if (uiMessage.viewModel.info.count < 2) return;
                DefaultImplMessage message = uiMessage.message;
                if (message.getMsgType() == MsgTypeEnum.tip.getValue() || message.getMsgType() == MsgTypeEnum.system.getValue() || message.getMsgType() == MsgTypeEnum.audioCall.getValue() || message.getMsgType() == MsgTypeEnum.videoCall.getValue())
                    return;
                if (uiMessage.measured) return;
                if (ChatsUICenter.getInstance().isCurrentChatLeft()) {
                    return;
                }
                // Incoming group messages are deletable only if the current user has the retract
                // permission over the sender in that group; both ids are parsed with
                // Long.parseLong. This branch returns even after adding.
                if (message.getDirectEnum() == MsgDirectionEnum.In && message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    if (GroupManager.getInstance().hasPermission(GroupManager.EGroupAction.ERetract, Long.parseLong(message.getSessionId()),
                            CurrentUserHelper.getUserId(), Long.parseLong(message.getFromUserId())))
                        deletableMessages.add(uiMessage);
                    return;
                } else if (message.getDirectEnum() == MsgDirectionEnum.Out || message.getSessionTypeEnum() == SessionTypeEnum.P2P) {
                    deletableMessages.add(uiMessage);
                } else {
                    return;
                }
            }
            // Reached after a removal or an Out/P2P addition; an empty selection ends selection
            // mode, otherwise the label is refreshed.
            if (selectedMessages.size() <= 0) {
                exitSelection();
            } else {
                updateCount();
            }
        });
    }

    @Override
    public boolean isSelected() {
        return attached;
    }

    /**
     * Empties all four collections without touching expanded flags or calling the listener;
     * exitSelection adds those steps.
     */
    public void clearSelection() {
        selectedMessages.clear();
        deletableMessages.clear();
        forwardableUuids.clear();
        copyableUuids.clear();
    }

    public void exitSelection() {
        // Expanded flags are reset before clearSelection empties the list, because afterwards the
        // items can no longer be reached.
        Iterator<UIPreHandledMessage> iterator = selectedMessages.iterator();
        while (iterator.hasNext()) {
            iterator.next().expanded = false;
        }
        clearSelection();
        // listener is called without a null check, so setListener must run before any button or
        // update can end selection.
        listener.onClear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int margin = DisplayUtils.dp2px(10);
        int buttonMargin = DisplayUtils.dp2px(13);
        int buttonSize = DisplayUtils.dp2px(33);
        // All buttons share one top so they are centred vertically in the panel height.
        int buttonT = (getMeasuredHeight() - buttonSize) / 2;
        if (cancelButton.getVisibility() != View.GONE) {
            cancelButton.layout(margin, buttonT, margin + buttonSize, buttonT + buttonSize);
        }
        margin = DisplayUtils.dp2px(15);
        if (forwardButton.getVisibility() != View.GONE) {
            int buttonL = getMeasuredWidth() - margin - buttonSize;
            forwardButton.layout(buttonL, buttonT, buttonL + buttonSize, buttonT + buttonSize);
            // The offset uses the measured width, which onMeasure fixes at 33dp, plus the 13dp
            // gap.
            margin += forwardButton.getMeasuredWidth() + buttonMargin;
        }
        if (copyButton.getVisibility() != View.GONE) {
            int buttonL = getMeasuredWidth() - margin - buttonSize;
            copyButton.layout(buttonL, buttonT, buttonL + buttonSize, buttonT + buttonSize);
            margin += copyButton.getMeasuredWidth() + buttonMargin;
        }
        if (deleteButton.getVisibility() != View.GONE) {
            int buttonL = getMeasuredWidth() - margin - buttonSize;
            deleteButton.layout(buttonL, buttonT, buttonL + buttonSize, buttonT + buttonSize);
        }
        if (countView.getVisibility() != View.GONE) {
            int pT = (getMeasuredHeight() - countView.getMeasuredHeight()) / 2;
            // The count label starts at 54dp, just right of the cancel button, which ends at 43dp.
            margin = DisplayUtils.dp2px(54);
            countView.layout(margin, pT, margin + countView.getMeasuredWidth(), pT + countView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childSize = DisplayUtils.dp2px(33);
        int childSizeSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        int state = 0;
        if (null != cancelButton && cancelButton.getVisibility() != View.GONE) {
            measureChild(cancelButton, childSizeSpec, childSizeSpec);
            state = ViewGroup.combineMeasuredStates(state, cancelButton.getMeasuredState());
        }
        if (null != deleteButton && deleteButton.getVisibility() != View.GONE) {
            measureChild(deleteButton, childSizeSpec, childSizeSpec);
            state = ViewGroup.combineMeasuredStates(state, deleteButton.getMeasuredState());
        }
        if (null != copyButton && copyButton.getVisibility() != View.GONE) {
            measureChild(copyButton, childSizeSpec, childSizeSpec);
            state = ViewGroup.combineMeasuredStates(state, copyButton.getMeasuredState());
        }
        if (null != forwardButton && forwardButton.getVisibility() != View.GONE) {
            measureChild(forwardButton, childSizeSpec, childSizeSpec);
            state = ViewGroup.combineMeasuredStates(state, forwardButton.getMeasuredState());
        }
        if (null != countView && countView.getVisibility() != View.GONE) {
            childSizeSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(150), MeasureSpec.EXACTLY);
            measureChild(countView, childSizeSpec, heightMeasureSpec);
            state = ViewGroup.combineMeasuredStates(state, countView.getMeasuredState());
        }
        // Child measured states are shifted into the height-state bits, so a child that reported
        // being too small marks the panel height as well.
        setMeasuredDimension(widthMeasureSpec, ViewGroup.resolveSizeAndState(DisplayUtils.dp2px(48), heightMeasureSpec, state << ViewGroup.MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        for (UIPreHandledMessage item : selectedMessages) {
            item.expanded = false;
        }
    }

    /**
     * Drops the first selected entry whose server id and sub id both match the given message,
     * together with its derived entries, then refreshes the count.
     */
    public void removeMessage(final DefaultImplMessage msg) {
        post(() -> {
            // With no selection, returns before touching the count.
            if (selectedMessages.size() <= 0) return;
            for (Iterator<UIPreHandledMessage> iterator = selectedMessages.iterator(); iterator.hasNext(); ) {
                UIPreHandledMessage message = iterator.next();
                if (message.message.getMsgServerId() == msg.getMsgServerId() && message.message.getSubId() == msg.getSubId()) {
                    iterator.remove();
                    copyableUuids.remove(message.message.getUuid());
                    forwardableUuids.remove(message.message.getUuid());
                    deletableMessages.remove(message);
                    // Stops after the first match, unlike updateMessage which removes every uuid
                    // match.
                    break;
                }
            }
            updateCount();
        });
    }

    /**
     * Shows the delete confirmation over BaseActivity.topActivity, sized to screen width minus
     * 15dp per side with a transparent background and 0.3 dim.
     */
    private void showDeleteDialog() {
        try {
            View contentView = LayoutInflater.from(BaseActivity.topActivity).inflate(R.layout.msg_delete_confirm, null);
            AlertDialog alert = new AlertDialog.Builder(BaseActivity.topActivity, getThemeId())
                    .setView(contentView)
                    .show();
            Window dialogWindow = alert.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            dialogWindow.setDimAmount(0.3f);
            WindowManager.LayoutParams p = alert.getWindow().getAttributes();  // 获取对话框当前的参数值
            p.width = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(15) * 2;
            dialogWindow.setAttributes(p);
            View.OnClickListener listener = v -> alert.dismiss();
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
            TextView titleView = contentView.findViewById(R.id.tv_title);
            TextViewUtils.applyTitleStyle(titleView);
            TextView checkedView = contentView.findViewById(R.id.tv_checked);
            // The extra checkbox only appears when every selected message is deletable; its
            // checked state lives in the view tag as a Boolean that starts false.
            if (deletableMessages.size() < selectedMessages.size()) {
                checkedView.setVisibility(View.GONE);
            } else {
                checkedView.setVisibility(View.VISIBLE);
                checkedView.setTag(false);
                checkedView.setOnClickListener(view -> {
                    // Each tap flips the tag and swaps the left drawable between checked and
                    // unchecked icons.
                    boolean selected = !(boolean) view.getTag();
                    if (selected) {
                        DisplayUtils.setLeftDrawable((TextView) view, getResources().getDrawable(R.drawable.common_select_checked));
                    } else {
                        DisplayUtils.setLeftDrawable((TextView) view, getResources().getDrawable(R.drawable.common_select_unchecked));
                    }
                    view.setTag(selected);
                });
            }
            contentView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
                // The checkbox value is read only when every selection is deletable, because
                // otherwise the view is hidden and its tag was never set.
                boolean allDelete = deletableMessages.size() == selectedMessages.size();
                boolean checked = false;
                if (allDelete) {
                    checked = (boolean) checkedView.getTag();
                }
                // Posts every selected message, not just the deletable ones, along with the
                // checkbox flag to the event bus.
                List<DefaultImplMessage> messagesToDelete = new ArrayList<>();
                for (UIPreHandledMessage message : ChatMsgsPanel.this.selectedMessages) {
                    messagesToDelete.add(message.message);
                }
                EventCenter.post(new Events.DeleteMessagesEvent(checked, messagesToDelete));
                alert.dismiss();
                // Dismisses the dialog, then ends selection mode, which clears all lists and
                // notifies the listener.
                exitSelection();
            });
        } catch (Exception e) {}

    }
}
