/*
 * Unchecked exception that offers the four usual RuntimeException constructor forms: no arguments,
 * message, cause, or message and cause.
 */
package app.html;

public final class JsoupRuntimeException extends RuntimeException {

    public JsoupRuntimeException() {
        super();
    }

    public JsoupRuntimeException(String msg) {
        super(msg);
    }

    public JsoupRuntimeException(Throwable cause) {
        super(cause);
    }

    public JsoupRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
