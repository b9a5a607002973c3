/*
 * Gives domain-level access to "pmd_perffile" rows through one shared helper. query passes fields
 * and filters straight on. save turns a collection into an array and updates it in one batch.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效档案领域服务
 */
public class PerffileDomainService {

    private static final PerffileDomainService INSTANCE = new PerffileDomainService();
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");

    public static PerffileDomainService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return PERFFILE_HELPER.query(fields, filters);
    }

    public void save(DynamicObjectCollection perffiles) {
        // toArray with a zero-length typed array yields a DynamicObject[] of the right size; an
        // empty collection gives an empty array.
        PERFFILE_HELPER.updateDatas(perffiles.toArray(new DynamicObject[0]));
    }
}
