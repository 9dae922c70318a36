/*
 * Callback that ClassResourceScanner invokes for each resource it finds.
 */
package net.sf.ixririo.util;

public interface ClassResourceVisitor {
	void visit(ClassResource resource);
}
