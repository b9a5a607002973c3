package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the HR layer's date helpers. */
public class HRDateTimeUtils {

    /** Whether the first date's day is before the second's. */
    public static boolean dayBefore(Date first, Date second) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return day.format(first).compareTo(day.format(second)) < 0;
    }
}
