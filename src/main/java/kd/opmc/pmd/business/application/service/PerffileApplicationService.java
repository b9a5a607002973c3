/*
 * Reads and changes performance file rows of "pmd_perffile" through one shared static helper. It
 * can test whether any row matches a filter, delete rows by id, or abandon rows by id. Abandoning
 * reads the matching rows, sets billstatus "D" on each and writes them back in one batch.
 */
package kd.opmc.pmd.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效档案应用服务
 */
public class PerffileApplicationService {

    private static final PerffileApplicationService INSTANCE = new PerffileApplicationService();
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");

    public static PerffileApplicationService getInstance() {
        return INSTANCE;
    }

    /** Whether some file matches the filter. */
    public boolean isExists(QFilter filter) {
        // Only the id field is loaded, since the answer needs only a count above zero.
        return PERFFILE_HELPER.query("id", new QFilter[] {filter}).length > 0;
    }

    /** Deletes the files with these ids. */
    public void deleteSalaryfile(List<Long> ids) {
        // Deletes straight by filter, without loading the rows first.
        PERFFILE_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", "in", ids)});
    }

    /** The files with these ids are abandoned (billstatus "D"). */
    public void abandonPerffile(List<Long> ids) {
        // Only ids that match a stored row come back, so unknown ids are passed over without an
        // error.
        DynamicObject[] perffiles = PERFFILE_HELPER.query("id,billstatus", new QFilter[] {new QFilter("id", "in", ids)});
        for (DynamicObject perffile : perffiles) {
            perffile.set("billstatus", "D");
        }
        PERFFILE_HELPER.updateDatas(perffiles);
    }
}
