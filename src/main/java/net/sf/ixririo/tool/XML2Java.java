/*
 * Generates JavaBean source files from form configuration XML. The arguments list source
 * directories and end with the destination directory. run scans the sources recursively and
 * collects type and form definitions into _types and _forms. createJavaFiles then merges
 * definitions that share a form class into one Form and writes a .java file per class. Each
 * field's Java type comes from getType, which resolves custom types through _types; subforms and
 * list-typed fields get a List type and start as an empty ArrayList.
 */
package net.sf.ixririo.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.ConfigParseResult;
import net.sf.ixririo.config.ConfigurationFactory;
import net.sf.ixririo.config.FieldDefinition;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.config.SubformDefinition;
import net.sf.ixririo.config.TypeDefinition;
import net.sf.ixririo.type.BaseTypes;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.StringType;
import net.sf.ixririo.util.FormUtils;

import org.xml.sax.InputSource;

/**
 * Form定义的javaBean生成工具
 */
public class XML2Java {

	public static final String META_SUPERCLASS = "xml2java.superclass";

	public static final String META_INTERFACES = "xml2java.interfaces";

	public static final String META_COMMENT = "xml2java.comment";

	public static final String META_ANNOTATION = "xml2java.annotation";

	/**
	 * Every entry but the last is a source directory; the last is the destination, normalised by
	 * the constructor.
	 */
	String[] _dirs;

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: XML2Java source... destination");
			return;
		}

		XML2Java xj = new XML2Java(args);
		xj.run();
	}

	/**
	 * Merged view of one generated class: fields maps property name to type name, and subforms
	 * maps property name to LIST_TYPE.
	 */
	class Form {
		String clazz;

		Map fields = new HashMap();
		Map subforms = new HashMap();

		public Form(String clazz) {
			this.clazz = clazz;
		}

		public Map getFields() {
			return fields;
		}

		public void setFields(Map fields) {
			this.fields = fields;
		}

		public Map getSubforms() {
			return subforms;
		}

		public void setSubforms(Map subforms) {
			this.subforms = subforms;
		}

		public String getClazz() {
			return clazz;
		}
	}

	/**
	 * Maps type name to TypeDefinition, filled from every parsed file and read by getType.
	 */
	Map _types = null;

	/**
	 * Maps to FormDefinition under the keys returned by the parser, collected from all files.
	 */
	Map _forms = null;

	/**
	 * Maps form class name to its merged Form, so several definitions naming one class produce one
	 * file.
	 */
	Map _resultForms = null;

	static final String LIST_TYPE = "java.util.List";

	private ConfigurationFactory configurationFactory = new ConfigurationFactory();

	/**
	 * Changes the passed array in place; for example, a last argument of out\gen becomes out/gen/,
	 * so file paths can be built by plain concatenation.
	 */
	public XML2Java(String[] args) {
		this._dirs = args;
		this._dirs[_dirs.length - 1] = _dirs[_dirs.length - 1].replaceAll(
				"\\\\", "/");
		if (!this._dirs[_dirs.length - 1].endsWith("/")) {
			this._dirs[_dirs.length - 1] += "/";
		}
	}

	/**
	 * The maps are recreated on each run, so a second run does not carry over definitions from the
	 * first.
	 */
	public void run() {
		_types = new HashMap();
		_forms = new HashMap();
		_resultForms = new HashMap();

		for (int i = 0; i < _dirs.length - 1; i++) {
			searchFiles(new File(_dirs[i]));
		}

		createJavaFiles();
	}

	/** 列出目录下的XML文件进行分析 */
	private void searchFiles(File dir) {

		// listFiles returns null when the path is not a directory or cannot be read, which is
		// reported instead of causing a NullPointerException.
		File[] files = dir.listFiles();
		if (files == null)
			throw new XMLFormException("s.config.resource", dir.getAbsolutePath() + ": not a directory");

		// Every *.xml file is parsed as a configuration, and subdirectories are searched
		// recursively.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				searchFiles(files[i]);
			} else if (files[i].getName().endsWith(".xml")) {
				// The fault code is set only after parseConfig returns, so failures while parsing
				// and failures while merging are wrapped with different codes.
				String code = "";
				try (FileInputStream in = new FileInputStream(files[i])) {
					ConfigParseResult res = configurationFactory
							.parseConfig(new InputSource(in));
					code = "s.config.resource";
					// On a duplicate key the definition from the later file replaces the earlier
					// one, and file order follows listFiles, which does not guarantee an order.
					_types.putAll(res.getTypes());
					_forms.putAll(res.getForms());
				} catch (XMLFormException e) {
					// Keeps the original fault code and cause, and puts the file path in front of
					// the message.
					throw new XMLFormException(e.getFaultCode(), files[i]
							.getAbsolutePath()
							+ ": " + e.getFaultString(), e.getCause());
				} catch (Exception e) {
					throw new XMLFormException(code, files[i].getAbsolutePath()
							+ ": " + e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/** 合并重复的FORM定义 */
	private void createJavaFiles() {
		try {
			for (Iterator it = _forms.keySet().iterator(); it.hasNext();) {
				FormDefinition fdef = (FormDefinition) _forms.get(it.next());
				// Forms without a form class, or mapped to HashMap, produce no bean.
				if (fdef.getFormClass() == null || "java.util.HashMap".equals(fdef.getFormClass()))
					continue;

				Form form = null;

				// Looks up or creates the Form for this class, so definitions sharing a class add
				// to one Form.
				if (_resultForms.containsKey(fdef.getFormClass())) {
					form = (Form) _resultForms.get(fdef.getFormClass());
				} else {
					form = new Form(fdef.getFormClass());
					_resultForms.put(fdef.getFormClass(), form);
				}

				// 合并字段定义
				for (Iterator fit = fdef.getFields().values().iterator(); fit
						.hasNext();) {
					FieldDefinition fd = (FieldDefinition) fit.next();
					// When merged definitions share a field name, the last one processed sets its
					// type. A text field adds a second String property; for example, field dept
					// with textfield deptName yields both properties.
					form.getFields().put(fd.getName(), fd.getType());
					if (fd.getTextfield() != null) {
						form.getFields().put(fd.getTextfield(),
								StringType.NAME);
					}
				}

				// 合并子FORM定义
				for (Iterator sit = fdef.getSubforms().values().iterator(); sit
						.hasNext();) {
					SubformDefinition sf = (SubformDefinition) sit.next();
					form.getSubforms().put(sf.getName(), LIST_TYPE);
				}
			}

			for (Iterator rit = _resultForms.keySet().iterator(); rit.hasNext();) {
				this.createJavaFile((Form) _resultForms.get(rit.next()));
			}
		} catch (XMLFormException e) {
			// Rethrown unchanged so that its fault code is not replaced by s.form.definition.
			throw e;
		} catch (Exception e) {
			throw new XMLFormException("s.form.definition", e
					.getLocalizedMessage(), e);
		}
	}

	/** 创建Java bean */
	private void createJavaFile(Form form) throws FileNotFoundException {
		String packageName = "";
		String pathName = "";
		String className;

		// For example, a.b.Order gives package a.b, class Order, path a/b/ and file
		// <dest>a/b/Order.java. The test is > 0, so a name that starts with a dot is treated as
		// having no package.
		if (form.getClazz().indexOf(".") > 0) {
			packageName = form.getClazz().substring(0,
					form.getClazz().lastIndexOf("."));
			className = form.getClazz().substring(
					form.getClazz().lastIndexOf(".") + 1);
			pathName = packageName.replaceAll("\\.", "/") + "/";
		} else {
			className = form.getClazz();
		}

		String fileName = _dirs[_dirs.length - 1]
				+ form.getClazz().replaceAll("\\.", "/") + ".java";

		File dir = new File(_dirs[_dirs.length - 1] + pathName);
		dir.mkdirs();

		File javaFile = new File(fileName);

		// Creates the file, or truncates an existing one; the finally block closes it even if
		// writing fails.
		PrintWriter pw = new PrintWriter(javaFile);
		try {
			if (packageName.length() > 0) {
				pw.print("package ");
				pw.print(packageName);
				pw.println(";");
			}
			pw.println();
			pw
					.println("/**\n * This java file is generated by XMLForm.\n * http://formgen.example/\n *\n */");
			pw.println();

			pw.print("public class ");
			pw.print(className);

			pw.println(" {");

			// println Form fields
			for (Iterator fit = form.getFields().keySet().iterator(); fit.hasNext();) {
				String name = (String) fit.next();
				printField(pw, name, getType((String) form.getFields().get(name)));
			}

			// println subform fields
			for (Iterator sit = form.getSubforms().keySet().iterator(); sit
					.hasNext();) {
				String name = (String) sit.next();
				printField(pw, name, LIST_TYPE);
			}
			pw.println();

			// print Form propertys
			for (Iterator fit = form.getFields().keySet().iterator(); fit.hasNext();) {
				String name = (String) fit.next();
				printMethod(pw, name, getType((String) form.getFields().get(name)));
			}

			for (Iterator sit = form.getSubforms().keySet().iterator(); sit
					.hasNext();) {
				String name = (String) sit.next();
				printMethod(pw, name, LIST_TYPE);
			}

			pw.println("}");
		} finally {
			pw.close();
		}
	}

	private void printField(PrintWriter pw, String name, String type) {
		pw.print("\tprivate ");
		pw.print(type);
		pw.print(" ");
		pw.print(name);
		// Properties of type List start as a new empty ArrayList instead of null.
		if (LIST_TYPE.equals(type)) {
			pw.write("=new java.util.ArrayList()");
		}
		pw.println(";");
	}

	/**
	 * Writes a getter and a setter for the property, with the name passed through
	 * FormUtils.firstCharToUpperCase after get and set.
	 */
	private void printMethod(PrintWriter pw, String name, String type) {
		pw.print("\tpublic ");
		pw.print(type);
		pw.print(" get");
		pw.print(FormUtils.firstCharToUpperCase(name));
		pw.println("(){");
		pw.print("\t\treturn this.");
		pw.print(name);
		pw.println(";");
		pw.println("\t}");

		pw.print("\tpublic void set");
		pw.print(FormUtils.firstCharToUpperCase(name));
		pw.print("(");
		pw.print(type);
		pw.print(" ");
		pw.print(name);
		pw.println("){");
		pw.print("\t\tthis.");
		pw.print(name);
		pw.print("=");
		pw.print(name);
		pw.println(";");
		pw.println("\t}");
	}

	/**
	 * Base types map straight to their Java type, while custom types follow getBase until a base
	 * type is reached. No type means string. An unknown name throws s.type.unknown.
	 */
	private String getType(String typeName) {
		if (typeName == null)
			typeName = StringType.NAME;
		IType type = BaseTypes.getTypeByName(typeName);
		if (type != null) {
			return type.getJavaTypeName();
		}

		TypeDefinition tdef = (TypeDefinition) _types.get(typeName);
		if (tdef == null)
			throw new XMLFormException("s.type.unknown", typeName);

		return getType(tdef.getBase());
	}
}
