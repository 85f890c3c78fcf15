/*
 * Builds a text summary of a combined forward from a list of send batches. For each of at most
 * three batches, it writes the sender's name in a highlight colour, followed by previews of up to
 * three messages and a count suffix when the batch holds more than one. Batches are separated by
 * newlines, and the result allows up to four lines. After a layout pass whose bottom differs from
 * the measured height, the view posts a single deferred layout request.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

public class ForwardCombinedContentView extends ForwardContentView {
    public ForwardCombinedContentView(Context context) {
        this(context, null);
    }

    public ForwardCombinedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on the first posted relayout and not cleared here, so later mismatches post nothing
     * more.
     */
    private boolean relayoutPending;

    private void requestRelayout() {
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The new layout is requested through post() so it runs after the current layout pass
        // finishes, not inside it.
        if (getMeasuredHeight() != bottom && !relayoutPending) {
            relayoutPending = true;
            post(this::requestRelayout);
        }
    }

    private static final int MAX_SHOW_COUNT = 3;   //摘要显示的记录个数

    @Override
    public void setMessages(List<MsgManager.SendMsgData> data) {
        String orgName = "" ;
        final int normalColor = getResources().getColor(R.color.color_ff909399_ff909399);
        b.setTextColor(normalColor);
        final int nameColor = getResources().getColor(R.color.color_ff333333_ffffffff);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        DefaultImplMessage message = null;
        for (int i=0; i<MAX_SHOW_COUNT && i < data.size(); i++){
            MsgManager.SendMsgData sendMsgData = data.get(i);
            if (sendMsgData != null){
                boolean showOrgName = false ;
                final  int msgCount = sendMsgData.msgs.size();
                for (int j = 0; j < msgCount; j ++){
                    message = sendMsgData.msgs.get(j);
                    if (message != null){
                        // The name prefix is written once per batch, taken from its first non-null
                        // message.
                        if (!showOrgName){
                            showOrgName = true ;
                            // Team chats resolve the name through the group id and other chats
                            // through the dialog id; a non-numeric sender id makes parseInt throw
                            // out of this method.
                            if (message.getSessionTypeEnum().equals(SessionTypeEnum.Team)) {
                                orgName = ChatInfoManager.getInstance()
                                        .getSingleNameFromGroup(message.userId, TeamUtils.parseGroupId(message.getDialogId()), Integer.parseInt(message.getFromUserId()),
                                                true) + ": ";
                            } else {
                                orgName =
                                        ChatInfoManager.getInstance().getSingleNameFromSingleChat(message.userId, message.getDialogId(), Integer.parseInt(message.getFromUserId()),
                                                true) + ": ";
                            }
                            ssb.append(orgName);
                            try {
                                // The span covers only the name just appended, from length minus
                                // the name's length up to the end.
                                ssb.setSpan(new ForegroundColorSpan(nameColor), ssb.length() - orgName.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }catch (Exception e){
                                LogUtils.error("ForwardCombinedContentView","setMessages: " + e.getMessage());
                            }
                        }
                        // The last argument is true only when the batch holds a single message;
                        // previews are appended with no separator between them.
                        CharSequence textDesc = ChatMessageUtils.buildPreviewText(message, true, msgCount == 1);
                        ssb.append(textDesc);
                        if (msgCount > 1) {
                            //摘要最多显示前3条记录，并附上记录总数
                            if (j == 2 || j == msgCount - 1){
                                ssb.append(" ").append(BaseLayout.formatStringRes(com.im.R.string.count_item, msgCount));
                                break;
                            }
                        }
                    }
                }
                // Adds a newline after every shown batch except the last; with 5 batches, newlines
                // follow i = 0 and 1, and with 2 batches, only i = 0. A null batch gets none.
                if (i < Math.min(2, data.size() - 1)){
                    ssb.append("\n");
                }
            }
        }
        b.setText(ssb);
    }

    @Override
    protected void setViews(@NonNull Context context) {
        super.setViews(context);

        b.setSingleLine(false);
        b.setMaxLines(4);
        a.setText(R.string.chat_history);
    }

}
