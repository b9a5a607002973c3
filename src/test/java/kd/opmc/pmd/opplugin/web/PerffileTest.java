/*
 * Runs the performance file save and invalidate plug-ins. The save tests expect bsed to be taken
 * from startdate and enddate to default to 2999-12-31. They also expect two rules to be enforced:
 * a start before the work experience's start is refused, and so is a second live file for the same
 * depemp and organisation. The invalidation test expects drafts to be deleted, audited files to be
 * abandoned, and files in evaluation to be kept.
 */
package kd.opmc.pmd.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationResult;

/** Saving and invalidating performance files. */
class PerffileTest extends OperationTestSupport {

    /**
     * Both work experiences start on 2025-03-01; file start dates are measured against this date.
     */
    private static final String DEPEMPS = "[{id: 21, startdate: '2025-03-01'}, {id: 22, startdate: '2025-03-01'}]";

    @Test
    void saveSetsEffectiveDateAndDefaultEnd() throws Exception {
        // The first row has boid 0 and no enddate; the second has no boid but an explicit enddate.
        OperationResult result = run(PerffileSaveOp.class, "save", "pmd_perffile",
            "[{id: 0, boid: 0, depemp: {id: 21}, pmdorg: {id: 7}, billstatus: 'A', iscurrentversion: '1', startdate: '2025-04-01'},"
                + " {id: 0, depemp: {id: 22}, pmdorg: {id: 7}, startdate: '2025-05-01', enddate: '2026-03-31'}]",
            "{hrpi_depemp: " + DEPEMPS + "}");
        assertTrue(result.isSuccess());
        DynamicObject saved = stored("pmd_perffile", 1);
        // A new row's boid is expected to equal its new id, 1, and its missing enddate to become
        // 2999-12-31.
        assertEquals(1L, saved.getLong("boid"));
        assertEquals("2025-04-01", day(saved, "bsed"));
        assertEquals("2999-12-31", day(saved, "enddate"));
        assertEquals("2025-05-01", day(stored("pmd_perffile", 2), "bsed"));
        assertEquals("2026-03-31", day(stored("pmd_perffile", 2), "enddate"));
    }

    @Test
    void saveRefusesEarlyStartAndSecondCurrentFile() throws Exception {
        // Rows in order: a start on 2025-02-28, one day early; depemp 22 with org 7, clashing with
        // audited file 5; depemp 22 with org 8, whose only match is file 6 with billstatus 'D';
        // stored file 9 moved to depemp 22 with org 7, clashing with file 5; stored file 10 saved
        // onto itself.
        OperationResult result = run(PerffileSaveOp.class, "save", "pmd_perffile",
            "[{id: 0, depemp: {id: 21}, pmdorg: {id: 7}, startdate: '2025-02-28'},"
                + " {id: 0, depemp: {id: 22}, pmdorg: {id: 7}, startdate: '2025-04-01'},"
                + " {id: 0, depemp: {id: 22}, pmdorg: {id: 8}, startdate: '2025-04-01'},"
                + " {id: 9, depemp: {id: 22}, pmdorg: {id: 7}, startdate: '2025-04-01'},"
                + " {id: 10, depemp: {id: 21}, pmdorg: {id: 9}, startdate: '2025-04-01'}]",
            "{hrpi_depemp: " + DEPEMPS + ", pmd_perffile: ["
                + "{id: 5, depemp: {id: 22}, pmdorg: {id: 7}, billstatus: 'C', iscurrentversion: '1'},"
                + "{id: 6, depemp: {id: 22}, pmdorg: {id: 8}, billstatus: 'D', iscurrentversion: '1'},"
                + "{id: 9, depemp: {id: 21}, pmdorg: {id: 8}, billstatus: 'A', iscurrentversion: '1'},"
                + "{id: 10, depemp: {id: 21}, pmdorg: {id: 9}, billstatus: 'A', iscurrentversion: '1'}]}");
        // Errors are keyed by row id, so both new rows report as "0"; file 10 must not count as
        // its own duplicate.
        assertEquals(Arrays.asList("0: “档案生效日期”应晚于“工作经历开始日期”。", "0: 当前绩效管理组织已存在该人员档案，不支持重复创建。",
            "9: 当前绩效管理组织已存在该人员档案，不支持重复创建。"), result.getErrors());
        // The only new row that passes, with org 8, is expected to be stored as id 11, after the
        // fixture's highest id of 10.
        assertEquals(8L, stored("pmd_perffile", 11).getLong("pmdorg.id"));
        assertEquals("2025-04-01", day(stored("pmd_perffile", 10), "bsed"));
    }

    @Test
    void invalidDeletesDraftsAbandonsAuditedAndKeepsEvaluatedFiles() throws Exception {
        // File 5 is a draft ('A'), file 6 is audited ('C'), and file 7 is audited and referenced
        // by evaluation object 1.
        OperationResult result = run(PerffileInvalidOp.class, "invalid", "pmd_perffile", "[5, 6, 7]",
            "{pmd_perffile: [{id: 5, billstatus: 'A', person: {id: 101}}, {id: 6, billstatus: 'C', person: {id: 102}},"
                + " {id: 7, billstatus: 'C', number: 'PF-7', person: {id: 103}}], pmd_evaluobject: [{id: 1, perffile: {id: 7}}]}");
        // Only file 7 is refused, and the message is keyed by its id.
        assertEquals(Collections.singletonList("7: 档案已参与绩效考核活动，不支持删除。"), result.getErrors());
        assertNull(stored("pmd_perffile", 5));
        assertEquals("D", stored("pmd_perffile", 6).getString("billstatus"));
        assertEquals("C", stored("pmd_perffile", 7).getString("billstatus"));
    }

    /**
     * Formats a date field as yyyy-MM-dd; the other test classes use it too.
     */
    static String day(DynamicObject row, String field) {
        return new SimpleDateFormat("yyyy-MM-dd").format(row.getDate(field));
    }
}
