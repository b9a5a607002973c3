/*
 * Runs the four objective status plug-ins. Each plug-in gets two rows in the status it allows and
 * one in a status it refuses, and the test checks the refusal message and the resulting statuses.
 * A second test runs confirm over rows whose dates are relative to today, and traces the
 * progress-and-date rule of ObjectiveApplicationService.
 */
package kd.opmc.pmd.opplugin.web.objective;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.entity.plugin.OperationResult;
import kd.opmc.pmd.opplugin.web.OperationTestSupport;

/** Abandoning, confirming, re-opening and rejecting objectives. */
class ObjectiveTest extends OperationTestSupport {

    /**
     * Rows 1 and 2 have progress 50 and no dates, so confirm and open are expected to give "3";
     * abandon gives "5" and reject "0".
     */
    @Test
    void eachOperationChangesTheRowsItAllows() throws Exception {
        // plug-in, the status it allows, the status it sets, the status it refuses, its message
        Object[][] operations = {{ObjectiveAbandonOp.class, "2", "5", "1", "只有待执行/执行中/待评价状态才允许废弃"},
            {ObjectiveConfirmOp.class, "1", "3", "2", "只有待确认状态才允许确认"},
            {ObjectiveOpenOp.class, "5", "3", "0", "只有废弃状态才允许启用"},
            {ObjectiveRejectOp.class, "1", "0", "3", "只有待确认状态才允许驳回"}};
        for (Object[] operation : operations) {
            // Each operation starts on an empty store, so no row left by the previous operation
            // remains.
            clearStore();
            OperationResult result = run((Class<?>) operation[0], "change", "pmd_objective", "[1, 2, 3]",
                "{pmd_objective: [{id: 1, objstatus: '" + operation[1] + "', progress: 50}, {id: 2, objstatus: '"
                    + operation[1] + "', progress: 50}, {id: 3, objstatus: '" + operation[3] + "'}]}");
            // Only row 3, in the refused status, reports an error, keyed "3: ", and it keeps its
            // status.
            assertEquals(Collections.singletonList("3: " + operation[4]), result.getErrors());
            assertEquals(operation[2], stored("pmd_objective", 1).getString("objstatus"));
            assertEquals(operation[2], stored("pmd_objective", 2).getString("objstatus"));
            assertEquals(operation[3], stored("pmd_objective", 3).getString("objstatus"));
        }
    }

    @Test
    void confirmDecidesFromProgressAndDates() throws Exception {
        // The dates are built from today, so the outcome does not depend on the day the test runs;
        // LocalDate prints as yyyy-MM-dd, which the runner reads as a date.
        LocalDate today = LocalDate.now();
        run(ObjectiveConfirmOp.class, "confirm", "pmd_objective", "[1, 2, 3, 4, 5]", "{pmd_objective: ["
            + "{id: 1, objstatus: '1', progress: 100, startdate: '" + today.plusDays(1) + "'},"
            + "{id: 2, objstatus: '1', progress: 10, enddate: '" + today.minusDays(1) + "'},"
            + "{id: 3, objstatus: '1', progress: 10, startdate: '" + today.plusDays(1) + "', enddate: '" + today.plusDays(9) + "'},"
            + "{id: 4, objstatus: '1', progress: 10, startdate: '" + today + "', enddate: '" + today + "'},"
            + "{id: 5, objstatus: '1', progress: 10}]}");
        // Row 1 has progress 100 and gives 4; row 2 ended yesterday and gives 4; row 3 starts
        // tomorrow and gives 2; row 4 has start and end today and gives 3; row 5 has no dates and
        // gives 3.
        String[] expected = {"4", "4", "2", "3", "3"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], stored("pmd_objective", i + 1).getString("objstatus"), "objective " + (i + 1));
        }
    }
}
