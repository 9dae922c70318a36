/*
 * Reads and writes the XML side of the data exchange with dom4j. On the read side it turns a query
 * element into a tree of Condition objects, a header into source infos, and nested invalid-form
 * elements into InvalidForm arrays. Field names and values in conditions go through an
 * XmlQueryValueConverter, and any condition it rejects is dropped rather than reported. On the
 * write side it fills a head element with the same tags that parseSourceInfos reads, taking them
 * from the source infos when a source is given and from the result infos otherwise.
 */
package net.sf.ixririo.data.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SortField;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.query.AndCondition;
import net.sf.ixririo.query.BetweenCondition;
import net.sf.ixririo.query.Condition;
import net.sf.ixririo.query.InCondition;
import net.sf.ixririo.query.NotCondition;
import net.sf.ixririo.query.NotNullCondition;
import net.sf.ixririo.query.NullCondition;
import net.sf.ixririo.query.OrCondition;
import net.sf.ixririo.query.Query;
import net.sf.ixririo.query.SimpleCondition;
import net.sf.ixririo.util.FormUtils;

import org.dom4j.Element;

public class XmlDataHelper {

    /**
     * Hands back the same set the JSON helper gives, so both formats accept the same body types.
     */
    public static Set<String> getSourceBodyTypes() {
        return JsonDataHelper.getSourceBodyTypes();
    }


    public static Set<String> getResultBodyTypes() {
        return JsonDataHelper.getResultBodyTypes();
    }
    

    /**
     * Only one child condition element is read. With none, the query is left without a condition.
     */
    public static Query parseQuery(XmlQueryValueConverter converter, Element queryElem) {
        Query query = new Query();
        

        Element conditionEle = queryElem.element("condition");
        if(conditionEle != null) {
            Condition c = parseCondition(converter, conditionEle);
            // A condition that is rejected in full is replaced by an empty AND, so the query still
            // has a condition.
            if(c == null) {
                c = new AndCondition();
            }
            query.setCondition(c);
        }
       
        return query;
    }

    
 

    /**
     * @param headerElems
     * @param infos
     */
    public static void parseSourceInfos(Element headerElems, ParseDataSourceInfos infos)  {
       
        
        // Each child is matched by tag name; unknown tags are ignored, and a repeated tag
        // overwrites the earlier value.
        List<Element> items = headerElems.elements();
        for(int i = 0; i < items.size(); i++) {
            Element ele = items.get(i);
            String tag = ele.getName();
            String text = ele.getText();
            if(tag.equals("faultcode")) {
                infos.setFaultCode(text);
            }
            if(tag.equals("faultstring")) {
                infos.setFaultString(text);
            }
            // Empty numeric text leaves the value unset, but text that is not an integer makes
            // parseInt throw NumberFormatException.
            if(tag.equals("firstresult") && !FormUtils.isEmpty(text)) {
                infos.setFirstResult(Integer.parseInt(text));
            }
            if(tag.equals("maxresults") && !FormUtils.isEmpty(text)) {
                infos.setMaxResults(Integer.parseInt(text));
            }
            
            if(tag.equals("totalresults") && !FormUtils.isEmpty(text)) {
                infos.setTotalResults(Integer.parseInt(text));
            }
            if(tag.equals("sortfields")) {
                infos.setSortFields(parseSortFields(ele));
            }
            
            if(tag.equals("properties")) {
                infos.setProperties(parseProperties(ele));
            }
            
           
        }
        

        
    }
    
    private static SortField[] parseSortFields(Element sortFieldElems) {
        List<Element> array = sortFieldElems.elements("field");
        List sorts = new ArrayList(array.size());
        for(int i = 0; i < array.size(); i++) {
            Element obj = array.get(i);
            // A missing asc attribute means ascending; any text other than "true" (in any case)
            // gives descending.
            SortField sf = new SortField(obj.attributeValue("field"), Boolean.valueOf(obj.attributeValue("asc", "true")).booleanValue());
            sorts.add(sf);
        }
        return (SortField[])sorts.toArray(new SortField[sorts.size()]);
    }
    

    private static Map<String, String> parseProperties(Element propertiesElem) {
        List<Element> array = propertiesElem.elements("property");
        Map<String, String> map = new HashMap<String, String>(array.size());
        for(int i = 0; i < array.size(); i++) {
            Element obj = array.get(i);
            // When two properties share a name, the later one wins.
            map.put(obj.attributeValue("name"), obj.getText());
        }
        return map;
    }
    
    
    
    /**
     * Returns null when the condition must be dropped: an unknown field, a missing value, or an
     * empty IN or NOT. A missing operator attribute falls through to the simple-condition branch.
     */
    private static Condition parseCondition(XmlQueryValueConverter converter, Element conObj) {
        String op = attr(conObj, "operator");
        if("and".equals(op)) {
            AndCondition ac = new AndCondition();
            // Rejected children are left out, so an AND or OR may end up with an empty list.
            ac.setConditions(parseConditionList(converter, conObj.elements("condition")));
            return ac;
        }else if("or".equals(op)) {
            OrCondition oc = new OrCondition();
            oc.setConditions(parseConditionList(converter, conObj.elements("condition")));
            return oc;
        }else if("not".equals(op)) {
            NotCondition ac = new NotCondition();
            // A NOT whose inner condition is missing or rejected is dropped itself.
            ac.setCondition(conObj.element("condition") == null ? null : parseCondition(converter, conObj.element("condition")));
            if(ac.getCondition() == null) return null;
            return ac;
        }else if("between".equals(op)) {
            BetweenCondition ac = new BetweenCondition();
            List<Element> values = conObj.elements("value");
            String fn = conObj.attributeValue("field");
            if(!converter.isValidField(fn)) return null;
            ac.setFieldName(fn);
            
            // Needs at least two value elements; the first is the lower bound and the second the
            // upper, and any further ones are ignored.
            ac.setMinValue(parseQueryField(converter, fn, values.get(0)));
            ac.setMaxValue(parseQueryField(converter, fn, values.get(1)));
            // An open bound turns into a one-sided test, e.g. min 5 with no max becomes "fieldName
            // >= 5". Both open drops the condition.
            if(ac.getMaxValue() == null || ac.getMinValue() == null) {
                if(ac.getMaxValue() == null && ac.getMinValue() == null) return null;
                if(ac.getMaxValue() == null) { //变成 >=
                    SimpleCondition sc = new SimpleCondition();
                    sc.setFieldName(fn);
                    sc.setOperator(">=");
                    sc.setValue(ac.getMinValue());
                    return sc;
                }
                if(ac.getMinValue() == null){ //变成 <=
                    SimpleCondition sc = new SimpleCondition();
                    sc.setFieldName(fn);
                    sc.setOperator("<=");
                    sc.setValue(ac.getMaxValue());
                    return sc;
                }
            }
            return ac;
        }else if("in".equals(op)) {
            InCondition ac = new InCondition();
            String fn = conObj.attributeValue("field");
            if(!converter.isValidField(fn)) return null;
            List<Element> valueArray = conObj.elements("value");
            List values = new ArrayList(valueArray.size());
            for(int i = 0; i < valueArray.size(); i++) {
                // Each converted value is added as returned, including null.
                values.add(parseQueryField(converter, fn, valueArray.get(i)));
            }
            if(values.size() == 0) return null;
            ac.setFieldName(fn);
            ac.setValues(values);
            return ac;
        }else if("isnull".equals(op)) {
            NullCondition ac = new NullCondition();
            String fn = conObj.attributeValue("field");
            if(!converter.isValidField(fn)) return null;
            ac.setFieldName(fn);
            return ac;
        }else if("notnull".equals(op)) {
            NotNullCondition ac = new NotNullCondition();
            String fn = conObj.attributeValue("field");
            if(!converter.isValidField(fn)) return null;
            ac.setFieldName(fn);
            return ac;
        }else{
            SimpleCondition ac = new SimpleCondition();
            String fn = conObj.attributeValue("field");
            if(!converter.isValidField(fn)) return null;
            ac.setFieldName(fn);
            List<Element> values = conObj.elements("value");
            // The operator text is passed through unchanged (for example "=") and only the first
            // value is used; without an operator or a value the condition is dropped.
            if(!FormUtils.isEmpty( op) && values.size() != 0) {
                ac.setOperator(op);
                ac.setValue(parseQueryField(converter, fn, values.get(0)));
                if(ac.getValue() == null || ac.getOperator() == null) return null;
            }else{
                return null;
            }
            
            return ac;
        }
    }

   
    private static List parseConditionList(XmlQueryValueConverter converter, List<Element> array) {
        List conds = new ArrayList(array.size());

        for(int i = 0; i < array.size(); i++) {
            Condition ac = parseCondition(converter, array.get(i));
            // A null result means a rejected condition, so it is skipped and the rest are kept.
            if(ac != null) conds.add(ac);
        }
        return conds;
    }
    
    private static Object parseQueryField(XmlQueryValueConverter converter, String fieldName, Element value) {
        return converter.convert(fieldName, value);
    }
    
    private static String attr(Element e, String key) {
        return e.attributeValue(key);
    }
    

    
    /**
     * Each element gives one InvalidForm whose id comes from its id attribute.
     */
    public static List parseInvalidForms(List<Element> invalidArray)
	{
        int len = invalidArray.size();
        List result = new ArrayList(len);
        for(int i = 0; i < len; i++) {
            Element invalid = invalidArray.get(i);
            String id = attr(invalid, "id");

            // Every child element is a field named by its name attribute, or by its tag when it has
            // none. A field with child elements holds nested invalid forms parsed recursively and
            // gets no error text. Otherwise its text is the error.
            List<Element> fieldEles = invalid.elements();

            List fields = new ArrayList(fieldEles.size());
            for(int f = 0; f < fieldEles.size(); f++) {
                Element fieldEle = fieldEles.get(f);
                // The name attribute, with the tag name as its fallback.
                InvalidField invalidField = new InvalidField(fieldEle.attributeValue("name", fieldEle.getName()));
                fields.add(invalidField);
                List<Element> childFieldEles = fieldEle.elements();
                // Child elements are treated as invalid-form elements, so this recurses one level
                // per nesting.
                if(childFieldEles.size() > 0) { //children is InvalidForm
                    List children = parseInvalidForms(childFieldEles);
                    invalidField.setInvalidForms((InvalidForm[])children.toArray(new InvalidForm[children.size()]));
                }else{
                    invalidField.setError(fieldEle.getText());
                }
            }
            
            InvalidForm invalidForm = new InvalidForm(id);
            invalidForm.setInvalidFields((InvalidField[])fields.toArray(new InvalidField[fields.size()]));
            
            result.add(invalidForm);
        }
        
        return result;
	}
    
    /**
     * @param source
     * @param result
     * @param headObj
     * @return
     */
    public static FormatDataResultInfosImpl createFormatDataResultInfosAndSetHead(SourceData source, ResultData result, Element headObj) {
        FormatDataResultInfosImpl infos = null;
            
        // A non-null source takes priority; the result is used only when there is no source.
        if(source != null) {
            infos = new FormatDataResultInfosImpl(source.getSourceInfos());

            addHeaderAttributes(headObj, source.getSourceInfos());
            createProperties(headObj, source.getSourceInfos().getProperties());
            
        }
        else {
            infos = new FormatDataResultInfosImpl(result.getResultInfos());
            addHeaderAttributes(headObj, result.getResultInfos());
            createProperties(headObj, result.getResultInfos().getProperties());
        }
        return infos;
    }
    
    /**
     * Writes the result-side tags: fault code, fault text and total count.
     */
    private static void addHeaderAttributes(Element head, ResultInfos resultInfos) {
        head.addElement("faultcode").setText(resultInfos.getFaultCode());
        String faultStr = resultInfos.getFaultString();
        // A null fault string is written as an empty element.
        head.addElement("faultstring").setText(faultStr == null ? "" : faultStr);
        head.addElement("totalresults").setText("" + resultInfos.getTotalResults());
        
        head.addElement("bodytype").setText("flat");
    }
    
    /**
     * Writes the paging tags that parseSourceInfos reads back as firstresult and maxresults.
     */
    private static void addHeaderAttributes(Element head, SourceInfos sourceInfos) {
        head.addElement("firstresult").setText(sourceInfos.getFirstResult() + "");
        head.addElement("maxresults").setText(sourceInfos.getMaxResults() + "");
        
        head.addElement("bodytype").setText("flat");
    }
    
    

    /**
     * The properties element is always written, even when it has no entries, one property child
     * per map entry.
     */
    private static void createProperties(Element head, Map<String, String> metas) {
        Element metasElem = head.addElement("properties");
        Iterator<Map.Entry<String, String>> it = metas.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> en = it.next();
            Element ele = metasElem.addElement("property");
            ele.addAttribute("name", en.getKey());
            ele.setText(en.getValue());
        }
    }
    
}
