/*
 * Keeps one user's list of feature entries and their states, seeded from stored per-user states
 * and corrected by the server. init() loads an entry for each Feature value, requests the server
 * list and subscribes to feature-update notifications; the reply goes through mergeServerFeatures
 * and each notification through updateFeatureState. Every state change passes through
 * applyFeatureState, which stores the state via UserSpManager, and list changes end with
 * sortFeatures. Updates from the network, notifications and callers take the reentrant lock, so
 * locked methods can call each other.
 */
package com.im.setting.laboratory;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.ktx.EventCompat;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.user.uinfo.UserSpManager;

import im.feature.Feature;
import im.feature.ListFeaturesResp;
import im.notif.FeatureUpdatedNotif;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class FeatureManager {
    private static final String PREFS_NAME = "feature";
    private static final boolean ENABLED_FLAG = true;

    /**
     * Null until loadFeatures runs; emptied, not nulled, when the server lists no features.
     */
    private List<FeatureEntry> features;
    private final String tag;
    private final long userId;
    private SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();
    /**
     * Set true only by a successful list reply and false on error or exception; fetchIfNeeded
     * skips the request while it is true.
     */
    private boolean serverSynced;

    FeatureManager(long userId) {
        this.userId = userId;
        this.tag = "BF109_" + UserFeatures.class.getSimpleName() + "[" + userId + "]";
    }

    /**
     * The user id is the config group and the feature id the key, both as strings, so the state
     * survives restarts and is read back by queryFeatureState.
     */
    private void saveFeatureState(int featureId, int state) {
        UserSpManager.getInstance().setConfigInt(String.valueOf(userId), String.valueOf(featureId), state);
    }

    private void fetchFeatureList() {
        LogUtils.debug(tag, "start getFeatureList userId = " + userId);
        ReqManager.getInstance(userId).listFeatures(new TcpReqObserver<ListFeaturesResp>(false) {

            @Override
            public ListFeaturesResp parseFromPB(Packet pb) {
                ListFeaturesResp resp = null;
                try {
                    // On a parse failure the exception is logged and null is returned instead of
                    // throwing.
                    resp = ListFeaturesResp.parseFrom(pb.getContent());
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }
                return resp;
            }

            @Override
            public void onSuccess(ListFeaturesResp resp) {
                // Marked synced before the merge runs.
                serverSynced = true;
                mergeServerFeatures(resp.getFeaturesList());
            }

            @Override
            public void onError(int code, Packet response) {
                super.onError(code, response);
                serverSynced = false;
                LogUtils.error(tag, "getFeatureList onError code=" + code);
            }

            @Override
            public void onException(Throwable e, boolean finished) {
                serverSynced = false;
                LogUtils.error(tag, "getFeatureList onException:" + e.getMessage());
            }
        });
    }

    /**
     * Lazily opens the shared "feature" preferences file; only clearPrefs uses it, since states
     * are written through UserSpManager.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Rebuilds the list from scratch, one entry per Feature value. No entry for that id exists yet
     * in the new list, so the state queryFeatureState returns comes from storage. An entry that
     * fails to build is logged and left out, so the list can be shorter than Feature.values().
     */
    private void loadFeatures() {
        features = new ArrayList<>();
        for (Feature feature : Feature.values()) {
            FeatureEntry entry;
            try {
                entry = new FeatureEntry(feature.getNumber(), queryFeatureState(feature.getNumber()));
                features.add(entry);
            } catch (Exception e) {
                LogUtils.error("BF109", "failed to create feature info for " + feature + ", " + e.getMessage());
            }
        }
        this.sortFeatures();
    }

    private void updateFeatureState(int featureId, int featureState) {
        lock.lock();
        try {
            // Loads lazily so a notification arriving before the list exists still has entries to
            // update; if loading yields nothing the update is dropped.
            if (features == null || features.isEmpty()) {
                this.loadFeatures();
            }

            if (features == null || features.isEmpty()) {
                return;
            }

            // Every entry with a matching id is updated and stored; an unknown id changes nothing
            // but the list is still re-sorted.
            for (FeatureEntry entry : features) {
                if (entry.getFeatureId() == featureId) {
                    entry.setState(featureState);
                    applyFeatureState(entry, featureState);
                }
            }

            this.sortFeatures();
        } catch (Exception e) {
            //ignore
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the state of the local entry if it is above 0, otherwise the stored state (default 0).
     */
    private int queryFeatureState(int featureId) {
        // The lock is reentrant, so loadFeatures can call this while updateFeatureState or
        // mergeServerFeatures already holds it.
        lock.lock();
        try {
            if (features != null && features.size() > 0) {
                for (FeatureEntry entry : features) {
                    if (entry != null && entry.getFeatureId() == featureId && entry.getState() > 0) {
                        return entry.getState();
                    }
                }
            }
        } catch (Exception ignored) {
            //ignore
        } finally {
            lock.unlock();
        }

        // Reached when no entry has a positive state for the id, including when the list is not
        // loaded; a missing key gives 0.
        return UserSpManager.getInstance().getConfigInt(String.valueOf(userId), String.valueOf(featureId), 0);
    }

    private void registerObserver() {
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // Events for other users are ignored; the user id is carried in the event's delay
                // field.
                if (userId != event.delay) {
                    return;
                }
                String eventType = String.valueOf(event.target);
                Object payload = event.payload;
                if (!(payload instanceof Packet)) {
                    LogUtils.error(tag, "event.eventType not MsgProtocol");
                    return;
                }
                Packet protocol = (Packet) payload;

                if (eventType.startsWith("TCP_NTF_RS_")) {
                    // The prefix "TCP_NTF_RS_" is 11 characters, so "TCP_NTF_RS_94" yields "94",
                    // parsed to 94, the only type handled below.
                    String type = eventType.substring(11);
                    if (TextUtils.isEmpty(type)) {
                        LogUtils.error(tag, "onEvent error eventType == null");
                    } else {
                        int iType = Integer.parseInt(type);
                        LogUtils.debug(tag, "FEATURE_UPDATED_VALUE receiver notify type = " + iType);
                        if (iType == 94) {
                            try {
                                FeatureUpdatedNotif content = FeatureUpdatedNotif.parseFrom(protocol.getContent());
                                // The state is applied and stored before either event is sent, so
                                // listeners read the new value.
                                FeatureManager.this.updateFeatureState(content.getFeatureId(), content.getStateValue());

                                EventCompat.postEvent("ANY_FEATURE_ENABLE_STATE_UPDATED", content.getFeatureId());
                                EventCompat.dispatchEvent(userId, "FEATURE_ENABLE_STATE_UPDATED", content.getFeatureId());

                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                }

            }

            @Override
            public void onObserverException(String eventType) {

            }
        };

        // The key combines a fixed name with the user id, so each user's manager has its own
        // subscription and unregisterObserver removes exactly that one.
        String uniqueKey = EventBus.makeKey(UserFeatures.class, "registerEventObserver") + userId;
        EventBus.getInstance().subscribe("TCP_NTF_RS_94", uniqueKey, true, eventCallback);
    }

    // Sorts the entries and moves those in state 1 or 2 to the front.
    private void sortFeatures() {
        if (features == null || features.isEmpty()) {
            return;
        }

        try {
            // Sorts by FeatureEntry's natural order, then moves entries in state 1 or 2 to the
            // front in their sorted order; e.g. ids 1 to 4 with states 0, 2, 0, 1 end up ordered
            // 2, 4, 1, 3.
            Collections.sort(features);
            List<FeatureEntry> open = new ArrayList<>();

            for (FeatureEntry entry : features) {
                if (entry.getState() == 1
                        || entry.getState() == 2) {
                    open.add(entry);
                }
            }

            features.removeAll(open);

            features.addAll(0, open);
        } catch (Exception e) {
            //ignore
        }
    }

    private void unregisterObserver() {
        String uniqueKey = EventBus.makeKey(UserFeatures.class, "registerEventObserver") + userId;
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_94", uniqueKey);
    }

    private void applyFeatureState(final FeatureEntry entry, int featureState) {
        entry.setState(featureState);
        saveFeatureState(entry.getFeatureId(), featureState);
        // Feature id 4 also sends ARCHIVE_COUNT_CHANGE for this user once its state is stored.
        if (entry.getFeatureId() == 4) {
            EventActionManager.sendEvent(new EventActionManager.Event(userId, "ARCHIVE_COUNT_CHANGE"));
        }
    }

    /**
     * Clears the whole shared "feature" file, which is not keyed by user, and leaves the states
     * stored through UserSpManager untouched.
     */
    public void clearPrefs() {
        prefs().edit().clear().apply();
    }

    void fetchIfNeeded() {
        if (serverSynced) {
            return;
        }
        this.fetchFeatureList();
    }

    /**
     * Returns the live list, not a copy: null before the first load, and reordered or cleared in
     * place by later merges and updates.
     */
    public List<FeatureEntry> getFeatures() {
        return features;
    }

    /**
     * Loading first gives the list its stored states before the server reply is merged into it;
     * the subscription is made last.
     */
    void init() {
        LogUtils.debug(tag, "init this");
        this.loadFeatures();

        this.fetchFeatureList();

        this.registerObserver();
    }

    /**
     * Only state 1 counts as enabled; state 2 is moved to the front by sortFeatures but gives
     * false here.
     */
    boolean isFeatureEnabled(int featureId) {
        int state = queryFeatureState(featureId);
        if (state == 1) {
            return true;
        }
        return false;
    }

    void stop() {
        unregisterObserver();
    }

    /**
     * Holds the lock while loading and iterating. It returns right after setFeatureState, which
     * re-sorts the list being iterated, so iteration never continues over the changed list.
     */
    public boolean enableFeature(int featureId) {
        lock.lock();
        try {
            if (features == null || features.isEmpty()) {
                loadFeatures();
            }


            // An id not in the list returns false without storing anything.
            for (FeatureEntry entry : features) {
                if (entry.getFeatureId() == featureId) {
                    entry.setState(1);
                    setFeatureState(entry, 1);
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }


    // Applies the server's states to the local entries; entries the server does not list get state 0.
    void mergeServerFeatures(List<ListFeaturesResp.Feature> serverFeatures) {
        lock.lock();
        try {
            LogUtils.debug(tag, "start mergeServerFeature serverOpenFeatures = " + (serverFeatures != null ? serverFeatures.size() : 0) + " userId=" + userId);
            if (serverFeatures != null && !serverFeatures.isEmpty()) {
                if (features == null || features.isEmpty()) {
                    loadFeatures();
                }
            }

            if (features == null || features.isEmpty()) {
                return;
            }

            // An empty or null server list stores 0 for every entry, then empties the list; the
            // next updateFeatureState or enableFeature reloads it, now reading those zeros.
            if (serverFeatures == null || serverFeatures.isEmpty()) {
                for (FeatureEntry fe : features) {
                    applyFeatureState(fe, 0);
                }

                features.clear();

                return;
            }

            LogUtils.debug(tag, "real start mergeServerFeature");

            // Each local entry is compared with every server entry; a differing state is applied
            // and stored, an equal one is left alone. E.g. local 1 and server 1 writes nothing,
            // local 0 and server 2 stores 2.
            for (FeatureEntry localEntry : this.features) {
                boolean needCloseLocalOpen = true;
                for (ListFeaturesResp.Feature serverFeature : serverFeatures) {
                    if (serverFeature.getFeatureId() == localEntry.getFeatureId()) {
                        if (serverFeature.getStateValue() != localEntry.getState()) {
                            applyFeatureState(localEntry, serverFeature.getStateValue());
                        }
                        needCloseLocalOpen = false;
                    }
                }
                if (needCloseLocalOpen) {
                    applyFeatureState(localEntry, 0);
                }
            }

            this.sortFeatures();
        } catch (Exception e) {
            //ignore
        } finally {
            lock.unlock();
        }
    }

    /**
     * Applies and re-sorts under the lock; an exception is caught and ignored, leaving the entry
     * as far as the update got.
     */
    void setFeatureState(final FeatureEntry entry, int featureState) {
        lock.lock();
        try {
            applyFeatureState(entry, featureState);

            this.sortFeatures();
        } catch (Exception e) {
            //ignore
        } finally {
            lock.unlock();
        }
    }
}
