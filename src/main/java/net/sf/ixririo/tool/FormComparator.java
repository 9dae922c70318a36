/*
 * Compares two form XML documents for equal content while ignoring the order of sibling elements.
 * Each parsed document becomes a FormDocument holding a tree of FormElement nodes. An element
 * whose only child node is text becomes a leaf holding that text; any other element keeps its
 * element children and its name attribute. sort orders every child list bottom-up, and compareTo
 * then walks both trees in step. Both documents must be sorted before comparing, or sibling order
 * would change the result.
 */
package net.sf.ixririo.tool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.FormUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 对两个FORM XML文件数据内容进行比较
 * 
 */
public class FormComparator {

	/**
	 * Needs exactly two file paths; prints 1 when the forms match and 0 when they differ.
	 */
	public static void mainXXX(String[] args) throws FileNotFoundException,
			Exception {
		if (args.length != 2) {
			System.err.println("usage: FormComparator xmlFile1 xmlFile2");
			return;
		}

		try (FileInputStream in1 = new FileInputStream(args[0]);
				FileInputStream in2 = new FileInputStream(args[1])) {
			if (!isEquals(new InputSource(in1), new InputSource(in2))) {
				System.out.println("0");
			} else {
				System.out.println("1");
			}
		}

	}

	/**
	 * Sorting both sides first makes sibling order irrelevant, so <r><a/><b/></r> and
	 * <r><b/><a/></r> compare equal.
	 */
	public static boolean isEquals(InputSource is1, InputSource is2)
			throws SAXException, IOException {
		FormDocument doc1 = new FormDocument(FormUtils.parseDocument(is1));
		FormDocument doc2 = new FormDocument(FormUtils.parseDocument(is2));

		doc1.sort();
		doc2.sort();

		return doc1.compareTo(doc2) == 0;
	}

	/**
	 * 表示待比较的XML文件 doc
	 */
	static class FormDocument implements Comparable {
		/**
		 * Holds a FormElement for each element child of the root element; text and other node
		 * types are ignored.
		 */
		List childElements = new ArrayList();
		String errorCode = null;

		public FormDocument(Document doc) {
			errorCode = doc.getDocumentElement().getAttribute("faultcode");

			Node child = doc.getDocumentElement().getFirstChild();
			// Any faultcode other than "ok" forces every element down the non-leaf branch, so text
			// content drops out and only tag names, name attributes and structure are compared.
			boolean inError = !errorCode.equals("ok");

			for (; child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) child;
					childElements.add(new FormElement(inError, elem));
				}
			}
		}

		void sort() {
			doSort(childElements);
		}

		/**
		 * Comparison keys in order: whether a fault code is present, the fault code itself, then
		 * the child lists.
		 */
		public int compareTo(Object o) {
			FormDocument other = (FormDocument) o;

			int dif = (errorCode == null ? 0 : 1)
					- (other.errorCode == null ? 0 : 1);
			if (dif != 0)
				return dif;
			if (errorCode != null) {
				dif = errorCode.compareTo(other.errorCode);
				if (dif != 0)
					return dif;
			}

			return compareElements(childElements, other.childElements);
		}

		/**
		 * Children are sorted before their parent list because FormElement.compareTo compares
		 * child lists position by position, so those lists must already be in canonical order.
		 */
		static void doSort(List elements) {
			for (Iterator it = elements.iterator(); it.hasNext();) {
				FormElement fe = (FormElement) it.next();
				fe.sort();
			}
			Collections.sort(elements);
		}

		/**
		 * A shorter list sorts first, so 2 children against 3 returns -1 before any element is
		 * looked at; equal sizes are then compared pair by pair.
		 */
		static int compareElements(List childElements1, List childElements2) {
			int dif = childElements1.size() - childElements2.size();
			if (dif != 0)
				return dif;

			for (int i = 0; i < childElements1.size()
					&& i < childElements2.size(); i++) {
				FormElement f1 = (FormElement) childElements1.get(i);
				FormElement f2 = (FormElement) childElements2.get(i);
				dif = f1.compareTo(f2);
				if (dif != 0)
					return dif;
			}

			return 0;
		}
	}

	static class FormElement implements Comparable {
		/**
		 * Stays empty for leaves so that compareTo never meets null here; DOM getAttribute also
		 * returns an empty string when the attribute is absent.
		 */
		String invalidField = "";
		String tagName;
		List childElements = new ArrayList();
		/**
		 * Set only for leaves; null marks a non-leaf.
		 */
		String childText = null;

		public FormElement(boolean inError, Element elem) {
			this.tagName = elem.getTagName();

			Node child = elem.getFirstChild();
			// Counts every child node, including whitespace text and comments, so <f>x</f> is a
			// leaf but <f> x <!--c--></f> is not.
			int size = elem.getChildNodes().getLength();

			// An element with no children has size 0, so the short-circuit stops before child,
			// which is null, is dereferenced; it becomes an empty non-leaf.
			if (inError || size != 1 || child.getNodeType() != Node.TEXT_NODE) {
				this.invalidField = elem.getAttribute("name");

				for (; child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						childElements.add(new FormElement(inError,
								(Element) child));
					}
				}
			} else {
				// 是单个段落，叶子节点
				this.childText = child.getNodeValue();
			}
		}

		public void sort() {
			FormDocument.doSort(childElements);
		}

		/**
		 * Comparison keys in order: tag name, name attribute, child lists, whether text is
		 * present, then the text.
		 */
		public int compareTo(Object o) {
			FormElement other = (FormElement) o;

			int name = tagName.compareTo(other.tagName);
			if (name != 0) {
				return name;
			}

			name = invalidField.compareTo(other.invalidField);
			if (name != 0) {
				return name;
			}

			int dif = FormDocument
					.compareElements(childElements, other.childElements);
			if (dif != 0) {
				return dif;
			}

			dif = (childText == null ? 0 : 1)
					- (other.childText == null ? 0 : 1);
			if (dif != 0) {
				return dif;
			}
			if (childText != null) {
				return childText.compareTo(other.childText);
			}

			return 0;
		}
	}
}
