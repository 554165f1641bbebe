/*
 * Outcome keyed by code, where 0 is REGISTRATION_SUCCESSFUL and 1 is REGISTERED_ERARLIER.
 * getByCode compares each constant's code in turn and returns null when none matches, for example
 * 2.
 */
package pl.fenlalia.gjd.beans;

public enum SimpleRegistrationResponse$SimpleRegistrationStatusEnum {
	REGISTRATION_SUCCESSFUL(0),
	REGISTERED_ERARLIER(1),
    ;

    public final int code;
    SimpleRegistrationResponse$SimpleRegistrationStatusEnum(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }

    public static SimpleRegistrationResponse$SimpleRegistrationStatusEnum getByCode(int code){
        for (SimpleRegistrationResponse$SimpleRegistrationStatusEnum codeEnum : SimpleRegistrationResponse$SimpleRegistrationStatusEnum.values()){
            if (codeEnum.getCode() == code){
                return codeEnum;
            }
        }
        return null;
    }

}
