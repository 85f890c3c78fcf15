package app.history;

import java.util.HashMap;

/**
 * Lets an object supply the id and the key-value data for a history stack.
 */
public interface StackSaveable {
    HashMap<String, Object> getSaveStackData();

    int getStackId();
}
