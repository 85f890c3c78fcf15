/*
 * Keeps the in-memory set of logged-in accounts as sessions keyed by user id string, tracks which
 * one is current, and drives login, switching and removal. The singleton's constructor loads the
 * current account from UserInfoManager2, then merges all stored accounts through onAccountsRead,
 * which rebuilds accountList and starts per-account init. accountList is rebuilt from sessions and
 * sorted with the current account first, while sortedAccountList is a separate display copy that
 * getSortedAccounts rebuilds whenever its size differs from the session count. Login and switching
 * both notify before-change listeners, move the current flag, persist the choice through
 * UserSpManager and hand the session to UserAccountManager2. On Android M and later a broadcast
 * receiver re-reports focus status for every session when the system interruption filter changes.
 */
package com.im.user.uinfo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.common.CustomException.ResponseException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.string.StringUtils2;
import com.im.main.AppInitHooks;
import com.im.main.AppInitManager;
import com.im.search.chat.calendar.DateUtils2;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.utilities.Utilities;

import im.AuthResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.user.callback.UserCallbacks;

public class UserAccountManager {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + UserAccountManager.class.getSimpleName();
    /**
     * Session of the account in use; null before any account loads or after switchToFirstOrClear
     * finds no accounts.
     */
    private UserInfoManager currentSession;
    /**
     * Sessions keyed by the account's id string; long-id lookups such as containsUserId and
     * getSessionById convert with String.valueOf, so they only match keys in that plain decimal
     * form.
     */
    private final Map<String, UserInfoManager> sessions = new HashMap<>();

    /**
     * UserInfo of each session, refilled by refreshAccountList and ordered by compareAccounts;
     * null until the first refresh.
     */
    private List<UserInfo> accountList;

    /**
     * Display copy lazily created by getSortedAccounts; login inserts the new current account at
     * its head and moveCurrentToEnd moves the current one to its tail.
     */
    private List<UserInfo> sortedAccountList;

    /**
     * Caches a true hasSwitchAccountFlag result; once true, the flag is not queried again.
     */
    private boolean singleAccountLimited;

    /**
     * Listeners run before every login and account change; backed by a HashMap, so adding the same
     * listener twice keeps one entry and run order is unspecified.
     */
    private final Set<UserCallbacks.NoArgCallback> beforeChangeListeners = Collections.newSetFromMap(new HashMap<>());

    /**
     * Merges stored accounts into sessions: an id already present only takes the stored status
     * entities and their pending-upload flag, keeping the in-memory profile, while a new id gets a
     * non-current session. Null or empty input changes nothing.
     */
    private void onAccountsRead(List<UserInfo> users) {
        if (users == null || users.isEmpty()) {
            LogUtils.debug(TAG, "readAccount onSuccess user data is empty");
            return;
        }

        LogUtils.debug(TAG, "readAccount user ");
        for (UserInfo user : users) {
            if (sessions.containsKey(user.getUserIdStr())) {
                UserInfoManager session = sessions.get(user.getUserIdStr());
                if (session != null && session.getUserInfo() != null) {
                    session.getUserInfo().setStatusEntities(user.getStatusEntities());
                    session.getUserInfo().setStatusNeedUpdateToServer(user.isStatusNeedUpdateToServer());
                }
                continue;
            }
            UserInfoManager session = new UserInfoManager(user);
            session.setCurrentAccount(false);
            sessions.put(user.getUserIdStr(), session);
        }

        // With nothing loaded as current, the first stored account becomes current; e.g. for
        // stored [A, B] and no prior session, A is flagged current and UserSpManager switches to
        // A's id.
        if (currentSession == null) {//current user null
            LogUtils.debug(TAG, "currentUser is null,handle current user");
            currentSession = sessions.get(users.get(0).getUserIdStr());
            if (currentSession != null) {
                currentSession.setCurrentAccount(true);
                UserSpManager.getInstance().switchAccount(currentSession.getUserInfo().getUserIdStr());
            }
        }
        // The list must be rebuilt before initAccounts, which iterates accountList.
        refreshAccountList();

        initAccounts();
    }

    /**
     * Runs on UserInfoManager2's handler via switchUserOnHandler; an unknown id reports an error
     * instead of switching.
     */
    private void switchUserById(String userId, UserCallbacks.UserFetchCallback callback) {
        UserInfoManager usersession = sessions.get(userId);
        if (usersession == null) {
            if (callback != null) {
                callback.onError(new UserException("userLiving is null"));
            }
            return;
        }
        changeCurrentUser(usersession.getUserInfo(),callback);
    }

    /**
     * Orders the current account first, then the rest by ascending login timestamp; e.g. a current
     * account stamped 500 sorts before a non-current one stamped 100, and non-current stamps 300
     * and 200 give 200 then 300.
     */
    private static int compareAccounts(UserInfo s1, UserInfo s2) {
        int result = 0;
        if (s1.isCurrentAccount()) {
            result = -1;
        } else if (s2.isCurrentAccount()) {
            result = 1;
        }
        if (result != 0) {
            return result;
        }
        long diff;
        diff = s1.getLoginTimestamp() - s2.getLoginTimestamp();
        if (s2.isCurrentAccount()) {
            return 1;
        }
        // Comparing the sign instead of casting the long difference to int avoids overflow for
        // far-apart timestamps.
        if (diff > 0) {
            result = 1;
        } else if (diff < 0) {
            result = -1;
        }
        return result;
    }

    /**
     * Only lifts the current account to the front; all others compare equal, and since
     * Collections.sort is stable they keep their existing relative order.
     */
    private static int compareCurrentFirst(UserInfo s1, UserInfo s2) {
        int result = 0;
        if (s1.isCurrentAccount()) {
            result = -1;
        } else if (s2.isCurrentAccount()) {
            result = 1;
        }
        return result;
    }

    /**
     * Runs once AppInitManager reports the new account's init succeeded: fetches profile and
     * status entities, then passes the caller's callback to the server-time request instead of
     * calling it here.
     */
    private void finishLogin(UserInfo tempSession, UserCallbacks.ActionCallback callback) {
        LogUtils.debug(TAG, "loginSuccessSaveInfoInner ");
        UserInfoManager2.getInstance().getUserInfoAsync(tempSession, false, false,null);

        UserInfoManager2.getInstance().loadStatusEntities(tempSession, null);
        ReqManager.getInstance(tempSession.getUserId()).getServerTime(callback);

        // An AuthResp held by UserInfoManager2 is handed to this account's ReqManager once, then
        // cleared so it is not applied again.
        AuthResp resp = UserInfoManager2.getInstance().getAuthResp();
        if (resp != null) {
            ReqManager.getInstance(tempSession.getUserId()).handleAuthResp(resp);
            UserInfoManager2.getInstance().setAuthResp(null);
        }

        AppEventPoster.postCurrentUserChanged(tempSession.getUserId());

        // Focus status is reported with the current do-not-disturb state only when the current
        // account asks for it.
        if (currentSession.getUserInfo().isReportFocusStatus()) {
            boolean sendWithState = UserInfoManager2.getInstance().isDoNotDisturbOn();
            currentSession.reportFocusStatus(sendWithState, null);
        }
    }

    /**
     * Looks up by id string, not object identity, so a different UserInfo instance with the same
     * id finds the session.
     */
    private UserInfoManager findSession(UserInfo userInfo) {
        if (userInfo == null || sessions == null || sessions.isEmpty()) return null;
        return sessions.get(userInfo.getUserIdStr());
    }

    /**
     * With no sessions, a one-entry list of the current account is created if one exists;
     * otherwise accountList is left as it was.
     */
    private void refreshAccountList() {
        if (sessions.isEmpty()) {
            if (currentSession != null) {
                accountList = new ArrayList<>(1);
                accountList.add(currentSession.getUserInfo());
            }
            return;
        }

        // An existing list is cleared and refilled in place before sorting.
        if (accountList == null) {
            accountList = new ArrayList<>(sessions.size());
        } else {
            accountList.clear();
        }
        Iterator<Map.Entry<String, UserInfoManager>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            accountList.add(iterator.next().getValue().getUserInfo());
        }

        sortAccounts();
    }

    /**
     * Called only from the constructor. With a current account it is registered and listed at once
     * and the full list is read through readAllAccount; without one, readAllAccountInner is used
     * and onAccountsRead picks the first stored account as current. Read errors are ignored,
     * leaving sessions as loaded so far.
     */
    private void loadCurrentAccount() {
        currentSession = UserInfoManager2.getInstance().getCurrentAccount();
        LogUtils.debug(TAG, "readAccount userId = " + (currentSession == null ? "" : currentSession.getUserInfo().getUserId()));
        if (currentSession != null) {
            currentSession.setCurrentAccount(true);
            if (currentSession.getUserInfo() != null) {
                sessions.put(currentSession.getUserInfo().getUserIdStr(), currentSession);
                refreshAccountList();
            }
            UserInfoManager2.getInstance().readAllAccount(new UserCallbacks.UserListCallback() {
                @Override
                public void onSuccess(List<UserInfo> users) {
                    {
                        onAccountsRead(users);
                    }
                }

                @Override
                public void onError(UserException error) {
                }
            });
        } else {
            UserInfoManager2.getInstance().readAllAccountInner(new UserCallbacks.UserListCallback() {
                @Override
                public void onSuccess(List<UserInfo> users) {
                    onAccountsRead(users);
                }

                @Override
                public void onError(UserException error) {
                }
            });
        }
    }

    /**
     * Sort the users.
     */
    private void sortAccounts() {
        // Sorts accountList in place, so callers must ensure it is non-null.
        Collections.sort(accountList, (s1, s2) -> compareAccounts(s1, s2));
    }

    private void sortAccountCopy() {
        // Sorts the cached display copy itself, not just the list returned to callers.
        Collections.sort(sortedAccountList, (s1, s2) -> compareCurrentFirst(s1, s2));
    }

    /**
     * The instance is created on the first call through SingletonHolder; that first call also
     * reads accounts and registers a broadcast receiver on ApplicationLoader's context.
     */
    public static UserAccountManager getInstance() {
        return SingletonHolder.instance;
    }


    public boolean hasAccounts() {
        return sessions != null && !sessions.isEmpty();
    }

    /**
     * Each stored name is normalized with StringUtils2.normalizeAccount but the argument is not,
     * so callers pass an already normalized name; empty input or no accounts gives false.
     */
    public boolean containsAccountName(String account) {
        if (accountList != null && !accountList.isEmpty() && !TextUtils.isEmpty(account)) {
            for (UserInfo userInfo : accountList) {
                if (TextUtils.equals(account, StringUtils2.normalizeAccount(userInfo.getUserAccount()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against each account's login email; empty input or no accounts
     * gives false.
     */
    public boolean containsEmail(String email) {
        if (accountList != null && !accountList.isEmpty() && !TextUtils.isEmpty(email)) {
            for (UserInfo userInfo : accountList) {
                if (TextUtils.equals(email, userInfo.getLoginEmail())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Login to server successfully and save the user info.
     */
    public void loginSuccessSaveInfo(UserInfo user, boolean databaseInitSuccess, boolean shouldPreserveAccountName, boolean shouldPreservePassword, final UserCallbacks.ActionCallback callback) {
        LogUtils.debug(TAG, "loginSuccessSaveInfo databaseInitSuccess=" + databaseInitSuccess);

        // Before-change listeners run before the database is switched to the new user.
        for (UserCallbacks.NoArgCallback listener : Utilities.getSnapshot(beforeChangeListeners)) {
            listener.execute();
        }
        DatabaseHelper.loginUser(user.getUserIdStr(), null);

        // Works on a copy of the passed user, stamped with server time as its login time.
        UserInfo tempSession = new UserInfo();
        tempSession.convertContent(user);
        tempSession.setLoginTimestamp(DateUtils2.getServerNowMillis());  //login time.

        // If the id already has a session, the copy is updated from that session's user data
        // before the session is replaced.
        UserInfoManager sesWrapper = sessions.get(tempSession.getUserIdStr());
        if(sesWrapper!=null){
            tempSession.updateByUserInfo(sesWrapper.getUserInfo());
        }

        if (this.currentSession != null) {
            this.currentSession.setCurrentAccount(false);
        }
        // A fresh session always replaces any old one for this id; the previous current session is
        // unflagged first.
        this.currentSession = new UserInfoManager(tempSession);
        currentSession.setCurrentAccount(true);
        sessions.put(tempSession.getUserIdStr(), currentSession);
        refreshAccountList();

        // For a new id this keeps the copy's size equal to the session count, so getSortedAccounts
        // keeps this order; for a re-login the copy ends up one entry larger and is rebuilt from
        // accountList on the next read.
        if (sortedAccountList != null) {
            sortedAccountList.add(0, currentSession.getUserInfo());
        }

        UserSpManager.getInstance().setCurrentUser(tempSession.getUserIdStr());
        UserSpManager.getInstance().saveUserInfo(tempSession);
        UserAccountManager2.getInstance().setSession(currentSession);
        UserInfoManager2.getInstance().enqueueDbInsertBefore(tempSession);

        // Only init success reaches finishLogin; failure goes to the callback's onError, and the
        // already-initialized case only ends the init hooks, calling neither finishLogin nor the
        // callback.
        AppInitManager.getInstance().init(tempSession.getUserId(), new AppInitManager.InitListener() {
            @Override
            public void onProgress(int step) {
                AppInitHooks.onInitStep(this,step );
            }

            @Override
            public void onInitSuccess() {
                finishLogin(tempSession, callback);

            }
            @Override
            public void onAlreadyInit(){
                AppInitHooks.onInitEnd(this);
            }
            @Override
            public void onFailed(String reason) {
                callback.onError(new ResponseException(reason));
            }
            @Override
            public void onReady() {

            }

            @Override
            public void onMessage(String msg) {

            }
        });

    }

    /**
     * Switches to the first entry of accountList through changeCurrentUser; with no entries only
     * currentSession is cleared, leaving UserSpManager and UserAccountManager2 untouched.
     */
    void switchToFirstOrClear() {
        if (accountList == null || accountList.isEmpty()) {
            currentSession = null;
            return;
        }

        UserInfo firstAccount = accountList.get(0);
        changeCurrentUser(firstAccount, null);
    }

    /**
     * Starts app init for the current account first, then for each other listed account, matched
     * by numeric id so the current one is not started twice; all listed ids then go to
     * removeStaleDatabasesDelayed.
     */
    private void initAccounts() {
        if (currentSession == null || currentSession.getUserInfo() == null) {
            return;
        }

        AppInitManager.getInstance().init(currentSession.getUserInfo().getUserId(), null);

        List<Long> userIds = new ArrayList<>();
        for (UserInfo userInfo : accountList) {
            userIds.add(userInfo.getUserId());
            if (userInfo.getUserId() == currentSession.getUserInfo().getUserId()) {
                continue;
            }
            AppInitManager.getInstance().init(userInfo.getUserId(), null);
        }

        DatabaseHelper.removeStaleDatabasesDelayed(userIds);

    }

    /**
     * Drops the account from accountList and sessions; sortedAccountList is not touched here and
     * is rebuilt by getSortedAccounts once its size differs from the session count. The callback
     * is called only when there are no sessions, reporting the id as synced.
     */
    void removeAccount(UserInfo userInfo, UserCallbacks.SyncCallback callback) {
        if (sessions == null || sessions.isEmpty()) {
            if(callback!=null) {
                callback.onSynced(userInfo.getUserId(), true);
            }
            return;
        }

        // With no list to scan, only the session entry is removed.
        if (accountList == null || accountList.isEmpty()) {
            sessions.remove(userInfo.getUserIdStr());
            return;
        }

        // List.remove relies on UserInfo equality; if it finds nothing, the loop below matches by
        // numeric id instead.
        boolean removed = accountList.remove(userInfo);
        if (removed) {
            sessions.remove(userInfo.getUserIdStr());
            return;
        }

        Iterator<UserInfo> iterator = accountList.iterator();
        while (iterator.hasNext()) {
            UserInfo userInfo1 = iterator.next();
            if (userInfo1.getUserId() == userInfo.getUserId()) {
                UserInfoManager manager = sessions.remove(userInfo1.getUserIdStr());
                if (manager != null) {
                    sessions.remove(userInfo.getUserIdStr());
                }
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Copies a saved user's data into the session of the same id, so the account list shows it.
     */
    public void cacheUserInfo(UserInfo userInfo) {
        UserInfoManager session = userInfo == null ? null : sessions.get(userInfo.getUserIdStr());
        // Skipped when userInfo is the session's own object; a null or unknown user changes
        // nothing.
        if (session != null && session.getUserInfo() != null && session.getUserInfo() != userInfo) {
            session.getUserInfo().convertContent(userInfo);
        }
    }

    /**
     * Only posts the event; sessions and lists are updated separately by cacheUserInfo.
     */
    public void notifyUserInfoUpdated(UserInfo userInfo) {
        AppEventPoster.postUserInfoUpdated(userInfo);
    }

    public void addOnBeforeChangeAccountListener(@NonNull UserCallbacks.NoArgCallback listener) {
        beforeChangeListeners.add(listener);
    }

    public void removeOnBeforeChangeAccountListener(@NonNull UserCallbacks.NoArgCallback listener) {
        beforeChangeListeners.remove(listener);
    }

    /**
     * The switch is posted to UserInfoManager2's handler, so it happens after this call returns.
     */
    @MainThread
    public void switchUser(long userId, UserCallbacks.UserFetchCallback callback) {
        switchUserOnHandler(String.valueOf(userId), callback);
    }

    @MainThread
    public void changeCurrentUser(UserInfo to, UserCallbacks.UserFetchCallback callback) {
        if (to == null) {
            if (callback != null) {
                callback.onError(new UserException("userInfo is null"));
            }
            return;
        }
        LogUtils.debug(TAG, "changeCurrentUser userId = " + to.getUserIdStr());
        UserInfoManager otherSession = findSession(to);
        if (otherSession == null) {
            LogUtils.error(TAG, "changeCurrentUser from userId = " + to.getUserIdStr() + " get userLiving error");
            if (callback != null) {
                callback.onError(new UserException("userLiving is null"));
            }
            return;
        }
        for (UserCallbacks.NoArgCallback listener : Utilities.getSnapshot(beforeChangeListeners)) {
            listener.execute();
        }
        if (currentSession != null) {
            currentSession.setCurrentAccount(false);
        }
        LogUtils.debug(TAG, "change user current user: " + to);
        currentSession = otherSession;
        currentSession.setCurrentAccount(true);
        UserSpManager.getInstance().switchAccount(to.getUserIdStr());
        UserAccountManager2.getInstance().setSession(currentSession);

        if (callback != null) callback.onFetched(to); // 此处的回调无法保证获取到用户完整信息

        AppEventPoster.postCurrentUserChanged(to.getUserId());
        // Once the profile arrives, app init for that user runs with the init hooks; refresh
        // errors and init failures are ignored.
        currentSession.refreshUserInfo(false, new UserCallbacks.UserFetchCallback() {
            @Override
            public void onFetched(UserInfo userInfo) {
                LogUtils.debug(TAG, "change user get userInfo : " + userInfo.toString() + " " + this);
                AppInitManager.getInstance().init(userInfo.getUserId(), new AppInitManager.InitListener() {
                    @Override
                    public void onInitSuccess() {
                        AppInitHooks.onInitStart(this);
                    }

                    @Override
                    public void onProgress(int step) {
                        AppInitHooks.onInitStep(this,step );
                    }

                    @Override
                    public void onAlreadyInit(){
                        AppInitHooks.onInitEnd(this);
                    }

                    @Override
                    public void onFailed(String reason) {
                    }

                    @Override
                    public void onReady() {

                    }

                    @Override
                    public void onMessage(String msg) {

                    }
                });
            }

            @Override
            public void onError(UserException error) {

            }
        });
    }

    @MainThread
    public void switchUserOnHandler(String userId, UserCallbacks.UserFetchCallback callback) {
        // The lookup happens when the handler runs, so a session removed in between produces the
        // not-found error.
        UserInfoManager2.getInstance().handler.post(() -> UserAccountManager.this.switchUserById(userId, callback));
    }


    /**
     * Picks the entry after the current one, wrapping to index 0 when the current is last or none
     * is flagged; e.g. with 3 accounts and the current at index 2, position becomes 3, out of
     * range, so index 0 is chosen. A single account returns with no dialog and no callback.
     */
    public void switchToNextAccount(boolean showLoading, UserCallbacks.UserFetchCallback callback) {
        if (accountList == null || accountList.isEmpty()) {
            callback.onError(new UserException("data error"));
            return;
        }

        if (accountList.size() <= 1) return;
        if (showLoading) PopTipUtils.showDefaultLoadingDialog();

        int position = -1;
        int size = accountList.size();
        for (int i = 0; i < size; i++) {
            UserInfo userInfo = accountList.get(i);
            if (userInfo.isCurrentAccount()) {
                position = i + 1;
            }
        }
        if (position < 0 || position >= size) {
            position = 0;
        }
        UserInfo to = accountList.get(position);
        changeCurrentUser(to, callback);
    }


    /**
     * Returns a fresh copy without re-sorting the display order.
     */
    public List<UserInfo> getAccounts() {
        return getSortedAccounts(false);
    }

    /**
     * Moves the current account, matched by numeric id, to the tail of the display copy only;
     * accountList order is unchanged. The break right after the removal avoids a
     * ConcurrentModificationException from the for-each iterator.
     */
    public void moveCurrentToEnd() {
        if (currentSession != null && sortedAccountList != null) {
            for (UserInfo userInfo : sortedAccountList) {
                if (userInfo.getUserId() == currentSession.getUserInfo().getUserId()) {
                    sortedAccountList.remove(userInfo);
                    break;
                }
            }
            sortedAccountList.add(sortedAccountList.size(), currentSession.getUserInfo());
        }
    }

    /**
     * Reports the focus status of every account with the current do-not-disturb state.
     */
    public void refreshReportFocusStatus() {

        if (sessions.isEmpty()) return;
        // The do-not-disturb state is read once and shared by every report.
        boolean sendWithState = UserInfoManager2.getInstance().isDoNotDisturbOn();
        Iterator<Map.Entry<String, UserInfoManager>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().reportFocusStatus(sendWithState, null);
        }

    }

    /**
     * Needs at least two sessions; once the flag is seen set, it stays cached, so later calls skip
     * UserSpManager and keep returning false.
     */
    public boolean isAccountSwitchAllowed() {
        int sessionCount = sessions.size();
        if (sessionCount <= 1) return false;
        if (!singleAccountLimited) {
            singleAccountLimited = UserSpManager.getInstance().hasSwitchAccountFlag();
        }
        return !singleAccountLimited;
    }

    public boolean containsUserId(long userId) {
        // Non-positive ids give false without a lookup.
        if (sessions == null || userId <= 0) return false;
        return sessions.containsKey(String.valueOf(userId));
    }

    public int getAccountCount() {
        return sessions == null ? 0 : sessions.size();
    }

    /**
     * With self false, accounts flagged current are left out and the size expects one such
     * account; e.g. 3 accounts give 2 ids, while a single account gives null rather than an empty
     * list. Null also comes back when accountList is null, or empty with self true.
     */
    public List<Long> getUserIds(boolean self) {
        if (accountList == null) return null;
        int supposeSize = accountList.size();
        supposeSize = self ? supposeSize : supposeSize - 1;
        if (supposeSize <= 0) return null;

        List<Long> ids = new ArrayList<>(supposeSize);
        for (UserInfo userInfo : accountList) {
            if (!self && userInfo.isCurrentAccount()) continue;
            ids.add(userInfo.getUserId());
        }

        return ids;
    }

    /**
     * Returns null before accountList exists. The cached copy is rebuilt from accountList whenever
     * its size differs from the session count, for example after a removal; forDisplay also
     * re-sorts it with the current account first. Each call returns a new list, so adding or
     * removing entries there leaves the cache alone, though the UserInfo objects are shared.
     */
    public List<UserInfo> getSortedAccounts(boolean forDisplay) {
        if (accountList == null) return null;

        if (sortedAccountList == null) {
            sortedAccountList = new ArrayList<>(5);
            sortedAccountList.addAll(accountList);
        }
        if (sortedAccountList.size() != getAccountCount()) {
            sortedAccountList.clear();
            sortedAccountList.addAll(accountList);
        }

        if (forDisplay) {
            sortAccountCopy();
        }

        List<UserInfo> duplicate = new ArrayList<>(sortedAccountList.size());
        duplicate.addAll(sortedAccountList);
        return duplicate;
    }

    UserInfoManager getCurrentSession() {
        return currentSession;
    }

    UserInfo getUserInfo(long userId) {
        return getUserInfoByKey(String.valueOf(userId));
    }

    /**
     * An unknown id gives null, but a session without user data gives a new empty UserInfo that is
     * not stored anywhere.
     */
    UserInfo getUserInfoByKey(String userId) {
        UserInfoManager session = getSession(userId);
        if (session == null) {
            return null;
        }
        UserInfo userInfo = session.getUserInfo();
        if (userInfo == null) {
            LogUtils.error(TAG, "getUserInfo from cache is null,create new");
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    UserInfoManager getSessionById(long userId) {
        return getSession(String.valueOf(userId));
    }

    UserInfoManager getSession(String userId) {
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        return sessions.get(userId);
    }


    /**
     * Runs once, through SingletonHolder: loads accounts, then registers the interruption-filter
     * receiver.
     */
    private UserAccountManager() {
        loadCurrentAccount();

        registerInterruptionReceiver();
    }

    private void registerInterruptionReceiver() {

        // ACTION_INTERRUPTION_FILTER_CHANGED exists from API 23, so older devices get no receiver
        // and no automatic focus re-report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        BroadcastReceiver interruptionFilterReceiver = new InterruptionFilterReceiver(this);
        IntentFilter interruptionFilter =
                new IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        ApplicationLoader.getContext().registerReceiver(interruptionFilterReceiver, interruptionFilter);


    }

    /**
     * On each filter change, re-reads the do-not-disturb state per session and reports focus
     * status for every account, not just the current one.
     */
    private static class InterruptionFilterReceiver extends BroadcastReceiver {
        private final UserAccountManager owner;

        public InterruptionFilterReceiver(UserAccountManager manager) {
            owner = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (owner == null || owner.sessions.isEmpty()) {
                return;
            }
            Iterator<Map.Entry<String, UserInfoManager>> iterator = owner.sessions.entrySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().getValue().reportFocusStatus(UserInfoManager2.getInstance().isDoNotDisturbOn(), null);
            }


        }
    }


    /**
     * Initialization-on-demand holder: the JVM builds the instance when getInstance first touches
     * this class, and class-init locking ensures it happens once.
     */
    private static class SingletonHolder {
        private static final UserAccountManager instance = new UserAccountManager();
    }
}
