package kd.opmc.pmd.business.file;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.PersonCertService;

/**
 * Person certificate (licence) check for performance files, through the platform's certificate
 * service.
 */
public class PersonCertCommonHelper {

    /**
     * Splits the files' persons (person.personindexid) into "failList", those no certificate is bound
     * to, and "successList"; "message" is the text shown on the failed rows.
     */
    public static Map<String, Object> verifyCert(List<DynamicObject> files) {
        Set<Long> pids = files.stream().map(file -> file.getLong("person.personindexid")).collect(Collectors.toSet());
        Set<Long> successList = PersonCertService.getBoundPersons(pids);
        Set<Long> failList = new HashSet<>(pids);
        failList.removeAll(successList);
        Map<String, Object> result = new HashMap<>();
        result.put("failList", failList);
        result.put("successList", successList);
        result.put("message", ResManager.loadKDString("人员未绑定证照，不支持操作。", "PersonCertCommonHelper_0", "opmc-pmd-opplugin"));
        return result;
    }

    /**
     * {"DATA": {"infoType", "message", "showMessage"}}: FORBIDDEN when the persons outnumber the
     * certificates left; the message tells how many are left.
     */
    public static Map<String, Object> verifyCertCount(List<Long> personIndexIds) {
        int remaining = PersonCertService.getRemainingCount();
        boolean forbidden = personIndexIds.size() > remaining;
        Map<String, String> data = new HashMap<>();
        data.put("infoType", forbidden ? "FORBIDDEN" : "INFO");
        data.put("message", String.format(ResManager.loadKDString("剩余可用证照数：%s。", "PersonCertCommonHelper_1",
            "opmc-pmd-opplugin"), remaining));
        data.put("showMessage", String.valueOf(!forbidden));
        Map<String, Object> result = new HashMap<>();
        result.put("DATA", data);
        return result;
    }

    /** Has the certificate service recalculate these persons' certificates. */
    public static void calPersonCertByPersonId(List<Long> personIds) {
        PersonCertService.recalculate(personIds);
    }
}
