/*
 * Adapts an RxJava Observer so callers handle each outcome in one onResult method, optionally
 * showing a loading dialog from subscription until completion or error. onNext reports code 200
 * with the value; onError reports 1000 with a null result and the throwable; onComplete only
 * dismisses the dialog and never calls onResult.
 */
package com.zenlenix.rxjava;

import com.zenlenix.utils.PopTipUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 带有loading提示的订阅
 */
public abstract class LoadingObserver<T> implements Observer<T> {

    /**
     * Set by the constructor; when false no dialog is shown or dismissed.
     */
    boolean loading = false;

    public LoadingObserver(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onComplete() {

        if (loading)
            PopTipUtils.dismissLoadingDialogAsync();

    }

    @Override
    public void onError(Throwable e) {

        if (loading)
            PopTipUtils.dismissLoadingDialogAsync();

        onResult(1000, null, e);

    }

    @Override
    public void onNext(T value) {

        onResult(200, value, null);

    }

    @Override
    public void onSubscribe(Disposable d) {

        if (loading) {

            PopTipUtils.showDefaultLoadingDialog();
        }

    }

    /**
     * 接口返回结果
     *
     * @param code        200成功，其它失败
     * @param result      返回的结果
     * @param error_throw 错误信息
     */
    public abstract void onResult(int code, T result, Throwable error_throw);

}
