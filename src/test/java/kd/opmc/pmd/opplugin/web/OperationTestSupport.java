/*
 * Base class for operation tests that runs plug-ins through host.OperationHost against the static
 * in-memory tables of HRBaseServiceHelper. The store is emptied before each test. run builds the
 * JSON input for one operation and fill stores fixture rows. stored reads a single row back, and
 * snapshot captures every table so a test can prove that an operation changed nothing.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;

import com.google.gson.JsonParser;

import host.OperationHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Runs operations through host.OperationHost on an emptied store. JSON is written leniently: 'text', bare names. */
public abstract class OperationTestSupport {

    /**
     * The tables are static, so without this, rows saved by one test would be seen by the next;
     * tests that loop over cases call it again themselves.
     */
    @BeforeEach
    protected void clearStore() {
        HRBaseServiceHelper.getTables().clear();
    }

    protected static OperationResult run(Class<?> plugin, String type, String entity, String rows, String data)
        throws ReflectiveOperationException {
        // plugin, type and entity are put inside single quotes, while rows and data are inserted
        // as they are, so they must be a JSON array and a JSON object (for example "{}").
        return OperationHost.run(JsonParser.parseString("{plugin: '" + plugin.getName() + "', type: '" + type
            + "', entity: '" + entity + "', rows: " + rows + ", data: " + data + "}").getAsJsonObject());
    }

    protected static void fill(String data) {
        OperationHost.fill(JsonParser.parseString(data).getAsJsonObject());
    }

    /**
     * A fresh helper reads the same shared tables, so any entity name can be queried.
     */
    protected static DynamicObject stored(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    /** The store's fields, row by row, to compare before and after an operation. */
    protected static Map<String, Map<Long, Map<String, Object>>> snapshot() {
        // TreeMaps sort tables by entity name and rows by id, so a failed comparison prints in a
        // stable order.
        Map<String, Map<Long, Map<String, Object>>> snapshot = new TreeMap<>();
        HRBaseServiceHelper.getTables().forEach((entity, table) -> {
            Map<Long, Map<String, Object>> rows = new TreeMap<>();
            // Each row's field map is copied shallowly, so later set calls on the row do not alter
            // the snapshot's top-level values.
            table.forEach((id, row) -> rows.put(id, new TreeMap<>(row.getValues())));
            snapshot.put(entity, rows);
        });
        return snapshot;
    }
}
