/*
 * Wraps one deferred call to SpreStorage.dispatchForward as a Runnable. The constructor captures
 * all eight arguments in final fields, and run() passes them through unchanged and in the same
 * order, so the call sees exactly the values given at construction time.
 */
package com.im.chat.chatwindow.controller.others;

import android.app.Activity;

import com.zenlenix.database.Conversation;

import app.item.Item;

import java.util.List;

public final class SpreRunnable
        implements Runnable {

    public SpreRunnable(SpreStorage spreStorage, boolean forward, Conversation conversation, Activity activity, List list, Item callback, List firstList, List secondList) {
        this.storage = spreStorage;
        this.forward = forward;
        this.conversation = conversation;
        this.activity = activity;
        this.list = list;
        this.callback = callback;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    @Override
    public final void run() {
        // The static dispatch receives the storage as its first argument rather than being called
        // on it, so the forward flag and both lists reach it exactly as captured.
        SpreStorage.dispatchForward(this.storage, this.forward, this.conversation, this.activity, this.list, this.callback, this.firstList, this.secondList);
    }

    public final SpreStorage storage;
    public final boolean forward;
    public final Conversation conversation;
    public final Activity activity;
    public final List list;
    public final Item callback;
    public final List firstList;
    public final List secondList;
}
