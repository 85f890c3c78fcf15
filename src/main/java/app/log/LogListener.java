package app.log;

/** Hears each line that AppLogger writes to its file. */
public interface LogListener {
    void onLog(String name, String msg);
}
