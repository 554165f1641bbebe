/*
 * Grades location-service access states with codes 0 to 8 and maps a code back to its state.
 */
package pl.fenlalia.gjd.enums;

public enum LocationServicesAccess {

    FULL_ACCESS(0),
    ONLY_FOREGROUND(1),
    NO_ACCESS(2),
    NO_ACCESS_TO_GPS(3),
    NO_ACCESS_TO_NETWORK(4),
    NO_ACCESS_TO_GPS_AND_NETWORK(5),
    NO_GPS(6),
    NO_NETWORK(7),
    NO_GPS_AND_NETWORK(8);

    public int code;

    LocationServicesAccess(int code) {
        this.code = code;
    }

    /**
     * A null code returns null at once; otherwise the first constant with a matching code is
     * returned, so getByCode(3) gives NO_ACCESS_TO_GPS and getByCode(9) gives null.
     */
    public static LocationServicesAccess getByCode(Integer code) {
        if (code != null) {
            for (LocationServicesAccess locationServicesAccess : LocationServicesAccess.values()) {
                if (locationServicesAccess.getCode() == code) {
                    return locationServicesAccess;
                }
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
