/*
 * Exposes a parameter map and accepts a validity flag.
 */
package net.sf.ixririo.reference;

import java.util.Map;

public interface ValidateParameter {
	public void setValid(boolean valid);

	public Map getParameters();
}
