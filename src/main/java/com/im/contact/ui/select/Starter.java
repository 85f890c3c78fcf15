/*
 * Launches the contact select activity and routes its result back. Without an interrupter the
 * intent carries no receiver id, so the select page posts the result as a global high-priority
 * event and closes itself. With an interrupter, an InterrupterReceiver is registered on the
 * launching activity and its hashCode travels as receiverId; the select page broadcasts confirm
 * and destroyed actions tagged with that id, and the receiver answers with a finish broadcast that
 * the select page's FinishSelfReceiver uses to close it. Both receivers unregister themselves by
 * watching their host's lifecycle.
 */
package com.im.contact.ui.select;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.contact.model.IContact;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 联系人选择页面启动器
 */
class Starter {

    /**
     * Intent extra keys shared by the launching side and the select activity's side.
     */
    private static final String OPTION_KEY = "option";
    private static final String DATA_KEY = "dat";
    private static final String RECEIVER_ID_KEY = "receiverId";

    /**
     * Local broadcast actions: confirm and destroyed go to the launcher's receiver, finish goes
     * back to the select activity.
     */
    private static final String CONTACTS_CONFIRM_ACTION = "contactsConfirm";
    private static final String FINISH_SELECT_ACTION = "finishSelect";
    private static final String SELECT_DESTROYED_ACTION = "selectDestroyed";

    private static final String LOG_TAG = "BF109_" + SelectInterrupter.class.getSimpleName();

    static void notifySelectDestroyed(ContactSelectActivity activity) {
        // Only sent when launched with an interrupter; the receiver id tag lets the matching
        // InterrupterReceiver call onDestroy.
        if (hasNoReceiver(activity)) return;
        Intent intent = new Intent(SELECT_DESTROYED_ACTION);
        intent.putExtra(RECEIVER_ID_KEY, activity.getIntent().getIntExtra(RECEIVER_ID_KEY, -1));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    static void sendSelectResult(List<? extends IContact> contacts, ContactSelectActivity activity) {
        if (hasNoReceiver(activity)) {
            // No receiver: the result goes out as a high-priority global event tagged with the
            // option's eventExtraIdentifyCode, and the page closes at once.
            String topic = EventBus.makeKey(ContactSelectActivity.class, "CTT-SLT-RESULT");
            EventBus.Event event = new EventBus.Event(UserAccountManager2.getInstance().getUserId4());
            event.topic = topic;
            event.target = "CTT-SLT-RESULT";
            event.payload = contacts;
            event.ref = getSelectOption(activity).eventExtraIdentifyCode;
            EventBus.getInstance().postHighPriority(event);
            activity.onBackPressed();
        } else {
            int receiverId = activity.getIntent().getIntExtra(RECEIVER_ID_KEY, -1);
            Intent intent = new Intent();
            // Copied into an ArrayList, which is Serializable, so the list can travel as an extra;
            // the page stays open until the finish broadcast arrives.
            intent.putExtra(DATA_KEY, new ArrayList<>(contacts));
            intent.putExtra(RECEIVER_ID_KEY, receiverId);
            intent.setAction(CONTACTS_CONFIRM_ACTION);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    static SelectOption getSelectOption(ContactSelectActivity activity) {
        return (SelectOption) activity.getIntent().getSerializableExtra(OPTION_KEY);
    }

    private static boolean hasNoReceiver(ContactSelectActivity activity) {
        // -1 is the default seen when launch got no interrupter and so put no receiverId.
        return activity.getIntent().getIntExtra(RECEIVER_ID_KEY, -1) == -1;
    }

    static void registerFinishReceiver(ContactSelectActivity activity) {
        // 是无接收器发出的请求, 选择结果会以事件方式发布到全局
        if (hasNoReceiver(activity)) return;

        // Registered on the select activity and removed on its ON_DESTROY by the default
        // shouldUnregister.
        AutoUnregisterLocalReceiver finishReceiver = new FinishSelfReceiver(activity);
        finishReceiver.register(activity, new IntentFilter(FINISH_SELECT_ACTION));
    }

    /**
     * 启动一个联系人选择界面, interrupter不为空的情况下, 该结果将不以事件方式发布到全局, 而是通过拦截器返回
     */
    static void launch(Context context, SelectOption option, @Nullable SelectInterrupter interrupter) {
        Intent intent = new Intent();
        intent.putExtra(OPTION_KEY, option);
        intent.setClass(context, ContactSelectActivity.class);
        // interrupter为null时, intent中的receiverId为默认的-1, 选择结果将以事件方式发布到全局

        if (interrupter != null) {
            // Passing an interrupter requires context to be a ComponentActivity; any other context
            // throws ClassCastException here.
            ComponentActivity activity = (ComponentActivity) context;

            IntentFilter filter = new IntentFilter(CONTACTS_CONFIRM_ACTION);
            filter.addAction(SELECT_DESTROYED_ACTION);
            AutoUnregisterLocalReceiver selectReceiver = new InterrupterReceiver(interrupter);
            selectReceiver.register(activity, filter);
            // The receiver's hashCode is the id that ties every later broadcast to this one
            // launch.
            intent.putExtra(RECEIVER_ID_KEY, selectReceiver.hashCode());
        }
        context.startActivity(intent);
    }

    private static class FinishSelfReceiver extends AutoUnregisterLocalReceiver {

        private Activity activity;

        public FinishSelfReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Local broadcasts reach every receiver registered for the action, so ids from other
            // launches are ignored.
            if (intent.getIntExtra(RECEIVER_ID_KEY, -1) != activity.getIntent().getIntExtra(RECEIVER_ID_KEY, -1))
                return;

            if (TextUtils.equals(action, FINISH_SELECT_ACTION)) {
                activity.onBackPressed();
                // Drops the activity reference after closing it.
                activity = null;
            }
        }
    }

    private static class InterrupterReceiver extends AutoUnregisterLocalReceiver {

        private SelectInterrupter listener;
        private int resumeCount;
        /**
         * Kept from the confirm broadcast so onContactsResult can hand them to onSelected.
         */
        private List<IContact> contacts;

        InterrupterReceiver(SelectInterrupter listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(RECEIVER_ID_KEY, -1) != hashCode())
                return;

            String action = intent.getAction();
            if (TextUtils.equals(action, CONTACTS_CONFIRM_ACTION)) {
                contacts = (List<IContact>) intent.getSerializableExtra(DATA_KEY);
                InterrupterReceiver receiver = this;
                // The interrupter decides in its own time; its callback later runs
                // onContactsResult.
                listener.intercept(BaseActivity.instance, contacts, result -> receiver.onContactsResult(result));
            } else if (TextUtils.equals(action, SELECT_DESTROYED_ACTION)) {
                listener.onDestroy();
            }
        }

        private void onContactsResult(Boolean result) {
            // onSelected runs only for an exact true and while the listener is still registered;
            // null or false skips it.
            if (Objects.equals(result, true) && listener != null) {
                listener.onSelected(contacts);
            }

            // The finish broadcast is sent whatever the result, so the select page closes either
            // way.
            Intent intent = new Intent();
            intent.setAction(FINISH_SELECT_ACTION);
            intent.putExtra(RECEIVER_ID_KEY, this.hashCode());
            LocalBroadcastManager.getInstance(BaseActivity.instance).sendBroadcast(intent);
        }

        @Override
        protected void onUnregister() {
            // Cleared after onDestroy so a late callback in onContactsResult skips onSelected.
            listener.onDestroy();
            listener = null;
        }

        @Override
        protected boolean shouldUnregister(Lifecycle.Event event) {
            // Registering from a resumed activity makes addObserver replay ON_RESUME, counting 1;
            // the next resume, such as returning from the select page, counts 2 and unregisters.
            if (event == Lifecycle.Event.ON_RESUME) {
                resumeCount++;
            }

            // 宿主页面第二次 RESUME 或销毁时注销
            if (resumeCount > 1 || super.shouldUnregister(event)) {
                return true;
            }
            return false;
        }
    }

    private static abstract class AutoUnregisterLocalReceiver extends BroadcastReceiver implements LifecycleEventObserver {

        /**
         * Observes the host lifecycle and listens for local broadcasts on the same activity, so
         * both are undone together in onStateChanged.
         */
        void register(ComponentActivity activity, IntentFilter filter) {
            activity.getLifecycle().addObserver(this);
            LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
            LogUtils.debug(LOG_TAG, getClass().getSimpleName() + "[@" + hashCode() + "]" + " register at " + activity.getClass().getSimpleName());
        }

        protected void onUnregister() {
        }

        protected boolean shouldUnregister(Lifecycle.Event event) {
            return event == Lifecycle.Event.ON_DESTROY;
        }

        @Override
        public final void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (shouldUnregister(event)) {
                onUnregister();
                source.getLifecycle().removeObserver(this);
                // The cast holds because register only accepts a ComponentActivity as the
                // lifecycle source.
                LocalBroadcastManager.getInstance((Context) source).unregisterReceiver(this);
                LogUtils.debug(LOG_TAG, getClass().getSimpleName() + "[@" + hashCode() + "]" + " unregister at " + source.getClass().getSimpleName());
            }
        }

    }

}
