/*
 * Provides base RxJava handling for Retrofit calls. The loading dialog is shown on subscribe and
 * dismissed on complete or error. On error it sorts failures into network-related or not, shows
 * the shared network-error display for most network failures, and then hands the error to the
 * onRequestError hook. onNext is left to subclasses.
 */
package com.im.common.network.retrofit;

import androidx.annotation.NonNull;

import com.zenlenix.rxjava.RxRuntimeException;
import com.zenlenix.utils.PopTipUtils;
import com.im.common.util.NetworkHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public abstract class BaseRetrofitObserver<T> implements Observer<T> {

    /**
     * Not set by the constructor, so it is false unless a caller sets it. It is passed to
     * showNetworkError.
     */
    public boolean showErrorToast;
    boolean showLoading;
    /**
     * Keeps the constructor's varargs for subclasses to read.
     */
    public Object[] extraArgs;

    public BaseRetrofitObserver(boolean showLoading, Object... extraData) {
        this.showLoading = showLoading;
        this.extraArgs = extraData;
    }

    public void dismissLoading() {
        if(showLoading) {
            PopTipUtils.dismissLoadingDialogAsync();
        }
    }

    /**
     * Empty by default. network is true for HttpException, ConnectException,
     * SocketTimeoutException and RxRuntimeException.
     */
    public void onRequestError(@NonNull Throwable e, boolean network) {}

    @Override
    public void onComplete() {
        if (showLoading) {
            PopTipUtils.dismissLoadingDialogAsync();
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        if (showLoading) {
            PopTipUtils.dismissLoadingDialogAsync();
        }
        boolean networkException = e instanceof HttpException || e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof RxRuntimeException;
        // RxRuntimeException counts as network for the hook but skips the shared display. For
        // example, a SocketTimeoutException gets both, RxRuntimeException gets only the flag, and
        // IllegalStateException gets neither.
        if(networkException && !(e instanceof RxRuntimeException)) {
            NetworkHelper.getInstance().showNetworkError(showErrorToast);
        }
        onRequestError(e, networkException);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        if (showLoading) {
            PopTipUtils.showDefaultLoadingDialog();
        }
    }

}
