/*
 * Sends protoo signaling requests and returns each response either as an Observable or by blocking
 * the calling worker thread. Every request goes through createRequestObservable, which wraps
 * Peer.request in an Observable. That Observable emits the response string or fails with a
 * ProtooException, and it can show a wait dialog over the current activity while subscribed. The
 * blocking path checks the connection first: when disconnected it returns a network-error string
 * instead of throwing. Public overloads build the JSON payload through RequestDataBuilder.
 */
package com.im.chat.call.socket;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.util.WaitDialog;
import com.lorrotor.utilities.BaseAndroidUtilities;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;
import org.protoojs.droid.Peer;
import org.protoojs.droid.ProtooException;

public class ProtooRequester extends Peer {
    private static final String logTag = "CALL_DEBUG_TAG_Protoo";
    private Handler handler;
    private boolean networkWarningShown;
    public ProtooRequester(@NonNull ProtooTransport mProtooTransport, @NonNull Peer.Listener mProtooListener) {
        super(mProtooTransport, mProtooListener);
    }
    /**
     * A rejection becomes onError with a ProtooException carrying the server code and message. A
     * resolution emits the response data once. Both are skipped when the subscriber has already
     * disposed.
     */
    private void sendRequest(String method, JSONObject data, ObservableEmitter<String> observer) throws Exception {
        request(method, data, new Peer.ClientRequestHandler() {
            @Override
            public void reject(long code, String errorMessage) {
                LogUtils.error(logTag, "request reject error = " + code + " reason = " + errorMessage);
                if (!observer.isDisposed()) {
                    observer.onError(new ProtooException(code, errorMessage));
                }
            }

            @Override
            public void resolve(String data) {
                if (!observer.isDisposed()) {
                    observer.onNext(data);
                }
            }
        });
    }
    /**
     * Fills waitDialog[0] only when loading was requested and the current activity exists and is
     * neither finishing nor destroyed.
     */
    private static void showLoadingDialog(boolean isShowLoading,final WaitDialog[] waitDialog) {
        if (isShowLoading && BaseActivity.instance != null && !BaseActivity.instance.isFinishing() && !BaseActivity.instance.isDestroyed()) {
            waitDialog[0] = WaitDialog.show(BaseActivity.instance);
        }
    }

    /**
     * Dialogs must be shown from the UI thread, while requests may be subscribed on a worker
     * thread.
     */
    private static void showLoadingDialogOnUiThread(boolean isShowLoading, final WaitDialog[] waitDialog,
                                 Disposable disposable) throws Exception {
        BaseAndroidUtilities.runOnUiThread(() -> ProtooRequester.showLoadingDialog(isShowLoading, waitDialog));
    }

    /**
     * Clears the slot after dismissing, so a second dismiss does nothing.
     */
    private static void dismissLoadingDialog(final WaitDialog[] waitDialog, boolean isShowLoading) {
        WaitDialog waitDialog1 = waitDialog[0];
        if (isShowLoading && waitDialog1 != null && waitDialog1.isShowing()) {
            waitDialog1.dismiss();
            waitDialog[0] = (null);
        }
    }

    private static void dismissLoadingDialogOnUiThread( final WaitDialog[] waitDialog, boolean isShowLoading) throws Exception {
        BaseAndroidUtilities.runOnUiThread(() -> ProtooRequester.dismissLoadingDialog(waitDialog, isShowLoading));
    }
    private void resetNetworkWarning() {
        networkWarningShown = (false);
    }

    private Observable<String> createRequestObservable(String method, @NonNull JSONObject data, boolean isShowLoading) {
        // The one-element array is the holder the subscribe and finally callbacks share: one
        // writes the dialog and the other reads it to dismiss it.
        final WaitDialog[] waitDialog = (new WaitDialog[1]);
        // doFinally runs on error, completion or disposal, including the disposal that follows
        // blockingFirst taking its first item, so the dialog is always scheduled for dismissal.
        return Observable.<String>create(observer -> sendRequest(method, data, observer))
                .doOnSubscribe(d -> showLoadingDialogOnUiThread(isShowLoading, waitDialog, d))
                .doFinally(()-> dismissLoadingDialogOnUiThread(waitDialog, isShowLoading));
    }
    @WorkerThread
    private String syncRequest(String method, @NonNull JSONObject data, boolean isShowLoading) throws ProtooException {
        // When mConnected is set but the connection is down, the network toast is shown once. The
        // flag then suppresses repeat toasts until the handler clears it.
        if (!isConnected()) {
            if (mConnected) {
                if (!networkWarningShown) {
                    networkWarningShown = (true);
                    PopTipUtils.showShortToastRes(R.string.network_is_not_available);
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    // After 10000 ms, 10 seconds, on the main looper, the flag resets and the next
                    // failed request may toast again.
                    handler.postDelayed(() -> resetNetworkWarning(), 10000);
                }
            }
            LogUtils.debug(logTag, "syncRequest connect false method = " + method + " isConnectSuccess = " + mConnected);
            // Callers get the localized net_err text as the return value, not an exception, so
            // they must handle it like a response string.
            return BaseApplication.getInstance().getResources().getString(R.string.net_err);
        }
        try {
            // blockingFirst waits for the first emitted response. If the error comes wrapped and
            // its cause is a ProtooException, that cause is rethrown as is. Any other failure
            // becomes code -1 with the throwable's message.
            return createRequestObservable(method, data, isShowLoading)
                    .blockingFirst();
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
            // 如果异常抛出的原因是ProtooException，抛出这个原因异常，否则直接new ProtooException(-1, e.getMessage())
            if (e.getCause() instanceof ProtooException) {
                throw (ProtooException) e.getCause();
            }
            throw new ProtooException(-1L, e.getMessage());
        }
    }

    /**
     * 请求数据构建器
     */
    public interface RequestDataBuilder {
        /**
         * Callers fill the given empty JSONObject in place, and it becomes the request payload.
         */
        void configure(JSONObject data);
    }

    /**
     * The Observable variants never show the loading dialog.
     */
    public Observable<String> requestObservable(String method) {
        return createRequestObservable(method, new JSONObject(), false);
    }
    public Observable<String> requestObservable(String method, @NonNull RequestDataBuilder dataBuilder) {
        JSONObject data = (new JSONObject());
        dataBuilder.configure(data);
        return createRequestObservable(method, data, false);
    }

    @WorkerThread
    public String syncRequest(String method) throws ProtooException {
        return syncRequest(method, new JSONObject(), false);
    }

    @WorkerThread
    public String syncRequest(String method, @NonNull RequestDataBuilder dataBuilder) throws ProtooException {
        JSONObject data = (new JSONObject());
        dataBuilder.configure(data);
        return syncRequest(method, data, false);
    }

    @WorkerThread
    public String syncRequest(String method, @NonNull RequestDataBuilder dataBuilder, boolean isShowLoading)
            throws ProtooException {
        JSONObject data = (new JSONObject());
        dataBuilder.configure(data);
        return syncRequest(method, data, isShowLoading);
    }
}
