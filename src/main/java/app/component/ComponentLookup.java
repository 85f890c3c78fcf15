/*
 * Lists component names and sets an Android component's state, reporting failure as a checked
 * ComponentException.
 */
package app.component;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface ComponentLookup {
    List<String> listComponents();

    void setComponentState(Context context, ComponentName componentName, int flags) throws ComponentException;
}
