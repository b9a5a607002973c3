/*
 * Cancels a performance file change when the transaction begins, by passing the first row's id to
 * PerffileChangeApplicationService.cancelPerffileChange.
 */
package kd.opmc.pmd.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.application.service.PerffileChangeApplicationService;

/**
 * @Description 档案变更取消操作插件
 */
public class PerffileChangeCancelOp extends HRDataBaseOp{

    private static final PerffileChangeApplicationService perffileChangeApplicationService = PerffileChangeApplicationService.getInstance();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Only the first row's id is passed on, and further rows in the same call are not handled
        // here.
        perffileChangeApplicationService.cancelPerffileChange(dataEntities[0].getLong("id"));
    }

}
