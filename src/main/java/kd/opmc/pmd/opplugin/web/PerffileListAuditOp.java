/*
 * Audits performance files from the list. PersonCertValidator checks the rows first and may leave
 * a warning tip. At transaction end, each stored record is set to C and saved when its boid is one
 * of the audited ids, it is not the current version and it is not already in status C. The
 * persons' certificate types are then recalculated. Afterwards the operation shows either the tip
 * or a success message.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;
import kd.opmc.pmd.opplugin.validator.PersonCertValidator;

/**
 * @description: 档案审核(列表)
 */
public class PerffileListAuditOp extends AbstractOperationServicePlugIn {


    private static final PerffileApplicationService perffileApplicationService = PerffileApplicationService.getInstance();
    private static final PerffileDomainService perffileDomainService = PerffileDomainService.getInstance();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("person");
        fieldKeys.add("archivesstatus");
        fieldKeys.add("billstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 证照校验
        args.addValidator(new PersonCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] selectedRows = args.getDataEntities();
        // With no rows there is no version update and no recalculation.
        if (ArrayUtils.isEmpty(selectedRows)) {
            return;
        }
        List<Long> fileIds = Arrays.stream(selectedRows).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // 更新版本
        QFilter boIdFilter = new QFilter("boid", "in", fileIds);
        // Leaving out status C and the current version means only older versions not yet audited
        // are loaded and changed.
        QFilter statusFilter = new QFilter("billstatus", "!=", "C");
        QFilter versionFilter = new QFilter("iscurrentversion", "!=", "1");
        // Only billstatus is loaded, as it is the only field set before saving.
        DynamicObject[] perffiles = perffileDomainService.query("billstatus", new QFilter[]{boIdFilter, statusFilter, versionFilter});
        // 历史版本置为已审核
        for (DynamicObject perffile : perffiles) {
            perffile.set("billstatus", "C");
        }
        DynamicObjectCollection fileDyns = new DynamicObjectCollection();
        fileDyns.addAll(Arrays.stream(perffiles).collect(Collectors.toList()));
        perffileDomainService.save(fileDyns);
        // 重新计算证件类型
        List<Long> pIds = Arrays.stream(selectedRows).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        PersonCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String showWarningTip = this.getOption().getVariableValue("showWarningTip", null);
        String successMsg = ResManager.loadKDString("审核成功。", "PerffileListAuditOp_0", "opmc-pmd-opplugin");
        if (showWarningTip != null) {
            // The tip text has the literal filecertwarn appended, in the same way as in the change
            // operation.
            this.getOperationResult().setMessage(showWarningTip + "filecertwarn");
        } else {
            this.getOperationResult().setMessage(successMsg);
        }
        // The message is always shown: the tip, or else the success text.
        this.getOperationResult().setShowMessage(true);
    }
}
