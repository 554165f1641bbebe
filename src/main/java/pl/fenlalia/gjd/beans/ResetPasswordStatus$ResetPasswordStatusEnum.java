/*
 * Status constants for code 0 (WAITING_FOR_SMS) and code 1 (FINISHED). getByCode walks the
 * constants and returns null when the code matches neither, for example 2.
 */
package pl.fenlalia.gjd.beans;

public enum ResetPasswordStatus$ResetPasswordStatusEnum {
    WAITING_FOR_SMS(0),
    FINISHED(1);

    public final int code;
    ResetPasswordStatus$ResetPasswordStatusEnum(int code) {
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }

    public static ResetPasswordStatus$ResetPasswordStatusEnum getByCode(int code){
        for (ResetPasswordStatus$ResetPasswordStatusEnum codeEnum : ResetPasswordStatus$ResetPasswordStatusEnum.values()){
            if (codeEnum.getCode() == code){
                return codeEnum;
            }
        }
        return null;
    }
}
