package kd.opmc.pbs.common.utils;

import java.util.Date;
import java.util.GregorianCalendar;

/** Stand-in for the sibling app's date helpers. */
public class OpmcDateUtils {

    /** The end of validity of an open-ended row: 2999-12-31. */
    public static Date getDefaultBsled() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }
}
