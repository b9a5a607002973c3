package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.OperateOption;
import kd.bos.entity.plugin.OperationResult;

/**
 * Stand-in for the platform's validator: the runner hands it the rows, the operation's option and
 * result; each error goes into the result and leaves its row out of the operation.
 */
public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private OperationResult result;

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, OperationResult result) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.result = result;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addError(dataEntity.getDataEntity(), message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }
}
