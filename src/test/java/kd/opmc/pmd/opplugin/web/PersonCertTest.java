/*
 * Tests the operations that go through the person certificate check. Three plug-ins run over the
 * same fixture, and every row is expected to be refused while the store stays untouched. The
 * remaining tests reach the work done after the check: one calls a plug-in's events directly, and
 * one runs a modify operation with archive status '0', which is expected to pass. The fixture
 * holds two versions of person 101's file (boid 5) and one file for person 102.
 */
package kd.opmc.pmd.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/** The jobs behind the person certificate (licence) check, which the stand-in licence service always refuses. */
class PersonCertTest extends OperationTestSupport {

    /**
     * A refused row's error is its id followed by this text.
     */
    private static final String REFUSED = ": 人员未绑定证照，不支持操作。";
    /**
     * File 5 is the current version (iscurrentversion '1') and file 6 the earlier one, ending
     * 2024-01-31; file 7 has no startdate.
     */
    private static final String FILES = "{pmd_perffile: ["
        + "{id: 5, boid: 5, person: {id: 101, personindexid: 1001}, billstatus: 'A', iscurrentversion: '1', datastatus: '1',"
        + " archivesstatus: '1', startdate: '2024-01-01', bsed: '2024-02-01', bsled: '2999-12-31'},"
        + "{id: 6, boid: 5, person: {id: 101, personindexid: 1001}, billstatus: 'A', iscurrentversion: '0', datastatus: '1',"
        + " archivesstatus: '1', startdate: '2023-01-01', bsed: '2023-02-01', bsled: '2024-01-31'},"
        + "{id: 7, boid: 7, person: {id: 102, personindexid: 1002}, billstatus: 'A', iscurrentversion: '1', datastatus: '1',"
        + " archivesstatus: '1', bsed: '2024-03-01', bsled: '2999-12-31'}]}";

    @Test
    void licenceRefusesEveryRowOfEachJob() throws Exception {
        // Each job is a plug-in class, an operation type, an entity and its rows; the modify job
        // sends one new row, id 1, with newarchivesstatus '1'.
        Object[][] jobs = {{PerfFileChangeOp.class, "save", "pmd_perffile", "[5, 7]"},
            {PerffileListAuditOp.class, "audit", "pmd_perffile", "[5, 7]"},
            {PerffileModifySaveOp.class, "modify", "pmd_perffilemodify",
                "[{id: 1, pmdfile: {id: 5, boid: 5}, person: {id: 101, personindexid: 1001}, newarchivesstatus: '1'}]"}};
        for (Object[] job : jobs) {
            // Each job starts from the same filled store, so the snapshot taken before it can be
            // compared with the one after.
            clearStore();
            fill(FILES);
            Map<String, Map<Long, Map<String, Object>>> before = snapshot();
            OperationResult result = run((Class<?>) job[0], (String) job[1], (String) job[2], (String) job[3], "{}");
            assertFalse(result.isSuccess());
            // The modify job has one row, id 1; the other jobs report both files, 5 and 7.
            assertEquals(job[0] == PerffileModifySaveOp.class ? Arrays.asList("1" + REFUSED)
                : Arrays.asList("5" + REFUSED, "7" + REFUSED), result.getErrors());
            // With every row failing validation, OperationHost returns before any transaction
            // event or save, so the store must be unchanged.
            assertEquals(before, snapshot());
        }
    }

    @Test
    void changeCopiesValidityToEveryVersionAndShowsTheTip() throws Exception {
        fill(FILES);
        // The events are called directly, without OperationHost, so no validator runs and the rows
        // go straight into the transaction steps.
        PerfFileChangeOp plugIn = new PerfFileChangeOp();
        // The expected message is this tip followed by "filecertwarn".
        plugIn.getOption().setVariableValue("showWarningTip", "剩余可用证照数：3。");
        DynamicObject[] rows = {stored("pmd_perffile", 5), stored("pmd_perffile", 7)};
        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(rows));
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(rows));
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(rows));
        // Each version's startdate is expected to come from its own bsed, and the earlier version
        // keeps its bsled as enddate (2023-02-01 to 2024-01-31).
        assertEquals("2024-02-01", PerffileTest.day(rows[0], "startdate"));
        assertEquals("2023-02-01", PerffileTest.day(stored("pmd_perffile", 6), "startdate"));
        assertEquals("2024-01-31", PerffileTest.day(stored("pmd_perffile", 6), "enddate"));
        assertEquals("2024-03-01", PerffileTest.day(rows[1], "startdate"));
        // File 7's date is checked both on the row passed in and on the stored row.
        assertEquals("2024-03-01", PerffileTest.day(stored("pmd_perffile", 7), "startdate"));
        assertEquals("剩余可用证照数：3。filecertwarn", plugIn.getOperationResult().getMessage());
    }

    @Test
    void listAuditMarksEarlierVersionsAudited() throws Exception {
        fill(FILES);
        // Only file 5 is passed, and no audit save runs here, so file 5 stays 'A' while its
        // earlier version 6 is expected to become 'C'; file 7 is unrelated.
        new PerffileListAuditOp().endOperationTransaction(new EndOperationTransactionArgs(new DynamicObject[] {stored("pmd_perffile", 5)}));
        assertEquals("C", stored("pmd_perffile", 6).getString("billstatus"));
        assertEquals("A", stored("pmd_perffile", 5).getString("billstatus"));
        assertEquals("A", stored("pmd_perffile", 7).getString("billstatus"));
    }

    @Test
    void archiveStatusZeroChangesTheValidVersions() throws Exception {
        // Both rows are new (id 0) with newarchivesstatus '0', which is expected to pass the check
        // with no errors.
        OperationResult result = run(PerffileModifySaveOp.class, "modify", "pmd_perffilemodify",
            "[{id: 0, pmdfile: {id: 5, boid: 5}, person: {id: 101, personindexid: 1001}, newarchivesstatus: '0'},"
                + " {id: 0, pmdfile: {id: 7, boid: 7}, person: {id: 102, personindexid: 1002}, newarchivesstatus: '0'}]", FILES);
        assertEquals(0, result.getErrors().size());
        assertEquals("0", stored("pmd_perffile", 5).getString("archivesstatus"));
        // File 6 is not the current version, so it is expected to keep archivesstatus "1".
        assertEquals("1", stored("pmd_perffile", 6).getString("archivesstatus"));
        assertEquals("0", stored("pmd_perffile", 7).getString("archivesstatus"));
        assertEquals("0", stored("pmd_perffilemodify", 1).getString("newarchivesstatus"));
        // The new modify rows are expected to be stored as ids 1 and 2, in row order.
        assertEquals(7L, stored("pmd_perffilemodify", 2).getLong("pmdfile.id"));
    }
}
