package app.user.callback;

/**
 * Notified when an action has completed.
 */
public interface CompletionCallback {
  /**
   * Takes no arguments and carries no result or error.
   */
  public void complete();
}
