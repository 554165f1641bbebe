/*
 * Status constants keyed by integer codes, including -1 for ERROR. getByCode scans values() in
 * declaration order and returns null for an unknown code such as 3.
 */
package pl.fenlalia.gjd.beans;

public enum RegistrationStatus$RegistrationStatusEnum {
	ACTIVATED(1),
	WAITING(0),
	ERROR(-1),
    NEEDS_TO_SEND_ADDITIONAL_SMS(2),
	;

    public final int code;
    RegistrationStatus$RegistrationStatusEnum(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }

    public static RegistrationStatus$RegistrationStatusEnum getByCode(int code){
        for (RegistrationStatus$RegistrationStatusEnum codeEnum : RegistrationStatus$RegistrationStatusEnum.values()){
            if (codeEnum.getCode() == code){
                return codeEnum;
            }
        }
        return null;
    }

}
