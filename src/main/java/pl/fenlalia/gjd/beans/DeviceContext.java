/*
 * Declares the GENERAL, PGPS and MEMBER constants, with no data or behaviour.
 */
package pl.fenlalia.gjd.beans;

public enum DeviceContext {
	GENERAL,
	PGPS,
	MEMBER;
}
