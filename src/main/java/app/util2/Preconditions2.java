/*
 * Inline guards: the two null checks return the object so a call can wrap an assignment, and
 * checkState throws IllegalStateException on false; the message passes through String.valueOf.
 */
package app.util2;

public class Preconditions2 {

   public static <T> T requireNonNull(T obj) {
      if (obj == null) {
         throw new NullPointerException();
      }
      return obj;
   }

   public static <T> T requireNonNullWithMessage(T obj, Object message) {
      if (obj == null) {
         throw new NullPointerException(String.valueOf(message));
      } else {
         return obj;
      }
   }

   public static void checkState(boolean flag) {
      if (!flag) throw new IllegalStateException();
      else return;
   }
}
