package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in: what the platform's operation events hand over, the rows the operation goes on with. */
public abstract class OperationArgs {

    private final DynamicObject[] dataEntities;

    protected OperationArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
