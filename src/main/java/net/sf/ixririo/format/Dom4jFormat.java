/*
 * Exposes an object's content as a dom4j Document tree.
 */
package net.sf.ixririo.format;

import org.dom4j.Document;

public interface Dom4jFormat {
	Document getDocument();
}
