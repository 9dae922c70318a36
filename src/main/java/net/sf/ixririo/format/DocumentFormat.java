/*
 * Exposes an object's content as a W3C DOM Document.
 */
package net.sf.ixririo.format;

import org.w3c.dom.Document;

public interface DocumentFormat {
	Document getDocument();
}
