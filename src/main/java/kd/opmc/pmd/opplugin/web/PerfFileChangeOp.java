/*
 * Operation plugin for performance files. It loads the person fields that the certificate check
 * needs, adds PersonCertValidator, and keeps the validity dates in step with bsed and bsled.
 * Before the transaction each row's startdate and enddate take those values. At its end every
 * stored version with the same boid is updated the same way, and the persons' certificate types
 * are recalculated. Any warning tip left by the validator is shown afterwards.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;
import kd.opmc.pmd.opplugin.validator.PersonCertValidator;

public class PerfFileChangeOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PerfFileChangeOp.class);
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // PersonCertValidator matches its helper results on person.personindexid, so that field is
        // added to the loaded fields here.
        fieldKeys.add("person.personindexid");
        fieldKeys.add("person.name");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new PersonCertValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Every entity is copied before saving.
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // On each row, startdate takes bsed and enddate takes bsled, so the copied period
            // matches the business period.
            dataEntity.set("startdate", dataEntity.getDate("bsed"));
            dataEntity.set("enddate", dataEntity.getDate("bsled"));
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // 更新档案有效期
        for (DynamicObject perffile : dataEntities) {
            // Every version sharing the entity's boid gets startdate and enddate copied from its
            // own bsed and bsled. They are saved in one update.
            QFilter boIdFilter = new QFilter("boid", "=", perffile.getLong("boid"));
            // One query and one update run for each row, so a batch of n rows costs n queries and
            // n updates. The query loads id and only the fields that the copy uses.
            DynamicObject[] perffiles = PERFFILE_HELPER.query("id,startdate,enddate,bsed,bsled", new QFilter[]{boIdFilter});
            for (DynamicObject newperffile : perffiles) {
                newperffile.set("startdate", newperffile.getDate("bsed"));
                newperffile.set("enddate", newperffile.getDate("bsled"));
            }
            PERFFILE_HELPER.updateDatas(perffiles);
        }

        // 重新计算证件类型
        List<Long> pIds = Arrays.stream(dataEntities).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        PersonCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // The validator stores a value under this key only when its result asked for a message, so
        // null means there is nothing to show.
        String showWarningTip = this.getOption().getVariableValue("showWarningTip", null);
        if (showWarningTip != null) {
            // The tip text has the literal filecertwarn appended, so a tip X becomes
            // Xfilecertwarn.
            this.getOperationResult().setMessage(showWarningTip + "filecertwarn");
            this.getOperationResult().setShowMessage(true);
        }
    }
}
