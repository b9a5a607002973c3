package kd.bos.dataentity.utils;

import java.util.Objects;

/** Stand-in for the platform's string helpers. */
public class StringUtils {

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }
}
