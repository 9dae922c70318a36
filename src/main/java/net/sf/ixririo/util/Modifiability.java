/*
 * Tells wrapped collections whether changes are currently allowed.
 */
package net.sf.ixririo.util;

public interface Modifiability {

    boolean isModifiable();

}
