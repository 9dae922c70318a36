/*
 * Callback that receives each matching file found by FileFinder's directory walk.
 */
package net.sf.ixririo.util;

import java.io.File;

public interface FileVisitor {

    void visit(File file);

}
