/*
 * Turns a flat map of request-style keys into a list of form objects, one per root index, with
 * nested subform lists, and records paging, sort and property settings in SourceInfos. parse
 * stores its context in fields, reads the reserved keys, then sends each other key through
 * parseKeyItem into a tree of InnerList objects keyed by row index. InnerList.getData assembles
 * rows bottom-up and runs form and uniqueness checks. Errors gathered in _infos end in a
 * DataSourceException after the whole map is processed.
 */
package net.sf.ixririo.data.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfo;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.ParseDataSourceInfos;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.SourceHelper;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.IType;
import net.sf.ixririo.type.TypeContext;
import net.sf.ixririo.type.impl.TypeContextImpl;
import net.sf.ixririo.util.ErrorValuePair;
import net.sf.ixririo.util.FormUtils;

/**
 * Convert flat key/value data to nested form objects <br>
 *
 * Key layout:
 * Root form field:
 *      [RootIndex.]FieldKey
 *
 * Subform field:
 *      [RootIndex.]SubformKey.SubformIndex.FieldKey
 *      [RootIndex.]SubformKey[SubformIndex].FieldKey
 */
public class FlatMapDataSource implements DataSource<SourceData> {
	/**
	 * The _xf prefix is reserved: the record loop in parse skips any key that starts with it.
	 */
	private static final String FIRST_RESULT = "_xffirstresult";
	private static final String MAX_RESULTS = "_xfmaxresults";
	private static final String SORTFIELDS = "_xfsortfields";
	private static final String PROPS_PREFIX = "_xfprops";
	
	private Map _flatMap;
	private String _separator=".";
	private List _data = new ArrayList(0);
	/**
	 * These fields are replaced by each parse call and read by InnerList, so InnerList methods
	 * rely on parse having set them; two parses running at once on one instance would share them.
	 */
	ParseDataSourceInfosImpl _infos;
	private LocaleContext _localeContext;
	SourceParseContext _parseContext;
	private XMLForm _xmlForm;
	TypeContext _typeContext;
	
	public FlatMapDataSource(Map m){
		this(m,".");
	}
	public FlatMapDataSource(Map m,String separator){
		_flatMap = m;
		_separator = separator;
	}
	@Override
	public SourceData parse(SourceParseContext parseContext) throws DataSourceException {
		SourceData  sourceData	=new SourceData();
		SourceInfos sourceInfos = new SourceInfos();
		_infos = new ParseDataSourceInfosImpl(sourceInfos);
		_parseContext = parseContext;
		_localeContext = parseContext.getLocaleContext();
		_xmlForm = parseContext.getForm();
		_typeContext = new TypeContextImpl(parseContext.getLocaleContext(),parseContext.getSourceType(), parseContext.getFunctionProvider());

		// Paging and sort values from the _xf keys are set first; root-level firstresult,
		// maxresults and _sortfields keys met later in the loop override them.
		parseSourceInfos(_infos);

		String propPrefix = PROPS_PREFIX + _separator;
		int propPrefixLength = propPrefix.length();
		Map<String,String> infoProps = new HashMap<>();
		InnerList root=new InnerList();
		for(Iterator it = _flatMap.keySet().iterator();it.hasNext();){
			String key	=	(String)it.next();
			// The length test keeps a bare prefix with no name out of the properties; such a key
			// falls to the other branch, where its _xf prefix gets it skipped.
			if(key.startsWith(propPrefix) && key.length()>propPrefixLength){
				Object single = getFirstValue(_flatMap.get(key));
				if(single!=null){
					infoProps.put(key.substring(propPrefixLength),single.toString());
				}
			}else {
				Object value = _flatMap.get(key);
				List<KeyItem> keyItems = parseKeyItem(key, _separator);
				// Malformed keys and the paging keys read above are no record values.
				if(keyItems == null || key.startsWith("_xf")) continue;
				root.addItem(null, parseContext.getForm().getRootForm(), keyItems, value, 0, 0, null, null);
			}
		}
		_infos.setProperties(infoProps);
		
		// getData runs before the error check so that validation errors join the parse errors in
		// one exception.
		_data = root.getData(parseContext.getForm().getRootForm());
		if(_infos.hasError()){
			throw new DataSourceException(_infos.getInvalidForms());
		}
		
		sourceData.setData(_data);
		sourceData.setSourceInfos(sourceInfos);
		return sourceData;
	}
	
	private void parseSourceInfos(ParseDataSourceInfos infos) {
		Integer first = getFirstInteger(FIRST_RESULT);
		Integer max   = getFirstInteger(MAX_RESULTS);
		
		if(first!=null) infos.setFirstResult(first);
		if(max!=null) infos.setMaxResults(max);
		
		Object sortValue =_flatMap.get(SORTFIELDS);
		if(sortValue==null){
			return;
		}
		Object[] sortValues;
		// A request parameter array may carry several sort strings; each is split the same way and
		// their fields are concatenated in order.
		if(sortValue instanceof Object[]){
			sortValues = (Object[])sortValue;
		}else{
			sortValues = new Object[]{sortValue};
		}
		List sorts = new ArrayList();
		Arrays.asList(sortValues).forEach(sv->{
			// Example: "name,age:desc" gives name ascending and age with false; only the exact
			// text asc after a colon counts as ascending, so ASC also gives false, while no colon
			// gives true.
			String[] fields = sv.toString().split(",");
			Arrays.asList(fields).forEach(fs->{
				String[] part = fs.split(":");
				SortField sf;
				if(part.length==1){
					sf = new SortField(part[0],true);
				}else{
					sf = new SortField(part[0],"asc".equals(part[1]));
				}
				sorts.add(sf);
			});
		});
		
		infos.setSortFields((SortField[])sorts.toArray(new SortField[sorts.size()]));
	}
	private Integer getFirstInteger(String key){
		Object value = getFirstValue(_flatMap.get(key));
		if(value==null){
			return null;
		}
		// Integer values are taken directly; others must pass FormUtils.isInteger on their string
		// form, else null leaves the paging value unset.
		if(value instanceof Integer){
			return (Integer)value;
		}
		String str = value.toString();
		if(FormUtils.isInteger(str)){
			return Integer.parseInt(str);
		}
		
		return null;
	}

	private Object getFirstValue(Object value) {
		if(value==null){
			return null;
		}
		if(value instanceof Object[]){
			Object[] arr = (Object[])value;
			return arr.length>0?arr[0]:null;
		}else{
			return value;
		}
	}
	
	
	private static class KeyItem{
		String name;
		int index;

		public KeyItem(String name) {
			this.name = name;
		}
		public KeyItem(int index){
			this.index = index;
		}
	}
    /**
     * Returns null for any malformed key. Output alternates index and name, starting with the root
     * index; with ".": title gives [0, title], 2.title gives [2, title], and lines.1.qty and
     * lines[1].qty both give [0, lines, 1, qty].
     */
    private static List<KeyItem> parseKeyItem(String key,String separator){
    	List<KeyItem> items = new ArrayList<KeyItem>();
    	String[] parts = FormUtils.splitString(key,separator);
    	String first = parts[0];
    	if(first.length()==0){
    		return null;
    	}
    	int idx = 0;
    	
    	boolean firstBracket=false;
    	// A first part in brackets, such as [2], is stripped here, yet the key is then rejected
    	// below whatever it held.
    	if(first.length()> 2 && (first.startsWith("(") ||first.startsWith("[")) 
    			&& (first.endsWith(")") ||first.endsWith("]"))){
    		first=first.substring(1,first.length()-1);
    		firstBracket=true;
    	}
    	// A numeric first part is the root index and names start at parts[1]; otherwise root index
    	// 0 is implied and parts[0] is the first name.
    	if (FormUtils.isInteger(first)) {
			idx = 1;
			items.add(new KeyItem(Integer.parseInt(first)));
		}else{
			items.add(new KeyItem(0)); //root index 0;
		}
    	if(firstBracket){
    		return null;
    	}
    	
    	boolean expectName=true;
    	for(;idx<parts.length;idx++){
    		String name = parts[idx];
    		if(expectName){
	    		boolean bracket = 
	    				(name.endsWith(")")||name.endsWith("]"));
	    		int num=0;
	    		if(bracket){
	    			// The opening bracket must match the closing one: a[1) finds no ( and is
	    			// rejected.
	    			char begin = name.charAt(name.length()-1)==']'?'[':'(';
		    		int bracketIdx= name.indexOf(begin);
		    		if(bracketIdx<0){
		    			return null;
		    		}
		    		String numStr =name.substring(bracketIdx+1,name.length()-1);
		    		if(numStr.length()==0 || !FormUtils.isInteger(numStr)){
		    			return null;
		    		}
		    		num = Integer.parseInt(numStr);
		    		name = name.substring(0,bracketIdx);
	    		}
	    		
	    		// A name with a bracket index, such as lines[1], supplies its own index, so the
	    		// next part must again be a name.
	    		if(name.startsWith("@") || FormUtils.isIdentifier(name)){
	    			items.add(new KeyItem(name));
	    			if(bracket){
	            		items.add(new KeyItem(num));
	            		expectName = true;
	            	}else{
	            		expectName = false;
	            	}
	    		}else{
	    			return null;
	    		}
    		}else{
    			if(FormUtils.isInteger(name)){
    				items.add(new KeyItem(Integer.parseInt(name)));
    				expectName = true;
    			}else{
        			return null;
        		}
    		}
    	}
    	// A key must end on a plain name; lines.1 and lines[1] end expecting a name and give null.
    	if(expectName){
    		return null;
    	}
    	return items;
    }
    
	/**
	 * Rows of one form at one nesting level, keyed by index; LinkedHashMap keeps them in order of
	 * first appearance in the map's key iteration, not numeric order, so 2.a met before 0.a gives
	 * rows [2, 0].
	 */
	private class InnerList{
		Map<Integer,Object> beans = new LinkedHashMap<Integer,Object>();
		Map<Integer,Map<String,InnerList>> subBeans= new LinkedHashMap<Integer,Map<String,InnerList>>();
		
		/**
		 * idx points at this level's index item and idx+1 at the name; the call consumes two items
		 * and descends one subform level each time.
		 */
		void addItem(String sfName,Form form,List<KeyItem> keyItems,Object value,int idx,int level,SourceInfo pinfo,Object parent){
			Integer index = keyItems.get(idx).index;
			Object obj;
			SourceInfo info = null;
			// The first key for an index creates the object and its SourceInfo linked to the
			// parent; later keys for the same index reuse both.
			if((obj=beans.get(index))==null){
				obj =DataHelper.createObject(form.getFormClass());
				info = _infos.createSourceInfo(parent, sfName, obj);
				info.setForm(form);
				info.setLevel(level);

				beans.put(index,obj);
			}else{
				info=_infos.getSourceInfo(obj);
			}
			String key = keyItems.get(idx+1).name;
			Field  field;
			if((field=form.getFields().get(key))!=null){
				Object val = parseValue(field,info, value);
				// A field whose value fails to parse is left unset.
				if(info.getError(field.getName()) != null){
					return;
				}
				info.getFieldNames().add(field.getName());
				SourceHelper.setFieldValue(_parseContext.getBaseTypeProvider(), obj, field.getName(), field.getTextfield(), val);
			}else{
				Subform sf = form.getSubforms().get(key);
				// A subform name with no index and field after it names no row and is ignored.
				if(sf!=null && keyItems.size()>idx+2){
					Map<String,InnerList> sfList;
					if((sfList=subBeans.get(index))==null){
						sfList = new HashMap(form.getSubforms().size());
						subBeans.put(index, sfList);
					}
					InnerList il;
					if((il=sfList.get(sf.getName()))==null){
						il=new InnerList();
						sfList.put(sf.getName(), il);
					}
					info.getSubformNames().add(sf.getName());
					
					il.addItem(sf.getName(),_parseContext.getForm().getForms().get(sf.getForm()), keyItems, value, idx+2, level+1, info, obj);
				}else if(value!=null){
					if("@id".equals(key)){
						info.setId(value.toString());
					}else if("@status".equals(key)){
						// Status.valueOf throws IllegalArgumentException for text that names no
						// Status constant.
						info.setStatus(Status.valueOf(value.toString()));
					}else if(idx==0){
						if("firstresult".equals(key)){
							_infos.setFirstResult(getInteger(value));
						}else if("maxresults".equals(key)){
							_infos.setMaxResults(getInteger(value));
						}else if("_sortfields".equals(key)){
							String[] sorts = value.toString().split(",");
							List fields = new ArrayList();
							for(int i=0;i<sorts.length;i++){
								String[] sort = sorts[i].split(":");
								if(sort.length==1){
									fields.add(new SortField(sort[0],true));
								}else{
									fields.add(new SortField(sort[0],"asc".equals(sort[1])));
								}
							}
							_infos.setSortFields(
								(SortField[])fields.toArray(new SortField[fields.size()]));
						}
					}
				}
			}
		}
		
		List getData(final Form form){
			final List data = new ArrayList();
			// Each row's subform lists are built and set on the object before checkForm runs, so
			// form checks see the children.
			beans.forEach((index,obj)->{
				data.add(obj);
			
				Map<String,InnerList> sfList = subBeans.get(index);
				if (sfList != null) {
					sfList.forEach((subformName,innerList)->{
						Subform sf = form.getSubforms().get(subformName);
						List result = innerList.getData(_parseContext.getForm().getForms().get(sf.getForm()));
						DataHelper.setValue(obj, subformName, result);
						// The subform's own uniques.
						SourceHelper.checkListUniques(_parseContext.getLocaleContext(), _parseContext.getForm().getForms().get(sf.getForm()), _infos, result);
					});
				}
				if(_infos.isAllowCheck()){
					SourceHelper.checkForm(_parseContext, _xmlForm, form, _infos, _infos.getSourceInfo(obj), obj);
				}
			});
			
			if(_infos.isAllowCheck()){
				SourceHelper.checkListUniques(_localeContext,form, _infos, data);
			}
			
			return data;
		}
		
		private Integer getInteger(Object v){
			if(v instanceof Integer){
				return (Integer)v;
			}else if(v instanceof Long){
				// A Long outside int range keeps only its low 32 bits here; non-numeric text makes
				// Integer.parseInt throw NumberFormatException.
				return (int)((long)(Long)v);
			}else{
				return Integer.parseInt(v.toString());
			}
		}
		/**
		 * An array, as request parameters give it, fills a single-valued field with its first
		 * element.
		 */
		private Object parseValue(Field field,SourceInfo info,Object value){
			if(value instanceof Object[] && "1".equals(field.getMaxoccurs())){
				return parseSingleValue(field,info,getFirstValue(value));
			}else if(value instanceof Object[]){
				Object[] vs = (Object[])value;
				return parseListValue(field,info,Arrays.asList(vs));
			}else if(value instanceof List){
				List vs = (List)value;
				return parseListValue(field,info,vs);
			}else{
				return parseSingleValue(field,info,value);
			}
		}
		
		private List parseListValue(Field field,SourceInfo info,List values){
			List res = new ArrayList(values.size());
			values.forEach(v->{
				Object val = parseSingleValue(field,info,v);
				// Null elements and elements that fail to parse are dropped, so the list can be
				// shorter than the input.
				if(val!=null){
					res.add(val);
				}
			});
			return res;
		}
		private Object parseSingleValue(Field field,SourceInfo info,Object value){
			String text=null;
			
			IType fieldType=_parseContext.getBaseTypeProvider().getTypeByName(field.getType());
			IType classType=null;
			
			if(value==null){
				classType=null;
			}else{
				classType=_parseContext.getBaseTypeProvider().getTypeByClass(value.getClass().getName());
			}
				
			if(value==null){
				return value;
			}else if(fieldType.equals(classType)){
				text =  _parseContext.getBaseTypeProvider().getTypeByName(field.getType()).objectToString(new FieldTypeFacet(_parseContext.getLocaleContext().getLocale(),field), value);
			}else{
				text = value.toString();
			}
			
			ErrorValuePair evp = SourceHelper.parseFieldValue(_parseContext.getBaseTypeProvider(), _typeContext, field, info, text);
			// On a parse error null is returned; addItem tells this apart from a null value by
			// checking info.getError.
			if(evp.getError()!=IType.NO_ERROR){
				return null;
			}else{
				return evp.getValue();
			}
		}
	}
}
