/*
 * Shows, for one chat, a hint layout with enable and cancel buttons, an indexing progress bar, or
 * nothing, depending on an integer state. bindChat resolves the conversation title, builds the
 * progress event name and picks the first state from ChatIndexManager. refreshState turns the
 * state into visibility. While attached, the view listens for progress events under that name and
 * passes them to updateProgress, which runs on the main thread and hides the view once progress
 * reaches 1. The two buttons change the state and tell ChatIndexManager to drop the chat from, or
 * add it to, the no-index set.
 */
package com.im.setting.dataManager.indexman.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.recent.ConversationRouter;
import com.im.common.view.tintview.TintTextView;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;

import java.text.DecimalFormat;

public class IndexChatHintView extends RelativeLayout {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_HINT = 1;
    public static final int STATE_PROGRESS = 2;

    /**
     * Current display mode, one of the three STATE_ constants; each change is followed by
     * refreshState so the layouts match it.
     */
    private int state = STATE_HIDDEN;

    @BindView(R.id.no_indexed_hint_layout)
    LinearLayout mHintRootLayout;

    @BindView(R.id.index_cancel)
    TintTextView mCancelView;

    @BindView(R.id.enable_index)
    TintTextView mEnableView;

    @BindView(R.id.no_indexed_progress_layout)
    LinearLayout mProgressLayout;

    @BindView(R.id.index_progressbar)
    ProgressView mProgressView;

    @BindView(R.id.index_progressbar_tv)
    TextView mProgressTextView;

    /**
     * One fractional digit for the percentage label, so progress 0.4567 becomes "45.7".
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.0");

    /**
     * Set by bindChat; if no conversation is found it keeps its earlier value (null on a fresh
     * view), and refreshState then uses progress 0.
     */
    private String conversationTitle;
    private long chatId;
    private String progressEventName;
    private String observerId;

    public IndexChatHintView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this view as parent attaches the layout to it and returns it, so
        // ButterKnife fills the fields declared here.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_non_index_hint, this);
        ButterKnife.bind(root);
        View.OnClickListener onClickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                switch (v.getId()) {
                    case R.id.enable_index: {
                        // remove
                        state = STATE_PROGRESS;
                        // The UI switches to progress before the manager call, so refreshState
                        // shows the progress the manager reports at that moment.
                        refreshState();
                        ChatIndexManager.getInstance(chatId).removeChatFromNoIndex(conversationTitle);
                    }
                    break;

                    case R.id.index_cancel: {
                        // stop
                        state = STATE_HINT;
                        refreshState();
                        ChatIndexManager.getInstance(chatId).addChatToNoIndex(conversationTitle);
                    }
                    break;
                }
            }
        };

        mEnableView.setOnClickListener(onClickListener);

        mCancelView.setOnClickListener(onClickListener);

        state = STATE_HIDDEN;
        refreshState();
    }

    private void updateProgress(float progress) {
        // Progress can come from the event bus callback, so view changes are posted to the main
        // thread.
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                mProgressView.setProgress(progress);
                mProgressTextView.setText(percentFormat.format(progress * 100) + "%");
                // Progress of 1 or more means indexing is done, so the whole view is hidden.
                if (progress >= 1) {
                    state = STATE_HIDDEN;
                    refreshState();
                }
            }
        });
    }

    private void refreshState() {
        switch (state) {
            case STATE_HIDDEN: {
                setVisibility(View.GONE);
            }
            break;

            case STATE_HINT: {
                setVisibility(View.VISIBLE);
                mHintRootLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden layout taking its space inside the
                // view.
                mProgressLayout.setVisibility(View.INVISIBLE);

            }
            break;

            case STATE_PROGRESS: {
                setVisibility(View.VISIBLE);
                mHintRootLayout.setVisibility(View.INVISIBLE);
                mProgressLayout.setVisibility(View.VISIBLE);
                float progress = TextUtils.isEmpty(conversationTitle) ? 0 : ChatIndexManager.getInstance(chatId).getIndexProgress(conversationTitle);
                updateProgress(progress);
            }
            break;
        }
    }

    public void bindChat(long chatId, String chatTitle) {

        Conversation conversation = ConversationRouter.getInstance(chatId).getConversation(chatTitle, true);
        if (conversation != null) {
            this.conversationTitle = conversation.getPreviewNameOrDialogId();
        }

        this.chatId = chatId;
        // With chatId 7 and title "abc" this gives "EVENT_CHAT_INDEXING_PROGRESS_7_abc"; events
        // arrive only if the sender uses the same name.
        progressEventName = "EVENT_CHAT_INDEXING_PROGRESS_" + this.chatId + "_" + this.conversationTitle;
        // The key is built from this instance's hash code, so each view instance has its own
        // subscription.
        this.observerId = EventBus.makeKey(IndexChatHintView.class, "" + this.hashCode());

        // The no-index check comes first; a chat in neither set hides the view.
        if (ChatIndexManager.getInstance(this.chatId).isNoIndexChat(this.conversationTitle)) {
            state = STATE_HINT;
        } else if (ChatIndexManager.getInstance(this.chatId).isIndexingChat(this.conversationTitle)) {
            state = STATE_PROGRESS;
        } else {
            state = STATE_HIDDEN;
        }

        refreshState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription uses progressEventName and observerId from bindChat, so bindChat must
        // run before the view is attached; calling it again while attached leaves the old
        // subscription in place.
        EventBus.getInstance().subscribe(progressEventName, observerId, true, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // Only events whose delay field equals this view's chatId move the bar; the
                // payload is cast to a float fraction.
                if (event.delay == chatId) {
                    float progress = (float) event.payload;
                    updateProgress(progress);
                }
            }

            @Override
            public void onObserverException(String message) {
                EventUtils.onEvent(this, message);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Uses the same name and key as the subscribe call in onAttachedToWindow.
        EventBus.getInstance().unsubscribe(progressEventName, observerId);
    }

    /**
     * Every constructor runs initView, so the fields are bound and the view starts hidden however
     * it is created.
     */
    public IndexChatHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexChatHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
