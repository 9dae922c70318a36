/*
 * Reads a dom4j document in the 1.0 XML layout into a list of form objects, a one-element list
 * holding a Query, or an XMLFormException built from invalid forms. parse stores the context, form
 * definition, infos and a new TypeContext in fields that every helper reads, so it must run before
 * any of them. parseDocument reads the head into the infos and picks a path by the head's
 * bodytype. parseFlatList and parseFlatObject recurse through nested subform elements, giving each
 * built object its own SourceInfo. parseQuery builds a single Query whose values are typed by the
 * root form's fields.
 */
package net.sf.ixririo.data.source.v1;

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

public class XMLDataSourceV1Parser {
    
	private class Entry {
		int type;
		int idx;
		String name;

	}

    private static Logger _logger = LoggerFactory
            .getLogger(XMLDataSourceV1Parser.class);
	private XMLForm _formDef;
	private LocaleContext _localeContext;

	private List _data;
	private XMLFormException _exception;
	private ParseDataSourceInfosImpl _infos;
	private SourceParseContext _parseContext;
	private TypeContext _typeContext;
	private Document _document;

	public XMLDataSourceV1Parser(Document doc) {
	    _document = doc;
	}
	
	/**
	 * If any error is recorded in the infos during parsing, the call throws instead of returning
	 * data; a DocumentException is wrapped with the invalid forms collected so far.
	 */
	public ParseDataSourceResult parse(SourceParseContext parseContext, ParseDataSourceInfosImpl infos)throws DataSourceException {
        _parseContext = parseContext;
        _formDef = parseContext.getForm();
        _localeContext = parseContext.getLocaleContext();
        _infos = infos;
        // Marks the infos as read from the 1.0 layout.
        _infos.setVersion("1.0");
        _typeContext = new TypeContextImpl(_localeContext,parseContext.getSourceType(),parseContext.getFunctionProvider());
        try{
        _data =  parseDocument(_document.getRootElement());
        if(_infos.hasError()){
            throw new DataSourceException(_infos.getInvalidForms());
        }
	}catch(DocumentException e){
	    throw new DataSourceException(e,_infos.getInvalidForms());
	}
		// Only the invalidform body sets _exception; _data is then an empty list, so the exception
		// is returned in its place.
		if(_exception != null) return new ParseDataSourceResult(_exception);
		return new ParseDataSourceResult(_data);
		
	}

	
	/**
	 * A missing head throws, and a missing body gives an empty list. Body type "invalidform"
	 * keeps the parsed invalid forms as the exception, "query" returns a one-element Query list,
	 * and anything else is read as root-form objects. Without a form definition, only the
	 * invalidform path gives a result.
	 */
	private List parseDocument(Element root) throws DataSourceException,DocumentException {
		Element header = root.element("head");
		if(header == null) throw new DataSourceException("Invalid data format: must have head element",_infos.getInvalidForms());
		XmlDataHelper.parseSourceInfos(header,_infos);
		String bodyType = header.elementText("bodytype");
		
		Element body = root.element("body");
		// The body check comes before the bodytype check, so an invalidform head with no body
		// yields an empty list and no exception.
		if(body == null){
			return new ArrayList(0);
		}
		if ("invalidform".equals(bodyType)) {
			List items = body.elements();
			// the invalid forms become the result's exception, as in the JSON readers
			List forms = XmlDataHelper.parseInvalidForms(items);
			// The fault code and fault string come from the head, not the body.
			_exception = new XMLFormException(header.elementText("faultcode"), header.elementText("faultstring"), (InvalidForm[])forms.toArray(new InvalidForm[forms.size()]));
			return new ArrayList(0);
		}

			if (_formDef != null) {
				if (body != null) {
					if("query".equals(bodyType)){
						return parseQuery(_formDef.getRootForm(),body);
					}else{
						List items = body.elements();
						if(items.size() == 0)
							return new ArrayList(0);

						// The top level has level 0, no subform name, no parent info and no parent
						// object.
						return parseFlatList(0,null,_formDef.getRootForm(), null, null, items);
					}
				}
			}
			return new ArrayList();
		
	}

	/**
	 * dom4j returns null when the attribute is absent.
	 */
	static String attr(Element e,String key){
		return e.attributeValue(key);
	}
	
	
	
	private List parseFlatList(int level, String sfName, Form form,
			SourceInfo pinfo, Object parent, List array ) {
		// Results keep the order of the source elements, one object per element.
		List  result = new ArrayList(array.size());
		for(int i = 0 ; i < array.size() ;i++){
			result.add(parseFlatObject(level,sfName,form,pinfo,parent,(Element)array.get(i)));
		}
		// Uniqueness is checked across the whole list, so it runs only after every item is built.
		if(_infos.isAllowCheck()) SourceHelper.checkListUniques(_localeContext, form, _infos, result);
		return result;
		
	}

	private Object parseFlatObject(int level, String sfName, Form form,
			SourceInfo pinfo, Object parent, Element srcObj) {
		Object resultObj = DataHelper.createObject(form.getFormClass());

		
		// The SourceInfo is tied to the parent object and subform name, which links nested rows to
		// their owner.
		SourceInfo info = _infos.createSourceInfo(parent,sfName,resultObj);
		info.setLevel(level);
		info.setForm(form);
		Set infoFieldNames = info.getFieldNames();
		Set infoSubformNames = info.getSubformNames();
		
		
		{ 
			// An empty or missing id or status leaves the info's value unset.
			String id = attr(srcObj,"id");
			if(!FormUtils.isEmpty(id)){
				info.setId(id);
			}
			String statusStr = attr(srcObj,"status");
			if(!FormUtils.isEmpty(statusStr)){
				info.setStatus(Status.valueOf(statusStr));
			}
		}
		
		List fieldEles = srcObj.elements();
		for(int f = 0 ; f < fieldEles.size(); f++){
			Element fieldEle  = (Element)fieldEles.get(f);
			String name = fieldEle.getName();
			// A child element's name is matched to a field first, then to a subform; elements
			// matching neither are skipped.
			Field field = form.getFields().get(name);
			if(field != null){
				String valStr = fieldEle.getText();
				String text =  attr(fieldEle,"text");
				String nil = fieldEle.attributeValue("nil");
				// Empty text and nil="true" both give null, so <age/> and <age nil="true">5</age>
				// both parse as null.
				if(valStr.length() == 0 || "true".equals(nil)){
					valStr = null;
				}
				ErrorValuePair evp = SourceHelper.parseFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, field, info, valStr);
				// A value that fails to parse is neither set on the object nor added to the info's
				// field names.
				if(evp.getError() == IType.NO_ERROR){
					infoFieldNames.add(name);
					SourceHelper.setFieldValue(_parseContext.getBaseTypeProvider(), resultObj, field.getName(), field.getTextfield(), evp.getValue());
					SourceHelper.setTextField(resultObj, field, text, info);
				}
				
			}else{
				Subform sf = form.getSubforms().get(name);
				if(sf != null){
					List childFieldEles = fieldEle.elements();
					
					
					// Each child element of the subform element is one row of the child form,
					// which is looked up by name in the form definition; rows sit one level
					// deeper, with this object as parent.
					List value  = parseFlatList(level + 1, sf.getName(), _formDef.getForms().get(sf.getForm()
							), info,resultObj,childFieldEles);
					String summary = attr(fieldEle,"summary");
					if(!FormUtils.isEmpty(summary)){
						SourceHelper.setSummaryField(resultObj, sf, summary, info);
					}
					infoSubformNames.add(name);
					// The list is set even when it is empty, and the subform name is recorded
					// either way.
					DataHelper.setValue(resultObj, sf.getName(),value);
					
				}
				
			}
		}
		// Runs last, so the form check sees every field and subform already set.
		// Checks run only when reading a source, as in the JSON readers.
		if(_infos.isAllowCheck()) SourceHelper.checkForm(_parseContext,_formDef,form, _infos, info, resultObj);
		
		
		return resultObj;

	}


	private List parseQuery(final Form form, Element queryElem) {
		// The query's SourceInfo gets its own map and has no parent object.
		final SourceInfo info = _infos.createSourceInfo(new HashMap());
		XmlQueryValueConverter converter = new XmlQueryValueConverter(){
			@Override
			public boolean isValidField(String fieldName) {
				// Limits query conditions to fields of the given form.
				return form.getFields().containsKey(fieldName);
			}

			@Override
			public Object convert(String fieldName, Element value) {
				Field field = form.getFields().get(fieldName);
				String valStr = value.getText();
				// Unlike parseFlatObject, a nil attribute is not read here; only empty text
				// becomes null.
				if(FormUtils.isEmpty(valStr)){
					valStr = null;
				}
				ErrorValuePair evp = SourceHelper.parseFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, field, info, valStr);
				if(evp.getError() != IType.NO_ERROR){
					// A value that fails to parse becomes a null condition value.
					return null;
				}
				
				
				// The parsed value is passed through tryToEnum with the form class and field name
				// before it goes into the query.
				return FormUtils.tryToEnum(form.getFormClass(), fieldName, evp.getValue());
			}
		};
		Query query = XmlDataHelper.parseQuery(converter,queryElem);
		// The query is wrapped in a list so every body type gives the same result shape.
		List list = new ArrayList(1);
		list.add(query);
		return list;
	}

}
