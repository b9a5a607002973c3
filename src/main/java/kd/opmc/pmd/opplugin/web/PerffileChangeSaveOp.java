/*
 * Saves performance file change records. A validator first rejects any record whose stored mode is
 * modify (chgmode 0) when a file for its position relation and organisation already exists. At
 * transaction start every record is marked processstatus 2 and processed by
 * PerffileChangeApplicationService; in modify mode its org is first taken from perforga. At
 * transaction end the files matching each record are looked up by depemp, organisation and
 * position relation, and their startdate and enddate are set from bsed and bsled. The a-side
 * fields are used for modify mode and the b-side fields for any other mode.
 */
package kd.opmc.pmd.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.application.service.PerffileChangeApplicationService;

/**
 * @Description 档案变更保存操作插件
 */
public class PerffileChangeSaveOp extends HRDataBaseOp {

    private static final PerffileChangeApplicationService PERFFILE_CHANGE_APP_SERVICE = PerffileChangeApplicationService
        .getInstance();
    private static final HRBaseServiceHelper PERFFILE_HELPER = new HRBaseServiceHelper("pmd_perffile");

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Every entity is handled, both here and in endOperationTransaction.
        for (DynamicObject dynamicObject : args.getDataEntities()) {
            // 修改模式保存时，作用组织处理
            if ("0".equals(dynamicObject.getString("chgmode"))) {
                // org is set before processPerffileChange is called, so that call receives the
                // record with the copied organisation.
                dynamicObject.set("org", dynamicObject.get("perforga"));
            }
            // Status 2 is set on every record, whatever its mode.
            dynamicObject.set("processstatus", "2");
            // 自动处理异动
            PERFFILE_CHANGE_APP_SERVICE.processPerffileChange(dynamicObject);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 添加校验器
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // 循环校验数据包
                for (ExtendedDataEntity dataEntity : getDataEntities()) {
                    DynamicObject data = dataEntity.getDataEntity();
                    // The mode is read from the stored record, loaded by primary key, and not from
                    // the incoming data, so a mode changed in this save does not change which
                    // check applies.
                    DynamicObject oldChange =
                        PERFFILE_CHANGE_APP_SERVICE.loadSingle((Long)data.getPkValue());
                    // 处理修改模式下的违规操作
                    if ("0".equals(oldChange.getString("chgmode"))) {
                        // The lookup uses the incoming empposrela and perforga ids, and a match
                        // means a file for that position and organisation already exists.
                        boolean exist = PERFFILE_CHANGE_APP_SERVICE
                            .isExistPerffileByEmpposIdPerOrgId(data.getDynamicObject("empposrela").getLong("id"),
                                data.getDynamicObject("perforga").getLong("id"));
                        if (exist) {
                            this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("创建失败，已存在相同任职的档案。", "PerffileChangeSaveOp_0", "opmc-pmd-opplugin"));
                            // The check goes on with the next row.
                            continue;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // 更新档案有效期
        for (DynamicObject perffileChange : e.getDataEntities()) {
            DynamicObject[] perffiles;
            // Mode 0 matches files on depempa, perforga and empposrela. Any other mode uses
            // depempb, perforgb and empposrelb.
            if ("0".equals(perffileChange.getString("chgmode"))) {
                QFilter depempFilter = new QFilter("depemp.id", "=", perffileChange.getLong("depempa.id"));
                QFilter pmdorgFilter = new QFilter("pmdorg.id", "=", perffileChange.getLong("perforga.id"));
                QFilter empposrelFilter = new QFilter("empposrel.id", "=", perffileChange.getLong("empposrela.id"));
                // Files with billstatus D are left out of the date update.
                QFilter billstatusFilter = new QFilter("billstatus", "!=", "D");
                perffiles = PERFFILE_HELPER.query("id,startdate,enddate,bsed,bsled",
                    new QFilter[] {depempFilter, pmdorgFilter, empposrelFilter, billstatusFilter});
            } else {
                QFilter depempFilter = new QFilter("depemp.id", "=", perffileChange.getLong("depempb.id"));
                QFilter pmdorgFilter = new QFilter("pmdorg.id", "=", perffileChange.getLong("perforgb.id"));
                QFilter empposrelFilter = new QFilter("empposrel.id", "=", perffileChange.getLong("empposrelb.id"));
                QFilter billstatusFilter = new QFilter("billstatus", "!=", "D");
                perffiles = PERFFILE_HELPER.query("id,startdate,enddate,bsed,bsled",
                    new QFilter[] {depempFilter, pmdorgFilter, empposrelFilter, billstatusFilter});
            }
            // Each matched file gets startdate from bsed and enddate from bsled.
            for (DynamicObject newperffile : perffiles) {
                newperffile.set("startdate", newperffile.getDate("bsed"));
                newperffile.set("enddate", newperffile.getDate("bsled"));
            }
            // One update runs for each change record, so n records mean n queries and n updates.
            PERFFILE_HELPER.updateDatas(perffiles);
        }
    }

}
