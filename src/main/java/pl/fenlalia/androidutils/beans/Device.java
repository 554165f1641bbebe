/*
 * Names the four kinds of device the app can distinguish.
 */
package pl.fenlalia.androidutils.beans;

public enum Device {
    PGPS, CAMERA, GPS, MEMBER
}
