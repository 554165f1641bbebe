/*
 * Empty interface with a nested Default implementation that can serve wherever an instance of the
 * type is needed.
 */
package app.util;

public interface MarkerInterface {
	
	public class Default implements MarkerInterface { }

}
