/*
 * Holds the configuration of one form field: string codes for type, key mode, read-only, required
 * and occurrence bounds, localized texts such as label and unit, and nested definitions such as
 * widget, default, reference, relations, checks, facets and infections. The key and hastext
 * setters replace codes they do not recognize with "0", and setting a non-null text field also
 * switches hastext to "1". Equality and hashing use only the name, so two definitions with the
 * same name count as one in hash-based collections. clone builds an independent copy by cloning
 * every nested definition and rebuilding each collection.
 */
package net.sf.ixririo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.util.I18NTexts;

/**
 * Field 定义
 */
public class FieldDefinition implements ItemDefinition, Cloneable {
    /**
     * 对关系 Field 小于
     */
    public final static String RELATION_LESS = "lt";
    /**
     * 对关系 Field 小于等于
     */
    public final static String RELATION_LESS_EQUAL = "le";
    /**
     * 对关系 Field 等于
     */
    public final static String RELATION_EQUAL = "eq";
    /**
     * 对关系 Field 不等于
     */
    public final static String RELATION_UNEQUAL = "ue";
    /**
     * 对关系 Field 大于
     */
    public final static String RELATION_GREAT = "gt";
    /**
     * 对关系 Field 大于等于
     */
    public final static String RELATION_GREAT_EQUAL = "ge";
    
    /**
     * PrimaryKey 非主键
     */
    public final static String PRIMARYKEY_NONE = "0";
    /**
     * PrimaryKey 客户端主键
     */
    public final static String PRIMARYKEY_CLIENT = "1";
    /**
     * PrimaryKey 服务端主键
     */
    public final static String PRIMARYKEY_SERVER = "2";
    
    /**
     * ReadOnly 可读写
     */
    public final static String READONLY_NONE = "0";
    /**
     * ReadOnly 弱只读
     */
    public final static String READONLY_WEAK = "1";
    /**
     * ReadOnly 强只读
     */
    public final static String READONLY_STRONG = "2";
    
    
    
    /**
     * __NAME__
     */
    private String name;
    /**
     * __TYPE__
     */
    private String type;
    /**
     * Flag "0" or "1" for whether a text field is attached; setTextfield switches it to "1"
     * whenever a non-null text field is given, and setHastext forces any other code back to "0".
     */
    private String hastext="0";
    /**
     * __READONLY__
     */
    private String isReadOnly;
    /**
     * __REQUIRED__
     */
    private String isRequired;
    /**
     * __KEY__
     */
    private String isKey;
    /**
     * __RESERVED__
     */
    private String isReserved;
    /**
     * __MINOCCURS__
     */
    private String minoccurs = "0";
    /**
     * __MAXOCCURS__
     */
    private String maxoccurs = "1";
    /**
     * __TEXTFIELD__
     */
    private String textfield = null;

    /**
     * __WIDGET__
     */    
    private WidgetDefinition widget;
    /**
     * __LABEL__
     */
    private I18NTexts label = new I18NTexts();
    /**
     * __DEFAULT__
     */
    private DefaultDefinition defaul = null;

    /**
     * __SEVERITY__
     */  
    private SeverityDefinition severity;
    
    /**
     * __REFERENCE__, __REFERENCES__
     */
    private FieldReferenceDefinition _reference;    
    /**
     * __RELATIONS__, __RELATION__
     */
    private List<RelationDefinition> relation = new ArrayList<RelationDefinition>(3);
    /**
     * __CHECKS__, __CHECK__
     */    
    private List<CheckDefinition> checks = new ArrayList<CheckDefinition>(1);
    /**
     * __METAS__, __META__
     */        
    private Map<String, String> metas = new HashMap<String, String>(1);
    /**
     * __FLAGS__, __FLAG__
     */        
    private Map<String, String> flags = new HashMap<String, String>(1);
    /**
     * __INFECTIONS__, __INFECTION__
     */
    private Map<String, InfectionDefinition> infections = new HashMap<String, InfectionDefinition>(0);
    /**
     * __PLACEHOLDER__
     */
    private I18NTexts placeholder = new I18NTexts();
    /**
     * __FORMAT__
     */
    private I18NTexts format = new I18NTexts();    
    /**
     * __UNIT__
     */
    private I18NTexts unit = new I18NTexts();
    /**
     * __PATTERN__
     */
    private PatternDefinition pattern = null;

    /**
     * __FACETS__, __FACET__
     */
    private Map<String, FacetDefinition> facet= new HashMap<String, FacetDefinition>(3);
    
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns one of the PRIMARYKEY_* codes as normalized by setKey, or null when no key was ever
     * set, since the field has no initial value.
     */
    public String getKey() {
        return this.isKey;
    }

    public void setKey(String key) {
        // The test is a substring search in "012": "2" is kept, while "5" or "x" is not found and
        // becomes PRIMARYKEY_NONE ("0"). Any value that occurs within "012" passes unchanged, and
        // null is stored as null.
        if (key != null && "012".indexOf(key) < 0) {
            key = PRIMARYKEY_NONE;
        }
        this.isKey =  key;
    }

    public String getHastext() {
        return this.hastext;
    }

    public void setHastext(String hastext) {
        // Same substring test against "01": "1" is kept, "2" becomes "0" through PRIMARYKEY_NONE,
        // and null is stored as is.
        if (hastext != null && "01".indexOf(hastext) < 0) {
            hastext = PRIMARYKEY_NONE;
        }
        this.hastext = hastext;
    }

    public I18NTexts getLabel() {
        return this.label;
    }

    public void setLabel(I18NTexts label) {
        this.label = label;
    }

    public String getReadonly() {
        return this.isReadOnly;
    }

    public void setReadonly(String readOnly) {
        this.isReadOnly = readOnly;
    }

    public String getRequired() {
        return this.isRequired;
    }

    public void setRequired(String required) {
        this.isRequired = required;
    }

    public String getReserved() {
        return this.isReserved;
    }

    public void setReserved(String reserved) {
        this.isReserved = reserved;
    }

    public String getMinoccurs() {
        return this.minoccurs;
    }

    public void setMinoccurs(String minoccurs) {
        this.minoccurs = minoccurs;
    }

    public String getMaxoccurs() {
        return this.maxoccurs;
    }

    public void setMaxoccurs(String maxoccurs) {
        this.maxoccurs = maxoccurs;
    }

    public String getTextfield() {
        return this.textfield;
    }

    public void setTextfield(String textfield) {
        this.textfield = textfield;
        
        // Only a non-null text field changes the flag; passing null clears textfield but leaves
        // hastext at its previous value, so a hastext of "1" stays "1".
        if (textfield != null) {
            setHastext("1");
        }
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove relations change
     * this definition directly; the collection setters likewise store the given reference without
     * copying, and the same holds for checks, metas, flags, infections and facets.
     */
    public List<RelationDefinition> getRelations() {
        return this.relation;
    }

    public void setRelations(List<RelationDefinition> relation) {
        this.relation = relation;
    }

    public FieldReferenceDefinition getReference() {
        return _reference;
    }

    public void setReference(FieldReferenceDefinition ref) {
        _reference = ref;
    }

    public DefaultDefinition getDefault() {
        return this.defaul;
    }

    public void setDefault(DefaultDefinition defaultDefinition) {
        this.defaul= defaultDefinition;
    }
    
    public WidgetDefinition getWidget() {
        return widget;
    }

    public void setWidget(WidgetDefinition widget) {
        this.widget = widget;
    }    

    public List<CheckDefinition> getChecks() {
        return this.checks;
    }
    
    public void setChecks(List<CheckDefinition> _checks) {
        checks = _checks;
    }
    
    public Map<String, InfectionDefinition> getInfections() {
        return this.infections;
    }
    
    public void setInfections(Map<String, InfectionDefinition> infections) {
        this.infections = infections;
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

    public SeverityDefinition getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityDefinition severity) {
        this.severity = severity;
    }

    public I18NTexts getPlaceholder() {
        return this.placeholder;
    }
    
    public void setPlaceholder(I18NTexts placeholder) {
        this.placeholder  = placeholder;
    }

    public I18NTexts getFormat() {
        return this.format;
    }
    
    public void setFormat(I18NTexts format) {
        this.format = format;
    }

    public I18NTexts getUnit() {
        return this.unit;
    }
    
    public void setUnit(I18NTexts unit) {
        this.unit = unit;
    }
    
    public PatternDefinition getPattern() {
        return pattern;
    }
    
    public void setPattern(PatternDefinition pattern) {
        this.pattern = pattern;
    }

    
    public Map<String, FacetDefinition> getFacets() {
        return facet;
    }
    
    public void setFacets(Map<String, FacetDefinition> facet) {
        this.facet = facet;
    }
    
    /**
     * Two definitions are equal exactly when their names are equal; type, relations and every
     * other attribute are ignored.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FieldDefinition)) {
            return false;
        }
        FieldDefinition fd = (FieldDefinition) obj;
         
        // Requires name to be non-null on this instance, otherwise the call throws
        // NullPointerException; a null name on the other object just yields false.
        return this.name.equals(fd.name);
    }
    
    /**
     * Kept consistent with equals by hashing the name alone, so name must be set before the
     * definition goes into a hash-based set or map, and must not change while it is there.
     */
    public int hashCode() {
        return this.name.hashCode();
    }
    
    /**
     * Produces a copy that shares no mutable nested object with the source, so a copy can be
     * adjusted without touching the original definition.
     */
    public Object clone() {
        try {
            // Object.clone first copies every field reference; the steps below then replace each
            // nested object with its own clone. The string fields are reassigned explicitly
            // although they already hold the same immutable values.
            FieldDefinition cloneObj = (FieldDefinition) super.clone();
            cloneObj.name = this.name;
            cloneObj.type = this.type;
            cloneObj.textfield = this.textfield;
            cloneObj.isReadOnly = this.isReadOnly;
            cloneObj.isRequired = this.isRequired;
            cloneObj.isReserved = this.isReserved;
            cloneObj.minoccurs = this.minoccurs;
            cloneObj.maxoccurs = this.maxoccurs;
            cloneObj.isKey = this.isKey;
            cloneObj.hastext = this.hastext;
            
            // label is cloned without a null check, so clone requires a non-null label; it starts
            // non-null, and only setLabel(null) would break this.
            cloneObj.label = (I18NTexts) this.label.clone();
            
            if (this.defaul != null) {
                cloneObj.defaul = (DefaultDefinition) this.defaul.clone();
            }
            if (this.severity != null) {
                cloneObj.severity = (SeverityDefinition) this.severity.clone();
            }
            if (this._reference != null) {
                cloneObj._reference = (FieldReferenceDefinition) this._reference.clone(); 
            }
            if (this.widget != null) {
                cloneObj.widget = (WidgetDefinition) this.widget.clone();
            }
            if (this.placeholder != null) {
                cloneObj.placeholder = (I18NTexts) this.placeholder.clone();
            }
            if (this.format != null) {
                cloneObj.format = (I18NTexts) this.format.clone();
            }
            if (this.unit != null) {
                cloneObj.unit = (I18NTexts) this.unit.clone();
            }
            if (this.pattern != null) {
                cloneObj.pattern = (PatternDefinition) this.pattern.clone();
            }
            // The copied map is keyed by each facet's getName rather than by the source map's key,
            // so if a key and a facet's name differ, the copy uses the name, and facets that share
            // a name collapse to the last one iterated.
            cloneObj.facet = new HashMap<String, FacetDefinition>(this.facet.size());
            Iterator facetIt = this.facet.values().iterator();
            while (facetIt.hasNext()) {
                FacetDefinition facet = (FacetDefinition) ((FacetDefinition) facetIt.next()).clone();
                cloneObj.facet.put(facet.getName(), facet);
            }
            
            
            // A plain map copy is enough here because keys and values are immutable strings.
            cloneObj.metas = new HashMap<String, String>(this.metas);

            cloneObj.flags= new HashMap<String, String>(this.flags);
            
            // Each relation is cloned in list order, so the copy keeps the same sequence and has
            // the same size as the source.
            cloneObj.relation = new ArrayList<RelationDefinition>(this.relation.size());
            for (RelationDefinition rd : this.relation) {
                cloneObj.relation.add((RelationDefinition) rd.clone());
            }
            
            cloneObj.checks = new ArrayList<CheckDefinition>(this.checks.size());
            Iterator chIt = this.checks.iterator();
            while (chIt.hasNext()) {
                cloneObj.checks.add((CheckDefinition) ((CheckDefinition) chIt.next()).clone());
            }
            
            // As with facets, entries are re-keyed by each infection's getName, so the copy can
            // differ from the source map if keys and names differ.
            cloneObj.infections = new HashMap<String, InfectionDefinition>(this.infections.size());
            Iterator inIt = this.infections.values().iterator();
            while (inIt.hasNext()) {
                InfectionDefinition inf = (InfectionDefinition) inIt.next();
                cloneObj.infections.put(inf.getName(), (InfectionDefinition) inf.clone());
            }
            
            return cloneObj;
        }
        catch (CloneNotSupportedException e) {
            // super.clone cannot fail because the class implements Cloneable; the catch exists
            // only because the exception is checked.
            throw new IllegalStateException(e);
        }
    }
}
