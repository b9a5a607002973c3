/*
 * Finds evaluation object rows of "pmd_evaluobject" by the performance file they point to, loading
 * only id and perffile. It is a shared singleton with one helper. PerffileTest's invalidation case
 * expects a file referenced this way to be kept and reported.
 */
package kd.opmc.pmd.business.application.service.evaluobject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 考核对象应用服务
 */
public class PerfFileEvaluObjectApplicationService {

    private static final PerfFileEvaluObjectApplicationService INSTANCE = new PerfFileEvaluObjectApplicationService();
    private static final HRBaseServiceHelper EVALUOBJECT_HELPER = new HRBaseServiceHelper("pmd_evaluobject");

    public static PerfFileEvaluObjectApplicationService getInstance() {
        return INSTANCE;
    }

    /** The evaluation objects whose perffile is one of these files. */
    public DynamicObject[] getActEvalObjByFileIds(List<Long> fileIds) {
        // A file may be referenced by several evaluation objects, so the array can hold more rows
        // than there are ids.
        return EVALUOBJECT_HELPER.query("id,perffile", new QFilter[] {new QFilter("perffile", "in", fileIds)});
    }
}
