package kd.hr.hbp.common.util;

import java.util.Objects;

/** Stand-in for the HR layer's string helpers. */
public class HRStringUtils {

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }
}
