/*
 * Runs an observable's subscription and disposal on a shared two-thread pool, and offers an
 * observer base class that passes on only emitted values.
 */
package com.zenlenix.rxjava;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RxSchedulers {

    /**
     * Shared by every subscribeInBackground call, so at most two tasks scheduled through it run at
     * once; the field is public and can be replaced.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(2);

    public static void subscribeInBackground(Observable rxObservable, Observer subscriber) {

        // Both subscribe and unsubscribe use schedulers over the same executor; no observeOn is
        // applied, so observer callbacks run on whichever thread emits.
        rxObservable.subscribeOn(Schedulers.from(executor)).unsubscribeOn(Schedulers.from(executor)).subscribe(subscriber);
    }

    /**
     * 只能对onNext进行观察
     */
    public static abstract class ValueObserver<T> implements Observer<T> {

        /**
         * Subscription, errors and completion are ignored, and these methods are final so
         * subclasses cannot react to them.
         */
        @Override
        public final void onSubscribe(Disposable d) {

        }

        @Override
        public final void onNext(T value) {

            onValue(value);
        }

        @Override
        public final void onError(Throwable e) {

        }

        @Override
        public final void onComplete() {

        }

        /**
         * 每次onNext时调用
         *
         * @param value 结果值
         */
        abstract public void onValue(T value);
    }


}
