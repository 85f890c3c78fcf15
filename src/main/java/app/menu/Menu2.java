package app.menu;

import java.util.List;

/**
 * Common shape of a menu: its options of type T and a title resource.
 */
public interface Menu2<T> {
    List<T> getOptions();
    int getTitleRes();
}
