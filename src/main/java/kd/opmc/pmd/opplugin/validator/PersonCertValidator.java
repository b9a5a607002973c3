/*
 * Checks the rows of an operation against the person certificate rules in PersonCertCommonHelper,
 * in two passes. First all the rows' data objects go to verifyCert, and each row whose
 * person.personindexid is in the returned failList gets a fatal error. Next, the ids in
 * successList go to verifyCertCount, and when that result's infoType is FORBIDDEN those rows fail
 * too. A message marked for display is kept in the operation option as showWarningTip, where the
 * operation plugins read it after the transaction.
 */
package kd.opmc.pmd.opplugin.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

public class PersonCertValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(PersonCertValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // With no rows there is nothing to verify, and no warning tip is set.
        if(dataEntities == null || dataEntities.length == 0){
            return;
        }
        validatePerfFileImportCert(dataEntities);
    }

    /**
     * 档案导入证照校验
     * @param dataEntities
     */
    private void validatePerfFileImportCert(ExtendedDataEntity[] dataEntities) {
        List<DynamicObject> files = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            files.add(data);
        }
        // The helper is called once for the whole batch, so every row that fails shares one
        // message.
        Map<String, Object> verifyResult = PersonCertCommonHelper.verifyCert(files);
        // 获取没有绑定证件的人员pid
        Set<Long> failList = (Set<Long>) verifyResult.get("failList");
        String message = (String) verifyResult.get("message");
        if (failList != null){
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // Rows are matched to the helper's result by person.personindexid, so all rows of
                // one failing person are flagged.
                Long pid = dataEntity.getDataEntity().getLong("person.personindexid");
                if (failList.contains(pid)){
                    LOGGER.info("[cert]:validateSalaryfileImportCert cert fail,pid={}", pid);
                    this.addFatalErrorMessage(dataEntity, message);
                }
            }
        }
        // successList 进行次数校验
        if (verifyResult.get("successList") != null){
            // From here on, verifyResult holds the count result, so the later DATA and MSG reads
            // see that result.
            List<Long> successList = ((Set<Long>) verifyResult.get("successList")).stream().collect(Collectors.toList());
            // Only the persons that passed the binding check are counted.
            verifyResult = PersonCertCommonHelper.verifyCertCount(successList);
            message = (String) ((Map<String, String>) verifyResult.get("DATA")).get("message");
            // 禁用即达到限制则抛错
            if (HRStringUtils.equalsIgnoreCase((String) ((Map<String, String>) verifyResult.get("DATA")).get("infoType"), "FORBIDDEN")
                    && successList != null){
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    Long pid = dataEntity.getDataEntity().getLong("person.personindexid");
                    if (successList.contains(pid)){
                        LOGGER.info("[cert]:validateSalaryfileImportCert cert fail,pid={}", pid);
                        this.addFatalErrorMessage(dataEntity, "error" + message);
                    }
                }
            }
        }
        // 未达到限制则提示剩余的次数
        Map<String, String> checkCountMap = verifyResult.get("DATA") != null ?
                (Map<String, String>) verifyResult.get("DATA") : (Map<String, String>) verifyResult.get("MSG");
        // Only the exact string true turns the tip on, and the tip is stored even when rows above
        // got fatal errors.
        if ("true".equals(checkCountMap.get("showMessage"))){
            this.getOption().setVariableValue("showWarningTip", checkCountMap.get("message"));
        }

    }
}
