/*
 * Turns form data into a dom4j XML document rooted at "xml-form-data", in one of three shapes
 * chosen by which constructor was used: a validation fault, a raw source list, or a result set
 * described by a form definition. Result sets are written form-driven: writeObject walks the root
 * form's fields and subforms, recursing into each subform row. Source lists and the static entry
 * points instead take column names from the first row and recurse into nested lists. In that path,
 * one counter array shared through the recursion numbers every row that has no result info.
 */
package net.sf.ixririo.data.format.v1;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.Attachments;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.format.v2.DataDom4jFormatV2;
import net.sf.ixririo.data.impl.DataFormatHelper;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.FormatDataResultInfos;
import net.sf.ixririo.data.impl.FormatDataResultInfosImpl;
import net.sf.ixririo.data.impl.SequenceId;
import net.sf.ixririo.data.impl.XmlDataHelper;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.form.format.FormXMLFormat;
import net.sf.ixririo.format.XMLConstants;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.TypeFacet;
import net.sf.ixririo.util.FormUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance formats one payload fixed at construction; format builds a new document on every
 * call but reuses the field-name cache and sequence id held here.
 */
public class DataDom4jFormatV1 implements DataFormat<Document> {

	static Logger _logger = LoggerFactory.getLogger(DataDom4jFormatV1.class);
	private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();

	private SequenceId _seqId = new SequenceId();
	private SourceData _source;
	private ResultData _data;

	private XMLFormException _fault;
	/**
	 * Caches, per form name, the ordered field names writeObject emits, so repeated rows of the
	 * same form skip recomputing them.
	 */
	private Map _formField = new HashMap(3);

	Document _document = null;

	public DataDom4jFormatV1(SourceData data) {
		this._source = data;
	}

	public DataDom4jFormatV1(ResultData data) {
		this._data = data;
	}

	public DataDom4jFormatV1(XMLFormException fault) {
		this._fault = fault;
	}

	@Override
	public Document format(DataFormatContext ctx) {
		_document = DocumentHelper.createDocument();
		if (_fault != null) {
			doBuildError(_document);
		} else if (_source != null) {
			// Replaces the empty document created above with one built by the static source path.
			_document = sourceToDocument(_source);
		} else {

			doBuildData(ctx, _document);
		}
		return _document;
	}

	private void doBuildData(DataFormatContext ctx, Document document) {
		Element root = document.addElement("xml-form-data");
		root.addAttribute("version", XMLConstants.VERSION_1_0);

		Element head = root.addElement("head");
		// The source argument is always null here, because a non-null source takes the other
		// branch in format.
		XmlDataHelper.createFormatDataResultInfosAndSetHead(this._source, _data, head);

		Attachments attachments = _data.getAttachments();
		String[] attachNames = attachments != null ? attachments.getAttachmentNames() : new String[0];
		if (attachments != null && attachNames.length > 0) {
			Element atts = root.addElement("attachments");
			for (int i = 0; i < attachNames.length; i++) {
				String key = attachNames[i];
				String value = formatAttachment(ctx, key, attachments.getAttachment(key));
				// Attachments that formatAttachment cannot render return null and produce no
				// element; an attachments element with no children can result.
				if (value != null) {
					// the XML as text
					atts.addElement(key).setText(value);
				}
			}
		}
		Element bodyElem = root.addElement("body");

		// The body element is still written, so a result without data or form yields an empty body
		// rather than no body.
		if (_data.getData() == null || _data.getForm() == null)
			return;
		Iterator it = _data.getData().iterator();
		Form formDef = _data.getForm().getRootForm();
		while (it.hasNext()) {
			writeObject(ctx, formDef, it.next(), bodyElem);
		}

	}

	/**
	 * Only XMLForm attachments are rendered, as the XML text of the form definition; any other
	 * type returns null and is dropped by the caller.
	 */
	protected String formatAttachment(DataFormatContext rfc, String name, Object attachment) {
		if (attachment instanceof XMLForm) {
			FormXMLFormat formFormat = new FormXMLFormat((XMLForm) attachment);
			return formFormat.getXML();
		}
		return null;
	}

	/**
	 * Writes one object as an element named after its form, then one child per non-null field
	 * value, then one child per non-empty subform list, recursing for each row.
	 */
	private void writeObject(DataFormatContext ctx, Form formDef, Object obj, Element parentElem) {

		if (formDef == null || obj == null)
			return;

		Element formElem = parentElem.addElement(DataDom4jFormatV2.dotToXmlTag(formDef.getName()));
		if (_data.getResultInfos().hasResultInfo()) {
			ResultInfo info = _data.getResultInfos().getResultInfo(obj);
			formElem.addAttribute("id", DataFormatHelper.getResultInfoId(info, _seqId));
			formElem.addAttribute("status", DataFormatHelper.getResultInfoStatus(info).toString());
		}

		String[] fieldNames = (String[]) _formField.get(formDef.getName());
		// Fields named as another field's textfield are removed from the list, because their value
		// is written as the "text" attribute of the owning field rather than as their own element.
		if (fieldNames == null) {
			List fieldNameList = new ArrayList(formDef.getFields().keySet());
			Iterator fieldIt = formDef.getFields().values().iterator();

			Set<String> textFieldNames = new HashSet<String>();
			while (fieldIt.hasNext()) {
				Field field = (Field) fieldIt.next();
				if (field.getTextfield() != null) {
					fieldNameList.remove(field.getTextfield());
				}
			}

			if (_logger.isDebugEnabled()) {
				// Sorting only under debug logging changes element order depending on the log
				// level; otherwise the order is that of the form's field map key set.
				Collections.sort(fieldNameList);
			}
			fieldNames = (String[]) fieldNameList.toArray(new String[fieldNameList.size()]);
			_formField.put(formDef.getName(), fieldNames);
		}

		BaseTypeProvider baseTypes = ctx.getBaseTypeProvider();
		for (int f = 0; f < fieldNames.length; f++) {
			Field field = formDef.getFields().get(fieldNames[f]);
			TypeFacet typeFacet = new FieldTypeFacet(ctx.getLocaleContext().getLocale(), field);
			// Null values write no element at all, unlike the source path, which writes an empty
			// element.
			Object value = FormUtils.getBeanProperty(obj, field.getName());

			// write text to field
			if (value != null) {
				Element fieldElem = formElem.addElement(field.getName());
				// An array value is read as a pair: index 0 is the stored value formatted by the
				// field type, and index 1, when present and non-null, becomes the "text"
				// attribute; e.g. {5, "Five"} gives text "5" with text="Five".
				if (value instanceof Object[]) {
					Object[] vtf = ((Object[]) value);
					fieldElem.setText(baseTypes.getTypeByName(field.getType())
							.objectToString(typeFacet, vtf[0]));
					if (vtf.length > 1 && vtf[1] != null) {
						fieldElem.addAttribute("text", vtf[1].toString());
					}
				} else {
					fieldElem.setText(baseTypes.getTypeByName(field.getType())
							.objectToString(typeFacet, value));
					if (field.getTextfield() != null) {
						// a null text writes no attribute
						fieldElem.addAttribute("text", Objects.toString(FormUtils.getBeanProperty(obj,
								field.getTextfield()), null));
					}
				}
			}
		}

		Iterator subformIt = formDef.getSubforms().values().iterator();
		while (subformIt.hasNext()) {
			Subform sf = (Subform) subformIt.next();
			// The subform property is expected to be a List; rows are formatted with the form that
			// the subform names, looked up in the result's form map.
			List list = (List) FormUtils.getBeanProperty(obj, sf.getName());
			if (list == null || list.size() == 0)
				continue;

			Element sfElem = formElem.addElement(sf.getName());
			int listSize = list.size();
			for (int r = 0; r < listSize; r++) {
				writeObject(ctx, _data.getForm().getForms().get(sf.getForm()), list.get(r),
						sfElem);
				// The summary is computed from the parent object and the whole list, not from row
				// r, and addAttribute replaces any earlier value, so the element carries one
				// summary.
				String summary = DataFormatHelper.getSubformSummary(ctx, _data.getForm(), formDef,
						sf, obj, list);
				if (summary != null) {
					sfElem.addAttribute("summary", summary);
				}
			}
		}
	}
	
	/**
	 * Writes a fault document: head holds the fault code, the fault string (empty when null) and
	 * bodytype "invalidform", and body holds the invalid-form tree.
	 */
	private void doBuildError(Document document) {
		Element root = document.addElement("xml-form-data");
		root.addAttribute("version", XMLConstants.VERSION_1_0);
		Element head = root.addElement("head");
		head.addElement("faultcode").setText(_fault.getFaultCode());
		String faultString = _fault.getFaultString();
		head.addElement("faultstring").setText(faultString == null ? "" : faultString);
		head.addElement("bodytype").setText("invalidform");
		Element invalidElems = root.addElement("body");
		doBuildInvalidForm(invalidElems, _fault.getInvalidForms());
	}

	/**
	 * Recursive: a field with no nested invalid forms carries its error as text, while a field
	 * with nested invalid forms holds further invalid-form elements instead of text.
	 */
	private void doBuildInvalidForm(Element invalidElems, InvalidForm[] invalidForms) {
		for (int i = 0; i < invalidForms.length; i++) {
			Element formElem = invalidElems.addElement("invalid-form");
			formElem.addAttribute("id", invalidForms[i].getId());
			InvalidField[] invalidFields = invalidForms[i].getInvalidFields();
			for (int j = 0; j < invalidFields.length; j++) {
				InvalidField f = invalidFields[j];
				InvalidForm[] inf = f.getInvalidForms();
				Element fieldElem = formElem.addElement("invalid-field");
				fieldElem.addAttribute("name", f.getName());
				if (inf.length == 0) {
					fieldElem.setText(f.getError());
				} else {
					doBuildInvalidForm(fieldElem, inf);
				}
			}
		}
	}

	/**
	 * A null bean gives an empty list and so a document with an empty body.
	 */
	public static Document beanToDocument(Object data) {
		List datas = new ArrayList();
		if (data != null) {
			datas.add(data);
		}
		return listToDocument(datas);
	}

	public static Document listToDocument(List data) {
		ResultData rd = new ResultData();
		rd.setData(data);
		// The total is the list size; a null list throws here before any document is built.
		rd.getResultInfos().setTotalResults(data.size());
		return resultToDocument(rd);
	}

	public static Document sourceToDocument(SourceData data) {
		try {
			// Both static entry points use the shared default type provider; reflection failures
			// are printed and rethrown unchecked.
			return buildListData(staticTypeProvider, data, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	public static Document resultToDocument(ResultData data) {
		try {
			return buildListData(staticTypeProvider, null, data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
	}

	private static Document buildListData(BaseTypeProvider baseTypeProvider, SourceData source,
			ResultData result) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xml-form-data");
		Element head = root.addElement("head");
		root.addAttribute("version", XMLConstants.VERSION_1_0);
		FormatDataResultInfosImpl infos = XmlDataHelper.createFormatDataResultInfosAndSetHead(
				source, result, head);
		Element bodyElem = root.addElement("body");

		// Exactly one of source and result is expected to be non-null, and source takes
		// precedence.
		List data = (source != null ? source.getData() : result.getData());
		if (data == null) {
			data = new ArrayList();
		}
		// A one-element array serves as a mutable counter passed through the recursion, so
		// generated ids such as S0 and S1 stay unique across nested lists in one document.
		long seq[] = { 0 };
		doBuildListData(baseTypeProvider, infos, bodyElem, parseNames(data), data, seq);
		return document;
	}

	/**
	 * Column names come from the first non-null row only, so every row is assumed to have the same
	 * shape; a map row lacking a key writes an empty element.
	 */
	private static String[] parseNames(List data) {
		if (data == null || data.size() == 0) {
			return new String[0];
		}
		List ns = new ArrayList();

		Object value = DataFormatHelper.getFirstRow(data);
		if (value == null) {
			return new String[0];
		}
		if (value instanceof Map) {
			Map map = (Map) value;
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Keys starting with "@" carry metadata such as the row's form tag and are not
				// columns; keys must be Strings or the cast fails.
				if (key.startsWith("@")) {
					continue;
				}
				ns.add(key);
			}
		} else {
			ns = DataJSONFormatV1.getPropertyNames(value);
		}

		return (String[]) ns.toArray(new String[ns.size()]);
	}

	private static void doBuildListData(BaseTypeProvider baseTypeProvider,
			FormatDataResultInfos infos, Element parentElem, String[] nameList, List data,
			long[] seq) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		long idx = 0;
		for (Iterator it = data.iterator(); it.hasNext();) {
			Object value = it.next();
			// Null rows are skipped and not counted in idx.
			if (value == null) {
				continue;
			}
			if (value instanceof Map) {
				buildMapBean(baseTypeProvider, infos, parentElem, nameList, seq, idx, (Map) value);
			} else {
				buildBeanBean(baseTypeProvider, infos, parentElem, nameList, seq, idx, value);
			}
			idx++;
		}

	}

	private static void buildBeanBean(BaseTypeProvider baseTypeProvider,
			FormatDataResultInfos infos, Element parentElem, String[] nameList, long[] seq,
			long idx, Object bean) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		// A bean row's element is named after its simple class name.
		Element formElem = parentElem.addElement(DataDom4jFormatV2.dotToXmlTag(bean.getClass()
				.getSimpleName()));
		if (infos.hasResultInfo()) {
			ResultInfo info = infos.getResultInfo(bean);

			String id = null;
			if (info != null) {
				id = info.getId();
			} else {
				// Rows without result info get a generated id; for two such rows the ids are S0
				// then S1, with the counter left at 2.
				id = "S" + seq[0];
				seq[0]++;
			}
			formElem.addAttribute("id", id);

			Status st = Status.PRIMITIVE;
			if (info != null) {
				st = info.getStatus();
			}
			formElem.addAttribute("status", st.toString());
		}

		for (int i = 0; i < nameList.length; i++) {
			PropertyDescriptor pd = FormUtils.getBeanPropertyDescriptor(bean.getClass(),
					nameList[i]);
			Object value = DataHelper.getValue(bean, nameList[i]);
			// Properties of type Status are not written as columns, since status is already
			// carried by the "status" attribute.
			if (pd.getPropertyType().equals(Status.class))
				continue;
			addValueToRow(baseTypeProvider, infos, formElem, nameList[i], value, seq);
		}

	}

	private static void buildMapBean(BaseTypeProvider baseTypeProvider,
			FormatDataResultInfos infos, Element parentElem, String[] nameList, long[] seq,
			long idx, Map map) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {

		// Map rows use the tag "form" unless the map names its form under the "@form" key.
		String formTag = "form";
		if (map.containsKey("@form")) {
			formTag=DataDom4jFormatV2.dotToXmlTag((String) map.get("@form"));
		}
		Element formElem = parentElem.addElement(formTag);

		if (infos.hasResultInfo()) {
			ResultInfo info = infos.getResultInfo(map);
			String id = null;
			if (info != null) {
				id = info.getId();
			} else {
				id = "S" + seq[0];
				seq[0]++;
			}
			formElem.addAttribute("id", id);

			Status st = Status.PRIMITIVE;
			if (info != null) {
				st = info.getStatus();
			}
			formElem.addAttribute("status", st.toString());
		}

		for (int i = 0; i < nameList.length; i++) {
			// A column missing from this map reads as null and is written as an empty element.
			Object value = map.get(nameList[i]);
			addValueToRow(baseTypeProvider, infos, formElem, nameList[i], value, seq);
		}
	}

	private static void addValueToRow(BaseTypeProvider baseTypeProvider,
			FormatDataResultInfos infos, Element formElem, String name, Object value, long[] seq)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		Element fieldElem = formElem.addElement(name);
		if (value == null) {
			fieldElem.setText("");
		} else if (value instanceof List) {
			List child = (List) value;
			doBuildListData(baseTypeProvider, infos, fieldElem, parseNames(child), child, seq);
		} else {
			// 获取值的Type
			IType type = baseTypeProvider.getTypeByClass(value.getClass().getName());
			// Any value whose class the provider does not know aborts the whole document with an
			// exception.
			if (type == null) {
				throw new IllegalArgumentException("Not support type class: "
						+ value.getClass().getName());
			}

			String str = type
					.objectToString(new FieldTypeFacet(Locale.ENGLISH, new Field()), value);
			fieldElem.setText(str == null ? "" : str);
		}
	}


}
