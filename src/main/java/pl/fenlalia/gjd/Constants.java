package pl.fenlalia.gjd;

public class Constants {

    /**
     * Who the remote form is offered to, by ordinal: everyone, GPS devices only, children only.
     */
    public enum FormAccess {
        ALL, GPS_DEVICES_ONLY, CHILD_ONLY
    }
}
