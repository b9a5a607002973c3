/*
 * Confirms objectives. startdate, enddate, progress and objstatus are added to the loaded fields.
 * The validator adds an error for any objective that is not in confirmation-in-progress status.
 * Within the transaction, the entities are passed together to ObjectiveApplicationService.confirm.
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

public class ObjectiveConfirmOp extends HRDataBaseOp {

    private final ObjectiveApplicationService objectiveApplicationService = ObjectiveApplicationService.getInstance();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Only objstatus is read in this class; the other three fields are loaded for the entities
        // handed to confirm.
        fieldKeys.add("startdate");
        fieldKeys.add("enddate");
        fieldKeys.add("progress");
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
                    // Any status other than CONFIRMATION_IN_PROGRESS, including an empty one, gets
                    // the error message.
                    if (!StringUtils.equals(data.getString("objstatus"), ObjectiveStatusEnum.CONFIRMATION_IN_PROGRESS.getStatus())) {
                        this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("只有待确认状态才允许确认",
                                "ObjectiveConfirmOp_0", "opmc-pmd-opplugin"));
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // The whole batch goes to the service in a single call.
        objectiveApplicationService.confirm(dataEntities);
    }
}
