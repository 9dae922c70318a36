/*
 * Holds the configuration of one field type as a mutable bean. It stores the type's name and the
 * base it derives from, along with localized label, placeholder, format and unit texts. It may
 * also carry a default, pattern, reference, widget, facets, checks, metas, flags and severity.
 * TypeFactory fills instances through the setters while reading XML, and clone makes a copy in
 * which most nested parts are duplicated rather than shared.
 */
package net.sf.ixririo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.type.StringType;
import net.sf.ixririo.util.I18NTexts;

public class TypeDefinition implements Cloneable{
    private String name;
    /**
     * A type with no explicit base derives from the string type; TypeFactory applies the same
     * fallback when the base attribute is blank.
     */
    private String base = StringType.NAME;
    private I18NTexts label = new I18NTexts();
    private I18NTexts placeholder = new I18NTexts();
    private I18NTexts format = new I18NTexts();
    private I18NTexts unit = new I18NTexts();

    /**
     * Null means no default. Pattern, reference, widget and severity likewise start unset, while
     * the text sets and collections start empty.
     */
    private DefaultDefinition defaul = null;
    private PatternDefinition pattern = null;
    private TypeReferenceDefinition reference;
    private WidgetDefinition widget;
    private Map<String, FacetDefinition> facet = new HashMap<String, FacetDefinition>(3);

    private List <CheckDefinition> checks = new ArrayList<CheckDefinition>(1);

    private Map<String, String> metas = new HashMap<String, String>(1);
    private Map<String, String> flags = new HashMap<String, String>(1);

    private SeverityDefinition severity;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBase() {
        return this.base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public I18NTexts getLabel() {
        return label;
    }

    public void setLabel(I18NTexts label) {
        this.label = label;
    }

    public I18NTexts getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(I18NTexts placeholder) {
        this.placeholder = placeholder;
    }

    public I18NTexts getFormat() {
        return format;
    }

    public void setFormat(I18NTexts format) {
        this.format = format;
    }

    public I18NTexts getUnit() {
        return unit;
    }

    public void setUnit(I18NTexts unit) {
        this.unit = unit;
    }

    public DefaultDefinition getDefault() {
        return defaul;
    }

    public void setDefault(DefaultDefinition defaultDefinition) {
        this.defaul = defaultDefinition;
    }

    public PatternDefinition getPattern() {
        return pattern;
    }

    public void setPattern(PatternDefinition pattern) {
        this.pattern = pattern;
    }

    public WidgetDefinition getWidget() {
        return widget;
    }

    public void setWidget(WidgetDefinition widget) {
        this.widget = widget;
    }

    /**
     * These getters return the stored map or list itself, so a caller that adds to or removes from
     * it changes this definition directly.
     */
    public Map<String, FacetDefinition> getFacets() {
        return this.facet;
    }

    public void setFacets(Map<String, FacetDefinition> facet) {
        this.facet = facet;
    }

    public TypeReferenceDefinition getReference() {
        return this.reference;
    }

    public void setReference(TypeReferenceDefinition reference) {
        this.reference = reference;
    }

    public Map<String, String> getMetas() {
        return metas;
    }

    public void setMetas(Map<String, String> metas) {
        this.metas = metas;
    }

    public Map<String, String> getFlags() {
        return flags;
    }

    public void setFlags(Map<String, String> flags) {
        this.flags = flags;
    }

    public List<CheckDefinition> getChecks() {
        return checks;
    }

    public void setChecks(List<CheckDefinition> _checks) {
        this.checks = _checks;
    }

    public SeverityDefinition getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityDefinition severity) {
        this.severity = severity;
    }

    /**
     * super.clone cannot fail here because the class implements Cloneable, so the catch only turns
     * the checked exception into an unchecked one. The reference and widget fields are not
     * re-cloned, so original and copy share them.
     */
    public Object clone(){
        try{
            TypeDefinition cloneObj = (TypeDefinition) super.clone();
            // Strings are immutable, so sharing name and base is enough; super.clone has already
            // copied them.
            cloneObj.name = this.name;
            cloneObj.base = this.base;

            // A part that is null stays null in the copy, and a present one is cloned so that
            // edits to the copy do not reach the original.
            if(defaul != null){
                cloneObj.defaul = (DefaultDefinition)this.defaul.clone();
            }

            if(label != null){
                cloneObj.label = (I18NTexts) label.clone();
            }
            if(placeholder != null){
                cloneObj.placeholder = (I18NTexts) placeholder.clone();
            }
            if(format != null){
                cloneObj.format = (I18NTexts) format.clone();
            }
            if(unit != null){
                cloneObj.unit = (I18NTexts) unit.clone();
            }
            if(pattern != null){
                cloneObj.pattern = (PatternDefinition) pattern.clone();
            }
            if(severity != null){
                cloneObj.severity = (SeverityDefinition) severity.clone();
            }

            // The facet, metas, flags and checks fields are read without null checks, so they must
            // not have been set to null. Each cloned facet is stored under its own getName value,
            // not under the key it had in the original map.
            cloneObj.facet = new HashMap<String, FacetDefinition>(this.facet.size());
            for(Iterator facetIt = this.facet.values().iterator(); facetIt.hasNext();){
                FacetDefinition facet = (FacetDefinition) ((FacetDefinition)facetIt.next()).clone();
                cloneObj.facet.put(facet.getName(), facet);
            }

            // Keys and values are strings, so a new map holding the same entries fully separates
            // the copy.
            cloneObj.metas = new HashMap<String ,String>(this.metas);
            cloneObj.flags = new HashMap<String, String>(this.flags);

            // Checks are cloned one at a time in list order, so the copy keeps the original order.
            cloneObj.checks = new ArrayList<CheckDefinition>(this.checks.size());
            for(Iterator chIt = this.checks.iterator(); chIt.hasNext();){
                cloneObj.checks.add((CheckDefinition)((CheckDefinition)chIt.next()).clone());
            }

            return cloneObj;
        }catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
