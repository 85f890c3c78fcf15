package com.im.user.uinfo;

/**
 * Result of a request that carries no data: the deletion step of an account logout.
 */
public interface VoidCallback {
    void onSuccess();

    void onError();
}
