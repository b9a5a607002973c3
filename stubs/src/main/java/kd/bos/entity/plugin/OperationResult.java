package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's operation result: success, the rows' errors and the message shown. */
public class OperationResult {

    private boolean success = true;
    private String message;
    private boolean showMessage;
    private final List<String> errors = new ArrayList<>();
    private final Set<DynamicObject> failedRows = new HashSet<>();

    public void addError(DynamicObject row, String error) {
        failedRows.add(row);
        errors.add(row.getPkValue() + ": " + error);
    }

    public boolean isFailed(DynamicObject row) {
        return failedRows.contains(row);
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
