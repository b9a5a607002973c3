package kd.opmc.pbs.business.external.hrpi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stand-in for the sibling app's HR person service: position relations are the store's hrpi_depemp rows. */
public interface IDepempService {

    static IDepempService getInstance() {
        return depempId -> {
            Map<String, Object> empOrgrel = new HashMap<>();
            DynamicObject depemp = new HRBaseServiceHelper("hrpi_depemp").queryOne(depempId);
            if (depemp != null) {
                empOrgrel.put("startdate", depemp.getDate("startdate"));
            }
            return empOrgrel;
        };
    }

    /** {"startdate": ...} of the position relation, empty where there is none. */
    Map<String, Object> getEmpOrgrel(Long depempId);
}
