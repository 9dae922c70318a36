/*
 * Holds the configuration of one form: its name, an optional base form name, a caption, its fields
 * and subforms in declaration order, import fields, unique constraints, metas, flags, severity and
 * removability. getFormClass supplies a default class name only for forms without a base. clone
 * rebuilds every collection and clones each nested definition, so a copy can be modified without
 * affecting the form it came from.
 */
package net.sf.ixririo.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.util.I18NTexts;

/**
 * Form 定义
 */
public class FormDefinition implements Cloneable {
    /**
     * Form 名称
     */
    private String name;
    /**
     * 继承自的 Form 名称
     */
    private String base=null;
    /**
     * Caption
     */
    private I18NTexts caption = new I18NTexts();
    /**
     * Field 定义
     */
    private Map<String, FieldDefinition> fields = new LinkedHashMap<String, FieldDefinition>();

    /**
     * ImportField 定义
     */    
    private List<ImportFieldDefinition> importFields = new ArrayList<ImportFieldDefinition>(3);

    /**
     * Subform 定义
     */
    private Map<String, SubformDefinition> subforms = new LinkedHashMap<String, SubformDefinition>(2);
    /**
     * META 定义
     */
    private Map<String, String> metas = new HashMap<String, String>(1);
    /**
     * FLAG 定义
     */
    private Map<String, String> flags = new HashMap<String, String>(1);
    /**
     * Unique 定义
     */
    private List<UniqueDefinition> uniques = new ArrayList<UniqueDefinition>(1);
    /**
     * Severity 定义
     */
    private SeverityDefinition severity;
    /**
     * FORMCLASS
     */
    private String formClass = null;
    /**
     * Removable
     */
    private String removable = "1";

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
    
    public I18NTexts getCaption() {
        return this.caption;
    }

    public void setCaption(I18NTexts caption) {
        this.caption = caption;
    }
    
    /**
     * Backed by a LinkedHashMap, so iteration follows the order in which fields were put; callers
     * receive the live map and can add fields in place.
     */
    public Map<String, FieldDefinition> getFields() {
        return this.fields;
    }
    
    public void setFields(Map<String, FieldDefinition> fields) {
        this.fields = fields;
    }
    
    public List<ImportFieldDefinition> getImportFields() {
        return importFields;
    }
    
    public void setImportFields(List<ImportFieldDefinition> importFields) {
        this.importFields = importFields;
    }

    public Map<String, SubformDefinition> getSubforms() {
        return this.subforms;
    }
    
    public void setSubforms(Map<String, SubformDefinition> subforms) {
        this.subforms = subforms;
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

    /**
     * Raw List type, so setUniques accepts lists of any element type, while clone casts each
     * element to UniqueDefinition and throws ClassCastException on anything else.
     */
    public List getUniques() {
        return this.uniques;
    }
    
    public void setUniques(List uniques) {
        this.uniques = uniques;
    }

    public SeverityDefinition getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityDefinition severity) {
        this.severity = severity;
    }
    
    public String getRemovable() {
        return removable;
    }
    
    public void setRemovable(String removable) {
        this.removable = removable;
    }

    public String getFormClass() {
        // An explicit form class wins; otherwise a form with no base gets "java.util.HashMap", and
        // a form with a base gets null. Example: formClass null and base "order" returns null,
        // while formClass null and base null returns "java.util.HashMap".
        return formClass != null ? formClass : (base == null ? "java.util.HashMap" : null);
    }
    
    public void setFormClass(String formClass) {
        this.formClass = formClass;
    }
    
    /**
     * Copies the scalar values, then replaces each collection with a new one holding clones of the
     * source's elements.
     */
    public Object clone() {
        try {
            FormDefinition cloneObj = (FormDefinition) super.clone();
            cloneObj.name = this.name;
            cloneObj.base = this.base;
            // caption is cloned without a null check, so it must be non-null when clone is called.
            cloneObj.caption = (I18NTexts) this.caption.clone();
            cloneObj.formClass = this.formClass;
            cloneObj.removable = this.removable;
            
            if (this.severity != null) {
                cloneObj.severity = (SeverityDefinition) this.severity.clone(); 
            }

            cloneObj.metas = new HashMap<String, String>(this.metas);
            
            cloneObj.flags = new HashMap<String, String>(this.flags);
            
            // The new LinkedHashMap is filled in the source's iteration order, which preserves
            // field order. Entries are keyed by each field's getName rather than by the source
            // key.
            cloneObj.fields = new LinkedHashMap<String, FieldDefinition>(this.fields.size());
            Iterator fieldIt = this.fields.values().iterator();
            while (fieldIt.hasNext()) {
                FieldDefinition field = (FieldDefinition) ((FieldDefinition) fieldIt.next()).clone();
                cloneObj.fields.put(field.getName(), field);
            }
     
            cloneObj.subforms = new LinkedHashMap<String, SubformDefinition>(this.subforms.size());
            Iterator sfIt = this.subforms.values().iterator();
            while (sfIt.hasNext()) {
                SubformDefinition sf = (SubformDefinition) ((SubformDefinition) sfIt.next()).clone();
                cloneObj.subforms.put(sf.getName(), sf);
            }
            
            // Unique definitions are cloned one by one in list order; each element must be a
            // UniqueDefinition or the cast fails.
            cloneObj.uniques = new ArrayList<UniqueDefinition>(this.uniques.size());
            Iterator unIt = this.uniques.iterator();
            while (unIt.hasNext()) {
                cloneObj.uniques.add((UniqueDefinition) ((UniqueDefinition) unIt.next()).clone());
            }
            
            cloneObj.importFields = new ArrayList<ImportFieldDefinition>(this.importFields.size());
            Iterator imIt = this.importFields.iterator();
            while (imIt.hasNext()) {
                cloneObj.importFields.add((ImportFieldDefinition) ((ImportFieldDefinition) imIt.next()).clone());
            }
            
            return cloneObj;
        }
        catch (CloneNotSupportedException e) {
            // super.clone cannot fail here because the class implements Cloneable; the catch only
            // satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }
    
}
