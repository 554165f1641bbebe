/*
 * Holds only the AlertType enum with its three kinds: OK, SOS, NEED.
 */
package pl.fenlalia.androidutils.util;

public class LocalizableBitmapDescriptor {

    public enum AlertType {OK, SOS, NEED}
}
