/*
 * A send button with a small count badge for the chat input panel, which keeps no message state of
 * its own and asks its SendCallback delegate for text, files, media and edit state. A tap sends
 * the text, split into items when it is rich content, and then the pending media beans.
 * updateSendState decides whether the badge and icon show, and it hides the icon through a delayed
 * task. One main-looper Handler carries that task and the split follow-ups, and detaching drops
 * everything still pending on it. Until setDelegate is called, taps return early and the hide task
 * does nothing.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.baselib.utils.DimenUtil;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.bean.MediaSendBean;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.dorlalor.im.chat.chatwindow.beans.ChatConfig;
import com.dorlalor.im.chat.chatwindow.helper.input.SafeClickListener;
import com.dorlalor.im.chat.chatwindow.helper.input.TextSplitter;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.chat.chatwindow.widgets.panels.ChatEventLayout;
import com.dorlalor.im.chat.chatwindow.widgets.panels.LifecycleListener;
import com.dorlalor.im.chat.message.imMsgCenter.MsgActionEnum;
import com.dorlalor.im.common.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatInputSendView extends ChatEventLayout implements LifecycleListener {

    /**
     * Every query and every send goes through this interface; the view only turns its answers into
     * InputItem lists and visibility changes.
     */
    public interface SendCallback {
        CharSequence getText();
        boolean isBusy();
        List<File> getFiles();
        List<MediaSendBean> getMediaBeans();
        boolean isOriginalImage();
        boolean isRichContent();
        boolean isEditing();
        void clearEditState();
        boolean canSend(boolean isVoiceRecording);
        void notifyAction(MsgActionEnum action, boolean genuine);
        void updateItems(List<InputDataHelper.InputItem> items, boolean exitOldItems);
        void sendItems(List<InputDataHelper.InputItem> items);
        void onMediaUpdated();
        void onSendComplete();
    }

    private           ImageView    sendIcon;
    private           TextView     badge;
    private           boolean      iconShown;
    private           SendCallback delegate;
    /**
     * Bound to the main looper so that work started from a TextSplitter callback, on whatever
     * thread it reports, touches views on the UI thread.
     */
    private           Handler      mainHandler = new Handler(Looper.getMainLooper());

    public ChatInputSendView(Context context, ChatConfig config) {
        super(context, config);
        initViews();
    }

    public ChatInputSendView(Context context, AttributeSet attrs, ChatConfig config) {
        super(context, attrs, config);
        initViews();
    }

    private void initViews() {
        Context context = getContext();

        sendIcon = new ImageView(context);
        sendIcon.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.input_panel_send_text));
        sendIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (delegate == null) {
                    return;
                }

                // Typing is reported before any branch runs, so even a tap that ends up sending
                // nothing still notifies it.
                delegate.notifyAction(MsgActionEnum.Typing, true);

                // Blocks repeat taps while a send is in flight; every branch below must end with
                // sendIcon.setClickable(true) or the button stays dead.
                sendIcon.setClickable(false);
                // The trimmed copy only picks the branch; the untrimmed text is what gets passed
                // to the splitter.
                CharSequence text  = delegate.getText();
                String       input = "";
                if (text != null) {
                    input = text.toString().trim();
                }

                // Whitespace-only text such as "   " counts as empty, so the tap sends only media,
                // possibly leaving edit mode first. This branch finishes synchronously and
                // refreshes the icon and badge through updateSendState.
                if (TextUtils.isEmpty(input)) {  // 纯媒文消息
                    if (delegate.isEditing()) { // 编辑状态
                        delegate.clearEditState();
                        ToastUtils.show(R.string.exit_edit);
                    }

                    sendMediaBeans();
                    updateSendState();
                    sendIcon.setClickable(true);
                }
                else {  // 含文字消息
                    if (delegate.isRichContent()) {     // 需拆分的文本
                        TextSplitter.split(text, new TextSplitter.SplitCallback() {
                            @Override
                            public void onResult(List<CharSequence> items) {
                                if (items != null && !items.isEmpty()) {
                                    List<InputDataHelper.InputItem> list = new ArrayList<>();
                                    for (CharSequence c : items) {
                                        InputDataHelper.InputItem item
                                                = new InputDataHelper.InputItem();
                                        item.type = 5;
                                        item.content = c;
                                        list.add(item);
                                    }
                                    // The pieces are registered with exitOldItems true before
                                    // being sent, and media goes out after them on the main
                                    // thread, so text pieces are queued ahead of any images or
                                    // videos.
                                    delegate.updateItems(list, true);
                                    delegate.sendItems(list);
                                    mainHandler.post(() -> {
                                        sendMediaBeans();
                                        if (delegate != null) {
                                            delegate.onSendComplete();
                                        }
                                        sendIcon.setClickable(true);
                                    });
                                }
                                else {
                                    // A null or empty split result still sends the media, but
                                    // shows a failure toast and skips onSendComplete.
                                    mainHandler.post(() -> {
                                        sendMediaBeans();
                                        ToastUtils.show(R.string.send_fail);
                                        sendIcon.setClickable(true);
                                    });
                                }
                            }

                            @Override
                            public void onError() {
                                mainHandler.post(() -> {
                                    sendMediaBeans();
                                    ToastUtils.show(R.string.send_fail);
                                    sendIcon.setClickable(true);
                                });
                            }
                        });
                    }
                    else {  // 不拆分直接发送
                        // Non-rich text is not turned into items here; only the media is sent
                        // before onSendComplete. Unlike the empty-text branch, this one does not
                        // call updateSendState.
                        sendMediaBeans();
                        delegate.onSendComplete();
                        sendIcon.setClickable(true);
                    }
                }
            }
        });

        // Both views start invisible; updateSendState makes them visible, and onLayout centres the
        // badge on the icon's top-right corner.
        sendIcon.setVisibility(INVISIBLE);
        addView(sendIcon);
        badge = new TextView(context);
        badge.setVisibility(INVISIBLE);
        badge.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_circle_picture_size));
        badge.setTextColor(0xffffffff);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtil.getPixelSize(R.dimen.dp_15));
        badge.setGravity(Gravity.CENTER);
        addView(badge);
    }

    /**
     * Filters the delegate's media beans down to images and videos and hands them over as items.
     * Each bean needs an existing, non-empty regular file whose MIME type contains "image" or
     * "video". Images carry the original-image flag and videos get null instead; anything else,
     * including a missing or zero-byte file, is silently skipped.
     */
    private void sendMediaBeans() {
        if (delegate == null) {
            return;
        }

        List<MediaSendBean> beans = delegate.getMediaBeans();
        boolean             hasMedia = beans != null && !beans.isEmpty();

        if (hasMedia) {
            boolean oriImg = delegate.isOriginalImage();
            if (beans != null && !beans.isEmpty()) {
                List<InputDataHelper.InputItem> items = new ArrayList<>();
                Iterator<MediaSendBean>         it = beans.iterator();
                if (it != null) {
                    while (it.hasNext()) {
                        MediaSendBean bean = it.next();
                        File          file = new File(bean.mediaPath);
                        if (!file.isDirectory() && file.exists() && file.length() > 0) {
                            String type = FileOpenUtil.getMimeType(bean.mediaPath);
                            if (!TextUtils.isEmpty(type)) {
                                if (type.contains("image")) {
                                    InputDataHelper.InputItem item
                                            = InputDataHelper.createItem(file, oriImg,
                                            bean.comments);
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                                else if (type.contains("video")) {
                                    InputDataHelper.InputItem item
                                            = InputDataHelper.createItem(file, null,
                                            bean.comments);
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                // Once the delegate reported media, updateItems(…, false) and onMediaUpdated still
                // run even when every bean was filtered out and the list is empty.
                delegate.updateItems(items, false);

                delegate.onMediaUpdated();
            }
        }
    }

    /**
     * Runs 100 ms after updateSendState finds nothing to send. It hides the icon and reports
     * RecordAudio only if canSend(true) agrees; otherwise the icon keeps its current visibility.
     */
    private Runnable hideSendIconTask = new Runnable() {
        @Override
        public void run() {
            if (delegate != null && delegate.canSend(true)) {
                if (sendIcon != null) {
                    sendIcon.setVisibility(INVISIBLE);
                }

                if (delegate != null) {
                    delegate.notifyAction(MsgActionEnum.RecordAudio, true);
                }

                iconShown = false;
            }
        }
    };

    /**
     * Recomputes badge and icon visibility from the delegate's state. With files present and the
     * delegate not busy, the badge shows the file count; for example, 3 files gives "3". Otherwise
     * the badge hides and the icon is wanted only while editing or while text is non-empty. A
     * wanted icon is shown only if canSend(false) allows it. If the icon is not wanted, hiding is
     * deferred to hideSendIconTask.
     */
    public void updateSendState() {
        // Cancelling first means rapid calls never let an older hide request override a newer
        // decision to show.
        mainHandler.removeCallbacks(hideSendIconTask);

        boolean b = false;
        List<File> files = null;
        if (delegate != null) {
            files = delegate.getFiles();
        }
        if (files != null && !files.isEmpty()) {
            b = true;
        }
        CharSequence text = null;
        if (delegate != null) {
            text = delegate.getText();
        }

        boolean showBadge = false;
        // b can only be true when the delegate was non-null, so isBusy is never reached with a
        // null delegate.
        if (b && !delegate.isBusy()) {
            showBadge = true;
            badge.setVisibility(VISIBLE);
            badge.setText(String.valueOf(files.size()));
        }
        else {

            badge.setVisibility(INVISIBLE);

            showBadge = delegate != null ? delegate.isEditing() : false;
            if (!showBadge) {
                // Unlike the tap handler, this check does not trim, so whitespace-only text still
                // shows the icon.
                showBadge = !TextUtils.isEmpty(text);
            }
        }

        if (showBadge) {
            if (delegate != null && delegate.canSend(false)) {
                if (sendIcon != null) {
                    sendIcon.setVisibility(VISIBLE);
                }
                iconShown = showBadge;
            }
        }
        else {
            mainHandler.postDelayed(hideSendIconTask, 100);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide task and any split follow-ups already posted, so none of them run
        // against a detached view.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The icon sits at a fixed 15dp/25dp offset inside the fixed 76x96dp box from onMeasure.
        if (sendIcon.getVisibility() != View.GONE) {
            int left = DisplayUtils.dpToPx(15.0F);
            int top = DisplayUtils.dpToPx(25.0F);
            sendIcon.layout(left, top, left + sendIcon.getMeasuredWidth(),
                    top + sendIcon.getMeasuredHeight());
        }

        if (badge.getVisibility() != View.GONE) {
            // Centres the badge on the icon's top-right corner: an icon spanning 15–61dp with a
            // 23dp badge gives a badge left near 49.5dp and a top near 13.5dp, rounded to pixels.
            int left = sendIcon.getRight() - badge.getMeasuredWidth() / 2;
            int top = sendIcon.getTop() - badge.getMeasuredHeight() / 2;
            badge.layout(left, top, left + badge.getMeasuredWidth(),
                    top + badge.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view is always 76x96dp, with a 46dp square
        // icon and a 23dp square badge, each measured exactly.
        int totalWidth = DisplayUtils.dpToPx(76.0F);
        int totalHeight = DisplayUtils.dpToPx(96.0F);

        if (sendIcon != null && sendIcon.getVisibility() != View.GONE) {
            int w = DisplayUtils.dpToPx(46.0F);
            int h = DisplayUtils.dpToPx(46.0F);
            w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            sendIcon.measure(w, h);
        }

        if (badge != null && badge.getVisibility() != View.GONE) {
            int w = DisplayUtils.dpToPx(23.0F);
            int h = DisplayUtils.dpToPx(23.0F);
            w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            badge.measure(w, h);
        }

        setMeasuredDimension(totalWidth, totalHeight);
    }

    public void setDelegate(SendCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
