/*
 * Empty interface with no methods and no contract of its own.
 */
package app.permission;

public interface Callback {
    
}
