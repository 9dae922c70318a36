/*
 * Marker type for query conditions, which must be serializable.
 */
package net.sf.ixririo.query;

import java.io.Serializable;

public interface Condition extends Serializable {
}
