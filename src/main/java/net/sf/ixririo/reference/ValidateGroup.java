/*
 * Exposes an action string together with a list of references.
 */
package net.sf.ixririo.reference;

import java.util.List;

public interface ValidateGroup {
	public String getAction();

	public List getReferences();
}
