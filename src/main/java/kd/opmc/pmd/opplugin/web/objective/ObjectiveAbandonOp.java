/*
 * Abandons objectives. onPreparePropertys adds objstatus to the loaded fields so the validator can
 * read it. The validator adds an error for any objective whose status is not to-be-executed, in
 * execution or to-be-evaluated. Inside the transaction, the entities the operation passes in are
 * handed as one array to ObjectiveApplicationService.abandon.
 */
package kd.opmc.pmd.opplugin.web.objective;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.application.service.ObjectiveApplicationService;
import kd.opmc.pmd.business.domain.objective.enums.ObjectiveStatusEnum;

public class ObjectiveAbandonOp extends HRDataBaseOp {

    private final ObjectiveApplicationService objectiveApplicationService = ObjectiveApplicationService.getInstance();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adding the key makes the operation load objstatus, which isCanAbandon reads.
        fieldKeys.add("objstatus");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject data = dataEntity.getDataEntity();
                    if (!isCanAbandon(data)) {
                        this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("只有待执行/执行中/待评价状态才允许废弃",
                                "ObjectiveAbandonOp_0", "opmc-pmd-opplugin"));
                    }
                }
            }

            // Compares the status string with each of the three enum statuses; any other value
            // returns false and triggers the error.
            private boolean isCanAbandon(DynamicObject data) {
                return StringUtils.equals(data.getString("objstatus"), ObjectiveStatusEnum.TO_BE_EXECUTED.getStatus())
                    || StringUtils.equals(data.getString("objstatus"), ObjectiveStatusEnum.IN_EXECUTION.getStatus())
                    || StringUtils.equals(data.getString("objstatus"), ObjectiveStatusEnum.TO_BE_EVALUATED.getStatus());
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // The whole batch goes to the service in a single call.
        objectiveApplicationService.abandon(dataEntities);
    }
}
