/*
 * Callback interfaces taking zero to four arguments, plus static helpers that run a callback
 * inline, through ApplicationUtil.runOnMain, or on a new TaskRunner.ThreadTask. Every public
 * helper ignores a null callback. The call methods always run inline, the post methods choose
 * between runOnMain and inline, and only the dispatch methods offer the background option. The
 * Context callback classes carry a target object that they pass to their abstract method along
 * with the callback arguments.
 */
package com.zenlenix;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;

public class CallbackUtils {

    public interface VoidCallback {
        void run2();

        /**
         * Forwards to run2, so implementers only write run2.
         */
        default void call() {
            run2();
        }
    }

    public interface Callback2<T> {
        void onCallBack(T input);
    }

    public interface BiCallback<T, K> {
        void accept(T input1, K input2);
    }

    public interface TriConsumer<T, K, M> {
        void accept(T input1, K input2, M input3);
    }

    public interface QuadConsumer<T, K, M, N> {
        void accept(T input1, K input2, M input3, N input4);
    }

    public interface PairCallback<T, V> {
        void onResult2(T firstArg, V secondArg);
        void onError(int errorCode, String errorMessage);
    }

    public interface ResultCallback<T> {
        void onResult(T result);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Like ResultCallback, but errors carry only a numeric code.
     */
    public interface CodeResultCallback<T> {
        void onResult(T result);
        void onError(int errorCode);
    }

    /**
     * These private invokers give the main-thread lambdas one method to call. They do not check
     * for null, so callers check first, as the public helpers do.
     */
    private static void invokeVoid(VoidCallback callback) {
        callback.run2();
    }

    private static <T> void invokeCallback(Callback2<T> callback, T arg) {
        callback.onCallBack(arg);
    }

    private static <T, K> void invokeBiCallback(BiCallback<T, K> callback, T arg1, K arg2) {
        callback.accept(arg1, arg2);
    }

    private static <T, K, M> void invokeTriCallback(TriConsumer<T, K, M> callback, T arg1, K arg2, M arg3) {
        callback.accept(arg1, arg2, arg3);
    }

    private static <T, K, M, N> void invokeQuadCallback(QuadConsumer<T, K, M, N> callback, T arg1, K arg2, M arg3, N arg4) {
        callback.accept(arg1, arg2, arg3, arg4);
    }

    /**
     * Runs the callback inline on the calling thread; a null callback is a no-op.
     */
    public static <T> void call(Callback2<T> callback, T arg) {
        dispatch(false, false, callback, arg);
    }

    public static <T, K> void call(BiCallback<T, K> callback, T arg1, K arg2) {
        callBi(callback, arg1, arg2);
    }

    public static <T, K, M> void call(TriConsumer<T, K, M> callback, T arg1, K arg2, M arg3) {
        callTri(callback, arg1, arg2, arg3);
    }

    public static <T, K, M, N> void call(QuadConsumer<T, K, M, N> callback, T arg1, K arg2, M arg3, N arg4) {
        callQuad(callback, arg1, arg2, arg3, arg4);
    }

    public static void call(VoidCallback callback) {
        callVoid(callback);
    }

    public static <T, K> void callBi(BiCallback<T, K> callback, T arg1, K arg2) {
        dispatchBi(false, false, callback, arg1, arg2);
    }

    public static <T, K, M> void callTri(TriConsumer<T, K, M> callback, T arg1, K arg2, M arg3) {
        if (callback != null) {
            callback.accept(arg1, arg2, arg3);
        }
    }

    public static <T, K, M, N> void callQuad(QuadConsumer<T, K, M, N> callback, T arg1, K arg2, M arg3, N arg4) {
        if (callback != null) {
            callback.accept(arg1, arg2, arg3, arg4);
        }
    }

    public static void callVoid(VoidCallback callback) {
        dispatchVoid(false, false, callback);
    }

    /**
     * Example: postCallback(true, cb, 5) becomes dispatch(true, false, cb, 5), which hands
     * invokeCallback(cb, 5) to runOnMain; with false, cb.onCallBack(5) runs on the caller's
     * thread.
     */
    public static <T> void postCallback(boolean isMainThread, Callback2<T> callback, T arg) {
        dispatch(isMainThread, false, callback, arg);
    }

    public static <T, K> void postBi(boolean isMainThread, BiCallback<T, K> callback, T arg1, K arg2) {
        dispatchBi(isMainThread, false, callback, arg1, arg2);
    }

    /**
     * The Tri and Quad variants write out the same two branches instead of going through a
     * dispatch method, so they have no background option.
     */
    public static <T, K, M> void postTri(boolean isMainThread, TriConsumer<T, K, M> callback, T arg1, K arg2, M arg3) {
        if (callback != null) {
            if (isMainThread) {
                ApplicationUtil.runOnMain(() -> invokeTriCallback(callback, arg1, arg2, arg3));
            } else {
                callback.accept(arg1, arg2, arg3);
            }
        }
    }

    public static <T, K, M, N> void postQuad(boolean isMainThread, QuadConsumer<T, K, M, N> callback, T arg1, K arg2, M arg3, N arg4) {
        if (callback != null) {
            if (isMainThread) {
                ApplicationUtil.runOnMain(() -> invokeQuadCallback(callback, arg1, arg2, arg3, arg4));
            } else {
                callback.accept(arg1, arg2, arg3, arg4);
            }
        }
    }

    public static void postVoid(boolean isMainThread, VoidCallback callback) {
        dispatchVoid(isMainThread, false, callback);
    }

    /**
     * isMainThread is checked first, so passing true for both flags uses runOnMain and never
     * starts a thread. With only isBackground true, each call starts a new ThreadTask, and the
     * callback runs on that thread concurrently with the caller.
     */
    public static <T> void dispatch(boolean isMainThread, boolean isBackground, Callback2<T> callback, T arg) {
        if (callback != null) {
            if (isMainThread) {
                ApplicationUtil.runOnMain(() -> invokeCallback(callback, arg));
            } else if (isBackground) {
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        callback.onCallBack(arg);
                    }
                }.start();
            } else {
                callback.onCallBack(arg);
            }
        }
    }

    /**
     * Same branch order as dispatch, applied to two arguments.
     */
    public static <T, K> void dispatchBi(boolean isMainThread, boolean isBackground, BiCallback<T, K> callback, T arg1, K arg2) {
        if (callback != null) {
            if (isMainThread) {
                ApplicationUtil.runOnMain(() -> invokeBiCallback(callback, arg1, arg2));
            } else if (isBackground) {
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        callback.accept(arg1, arg2);
                    }
                }.start();
            } else {
                callback.accept(arg1, arg2);
            }
        }
    }

    public static void dispatchVoid(boolean isMainThread, boolean isBackground, VoidCallback callback) {
        if (callback != null) {
            if (isMainThread) {
                ApplicationUtil.runOnMain(() -> invokeVoid(callback));
            } else if (isBackground) {
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        callback.run2();
                    }
                }.start();
            } else {
                callback.run2();
            }
        }
    }

    /**
     * Binds a target at construction; onCallBack passes it to onValue along with the argument. The
     * field is public, so the target can be replaced or cleared after creation, and onValue then
     * sees the new value.
     */
    public static abstract class ContextCallback<I, T> implements Callback2<T> {
        public I target;

        public ContextCallback(I target) {
            this.target = target;
        }

        @Override
        public void onCallBack(T arg) {
            onValue(target, arg);
        }

        public abstract void onValue(I target, T arg);

        public I getTarget() {
            return target;
        }
    }

    /**
     * Two-argument counterpart of ContextCallback; accept forwards the current target with both
     * arguments to onAccept.
     */
    public static abstract class ContextBiCallback<I, T, K> implements BiCallback<T, K> {
        public I target;

        public ContextBiCallback(I target) {
            this.target = target;
        }

        @Override
        public void accept(T arg1, K arg2) {
            onAccept(target, arg1, arg2);
        }

        public abstract void onAccept(I target, T arg1, K arg2);

        public I getTarget() {
            return target;
        }
    }
}
