package com.im.setting.laboratory;

import android.content.Context;
import android.os.Build;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager;

import im.feature.Feature;
import im.feature.ListFeaturesResp;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one instance per user id in a static map. initialize starts loading and syncing, and
 * destroy removes the instance and shuts it down.
 */
public class UserFeatures {
    private static final String TAG = "h";
    private FeatureManager manager;
    private static final ConcurrentHashMap<Long, UserFeatures> instances = new ConcurrentHashMap<>();

    public  final long userId;

    public UserFeatures(long userId) {
        this.userId = userId;
        this.manager = new FeatureManager(userId);
    }

    public static UserFeatures current() {
        return forUser(CurrentUser.getUserId());
    }

    /**
     * Returns the instance of {@link UserFeatures} for the specified user id,
     * creating it on the first request.
     *
     * @param id user's id
     * @return the corresponding instance.
     */
    public static UserFeatures forUser(long id) {
        // The lock-free lookup covers the common case. The second lookup inside synchronized makes
        // concurrent first calls share one instance.
        UserFeatures instance = instances.get(id);
        if (instance == null) {
            synchronized (instances) {
                instance = instances.get(id);
                if (instance == null) {
                    instance = new UserFeatures(id);
                    instances.put(id, instance);
                }
            }
        }
        return instance;
    }


    private void init() {
        LogUtils.debug(TAG, "init this");
        this.manager.init();
    }

    /**
     * True if any id from getUserIds(true) has state 1. Ids never requested before get a new
     * instance that has not been initialized.
     */
    public static boolean isEnabledForAnyUser(Feature feature) {
        List<Long> ids = UserAccountManager.getInstance().getUserIds(true);
        if (ids != null && !ids.isEmpty()) {
            for (long id : ids) {
                if (forUser(id).isEnabled(feature)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void shutdown() {
        this.manager.clearPrefs();
        this.manager.stop();
        // After shutdown, calls through a retained reference throw NullPointerException.
        this.manager = null;
    }

    /**
     * Initializes the {@link UserFeatures} instance for specified user.
     *
     * @param userId the corresponding user id.
     */
    public static void initialize(long userId) {
        UserFeatures uf = forUser(userId);
        uf.init();
    }

    /**
     * Removes the {@link UserFeatures} instance for specified user and shuts it down.
     *
     * @param userId the corresponding user id.
     */
    public static void destroy(long userId) {
        // The instance is removed from the map first, so a later forUser creates a fresh instance.
        UserFeatures uf = instances.remove(userId);
        if (uf != null) {
            uf.shutdown();
        }
    }

    public void deletePrefs() {
        // deleteSharedPreferences exists from API 24. Older versions only clear the file's
        // contents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BaseApplication.getInstance().deleteSharedPreferences("feature");
        } else {
            BaseApplication.getInstance().getSharedPreferences("feature", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public void fetchIfNeeded() {
        this.manager.fetchIfNeeded();
    }

    public List<FeatureEntry> getFeatures() {
        return this.manager.getFeatures();
    }

    public boolean isEnabled(Feature feature) {
        return this.manager.isFeatureEnabled(feature.getNumber());
    }

    /**
     * Sets the given feature to state 1 and stores it.
     *
     * @param featureId a flag value of feature id.
     * @return true when the feature was found, false otherwise.
     */
    public boolean enable(int featureId) {
        return this.manager.enableFeature(featureId);
    }
    

    void mergeServerFeatures(List<ListFeaturesResp.Feature> serverFeatures) {
        this.manager.mergeServerFeatures(serverFeatures);
    }

    void setFeatureState(final FeatureEntry entry, int featureState) {
        this.manager.setFeatureState(entry, featureState);
    }
}
