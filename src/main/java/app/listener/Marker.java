/*
 * Declares an interface in the listener package with no methods.
 */
package app.listener;

public interface Marker {

}
