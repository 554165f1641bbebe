package pl.fenlalia.gjd;

public enum Constants$FormAccess {
    ALL, GPS_DEVICES_ONLY, CHILD_ONLY
}
