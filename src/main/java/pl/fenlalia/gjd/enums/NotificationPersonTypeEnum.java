/*
 * Gives the two kinds of notification recipient int codes; getByCode scans the constants in order
 * and returns null for any code other than 0 or 1.
 */
package pl.fenlalia.gjd.enums;

public enum NotificationPersonTypeEnum {
	
	/**
	 * Osoba z ksiazki
	 */
	ADDRESS_BOOK(0),
	/**
	 * Inna stacja mobilna
	 */
	MOBILE_STATION(1);
	
	public final int code;
	
	private NotificationPersonTypeEnum(int code) {
		this.code = code;
	}

	public static NotificationPersonTypeEnum getByCode(int code) {
		for (NotificationPersonTypeEnum status : NotificationPersonTypeEnum.values()) {
			if(status.getCode() == code) {
				return status;
			}
		}
		
		return null;
	}

	public int getCode() {
		return code;
	}
}
