/*
 * Panel that lists clipboard items for sending, with cancel and send buttons, a send-as-group
 * toggle and a long-press bubble menu of send actions. bindData must run first: it stores the host
 * callback and data, hands the data to the embedded UriListView and styles the panel by clip type.
 * The list reports selection counts back through ItemListener, which update the send button. Every
 * send path ends in sendFiles, which passes the list's current selection and an Item to the host.
 * Chat type 4 sends through a schedule time dialog instead of the bubble menu.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.item.Item;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.dorlalor.im.R;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.im.chat.chatwindow.widgets.panels.input.adapters.BaseUriListAdapter;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.List;

public class UriSendView extends FrameLayout {
    @BindView(R.id.tv_cancel)
    TextView mCancelView;
    @BindView(R.id.tv_send)
    TintTextView mSendView;
    @BindView(com.im.R.id.files_container)
    UriListView mListView;
    @BindView(com.im.R.id.separate_line)
    View mSeparateLine;
    @BindView(com.im.R.id.title_for_file)
    RelativeLayout mTitleLayout;
    @BindView(com.im.R.id.send_as_group_image)
    TintImageView mSendAsGroupIcon;
    private ClipboardHelper.ClipResult data;
    private SendCallback callback;
    /**
     * Last selection count reported by the list; it starts at 1 and decides the group icon and the
     * bubble menu's canSend.
     */
    private int sendCount = 1;

    public interface SendCallback {
        int getChatType();

        String getDialogId();

        void dismiss();

        void sendFiles(List<ClipboardHelper.ClipItem> sendList, Item item);

        void onCancel();
    }

    public UriSendView(@NonNull Context context) {
        super(context);
        initView();
    }

    public UriSendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UriSendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Zeroes the list's margins and hides the line above it; used for both clip types.
     */
    private void hideSeparatorAndMargins() {
        LayoutParams params = (LayoutParams) mListView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mSeparateLine.setVisibility(View.GONE);
    }

    /**
     * Draws a snapshot of the view onto a bitmap of full display height, filled black in dark mode
     * and white otherwise, aligned to the bottom. With a display height of 2000 and a 1500-pixel
     * snapshot, it is drawn at y = 500; a snapshot taller than the display is drawn at y = 0 and
     * cut off at the bottom.
     */
    private Bitmap captureBitmap(View view) {
        Bitmap snapShot = ChatViewUtilities.captureViewBitmap(view, false);
        Paint paint = new Paint();
        paint.setColor((SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(view.getResources())) ? Color.BLACK : Color.WHITE);
        Bitmap result = Bitmap.createBitmap(snapShot.getWidth(), ChatViewUtilities.getDisplayHeight(getContext()), snapShot.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        int height = result.getHeight() - snapShot.getHeight();
        canvas.drawBitmap(snapShot, 0, height >= 0 ? height : 0, paint);
        canvas.save();
        canvas.restore();
        // The snapshot has already been drawn into result, so its memory is freed here.
        snapShot.recycle();
        return result;
    }

    /**
     * Returns false and sends nothing when the list has no selection or no mode; otherwise passes
     * the selection and the item to the host.
     */
    private boolean sendFiles(Item item) {
        List<ClipboardHelper.ClipItem> sendList = mListView.getSendDataList();
        if (sendList != null && sendList.size() > 0) {
            callback.sendFiles(sendList, item);
            return true;
        }
        return false;
    }

    private void initView() {
        ButterKnife.bind(LayoutInflater.from(getContext()).inflate(com.im.R.layout.layout_uri_send_view, this));
        mListView.setListener(new UriListView.ItemListener() {
            @Override
            public void onCountChanged(int count) {
                // Posted to the main thread so the button is updated there, whichever thread
                // reports the count.
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        sendCount = count;
                        // The label is the send string followed by the count, so a count of 3
                        // gives the send text plus "(3)".
                        mSendView.setText(ApplicationUtil.getResString(com.im.R.string.send) + "(" + count + ")");
                        // A zero count disables click and long-press and dims the button to 40%
                        // opacity.
                        if (count > 0) {
                            mSendView.setClickable(true);
                            mSendView.setAlpha(1.0f);
                            mSendView.setLongClickable(true);
                        } else {
                            mSendView.setClickable(false);
                            mSendView.setAlpha(0.4f);
                            mSendView.setLongClickable(false);
                        }
                        // The group toggle shows only when two or more items are selected.
                        mSendAsGroupIcon.setVisibility(sendCount > 1 ? VISIBLE : GONE);
                    }
                });
            }

            @Override
            public void onDismiss() {
                callback.dismiss();
            }

            @Override
            public boolean onItemLongClick(Item item) {
                return sendFiles(item);
            }

            @Override
            public BaseUriListAdapter.SendOptions getBubbleOptions() {
                // Chat type 4 marks the options as scheduled and type 3 as discussion.
                BaseUriListAdapter.SendOptions options = new BaseUriListAdapter.SendOptions();
                options.dialogId = callback.getDialogId();
                options.inSchedule = callback.getChatType() == 4;
                options.inDiscussion = callback.getChatType() == 3;
                return options;
            }
        });
    }

    public boolean handleBackPressed() {
        return mListView.cancelCopy();
    }

    public void bindData(Conversation conversation, List<String> humanAccountList, ClipboardHelper.ClipResult dataList, CharSequence text, SendCallback callback) {
        this.data = dataList;
        this.callback = callback;
        mListView.setData(dataList);
        // The group toggle starts hidden for zero or one item.
        if (data.items == null || data.items.size() <= 1) {
            mSendAsGroupIcon.setVisibility(GONE);
        }
        // clip type 2 is a media list, 3 a file list
        switch (dataList.type) {
            case 2:
                mTitleLayout.setVisibility(View.GONE);
                hideSeparatorAndMargins();
                // The first child is the root of the inflated layout.
                getChildAt(0).setBackgroundResource(com.im.R.color.transparent);
                break;
            case 3:
                mTitleLayout.setVisibility(View.VISIBLE);
                hideSeparatorAndMargins();
                mListView.setBackgroundResource(com.im.R.color.white);
                break;
        }
        // chat type 4 sends through the schedule dialog, so no bubble menu there
        if (this.callback.getChatType() != 4) {
            mSendView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu may offer sending only outside chat type 3, and only when exactly
                    // one item is selected or the first item's enabled flag is off. For example,
                    // two selected items with the first one enabled give false.
                    boolean canSend = callback.getChatType() != 3
                            && (sendCount == 1 || !UriSendView.this.data.items.get(0).enabled);
                    // The bubble's background is a capture of the whole window; the third config
                    // flag also needs the dialog not to be a quick-reply dialog.
                    BubbleHandleView view = new BubbleHandleView(getContext(),
                            1,
                            mSendView, captureBitmap(getRootView()),
                            null, callback.getDialogId(), new BubbleMenuConfig(true, canSend,
                            callback.getChatType() != 4 && !QuickReplyHelper.isDialogTag(callback.getDialogId())));
                    BubbleMenuWindow menuWindow = new BubbleMenuWindow(getRootView(), view);
                    menuWindow.setDelegate(new BubbleHandleView.BubbleActionDelegate() {
                        @Override
                        public void onAction(Item item) {
                            sendFiles(item);
                            menuWindow.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so the click handler does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    @OnClick({R.id.tv_cancel, R.id.tv_send, com.im.R.id.send_as_group_image})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                callback.onCancel();
                break;
            case R.id.tv_send:
                // Chat type 4 asks for a time first and sends with an Item holding 4096 and that
                // time; other chats send at once with an Item of 0 and null.
                if (callback.getChatType() == 4) {
                    ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(long time) {
                            sendFiles(new Item(4096, Long.valueOf(time)));
                        }
                    });
                } else {
                    sendFiles(new Item(0, null));
                }
                break;
            case com.im.R.id.send_as_group_image:
                // Flips every item's enabled flag together, then tints the icon by the first item:
                // theme color when enabled, grey otherwise.
                for (ClipboardHelper.ClipItem item : data.items) {
                    item.enabled = !item.enabled;
                }
                mSendAsGroupIcon.setColorFilter(data.items.get(0).enabled ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : getResources().getColor(com.im.R.color.color_grey_999999));
                break;
        }
    }

}
