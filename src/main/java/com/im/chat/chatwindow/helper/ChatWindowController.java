/*
 * Binds one ChatMainView to its host screen, which is either a ChatWindowFragment's activity or an
 * activity passed in directly, and relays lifecycle, keyboard and back events to it. Both
 * constructors save the window's soft input mode, switch it to adjust-resize with a hidden
 * keyboard, set the status bar, show pending notices and register an account-change listener.
 * onDestroy unregisters the listener, drops load tasks and restores the saved mode. The launch
 * params are shared state, rewritten by updateSessionState and updateSearchData. Whether fragment
 * is null decides how the window closes.
 */
package com.im.chat.chatwindow.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseAlertDialog;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.list.ChatCellDelegate;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycle;
import com.im.chat.chatwindow.widgets.panels.PanelLifecycleDispatcher;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.glide.GlideUtils;
import com.im.common.notice.NoticeManager3;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager;
import com.lorrotor.components.OnKeyboardListener;
import com.lorrotor.immersion.Immersion;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import app.user.callback.UserCallbacks;

/**
 * 聊天窗口控制器
 * 管理整个聊天窗口的生命周期和核心功能
 * 包括Fragment和Activity两种实现方式
 * 实现 UI 生命周期，在 ChatMainView 基础上增加一层
 */
public class ChatWindowController implements PanelLifecycle, OnKeyboardListener {
    /**
     * Owner account id taken from the conversation. It keys the SettingManager, NoticeManager3 and
     * ChatMsgLoader lookups here, and getSessionKey narrows it to int.
     */
    private final long sessionId;
    /**
     * 主视图容器，包含所有聊天相关的UI组件
     */
    private final ChatMainView mainView;
    
    /**
     * 底层Activity引用
     */
    protected BaseUI activity;
    
    /**
     * 关联的Fragment引用
     */
    private ChatWindowFragment fragment;

    
    /**
     * 会话启动参数
     */
    private final ChatWindowFragment.ChatIntent params;
    
    /**
     * 原窗口软输入模式
     */
    private int originalSoftInputMode;
    
    /**
     * 账号变更监听器
     * 当用户切换账号时窗口被会自动关闭
     */
    private UserCallbacks.NoArgCallback accountChangeListener;

    /**
     * 创建聊天窗口控制器（Fragment底板）
     */
    public ChatWindowController(ChatWindowFragment fragment,
                                @NonNull ChatMainView mainView,
                                @NonNull ChatWindowFragment.ChatIntent params) {
        this.sessionId = params.conversation.getUserId();
        // The host must be a BaseUI or this cast throws ClassCastException. It has to be assigned
        // before applyChatSoftInputMode, which does nothing while activity is null.
        this.activity = (BaseUI) fragment.getActivity();
        applyChatSoftInputMode();
        this.fragment = fragment;
        this.mainView = mainView;
        this.params = params;
        // Fragment hosting installs a no-op swipe listener.
        mainView.setWindowSwipeChangeListener(ChatWindowController::onFragmentSwipe);
        mainView.setDelegate(new MainViewDelegate());
        mainView.getCenterPanel().bindActivity(activity);
        // Status bar colors follow this account's dark-mode setting, read through the activity's
        // resources.
        activity.initStatusBar(SettingManager.getInstance(sessionId).isDarkMode(getResources()), R.color.navigationBarColor);
        NoticeManager3.getInstance(sessionId).showPendingNotice(params.conversation.getNormalizedDialogId(),1);
        // onDestroy removes this same listener instance again.
        registerAccountListener();
    }

    /**
     * 创建聊天窗口控制器（Activity底板）
     */
    public ChatWindowController(Activity activity,
                                @NonNull ChatMainView mainView,
                                @NonNull ChatWindowFragment.ChatIntent params) {
        this.sessionId = params.conversation.getUserId();
        // fragment stays null on this path, so onBackPressed and onClose2 finish the activity
        // instead.
        this.activity = (BaseUI) activity;
        applyChatSoftInputMode();
        this.mainView = mainView;
        this.params = params;

        mainView.setWindowSwipeChangeListener(ChatWindowController::onActivitySwipe);
        mainView.setDelegate(new MainViewDelegate());
        mainView.getCenterPanel().bindActivity(this.activity);
        this.activity.initStatusBar(SettingManager.getInstance(sessionId).isDarkMode(getResources()), R.color.navigationBarColor);
        NoticeManager3.getInstance(sessionId).showPendingNotice(params.conversation.getNormalizedDialogId(),1);
        registerAccountListener();
    }

    /**
     * enc 加密显示一下tips
     */
    private void showEncryptTip(int width, MessageItemModel item) {
        // Returns early when the activity is finishing or destroyed, so no dialog is shown over a
        // closing screen.
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)){
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_encrypt_top_tip, null);
        try {
            BaseAlertDialog.Builder builder = new BaseAlertDialog.Builder(activity);
            // show() runs before the window changes below, so getWindow() returns the shown
            // dialog's window. The dialog is also handed to activity.showDialog.
            AlertDialog dialog = builder.setView(view).show();
            activity.showDialog(dialog);
            Window window = dialog.getWindow();
            if (window == null) return;
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setDimAmount(0.3f);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Leaves a 15dp gap on each side: with width 1080 and dp(15) returning 45, the dialog
            // is 990 wide.
            lp.width = width - (BaseAndroidUtilities.dp(15) * 2);
            window.setAttributes(lp);
            // Both buttons only dismiss the dialog; the dismiss listener then re-enables list
            // scrolling.
            View.OnClickListener dismiss = v -> dismissDialog(dialog, v);
            ((TextView)view.findViewById(R.id.tv_content)).setText(String.format(StringUtils2.getStringResource(R.string.encrypt_tip_content), StringUtils2.getStringResource(R.string.app_name)));
            view.findViewById(R.id.tv_sure).setOnClickListener(dismiss);
            view.findViewById(R.id.tv_know_more).setOnClickListener(dismiss);
            dialog.setOnDismissListener(this::enableListScroll);
            // Without encryption, the content text set above is replaced and the title is changed
            // to the SSL tip.
            if (!item.isEncryptOpened()) {
                ((TextView)view.findViewById(R.id.tv_content)).setText(String.format(StringUtils2.getStringResource(R.string.no_encrypt_tip_content), StringUtils2.getStringResource(R.string.app_name)));
                ((TextView)view.findViewById(com.dorlalor.im.R.id.tv_title)).setText(R.string.ssl_tip_title);
            }
        } catch (Exception e) {
            // Any failure while building the dialog is logged and the tip is dropped.
            LogUtils.logException(e);
        }
    }

    /**
     * Takes the clicked view only to fit View.OnClickListener; the view is ignored.
     */
    private static void dismissDialog(AlertDialog dialog,View v) {
        dialog.dismiss();
    }

    /**
     * The DialogInterface parameter only fits OnDismissListener and is not used.
     */
    private void enableListScroll(DialogInterface dialog) {
        mainView.getCenterPanel().getListView().enableScroll();
    }

    /**
     * 应用聊天窗口的软输入模式
     */
    private void applyChatSoftInputMode() {
        if (activity != null && activity.getWindow() != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            if (params != null) {
            // Saved so restoreSoftInputMode can put the window back when the chat closes.
            originalSoftInputMode = params.softInputMode;
            } else {
                // With no attributes, 0 is stored, and restoreSoftInputMode later applies it as
                // is.
                originalSoftInputMode = 0;
            }
            // 设置：adjustResize + stateHidden
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.resetBarFont();
        }
    }

    /**
     * 注册账号变更监听器
     * 当用户切换账号时，聊天窗口会自动关闭
     */
    private void registerAccountListener() {
        // Created once and reused, so onDestroy removes exactly the instance that was added.
        if (accountChangeListener == null) {
            accountChangeListener = ChatWindowController.this::closeOnAccountChange;
        }
        UserAccountManager.getInstance().addOnBeforeChangeAccountListener(accountChangeListener);
    }
    
    /**
     * 关闭聊天窗口
     * 根据Activity的类型进行相应的关闭操作
     */
    private void closeChatWindow() {
        // MiniChatActivity is finished directly, and only if it is not already finishing or
        // destroyed. Other hosts close through closeLast. A null activity matches neither branch,
        // and nothing happens.
        if (activity instanceof MiniChatActivity) {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        } else if (activity instanceof BaseUI) {
            activity.closeLast();
        }
    }

    /**
     * 用户切换账号时关闭聊天窗口
     * 确保在主线程执行关闭操作
     */
    private void closeOnAccountChange() {
        // Posts the close instead of running it inside the before-change callback, so it runs
        // after the callback returns.
        Utilities.ui().post(this::closeChatWindow);
    }

    // ==================== 生命周期回调 ====================
    
    /**
     * 开始显示时的生命周期回调
     */
    @Override
    public void onStart() {
        if (mainView != null) {
            mainView.onStart();
        }
    }

    /**
     * 处理返回键事件
     * 优先关闭顶层浮层，如果没有浮层则关闭整个聊天窗口
     */
    public boolean onBackPressed() {
        // The window closes only when dismissTopmostOverlay returns true; the fragment path
        // removes itself from the stack before finishing. Returning true in every case reports the
        // back press as handled.
        boolean ext = mainView.dismissTopmostOverlay();
        if (ext) {
            if (fragment != null) {
                fragment.removeFromStack();
                fragment.finishFragment();
            } else if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }
    
    
    /**
     * 低内存事件处理
     */
    public void onLowMemory2() {
        // Glide memory is trimmed only while the activity is still alive.
        if(!OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            GlideUtils.withContext(activity).onLowMemory();
        }
    }
    
    /**
     * 更新会话状态
     * 用于通知会话状态变化，如跳转消息、搜索状态等
     * 
     * @param jumpMessageId 跳转目标消息ID
     * @param jumpSubMsgId 跳转子消息ID
     * @param searchKey 搜索关键字
     */
    public void updateSessionState(long jumpMessageId, long jumpSubMsgId,String searchKey) {
        // 更新跳转参数
        params.jumpMsgId = jumpMessageId;
        // The jump ids and search key are written into the shared params before the view is told
        // to refresh.
        params.jumpSubId = jumpSubMsgId;
        params.searchKey = searchKey;
        
        // 通知主窗口搜索状态变化
        if (searchKey != null && mainView != null) {
            mainView.updateSearchState();
        }
        if(mainView != null) {
            // onStart runs on every update, even with a null search key, so the view's start logic
            // runs again with the updated params.
            mainView.onStart();
        }
    }
    
    /**
     * 更新搜索数据
     * 用于替换当前的搜索结果
     * 
     * @param searchData 新的搜索数据
     * @param searchKey 搜索关键字
     */
    public void updateSearchData(@NonNull SearchData searchData, String searchKey) {
        // 更新参数
        params.searchData = searchData;
        // The next statement clears both jump ids to 0, so the new search does not jump to a
        // message from the old state.
        params.searchKey = searchKey;
        
        // 重置跳转信息
        params.jumpSubId = params.jumpMsgId = 0L;
        
        // 通知主窗口更新搜索状态
        if (mainView != null) {
            mainView.updateSearchState();
        }
    }
    
    /**
     * 刷新消息列表
     * 用于强制刷新消息显示
     */
    public void refreshMessageList() {
        if (mainView != null && mainView.getCenterPanel().getListView() != null) {
            // Only requests a new layout pass of the list; nothing else is refreshed here.
            mainView.getCenterPanel().getListView().requestLayout();
        }
    }


    /**
     * 设置输入框内容
     * 
     * @param content 要设置的文本内容
     */
    public void setInputText(String content) {
        if (mainView != null && mainView.getInputPanel() != null) {
            // Replaces the whole input text. The getEditText() result is not null-checked.
            mainView.getInputPanel().getEditText().setText(content);
        }
    }
    

    /**
     * 获取消息列表的消息删除对象
     * 
     * @return 消息删除对象，列表不存在时返回null
     */
    public ChatCellDelegate getSender() {
        if (mainView != null && mainView.getCenterPanel().getListView() != null) {
            // Returns the list's getMessageDelete() object, or null when there is no list view.
            // getMessageSender makes the same call.
            return mainView.getCenterPanel().getListView().getMessageDelete();
        }
        return null;
    }

    public ChatCellDelegate getMessageSender() {
        return getSender();
    }
    
    /**
     * 获取启动参数
     * 
     * @return 聊天窗口的启动参数
     */
    public ChatWindowFragment.ChatIntent getParams() {
        return params;
    }
    
    /**
     * 获取会话名称
     * 
     * @return 会话名称
     */
    public String getSessionName() {
        // Returns the normalized dialog id, not a display name.
        return params.conversation.getNormalizedDialogId();
    }

    /** The account that owns the chat; keys ConversationRouter and the other per-account managers. */
    public long getDialogUserId() {
        return sessionId;
    }

    public long getSessionId() {
        // Same value as getDialogUserId.
        return sessionId;
    }

    public long getTargetId() {
        // getPeerId returns this same target id.
        return params.conversation.getTargetId();
    }

    /** The chat page (title, list and input) that this controller drives. */
    public ChatMainView getChatLayout() {
        return mainView;
    }

    public ChatMainView getChatFragment() {
        // Returns the main view, the same object as getChatLayout and getMainView.
        return mainView;
    }

    @Override
    public void onDestroy() {
        if (activity != null && activity.getWindow() != null){
            // FLAG_SECURE is cleared on close only when the current user's isScreenLockAppSwitcher
            // setting is on; onResume is what sets the flag.
            if (SettingManager.getInstance(CurrentUser.getUserId()).isScreenLockAppSwitcher()){
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        if (accountChangeListener != null) {
            UserAccountManager.getInstance().removeOnBeforeChangeAccountListener(accountChangeListener);
        }

        // Dialogs are closed and the activity is told the dialog id only while the activity is
        // alive. With no conversation, an empty id is passed.
        if(!OverlayPermissionHelper.isActivityFinishedOrDestroyed(activity)) {
            activity.closeCurrentDialog();
            activity.onChatActivityClosed(params != null && params.conversation != null?
                    params.conversation.getNormalizedDialogId() :"");
        }
        if (mainView != null) {
            mainView.onDestroy();
            if(params != null && params.conversation != null) {
                // Pending message loads for this dialog are dropped after the view is destroyed.
                ChatMsgLoader.getInstance(sessionId)
                        .removeLoadTasks(params.conversation.getNormalizedDialogId());
            }
            fragment = null;
        }
        // Runs last, so the window returns to the mode saved by applyChatSoftInputMode.
        restoreSoftInputMode();
    }

    @Override
    public void onKeyboardChange(boolean keyboardDynamic, int keyboardHeight) {
        if (mainView != null) {
            mainView.onKeyboardChange(keyboardDynamic, keyboardHeight);
        }
    }

    /**
     * 恢复软输入模式到关闭前的状态
     */
    private void restoreSoftInputMode() {
        if (activity != null && activity.getWindow() != null) {
            // If the attributes were missing at construction, this applies 0.
            activity.getWindow().setSoftInputMode(originalSoftInputMode);
            activity.resetBarFont();
        }
    }
    
    /**
     * 内部类：主窗口代理实现
     * 处理来自主窗口的各种请求和通知
     */
    private class MainViewDelegate implements ChatMainView.ChatMainDelegate {
        @Override
        public void onClose2() {
            // Mirrors onBackPressed but without removeFromStack, and clears fragment after
            // finishing, so a second call takes the activity branch. Exceptions are logged.
            boolean ext = mainView.dismissTopmostOverlay();
            if (ext) {
                try {
                    if (fragment != null) {
                        fragment.finishFragment();
                        fragment = null;
                    } else if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }
    
    // ==================== 主窗口转发方法 ====================
    
    /**
     * 获取主视图容器
     * 提供对UI组件的访问
     */
    public ChatMainView getMainView() {
        return mainView;
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        if(mainView != null) {
            mainView.onPause();
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        if(mainView != null) {
            mainView.onResume();
            // Expects activity to be set, which both constructors do.
            Immersion.showStatusBar(activity.getWindow());
            activity.resetBarFont();
            if(params.conversation.isGroupChat()) {
                GroupUtils.updateGroupStatus(activity, (int) params.conversation.getReadTime());
            }
        }
        if (activity != null && activity.getWindow() != null){
            // Adds FLAG_SECURE, which keeps the window out of screenshots and the recent-apps
            // preview, unless the app-switcher lock is on and status bit 14 is clear. With the
            // setting off, the flag is added regardless of the bit.
            if (!SettingManager.getInstance(CurrentUser.getUserId()).isScreenLockAppSwitcher() || !RecentConversationKt.isStatusBit14Clear(params.conversation)){
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * onStop
     */
    @Override
    public void onStop() {
        if (params != null) {
            Conversation conversation = params.conversation;
            if (conversation != null) {
                // The router for the conversation's owner account is told this dialog stopped.
                ConversationRouter.getInstance(conversation.getUserId())
                        .onConversationStop(params.conversation.getNormalizedDialogId());
            }
        }
        if (mainView != null) {
            // The input panel stops before the rest of the view; getInputPanel() is not
            // null-checked here.
            mainView.getInputPanel().onStop();
            mainView.onStop();
        }
    }

    /**
     * 获取Android资源对象
     * 代理到Activity获取资源
     * 
     * @return Android资源对象
     */
    public Resources getResources() {
        // Throws NullPointerException if activity is null; the constructors call this only after
        // assigning activity.
        return activity.getResources();
    }
    
    /**
     * 获取搜索关键字
     * 
     * @return 当前搜索的关键字
     */
    public String getSearchKeyword() {
        return params.searchKey;
    }
    
    /**
     * 获取对等方ID
     * 从参数中获取聊天对象的ID
     * 
     * @return 对等方ID
     */
    public long getPeerId() {
        return params.conversation.getTargetId();
    }
    
    /**
     * 获取会话类型
     * 根据参数确定是私聊还是群聊
     * 
     * @return 会话类型枚举
     */
    public SessionTypeEnum getSessionType() {
        // Group chats map to Team, every other conversation to P2P.
        return params.conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
    }
    
    /**
     * 获取消息列表的栈顶消息ID
     * 
     * @return 消息ID对，列表不存在时返回null
     */
    public Pair2<Long, Long> getStackMsgIds() {
        if (mainView != null && mainView.getCenterPanel().getListView() != null) {
            // Null when the list view is absent.
            return mainView.getCenterPanel().getListView().getStackMsgId();
        }
        return null;
    }
    
    /**
     * 获取会话键
     * 
     * @return 会话键
     */
    public int getSessionKey() {
        // The cast keeps only the low 32 bits, so 4294967297L becomes 1 and different ids can
        // share a key.
        return (int) sessionId;
    }
    
    /**
     * 检查参数是否存在且处于历史模式
     * 
     * @return 参数存在且处于历史模式时为true
     */
    public boolean hasValidParams() {
        // True only when params exist and are in history mode.
        return params != null && params.isHistoryMode();
    }
    
    // ==================== 底板回调接口 ====================
    
    /**
     * 窗口滑动回调 - Fragment方式
     * 在Fragment模式下为空实现
     */
    private static void onFragmentSwipe(boolean horizontal) {
    }
    
    /**
     * 窗口滑动回调 - Activity方式  
     * 在Activity模式下为空实现
     */
    private static void onActivitySwipe(boolean horizontal) {
    }
}
