/*
 * Renders form data as a dom4j XML tree rooted at xml-form-data, with a head and a body, along two
 * paths. The instance path is chosen in format by which constructor was used. It writes either a
 * fault document listing invalid forms and fields, or a ResultData whose rows are walked against
 * its form definition. The static path, which also serves a SourceData given to the constructor,
 * reads rows reflectively as beans or maps. It takes field names from the first row and value
 * types from a BaseTypeProvider, and numbers rows lacking a ResultInfo from a counter shared
 * across the whole tree. Row tag names come from dotToXmlTag.
 */
package net.sf.ixririo.data.format.v2;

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

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.data.Attachments;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataFormatContext;
import net.sf.ixririo.data.DataHelper;
import net.sf.ixririo.data.InvalidField;
import net.sf.ixririo.data.InvalidForm;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.ResultInfo;
import net.sf.ixririo.data.ResultInfos;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.Status;
import net.sf.ixririo.data.impl.DataFormatHelper;
import net.sf.ixririo.data.impl.FieldTypeFacet;
import net.sf.ixririo.data.impl.FormatDataResultInfos;
import net.sf.ixririo.data.impl.FormatDataResultInfosImpl;
import net.sf.ixririo.data.impl.SequenceId;
import net.sf.ixririo.data.impl.XmlDataHelper;
import net.sf.ixririo.data.valuetext.ValueText;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.form.format.FormXMLFormat;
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

public class DataDom4jFormatV2 implements DataFormat<Document>
{
   static Logger _logger = LoggerFactory.getLogger(DataDom4jFormatV2.class);
   /**
    * Type provider for the static path, which has no DataFormatContext; writeObject uses the
    * context's provider instead.
    */
   private static BaseTypeProvider staticTypeProvider = new DefaultBaseTypeProvider();
   /**
    * Passed along when writeObject derives row ids; it lives as long as the instance and is not
    * reset between format calls.
    */
   private SequenceId _seqId = new SequenceId();
   private SourceData _source;
   private ResultData _data;
   private XMLFormException _fault;

   /**
    * Cache of the ordered field names for each form name, filled by writeObject on first use, so
    * each form's field list is worked out once per instance.
    */
   private Map _formField = new HashMap(3);

   Document _document = null;
   
   public DataDom4jFormatV2(SourceData data)
   {
      _source = data;
   }
   
   public DataDom4jFormatV2(ResultData data)
   {
      _data = data;
   }
   
   public DataDom4jFormatV2(XMLFormException fault)
   {
      _fault = fault;
   }

   public Document format(DataFormatContext ctx)
   {
      _document = DocumentHelper.createDocument();

      // The fault takes precedence, then the source. For a source, the freshly created empty
      // document is discarded and replaced by the one the static path builds.
      if(_fault != null)
      {
         doBuildError(_document);
      }
      else if(_source != null)
      {
         _document = sourceToDocument(_source);
      }
      else
      {
         doBuildData(ctx, _document);
      }

      return _document;
   }

   private void doBuildData(DataFormatContext ctx, Document document)
   {
      Element root = document.addElement("xml-form-data");
      root.addAttribute("version", MapConstants.VERSION_2_0);

      ResultInfos infos = _data.getResultInfos();

      Element head = root.addElement("head");
      head.addElement("faultcode").setText(infos.getFaultCode());
      String faultStr = _data.getResultInfos().getFaultString();
      // A null fault string is written as an empty element rather than left out.
      head.addElement("faultstring").setText(faultStr==null?"":faultStr);
      head.addElement("totalresults").setText(String.valueOf(infos.getTotalResults()));
      head.addElement("bodytype").setText("flat");
      
      // The properties element is written even when the map is empty.
      createProperties(head, infos.getProperties());

      Attachments attachments = _data.getAttachments();
      // null-safe as in V1
      String[] attachNames = attachments != null ? attachments.getAttachmentNames() : new String[0];
      if(attachments != null && attachNames.length > 0)
      {
         Element atts = root.addElement("attachments");
         for(int i=0; i<attachNames.length; ++i)
         {
            String key = attachNames[i];
            // Only XMLForm attachments produce text; any other kind returns null and is left out,
            // so the attachments element can end up empty.
            String value = formatAttachment(ctx, key, attachments.getAttachment(key));
            if(value != null)
            {
               // the XML as text
               atts.addElement(key).setText(value);
            }
         }
      }
      
      // Without rows or a form definition, the document ends after the head and attachments, with
      // no body element at all.
      if(_data.getData() == null)
      {
         return;
      }

      if(_data.getForm() == null)
      {
         return;
      }
      List rows = _data.getData();

      Form formDef = _data.getForm().getRootForm();

      // A single result writes only the first row, directly into body. For example, rows [a, b]
      // produce body type object holding a's fields, and b is ignored. An empty list gives type
      // null.
      if(_data.getResultInfos().isSingle())
      {
         Element bodyElem = root.addElement("body");
         if(rows.size() == 0)
         {
            bodyElem.addAttribute("type", "null");
         }
         else
         {
            bodyElem.addAttribute("type", "object");

            Object formObj = rows.get(0);
            writeObject(ctx, formDef, formObj, bodyElem);
         }
      }
      else
      {
         Element bodyElem = root.addElement("body");
         bodyElem.addAttribute("type", "sequence");

         Iterator it = rows.iterator();
         while(it.hasNext())
         {
            Object formObj = it.next();
            // Null rows are skipped. Every other row gets an element named from the root form
            // name; for example, form name a.b.Order gives the tag order.
            if(formDef == null || formObj == null)
               continue;

            Element formElem = bodyElem.addElement(dotToXmlTag(formDef.getName()));

            writeObject(ctx, formDef, formObj, formElem);
         }
      }
   }

   protected String formatAttachment(DataFormatContext rfc, String name, Object attachment)
   {
      // An XMLForm is rendered as its form XML text; every other attachment yields null, which
      // doBuildData skips.
      if(attachment instanceof XMLForm)
      {
         FormXMLFormat formFormat = new FormXMLFormat((XMLForm)attachment);
         return formFormat.getXML();
      }
      else
      {
         return null;
      }
   }

   private void writeObject(DataFormatContext ctx, Form formDef, Object sourceBean, Element formElem)
   {
      // When result infos are present, every row, including nested subform rows, gets id and
      // status attributes derived from its ResultInfo, with _seqId passed along for the id.
      if(_data.getResultInfos().hasResultInfo())
      {
         ResultInfo info = _data.getResultInfos().getResultInfo(sourceBean);
         formElem.addAttribute("id", DataFormatHelper.getResultInfoId(info, _seqId));
         formElem.addAttribute("status", DataFormatHelper.getResultInfoStatus(info).toString());
      }

      String[] fieldNames = (String[])_formField.get(formDef.getName());
      // On the first visit of this form name, start from every field name. Drop each one that
      // another field names as its textfield, since that value is written as the text attribute of
      // the owning field rather than as its own element.
      if(fieldNames == null)
      {
         List<String> fieldNameList = new ArrayList<String>(formDef.getFields().keySet());
         Iterator<Field> fieldIt = formDef.getFields().values().iterator();

         HashSet<String> linkElements = new HashSet<String>();
         while(fieldIt.hasNext())
         {
            Field field = fieldIt.next();

            if(field.getTextfield() != null)
               fieldNameList.remove(field.getTextfield());
         }

         // Names are sorted only while debug logging is on; otherwise the order follows the
         // iteration order of getFields().
         if(_logger.isDebugEnabled())
         {
            Collections.sort(fieldNameList);
         }
         
         fieldNames = fieldNameList.toArray(new String[fieldNameList.size()]);
         _formField.put(formDef.getName(), fieldNames);


      }
      // Here the context's provider and locale drive formatting, unlike the static path, which
      // uses fixed ones.
      BaseTypeProvider baseTypes = ctx.getBaseTypeProvider();
      for(int f=0; f<fieldNames.length; ++f)
      {
         Field field = formDef.getFields().get(fieldNames[f]);
         TypeFacet typeFacet = new FieldTypeFacet(ctx.getLocaleContext().getLocale(), field);
         Object value = FormUtils.getBeanProperty(sourceBean, field.getName());
         // A null field value writes no element at all, unlike the static path, which writes an
         // empty one.
         if(value != null)
         {
            Element fieldElem = formElem.addElement(field.getName());
            // A List value becomes type values, with one value child per non-null entry. Entries
            // get no text attribute because a null textfield is passed.
            if(value instanceof List)
            {
               fieldElem.addAttribute("type", "values");

               List cols = (List)value;
               Iterator cit = cols.iterator();
               while(cit.hasNext())
               {
                  Object val = cit.next();
                  if(val == null)
                  {
                     continue;
                  }

                  Element valElem = fieldElem.addElement("value");

                  createValue(baseTypes, typeFacet, field.getType(), null, sourceBean, val, valElem);
               }

            }
            else
            {
               createValue(baseTypes, typeFacet, field.getType(), field.getTextfield(), sourceBean, value, fieldElem);
            }
         }
      }

      Iterator subformIt = formDef.getSubforms().values().iterator();
      while(subformIt.hasNext())
      {
         Subform sf = (Subform)subformIt.next();

         // The subform's form definition is looked up by name in the result's form set. A missing
         // definition or a null property skips the subform without writing anything.
         Form sfFormDef = _data.getForm().getForms().get(sf.getForm());

         Object sfObj = FormUtils.getBeanProperty(sourceBean, sf.getName());
         if(sfFormDef == null || sfObj == null)
            continue;

         Element sfElem = formElem.addElement(sf.getName());
         sfElem.addAttribute("type", "sequence");
         if(sfObj instanceof List)
         {
            List list = (List)sfObj;
            // An empty list leaves sfElem, already added, as an empty sequence element.
            if(list == null || list.size() == 0)
               continue;

            int listSize = list.size();
            for(int r=0; r<listSize; ++r)
            {
               Object sfFormObj = list.get(r);
               if(sfFormObj == null)
                  continue;

               // named after the subform's form, not the parent's
               Element sfFormElem = sfElem.addElement(dotToXmlTag(sfFormDef.getName()));

               writeObject(ctx, sfFormDef, sfFormObj, sfFormElem);

               // The summary is computed once for each non-null row, always with the same
               // arguments. dom4j's addAttribute replaces an existing value, so the element ends
               // up with a single summary attribute.
               String summary = DataFormatHelper.getSubformSummary(ctx, _data.getForm(), formDef, sf, sourceBean, list);
               if(summary != null)
                  sfElem.addAttribute("summary", summary);
            }
         }
         else
         {
            // A non-list subform value replaces the type with object and writes its fields
            // straight into the subform element, with no per-row child.
            sfElem.addAttribute("type", "object");
            writeObject(ctx, sfFormDef, sfObj, sfElem);
         }
      }
   }

   private static void createValue(BaseTypeProvider baseTypeProvider, TypeFacet typeFacet, String type, String textField, Object sourceBean, Object value, Element valElem)
   {
      // A ValueText carries both a stored value, formatted by the field's declared type, and its
      // own display text for the text attribute.
      if(value instanceof ValueText)
      {
         ValueText valueText = (ValueText)value;
         IType itype = baseTypeProvider.getTypeByName(type);
         valElem.setText(itype.objectToString(typeFacet, valueText.getValue()));
         valElem.addAttribute("text", valueText.getText());
      }
      else
      {
         valElem.setText(baseTypeProvider.getTypeByName(type).objectToString(typeFacet, value));
         // a null text writes no attribute
         if(textField != null)
            valElem.addAttribute("text", Objects.toString(FormUtils.getBeanProperty(sourceBean, textField), null));
      }
   }


   private static void createProperties(Element head, Map<String, String> metas)
   {
      Element metasElem = head.addElement("properties");
      Iterator<Map.Entry<String, String>> it = metas.entrySet().iterator();
      while(it.hasNext())
      {
         Map.Entry<String, String> en = it.next();

         Element ele = metasElem.addElement("property");
         ele.addAttribute("name", en.getKey());
         ele.setText(en.getValue());

      }
   }

   private void doBuildError(Document document)
   {
      Element root = document.addElement("xml-form-data");
      root.addAttribute("version", MapConstants.VERSION_2_0);

      Element head = root.addElement("head");
      // Unlike a data document, the fault head has no totalresults or properties, and bodytype
      // invalidform marks the body as holding validation errors.
      head.addElement("faultcode").setText(_fault.getFaultCode());
      String faultString = _fault.getFaultString();
      head.addElement("faultstring").setText(faultString==null?"":faultString);
      head.addElement("bodytype").setText("invalidform");

      doBuildInvalidForm(root.addElement("body"), _fault.getInvalidForms());
   }

   private void doBuildInvalidForm(Element invalidElems, InvalidForm[] invalidForms)
   {
      // Recursive. Each invalid field holds either its error text or, when it has nested invalid
      // forms, those forms as invalid-form children, so a tree of subform errors is mirrored in
      // the XML.
      for(int i=0; i<invalidForms.length; ++i)
      {
         Element formElem = invalidElems.addElement("invalid-form");
         formElem.addAttribute("id", invalidForms[i].getId());

         InvalidField[] invalidFields = invalidForms[i].getInvalidFields();
         for(int j=0; j<invalidFields.length; ++j)
         {
            InvalidField f = invalidFields[j];

            InvalidForm[] inf = f.getInvalidForms();

            Element fieldElem = formElem.addElement("invalid-field");
            fieldElem.addAttribute("name", f.getName());
            if(inf.length == 0)
            {
               fieldElem.setText(f.getError());
            }
            else
            {
               doBuildInvalidForm(fieldElem, inf);
            }
         }
      }
   }
   
   
   public static Document beanToDocument(Object data)
   {
      // A null bean gives an empty list, so the document gets an object body with no fields.
      List datas = new ArrayList();
      if(data != null)
         datas.add(data);
      return doListToDocument(datas, true);
   }
   
   public static Document listToDocument(List data)
   {
      // Marks the result as a sequence; totalresults becomes the list size.
      return doListToDocument(data, false);
   }
   
   private static Document doListToDocument(List data, boolean single)
   {
      // The ResultData carries no form definition, which the reflective path through
      // resultToDocument does not need.
      ResultData rd = new ResultData();
      rd.setData(data);
      rd.getResultInfos().setTotalResults(data.size());
      rd.getResultInfos().setSingle(single);

      return DataDom4jFormatV2.resultToDocument(rd);
   }

   public static Document sourceToDocument(SourceData data)
   {
      try
      {
         return buildListData(staticTypeProvider, data, null);
      }
      catch(Exception e)
      {
         // Checked reflection exceptions are printed and rethrown unchecked, keeping the original
         // as the cause; resultToDocument does the same.
         e.printStackTrace();
         throw new IllegalStateException(e.getLocalizedMessage(), e);
      }
   }

   public static Document resultToDocument(ResultData data)
   {
      try
      {
         return buildListData(staticTypeProvider, null, data);
      }
      catch(Exception e)
      {
         e.printStackTrace();
         throw new IllegalStateException(e.getLocalizedMessage(), e);
      }
   }
   
   private static Document buildListData(BaseTypeProvider baseTypeProvider, SourceData source, ResultData result) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
   {
      Document document = DocumentHelper.createDocument();

      Element root = document.addElement("xml-form-data");
      Element head = root.addElement("head");

      root.addAttribute("version", MapConstants.VERSION_2_0);
      
      // The helper fills the head and returns infos read from whichever of source or result is
      // non-null; both callers pass exactly one of them.
      FormatDataResultInfosImpl infos = XmlDataHelper.createFormatDataResultInfosAndSetHead(source, result, head);

      Element bodyElem = root.addElement("body");

      List data = (source != null)?source.getData():result.getData();
      // A null list writes an empty body.
      if(data == null)
         data = new ArrayList();
      // A one-element array lets the recursive builders share and advance a single counter.
      // Generated ids run S0, S1, and so on across all nested rows of this document.
      long[] seq = new long[]{0};
      // Field names are taken from the first non-null row and reused for every row at this level.
      // A map row missing one of those keys gets an empty element for it.
      doBuildListData(baseTypeProvider, infos, bodyElem, parseListNames(data), data, seq);

      // For a single result, the row elements listed in bodyChild are removed from the body and
      // the first row's children are moved up, so body holds the fields directly. For example,
      // rows [a, b] give body type object with a's fields only. That row's id and status
      // attributes are not carried over.
      if(infos.isSingle())
      {

         bodyElem.addAttribute("type", "object");

         List bodyChild = bodyElem.elements();
         if(bodyChild.size() > 0)
         {
            Element formElem = (Element)bodyChild.get(0);

            for(int i = 0; i < bodyChild.size(); ++i)
            {
               bodyElem.remove((Element)bodyChild.get(i));
            }

            Iterator childIt = formElem.elements().iterator();
            while(childIt.hasNext())
            {
               Element item = (Element)childIt.next();
               formElem.remove(item);
               bodyElem.add(item);
            }
         }
      }
      else
      {
        bodyElem.addAttribute("type", "sequence");
      }
      
      return document;
   }

   private static String[] parseListNames(List data)
   {
      // Returns no names for a null or empty list, or one of nulls only, so the rows below produce
      // no field elements. Otherwise the names come from the first non-null row.
      Object value = DataFormatHelper.getFirstRow(data);
      if(value == null)
         return new String[0];

      return parseBeanNames(value);
   }

   private static String[] parseBeanNames(Object value)
   {
      List ns = new ArrayList();
      if(value instanceof Map)
      {

         Map map = (Map)value;
         Iterator it = map.keySet().iterator();
         while(it.hasNext())
         {
            // Keys starting with @ are skipped, so such entries never become elements.
            String key = (String)it.next();
            if(key.startsWith("@"))
               continue;
            ns.add(key);
         }
      }
      else
      {
         // A bean contributes the names of its formatable fields, as DataFormatHelper finds them
         // for its class.
         ns = new ArrayList(DataFormatHelper.getFormatableFields(value.getClass()).keySet());
      }

      return (String[])ns.toArray(new String[ns.size()]);
   }
   
   @SuppressWarnings({"unchecked", "rawtypes"})
   private static void doBuildListData(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, Element parentElem, 
                                       String[] nameList, List data, long[] seq) 
      throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
   {
      Iterator it = data.iterator();
      while(it.hasNext())
      {
         Object value = it.next();
         if(value == null)
            continue;
         
         // Row tags come from the class simple name, which has no dots, so the tag is just
         // lowercased; for example, HashMap rows become hashmap.
         Element formElem = parentElem.addElement(dotToXmlTag(value.getClass().getSimpleName()));

         if(value instanceof Map)
         {
            buildMapBean(baseTypeProvider, infos, formElem, nameList, seq, (Map)value);
         }
         else
         {
            buildBeanBean(baseTypeProvider, infos, formElem, nameList, seq, value);
         }
      }
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   private static void buildBeanBean(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, Element formElem, String[] nameList, long[] seq, Object bean) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
      // Without a ResultInfo for this bean, an id S<n> is generated from the shared counter and
      // the status falls back to PRIMITIVE. For example, two such rows get S0 and S1.
      if(infos.hasResultInfo())
      {
         ResultInfo info = infos.getResultInfo(bean);
         String id = null;
         if(info != null)
         {
            id = info.getId();
         }
         else
         {
            id = "S"+seq[0];
            ++seq[0];
         }
         formElem.addAttribute("id", id);

         Status st = Status.PRIMITIVE;
         if(info != null)
         {
            st = info.getStatus();
         }
         formElem.addAttribute("status", st.toString());
      }

      for(int i = 0; i < nameList.length; ++i)
      {
         Object value = DataHelper.getValue(bean, nameList[i]);
         addValueToRow(baseTypeProvider, infos, formElem, nameList[i], value, seq);
      }
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   private static void buildMapBean(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, Element formElem, String[] nameList, long[] seq, Map map) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
      // Same id and status rule as buildBeanBean; values are read by key instead of by property.
      if(infos.hasResultInfo())
      {
         ResultInfo info = infos.getResultInfo(map);
         String id = null;
         if(info != null)
         {
            id = info.getId();
         }
         else
         {
            id = "S"+seq[0];
            ++seq[0];
         }
         formElem.addAttribute("id", id);

         Status st = Status.PRIMITIVE;
         if(info != null)
         {
            st = info.getStatus();
         }
         formElem.addAttribute("status", st.toString());
      }

      for(int i = 0; i < nameList.length; ++i)
      {
         Object value = map.get(nameList[i]);
         addValueToRow(baseTypeProvider, infos, formElem, nameList[i], value, seq);
      }
   }

   private static void addValueToRow(BaseTypeProvider baseTypeProvider, FormatDataResultInfos infos, Element formElem, String name, Object value, long[] seq) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
   {
      // Values here are always formatted with the English locale and a blank Field, independent of
      // any request context.
      TypeFacet typeFacet = new FieldTypeFacet(Locale.ENGLISH, new Field());
      Element fieldElem = formElem.addElement(name);
      // A null value still writes its element, left empty.
      if(value == null)
      {
         fieldElem.setText("");
      }
      else if(value instanceof ValueText)
      {
         createValue(baseTypeProvider, typeFacet, value, fieldElem);
      }
      else if(value instanceof List)
      {//一对多和多对多的情况
         List child = (List)value;

         // Only the first entry decides the list's kind, with a ValueText unwrapped to its value.
         // A type known to the provider makes a flat values list; anything else, including an
         // empty list, makes a nested sequence of rows.
         Object first = null;
         if(child.size() > 0)
         {
            Object ch = child.get(0);
            if(ch instanceof ValueText)
               first = ((ValueText)ch).getValue();
            else
               first = ch;
         }

         IType type = (first == null) ? null : baseTypeProvider.getTypeByClass(first.getClass().getName());

         if(first == null || type == null)
         {
            fieldElem.addAttribute("type", "sequence");

            doBuildListData(baseTypeProvider, infos, fieldElem, parseListNames(child), child, seq);
         }
         else
         {
            fieldElem.addAttribute("type", "values");

            for(int i=0; i<child.size(); ++i)
            {
               Object val = child.get(i);
               // Null entries are skipped, so there can be fewer value children than list entries.
               if(val == null)
                  continue;

               Element valElem = fieldElem.addElement("value");
               createValue(baseTypeProvider, typeFacet, val, valElem);
            }
         }
      }
      else
      {
         // A value whose class has a base type is written as text. Any other value becomes a
         // nested object whose names come from that value itself, not from the first row.
         IType type = baseTypeProvider.getTypeByClass(value.getClass().getName());
         if(type != null)
         {
            createValue(baseTypeProvider, typeFacet, value, fieldElem);
         }
         else
         {
            fieldElem.addAttribute("type", "object");

            if(value instanceof Map)
            {
               buildMapBean(baseTypeProvider, infos, fieldElem, parseBeanNames(value), seq, (Map)value);
            }
            else
            {
               buildBeanBean(baseTypeProvider, infos, fieldElem, parseBeanNames(value), seq, value);
            }


         }
      }

   }

   private static void createValue(BaseTypeProvider baseTypeProvider, TypeFacet typeFacet, Object value, Element valElem)
   {
      if(value instanceof ValueText)
      {
         ValueText valueText = (ValueText)value;
         // The type is chosen from the runtime class through DataCompactJSONFormatV2, not from a
         // declared field type; in the plain branch, a null formatted string becomes empty text.
         IType type = DataCompactJSONFormatV2.getValueType(baseTypeProvider, valueText.getValue().getClass());
         valElem.setText(type.objectToString(typeFacet, valueText.getValue()));
         valElem.addAttribute("text", valueText.getText());
      }
      else
      {
         IType type = DataCompactJSONFormatV2.getValueType(baseTypeProvider, value.getClass());
         String str = type.objectToString(typeFacet, value);
         valElem.setText((str==null)?"":str);
      }

   }
   
   public static String dotToXmlTag(String str)
   {
      // Dots become dashes and everything is lowercased. Only the part after the last dash is
      // kept, unless that dash is first or last: a.b.Order gives order, my-form gives form, -x
      // stays -x, and x. gives x-.
      String v = str.replaceAll("\\.", "-").toLowerCase();
      int idx = v.lastIndexOf("-");
      if(idx > 0 && idx < v.length()-1)
      {
            return v.substring(idx+1);
      }
      else
      {
         return v;
      }
   }

}
