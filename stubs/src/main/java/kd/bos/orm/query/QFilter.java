package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's query filter: a condition on one field ("=", "!=", ">" or "in"),
 * with further conditions joined by and. A reference field compared with a plain value compares
 * its id.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    public boolean match(DynamicObject row) {
        Object field = row.get(property);
        final Object actual = field instanceof DynamicObject ? ((DynamicObject) field).getPkValue() : field;
        boolean matched;
        switch (cp) {
            case "=":
                matched = same(actual, value);
                break;
            case "!=":
                matched = !same(actual, value);
                break;
            case ">":
                matched = actual != null && ((Comparable<Object>) actual).compareTo(value) > 0;
                break;
            case "in":
                matched = ((Collection<?>) value).stream().anyMatch(one -> same(actual, one));
                break;
            // Only "=", "!=", ">" and "in" are known here, and any other compare throws, unlike
            // the platform's filter, which also takes compares such as "<", ">=" and "like".
            default:
                throw new IllegalArgumentException("Unknown compare: " + cp);
        }
        return matched && andFilters.stream().allMatch(filter -> filter.match(row));
    }

    private static boolean same(Object actual, Object expected) {
        return String.valueOf(actual).equals(String.valueOf(expected));
    }
}
