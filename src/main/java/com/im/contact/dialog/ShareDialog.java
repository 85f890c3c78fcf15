/*
 * Builds a confirmation dialog for sharing or forwarding to a list of contacts. onCreate fills a
 * full-screen transparent window, binds the views, and shows either one large head with a name or
 * a row of small heads. It then wires cancel and ok, and lets the subclass fill containerView
 * through createContentView and setupContent. For ForwardMsgDialog instances, a keyboard watcher
 * reports keyboard open and close; these reports drive a lazily built emoji panel sized to the
 * keyboard and move the centred panel to a saved top offset. Ok notifies a ShareActionListener and
 * dismisses, a long press can open a one-item menu for a silent send, and pressing a head pops a
 * name bubble above it.
 */
package com.im.contact.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.PopupWindowCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.ForwardMsgDialog;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.chat.emot.widget.emoji.EmojiPanelConfig;
import com.im.chat.emot.widget.emoji.views.AbsVPView;
import com.im.chat.emot.widget.emoji.views.EmojiPanelPadding;
import com.im.chat.emot.widget.emoji.views.EmojiView;
import com.im.chat.emot.widget.emoji.views.ShowEmojiEditText;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintCheckBox;
import com.im.common.widget.imageview.HeadImageView;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.downloadchatfile.KeyboardHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.lang.reflect.Field;
import java.util.List;

/**
 * setTitleRes, setTitleText, disableOk, setOkLongClick and the check-box helpers dereference views
 * bound in onCreate, so callers must let the dialog be created first.
 */
public abstract class ShareDialog extends BaseDialog {
    protected FrameLayout containerView;
    protected Segmenter segmenter;
    protected ViewGroup panelView;
    /**
     * Share targets; null leaves the head row empty, and a single entry switches to the large head
     * plus name layout.
     */
    private final List<IContact> contacts;
    /**
     * False hides the text input in bindViews; only the four-argument constructor changes it.
     */
    private boolean inputVisible = true;

    /**
     * Runs last in onCreate, after views, heads, listeners and input have been set up.
     */
    protected abstract void setupContent();

    /**
     * Its non-null result is added to containerView during bindViews.
     */
    protected abstract View createContentView();

    /**
     * 构造器
     *
     * @param context  上下文
     * @param resId    标题资源id
     * @param contacts 分享目标
     */
    public ShareDialog(@NonNull Context context,
                       @StringRes int resId,
                       List<IContact> contacts) {
        // Resolves the string resource right away with the given context, then delegates.
        this(context, context.getResources().getString(resId), contacts);
    }

    public ShareDialog(@NonNull Context context,
                       String title,
                       List<IContact> contacts) {
        this(context, contacts);
        // The title is only stored here; bindViews applies it once the title view exists.
        this.title = title;

    }

    /**
     * 构造器
     *
     * @param context  上下文
     * @param contacts 分享目标
     */
    public ShareDialog(@NonNull Context context,
                       List<IContact> contacts) {
        super(context);
        this.contacts = contacts;
        // isForward decides in onCreate whether the emoji input and keyboard watcher are wired; it
        // is true only for ForwardMsgDialog instances.
        this.isForward = this instanceof ForwardMsgDialog;
    }

    /**
     * Unlike the other constructors, this one leaves isForward false, so onCreate skips initInput,
     * and it leaves the title unset.
     */
    public ShareDialog(@NonNull Context context, List<IContact> contacts, boolean inputVisible) {
        super(context);
        this.contacts = contacts;
        this.inputVisible = inputVisible;
    }

    /**
     * Created lazily by initEmojiView on the first keyboard state change and reused afterwards.
     */
    private EmojiView emojiView;
    /**
     * Last keyboard height in pixels reported while open; the panel takes it as its height only
     * when first created.
     */
    private int emojiHeight;

    /**
     * update is true only when the keyboard has just opened, so the height is refreshed then and
     * kept when the keyboard closes. The view is built once, attached at the bottom of rootView
     * with the height known at that moment, and left invisible. Later height updates change the
     * field but not the existing layout params.
     */
    private void initEmojiView(boolean update, int keyboardHeight) {
        if (update) {
            emojiHeight = keyboardHeight;
        }
        if (emojiView == null) {
            emojiView = new EmojiView(getContext(),
                    new EmojiPanelConfig.FullPanelConfig(false, false, true, true));
            emojiView.setBackgroundColor(getContext().getResources().getColor(R.color.color_background));
            rootView.addView(emojiView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, emojiHeight, Gravity.BOTTOM));
            emojiView.setVisibility(View.INVISIBLE);

            // Routes panel output into inputEdit: text goes in at the cursor, the delete token
            // becomes a key press, and sticker picks do nothing.
            emojiView.setDelegate(new AbsVPView.EmojiViewDelegate() {
                @Override
                public void onQueryChanged(String str) {
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    // The delete token becomes a full key down/up pair, so the edit text runs its
                    // normal backspace handling.
                    if (str.equals("/DEL")) {
                        inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    } else {
                        Editable editable = inputEdit.getText();
                        if (editable == null) {
                            return;
                        }
                        // The selection bounds are clamped to 0 because they are -1 when there is
                        // no selection.
                        int i = Math.max(Math.min(inputEdit.getSelectionStart(), inputEdit.getSelectionEnd()), 0);
                        int j = Math.max(Math.max(inputEdit.getSelectionStart(), inputEdit.getSelectionEnd()), 0);
                        // Equal bounds make this a plain insert at the cursor; a selection is
                        // overwritten, e.g. bounds 2 and 5 in "abcdefg" with "X" give "abXfg",
                        // whichever end the selection was started from.
                        editable.replace(i, j, str);
                    }
                }

                @Override
                public void onEmojiSent(Emoji emoji, long length, int i, String message_) {
                    inputEdit.insertEmoji(emoji, length, i, message_);
                }

                @Override
                public void onStickerSelected(View view, StickerInfo stickerInfo, boolean ismine) {

                }

                @Override
                public int[] getPositions() {
                    return EmojiPanelPadding.computePadding(this);
                }

                @Override
                public String getDialogId() {
                    return "";
                }
            });
        }
    }

    private NestedScrollView contentScroll;
    private HorizontalScrollView horizontalScroll;
    private ShareActionListener actionListener;
    private boolean isForward;
    PopupWindow menuPopup;

    private CheckBox forwardAsCopyBox;
    private TextView cancelText;
    private TextView okText;
    private TextView titleText;
    private LinearLayout headsLayout;
    private HeadImageView headImage;
    private TextView nameText;
    private ShowEmojiEditText inputEdit;
    /**
     * Captured once at construction; used to look up conversations for a single type-7 contact.
     */
    private final long selfId = CurrentUser.getUserId();

    private boolean checkContacts() {
        try {
            contacts.size();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Unwraps at most one ContextThemeWrapper layer; deeper wrapper chains give null, and then
     * initInput registers no keyboard watcher.
     */
    @Nullable
    private Activity findActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getBaseContext() instanceof Activity) {
            return (Activity) ((ContextThemeWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Exactly one contact uses the large head and name views. Null, empty or several contacts
     * clear headsLayout and add one 32dp head per contact; e.g. three contacts give three heads,
     * each with 4dp margins on both sides. All the small heads share one LayoutParams instance.
     */
    private void updateHeads() {
        if (contacts == null || contacts.size() != 1) {
            headsLayout.removeAllViews();
            if (contacts == null) {
                return;
            }
            int dp32 = (int) getContext().getResources().getDimension(R.dimen.dp_32);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp32, dp32);
            layoutParams.leftMargin = layoutParams.rightMargin = (int) getContext().getResources().getDimension(R.dimen.dp_4);
            for (IContact contact : contacts) {
                HeadImageView headImageView = new HeadImageView(getContext());
                headImageView.setLayoutParams(layoutParams);
                // Contact types are compared by raw value: 6 gets a fixed icon and no name tip, 3
                // and 7 load group heads with a tip, and every other type loads a user avatar or
                // the self icon with a tip.
                if (contact.getContactType() == 6) {
                    headImageView.setImageResource(R.drawable.ic_label);
                } else if (contact.getContactType() == 3) {
                    headImageView.loadTeamHeadSimple(contact.getContactId(), true);
                    setHeadTouchListener(headImageView, contact, true);
                } else if (contact.getContactType() == 7) {
                    contact.loadHead(headImageView);
                    setHeadTouchListener(headImageView, contact, true);
                } else {
                    // The current user is matched by comparing the numeric id as a string.
                    if (TextUtils.equals(contact.getContactId(), CurrentUser.getUserId() + "")) {
                        headImageView.setImageResource(R.drawable.im_contact_self);
                    } else {
                        headImageView.loadAvatarByIdOnly(contact.getContactId(), true);
                    }
                    setHeadTouchListener(headImageView, contact, false);
                }
                headsLayout.addView(headImageView);
            }
        } else {
            IContact contact = contacts.get(0);
            if (contact.getContactType() == 6) {
                headImage.setImageResource(R.drawable.ic_label);
                nameText.setText(contact.getDisplayName());
            } else if (contact.getContactType() == 7) {
                // Type 7 resolves the conversation by original id, then a second conversation
                // keyed by its preview value, and builds a name path clipped to 80dp using the
                // name view's paint. If the first lookup fails, the name and head are left
                // untouched.
                Conversation conversation = ConversationRouter.getInstance(selfId).getConversation(contact.getOriginalId(), false);
                if (conversation != null) {
                    Conversation group = ConversationRouter.getInstance(selfId).getConversation(conversation.getPreviewNameOrDialogId(), true);
                    String topicParent = RecentConversationKt.joinTopicPath(conversation, contact.getDisplayName(), nameText.getPaint(), getContext().getResources().getDimension(R.dimen.dp_80));
                    nameText.setText(topicParent);
                    if (group != null) {
                        headImage.loadTeamHeadSimple(group.getReadTime() + "", true);
                    }
                }
            } else if (contact.getContactType() == 3) {
                headImage.loadTeamHeadSimple(contact.getContactId(), true);
                nameText.setText(contact.getDisplayName());
            } else if (contact.getContactType() == 8) {
                // Type 8 hides the head and shows only the name.
                headImage.setVisibility(View.GONE);
                nameText.setText(contact.getDisplayName());
            } else {
                String userId = contact.getContactId();
                if (TextUtils.equals(userId, CurrentUser.getUserId() + "")) {
                    headImage.setImageResource(R.drawable.im_contact_self);
                    // Sharing to oneself shows the personal storage label instead of the display
                    // name.
                    nameText.setText(R.string.my_storage);
                } else {
                    headImage.loadAvatarByIdOnly(userId, true);
                    nameText.setText(contact.getDisplayName());
                }
            }
        }
    }

    /**
     * Connects inputEdit's emoji toggle to the panel layout. It also registers a KeyboardHelper on
     * the activity window, whose open/close callbacks drive onEmojiToggle.
     */
    private void initInput() {
        inputEdit.setOnTouchListener(this::onInputTouch);
        inputEdit.setDelegate(new ShowEmojiEditText.EmojiToggleDelegate() {
            // Restores focus and cursor; the caller posts it so it runs after the keyboard hide
            // has been handled.
            private void focusAt(int cursorPos) {
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
                inputEdit.setSelection(cursorPos);
            }

            private void selectAt(int pos) {
                inputEdit.setSelection(pos);
            }


            @Override
            public boolean isAnimating() {
                return false;
            }

            // While the emoji panel or emoji state is showing, back is taken before the IME sees
            // it and routed to isBackBlocked to collapse the panel.
            @Override
            public boolean onBackPressed() {
                if (emojiShown || inputEdit.isShowEmoji()) {
                    ShareDialog.this.onBackPressed();
                    return true;
                }
                return false;
            }

            @Override
            public void onToggleEmoji(boolean nextEmojiShown) {
                // The cursor is read before any focus change so it can be put back afterwards.
                int curPos = inputEdit.getSelectionStart();
                if (nextEmojiShown) {        //开始显示Emoji
                    // Focus is dropped and the field made unfocusable before hiding the keyboard.
                    // Focus and cursor are restored on a later loop pass, and the panel is raised.
                    inputEdit.clearFocus();
                    inputEdit.setFocusable(false);
                    KeyboardUtils.hideKeyboard(inputEdit);
                    inputEdit.post(() -> focusAt(curPos));
                    adjustContentLayout(true);
                } else {
                    // Focus, cursor and keyboard are restored at once, the selection is set again
                    // after posting, and the emoji panel is hidden with the dialog re-centred.
                    inputEdit.requestFocus();
                    inputEdit.setFocusable(true);
                    inputEdit.setSelection(curPos);
                    KeyboardUtils.showKeyboard(inputEdit);
                    inputEdit.post(() -> selectAt(curPos));
                    adjustContentLayout(false);
                }
            }
        });

        final Activity activity = findActivity();
        if (activity != null) {
            // Keyboard events arrive as (open, height) pairs and are handed to onEmojiToggle.
            keyboardWatcher = new KeyboardHelper((keyboardOpen, keyboardHeight) -> this.onEmojiToggle(keyboardOpen, keyboardHeight), activity.getWindow());
            keyboardWatcher.registerListener();
        }
    }

    private void initClickListeners() {
        cancelText.setOnClickListener(this::onCancelClick);
        okText.setOnClickListener(this::onOkClick);
    }

    private ViewGroup rootView;
    private String title;

    /**
     * Looks up views from share_dialog_layout, so it must run after setContentView in onCreate.
     */
    private void bindViews() {
        rootView = findViewById(com.dorlalor.im.R.id.root);
        forwardAsCopyBox = findViewById(R.id.forwartAsCopy);
        segmenter = findViewById(R.id.sg);
        headImage = findViewById(R.id.iv_header);
        nameText = findViewById(com.zenlenix.R.id.tv_name);
        cancelText = findViewById(com.dorlalor.im.R.id.tv_cancel);
        titleText = findViewById(com.dorlalor.im.R.id.tv_title);
        okText = findViewById(R.id.tv_ok);
        horizontalScroll = findViewById(R.id.horizon);
        headsLayout = findViewById(R.id.llContent);
        panelView = findViewById(R.id.llView);
        panelView.setAlpha(0.99f);
        contentScroll = findViewById(R.id.contentScroll);
        inputEdit = findViewById(R.id.et_input);
        inputEdit.setEmojiDrawableRes(R.drawable.icon_share_dialog_emoji);
        inputEdit.setKeyboardDrawableRes(R.drawable.icon_share_dialog_keyboard);
        inputEdit.setShowDrawableAtEnd(true);
        containerView = findViewById(R.id.viewContainer);
        if (createContentView() != null) {
            containerView.addView(createContentView());
        }
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        if (!inputVisible) {
            inputEdit.setVisibility(View.GONE);
        }
        // The panel is centred at 90% of the display width, e.g. 1080px gives 972px;
        // adjustContentLayout later switches its gravity and top margin.
        int width = ChatViewUtilities.getDisplayWidth(getContext());
        panelView.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }


    /**
     * When checkContacts returns false, the silent-send menu opens and returning true consumes the
     * long press so no click follows.
     */
    private boolean onOkLongClick(View v) {
        if (!checkContacts()) {
            showShareMenu();
            return true;
        }
        return false;
    }

    /**
     * Touching the field hides an open emoji panel; returning false lets the edit text still
     * handle the touch normally.
     */
    private boolean onInputTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (emojiView != null && emojiView.getVisibility() == View.VISIBLE) {
                emojiView.setVisibility(View.INVISIBLE);
            }
        }
        return false;
    }

    /**
     * Panel top in pixels while centred; it stays -1 until saveTop captures it, and
     * adjustContentLayout keeps retrying until then.
     */
    private int savedTop = -1;
    private KeyboardHelper keyboardWatcher;
    /**
     * Last keyboard state reported by the watcher, true when open; repeated identical reports are
     * ignored.
     */
    private boolean emojiShown;

    private void saveTop() {
        this.savedTop = this.panelView.getTop();
    }

    /**
     * Acts only when the keyboard state changes. The first change schedules saveTop 500ms later,
     * reading the centred top once layout has settled. With the keyboard open and the panel's
     * search focused, the dialog stays raised. Otherwise it is raised only when the keyboard
     * closed while the input kept focus, and that same flag becomes inputEdit's emoji state.
     */
    private void onEmojiToggle(boolean shown, int height) {
        if (emojiShown != shown) {
            emojiShown = shown;

            if (savedTop == -1) {
                this.panelView.postDelayed(this::saveTop, 500);
            }
            initEmojiView(emojiShown, height);
            boolean showEmoji = false;
            if (emojiShown && emojiView != null && emojiView.hasSearchFocus()) {
                adjustContentLayout(true);
            } else {
                boolean visible = !emojiShown && inputEdit.hasFocus();
                adjustContentLayout(visible);
                showEmoji = visible;
            }
            // The toggle icon is switched on by the first keyboard open and is not switched off
            // here; isBackBlocked clears it.
            if (!inputEdit.isShowDrawable()) {
                inputEdit.setShowDrawable(shown);
            }
            inputEdit.setShowEmoji(showEmoji);
        }
    }

    private void onCancelClick(View view) {
        KeyboardUtils.hideKeyboard(inputEdit);
        dismiss();
    }

    /**
     * The listener runs before dismiss, while the dialog and its views are still showing.
     */
    private void onOkClick(View view) {
        KeyboardUtils.hideKeyboard(inputEdit);
        if (!checkContacts()) {
            if (actionListener != null) {
                actionListener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(inputEdit);
        super.dismiss();
    }

    /**
     * Views must be bound before heads, listeners and input are set up, and setupContent runs last
     * so subclasses find every view ready. The window is stretched to full screen with a
     * transparent background so the panel can be positioned inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.share_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bindViews();
        updateHeads();
        initClickListeners();
        if (isForward) {
            initInput();
        }
        setupContent();
    }

    // Closes the emoji panel / keyboard first; otherwise falls back to the default back handling
    @Override
    protected boolean isBackBlocked() {
        if (!emojiShown && !inputEdit.isShowEmoji()) {
            return super.isBackBlocked();
        }
        // Mirrors the hide branch of adjustContentLayout, but checks emojiView for null since the
        // panel may never have been built.
        inputEdit.setShowEmoji(false);
        inputEdit.setShowDrawable(false);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.clearFocus();
        KeyboardUtils.hideKeyboard(inputEdit);
        FrameLayout.LayoutParams panelLayoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        if (panelLayoutParams != null) {
            panelLayoutParams.gravity = Gravity.CENTER;
            panelLayoutParams.topMargin = 0;
        }
        if (emojiView != null) {
            emojiView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * onSilence is sent only for the silent item, while the menu closes on any click routed here.
     */
    private void onSilenceClick(View view) {
        if (view.getId() == R.id.item_send_silence) {
            KeyboardUtils.hideKeyboard(inputEdit);
            if (actionListener != null) {
                actionListener.onSilence();
            }
        }
        menuPopup.dismiss();
    }

    /**
     * Retry target used by adjustContentLayout while savedTop is still unknown.
     */
    private void showInputLayout() {
        adjustContentLayout(true);
    }

    private void showEmojiView() {
        emojiView.setVisibility(View.VISIBLE);
    }

    /**
     * Each head gets its own listener, which shows a name bubble while the head is pressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setHeadTouchListener(HeadImageView headImageView, IContact contact, boolean topic) {
        headImageView.setOnTouchListener(new HeadNameTipListener(headImageView, contact, topic));
    }

    /**
     * A PopupWindow whose built-in scroll listener is pulled out through reflection on a private
     * field and replaced by a no-op. This class then registers the saved listener on the anchor's
     * tree observer only for drop-down shows and updates. It removes the listener on dismiss or
     * showAtLocation. If the field is missing or unreadable, nothing is hooked and the window
     * keeps the platform behaviour.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    private static class ScrollSafePopupWindow extends PopupWindow {
        private static final Field scrollListenerField;
        private static final ViewTreeObserver.OnScrollChangedListener noopScrollListener;

        static {
            // Looked up once per process; a null field disables the hook for every instance.
            Field field;
            try {
                field = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                field = null;
            }
            scrollListenerField = field;
            noopScrollListener = ScrollSafePopupWindow::noop;
        }

        private ViewTreeObserver.OnScrollChangedListener scrollListener;
        private ViewTreeObserver observer;

        public static ScrollSafePopupWindow create(@NonNull View contentView, int width, int height) {
            return new ScrollSafePopupWindow(contentView, width, height);
        }

        /**
         * Outside touches dismiss it, it never takes the soft keyboard, and its content takes key
         * focus in touch mode so the menu key can close it.
         */
        private ScrollSafePopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
            setOutsideTouchable(true);
            setClippingEnabled(true);
            setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            getContentView().setFocusableInTouchMode(true);
            getContentView().setOnKeyListener(this::onMenuKey);
            hookScrollListener();
        }

        private void hookScrollListener() {
            Field field = scrollListenerField;
            if (field == null) {
                return;
            }

            try {
                // The platform listener is kept so attachObserver can register it under this
                // class's own rules.
                scrollListener = (ViewTreeObserver.OnScrollChangedListener) field.get(this);
                field.set(this, noopScrollListener);
            } catch (Exception e) {
                scrollListener = null;
            }
        }

        /**
         * Closes on the first release of the menu key while showing; key repeats and presses pass
         * through.
         */
        private boolean onMenuKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                    && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                dismiss();
                return true;
            }
            return false;
        }

        private static void noop() {
        }

        /**
         * Uses the anchor's observer only when the anchor is attached to a window; otherwise the
         * value is null, which only unregisters. Switching observers first removes the listener
         * from the old one if it is still alive, so the listener sits on at most one observer.
         */
        private void attachObserver(View anchor) {
            if (scrollListener == null) {
                return;
            }

            ViewTreeObserver currentObserver = anchor.getWindowToken() != null ? anchor.getViewTreeObserver() : null;
            if (currentObserver == observer) {
                return;
            }

            if (observer != null && observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            observer = currentObserver;
            if (observer != null) {
                observer.addOnScrollChangedListener(scrollListener);
            }
        }

        private void detachObserver() {
            if (scrollListener == null || observer == null) {
                return;
            }
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            observer = null;
        }

        /**
         * Focus is cleared first, and Exceptions from the platform dismiss are swallowed, so the
         * listener is unhooked afterwards even then.
         */
        @Override
        public void dismiss() {
            setFocusable(false);
            try {
                super.dismiss();
            } catch (Exception ignored) {
            }
            detachObserver();
        }

        /**
         * Failures are logged instead of thrown, and the listener is attached only when the show
         * succeeded.
         */
        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            try {
                super.showAsDropDown(anchor, xoff, yoff);
                attachObserver(anchor);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        /**
         * A window shown at a fixed location follows no anchor, so any listener left from an
         * earlier drop-down is removed.
         */
        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            detachObserver();
        }

        @Override
        public void update(View anchor, int x, int y, int width, int height) {
            super.update(anchor, x, y, width, height);
            attachObserver(anchor);
        }

        @Override
        public void update(View anchor, int width, int height) {
            super.update(anchor, width, height);
            attachObserver(anchor);
        }
    }

    /**
     * The popup is built once and reused, with only the silent item visible. Each call measures
     * the content at a fixed 250dp width to get its height, then places it above okText, centred
     * on it. Example: okText 100px wide and the menu 250px give xoff -75; elevation 4 (truncated
     * to int before doubling), menu height 120 and button height 40 give yoff 8 - 120 - 40 = -152.
     */
    private void showShareMenu() {
        if (menuPopup == null) {
            View actionBarPopupWindowLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_media_share_menu, null);
            actionBarPopupWindowLayout.findViewById(R.id.item_send_normal).setVisibility(View.GONE);
            actionBarPopupWindowLayout.findViewById(com.dorlalor.im.R.id.line).setVisibility(View.GONE);
            RelativeLayout sendSilenceBtn = actionBarPopupWindowLayout.findViewById(R.id.item_send_silence);
            sendSilenceBtn.setOnClickListener(this::onSilenceClick);
            menuPopup = new PopupWindow(actionBarPopupWindowLayout, ApplicationUtil.getDimensionInt(R.dimen.dp_250), -2);
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
        }
        ViewGroup viewGroup = (ViewGroup) menuPopup.getContentView();
        boolean darkMode = SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getContext().getResources());
        if (darkMode) {
            ImageView imageView = viewGroup.findViewById(R.id.media_share_normal_icon);
            ImageView silenceIcon = viewGroup.findViewById(R.id.media_share_silence_icon);
            imageView.setColorFilter(Color.WHITE);
            silenceIcon.setColorFilter(Color.WHITE);
        }
        int width = ApplicationUtil.getDimensionInt(R.dimen.dp_250);
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float elevation = viewGroup.getChildAt(0).getElevation();
        int startOffset = (okText.getWidth() - width) / 2;
        PopupWindowCompat.showAsDropDown(menuPopup, okText, startOffset, (int) elevation * 2 - viewGroup.getMeasuredHeight() - okText.getHeight(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * visible=true pins the panel's top at the offset it had while centred, then shows the emoji
     * panel 300ms later; while savedTop is -1 it retries every 500ms through showInputLayout.
     * visible=false hides the emoji panel and restores centring. Both branches use emojiView, so
     * initEmojiView must already have created it.
     */
    private void adjustContentLayout(boolean visible) {
        FrameLayout.LayoutParams panelLayoutParams = (FrameLayout.LayoutParams) this.panelView.getLayoutParams();
        if (visible) { //显示
            if (savedTop == -1) {
                this.emojiView.postDelayed(this::showInputLayout, 500);
            } else {
                if (panelLayoutParams != null) {
                    panelLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    panelLayoutParams.topMargin = savedTop;
                    this.panelView.requestLayout();
                }
                this.panelView.postDelayed(this::showEmojiView, 300);
            }
        } else {
            emojiView.setVisibility(View.INVISIBLE);
            if (panelLayoutParams != null) {
                panelLayoutParams.gravity = Gravity.CENTER;
                panelLayoutParams.topMargin = 0;
            }
        }
    }

    /**
     * Attaches only if okText is enabled at call time; disabling it later does not remove the
     * listener.
     */
    public void setOkLongClick() {
        if (okText.isEnabled()) {
            okText.setOnLongClickListener(this::onOkLongClick);
        }
    }

    /**
     * Trims, then removes every newline without inserting spaces: " hi", a line break, "there "
     * becomes "hithere", while getRawInputText gives "hi", line break, "there". Both return null
     * before the views are bound.
     */
    public String getInputText() {
        if (inputEdit != null && inputEdit.getText() != null) {
            return inputEdit.getText().toString().trim().replace("\n", "");
        }
        return null;
    }

    public String getRawInputText() {
        if (inputEdit != null && inputEdit.getText() != null) {
            return inputEdit.getText().toString().trim();
        }
        return null;
    }

    /**
     * Returns the live Editable of the field, so later edits show through.
     */
    public CharSequence getInputChars() {
        if (inputEdit != null) {
            return inputEdit.getText();
        }
        return null;
    }

    public void onPrepared() {

    }


    /**
     * Reads the check box directly, so it needs the views bound.
     */
    protected boolean isForwardAsCopy() {
        return forwardAsCopyBox.isChecked();
    }

    /**
     * Assumes the forward-as-copy view in the layout is a TintCheckBox; the cast fails otherwise.
     */
    public void toggleCheck() {
        TintCheckBox checkBox = (TintCheckBox) forwardAsCopyBox;
        checkBox.disable();
    }

    /**
     * 分享对话框操作按钮
     */
    public interface ShareActionListener {
        /**
         * Called from the ok button before the dialog dismisses.
         */
        void onConfirm();

        /**
         * Default no-op, so listeners without a silent send only implement onConfirm.
         */
        default void onSilence() {
        }
    }

    public interface ConfirmListener extends ShareActionListener {
    }

    /**
     * Unchecks and disables the box in one call; needs the same TintCheckBox as toggleCheck.
     */
    public void resetCheckState() {
        TintCheckBox checkBox = (TintCheckBox) forwardAsCopyBox;
        checkBox.setStateAndDisable(false);
    }

    /**
     * Disables the button and dims it to 40% opacity.
     */
    public void disableOk() {
        okText.setEnabled(false);
        okText.setAlpha(0.4f);
    }

    /**
     * The null check makes this a no-op before onCreate, and the value is not kept for later.
     */
    public void setForwardAsCopy(boolean forwardAsCopy) {
        if (forwardAsCopyBox != null) {
            forwardAsCopyBox.setChecked(forwardAsCopy);
        }
    }

    /**
     * Returns this for chaining; the listener is read only when ok or the silent item is clicked.
     */
    public ShareDialog setActionListener(ShareActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public void setTitleRes(@StringRes int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    protected void setForwardAsCopyVisible(boolean visible) {
        forwardAsCopyBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Shows the contact name in a bubble above a head 50ms after the press starts, and hides it on
     * release or cancel. The bubble view exists only for non-empty names, and showTip returns
     * early for empty names, so it never touches a missing view.
     */
    private class HeadNameTipListener implements View.OnTouchListener {
        private View anchor;
        private TipBubbleView tipView;
        private ScrollSafePopupWindow tipPopup;
        private String name;
        private final Runnable showTipRunnable = this::showTip;

        public HeadNameTipListener(@NonNull View anchorView, IContact contact, boolean isTopic) {
            this.anchor = anchorView;
            this.name = contact.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            tipView = new TipBubbleView(getContext());
            tipView.setText(name);
        }

        /**
         * 显示提示信息
         */
        private void showTip() {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Bubble width is the name's width at 15sp plus 16dp, capped at the span from the
            // grandparent's left edge to the great-grandparent's right edge. E.g. at density 1,
            // text 200px plus 16px against a 180px span becomes 180px, and the text is capped to
            // fit.
            int width = ((Integer) ChatViewUtilities.measureTextSize(name, BaseLayout.getSp15()).first).intValue()
                    + BaseAndroidUtilities.dp(16);
            int height = BaseAndroidUtilities.dp(48);
            View tuple2 = (View) (anchor.getParent().getParent()).getParent();
            int right = tuple2.getRight();
            int left = ((View) (anchor.getParent().getParent())).getLeft();
            int max = right - left;
            if (width > max) {
                width = max;
                tipView.setMaxTextWidth(width);
            }
            // Created once with the first width and height; later calls reuse that size.
            if (tipPopup == null) {
                tipPopup = ScrollSafePopupWindow.create(tipView, width, height);
            }
            //需要显示在头像上方
            int[] screenPos = new int[2];
            anchor.getLocationOnScreen(screenPos);
            int centerOffsetX = (anchor.getMeasuredWidth() / 2) - (width / 2);
            int overflowOffsetX = 0;
            int x = screenPos[0];
            // Past the right bound, overflowOffsetX shifts the bubble left and the arrow right by
            // the same amount: x=900, width 300, right 1000 and a head 80 wide give 150 - 100 - 40
            // = 10. The left case mirrors this with a negative offset.
            if (x + (width / 2) > right) {
                overflowOffsetX = (width / 2) - (right - x) - anchor.getMeasuredWidth() / 2;
            } else if (x - (width / 2) < left) {
                overflowOffsetX = x - left - (width / 2) + anchor.getMeasuredWidth() / 2;
            }

            tipView.setArrowOffset(overflowOffsetX);
            // Offset from the head's bottom edge: its y in the parent minus its height minus the
            // bubble height; e.g. 0 - 96 - 144 = -240 puts the bubble's bottom at the head's top.
            int y = (int) (anchor.getY() - anchor.getHeight() - height);
            tipPopup.setFocusable(true);
            tipPopup.showAsDropDown(anchor, centerOffsetX - overflowOffsetX, y);
        }

        /**
         * Each press reschedules the delayed show, so taps released within 50ms never show the
         * bubble. Returning true keeps the whole gesture here so release and cancel arrive.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            anchor = v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.removeCallbacks(showTipRunnable);
                    v.postDelayed(showTipRunnable, 50);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.removeCallbacks(showTipRunnable);
                    if (tipPopup != null) {
                        tipPopup.dismiss();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * A rounded box holding one ellipsized text line, with a downward arrow drawn in the bottom
     * arrowSize pixels and shifted from centre by arrowOffset.
     */
    private class TipBubbleView extends BaseLayout {
        private final EmojiAppCompatTextView textView;
        private final int arrowSize = BaseAndroidUtilities.dp(8);
        private final Path arrowPath = new Path();
        private final Paint bubblePaint = new Paint();
        private int arrowOffset;
        private int maxTextWidth;

        public TipBubbleView(@NonNull Context context) {
            super(context);
            bubblePaint.setAntiAlias(true);
            bubblePaint.setColor(getResources().getColor(R.color.pop_share_bg));
            textView = new EmojiAppCompatTextView(context);
            textView.setTextColor(getContext().getResources().getColor(R.color.pop_share_text));
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);

            textView.setEllipsize(TextUtils.TruncateAt.END);
            addView(textView);
            setWillNotDraw(false);
        }

        /**
         * Zero means no cap in onMeasure.
         */
        public void setMaxTextWidth(int maxTextWidth) {
            this.maxTextWidth = maxTextWidth;
        }

        /**
         * The box covers only the text height and the triangle fills the strip below it, apex at
         * the bottom edge. With a 200px wide, 40px tall view, an 8px arrow and no offset, x is 92,
         * giving points (92,32), (100,40) and (108,32).
         */
        @Override
        public void onDraw(Canvas canvas) {
            int radius = BaseAndroidUtilities.dp(8);
            int h = textView.getMeasuredHeight();
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), h, radius, radius, bubblePaint);
            //画三角形
            arrowPath.rewind();
            int x = (getMeasuredWidth() - arrowSize * 2) / 2 + arrowOffset;
            arrowPath.moveTo(x, getMeasuredHeight() - arrowSize);
            arrowPath.lineTo(x + arrowSize, getMeasuredHeight());
            arrowPath.lineTo(x + arrowSize * 2, getMeasuredHeight() - arrowSize);
            canvas.drawPath(arrowPath, bubblePaint);
            super.onDraw(canvas);
        }

        /**
         * Text sits at the top-left at its measured size; the strip below it is left for the
         * arrow.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (textView != null && textView.getVisibility() != GONE) {
                int w = textView.getMeasuredWidth();
                int h = textView.getMeasuredHeight();
                textView.layout(0, 0, w, h);
            }
        }

        /**
         * Height is fixed at 40dp, of which the text gets exactly 32dp. The text width is cut to
         * maxTextWidth when one is set and the offered width is larger.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxHeight = BaseAndroidUtilities.dp(40);
            if (textView != null && textView.getVisibility() != GONE) {
                int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight - arrowSize, View.MeasureSpec.EXACTLY);
                if (maxTextWidth != 0) {
                    if (View.MeasureSpec.getSize(widthMeasureSpec) > maxTextWidth) {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxTextWidth, View.MeasureSpec.EXACTLY);
                    }
                }
                textView.measure(widthMeasureSpec, heightSpec);
            }
            setMeasuredDimension(widthMeasureSpec, maxHeight);
        }

        public void setArrowOffset(int arrowOffset) {
            this.arrowOffset = arrowOffset;
            super.postInvalidate();
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }
}
