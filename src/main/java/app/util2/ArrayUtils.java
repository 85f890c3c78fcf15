/*
 * Static helpers for copy-on-write array edits, membership tests, cached empty arrays and
 * allocation size rounding. The append and remove methods never write into the array passed in.
 * They return a new array, the same array when nothing changes, or null, so callers must keep the
 * returned reference.
 */
package app.util2;

import java.lang.reflect.Array;

public class ArrayUtils {
   private static final int CACHE_SIZE = 73;
   private static Object[] EMPTY_ARRAY = new Object[0];
   private static Object[] arrayCache = new Object[CACHE_SIZE];

   private ArrayUtils() {}

   @SuppressWarnings("unchecked")
   public static <T> T[] append(Class<T> componentType, T[] array, T element) {
      // A null array counts as empty; duplicates are not checked, unlike appendInt.
      int N = array != null ? array.length : 0;
      T[] result = (T[]) Array.newInstance(componentType, N + 1);
      if (array != null) {
         System.arraycopy(array, 0, result, 0, N);
      }
      result[N] = element;
      return result;
   }

   public static int[] appendInt(int[] cur, int val) {
      if (cur == null) {
         return new int[] {val};
      }
      final int N = cur.length;
      // Set-like: an existing value returns cur unchanged.
      for (int i = 0; i < N; i++) {
         if (cur[i] == val) {
            return cur;
         }
      }
      int[] ret = new int[N + 1];
      System.arraycopy(cur, 0, ret, 0, N);
      ret[N] = val;
      return ret;
   }

   public static boolean containsInt(int[] array, int value) {
      // A null array throws NullPointerException.
      for (int element : array) {
         if (element == value) return true;
      }
      return false;
   }

   public static <T> boolean containsObject(T[] array, T element) {
      for (T element1 : array) {
         if (element1 == null) {
            if (element == null) return true;
         } else {
            if (element != null && element1.equals(element)) return true;
         }
      }
      return false;
   }

   @SuppressWarnings("unchecked")
   public static <T> T[] getEmptyArray(Class<T> kind) {
      if (kind == Object.class) {
         return (T[]) EMPTY_ARRAY;
      } else {
         // Zero-length arrays are cached by identity hash bucket; a collision overwrites the slot,
         // so the displaced type allocates a fresh array next time.
         int bucket = ((System.identityHashCode(kind) / 8) & 0x7FFFFFFF) % CACHE_SIZE;
         Object cache = arrayCache[bucket];
         if (cache == null || cache.getClass().getComponentType() != kind) {
            cache = Array.newInstance(kind, 0);
            arrayCache[bucket] = cache;
         }
         return (T[]) cache;
      }
   }

   public static boolean equalsBytes(byte[] lhs, byte[] rhs, int len) {
      if (lhs == rhs) return true;
      // Compares only the first len bytes; identical references, including two nulls, count as
      // equal.
      if (lhs == null || rhs == null || lhs.length < len || rhs.length < len) return false;
      for (int i = 0; i < len; i++)
         if (lhs[i] != rhs[i]) return false;
      return true;
   }

   public static int idealByteArraySize(int need) {
      return idealArraySize(need);
   }

   public static int idealArraySize(int need) {
      for (int i = 4; i < 32; i++)
         if (need <= (1 << i) - 12) return (1 << i) - 12;
      return need;
   }

   public static int idealShortArraySize(int need) {
      return idealArraySize(need * 2) / 2;
   }

   public static int idealIntArraySize(int need) {
      // Typed variants convert elements to bytes, round, then convert back: idealIntArraySize(3)
      // is 12 bytes, rounded to 20, giving 5. Need times element size can overflow int for very
      // large need.
      return idealArraySize(need * 4) / 4;
   }

   public static int idealFloatArraySize(int need) {
      return idealArraySize(need * 4) / 4;
   }

   public static int idealLongArraySize(int need) {
      return idealArraySize(need * 8) / 8;
   }

   public static int idealObjectArraySize(int need) {
      return idealArraySize(need * 4) / 4;
   }

   public static int idealCharArraySize(int need) {
      return idealArraySize(need * 2) / 2;
   }

   @SuppressWarnings("unchecked")
   public static <T> T[] remove(Class<T> componentType, T[] array, T element) {
      final int N = array != null ? array.length : 0;
      for (int i = 0; i < N; i++) {
         // Matches by reference, not equals, and drops only the first match; removing the last
         // element returns null rather than an empty array.
         if (array[i] == element) {
            if (N == 1) return null;
            T[] result = (T[]) Array.newInstance(componentType, N - 1);
            System.arraycopy(array, 0, result, 0, i);
            System.arraycopy(array, i + 1, result, i, N - i - 1);
            return result;
         }
      }
      return array;
   }

   public static int[] removeInt(int[] cur, int val) {
      if (cur == null) return null;
      final int N = cur.length;
      for (int i = 0; i < N; i++) {
         if (cur[i] == val) {
            // Drops the first match only; unlike remove, a one-element array yields an empty
            // array.
            int[] ret = new int[N - 1];
            if (i > 0) System.arraycopy(cur, 0, ret, 0, i);
            if (i < N - 1) System.arraycopy(cur, i + 1, ret, i, N - i - 1);
            return ret;
         }
      }
      return cur;
   }

   public static long sum(final long a[]) {
      long sum = 0;
      // Overflow wraps silently.
      for (long element : a) sum += element;
      return sum;
   }
}
