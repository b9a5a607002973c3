package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

/** Stand-in for the HR layer's object helpers. */
public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
