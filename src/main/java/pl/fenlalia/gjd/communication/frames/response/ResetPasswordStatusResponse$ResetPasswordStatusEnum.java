/*
 * Lists the states of a password reset with their integer codes and maps a code back to its state.
 */
package pl.fenlalia.gjd.communication.frames.response;

public enum ResetPasswordStatusResponse$ResetPasswordStatusEnum {

    WAITING_FOR_SMS(0),
    FINISHED(1);

    public final int mCode;

    ResetPasswordStatusResponse$ResetPasswordStatusEnum(int code) {
        mCode = code;
    }

    /**
     * 0 gives WAITING_FOR_SMS, 1 gives FINISHED, and any other code gives null.
     */
    public static ResetPasswordStatusResponse$ResetPasswordStatusEnum getByCode(int code) {
        for (ResetPasswordStatusResponse$ResetPasswordStatusEnum e : values()) {
            if (e.getCode() == code) {
                return e;
            }
        }

        return null;
    }

    public int getCode() {
        return mCode;
    }
}
