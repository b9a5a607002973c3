package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the HR layer's data service: an in-memory store shared by all helpers, one table an
 * entity, rows by id. Reads and writes take copies.
 */
public class HRBaseServiceHelper {

    private static final Map<String, TreeMap<Long, DynamicObject>> TABLES = new TreeMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The whole store, each entity's rows by id. */
    public static Map<String, TreeMap<Long, DynamicObject>> getTables() {
        return TABLES;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return table().values().stream().filter(row -> matches(row, filters))
            .map(HRBaseServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(Object pk) {
        DynamicObject row = table().get(((Number) pk).longValue());
        return row == null ? null : copy(row);
    }

    /** Stores a copy; a row with id 0 gets the next id, and a boid of 0 becomes that id. */
    public DynamicObject saveOne(DynamicObject row) {
        TreeMap<Long, DynamicObject> table = table();
        if (row.getLong("id") == 0) {
            long id = table.isEmpty() ? 1L : table.lastKey() + 1;
            row.set("id", id);
            if (row.getValues().containsKey("boid") && row.getLong("boid") == 0) {
                row.set("boid", id);
            }
        }
        table.put(row.getLong("id"), copy(row));
        return row;
    }

    public void updateDatas(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            saveOne(row);
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        table().values().removeIf(row -> matches(row, filters));
    }

    private TreeMap<Long, DynamicObject> table() {
        return TABLES.computeIfAbsent(entityName, name -> new TreeMap<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(filter -> filter.match(row));
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getEntityName());
        copy.getValues().putAll(row.getValues());
        return copy;
    }
}
