/*
 * Tracks per-user database initialization and relays its progress to registered listeners. init
 * moves a user from NotInit to IsInit and starts DatabaseHelper.initUserDb with an anonymous
 * store. That store relays setLimit, setMaxSize and addKeyword calls to every queued listener and
 * answers the helper's other queries from per-user managers. A result of 0 marks success and
 * schedules onDatabaseInitSuccess, which starts the user's managers on a TaskRunner thread and
 * sends onReady partway through. The listeners map also serves as the lock for both maps, and one
 * singleton instance holds this state for all users.
 */
package com.im.main;

import androidx.annotation.NonNull;

import app.connection.ManagerRegistry;
import app.user.callback.UserCallbacks;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.message.MessageWrapper;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.util.DeletedUserManager;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventCenter;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.ModuleManager;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.helper.input.DraftManager;
import com.im.chat.chatwindow.helper.input.ait.AtAllPermitManager;
import com.im.chat.chatwindow.list.receipt.ReceiptManager;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.group.manager.GroupPushHandler;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.qiuckreply.engine.QuickReplyMan;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalManager;
import com.im.chat.topbarpin.TopBarPinManager;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.FileUpDownloadDispatcher;
import com.im.common.network.tcp.TcpClient;
import com.im.common.push.systempush.TokenManager;
import com.im.contact.ContactManagerRegistry;
import com.im.setting.dataManager.indexman.engine.ChatIndexManager;
import com.im.setting.laboratory.UserFeatures;
import com.im.setting.manager.UserSettingManager;
import com.im.user.paperkey.PaperKeyManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfoManager;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 初始化入口
 */
public class AppInitManager {
    private static final String TAG = AppInitManager.class.getSimpleName();
    private static volatile AppInitManager instance;
    /**
     * Keyed by listener, so registering an equal listener twice keeps a single entry. Every access
     * to either map in this class locks on this object.
     */
    private HashMap<InitListener, Integer> listeners = new HashMap<>();
    /**
     * Per-user init state. A missing entry means the user has never been initialized or was
     * cleared, and init treats it as NotInit.
     */
    private HashMap<Long, EInitState> initStates = new HashMap<>();

    private AppInitManager() {

    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * volatile field makes sure other threads see a fully constructed instance.
     */
    public static AppInitManager getInstance() {
        if (instance == null) {
            synchronized (AppInitManager.class) {
                if (instance == null) {
                    instance = new AppInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live key view, not a copy, so callers must hold the listeners lock while
     * iterating it.
     */
    private Collection<InitListener> getListeners() {
        return listeners.keySet();
    }

    /**
     * Runs on the TaskRunner thread from onDatabaseInitSuccess. It sends onReady to each queued
     * listener and then empties the map, so those listeners are not reached by later init runs
     * unless they register again.
     */
    private void notifyAndClearListeners() {
        synchronized (this.listeners) {
            Collection<InitListener> listeners = getListeners();
            LogUtils.debug(TAG, "listeners.size = " + listeners.size());
            for (InitListener listener : listeners) {
                // 通知初始化完成
                listener.onReady();
            }
            this.listeners.clear();
        }
    }

    /**
     * Scheduled on a TaskRunner thread before DatabaseHelper.initUserDb is called, so this
     * registration work runs alongside the database init rather than after it.
     */
    private void runPostInitTasks() {
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                AppEventPoster.registerHandlers();
                FileUpDownloadDispatcher.registerEventObservers();
                GroupPushHandler.getInstance();
                Depot.getFreStorage((int) CurrentUser.getUserId());
                CallResourceHelper.getInstance().initDefaults(ApplicationUtil.getContext());
            }

            @Override
            public void onResult(Object result) {

            }
        });
    }

    private void initDatabase(long userId) {
        ModuleManager.Companion.getLazyInstance().specialLogin(userId, 2);
        runPostInitTasks();
        // Start time for the cost log written when the init succeeds.
        final long start = System.currentTimeMillis();
        DatabaseHelper.initUserDb(String.valueOf(userId), new MessageSearchStore<DefaultImplMessage>() {
                    @Override
                    public void setLimit(int value) {
                        // Each relay takes the listeners lock, so iteration cannot overlap with
                        // addListener, init, clearInitState or reset changing the maps.
                        synchronized (listeners) {
                            Iterator<InitListener> iterator = listeners.keySet().iterator();
                            // The value is read as the init result: 0 is success, 2 is already
                            // initialized, and anything else is failure. For example, setLimit(0)
                            // stores InitSuccess, calls onInitSuccess on each listener, then
                            // schedules onDatabaseInitSuccess, whose task later sends onReady.
                            switch (value) {
                                case 0:
                                    LogUtils.debug("--AppLaunchTime--", "AppInitManager:initDB cost >>:" + (System.currentTimeMillis() - start));
                                    setInitState(userId, EInitState.InitSuccess);
                                    while (iterator.hasNext()) {
                                        InitListener listener = iterator.next();
                                        listener.onInitSuccess();
                                    }
                                    onDatabaseInitSuccess(userId);
                                    break;
                                case 2:
                                    // Records IsInit, so later init calls for this user only queue
                                    // their listeners.
                                    setInitState(userId, EInitState.IsInit);
                                    while (iterator.hasNext()) {
                                        InitListener listener = iterator.next();
                                        listener.onAlreadyInit();
                                    }
                                    break;
                                default:
                                    // On failure the listeners stay queued. The next init for this
                                    // user sees InitFailed, starts a new database init, and those
                                    // same listeners hear its outcome.
                                    setInitState(userId, EInitState.InitFailed);
                                    while (iterator.hasNext()) {
                                        InitListener listener = iterator.next();
                                        listener.onFailed(ApplicationUtil.getResString(R.string.init_database_fail));
                                    }
                            }
                        }
                    }

                    @Override
                    public void setMaxSize(int value) {
                        synchronized (listeners) {
                            Iterator<InitListener> iterator = listeners.keySet().iterator();
                            while (iterator.hasNext()) {
                                InitListener listener = iterator.next();
                                listener.onProgress(value);
                            }
                        }
                    }

                    @Override
                    public void addKeyword(String value) {
                        synchronized (listeners) {
                            Iterator<InitListener> iterator = listeners.keySet().iterator();
                            while (iterator.hasNext()) {
                                InitListener listener = iterator.next();
                                listener.onMessage(value);
                            }
                        }
                    }

                    // This method and the ones below answer the database helper's queries by
                    // delegating to the per-user message cache, chat index and conversation
                    // managers for the captured userId.
                    @Override
                    public SearchData search(Object object) {
                        return ImMessageCache.getInstance(userId).buildSearchData((DefaultImplMessage) object);
                    }

                    @Override
                    public List<String> getKeywords() {
                        return ChatIndexManager.getInstance(userId).getNeedFilterDialogList();
                    }

                    @Override
                    public List<MessageWrapper> filterMessages(List<MessageWrapper> list) {
                        return ImMessageCache.getInstance(userId).cloneForSync(list);
                    }

                    @Override
                    public boolean containsKeyword(String keyword) {
                        return ChatIndexManager.getInstance(userId).isNoIndexChat(keyword);
                    }

                    @Override
                    public boolean removeKeyword(String keyword) {
                        return ChatIndexManager.getInstance(userId).isIndexingOrNoIndex(keyword);
                    }

                    @Override
                    public String getSearchKey() {
                        return ConversationRouter.getConversationStore(userId).getSearchKey();
                    }

                    @Override
                    public void insert(DefaultImplMessage keyword) {
                        ConversationRouter.getInstance(userId).insertMessages(keyword.getDialogId(), true, keyword, null);
                    }
                }
        );
    }

    /**
     * Not locked itself. Every caller in this class already holds the listeners lock, which is
     * what guards initStates.
     */
    private void setInitState(long userId, EInitState initState) {
        initStates.put(userId, initState);
    }

    /**
     * Checks only the current user's state. If it is InitSuccess the listener gets onReady at
     * once; otherwise it is queued without starting any init and gets onReady when some user's
     * onDatabaseInitSuccess task calls notifyAndClearListeners.
     */
    public void addListener(@NonNull InitListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            if (initStates.get(CurrentUser.getUserId()) == EInitState.InitSuccess) {
                listener.onReady();
            } else {
                listeners.put(listener, listener.hashCode());
            }
        }
    }

    /**
     * 初始化用户数据库；已在初始化中时只登记监听，已完成时直接回调
     */
    public void init(long userId, InitListener listener) {
        LogUtils.debug(TAG, "init userId = " + userId);
        // 检查userId是否有效
        if (!CurrentUser.isUserAccessible(userId)) {
            LogUtils.error(TAG, "init error userId = " + userId + " is not login");
            if (listener != null) {
                listener.onFailed(ApplicationUtil.getResString(R.string.contact_not_found));
            }
            return;
        }

        synchronized (listeners) {
            EInitState initState = initStates.get(userId);
            // A user seen for the first time is recorded as NotInit, so the branch below starts
            // the database init.
            if (initState == null) {
                initState = EInitState.NotInit;
                initStates.put(userId, initState);
            }

            // Already initialized: the listener gets onReady directly and is never queued.
            if (initState == EInitState.InitSuccess) {
                if (listener != null) {
                    listener.onReady();
                }
                return;
            }

            // initDatabase runs while this lock is held. If the store calls setLimit synchronously on
            // this thread, Java's reentrant monitor lets it take the same lock again.
            // NotInit and InitFailed both start a fresh database init; IsInit only queues the
            // listener until the running init reports.
            if (initState == EInitState.NotInit || initState == EInitState.InitFailed) {

                if (listener != null) {
                    listeners.put(listener, listener.hashCode());
                }
                // IsInit is stored before initDatabase, so any init call for this user made during
                // the database init only queues its listener.
                setInitState(userId, EInitState.IsInit);
                initDatabase(userId);
            } else if (initState == EInitState.IsInit) {
                if (listener != null) {
                    listeners.put(listener, listener.hashCode());
                }
            }
        }
    }

    public boolean isCurrentUserInitialized() {
        return isUserInitialized(CurrentUser.getUserId());
    }

    /**
     * True only for InitSuccess. IsInit, InitFailed, NotInit and an unknown user all return false.
     */
    public boolean isUserInitialized(long userId) {
        EInitState initState;
        synchronized (listeners) {
            initState = initStates.get(userId);
        }
        return initState == EInitState.InitSuccess;
    }

    /**
     * Removing the entry makes the next init for this user start from NotInit. Queued listeners
     * are left as they are.
     */
    public void clearInitState(long userId) {
        if (initStates == null) return;
        synchronized (listeners) {
            initStates.remove(userId);
        }
    }

    /**
     * Starts the user's managers on a TaskRunner thread: login, conversation and draft setup,
     * token request, TCP connect, then index, contact, setting and feature loads.
     * notifyAndClearListeners runs once the receipt manager has started, so listeners get onReady
     * while pins, stickers, schedules, quick replies and the paper key are still being set up.
     */
    public void onDatabaseInitSuccess(long userId) {
        LogUtils.debug(TAG, "onDBInitSuccess userId:" + userId);
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ModuleManager.Companion.getLazyInstance().login(userId);
                ConversationRouter.getInstance(userId);
                DraftManager.getInstance(userId).registerListeners();
                // 刷新token
                TokenManager.getInstance().requestToken(userId);

                // Connects only after the module login and token request have been issued on this
                // thread.
                TcpClient.getInstance(userId).connect();
                // 加载群关键词索引
                ChatIndexManager.getInstance(userId);
                // 加载好友内存值
                ContactManagerRegistry.refreshContacts(userId);
                // 加载用户自定义设置值
                UserSettingManager.refreshSettings(userId);

                // 实验室数据
                UserFeatures.initialize(userId);
                // 用户通知初始化
                SignalManager.getInstance(userId).onMainInit();
                // 本地笔记
                ManagerRegistry.getNotebookManager(userId).load();
                //投票管理器
                VotePollManager.getInstance(userId).start();
                //已读未读管理器
                ReceiptManager.getInstance(userId).start();
                // 初始化完成需要调用
                notifyAndClearListeners();
                //初始化黑名单排序
                PinBlackManager.getInstance(userId).init();
                // 加载群成员搜索池
                DiscussionManager.getInstance(userId);

                TopBarPinManager.getInstance(userId).clearPins();
                PinMsgManager.getInstance(userId).clearCache();

                // 加载传输中消息状态
                FileTranslateHelper.clearUnmatched(userId);
                DeletedUserManager.getInstance(userId);
                // 全局通话设置
                CallManager.getInstance().addCallUser(userId);
                AtAllPermitManager.getInstance(userId).init();
                // 加载贴图
                GlobalStickerLoader.INSTANCE.initUser(userId);
                SlowSendManager.getInstance(userId);

                // Loads the user's info without forcing a refresh. On success it posts a
                // user-info-updated event keyed on UserInfoManager and userUpdated; an error is
                // ignored.
                UserAccountManager2.getInstance().loadUserInfo(userId, false,
                        new UserCallbacks.UserFetchCallback() {
                            @Override
                            public void onFetched(UserInfo userInfo) {
                                EventCenter.Event event = new EventCenter.Event(userInfo.getUserId());
                                event.target = "user_info_updated";
                                event.topic = EventCenter.makeKey(UserInfoManager.class, "userUpdated");
                                EventCenter.getInstance().post(event);
                            }

                            @Override
                            public void onError(UserException e) {

                            }
                        });

                //启动定时发送
                ScheduleMsgManager.getInstance(userId).startSync();
                //快捷回复加载
                QuickReplyMan.getInstance(userId);

                //删除无效文件下载
                FileTranslateHelper.cancelUserTask(userId);

                // Any exception from the paper key init is swallowed, so it ends this last step
                // quietly instead of escaping the task.
                try {
                    PaperKeyManager.getInstance(userId).init();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Drops queued listeners without notifying them and forgets every user's state, so each user's
     * next init starts over.
     */
    public void reset() {
        synchronized (listeners) {
            listeners.clear();
            initStates.clear();
        }
    }

    /**
     * Lifecycle of one user's init: NotInit, then IsInit, then InitSuccess or InitFailed.
     * InitFailed lets init start again. IsInit is also stored when the database reports result 2.
     */
    private enum EInitState {

        /**
         * 表示未初始化
         */
        NotInit,

        /**
         * 正在初始化
         */
        IsInit,

        /**
         * 初始化成功
         */
        InitSuccess,

        /**
         * 初始化失败
         */
        InitFailed
    }

    /**
     * onReady reaches a listener either on the caller's thread, when the user is already
     * initialized, or on the TaskRunner thread after onDatabaseInitSuccess.
     */
    public interface InitListener {
        /**
         * Receives each value the database helper passes to setMaxSize.
         */
        void onProgress(int value);

        /**
         * Receives each string the database helper passes to addKeyword.
         */
        void onMessage(String msg);

        /**
         * Called when the init result is 2.
         */
        void onAlreadyInit();

        /**
         * Called when the init result is 0, before the background task sends onReady.
         */
        void onInitSuccess();

        /**
         * Sent once the post-init task reaches notifyAndClearListeners, or at once when the user
         * is already initialized.
         */
        void onReady();

        /**
         * Called for any init result other than 0 or 2, or by init when the user is not
         * accessible.
         */
        void onFailed(String msg);
    }
}
