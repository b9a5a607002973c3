package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/** Stand-in for the HR layer's base operation plug-in. */
public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
