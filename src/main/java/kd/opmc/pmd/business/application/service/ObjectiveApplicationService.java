/*
 * Sets the status code of objective rows and writes them back through one helper bound to
 * "pmd_objective". abandon and reject put a fixed code on every row ("5" and "0"). confirm and
 * open both derive each row's code from its progress and dates in saveByProgress. Every path
 * changes the given rows in place and then passes the whole array to updateDatas in a single call.
 * The instance and the helper are static and shared by all callers.
 */
package kd.opmc.pmd.business.application.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.opmc.pmd.business.domain.objective.enums.ObjectiveStatusEnum;

/**
 * 目标应用服务: sets the objectives' status and stores them.
 */
public class ObjectiveApplicationService {

    private static final ObjectiveApplicationService INSTANCE = new ObjectiveApplicationService();
    /**
     * Every write in this class goes through this one helper, so all of it lands on the
     * "pmd_objective" entity.
     */
    private static final HRBaseServiceHelper OBJECTIVE_HELPER = new HRBaseServiceHelper("pmd_objective");

    public static ObjectiveApplicationService getInstance() {
        return INSTANCE;
    }

    public void abandon(DynamicObject[] objectives) {
        save(objectives, ObjectiveStatusEnum.OBSOLETE);
    }

    public void reject(DynamicObject[] objectives) {
        save(objectives, ObjectiveStatusEnum.REJECTED);
    }

    /**
     * confirm and open share one rule, so the same row gets the same status from either call.
     */
    public void confirm(DynamicObject[] objectives) {
        saveByProgress(objectives);
    }

    public void open(DynamicObject[] objectives) {
        saveByProgress(objectives);
    }

    /**
     * Rows are changed in place before the batch update, so the caller's array holds the new codes
     * afterwards; an empty array still reaches updateDatas.
     */
    private void save(DynamicObject[] objectives, ObjectiveStatusEnum status) {
        for (DynamicObject objective : objectives) {
            objective.set("objstatus", status.getStatus());
        }
        OBJECTIVE_HELPER.updateDatas(objectives);
    }

    /**
     * Done (progress 100) or past its enddate: to be evaluated; not yet started: to be executed;
     * else in execution. A missing date decides nothing.
     */
    private void saveByProgress(DynamicObject[] objectives) {
        // One "today" is taken for the whole batch, so every row is judged against the same
        // moment.
        Date today = new Date();
        for (DynamicObject objective : objectives) {
            Date startdate = objective.getDate("startdate");
            Date enddate = objective.getDate("enddate");
            ObjectiveStatusEnum status;
            // && binds tighter than ||, so this reads as progress >= 100, or an enddate that lies
            // before today; progress 100 wins even with a start tomorrow, which ObjectiveTest
            // expects to give "4".
            if (objective.getInt("progress") >= 100 || enddate != null && HRDateTimeUtils.dayBefore(enddate, today)) {
                status = ObjectiveStatusEnum.TO_BE_EVALUATED;
            } else if (startdate != null && HRDateTimeUtils.dayBefore(today, startdate)) {
                status = ObjectiveStatusEnum.TO_BE_EXECUTED;
            } else {
                // No dates at all, or today within the range, gives "3"; ObjectiveTest expects a
                // start and end both equal to today to land here.
                status = ObjectiveStatusEnum.IN_EXECUTION;
            }
            objective.set("objstatus", status.getStatus());
        }
        OBJECTIVE_HELPER.updateDatas(objectives);
    }
}
