package listener;

/**
 * Called once a piece of background work has finished.
 */
public interface FinishListener {
    void onFinish();
}
