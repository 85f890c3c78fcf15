package com.im.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.helper.ChatWindowController;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.screenlock.LockManager;
import com.lorrotor.ui.VFragment;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Triple;

/**
 * Base of the app's screens. A chat opens inside the screen as a ChatWindowFragment presented on
 * its FitsLayout; the static methods look at the chats open in all live screens, top screen first.
 * It also holds the toolbar, wait dialogs, keyboard helpers, font scale and screen-lock check.
 */
public class BaseUI extends BaseActivity {

    private static final List<BaseUI> liveScreens = new ArrayList<>();

    /**
     * The account this screen was created for.
     */
    protected long accountId = CurrentUser.getUserId();
    /**
     * True while a chat window is open on this screen.
     */
    protected boolean isChatShowing;
    /**
     * True when the screen may stay on top in incognito mode (see LockManager.isBaseUiTop).
     */
    protected boolean transactionAllowed;
    /**
     * True while a database error dialog is up on this screen; login screens then stay instead of
     * opening the main page.
     */
    protected boolean dbErrorDialogShowing;

    private int textConfigType;
    private boolean useAppearance;
    /** A status bar colour asked for before the window exists (from attachBaseContext); onCreate applies it. */
    private Integer statusBarColor;
    private boolean hideKeyboardOnTouch;
    private Toolbar toolbar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            onBackPressed();
        }
    };

    // ---------------------------------------------------------------- open chats, all screens

    /**
     * Each open chat, top screen first: (screen, account id, dialog id).
     */
    public static List<Triple<BaseUI, Long, String>> getAllOpenedDialog() {
        List<Triple<BaseUI, Long, String>> list = new ArrayList<>();
        for (int i = liveScreens.size() - 1; i >= 0; i--) {
            BaseUI ui = liveScreens.get(i);
            String chatId = ui.getChatId();
            if (!TextUtils.isEmpty(chatId)) {
                list.add(new Triple<>(ui, ui.accountId, chatId));
            }
        }
        return list;
    }

    public static List<Triple<BaseUI, Long, String>> getOpenChatSessions() {
        return getAllOpenedDialog();
    }

    public static boolean isChatOpened(String dialogId) {
        for (Triple<BaseUI, Long, String> chat : getAllOpenedDialog()) {
            if (TextUtils.equals(chat.getThird(), dialogId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog id of the chat on the topmost screen that shows one, or null.
     */
    public static String getCurrentChatId() {
        List<Triple<BaseUI, Long, String>> chats = getAllOpenedDialog();
        return chats.isEmpty() ? null : chats.get(0).getThird();
    }

    public static String getCurrentConversationId() {
        return getCurrentChatId();
    }

    public static ChatWindowController getCurrentChatHelper() {
        List<Triple<BaseUI, Long, String>> chats = getAllOpenedDialog();
        return chats.isEmpty() ? null : chats.get(0).getFirst().getChatHelper();
    }

    /**
     * Closes the chat of the topmost screen that shows one.
     */
    public static void finishCurrentChatActivity() {
        List<Triple<BaseUI, Long, String>> chats = getAllOpenedDialog();
        if (!chats.isEmpty()) {
            chats.get(0).getFirst().closeChat();
        }
    }

    /**
     * Closes the chats of every screen.
     */
    public static void finishChatActivities() {
        for (Triple<BaseUI, Long, String> chat : getAllOpenedDialog()) {
            chat.getFirst().closeChat();
        }
    }

    /**
     * Finishes the screens above the topmost one that shows this chat, then closes the chat. Does
     * nothing when no screen shows it.
     */
    public static void closeActivitiesUntil(String dialogId) {
        if (!isChatOpened(dialogId)) {
            return;
        }
        for (int i = liveScreens.size() - 1; i >= 0; i--) {
            BaseUI ui = liveScreens.get(i);
            if (TextUtils.equals(ui.getChatId(), dialogId)) {
                ui.closeChat();
                return;
            }
            ui.finish();
        }
    }

    private void closeChat() {
        if (getVFragment() instanceof ChatWindowFragment) {
            closeLast();
        } else if (!isFinishing()) {
            finish();
        }
    }

    // ---------------------------------------------------------------- the chat of this screen

    public ChatWindowController getChatHelper() {
        VFragment fragment = getVFragment();
        return fragment instanceof ChatWindowFragment ? ((ChatWindowFragment) fragment).getWindowHelper() : null;
    }

    public String getChatId() {
        VFragment fragment = getVFragment();
        return fragment instanceof ChatWindowFragment ? ((ChatWindowFragment) fragment).getDialogId() : null;
    }

    public SessionTypeEnum getSessionType() {
        ChatWindowController helper = getChatHelper();
        return helper == null ? null : helper.getSessionType();
    }

    /**
     * Opens the chat on this screen; msgId and subId give the message to jump to (0 for none).
     */
    public void openConversation(Conversation conversation, FitsMode fitsMode, long msgId, long subId, String searchKey) {
        if (conversation == null || isFinishing()) {
            return;
        }
        presentFragment(new ChatWindowFragment(conversation, msgId, subId, searchKey, fitsMode), fitsMode);
    }

    /**
     * Opens the chat in the topmost live screen of the given class, finishing the screens above
     * it; without one the class is started with the chat's dialog id.
     */
    public void startChatInActivity(Class<? extends Activity> target, Conversation conversation, FitsMode fitsMode, long msgId, long subId, String searchKey) {
        if (conversation == null) {
            return;
        }
        for (int i = liveScreens.size() - 1; i >= 0; i--) {
            BaseUI ui = liveScreens.get(i);
            if (ui.getClass() == target && !ui.isFinishing()) {
                for (int j = liveScreens.size() - 1; j > i; j--) {
                    liveScreens.get(j).finish();
                }
                ui.openConversation(conversation, fitsMode, msgId, subId, searchKey);
                return;
            }
        }
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_id", accountId);
        intent.putExtra("dialog_id", conversation.getNormalizedDialogId());
        intent.putExtra("message_id", msgId);
        startActivity(intent);
    }

    public void openConversationInActivity(Class<? extends Activity> target, Conversation conversation) {
        startChatInActivity(target, conversation, FitsMode.NORMAL, 0L, 0L, null);
    }

    /**
     * Looks the target's conversation up for the account and opens it in the given screen class.
     */
    public void openChatActivity(long userId, Class<? extends Activity> target, MessageTarget messageTarget, boolean create) {
        ConversationRouter.getInstance(userId).filterConversations(messageTarget, create, (conversation, code) -> {
            if (conversation != null) {
                runOnUiThread(() -> startChatInActivity(target, conversation, FitsMode.NORMAL, 0L, 0L, null));
            }
        });
    }

    public void startWithTarget(long userId, Class<? extends Activity> target, MessageTarget messageTarget, boolean create) {
        openChatActivity(userId, target, messageTarget, create);
    }

    /**
     * Finds the dialog's conversation for the account (loading it when it is not cached) and opens
     * it in the given screen class; a dialog that can't be found shows chat_non_accessible.
     */
    public void openChatWithKey(long userId, Class<? extends Activity> target, String dialogId, FitsMode fitsMode, long msgId, long subId, String searchKey) {
        ConversationRouter.getInstance(userId).queryConversationWithCallback(dialogId, false, conversation -> runOnUiThread(() -> {
            if (conversation != null) {
                startChatInActivity(target, conversation, fitsMode, msgId, subId, searchKey);
            } else {
                PopTipUtils.showShortToastRes(R.string.chat_non_accessible);
            }
        }));
    }

    public void openDialog(long userId, Class<? extends Activity> target, String dialogId, FitsMode fitsMode, long msgId, long subId, String searchKey) {
        openChatWithKey(userId, target, dialogId, fitsMode, msgId, subId, searchKey);
    }

    /**
     * Opens the chat on this screen with the search results of a global search.
     */
    public void openConversationWithSearch(Conversation conversation, FitsMode fitsMode, String searchKey, SearchData searchData) {
        if (conversation == null || isFinishing()) {
            return;
        }
        presentFragment(new ChatWindowFragment(conversation, searchData, searchKey, fitsMode), fitsMode);
    }

    /**
     * Reopens a chat from the history stack at the message it showed (saved as "msg_id" and
     * "msg_sub_id", -1 for none).
     */
    public void openConversationWithAnchor(Conversation conversation, HashMap<String, Object> saveData) {
        long msgId = saveData == null ? 0L : Math.max(0L, parseLong(saveData.get("msg_id")));
        long subId = saveData == null ? 0L : Math.max(0L, parseLong(saveData.get("msg_sub_id")));
        openConversation(conversation, FitsMode.NONE_ANIM, msgId, subId, null);
    }

    private static long parseLong(Object value) {
        try {
            return value == null ? 0L : (long) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Like openChatActivity, with the wait dialog up while the conversation is looked up or made.
     */
    public void openChatWithLoading(long userId, Class<? extends Activity> target, MessageTarget messageTarget, boolean create, FitsMode fitsMode, long msgId, long subId, String searchKey) {
        showWaitDialog(false);
        ConversationRouter.getInstance(userId).filterConversations(messageTarget, create, (conversation, code) -> runOnUiThread(() -> {
            dismissWaitDialogAsync();
            if (conversation != null) {
                startChatInActivity(target, conversation, fitsMode, msgId, subId, searchKey);
            }
        }));
    }

    public void onChatOpened(String dialogId) {
        isChatShowing = true;
    }

    public void onChatClosed() {
        isChatShowing = getVFragment() instanceof ChatWindowFragment;
    }

    public void onChatPaused() {
        isChatShowing = false;
        onChatCleared();
    }

    /**
     * Called when no chat is left open on this screen.
     */
    public void onChatCleared() {
    }

    // ---------------------------------------------------------------- back

    protected void registerBackCallback() {
        backCallback.setEnabled(true);
    }

    protected void removeBackCallback() {
        backCallback.setEnabled(false);
    }

    /**
     * Return true when the screen handled back itself.
     */
    protected boolean interceptBackPress() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called by finish() before the screen finishes.
     */
    protected void beforeFinish() {
    }

    /**
     * Called when the screen is destroyed.
     */
    protected void releaseResources() {
    }

    @Override
    public void finish() {
        beforeFinish();
        super.finish();
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppearanceManager.wrapContext(newBase, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveScreens.add(this);
        ActivityStack.getInstance().push(this);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        if (useAppearance) {
            AppearanceManager.applyNightModeConfig(this);
        }
        if (statusBarColor != null) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen comes to the top of the live list.
        liveScreens.remove(this);
        liveScreens.add(this);
        if (isLockCheckEnabled() && LockManager.getInstance().shouldLock()) {
            LockManager.getInstance().lockOnBack(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        liveScreens.remove(this);
        ActivityStack.getInstance().remove(this);
        mainHandler.removeCallbacksAndMessages(null);
        releaseResources();
        super.onDestroy();
    }

    /**
     * Screens that return false are not covered by the lock screen when they resume.
     */
    public boolean isLockCheckEnabled() {
        return true;
    }

    public boolean isTransactionAllowed() {
        return transactionAllowed;
    }

    public boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    // ---------------------------------------------------------------- appearance

    /**
     * -1 keeps the system font scale; other values pick the app's text size for that type.
     */
    public void setTextConfigType(int textConfigType) {
        this.textConfigType = textConfigType;
    }

    public int getTextConfigType() {
        return textConfigType;
    }

    /**
     * Set from attachBaseContext: onCreate then applies the app's night mode to this screen.
     */
    public void setUseAppearance(boolean useAppearance) {
        this.useAppearance = useAppearance;
    }

    public boolean getUseAppearance() {
        return useAppearance;
    }

    public void setStatusBarColor(int color) {
        statusBarColor = color;
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            getWindow().setStatusBarColor(color);
        }
    }

    // ---------------------------------------------------------------- toolbar

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Toolbar getToolbarView() {
        return toolbar;
    }

    /**
     * Sets up the toolbar with this id from the builder: title, back icon and the builder's icons.
     */
    public void setupToolbarWithConfig(@IdRes int toolbarId, TitleBarBuilder builder) {
        toolbar = findViewById(toolbarId);
        if (toolbar == null) {
            return;
        }
        TextView title = toolbar.findViewById(R.id.tv_toolbar_title);
        if (title != null) {
            if (builder.titleText != null) {
                title.setText(builder.titleText);
            } else if (builder.titleRes != 0) {
                title.setText(builder.titleRes);
            }
        }
        if (builder.showNavIcon) {
            toolbar.setNavigationIcon(builder.navIconRes);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        } else {
            toolbar.setNavigationIcon(null);
        }
        toolbar.setElevation(builder.showShadow ? getResources().getDimension(R.dimen.dp_2) : 0f);
        builder.build(this);
    }

    public void setupToolbar(@IdRes int toolbarId, TitleBarBuilder builder) {
        setupToolbarWithConfig(toolbarId, builder);
    }

    /**
     * Toolbar with a title, a menu and a title colour (0 for none).
     */
    public void setupToolbar(int titleId, int menuId, int textColor) {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        if (toolbar == null) {
            return;
        }
        if (titleId != 0) {
            toolbar.setTitle(titleId);
        }
        if (textColor != 0) {
            toolbar.setTitleTextColor(textColor);
        }
        toolbar.getMenu().clear();
        if (menuId != 0) {
            toolbar.inflateMenu(menuId);
        }
    }

    /** A title set on the screen shows in its toolbar's title, once the toolbar is set up. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView view = toolbar == null ? null : toolbar.findViewById(R.id.tv_toolbar_title);
        if (view != null) {
            view.setText(title);
        }
    }

    public void setToolbarTitleClick(View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        View title = toolbar.findViewById(R.id.tv_toolbar_title);
        if (title != null) {
            title.setOnClickListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }

    // ---------------------------------------------------------------- wait dialogs

    public void showWaitDialog(boolean cancelable) {
        PopTipUtils.showWaitDialog(0);
        runOnUiThread(() -> {
            if (instance != null && instance.dialog != null) {
                instance.dialog.setCancelable(cancelable);
            }
        });
    }

    public void showWaitDialogAsync() {
        mainHandler.post(() -> showWaitDialog(true));
    }

    public void showLoadingDialog() {
        PopTipUtils.showActivityLoadingDialog(this);
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void dismissLoadingDialog() {
        PopTipUtils.dismissDialogForActivity(this);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void showWaitDialogDismiss() {
        dismissLoadingDialog();
    }

    public void dismissWaitDialogAsync() {
        PopTipUtils.dismissLoadingDialogAsync();
    }

    // ---------------------------------------------------------------- keyboard

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard() {
        hideKeyboard();
    }

    /**
     * Hides the keyboard once the current frame is done.
     */
    public void scheduleHideKeyboard() {
        mainHandler.postDelayed(this::hideKeyboard, 100);
    }

    protected void showKeyboardFor(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Focuses the view and shows the keyboard for it after its next layout.
     */
    public void waitForLayoutThenFocus(View view) {
        if (view != null) {
            view.post(() -> showKeyboardFor(view));
        }
    }

    protected void setSoftInputVisible(boolean visible) {
        if (visible) {
            showKeyboardFor(getCurrentFocus());
        } else {
            hideKeyboard();
        }
    }

    /**
     * When on, a touch outside the focused text field hides the keyboard.
     */
    public void setHideKeyboardOnTouch(boolean hideKeyboardOnTouch) {
        this.hideKeyboardOnTouch = hideKeyboardOnTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hideKeyboardOnTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect rect = new Rect();
                focus.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideKeyboard();
                    focus.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---------------------------------------------------------------- window

    /**
     * Lays the window out behind the status bar, which becomes transparent.
     */
    protected void initWindowStyle() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getRealScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }
}
