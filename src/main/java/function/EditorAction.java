package function;

/**
 * A callback that takes one value and gives back a result.
 */
public interface EditorAction<T, R> {
    R invoke(T value);
}
