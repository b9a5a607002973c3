/*
 * Validates and prepares performance files before they are saved. For each file that has an
 * employment (depemp), the validator reports an error when the file's startdate lies before the
 * work-status start date returned by IDepempService, as judged by HRDateTimeUtils.dayBefore. It
 * reports another error when a current, non-"D" file already exists for the same employment and
 * performance organization. Before the transaction, bsed is copied from startdate, and an empty
 * enddate is filled with the default from OpmcDateUtils.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.common.utils.OpmcDateUtils;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

/**
 * 绩效档案保存插件
 */
public class PerffileSaveOp extends HRDataBaseOp {

    private static final String STARTDATE = "startdate";
    private static final PerffileApplicationService perffileApplicationService = PerffileApplicationService.getInstance();
    private static Log log = LogFactory.getLog(PerffileSaveOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {

                    // 校验档案生效日期在员工工作状态起始日期中
                    if (!HRObjectUtils.isEmpty(dataEntity.getDataEntity().getDynamicObject("depemp"))) {
                        IDepempService depempService = IDepempService.getInstance();
                        // 根据员工任职经历id获取工作状态起始日期
                        Map<String, Object> empOrgrelMap = depempService.getEmpOrgrel(dataEntity.getDataEntity().getDynamicObject("depemp").getLong("id"));

                        DynamicObject data = dataEntity.getDataEntity();
                        // If either date is empty, the comparison is skipped and no error is
                        // raised.
                        if (!ObjectUtils.isEmpty(data.getDate(STARTDATE))
                            && !ObjectUtils.isEmpty(empOrgrelMap.get(STARTDATE))
                            && HRDateTimeUtils.dayBefore(data.getDate(STARTDATE),
                                (Date)empOrgrelMap.get(STARTDATE))) {
                            this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("“档案生效日期”应晚于“工作经历开始日期”。",
                                    "PerffileSaveOp_0", "opmc-pmd-opplugin"));
                        }
                        // 校验 同一个人员+绩效组织，只能存在一份生效档案，保证永远只固定一份生效档案
                        QFilter qFilter = new QFilter("depemp.id", "=", data.getLong("depemp.id"));
                        qFilter.and(new QFilter("pmdorg.id", "=", data.getLong("pmdorg.id")));
                        qFilter.and(new QFilter("billstatus", "!=", "D"));
                        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
                        qFilter.and(new QFilter("pmdorg", "=", data.getLong("pmdorg.id")));
                        // A saved file (non-zero id) is left out of its own duplicate check.
                        if (data.getLong("id") != 0L) {
                            qFilter.and(new QFilter("id", "!=", data.getLong("id")));
                        }
                        // A new file has id 0 and is checked against every matching file.
                        if (perffileApplicationService.isExists(qFilter)) {
                            // 当前组织档案下，当前人员已存在生效档案，不允许重复新增
                            this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("当前绩效管理组织已存在该人员档案，不支持重复创建。",
                                    "PerffileSaveOp_1", "opmc-pmd-opplugin"));
                        }
                    }
                }
            }
        });

    }

    /**
     * Every data entity is changed here.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // 设置档案生效日期与开始日期相同
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // bsed always follows startdate, so a null startdate leaves bsed null.
            dataEntity.set("bsed", dataEntity.getDate(STARTDATE));
            // Only a missing enddate is given the default; an enddate that is already set is kept.
            if (dataEntity.get("enddate") == null) {
                dataEntity.set("enddate", OpmcDateUtils.getDefaultBsled());
            }
        }
    }
}
