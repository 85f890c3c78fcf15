package appstate;

/**
 * Told when the app as a whole comes to the foreground or goes to the background
 * (MyApplication.addListener).
 */
public interface UiEventListener {
    void onForeground();

    void onBackground();
}
