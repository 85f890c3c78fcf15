package app.util2;

import java.util.Arrays;

public class ObjectUtils {

   /** Determines whether two possibly-null objects are equal. */
   public static boolean equal(Object a, Object b) {
      return a == b || (a != null && a.equals(b));
   }

   public static int hashAll(Object... objs){
      // A null array hashes to 0. Changing the argument order changes the hash.
      return Arrays.hashCode(objs);
   }
}
