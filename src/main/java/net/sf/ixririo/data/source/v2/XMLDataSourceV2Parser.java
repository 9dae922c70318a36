/*
 * Reads a version 2.0 XML data document (dom4j) into form objects, a single query, or invalid-form
 * errors. parse stores the context, form, locale and a new type context in fields, then
 * parseDocument reads the head and dispatches on its bodytype. parseFlatList and parseFlatObject
 * recurse through nested subforms, creating a SourceInfo for each object in the shared infos.
 * Field text is converted through SourceHelper against the form's field definitions, and checks
 * run only when infos allows them. The private helpers read the fields that parse sets, so parse
 * must run first.
 */
package net.sf.ixririo.data.source.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.data.impl.ValueTextPair;
import net.sf.ixririo.data.impl.XmlDataHelper;
import net.sf.ixririo.data.impl.XmlQueryValueConverter;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.TypeContext;
import net.sf.ixririo.type.impl.TypeContextImpl;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.FormUtils;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLDataSourceV2Parser {

	private static Logger _logger = LoggerFactory.getLogger(XMLDataSourceV2Parser.class);

	private XMLForm _xmlForm;
	private LocaleContext _localeContext;
	private List _data;
	/**
	 * Set only for an invalidform body; when set, parse returns it instead of the data list.
	 */
	private XMLFormException _exception;
	private ParseDataSourceInfosImpl _infos;
	private SourceParseContext _parseContext;
	private TypeContext _typeContext;

	private Document _document;

	public XMLDataSourceV2Parser(Document doc) {
		this._document = doc;
	}

	/**
	 * Errors gathered in infos while parsing become a DataSourceException carrying all invalid
	 * forms, even though objects were built; a dom4j DocumentException is wrapped the same way.
	 */
	public ParseDataSourceResult parse(SourceParseContext parseContext,
			ParseDataSourceInfosImpl infos) throws DataSourceException {
		this._parseContext = parseContext;
		this._xmlForm = parseContext.getForm();
		this._localeContext = parseContext.getLocaleContext();

		this._infos = infos;
		// The version is recorded before parsing, so infos reports 2.0 even when the document
		// fails.
		_infos.setVersion("2.0");

		// One TypeContext per parse, shared by every field conversion, the query converter
		// included.
		this._typeContext = new TypeContextImpl(this._localeContext,
				parseContext.getSourceType(), parseContext.getFunctionProvider());
		try {
			_data = parseDocument(this._document.getRootElement());
			if (_infos.hasError()) {
				throw new DataSourceException(_infos.getInvalidForms());
			}
		} catch (DocumentException e) {

			throw new DataSourceException(e, _infos.getInvalidForms());
		}

		// The invalid-form result takes precedence; the data list is empty in that case anyway.
		if (_exception != null) return new ParseDataSourceResult(_exception);
		return new ParseDataSourceResult(_data);
	}

	/**
	 * The head element is required, while a missing body yields an empty list. The bodytype in the
	 * head selects invalid forms (kept as the exception), a single query, or form data. With no
	 * form in the context, form data also yields an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List parseDocument(Element root) throws DataSourceException, DocumentException {
		Element header = root.element("head");
		if (header == null) {
			throw new DataSourceException("Invalid data format: must have head element",
					_infos.getInvalidForms());
		}
		// Source infos are read from the head before the body is checked, so a document with a
		// head but no body still fills infos.
		XmlDataHelper.parseSourceInfos(header, _infos);

		String bodyType = header.elementText("bodytype");

		Element body = root.element("body");
		if (body == null) {
			return new ArrayList(0);
		}

		// The literal comes first, so a missing bodytype (null) falls through to the else branch.
		if ("invalidform".equals(bodyType)) {
			List<Element> items = body.elements();
			// the invalid forms become the result's exception, as in the JSON readers
			List forms = XmlDataHelper.parseInvalidForms(items);
			// faultcode and faultstring are read from the head, not the body; absent ones come
			// through as null.
			_exception = new XMLFormException(header.elementText("faultcode"), header.elementText("faultstring"), (InvalidForm[]) forms.toArray(new InvalidForm[forms.size()]));
			return new ArrayList(0);
		} else {
			if ((_xmlForm != null) && (body != null)) {
				if ("query".equals(bodyType))
					return parseQuery(_xmlForm.getRootForm(), body);
				// The body's type attribute decides the record shape: "null" gives an empty list,
				// "object" treats the body itself as one record, and anything else, absent
				// included, makes each child element a record. For example, a body with two row
				// children yields two objects.
				String type = attr(body, "type");
				if ("null".equals(type)) {
					return new ArrayList(0);
				}
				List<Element> items = null;
				if ("object".equals(type)) {
					// Marked single, as the JSON reader does.
					_infos.setSingle(true);
					items = new ArrayList(1);
					items.add(body);
				} else {
					items = body.elements();
				}
				// Top level: level 0, with no subform name, parent info or parent object.
				return parseFlatList(0, null, _xmlForm.getRootForm(), null, null, items);
			}
		}
		return new ArrayList();
	}

	@SuppressWarnings("unchecked")
	private List parseFlatList(int level, String sfName, Form form, SourceInfo pinfo, Object parent,
			List<Element> array) {
		// Objects keep the order of the source elements.
		List result = new ArrayList(array.size());
		for (int i = 0; i < array.size(); i++) {
			result.add(parseFlatObject(level, sfName, form, pinfo, parent, array.get(i)));
		}
		// Uniqueness is checked only after the whole list is built, since it compares entries
		// across the list.
		if (this._infos.isAllowCheck()) SourceHelper.checkListUniques(this._localeContext, form, this._infos, result);
		return result;
	}

	@SuppressWarnings("unchecked")
	private Object parseFlatObject(int level, String sfName, Form form, SourceInfo pinfo,
			Object parent, Element srcObj) {
		// The instance exists before its children are read, so nested objects can be given it as
		// their parent.
		Object resultObj = DataHelper.createObject(form.getFormClass());
		// The SourceInfo is tied to the parent object and the subform name under which this object
		// sits.
		SourceInfo info = this._infos.createSourceInfo(parent, sfName, resultObj);
		info.setLevel(level);
		info.setForm(form);

		// Names of the fields and subforms met in the source are added to these sets below.
		Set<String> infoFieldNames = info.getFieldNames();
		Set<String> infoSubformNames = info.getSubformNames();
		String id = attr(srcObj, "id");
		if (!(FormUtils.isEmpty(id))) {
			info.setId(id);
		}

		String st = attr(srcObj, "status");
		if (!(FormUtils.isEmpty(st))) {
			// Status.valueOf throws IllegalArgumentException unless the text matches a Status
			// constant name exactly.
			info.setStatus(Status.valueOf(st));
		}

		List<Element> fieldEles = srcObj.elements();
		for (int f = 0; f < fieldEles.size(); ++f) {
			Element fieldEle = fieldEles.get(f);
			// An element name is matched against the form's fields first, then its subforms; a
			// name found in neither is skipped.
			String name = fieldEle.getName();
			Field field = form.getFields().get(name);
			String type = fieldEle.attributeValue("type");
			if (field != null) {
				infoFieldNames.add(name);
				// For "values", each child element is one list item.
				if ("values".equals(type)) {
					String valStr = null;
					List<Element> childFieldEles = fieldEle.elements();
					List listValues = new ArrayList(childFieldEles.size());
					for (int m = 0; m < childFieldEles.size(); ++m) {
						Element childFieldEle = childFieldEles.get(m);
						valStr = childFieldEle.getText();

						// An empty item records an error, but the loop still goes on with the
						// remaining items.
						if (FormUtils.isEmpty(valStr)) {
							SourceHelper.setNullInListError(this._parseContext.getLocaleContext(),
									field.getName(), info);
						}

						String text = attr(childFieldEle, "text");
						ErrorValuePair evp = SourceHelper.parseFieldValue(
								this._parseContext.getBaseTypeProvider(), this._typeContext, field,
								info, valStr);

						// Items that fail conversion or convert to null are left out, so three
						// children with one bad item give a two-item list.
						if (evp.getError() == IType.NO_ERROR) {
							Object value = evp.getValue();
							if (value != null) {
								listValues.add(new ValueTextPair(value, text));
							}
						}
					}

					// The shape check gets the whole list, and the field is set only if it passes.
					if (SourceHelper.checkFieldShape(this._parseContext.getLocaleContext(), field,
							info, listValues)) {
						SourceHelper.setFieldValue(this._parseContext.getBaseTypeProvider(),
								resultObj, field.getName(), field.getTextfield(), listValues);
					}
				} else {
					String nil = fieldEle.attributeValue("nil");
					String valStr = fieldEle.getText();
					// Empty text or nil="true" gives null; for example, an element with nil="true"
					// and text 5 still parses as null.
					if ((valStr.length() == 0) || ("true".equals(nil))) {
						valStr = null;
					}

					ErrorValuePair evp = SourceHelper.parseFieldValue(
							this._parseContext.getBaseTypeProvider(), this._typeContext, field,
							info, valStr);
					// On a conversion error the field is left unset on the object.
					if (evp.getError() == IType.NO_ERROR) {
						String text = attr(fieldEle, "text");
						Object value = evp.getValue();

						if (SourceHelper.checkFieldShape(this._parseContext.getLocaleContext(),
								field, info, value)) {
							SourceHelper.setFieldValue(this._parseContext.getBaseTypeProvider(),
									resultObj, field.getName(), field.getTextfield(),
									new ValueTextPair(value, text));
							// The text attribute is also copied to the field's text field.
							SourceHelper.setTextField(resultObj, field, text, info);
						}
					}
				}
			} else {
				Subform sf = form.getSubforms().get(name);
				if (sf == null) {
					continue;
				}
				infoSubformNames.add(name);

				// The subform's definition is looked up by its form key in the XML form's map of
				// forms.
				Form subform = this._xmlForm.getForms().get(sf.getForm());
				// type="object" makes the element itself one nested object at the next level;
				// otherwise its children are the list items.
				if ("object".equals(type)) {
					Object value = parseFlatObject(level + 1, sf.getName(), subform, info, resultObj,
							fieldEle);
					if (SourceHelper.checkSubformShape(this._parseContext.getLocaleContext(), sf,
							info, value)) {
						SourceHelper.setSubformValue(resultObj, sf.getName(), value);
					}
				} else {
					List<Element> childFieldEles = fieldEle.elements();
					List value = parseFlatList(level + 1, sf.getName(), subform, info, resultObj,
							childFieldEles);

					// The summary attribute is applied before, and regardless of, the list's shape
					// check.
					String sum = attr(fieldEle, "summary");
					if (!(FormUtils.isEmpty(sum))) {
						SourceHelper.setSummaryField(resultObj, sf, sum, info);
					}

					if (SourceHelper.checkSubformShape(this._parseContext.getLocaleContext(), sf,
							info, value)) {
						SourceHelper.setSubformValue(resultObj, sf.getName(), value);
					}
				}
			}
		}

		// Checks run only when reading a source, as in the JSON readers.
		if (this._infos.isAllowCheck()) SourceHelper.checkForm(this._parseContext, this._xmlForm, form, this._infos, info, resultObj);
		return resultObj;
	}

	@SuppressWarnings("unchecked")
	private List parseQuery(Form form, Element queryElem) {
		// One SourceInfo, with a fresh HashMap as its object, is shared by every value conversion
		// in the query.
		SourceInfo info = this._infos.createSourceInfo(new HashMap());

		XmlQueryValueConverter converter = new XmlQueryValueConverter() {
			// Only field names of the given form are valid; subform names are not.
			public boolean isValidField(String fieldName) {
				return form.getFields().containsKey(fieldName);
			}

			public Object convert(String fieldName, Element value) {
				Field field = form.getFields().get(fieldName);
				String valStr = value.getText();

				// Empty text becomes null before conversion, as for a nil field.
				if (FormUtils.isEmpty(valStr)) {
					valStr = null;
				}
				ErrorValuePair evp = SourceHelper.parseFieldValue(
						_parseContext.getBaseTypeProvider(), _typeContext, field, info, valStr);

				if (evp.getError() == IType.NO_ERROR) {
					// The converted value goes through FormUtils.tryToEnum with the form class and
					// field name.
					return FormUtils.tryToEnum(form.getFormClass(), fieldName, evp.getValue());
				}

				// A value that fails conversion is returned as null.
				return null;
			}
		};
		Query query = XmlDataHelper.parseQuery(converter, queryElem);

		// The result holds exactly one Query.
		List list = new ArrayList(1);
		list.add(query);
		return list;
	}

	/**
	 * dom4j returns null when the attribute is absent.
	 */
	static String attr(Element e, String key) {
		return e.attributeValue(key);
	}
}
