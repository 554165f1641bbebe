/*
 * Holds the outcome of activating a purchased product: a status decoded from an integer code plus
 * a text message.
 */
package pl.fenlalia.gjd.communication.frames.response;

import app.model2.BaseBean;

public class ActivateGooglePayProductResponse extends BaseBean {
    public enum Status {
        ERROR(0), SUCCESS(1), ALREADY_ACTIVE(2);

        public int mCode;

        Status(int code) {
            this.mCode = code;
        }

        /**
         * Scans all constants for a matching code; an unknown code such as 3 gives null, so
         * callers must check the result.
         */
        public static Status getByCode(int code) {
            for (Status status : Status.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return null;
        }

        public int getCode() {
            return mCode;
        }
    }

    public Status status;
    public String message;
}
