/*
 * Shows a bottom dialog for reporting one or more chat messages under a chosen reason code, with
 * an optional note and a confirmation checkbox. The constructor builds a ReportLayout, and ticking
 * its checkbox makes the report button clickable and fully colored. A click shows a loading dialog
 * and reads the note and the message selection on the calling thread. It then posts sendReport to
 * Utilities.stage(), which converts the messages to protocol form and sends them through
 * ReqManager.reportMessages. The server callback closes the loading dialog, shows a success toast
 * or a failure message, and dismisses the report dialog.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chatwindow.controller.message.MessageObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.CheckBoxView;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.BottomDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.Utilities;

import im.Message;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends BottomDialog {

    /**
     * Both arrays are indexed by reasonIndex, which must lie in 0 to 5 and uses the codes
     * ReportReasonDialog puts on its rows. Slot 0 is the other reason, and its tip id of -1 means
     * no tip text.
     */
    private final Integer[] reasonTextIds;
    private final Integer[] titleIds;

    private final Context context;
    /**
     * Must be non-empty, because the constructor and submitReport both read the first element.
     */
    private List<DefaultImplMessage> messages;
    private final int reasonIndex;
    private final long userId;
    private ReportLayout layout;

    public ReportDialog(@NonNull Context context, @NonNull List<DefaultImplMessage> messages, int reasonIndex) {
        super(context);
        reasonTextIds = new Integer[]{-1, R.string.spam_tip, R.string.violence_tip, R.string.scam_tip, R.string.pornography_tip, R.string.child_abuse_tip};
        titleIds = new Integer[]{R.string.msg_op_report_other, R.string.msg_op_spam, R.string.msg_op_violence, R.string.msg_op_scam, R.string.msg_op_pornography, R.string.msg_op_child_abuse};
        this.messages = messages;
        this.reasonIndex = reasonIndex;
        this.context = context;
        // This account id selects the ReqManager instance the report is sent through.
        userId = messages.get(0).userId;

        // The layout is built in the constructor, so reasonIndex and both arrays must already be
        // set at this point.
        layout = new ReportLayout(context);
    }

    /**
     * Returns the messages to report and an optional extra message that sendReport sends as the
     * ban message. With exactly one message and a current chat helper, the chat list view's
     * getReportMessages builds both; otherwise every given message is reported and the second
     * element is null.
     */
    private Pair<List<DefaultImplMessage>, DefaultImplMessage> getSelectedMessages() {
        if (BaseUI.getCurrentChatHelper() != null && messages.size() == 1) {
            return BaseUI.getCurrentChatHelper().getMainView().getCenterPanel().getListView().getReportMessages(messages.get(0));
        }
        return Pair.create(messages, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so that only the layout's own bg_dialog_common background
        // shows.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(layout);
    }

    /**
     * Measures and positions its seven children by hand, top to bottom: icon, title, reason text,
     * note input, checkbox beside its description, and the report button.
     */
    private class ReportLayout extends BaseLayout {

        private final AppCompatImageView iconView;
        private final AppCompatTextView titleView;
        private final EmojiAppCompatEditText inputView;
        private final AppCompatTextView contentView;
        private final AppCompatTextView descriptionView;
        private final CheckBoxView checkBox;
        private final AppCompatTextView reportButton;

        public ReportLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundResource(R.drawable.bg_dialog_common);
            iconView = new AppCompatImageView(context);
            addView(iconView);

            inputView = new EmojiAppCompatEditText(context);
            inputView.setBackgroundResource(R.drawable.share_dialog_comment_bg);
            inputView.setHint(getResources().getString(R.string.report_addition_details));
            inputView.setHintTextColor(getResources().getColor(R.color.prompt_text));
            inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp16());
            // The note is capped at 256 characters and three lines, and its height stays between
            // dp36 and three times dp36.
            InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(256)};
            inputView.setFilters(inputFilters);
            inputView.setMaxLines(3);
            inputView.setMaxHeight(getDp36() * 3);
            inputView.setMinHeight(getDp36());
            ChatViewUtilities.setPaddingAll(inputView, 6);
            addView(inputView);

            titleView = new AppCompatTextView(context);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.color_ff333333_ffffffff));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp20());
            titleView.setText(titleIds[reasonIndex]);
            addView(titleView);

            contentView = new AppCompatTextView(context);
            int reasonTextId = reasonTextIds[reasonIndex];
            StringBuilder stringBuilder;
            // Index 0 has tip id -1, so its text starts empty; any other reason gets its tip and a
            // blank line. For example, reasonIndex 2 shows violence_tip, a blank line, then
            // report_admin, while reasonIndex 0 shows only details_report_new_title.
            if (reasonTextId > 0) {
                stringBuilder = new StringBuilder(context.getString(reasonTextId));
                stringBuilder.append("\n\n");
            } else {
                stringBuilder = new StringBuilder("");
            }
            if (reasonIndex == 0) {
                contentView.setText(stringBuilder.append(context.getString(R.string.details_report_new_title)));
            } else {
                contentView.setText(stringBuilder.append(context.getString(R.string.report_admin)));
            }
            contentView.setGravity(Gravity.CENTER_HORIZONTAL);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp16());
            contentView.setTextColor(getContext().getResources().getColor(R.color.title_font_main));
            addView(contentView);

            descriptionView = new AppCompatTextView(context);
            descriptionView.setTextColor(getContext().getResources().getColor(R.color.title_font_main));
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp14());
            descriptionView.setText(R.string.report_description_tip);
            addView(descriptionView);

            reportButton = new AppCompatTextView(context);
            checkBox = new CheckBoxView(context);
            addView(reportButton);

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(getDp29());
            // Masking with 0x66ffffff keeps the color's RGB and limits alpha to 0x66, so an opaque
            // theme color looks faded while the box is unticked.
            gd.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()) & 0x66ffffff);
            reportButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp18());
            reportButton.setText(R.string.report);
            reportButton.setGravity(Gravity.CENTER);
            reportButton.setTextColor(Color.WHITE);
            reportButton.setBackgroundDrawable(gd);
            reportButton.setOnClickListener(this::onSubmitClick);

            checkBox.setChecked(false, false);
            // setOnClickListener makes a view clickable, so this call must come after it; the
            // button starts unclickable until the box is ticked.
            reportButton.setClickable(checkBox.isChecked());
            checkBox.setOnClickListener(this::onCheckChanged);
            addView(checkBox);
        }

        /**
         * 提交举报
         */
        private void submitReport() {
            // Only the first message decides the reply-conversation branch in sendReport and
            // supplies its reference ids.
            DefaultImplMessage imMessage = messages.get(0);
            PopTipUtils.showActivityLoadingDialog((BaseUI) context);
            String messageContent = inputView.getText().toString();
            Pair<List<DefaultImplMessage>, DefaultImplMessage> messageNPair = getSelectedMessages();
            // The note and the selection are read before posting, and sendReport then runs on the
            // Utilities.stage() handler with those captured values.
            Utilities.stage().post(() -> sendReport(imMessage, messageNPair, messageContent));
        }

        private void sendReport(DefaultImplMessage imMessage, Pair<List<DefaultImplMessage>, DefaultImplMessage> messageNPair, String messageContent) {
            List<Message> imMessageList = new ArrayList<>();
            Message protoBanMessage = null;
            // For a reply conversation the selection is not used; the report is built from the
            // referenced message in that message's own conversation.
            if (MessageObject.isConversationReply(imMessage.getDialogId(), (int) imMessage.userId)) {
                // Without a reference dialog id the report fails at once: the loading dialog
                // closes, a failure message shows, no request is sent and the report dialog stays
                // open.
                if (TextUtils.isEmpty(imMessage.getReferenceDialogId())) {
                    PopTipUtils.dismissActivityDialog((BaseUI) context);
                    PopTipUtils.showShortToastRes(R.string.report_spam_failed);
                    return;
                }
                Conversation conversation = ConversationRouter.getInstance(imMessage.userId).getConversation(imMessage.getReferenceDialogId(), false);
                // Loads messages around the referenced one, passing 0, 5 and a flag that is true
                // when the discussion id is positive; first becomes the ban message and second the
                // list sent.
                android.util.Pair<Message, List<Message>> around = MsgManager.getInstance(imMessage.userId).getMessagesAround(conversation, imMessage.getReferenceMsgId(), 0, 5, imMessage.getDiscussionId() > 0);
                // Any missing piece of the result ends the report the same way as a missing
                // reference id.
                if (around == null || around.first == null || around.second == null || around.second.isEmpty()) {
                    PopTipUtils.dismissActivityDialog((BaseUI) context);
                    PopTipUtils.showShortToastRes(R.string.report_spam_failed);
                    return;
                }
                imMessageList.addAll(around.second);
                protoBanMessage = around.first;
            } else {
                // Messages for which toProtoMessage returns null are skipped, so the sent list can
                // be shorter than the selection.
                for (int i = 0; i < messageNPair.first.size(); i++) {
                    Message message = ImMessageUtils.toProtoMessage(messageNPair.first.get(i));
                    if (message == null) {
                        continue;
                    }
                    imMessageList.add(message);
                }
                // The ban message is sent only when getSelectedMessages supplied one; otherwise it
                // stays null.
                if (messageNPair.second != null) {
                    protoBanMessage = ImMessageUtils.toProtoMessage(messageNPair.second);
                }
            }
            // reasonIndex is sent as the reason code, and both callbacks below close the loading
            // dialog and the report dialog.
            ReqManager.getInstance(userId).reportMessages(imMessageList, protoBanMessage, messageContent, reasonIndex, new TcpReqObserver(true) {
                @Override
                public void onError(int errorCode, Packet res) {
                    super.onError(errorCode, res);
                    PopTipUtils.dismissActivityDialog((BaseUI) context);
                    PopTipUtils.showShortToastRes(R.string.report_spam_failed);
                    ReportDialog.this.dismiss();
                }

                @Override
                public void onSuccess(Object res) {
                    // The success callback may arrive off the main thread; it re-posts itself
                    // through Utilities.ui() and returns, so the toast and the dismissals run on
                    // that handler.
                    if (Utilities.isOnBackgroundThread()) {
                        Utilities.ui().post(() -> onSuccess(res));
                        return;
                    }
                    PopTipUtils.dismissActivityDialog((BaseUI) context);
                    showReportToast();
                    ReportDialog.this.dismiss();
                }

                @Override
                public Object parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                    // No payload is parsed, so onSuccess receives null and ignores it.
                    return null;
                }
            });
        }

        private void onSubmitClick(View v) {
            submitReport();
        }

        private void onCheckChanged(View v) {
            // Each click flips the box, and the button's clickable state and background then
            // follow the new state.
            checkBox.setChecked(!checkBox.isChecked(), true);
            reportButton.setClickable(checkBox.isChecked());
            if (checkBox.isChecked()) {
                // Ticked shows the full conversation color; unticked shows the 0x66-alpha variant
                // used at construction.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(getDp29());
                gd.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));
                reportButton.setBackgroundDrawable(gd);
            } else {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(getDp29());
                gd.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()) & 0x66ffffff);
                reportButton.setBackgroundDrawable(gd);
            }
        }

        private void showReportToast() {
            // Vertical offset of the bottom-gravity toast. It is dp90 by default, or the screen
            // width minus the chat center panel's bottom when a chat fragment exists, plus dp40 in
            // both cases; for example, width 1080 and bottom 900 give 180 + dp40.
            int width = getDp90();
            if (context instanceof BaseUI && ((BaseUI) context).getChatHelper() != null && ((BaseUI) context).getChatHelper().getChatFragment() != null) {
                int centerBottom = ((BaseUI) context).getChatHelper().getChatFragment().getCenterPanel().getBottom();
                width = ChatViewUtilities.getScreenWidth() - centerBottom;
            }
            width += getDp40();

            Toast toast = new Toast(context);
            View inflate = LayoutInflater.from(context).inflate(R.layout.report_toast, null);
            toast.setView(inflate);
            toast.setGravity(Gravity.BOTTOM, 0, width);
            toast.show();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The icon image is set when the layout attaches to a window, not in the constructor.
            iconView.setImageResource(R.drawable.icon_report_config_dialog);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Stacks the children from a dp24 top margin. Icon, title and reason text are centered
            // horizontally, then the input, checkbox row and button sit at a dp16 left margin, and
            // each step adds the previous height and a gap.
            int y = getDp24();
            int x = (getMeasuredWidth() - getIconSize()) >> 1;
            iconView.layout(x, y, x + iconView.getMeasuredWidth(), y + iconView.getMeasuredHeight());

            y += iconView.getMeasuredHeight() + getDp16();
            x = (getMeasuredWidth() - titleView.getMeasuredWidth()) >> 1;
            titleView.layout(x, y, x + titleView.getMeasuredWidth(), y + titleView.getMeasuredHeight());

            y += titleView.getMeasuredHeight() + getDp16();
            x = (getMeasuredWidth() - contentView.getMeasuredWidth()) >> 1;
            contentView.layout(x, y, x + contentView.getMeasuredWidth(), y + contentView.getMeasuredHeight());

            y += contentView.getMeasuredHeight() + getDp16();
            x = getDp16();
            inputView.layout(x, y, x + inputView.getMeasuredWidth(), y + inputView.getMeasuredHeight());

            y += inputView.getMeasuredHeight() + getDp16();
            // The checkbox row is as tall as its taller child and centers the other one in it. For
            // example, a 23px checkbox beside a 40px description sits (40 - 23) >> 1 = 8px down.
            int h = Math.max(checkBox.getMeasuredHeight(), descriptionView.getMeasuredHeight());
            checkBox.layout(x, y + ((h - checkBox.getMeasuredHeight()) >> 1), x + checkBox.getMeasuredWidth(), y + ((h - checkBox.getMeasuredHeight()) >> 1) + checkBox.getMeasuredHeight());
            x += checkBox.getMeasuredWidth() + getDp8();
            descriptionView.layout(x, y + ((h - descriptionView.getMeasuredHeight()) >> 1), x + descriptionView.getMeasuredWidth(), y + ((h - descriptionView.getMeasuredHeight()) >> 1) + descriptionView.getMeasuredHeight());

            y += h + getDp24();
            x = getDp16();
            reportButton.layout(x, y, x + reportButton.getMeasuredWidth(), y + reportButton.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is taken from the spec. y adds each child's measured height and gap from top
            // to bottom, ends with dp16 below the button, and becomes the measured height.
            int w = getMeasureSize(widthMeasureSpec);
            int y = getDp24();
            iconView.measure(makeExactSpec(getIconSize()), makeExactSpec(getIconSize()));

            y += getIconSize() + getDp16();
            // Title and description heights are capped at the icon size, and the title width
            // leaves dp16 on each side.
            titleView.measure(makeAtMostSpec(w - getDp16() * 2), makeAtMostSpec(getIconSize()));

            y += titleView.getMeasuredHeight() + getDp16();
            // The reason text may grow up to the full height given by the spec.
            contentView.measure(makeAtMostSpec(w - getDp16() * 2), makeAtMostSpec(getMeasureSize(heightMeasureSpec)));

            y += contentView.getMeasuredHeight() + getDp24();
            inputView.measure(makeExactSpec(w - getDp16() * 2), makeAtMostSpec(getDp36() * 3));

            y += inputView.getMeasuredHeight() + getDp16();
            checkBox.measure(makeExactSpec(getDp23()), makeExactSpec(getDp23()));
            // The description gets the row width that remains after both margins, the checkbox and
            // a dp8 gap.
            descriptionView.measure(makeAtMostSpec(w - getDp16() * 2 - getDp8() - checkBox.getMeasuredWidth()), makeAtMostSpec(getIconSize()));

            y += Math.max(descriptionView.getMeasuredHeight(), checkBox.getMeasuredHeight()) + getDp24();
            // The button is exactly dp44 tall and spans the width minus both dp16 margins.
            reportButton.measure(makeExactSpec(w - getDp16() * 2), makeExactSpec(getDp44()));

            y += reportButton.getMeasuredHeight() + getDp16();

            setMeasuredDimension(w, y);
        }
    }
}
