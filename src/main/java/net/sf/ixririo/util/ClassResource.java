package net.sf.ixririo.util;

import java.io.InputStream;

/**
 * 资源文件
 */
public interface ClassResource {

	String getName();
	
	/**
	 * 完整目录名，无末尾'/'
	 * 如目录为foo/则结果为 foo, 文件 foo/bar.xml，则结果为 foo/bar.xml
	 * 资源和资源下的子类名 不带开头'/'，和 ClassLoader获取资源名一致
	 */
	String getAbsoluteName();
	long lastModified();
	/**
	 * 仅文件可用
	 */
	InputStream getInputStream();
	
	/**
	 * 资源不可用时返回null；
	 * @param name
	 */
	ClassResource createRelative(String name);
	
	/**
	 * Visits the leaf resources beneath this one, passing each to the visitor.
	 */
	void scanSubResource(ClassResourceVisitor crv);
}
