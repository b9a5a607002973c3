/*
 * Saves change records for performance files. For each record, the new archive status is written
 * onto every currently valid version of the referenced file, meaning the same boid, a bsled in the
 * future and datastatus "1", and the record itself is saved in the same transaction. Beforehand, a
 * validator loads each referenced file, applies the new status to it and, when that status is "1",
 * runs the certificate checks of PersonCertCommonHelper; it adds fatal errors for failing persons
 * and may store a warning in the option variable showWarningTip. After the transaction, that tip
 * becomes the operation's shown message and certificate data is recalculated for the persons of
 * the records.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

public class PerffileModifySaveOp extends HRDataBaseOp {

    /** 档案 */
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");
    /** 变更记录 */
    private static final HRBaseServiceHelper MODIFY_HELPER = new HRBaseServiceHelper("pmd_perffilemodify");
    private static final Log LOG = LogFactory.getLog(PerffileModifySaveOp.class);

    /**
     * Opens one TX.required() handle per change record, so the file update and the record save for
     * that record commit or roll back together.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Each change record supplies both the new status and the file it points to.
        for (DynamicObject dynamicObject : args.getDataEntities()) {
            int newarchivesstatus = dynamicObject.getInt("newarchivesstatus");
            DynamicObject perffile = dynamicObject.getDynamicObject("pmdfile");

            // Matching on boid rather than id reaches every version that shares the file's
            // business id, not only the version the record points to.
            QFilter boIdFilter = new QFilter("boid", "=", perffile.getLong("boid"));
            // Versions whose bsled is not after the moment of the query are left with their old
            // status.
            QFilter bsledFilter = new QFilter("bsled", ">", new Date());// 有效数据
            QFilter datastatusFilter = new QFilter("datastatus", "=", "1");// 有效状态
            // Only id and the two fields set below are loaded.
            DynamicObject[] perffiles = PERFFILE_HELPER.query("id,archivesstatus,modifytime", new QFilter[] { boIdFilter, bsledFilter, datastatusFilter });

            // When no version matches, perffiles is empty and only the change record itself is
            // saved below.
            for (DynamicObject newperffile : perffiles) {
                newperffile.set("archivesstatus", newarchivesstatus);
                newperffile.set("modifytime", new Date());
            }

            // 事务保证两表数据同时变更
            try (final TXHandle txHandle = TX.required()) {
                try {
                    PERFFILE_HELPER.updateDatas(perffiles);
                    MODIFY_HELPER.saveOne(dynamicObject);
                } catch (Exception ex) {
                    LOG.error(ex);
                    txHandle.markRollback();
                    throw ex;
                }
            }
        }
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                List<DynamicObject> files = new ArrayList<>(dataEntities.length);
                for (ExtendedDataEntity changeData : dataEntities) {
                    DynamicObject data = changeData.getDataEntity();
                    // Loads the stored file by the referenced id and sets the requested status on
                    // this in-memory copy only; nothing is saved here.
                    DynamicObject file = PERFFILE_HELPER.queryOne(data.getLong("pmdfile.id"));
                    file.set("archivesstatus", data.getString("newarchivesstatus"));
                    // files keeps every file loaded so far in this loop, so the check below covers
                    // the files of all records up to and including the current one.
                    files.add(file);
                    // 核查新增档案
                    String newarchivesstatus = data.getString("newarchivesstatus");
                    if (HRStringUtils.equals(newarchivesstatus, "1")) {
                        // An empty result map skips every check below.
                        Map<String, Object> verifyResult = PersonCertCommonHelper.verifyCert(files);
                        if (verifyResult.size() > 0) {
                            Set<Long> failList = (Set<Long>)verifyResult.get("failList");
                            String message = (String)verifyResult.get("message");
                            if (failList != null) {
                                // Failed ids are matched against each record's
                                // person.personindexid, so every record of a failing person gets
                                // the fatal message, not only the current record.
                                for (ExtendedDataEntity dataEntity : dataEntities) {
                                    Long pid = dataEntity.getDataEntity().getLong("person.personindexid");
                                    if (failList.contains(pid)) {
                                        LOG.info("[cert]:validateSalaryfileImportCert cert fail,pid={}", pid);
                                        this.addFatalErrorMessage(dataEntity, message);
                                    }
                                }
                            }
                            if (verifyResult.get("successList") != null) {
                                List<Long> successList =
                                    ((Set<Long>)verifyResult.get("successList")).stream().collect(Collectors.toList());
                                // Persons that passed the first check go through the count check.
                                // verifyResult is replaced by its result, and its DATA map
                                // supplies the message and infoType.
                                verifyResult = PersonCertCommonHelper.verifyCertCount(successList);
                                message = (String)((Map<String, Object>)verifyResult.get("DATA")).get("message");

                                // When infoType equals FORBIDDEN, ignoring case, every record
                                // whose person is in successList is also failed with that message.
                                if (HRStringUtils.equalsIgnoreCase(
                                    (String)((Map<String, Object>)verifyResult.get("DATA")).get("infoType"), "FORBIDDEN")) {
                                    if (successList != null) {
                                        for (ExtendedDataEntity dataEntity : dataEntities) {
                                            Long pid = dataEntity.getDataEntity().getLong("person.personindexid");
                                            if (successList.contains(pid)) {
                                                LOG.info("[cert]:validateSalaryfileImportCert cert fail,pid={}", pid);
                                                this.addFatalErrorMessage(dataEntity, message);
                                            }
                                        }
                                    }

                                }
                            }

                            // The tip is read from MSG when that key is present, else from DATA.
                            // For example, a map holding showMessage "true" and message m stores m
                            // in showWarningTip, which endOperationTransaction reads.
                            Map<String, String> checkCountMap = (verifyResult.get("MSG") != null) ? (Map<String, String>)verifyResult.get("MSG")
                                : (Map<String, String>)verifyResult.get("DATA");
                            if ("true".equals(checkCountMap.get("showMessage"))) {
                                getOption().setVariableValue("showWarningTip", checkCountMap.get("message"));
                            }
                        }
                    }
                }

            }

        });

    }

    /**
     * 事务提交后
     * @param args 事务参数
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] perfModifys = args.getDataEntities();
        // A null result means the validator stored no tip.
        String showWarningTip = this.getOption().getVariableValue("showWarningTip", null);
        if (showWarningTip != null) {
            // The warning is set before the empty check, so it is shown even when there are no
            // data entities.
            this.getOperationResult().setMessage(showWarningTip + "filecertwarn");
            this.getOperationResult().setShowMessage(true);
        }
        if (ArrayUtils.isEmpty(perfModifys)) {
            return;
        }
        // Collects the person.id of each change record, duplicates included, and recalculates
        // certificates for them in one call.
        List<Long> pIds = Arrays.stream(perfModifys).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        PersonCertCommonHelper.calPersonCertByPersonId(pIds);
    }
}
