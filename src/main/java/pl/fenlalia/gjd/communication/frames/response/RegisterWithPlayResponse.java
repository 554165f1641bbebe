/*
 * Carries the result of a registration step: a status decoded from an integer code, a message and
 * a playCode string.
 */
package pl.fenlalia.gjd.communication.frames.response;

import app.model2.BaseBean;

public class RegisterWithPlayResponse extends BaseBean {

    public PlayRegistrationStatus status;
    public String message;
    public String playCode;

    public enum PlayRegistrationStatus {
        OK(0),
        FAILED(1);

        public final int code;

        PlayRegistrationStatus(int code) {
            this.code = code;
        }

        /**
         * Linear search over the two constants; 0 gives OK, 1 gives FAILED, and any other code
         * gives null.
         */
        public static PlayRegistrationStatus getByCode(int code) {
            for (PlayRegistrationStatus status : PlayRegistrationStatus.values()) {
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
}
