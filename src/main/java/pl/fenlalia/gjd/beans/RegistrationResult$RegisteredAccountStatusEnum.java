/*
 * Enum of four constants keyed by the integer codes 0 to 3. getByCode checks each constant's code
 * in declaration order and returns null when no code matches, for example 4.
 */
package pl.fenlalia.gjd.beans;

public enum RegistrationResult$RegisteredAccountStatusEnum {
    PREPARED_AND_LOGGED_IN(0),
    EXSISTS(1),
    READY(2),
    PREAPARED_FOR_CHECKING_STATUS_OF_ACTIVATION(3);

    public final int code;

    RegistrationResult$RegisteredAccountStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static RegistrationResult$RegisteredAccountStatusEnum getByCode(int code) {
        for (RegistrationResult$RegisteredAccountStatusEnum codeEnum : RegistrationResult$RegisteredAccountStatusEnum.values()) {
            if (codeEnum.getCode() == code) {
                return codeEnum;
            }
        }
        return null;
    }

}
