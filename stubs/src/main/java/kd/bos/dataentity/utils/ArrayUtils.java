package kd.bos.dataentity.utils;

/** Stand-in for the platform's array helpers. */
public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
