package value

/**
 * A callback that takes nothing and hands back a value; SnackbarBuilder uses it with Unit for its
 * confirm and dismiss listeners, which callers pass as plain lambdas.
 */
typealias ValueProvider<T> = () -> T
