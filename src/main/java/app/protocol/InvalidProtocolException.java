/*
 * Checked throwable that extends Throwable directly and always carries the same fixed message.
 */
package app.protocol;

public class InvalidProtocolException extends Throwable {
   public InvalidProtocolException() {
      super("invalid protocolBuffer");
   }
}
