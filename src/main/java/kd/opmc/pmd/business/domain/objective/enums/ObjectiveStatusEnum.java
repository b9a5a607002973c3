package kd.opmc.pmd.business.domain.objective.enums;

/**
 * 目标状态
 */
public enum ObjectiveStatusEnum {

    /** 已驳回, where a rejected objective goes back to */
    REJECTED("0"),
    /** 待确认 */
    CONFIRMATION_IN_PROGRESS("1"),
    /** 待执行 */
    TO_BE_EXECUTED("2"),
    /** 执行中 */
    IN_EXECUTION("3"),
    /** 待评价 */
    TO_BE_EVALUATED("4"),
    /** 已废弃 */
    OBSOLETE("5");

    private final String status;

    ObjectiveStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
