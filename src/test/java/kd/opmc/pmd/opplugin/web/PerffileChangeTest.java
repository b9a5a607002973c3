/*
 * Runs the change save and cancel plug-ins over two change records. Record 1, in chgmode '0',
 * should yield a file from its side-a fields, and record 2, in chgmode '1', a file from its side-b
 * fields. The tests then check the stored files, the records' processstatus and org, and the
 * refusal of a second active file on the same position.
 */
package kd.opmc.pmd.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationResult;

/** Processing and cancelling file change records. */
class PerffileChangeTest extends OperationTestSupport {

    /**
     * File 5 sits on record 1's side-a position (empposrel 31, org 7) but has billstatus 'D', so
     * it must not count as an existing file.
     */
    private static final String CHANGES = "{pmd_perffilechange: ["
        + "{id: 1, chgmode: '0', person: {id: 101}, depempa: {id: 21}, perforga: {id: 7}, empposrela: {id: 31},"
        + " depempb: {id: 22}, perforgb: {id: 8}, empposrelb: {id: 32}, bsed: '2025-05-01', processstatus: '1'},"
        + "{id: 2, chgmode: '1', person: {id: 102}, depempa: {id: 23}, perforga: {id: 7}, empposrela: {id: 33},"
        + " depempb: {id: 24}, perforgb: {id: 9}, empposrelb: {id: 34}, bsed: '2025-06-01', processstatus: '1'}],"
        + " pmd_perffile: [{id: 5, boid: 5, empposrel: {id: 31}, pmdorg: {id: 7}, billstatus: 'D'}]}";

    @Test
    void saveCreatesTheFileOfTheSideThatApplies() throws Exception {
        // The new files are expected to get ids 6 and 7 in row order, after fixture file 5, with
        // boid equal to the id.
        assertEquals(0, run(PerffileChangeSaveOp.class, "save", "pmd_perffilechange", "[1, 2]", CHANGES).getErrors().size());
        DynamicObject file = stored("pmd_perffile", 6);
        assertEquals(6L, file.getLong("boid"));
        assertEquals(21L, file.getLong("depemp.id"));
        assertEquals(31L, file.getLong("empposrel.id"));
        assertEquals("C", file.getString("billstatus"));
        // startdate is expected to be the change's bsed, and enddate the default end of
        // 2999-12-31.
        assertEquals("2025-05-01", PerffileTest.day(file, "startdate"));
        assertEquals("2999-12-31", PerffileTest.day(file, "enddate"));
        DynamicObject change = stored("pmd_perffilechange", 1);
        // Record 1 is expected to move to processstatus "2" and take its side-a org, 7.
        assertEquals("2", change.getString("processstatus"));
        assertEquals(7L, change.getLong("org.id"));

        // Record 2 is in chgmode '1', so depemp 24 and org 9 come from side b.
        file = stored("pmd_perffile", 7);
        assertEquals(24L, file.getLong("depemp.id"));
        assertEquals(9L, file.getLong("pmdorg.id"));
        assertEquals("2025-06-01", PerffileTest.day(file, "startdate"));
        // Record 2's org is expected to stay unset, which reads back as an empty string.
        assertEquals("", stored("pmd_perffilechange", 2).getString("org"));
    }

    @Test
    void saveRefusesASecondFileOfTheSamePosition() throws Exception {
        // The first run stores active file 6 on empposrel 31 and org 7; the second run sends the
        // same record with no new data.
        run(PerffileChangeSaveOp.class, "save", "pmd_perffilechange", "[1]", CHANGES);
        OperationResult result = run(PerffileChangeSaveOp.class, "save", "pmd_perffilechange", "[1]", "{}");
        // The error is keyed by the record's id "1", and no file 7 may be created.
        assertEquals(Collections.singletonList("1: 创建失败，已存在相同任职的档案。"), result.getErrors());
        assertNull(stored("pmd_perffile", 7));
    }

    @Test
    void cancelMarksTheRecordCancelled() throws Exception {
        // Only record 2 is passed, so record 1 must keep processstatus "1".
        run(PerffileChangeCancelOp.class, "cancel", "pmd_perffilechange", "[2]", CHANGES);
        assertEquals("3", stored("pmd_perffilechange", 2).getString("processstatus"));
        assertEquals("1", stored("pmd_perffilechange", 1).getString("processstatus"));
    }
}
