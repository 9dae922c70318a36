/*
 * Builds a fresh dom4j document from the XMLForm on every call, so changes made to the form later
 * show in the next output. The root element carries the namespace and names the root form. A form
 * element is added for each entry of getForms(), in map order, and nested elements follow for its
 * uniques, fields, subforms and their parts. Every attribute passes through attr, which drops only
 * null values, so unset settings vanish from the output rather than appearing empty. getXML
 * serializes just the root element of that document.
 */
package net.sf.ixririo.form.format;

import java.util.Iterator;
import java.util.Map;

import net.sf.ixririo.form.Argument;
import net.sf.ixririo.form.Check;
import net.sf.ixririo.form.Default;
import net.sf.ixririo.form.Facet;
import net.sf.ixririo.form.Field;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.Infection;
import net.sf.ixririo.form.Reference;
import net.sf.ixririo.form.Relation;
import net.sf.ixririo.form.SeverityLevel;
import net.sf.ixririo.form.Subform;
import net.sf.ixririo.form.Summary;
import net.sf.ixririo.form.Unique;
import net.sf.ixririo.form.Widget;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.format.Dom4jFormat;
import net.sf.ixririo.format.XMLConstants;
import net.sf.ixririo.format.XMLFormat;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Writes a runtime form as XML in the config namespace:
 * <code>&lt;xml-forms root="order"&gt;&lt;form name=".."&gt;&lt;field name=".." type=".."&gt;..&lt;/field&gt;&lt;subform .../&gt;&lt;/form&gt;..&lt;/xml-forms&gt;</code>.
 * Every value is an attribute, and null values are left out.
 */
public class FormXMLFormat implements XMLFormat, Dom4jFormat {

  /**
   * Only read from, never changed.
   */
  private XMLForm _xmlform;

  public FormXMLFormat(XMLForm xmlform) {
    _xmlform = xmlform;
  }

  /**
   * The root element as text, without an XML declaration.
   */
  public String getXML() {
    // Builds the whole document again on each call, because nothing is cached.
    return getDocument().getRootElement().asXML();
  }

  public Document getDocument() {
    Document doc = DocumentHelper.createDocument();
    Element root = doc.addElement(XMLConstants.FORMS, XMLConstants.XMLFORM_CONFIG_NS);
    if (_xmlform.getRootForm() != null) {
      // Left out when there is no root form, so the forms then come out without a marked root.
      attr(root, "root", _xmlform.getRootForm().getName());
    }
    // Forms come out in the iteration order of getForms().
    for (Iterator<Form> it = _xmlform.getForms().values().iterator(); it.hasNext();) {
      writeForm(root.addElement(XMLConstants.FORM), it.next());
    }
    return doc;
  }

  private void writeForm(Element elem, Form form) {
    attr(elem, XMLConstants.NAME, form.getName());
    attr(elem, "caption", form.getCaption());
    // The class is written by its fully qualified name. A null class gives no attribute.
    attr(elem, "class", form.getFormClass() != null ? form.getFormClass().getName() : null);
    attr(elem, "removable", form.getRemovable());
    attr(elem, "severity", form.getSeverity());
    // Child order inside a form is fixed: levels, metas, flags, uniques, fields, then subforms.
    writeLevels(elem, form.getSeverityLevels());
    writeStrings(elem, "meta", form.getMetas());
    writeStrings(elem, "flag", form.getFlags());
    for (Unique u : form.getUniques()) {
      Element ue = elem.addElement("unique");
      // The field names are joined with commas, so fields a and b give "a,b". Null field names
      // give no attribute.
      attr(ue, "fields", u.getFields() != null ? String.join(",", u.getFields()) : null);
      attr(ue, "desc", u.getDesc());
    }
    for (Field field : form.getFields().values()) {
      writeField(elem.addElement("field"), field);
    }
    for (Subform sf : form.getSubforms().values()) {
      writeSubform(elem.addElement("subform"), sf);
    }
  }

  private void writeField(Element elem, Field field) {
    attr(elem, XMLConstants.NAME, field.getName());
    attr(elem, "type", field.getType());
    attr(elem, "label", field.getLabel());
    attr(elem, "placeholder", field.getPlaceholder());
    attr(elem, "format", field.getFormat());
    attr(elem, "unit", field.getUnit());
    attr(elem, "textfield", field.getTextfield());
    // hastext, minoccurs, maxoccurs and key have non-null defaults in Field. A new field therefore
    // still writes hastext="0" minoccurs="0" maxoccurs="1" key="0".
    attr(elem, "hastext", field.getHastext());
    attr(elem, "minoccurs", field.getMinoccurs());
    attr(elem, "maxoccurs", field.getMaxoccurs());
    attr(elem, "readonly", field.getReadonly());
    attr(elem, "required", field.getRequired());
    attr(elem, "reserved", field.getReserved());
    attr(elem, "key", field.getKey());
    attr(elem, "severity", field.getSeverity());
    // Facets come out in facet-map order. Within a field, the children are facets, checks,
    // default, relations, reference, widget, infections, levels, metas and flags.
    for (Facet f : field.getFacets().values()) {
      Element fe = elem.addElement("facet");
      attr(fe, XMLConstants.NAME, f.getName());
      attr(fe, "value", f.getValue());
      attr(fe, "desc", f.getDesc());
    }
    for (Check c : field.getChecks()) {
      Element ce = elem.addElement("check");
      attr(ce, "exp", c.getExp());
      attr(ce, "text", c.getText());
    }
    Default d = field.getDefault();
    // The default and the reference are single optional children, written only when set.
    if (d != null) {
      Element de = elem.addElement("default");
      attr(de, "value", d.getValue());
      attr(de, "always", d.getAlways());
      attr(de, "text", d.getText());
    }
    for (Relation r : field.getRelations()) {
      Element re = elem.addElement("relation");
      attr(re, XMLConstants.NAME, r.getName());
      attr(re, "field", r.getField());
      attr(re, "desc", r.getDesc());
    }
    Reference ref = field.getReference();
    if (ref != null) {
      Element re = elem.addElement("reference");
      attr(re, "action", ref.getAction());
      attr(re, "keyfield", ref.getKeyField());
      attr(re, "textfield", ref.getTextField());
      for (Argument a : ref.getArguments().values()) {
        Element ae = re.addElement("argument");
        attr(ae, XMLConstants.NAME, a.getName());
        attr(ae, "field", a.getField());
        attr(ae, "value", a.getValue());
      }
      // Reference properties reuse writeStrings, so each one becomes a property element inside the
      // reference element.
      writeStrings(re, "property", ref.getProperties());
    }
    // writeWidget itself skips a null widget, so no guard is needed here.
    writeWidget(elem, field.getWidget());
    for (Infection inf : field.getInfections().values()) {
      Element ie = elem.addElement("infection");
      attr(ie, XMLConstants.NAME, inf.getName());
      attr(ie, "field", inf.getField());
      attr(ie, "textfield", inf.getTextfield());
    }
    writeLevels(elem, field.getSeverityLevels());
    writeStrings(elem, "meta", field.getMetas());
    writeStrings(elem, "flag", field.getFlags());
  }

  private void writeSubform(Element elem, Subform sf) {
    attr(elem, XMLConstants.NAME, sf.getName());
    attr(elem, XMLConstants.FORM, sf.getForm());
    attr(elem, "label", sf.getLabel());
    attr(elem, "minoccurs", sf.getMinoccurs());
    attr(elem, "maxoccurs", sf.getMaxoccurs());
    attr(elem, "insertable", sf.getInsertable());
    Summary sum = sf.getSummary();
    if (sum != null) {
      Element se = elem.addElement("summary");
      attr(se, "exp", sum.getExp());
      attr(se, "field", sum.getField());
      // Always is a boolean rather than text. It is written as "1" or "0", so unlike the other
      // attributes it appears whenever a summary exists.
      attr(se, "always", sum.getAlways() ? "1" : "0");
    }
    writeWidget(elem, sf.getWidget());
    writeStrings(elem, "meta", sf.getMetas());
    writeStrings(elem, "flag", sf.getFlags());
  }

  private void writeWidget(Element parent, Widget widget) {
    if (widget == null) {
      return;
    }
    Element we = parent.addElement("widget");
    attr(we, "type", widget.getType());
    writeStrings(we, "param", widget.getParams());
  }

  private void writeLevels(Element parent, Map<String, SeverityLevel> levels) {
    // Only the level's own key is written. The map key it was stored under does not appear in the
    // output.
    for (SeverityLevel level : levels.values()) {
      Element le = parent.addElement("level");
      attr(le, "key", level.getKey());
      attr(le, "value", level.getValue());
      attr(le, "text", level.getText());
    }
  }

  /**
   * One element per entry, with name and value attributes.
   */
  private void writeStrings(Element parent, String tag, Map<String, String> values) {
    // This serves metas, flags, widget params and reference properties alike. A null value gives
    // an element that carries only its name.
    for (Map.Entry<String, String> e : values.entrySet()) {
      Element me = parent.addElement(tag);
      attr(me, XMLConstants.NAME, e.getKey());
      attr(me, "value", e.getValue());
    }
  }

  private static void attr(Element elem, String name, String value) {
    // Only null is dropped. Any other string, blank or not, is written as an attribute.
    if (value != null) {
      elem.addAttribute(name, value);
    }
  }

}
