/*
 * One history entry: a stack id, a saved key-value map and an optional extra data object. withData
 * sets the data on this same instance and returns it for chaining.
 */
package app.history;

import java.util.HashMap;

public class HistoryStack {
    private int stackId;
    private HashMap<String, Object> saveData;
    private Object data;

    public HistoryStack(int stackId, HashMap<String, Object> saveData) {
        this.stackId = stackId;
        this.saveData = saveData;
    }

    public HashMap<String, Object> getSaveData() {
        return this.saveData;
    }

    public Object getData() {
        return this.data;
    }

    public int getStackId() {
        return this.stackId;
    }

    public HistoryStack withData(Object data) {
        this.data = data;
        return this;
    }
}
