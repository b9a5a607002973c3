package kd.bos.dataentity.utils;

/** Stand-in for the platform's object helpers: null and "" are empty. */
public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }
}
