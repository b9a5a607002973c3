package kd.opmc.pmd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.common.utils.OpmcDateUtils;

/**
 * 档案变更应用服务
 */
public class PerffileChangeApplicationService {

    private static final PerffileChangeApplicationService INSTANCE = new PerffileChangeApplicationService();
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");
    private static final HRBaseServiceHelper CHANGE_HELPER = new HRBaseServiceHelper("pmd_perffilechange");

    public static PerffileChangeApplicationService getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadSingle(Long id) {
        return CHANGE_HELPER.queryOne(id);
    }

    /** Whether a file of this empposrel and pmdorg exists that is not abandoned ("D"). */
    public boolean isExistPerffileByEmpposIdPerOrgId(long empposrelId, long perforgId) {
        QFilter filter = new QFilter("empposrel", "=", empposrelId);
        filter.and(new QFilter("pmdorg", "=", perforgId));
        filter.and(new QFilter("billstatus", "!=", "D"));
        return PerffileApplicationService.getInstance().isExists(filter);
    }

    /**
     * Creates the person's audited, current file on the side that applies: "a" in modify mode
     * ("0"), else "b". It is valid from the change's bsed and its own first version.
     */
    public void processPerffileChange(DynamicObject change) {
        String side = "0".equals(change.getString("chgmode")) ? "a" : "b";
        DynamicObject perffile = new DynamicObject("pmd_perffile");
        perffile.set("id", 0L);
        perffile.set("boid", 0L);
        perffile.set("person", change.get("person"));
        perffile.set("depemp", change.get("depemp" + side));
        perffile.set("pmdorg", change.get("perforg" + side));
        perffile.set("empposrel", change.get("empposrel" + side));
        perffile.set("billstatus", "C");
        perffile.set("iscurrentversion", "1");
        perffile.set("datastatus", "1");
        perffile.set("archivesstatus", "1");
        perffile.set("bsed", change.getDate("bsed"));
        perffile.set("bsled", OpmcDateUtils.getDefaultBsled());
        PERFFILE_HELPER.saveOne(perffile);
    }

    /** The stored change record is cancelled (processstatus "3"). */
    public void cancelPerffileChange(Long id) {
        DynamicObject change = CHANGE_HELPER.queryOne(id);
        change.set("processstatus", "3");
        CHANGE_HELPER.saveOne(change);
    }
}
