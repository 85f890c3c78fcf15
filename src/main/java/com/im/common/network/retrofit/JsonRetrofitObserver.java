/*
 * Turns raw String responses into a typed result for subclasses. The JSON is parsed with Gson into
 * the class's generic type argument, and the result is posted to the main thread's handleResult. A
 * body holding both 401 and unauthorized instead fires a single unauthorized event on the
 * EventBus, guarded by BaseApplication's active state, and delivers no result. Any parse or
 * delivery failure is logged and handleResult receives null, so subclasses must accept null.
 */
package com.im.common.network.retrofit;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.user.uinfo.UserAccountManager2;
import com.util.GsonHelper;

import java.lang.reflect.ParameterizedType;

public abstract class JsonRetrofitObserver<T> extends BaseRetrofitObserver<String> {
    /**
     * Attached to the unauthorized event so subscribers know which account it concerns.
     */
    long userId;
    @Deprecated
    public JsonRetrofitObserver(boolean showLoading, Object... extraData) {
        super(showLoading, extraData);
        // Takes the current account's id at construction time, not when the response arrives.
        userId = UserAccountManager2.getInstance().getUserId4();
    }

    public JsonRetrofitObserver(long userId, boolean showLoading, Object... extraData) {
        super(showLoading, extraData);
        this.userId = userId;
    }

    private void postResult(final T result) {
        // handleResult runs later on the main thread, after onNext has already returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            deliver(result);
        });
    }
    private void deliver(T result) {
        JsonRetrofitObserver.this.handleResult(result);
    }


    @Override
    public void onNext(@NonNull String s) {
        // Plain substring checks on the whole body, so any body containing both strings anywhere
        // takes this branch.
        if (s.contains("401") && s.contains("unauthorized")) {
                try {
                    // If BaseApplication already reports active, this returns with no event and no
                    // result. Otherwise it sets active and posts once.
                    if (BaseApplication.isActive()) {
                        return;
                    }
                    BaseApplication.active = true;
                    EventBus.Event event = new EventBus.Event(userId);

                    // The millisecond prefix makes each topic distinct. The fixed target is the
                    // name used for the subscriber lookup.
                    event.topic = System.currentTimeMillis() + "base_unauth_event";
                    event.target = "base_unauth_event";
                    event.payload = "";
                    EventBus bus = EventBus.getInstance();
                    // With no subscriber for the target, the event is dropped and nothing else
                    // happens.
                    if (bus.hasSubscribers(event.target)) {
                        bus.post(event);
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                    try {
                        // Only reached if building or posting the event throws; then handleResult
                        // gets null.
                        postResult(null);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
        } else if (s.contains("1604") && s.contains("sign_expired")) {
            try {
                T result = parseResponse(s);
                postResult(result);
            } catch (Exception ex) {
                LogUtils.logException(ex);
                try {
                    postResult(null);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        } else {
            try {
                T result = parseResponse(s);
                postResult(result);
            } catch (Exception ex) {
                LogUtils.logException(ex);
                try {
                    postResult(null);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    public abstract void handleResult(T responseData);

    @Nullable
    protected T parseResponse(String s) {
        // Reads T from the direct superclass's type argument. For example, an anonymous class
        // extending JsonRetrofitObserver<User> yields User.class. A type variable, a parameterized
        // argument or an intermediate subclass makes the Class cast throw, and onNext turns that
        // into a null result.
        Class<T> responseType = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) GsonHelper.getInstance().fromJson(s, responseType);
    }

}
