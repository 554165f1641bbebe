/*
 * Two-value outcome enum in which SUCCESS is code 1 and FAILURE is code 0. getByCode returns null
 * for any other integer, so callers must handle a missing status.
 */
package pl.fenlalia.gjd.beans;

public enum RequestedActionOnChildResponse$ActionStatusEnum {
	SUCCESS(1),
	FAILURE(0),
	;

    public final int code;
    RequestedActionOnChildResponse$ActionStatusEnum(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }

    public static RequestedActionOnChildResponse$ActionStatusEnum getByCode(int code){
        for (RequestedActionOnChildResponse$ActionStatusEnum codeEnum : RequestedActionOnChildResponse$ActionStatusEnum.values()){
            if (codeEnum.getCode() == code){
                return codeEnum;
            }
        }
        return null;
    }
}
