package app.user.callback;

/**
 * Outcome of an action that reports only success or failure: joining or toggling in a call, saving
 * account data, uploading a setting, a confirmed dialog.
 */
public interface CallJoinCallback {
    void onSuccess();

    default void onFailure() {
    }

    default void onCancel() {
    }
}
