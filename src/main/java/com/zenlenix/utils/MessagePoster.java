/*
 * Runs a callback with a payload on a chosen Looper's thread, or on the main thread when no Looper
 * is given. post puts the payload and callback in a holder, binds a new handler to the looper and
 * sends it one empty message. handleMessage then calls the callback and logs any Exception or
 * OutOfMemoryError, so these do not reach the looper. Each post builds its own handler and holder,
 * so separate calls share no state.
 */
package com.zenlenix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 选取Looper处理指定接口回调。
 */
public final class MessagePoster {

    private static final int WHAT_CALLBACK = 0x26;

    public interface Callback2 {
        /**
         * 回调方法。
         *
         * @param payload {@link #post(Object, Looper, Callback2)}的第一个参数。
         */
        void onMessage(Object payload);
    }

    private static class MessageHandler extends Handler {

        private MessageHolder holder;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message's what value is never checked here; the holder set by post decides what
            // runs.
            if (holder != null && holder.callback != null) {
                try {
                    holder.callback.onMessage(holder.payload);
                } catch (OutOfMemoryError e) {
                    LogUtils.logException(e);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    private static class MessageHolder {
        private Object payload;
        private Callback2 callback;
    }

    /**
     * 在looper所在线程执行callback，并把obj传给它；looper为null时使用主线程。
     *
     * @return callback为null时返回false，否则返回true。
     */

    public static boolean post(Object obj, Looper looper, Callback2 callback) {
        if (callback == null) {
            return false;
        }
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        MessageHandler handler;
        MessageHolder msgHolder = new MessageHolder();
        msgHolder.payload = obj;
        msgHolder.callback = callback;
        handler = new MessageHandler(looper);
        handler.holder = msgHolder;

        // Returning true only means the message was queued; the callback runs later on the
        // looper's thread.
        handler.sendEmptyMessage(WHAT_CALLBACK);
        return true;
    }
}
