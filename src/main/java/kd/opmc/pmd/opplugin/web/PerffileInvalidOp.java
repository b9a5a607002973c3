/*
 * Invalidates performance files. A validator rejects any file that has evaluation objects returned
 * by getActEvalObjByFileIds, and the lookup covers the whole batch at once. After the transaction,
 * draft files (billstatus A) are deleted. Files in any other status are abandoned, and their
 * persons' certificate types are recalculated. onPreparePropertys loads the status and person
 * fields that these steps read.
 */
package kd.opmc.pmd.opplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

/**
 * @description: 档案作废
 */
public class PerffileInvalidOp extends HRDataBaseOp {

    private final static PerfFileEvaluObjectApplicationService perfFileEvaluObjectApplicationService = PerfFileEvaluObjectApplicationService.getInstance();
    private static final PerffileApplicationService perffileApplicationService = PerffileApplicationService.getInstance();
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
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                // All file ids go into one lookup rather than one query per row.
                List<Long> ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
                DynamicObject[] evaObjects = perfFileEvaluObjectApplicationService.getActEvalObjByFileIds(ids);
                // Objects are keyed by perffile.id as a string, so the keys compare with
                // getString("id") below. A duplicate key keeps the later object, because only
                // whether a file has an object matters.
                Map<String, DynamicObject> map = Arrays.stream(evaObjects).collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("perffile.id"), Function.identity(), (key1, key2) -> key2));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    if (map.get(dataEntity.getDataEntity().getString("id")) != null) {
                        // The file number is passed as a format argument to the localised text.
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("档案已参与绩效考核活动，不支持删除。",
                                "PerffileInvalidOp_0", "opmc-pmd-opplugin",
                                new Object[]{dataEntity.getDataEntity().getString("number")}));
                    }
                }
            }
        });
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // The base class handling runs before any file is deleted or abandoned.
        super.endOperationTransaction(args);
        DynamicObject[] selectedRows = args.getDataEntities();
        if (selectedRows != null) {
            //如果是草稿状态，则删除档案；如果已审核，则档案放弃；
            ArrayList<Long> idDelList = new ArrayList<>(16);
            ArrayList<Long> idAbandonList = new ArrayList<>(16);
            ArrayList<Long> abandonPidList = new ArrayList<>(16);
            for (DynamicObject selectedRow : selectedRows) {
                // Only status A counts as a draft, and every other status takes the abandon route.
                if ("A".equals(selectedRow.getString("billstatus"))) {
                    idDelList.add(selectedRow.getLong("id"));
                } else {
                    idAbandonList.add(selectedRow.getLong("id"));
                    // Persons are gathered only for abandoned files, so deleted drafts do not
                    // trigger a recalculation.
                    abandonPidList.add(selectedRow.getLong("person.id"));
                }
            }
            // Each list is passed on only when it is not empty. For example, 2 drafts and 1
            // audited file give one delete call with 2 ids and one abandon call with 1 id.
            if (!idDelList.isEmpty()) {
                perffileApplicationService.deleteSalaryfile(idDelList);
            }
            if (!idAbandonList.isEmpty()) {
                perffileApplicationService.abandonPerffile(idAbandonList);
                PersonCertCommonHelper.calPersonCertByPersonId(abandonPidList);
            }
        }
    }
}
