/*
 * Lists the outcomes of a location request with integer codes: 0 to 3 cover the finished, located
 * and waiting states, and 4 to 9 cover the reasons for rejection.
 */
package pl.fenlalia.gjd.enums;

public enum LocationRequestStatusEnum {

    FINISHED_UNSUCCESSFUL(0),
    LOCATED_WAITING_ASYNC(1),
    LOCATED_FINAL_LOCATION(2),
    WAITING_ASYNC(3),

    REJECTED_NO_LOCATION_AGREE(4),
    REJECTED_NO_SAFE_FAMILY_PACKAGE(5),
    REJECTED_CHILD_HAS_NO_APP(6),
    REJECTED_CHILD_HAS_OLD_APP(7),
    REJECTED_NOT_ENOUGH_TOKENS(8),
    REJECTED_GSM_LOCATION_TEMPORALLY_BLOCKED(9);

    public final int code;

    LocationRequestStatusEnum(int code) {
        this.code = code;
    }

    /**
     * Returns the constant with the given code, or null for a code outside 0 to 9.
     */
    public static LocationRequestStatusEnum getByCode(int code) {
        for (LocationRequestStatusEnum status : LocationRequestStatusEnum.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
