package app.util;

/** The time helpers, with the message history that a new group member gets by default. */
public class RecordInfo extends CooldownFormatter {
    /** By default a new member gets the messages since the start of the (server's) day. */
    public static long getDefaultSyncTime(long serverTime) {
        return startOfDay(serverTime);
    }
}
