/*
 * Gives two actions the int codes 1 and 2; getByCode scans the constants and returns null for any
 * other code, including 0.
 */
package pl.fenlalia.gjd.enums;

public enum ServerActionOnChildEnum {
	
	SEND_LOCATION_AGREE_REQUEST(1),
	SEND_CHECK_IN_REQUEST(2);
	
	public final int code;
	
	private ServerActionOnChildEnum(int code) {
		
		this.code = code;
	}

	public static ServerActionOnChildEnum getByCode(int code) {
		for (ServerActionOnChildEnum action : ServerActionOnChildEnum.values()) {
			if(code == action.getCode()) {
				return action;
			}
		}
		
		return null;
	}

	public int getCode() {
		return code;
	}
}
