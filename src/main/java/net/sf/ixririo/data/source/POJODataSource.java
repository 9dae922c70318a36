/*
 * Checks a list of objects against the form tree from the parse context and, unless checksOnly is
 * set, copies the passing fields and subforms into new objects of each form's class. parse sets up
 * state that the recursive helpers read instead of taking as arguments. parseList walks rows, and
 * parseObject checks each field and descends into each subform one level deeper. Errors gather in
 * the shared infos and are thrown together once the whole tree has been walked. With checksOnly
 * the source lists and objects are returned, not copies.
 */
package net.sf.ixririo.data.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.TypeContext;
import net.sf.ixririo.type.impl.TypeContextImpl;

public class POJODataSource implements DataSource<SourceData>{
	XMLForm _formDef;
	LocaleContext _localeContext;
	Map _invalidForms = new HashMap();
	List _data;
	ParseDataSourceInfosImpl _infos;
	SourceParseContext _parseContext;
	TypeContext _typeContext;
	/**
	 * When true, nothing is copied or set; the input objects are only checked.
	 */
	boolean _checksOnly;
	
	public POJODataSource(Object pojo){
		this(pojo, false);
	}
	public POJODataSource(Object pojo, boolean checksOnly){
		// A single object becomes a one-element list, so the root form is always parsed as a list.
		this(Arrays.asList(pojo), checksOnly);
	}
	
	public POJODataSource(List data){
		this(data, false);
	}
	
	public POJODataSource(List data, boolean checksOnly){
		_checksOnly = checksOnly;
		_data = data;
	}

	@Override
	public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
		// These must be set before parseList runs, since the recursive helpers read them from
		// fields.
		_parseContext = parseContext;
		_formDef = parseContext.getForm();
		_localeContext = parseContext.getLocaleContext();
		_typeContext = new TypeContextImpl(_localeContext, parseContext.getSourceType(), parseContext.getFunctionProvider());
		
		SourceInfos sourceInfos = new SourceInfos();
		_infos = new ParseDataSourceInfosImpl(sourceInfos);
		// Root rows are level 0 with no subform name, parent info or parent object.
		_data = this.parseList(0, null, _formDef.getRootForm(), null, null, _data);
		// Failing checks do not stop the walk; errors are collected in _infos and tested only
		// here, so one exception reports every invalid form.
		if(_infos.hasError()){
			throw new DataSourceException(_infos.getInvalidForms());
		}
		SourceData sourceData = new SourceData();
		sourceData.setData(_data);
		sourceData.setSourceInfos(sourceInfos);
		return sourceData;
	}
	
	private List parseList(int level, String sfName, Form form, SourceInfo pinfo, Object parent, List srcList){
		// In checksOnly mode the source list itself is returned and nothing is added to it.
		List result = _checksOnly ? srcList : new ArrayList(srcList.size());
		Iterator objIt = srcList.iterator();
		while(objIt.hasNext()){
			Object obj = this.parseObject(level, sfName, form, pinfo, parent, objIt.next());
			if(!_checksOnly){
				result.add(obj);
			}
		}
		// Uniqueness is checked on the result list, which in checksOnly mode is the source list.
		SourceHelper.checkListUniques(_localeContext, form, _infos, result);
		return result;
	}
	
	private Object parseObject(int level, String sfName, Form form, SourceInfo pinfo, Object parent, Object srcObj){
		// A new object of the form's class, or the source object itself when only checking.
		Object resultObj = _checksOnly ? srcObj : DataHelper.createObject(form.getFormClass());
		SourceInfo info = _infos.createSourceInfo(parent, sfName, resultObj);
		info.setLevel(level);
		info.setForm(form);
		// These sets are filled in place and record which fields and subforms passed their checks.
		Set infoFieldNames = info.getFieldNames();
		Set infoSubformNames = info.getSubformNames();
		Iterator fieldIt = form.getFields().values().iterator();
		while(fieldIt.hasNext()){
			Field field = (Field)fieldIt.next();
			// Only fields defined by the form are read, so extra source properties are ignored.
			Object fieldValue = DataHelper.getValue(srcObj, field.getName());
			// A failing field is neither recorded nor copied, and the loop moves on to the next
			// field.
			if(!this.checkField(info, field, fieldValue)){
				continue;
			}
			infoFieldNames.add(field.getName());
			if(!_checksOnly){
				DataHelper.setValue(resultObj, field.getName(), fieldValue);
			}
		}
		Iterator sfIt = form.getSubforms().values().iterator();
		while(sfIt.hasNext()){
			Subform sf = (Subform)sfIt.next();
			Object valueObj = DataHelper.getValue(srcObj, sf.getName());
			// A null subform is absent: no row and no subform name.
			if(valueObj == null){
				continue;
			}
			// A value that is not a List is wrapped in a one-element list so one path handles both
			// shapes. isList records which shape to write back.
			boolean isList = true;
			List listValue = null;
			if(valueObj instanceof List){
				listValue = (List)valueObj;
			}else{
				isList = false;
				listValue = new ArrayList(1);
				listValue.add(valueObj);
			}
			// Rows are parsed, and their errors recorded, before the shape check, so a subform
			// rejected for its shape still reports errors in its rows.
			listValue = this.parseList(level+1, sf.getName(), _formDef.getForms().get(sf.getForm()), info, resultObj, listValue);
			// A subform whose value, as given, fails the shape check is neither set nor recorded in
			// the info's subform names.
			if(!SourceHelper.checkSubformShape(_parseContext.getLocaleContext(), sf, info, valueObj)){
				continue;
			}
			Object value = null;
			// A single value given without a list is written back as a single object rather than
			// as the wrapping list.
			if(isList){
				value = listValue;
			}else{
				if(listValue.size() > 0){
					value = listValue.get(0);
				}else{
					continue;
				}
			}
			infoSubformNames.add(sf.getName());
			if(!_checksOnly){
				DataHelper.setValue(resultObj, sf.getName(), value);
			}
		}
		// Form-level checks run last, once the object has all the fields and subforms that passed.
		SourceHelper.checkForm(_parseContext, _formDef, form, _infos, info, resultObj);
		return resultObj;
	}

	private boolean checkField(SourceInfo info, Field field, Object fieldValue) {
		// Each item is checked on its own and the first failing item ends the check; the list
		// shape is checked only if every item passes.
		if (fieldValue instanceof List) {
			List listValue = (List) fieldValue;
			for (Object listItem : listValue) {
				if (!checkSingleValue(info, field, listItem)) {
					return false;
				}
			}
			return SourceHelper.checkFieldShape(
					_parseContext.getLocaleContext(), field, info,
					listValue);
		}
		return checkSingleValue(info, field, fieldValue);
	}
	
	private boolean checkSingleValue(SourceInfo info, Field field, Object fieldValue) {
		// A ValueText is checked by its inner value, not the wrapper.
		if (fieldValue instanceof ValueText) {
			ValueText vt = (ValueText) fieldValue;
			return SourceHelper.checkFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, 
					field, info, vt.getValue());
		}
		return SourceHelper.checkFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, 
				field, info, fieldValue);
	}
}
