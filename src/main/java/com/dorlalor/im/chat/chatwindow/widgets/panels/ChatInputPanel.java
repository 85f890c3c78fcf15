/*
 * Builds the chat input area from a white background, a tab strip, a text editor, a send button
 * and a voice recorder. It wires their callbacks so each child can drive the others and the host's
 * PanelDelegate. onLayout stacks the children upward from the bottom edge, and onMeasure computes
 * showHeight, the visible panel height, which also sizes the background. Host lifecycle calls are
 * forwarded to every child that is a LifecycleListener. setDelegate registers the group event
 * listeners and the message send path, and onDismiss unregisters them, so the expected order is
 * construct, setDelegate, then onDismiss at the end.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dorlalor.baselib.utils.EventBus;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.bean.MediaSendBean;
import com.dorlalor.im.chat.chatwindow.beans.ChatConfig;
import com.dorlalor.im.chat.chatwindow.helper.input.ChatActionHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputEventHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.hashtag.HashTagHelper;
import com.dorlalor.im.chat.chatwindow.widgets.panels.input.ChatInputEditView;
import com.dorlalor.im.chat.chatwindow.widgets.panels.input.ChatInputSendView;
import com.dorlalor.im.chat.chatwindow.widgets.panels.input.ChatInputTabView;
import com.dorlalor.im.chat.chatwindow.widgets.panels.input.VoiceRecordView;
import com.dorlalor.im.chat.window.base.ChatContext;
import com.dorlalor.im.chat.window.base.WindowSwipeListener;
import com.dorlalor.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.MsgActionEnum;
import com.dorlalor.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.common.media.MediaManager;
import com.dorlalor.util.immersive.KeyboardHeightListener;

import java.io.File;
import java.util.List;

public class ChatInputPanel extends ChatEventLayout implements LifecycleListener, KeyboardHeightListener {

    private static final String TAG = ChatInputPanel.class.getSimpleName();
    /**
     * Subscriber tag shared by every group event registration, so unregisterGroupListeners can
     * remove each one by event name plus this tag.
     */
    private static final String EVENT_TAG = EventBus.createTag(ChatInputPanel.class, TAG);

    /**
     * Host callbacks that the children reach through this panel. Most call sites fall back to 0,
     * null, false or -1 when no delegate is set.
     */
    public interface PanelDelegate {

        void onInputCleared();

        void onPanelHidden(ViewGroup view, boolean b2);

        void onPanelShown(ViewGroup view, boolean b2);

        Dialog createDialog();

        boolean sendMessages(List<DefaultImplMessage> list, boolean b2);

        ChatContext getChatContext();

        int getBottomPadding();

        int getTopPadding();

        int getTabHeight();

        int getMinHeight();

        boolean isFullScreen();
    }

    /**
     * Main-looper handler used to move result handling onto the UI thread.
     */
    private Handler handler;
    private PanelDelegate delegate;
    private ChatInputEditView editView;
    private ChatInputTabView tabView;
    private ChatInputSendView sendView;
    private VoiceRecordView voiceView;
    private WindowSwipeListener swipeListener;

    private InputDataHelper dataHelper;
    private InputEventHelper inputHelper;
    private View backgroundView;
    /**
     * Visible panel height in pixels, rewritten on every measure pass. It is volatile so
     * getShowHeight sees the latest value from any thread.
     */
    private volatile int showHeight = 0;


    /**
     * The leave and member-added events refresh the editor's Ait session so it follows group
     * membership changes. Called from setDelegate and undone by unregisterGroupListeners.
     */
    private void registerGroupListeners() {
        final EventBus.EventListener groupLeaveListener = new EventBus.EventListener() {
            @Override
            public void onMessage(EventBus.EventMessage message) {
                editView.refreshAitSession();
            }

            @Override
            public void onKey(String s) {
            }
        };
        EventBus.getInstance().register("GROUP-PUSH-LEAVED", EVENT_TAG, true, groupLeaveListener);

        final EventBus.EventListener memberAddedListener = new EventBus.EventListener() {
            @Override
            public void onMessage(EventBus.EventMessage message) {
                editView.refreshAitSession();
            }

            @Override
            public void onKey(String s) {
            }
        };
        // One listener instance serves two event names, and unregisterGroupListeners removes each
        // name separately.
        EventBus.getInstance().register("GROUP-PUSH-OTHER-ADDED", EVENT_TAG, false, memberAddedListener);
        EventBus.getInstance().register("GROUP-ADD-MEMBER-MANUALLY", EVENT_TAG, false, memberAddedListener);

        final EventBus.EventListener memberRemovedListener = new EventBus.EventListener() {
            @Override
            public void onMessage(EventBus.EventMessage message) {

            }

            @Override
            public void onKey(String s) {
            }
        };
        EventBus.getInstance().register("GROUP-REMOVE-MEMBER-MANUALLY", EVENT_TAG, false, memberRemovedListener);
        EventBus.getInstance().register("GROUP-PUSH-OTHER-LEAVED", EVENT_TAG, false, memberRemovedListener);
    }

    /**
     * Children are added in this order: background, tab, edit, send, voice. With default drawing
     * order the background, added first, is drawn beneath the rest. Several callbacks reference
     * views created further down, so they must not fire before the matching view is assigned.
     */
    private void initViews() {
        dataHelper = new InputDataHelper();
        Context context = getContext();

        handler = new Handler(Looper.getMainLooper());
        inputHelper = new InputEventHelper();

        backgroundView = new View(context);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
        addView(backgroundView);

        // Input events reach the editor, the send button and the host through this listener. Its
        // requestLayout goes to this panel's override, which also re-requests layout on every
        // child.
        inputHelper.addListener(new InputEventHelper.InputEventListener() {
            @Override
            public void onCleared() {
                if (delegate != null) {
                    delegate.onInputCleared();
                }
            }

            @Override
            public void requestLayout() {
                ChatInputPanel.this.requestLayout();
            }

            @Override
            public void updateContent(CharSequence content) {
                editView.setContent(content);
            }

            @Override
            public void refreshSendState() {
                sendView.updateSendState();
            }
        });

        tabView = new ChatInputTabView(context, config);
        tabView.setDelegate(new ChatInputTabView.TabDelegate() {
            @Override
            public void onInputFocusRequested() {
                editView.hideKeyboard();
            }

            @Override
            public void onTextInserted(String result) {
                editView.insertText(result);
            }

            @Override
            public void onPanelShown() {
                editView.requestEditFocus();
            }

            @Override
            public void onPanelHidden() {
                sendView.updateSendState();
            }

            @Override
            public void onMediaSelected(List<InputDataHelper.InputItem> items, boolean vip) {
                dataHelper.sendItems(items, vip);
            }

            @Override
            public Dialog getDialog() {
                return delegate.createDialog();
            }

            @Override
            public int getMaxHeight2() {
                // The host decides the tab height limit, and it is 0 without a delegate.
                return delegate != null ? delegate.getTabHeight() : 0;
            }

        });
        addView(tabView);

        editView = new ChatInputEditView(context, config);
        editView.setBackground(ContextCompat.getDrawable(context, R.drawable.input_bg));
        editView.setDelegate(new ChatInputEditView.InputDelegate() {

            @Override
            public void showAitPanel(ViewGroup container, boolean resetPadding) {
                if (delegate != null) {
                    delegate.onPanelShown(container, resetPadding);
                }
            }

            @Override
            public void showHashTagPanel(ViewGroup container, boolean resetPadding) {
                if (delegate != null) {
                    delegate.onPanelHidden(container, resetPadding);
                }
            }

            @Override
            public ChatContext getDraft() {
                return delegate != null ? delegate.getChatContext() : null;
            }

            // Height queries to the host return 0 without a delegate, except getReserveHeight,
            // which returns -1.
            @Override
            public int getPanelHeight() {
                return delegate != null ? delegate.getBottomPadding() : 0;
            }

            @Override
            public int getAvailableHeight() {
                return delegate != null ? delegate.getTopPadding() : 0;
            }

            @Override
            public boolean hasDraft() {
                return delegate != null ? delegate.isFullScreen() : false;
            }

            @Override
            public int getReserveHeight() {
                return delegate != null ? delegate.getMinHeight() : -1;
            }

            @Override
            public int getOffsetHeight() {
                return tabView.getTabViewHeight();
            }

            // Typing state is broadcast for this dialog through notifyMsgAction.
            @Override
            public void setTyping(boolean typing) {
                notifyMsgAction(MsgActionEnum.Typing, typing);
            }

            @Override
            public void onInputChanged() {
                sendView.updateSendState();
            }
        });
        addView(editView);

        sendView = new ChatInputSendView(context, config);
        sendView.setDelegate(new ChatInputSendView.SendCallback() {
            @Override
            public boolean isBusy() {
                return voiceView.isBusy();
            }

            @Override
            public boolean isEditing() {
                return inputHelper.isEditing();
            }

            @Override
            public boolean isOriginalImage() {
                return tabView.hasPicturesPending();
            }

            @Override
            public void updateItems(List<InputDataHelper.InputItem> items, boolean vip) {
                dataHelper.sendItems(items, vip);
            }

            @Override
            public List<MediaSendBean> getMediaBeans() {
                return tabView.getSendList();
            }

            @Override
            public void onMediaUpdated() {
                tabView.refreshPictures();
            }

            @Override
            public List<File> getFiles() {
                return tabView.getPictureFiles();
            }

            // The rich-content check combines the current editor text with the host's chat
            // context, which may be null.
            @Override
            public boolean isRichContent() {
                CharSequence request = editView.getCurrentCharSequence();
                ChatContext context = delegate != null ? delegate.getChatContext() : null;
                return inputHelper.checkRichContent(request, context);
            }

            @Override
            public void sendItems(List<InputDataHelper.InputItem> items) {
                HashTagHelper helper = editView.getHashTagHelper();
                if (helper != null) {
                    helper.setItems(items);
                }
            }

            @Override
            public boolean canSend(boolean isRich) {
                return voiceView.canSend(isRich);
            }

            @Override
            public void onSendComplete() {
                editView.setContent("");
            }

            @Override
            public CharSequence getText() {
                return editView.getCurrentCharSequence();
            }

            @Override
            public void notifyAction(MsgActionEnum action, boolean set) {
                notifyMsgAction(action, set);
            }

            @Override
            public void clearEditState() {
                inputHelper.clearState();
            }
        });
        addView(sendView);

        // Recording sequence: begin broadcasts RecordAudio true; start hides the editor and blocks
        // window swiping; end restores both, refocuses the editor and broadcasts RecordAudio
        // false. setWindowSwipeChangeListener must be called before a recording starts, because
        // start and end both use swipeListener.
        voiceView = new VoiceRecordView(context, new VoiceRecordView.VoiceRecordListener() {
            @Override
            public void onRecordBegin() {
                notifyMsgAction(MsgActionEnum.RecordAudio, true);
            }

            @Override
            public void onRecordStart() {
                editView.clearEditFocus();
                // With INVISIBLE rather than GONE, onMeasure still measures the editor, but
                // onLayout skips it until it is VISIBLE again.
                editView.setVisibility(View.INVISIBLE);
                swipeListener.setSwipeEnable(false);
            }

            @Override
            public void onRecordEnd() {
                editView.setVisibility(View.VISIBLE);
                editView.requestEditFocus();
                sendView.updateSendState();
                swipeListener.setSwipeEnable(true);
                notifyMsgAction(MsgActionEnum.RecordAudio, false);
            }

            @Override
            public String getDialogId() {
                // Falls back to an empty id when there is no config, while the session provider
                // set in setDelegate returns null instead.
                return config != null ? config.getDialogId() : "";
            }

            @Override
            public void sendItems(List<InputDataHelper.InputItem> items, boolean vip) {
                dataHelper.sendItems(items, vip);
            }
        });
        addView(voiceView);

        // Editor helpers are set up last, after every sibling and callback exists.
        editView.initHelpers();
    }

    /**
     * Removes the five registrations made in registerGroupListeners, matched by event name and
     * EVENT_TAG. Called from onDismiss.
     */
    private void unregisterGroupListeners() {
        EventBus.getInstance().unregister("GROUP-PUSH-LEAVED", EVENT_TAG);
        EventBus.getInstance().unregister("GROUP-PUSH-OTHER-ADDED", EVENT_TAG);
        EventBus.getInstance().unregister("GROUP-ADD-MEMBER-MANUALLY", EVENT_TAG);
        EventBus.getInstance().unregister("GROUP-PUSH-OTHER-LEAVED", EVENT_TAG);
        EventBus.getInstance().unregister("GROUP-REMOVE-MEMBER-MANUALLY", EVENT_TAG);
    }

    public int getShowHeight() {
        return showHeight;
    }

    public int getTabPlaceHolderHeight() {
        return tabView.getTabPlaceHolderHeight();
    }

    /**
     * The checks run in order and stop at the first veto. An active recording blocks dismissal
     * without consulting the editor or the tabs. After that, the editor and then the tab strip can
     * each consume the back press by returning false. Only when all three allow it can the panel
     * be dismissed.
     */
    public boolean canDismiss() {
        if (voiceView.isRecording()) {
            return false;
        }

        if (!editView.handleBackPressed()) {
            return false;
        }

        if (!tabView.handleBackPress()) {
            return false;
        }

        return true;
    }

    public boolean isRecording() {
        return voiceView.isRecording();
    }

    public void hideEditPanel() {
        editView.hideKeyboard();
    }

    public void showEditPanel() {
        editView.requestEditFocus();
    }

    @Override
    public void onDestroy() {
        // Forwards destruction to each child that implements LifecycleListener. The other
        // lifecycle methods use the same loop.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleListener) {
                LifecycleListener listener = (LifecycleListener) view;
                listener.onDestroy();
            }
        }
    }

    @Override
    public void onDismiss() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleListener) {
                LifecycleListener listener = (LifecycleListener) view;
                listener.onDismiss();
            }
        }
        // After the children are told, media is released and the group listeners are removed, so
        // group events after dismissal no longer reach the editor.
        MediaManager.getInstance().release(true);
        unregisterGroupListeners();
    }

    /**
     * Children are anchored to the bottom edge. The tab strip sits at the very bottom and the
     * editor directly above the tab's measured height. The right-aligned send button and the voice
     * view sit above the tab placeholder height instead. Example: measured height 800, tab 96 and
     * editor 120 place the tab at 704 to 800 and the editor at 584 to 704.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (tabView.getVisibility() == VISIBLE) {
            int height = getMeasuredHeight();
            tabView.layout(0, height - tabView.getMeasuredHeight(), tabView.getMeasuredWidth(), height);
        }

        if (editView.getVisibility() == VISIBLE) {
            int height = getMeasuredHeight() - tabView.getMeasuredHeight();
            editView.layout(0, height - editView.getMeasuredHeight(), editView.getMeasuredWidth(), height);
        }

        if (sendView.getVisibility() == VISIBLE) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight() - tabView.getTabPlaceHolderHeight();
            sendView.layout(width - sendView.getMeasuredWidth(),
                    height - sendView.getMeasuredHeight(), width, height);
        }

        if (voiceView.getVisibility() == VISIBLE) {
            int height = getMeasuredHeight() - tabView.getTabPlaceHolderHeight();
            voiceView.layout(0, height - voiceView.getMeasuredHeight(), voiceView.getMeasuredWidth(), height);
        }

        // The background is laid out upward from the bottom at its measured height, which
        // onMeasure sets to showHeight.
        if (backgroundView.getVisibility() == VISIBLE) {
            int height = getMeasuredHeight();
            backgroundView.layout(0, height - backgroundView.getMeasuredHeight(), backgroundView.getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child that is not GONE is measured with the panel's own specs, unchanged.
        if (tabView.getVisibility() != GONE) {
            tabView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int editViewHeight = 0;
        if (editView.getVisibility() != GONE) {
            editView.measure(widthMeasureSpec, heightMeasureSpec);
            editViewHeight = editView.getMeasuredHeight();
        }

        if (sendView.getVisibility() != GONE) {
            sendView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (voiceView.getVisibility() != GONE) {
            voiceView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // While the recorder is busy, showHeight is its bottom area plus the tab placeholder
        // height. Otherwise it is the editor height plus the tab height: an editor of 120 and a
        // tab of 96 give 216. A GONE editor adds 0.
        if (voiceView.isBusy()) {
            showHeight = voiceView.getBottomAreaHeight() + tabView.getTabPlaceHolderHeight();
        } else {
            showHeight = editViewHeight + tabView.getTabViewHeight();
        }

        // The background covers the full width and exactly the visible panel height.
        if (backgroundView.getVisibility() != GONE) {
            int width = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(showHeight, View.MeasureSpec.EXACTLY);
            backgroundView.measure(width, height);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPause() {
        // The editor is collapsed before the children are paused.
        editView.collapse();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleListener) {
                LifecycleListener listener = (LifecycleListener) view;
                listener.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleListener) {
                LifecycleListener listener = (LifecycleListener) view;
                listener.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof LifecycleListener) {
                LifecycleListener listener = (LifecycleListener) view;
                listener.onStop();
            }
        }
        // Any recording still in progress is stopped after the children have been stopped.
        if (voiceView != null) {
            voiceView.stopRecording();
        }
    }

    public void initEditor() {
        editView.showKeyboard();
    }

    /**
     * Besides the usual request, it marks each child that is not already pending, so the next pass
     * remeasures all of them before onMeasure and onLayout read their sizes.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (!view.isLayoutRequested()) {
                view.requestLayout();
            }
        }
    }

    /**
     * Stores the host, registers the group listeners, and wires dataHelper's send path and result
     * handling. Messages built by dataHelper go to the host's sendMessages, or report false when
     * there is no host.
     */
    public void setDelegate(PanelDelegate delegate) {
        this.delegate = delegate;
        registerGroupListeners();

        dataHelper.setSessionInfoProvider(new InputDataHelper.SessionInfoProvider() {

            @Override
            public boolean sendMessages(List<DefaultImplMessage> messages, boolean setting) {
                return ChatInputPanel.this.delegate != null ? ChatInputPanel.this.delegate.sendMessages(messages, setting) : false;
            }

            @Override
            public String getDialogId() {
                // Session values come from config and are null when there is no config.
                return config != null ? config.getDialog_id() : null;
            }

            @Override
            public String getSessionId() {
                return config != null ? config.getSession_id() : null;
            }

            @Override
            public SessionTypeEnum getSessionType() {
                return config != null ? config.getSession_type() : null;
            }
        });

        dataHelper.setResultListener(new InputDataHelper.InputResultListener() {
            @Override
            public void onResult(int result, boolean force) {
                // Every result code takes the default branch regardless of force. The editor
                // collapse is posted to the main handler so it runs on the UI thread whichever
                // thread delivered the result.
                switch (result) {
                    default: {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                editView.collapse();
                            }
                        });
                        break;
                    }
                }
            }
        });
    }

    public void setSynAit(boolean synAit) {
        editView.setSynAit(synAit);
    }

    public void setWindowSwipeChangeListener(WindowSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void onKeyboardHeightChanged(boolean visible, int keyboardHeight) {
        // The tab strip always records the keyboard height, but the show or hide toggle is skipped
        // while skipKeyboardHeight is set.
        tabView.setKeyboardHeight(keyboardHeight);
        if (skipKeyboardHeight) {
            return;
        }
        tabView.onKeyboardToggle(visible);
    }

    /**
     * Both constructors run initViews after the superclass constructor, so the child views, which
     * are created with the config field, are built only once that constructor has run.
     */
    public ChatInputPanel(Context context, AttributeSet attrs, ChatConfig config) {
        super(context, attrs, config);
        initViews();
    }

    /**
     * Static, so setting it affects every ChatInputPanel at once.
     */
    public static boolean skipKeyboardHeight;

    public ChatInputPanel(Context context, ChatConfig config) {
        super(context, config);
        initViews();
    }

    /**
     * Passes the input type to inputHelper with the host's chat context, or null when no host is
     * set.
     */
    public void dispatchInput(int type, boolean fromKeyboard) {
        ChatContext result = delegate != null ? delegate.getChatContext() : null;
        inputHelper.dispatch(type, result, fromKeyboard);
    }

    public void insertTextAt(String text, int offset) {
        editView.insertAitMention(text, offset);
        // The send button is refreshed right after the insertion so its state matches the new
        // text.
        sendView.updateSendState();
    }

    /**
     * Broadcasts an action flag for this dialog. Without a config nothing is sent.
     */
    private void notifyMsgAction(MsgActionEnum action, boolean set) {
        if (config != null) {
            ChatActionHelper.getInstance().notifyAction(config.getDialogId(), action, set);
        }
    }
}
