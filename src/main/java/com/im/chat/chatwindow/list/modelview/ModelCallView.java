/*
 * Shows a call-record message as an icon followed by one line of text. A tap inside it opens a
 * confirmation dialog, and confirming starts a call to the conversation's peer. createFromBinder
 * reads the first content entry and maps the call state and direction to a numeric call type. It
 * then joins that type's text with any formatted duration, and buildLayout turns these into the
 * icon and text layout. NORMAL and SIMPLE differ only in the icon inset and padding; both align
 * the view to the back view's x and measure from the status view's width. When content is missing,
 * the plain constructor leaves the icon and layout null and nothing is drawn.
 */
package com.im.chat.chatwindow.list.modelview;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TimeUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.UiMode.LayoutMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.message.ViewBinder.TypeApply;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.dialog.CommonDialog;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;

import im.Message;

import java.util.List;

public class ModelCallView extends MessageInnerView implements Cloneable{

    /**
     * Together with textLayout, set only by the four-argument constructor; both draw paths skip
     * when either is null.
     */
    private Drawable iconDrawable;
    private Layout textLayout;

    public ModelCallView(@NonNull ViewBinder outerView) {
        super(outerView, outerView.getAccountId());
    }

    private enum InternalMode implements InnerRenderer<ModelCallView> {
        NORMAL() {
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelCallView view, @NonNull LayoutMode layoutMode) {
                if (view.iconDrawable == null || view.textLayout == null) {
                    return;
                }
                int translateTop = view.offsetY() + paddingTop(view,layoutMode);
                // NORMAL places a 24dp square icon inset 12dp from the bubble's left edge.
                view.iconDrawable.setBounds(view.offsetX() + BaseLayout.getDp12(), translateTop,
                    view.offsetX() + BaseLayout.getDp12() + BaseLayout.getDp24(),
                    translateTop + BaseLayout.getDp24());
                view.iconDrawable.draw(canvas);
                canvas.save();
                // Centers the text vertically against the icon. A 72px icon and a 45px text give
                // (72 − 45) >> 1 = 13px.
                int textTop = (view.iconDrawable.getBounds().height() - view.textLayout.getHeight()) >> 1;
                canvas.translate(view.iconDrawable.getBounds().right + BaseLayout.getDp4(), view.iconDrawable.getBounds().top + textTop);
                view.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int paddingTop(@NonNull ModelCallView view, @NonNull LayoutMode mode) {
                // The first inner without an avatar gets 6dp of top padding; otherwise it gets
                // 3dp.
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull ModelCallView view, @NonNull LayoutMode mode) {
                // Only the last inner gets 6dp of bottom padding, which leaves room above the
                // bubble's bottom edge.
                return view.binder.isLastInner(view) ? BaseLayout.getDp6() : 0;
            }
        },


        SIMPLE() {
            @Override
            public int paddingBottom(@NonNull ModelCallView view, @NonNull LayoutMode mode) {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelCallView view, @NonNull LayoutMode layoutMode) {
                if (view.iconDrawable == null || view.textLayout == null) {
                    return;
                }
                int translateTop = view.offsetY() + paddingTop(view,layoutMode);
                // SIMPLE puts the icon flush with the view's left edge, with no 12dp inset.
                view.iconDrawable.setBounds(view.offsetX(), translateTop,
                    view.offsetX() + BaseLayout.getDp24(),
                    translateTop + BaseLayout.getDp24());
                view.iconDrawable.draw(canvas);
                canvas.save();
                int textTop = (view.iconDrawable.getBounds().height() - view.textLayout.getHeight()) >> 1;
                canvas.translate(view.iconDrawable.getBounds().right + BaseLayout.getDp4(), view.iconDrawable.getBounds().top + textTop);
                view.textLayout.draw(canvas);
                canvas.restore();
            }

            @Override
            public int paddingTop(@NonNull ModelCallView view, @NonNull LayoutMode mode) {
                // The first inner without an avatar gets no top padding here.
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? 0 : BaseLayout.getDp3();
            }
        };

        @Override
        public int layout(@NonNull ModelCallView view, @NonNull LayoutMode layoutMode, int offsetY) {
            // X follows the back view so the row sits inside the bubble. The returned bottom
            // becomes the next inner's offsetY.
            view.offset(view.binder.getBackView().offsetX(), offsetY);
            return offsetY + view.height();
        }

        @Override
        public @NonNull Pair<Integer, Integer> measure(@NonNull ModelCallView view, @NonNull LayoutMode layoutMode) {
            // The status view's width is included so the status fits on the same row as the text.
            view.measureSize(view.binder.getStatusView().width(), paddingTop(view, layoutMode), paddingBottom(view, layoutMode));
            return Pair.create(view.width(), view.height());
        }
    }

    private void buildLayout(int type,int callType,String text) {
        LayoutMode mode = UiMode.layoutMode(binder);
        this.iconDrawable = CallResourceHelper.getInstance().getCallIcon(BaseActivity.instance, type,callType);
        // Width taken from the text's maximum: the icon's intrinsic width plus the 12dp inset and
        // two 6dp gaps.
        int iconWidth = iconDrawable.getIntrinsicWidth() + BaseLayout.getDp12() + BaseLayout.getDp6() * 2;
        this.textLayout = newTextLayoutBuilder()
            .setTextSize(BaseLayout.getDp15())
            .setText(text)
            .setMaxLines(1)
            .setEllipsize(TextUtils.TruncateAt.END)
            .setTextColor(getColor2(R.color.title_font_secondary))
            .setWidth(mode.dpTextMax(binder.isForLink(), iconWidth), 2)
            .build();
    }

    @Override
    public @NonNull TypeApply getTypeApply() {
        return ViewBinder.InnerType.VOIP;
    }

    @Override
    protected @NonNull InnerRenderer<ModelCallView> getRenderer(@NonNull LayoutMode layoutMode) {
        if (LayoutMode.NORMAL == layoutMode) {
            return InternalMode.NORMAL;
        }
        return InternalMode.SIMPLE;
    }

    @NonNull
    protected Pair<Integer, Integer> measureSize(int statusViewWidth, int paddingTop, int paddingBottom) {
        // Width: the 24dp icon slot, 12dp, two 6dp gaps, the text width, the status width and a
        // final 6dp. Height: the 24dp icon plus both paddings.
        int w = BaseLayout.getDp24() + BaseLayout.getDp12() + BaseLayout.getDp6() * 2 +
            + (textLayout == null ? 0 : textLayout.getWidth()) + statusViewWidth + BaseLayout.getDp6();
        int h = BaseLayout.getDp24() + paddingTop + paddingBottom;
        setSize(w, h);
        return Pair.create(w,height());
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Touches outside the bounds are not handled. Every touch inside returns true, even when
        // no dialog can be shown.
        if(!super.containsTouch(event)){
            return false;
        }
        if (getMessageCell() == null) {
            LogUtils.error("ModelView", "onClick: error mView == null || mView.getContext() == null");
            return true;
        }
        MessageItemModel messageItemModel = getMessageCell().getModel();
        String dialogId = messageItemModel.getDialogId() ;
        // The session id is turned into an int by string concatenation and parseInt.
        int sessionId = Integer.parseInt(messageItemModel.getSessionId() + "");
        String targetTitle = ChatInfoManager.getInstance()
            .getSingleNameFromSingleChat(messageItemModel.getAccountId(), dialogId ,sessionId , true
        );
        if(getMessageCell() != null && getContext3() != null) {
            // Confirming passes the dialog id and the numeric session id to placeCall, in that
            // order.
            new CommonDialog.Builder(getContext3())
                .setMessageText(String.format(getLocalizedString(R.string.macall_call_with),
                    targetTitle))
                .setLeftButtonRes(R.string.cancel, null)
                .setRightButtonAction(R.string.ok, (dialog, which) ->
                    placeCall(dialogId, sessionId, targetTitle,dialog, which)
                )
                .show();
        }else {
            LogUtils.error("ModelView", "onClick: error mView == null || mView.getContext() == null");
        }
        return true;
    }

    public ModelCallView(@NonNull ViewBinder binder,int type , int callType ,String text) {
        super(binder, binder.getAccountId());
        buildLayout(type,callType,text);
    }

    private void placeCall(String sessionId, int senderId, String sessionName ,DialogInterface dialog ,int which) {
        // The signed-in user's id is used as the account, not the message's account id.
        long accountId = CurrentUser.getUserId();
        CallManager.getInstance().createCall(getContext3(), accountId, sessionId,
            null,null,
            senderId,sessionName);
    }

    @NonNull
    public static ModelCallView createFromBinder(@NonNull ViewBinder outerView) {
        ImContentData imContentData= outerView.getImContentData();
        // With no content the bare view is returned, and its null icon and layout make both draw
        // paths skip.
        if (imContentData == null ||
            imContentData.getData() == null ||
            imContentData.getData().getContent() == null ||
            imContentData.getData().getContent().isEmpty()) {
            LogUtils.debug(ModelCallView.class.getSimpleName(),"Content is empty and cannot be displayed.");
            return new ModelCallView(outerView);
        }
        List<ImContentData.DataBean.MessagesBean> messages = imContentData.getData().getContent();
        // Only the first content entry is read.
        ImContentData.DataBean.MessagesBean messagesBean = messages.get(0);
        if (messagesBean == null) {
            return new ModelCallView(outerView);
        }
        // 0 for audio calls, 1 for any other call type
        int type = TextUtils.isEmpty(messagesBean.getType()) ? 0 :
            messagesBean.getType().equals("AudioCall") ? 0 : 1;
        // Call result code used to pick the icon and text; 1 when the state is unknown
        int callType = 1;
        long callTime = 0;
        String text = "";
        // Outgoing messages get the sender variant of timeout, rejected and finished calls.
        boolean isSender = outerView.isDirectRight();
        Message.CallState callState = messagesBean.getState();
        if (callState != null) {
            switch (callState) {
                // Mapping: timeout gives 3 outgoing or 2 incoming, cancelled 5, rejected 7 or 6,
                // finished 1 or 0, busy 4. Any other state keeps 1.
                case TIME_OUT:
                    if (isSender){
                        callType = 3;
                        break;
                    }
                    callType = 2;
                    break;
                case CANCELLED:
                    callType = 5;
                    break;
                case REJECTED:
                    if (isSender) {
                        callType = 7;
                        break;
                    }
                    callType = 6;
                    break;
                case FINISHED:
                    int finished = isSender ? 1 : 0;
                    // The duration is read as seconds and multiplied by 1000 for formatting. A
                    // zero duration leaves the text empty.
                    callTime = messagesBean.getCall_duration();
                    callType = finished;
                    if (callTime > 0) {
                        text = TimeUtils.formatTimeMillis(callTime*1000);
                        break;
                    }
                    break;
                case BUSY:
                    callType = 4;
                    break;
            }
        }
        // The final text is the call type's label, a space, then the duration. With no duration a
        // trailing space remains.
        text = CallResourceHelper.getInstance().getCallText(MyApplication.getInstance4(),callType) +
            " "+text;
        return new ModelCallView(outerView, type, callType, text);
    }
}
