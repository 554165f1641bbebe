/*
 * Response to a location request for a tracker. It holds a status decoded from the codes 0 to 6, a
 * popup title and message, optional coordinates, velocity, timestamp and description, and the
 * tracker id. The location fields are boxed, so they can be null when no value is present.
 */
package pl.fenlalia.gjd.beans;

import java.io.Serializable;

public class TrackerLocationRequestResponse implements Serializable {

    public enum TrackerLocationRequestStatusEnum {

        FINISHED_UNSUCCESSFUL(0),
        LOCATED_WAITING_ASYNC(1),
        LOCATED_FINAL_LOCATION(2),
        WAITING_ASYNC(3),
        //when user dont have tokens for action
        REJECTED_NOT_ENOUGH_TOKENS(4),
        //when locations account for given tracker is blocked
        REJECTED_GSM_LOCATION_TEMPORALLY_BLOCKED(5),
        //brak paczki
        REJECTED_PAYMENT_PACKAGE_NOT_PRESENT(6);
        public final int code;

        TrackerLocationRequestStatusEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Linear scan over the codes; any value outside 0 to 6 returns null, and the caller has to
         * handle that case.
         */
        public static TrackerLocationRequestStatusEnum getByCode(int code) {
            for (TrackerLocationRequestStatusEnum codeEnum : TrackerLocationRequestStatusEnum.values()) {
                if (codeEnum.getCode() == code) {
                    return codeEnum;
                }
            }
            return null;
        }

    }

    public TrackerLocationRequestStatusEnum status;
    public String popupTitle;
    public String popupMessage;
    /**
     * Boxed, so null means no coordinate was supplied; check for null before unboxing.
     */
    public Double lat;
    public Double lon;
    public Double velocity;
    public Long locationTimestamp;
    public String locationDesc;
    public int trackerId;

    @Override
    public String toString() {
        // Builds a debug string of the fields in a fixed order; the activateSFPackage and
        // locationAccuracy entries always print null, whatever the object's state.
        return "TrackerLocationRequestResponse ["
                + "trackerId=" + trackerId + ", "
                + "status=" + status + ", "
                + "popupTitle=" + popupTitle + ", "
                + "popupMessage=" + popupMessage + ", "
                + "activateSFPackageLa=" + null + ", "
                + "activateSFPackageSMSContent=" + null + ", "
                + "activateSFPackageSentMessage=" + null + ", "
                + "lat=" + lat + ", "
                + "lon=" + lon + ", "
                + "locationDesc=" + locationDesc + ", "
                + "locationTimestamp=" + locationTimestamp + ", "
                + "velocity=" + velocity + ", "
                + "locationAccuracy=" + null + "]";
    }
}
