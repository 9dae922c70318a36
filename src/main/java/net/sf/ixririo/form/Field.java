/*
 * Holds one field's settings as strings, nested objects and keyed collections, all guarded by one
 * Modifiability passed in at construction. Every setter calls Form.checkModifiable before it
 * assigns. Every collection is wrapped in a ModifiabilityList or ModifiabilityMap built on that
 * same mod, so a single switch locks the field and its collections together. The setters for
 * severity levels and relations also hand this field's mod to each element. clone(mod) rebuilds
 * the nested objects and collections under a new mod.
 */
package net.sf.ixririo.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;
import net.sf.ixririo.util.ModifiabilityMap;

/**
 * Runtime field. The type is a base type name (custom types are resolved by the builder) and the
 * texts are resolved for one locale. Readonly, required and occurs values are expressions kept as
 * text.
 */
public class Field implements Item, Cloneable {
  private static final long serialVersionUID = 2826478926354510185L;

  private String name;
  private String type;
  private String textfield;
  private String hastext = "0";
  private String label;
  private String placeholder;
  private String format;
  private String unit;
  /**
   * The defaults make an untouched field optional (minoccurs "0") and single-valued (maxoccurs
   * "1"). Both stay text, like readonly and required.
   */
  private String minoccurs = "0";
  private String maxoccurs = "1";
  private String readonly;
  private String required;
  private String reserved;
  /**
   * "0" no key, "1" key, "2" key when the record is modified or removed.
   */
  private String key = "0";
  private String severity;

  /**
   * The name avoids the Java keyword default and is reached through getDefault and setDefault.
   */
  private Default defaul;
  private Widget widget;
  private Reference reference;
  /**
   * The one lock shared by this field and each wrapper below. Null means no restriction at all.
   */
  private Modifiability mod;

  private ModifiabilityList<Check> checks;
  private ModifiabilityList<Relation> relations;
  private ModifiabilityMap<String, Facet> facets;
  private ModifiabilityMap<String, Infection> infections;
  private ModifiabilityMap<String, SeverityLevel> severityLevels;
  private ModifiabilityMap<String, String> metas;
  private ModifiabilityMap<String, String> flags;

  /**
   * A blank field: no type, no facets (the facet map is empty, never null).
   */
  public Field() {
    // A null mod makes this field and its collections modifiable at all times.
    this(null);
  }

  public Field(Modifiability mod) {
    this.mod = mod;
    // Each wrapper gets the same mod as the field. Facets alone get an explicit LinkedHashMap, so
    // they keep insertion order, matching the LinkedHashMap that clone uses for facets. The other
    // wrappers only get the numbers 1 or 0 passed through.
    this.checks = new ModifiabilityList<>(mod, 1);
    this.relations = new ModifiabilityList<>(mod, 0);
    this.facets = new ModifiabilityMap<>(mod, new LinkedHashMap<>());
    this.infections = new ModifiabilityMap<>(mod, 0);
    this.severityLevels = new ModifiabilityMap<>(mod, 0);
    this.metas = new ModifiabilityMap<>(mod, 1);
    this.flags = new ModifiabilityMap<>(mod, 1);
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    // When the lock is on, this throws UnsupportedOperationException before the assignment, so the
    // old value stays. Every setter below follows the same pattern.
    Form.checkModifiable(this.mod);

    this.name = name;
  }

  /**
   * The base type name, as known to the BaseTypeProvider.
   */
  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    Form.checkModifiable(this.mod);

    this.type = type;
  }

  /**
   * Name of the companion text property, or null.
   */
  public String getTextfield() {
    return this.textfield;
  }

  public void setTextfield(String textfield) {
    Form.checkModifiable(this.mod);

    this.textfield = textfield;
  }

  public String getHastext() {
    return this.hastext;
  }

  public void setHastext(String hastext) {
    Form.checkModifiable(this.mod);

    this.hastext = hastext;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    Form.checkModifiable(this.mod);

    this.label = label;
  }

  public String getPlaceholder() {
    return this.placeholder;
  }

  public void setPlaceholder(String placeholder) {
    Form.checkModifiable(this.mod);

    this.placeholder = placeholder;
  }

  public String getFormat() {
    return this.format;
  }

  public void setFormat(String format) {
    Form.checkModifiable(this.mod);

    this.format = format;
  }

  public String getUnit() {
    return this.unit;
  }

  public void setUnit(String unit) {
    Form.checkModifiable(this.mod);

    this.unit = unit;
  }

  public String getMinoccurs() {
    return this.minoccurs;
  }

  public void setMinoccurs(String minoccurs) {
    Form.checkModifiable(this.mod);

    this.minoccurs = minoccurs;
  }

  /**
   * "1" means single-valued.
   */
  public String getMaxoccurs() {
    return this.maxoccurs;
  }

  public void setMaxoccurs(String maxoccurs) {
    Form.checkModifiable(this.mod);

    this.maxoccurs = maxoccurs;
  }

  public String getReadonly() {
    return this.readonly;
  }

  public void setReadonly(String readonly) {
    Form.checkModifiable(this.mod);

    this.readonly = readonly;
  }

  public String getRequired() {
    return this.required;
  }

  public void setRequired(String required) {
    Form.checkModifiable(this.mod);

    this.required = required;
  }

  public String getReserved() {
    return this.reserved;
  }

  public void setReserved(String reserved) {
    Form.checkModifiable(this.mod);

    this.reserved = reserved;
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    Form.checkModifiable(this.mod);

    this.key = key;
  }

  public Default getDefault() {
    return this.defaul;
  }

  public void setDefault(Default defaul) {
    Form.checkModifiable(this.mod);

    this.defaul = defaul;
  }

  public Widget getWidget() {
    return this.widget;
  }

  public void setWidget(Widget widget) {
    Form.checkModifiable(this.mod);

    this.widget = widget;
  }

  public Reference getReference() {
    return this.reference;
  }

  public void setReference(Reference reference) {
    Form.checkModifiable(this.mod);

    this.reference = reference;
  }

  /**
   * The severity expression; its result is a key of getSeverityLevels().
   */
  public String getSeverity() {
    return this.severity;
  }

  public void setSeverity(String severity) {
    Form.checkModifiable(this.mod);

    this.severity = severity;
  }

  public Map<String, SeverityLevel> getSeverityLevels() {
    return this.severityLevels;
  }

  public void setSeverityLevels(Map<String, SeverityLevel> severityLevels) {
    Form.checkModifiable(this.mod);

    // The map must not be null, because its values are walked before it is wrapped. Each level
    // takes this field's mod, so locking the field also covers the level objects.
    for (SeverityLevel level : severityLevels.values()) {
      level.setMod(this.mod);
    }
    this.severityLevels = new ModifiabilityMap<>(this.mod, severityLevels);
  }

  /**
   * Type checks first, then the field's own checks.
   */
  public List<Check> getChecks() {
    return this.checks;
  }

  public void setChecks(List<Check> checks) {
    Form.checkModifiable(this.mod);

    this.checks = new ModifiabilityList<>(this.mod, checks);
  }

  public List<Relation> getRelations() {
    return this.relations;
  }

  public void setRelations(List<Relation> relations) {
    Form.checkModifiable(this.mod);

    // As with severity levels, each relation takes this field's mod before the list is wrapped. A
    // null list fails here.
    for (Relation r : relations) {
      r.setMod(this.mod);
    }
    this.relations = new ModifiabilityList<>(this.mod, relations);
  }

  public Map<String, Facet> getFacets() {
    return this.facets;
  }

  public void setFacets(Map<String, Facet> facets) {
    Form.checkModifiable(this.mod);

    this.facets = new ModifiabilityMap<>(this.mod, facets);
  }

  public Map<String, Infection> getInfections() {
    return this.infections;
  }

  public void setInfections(Map<String, Infection> infections) {
    Form.checkModifiable(this.mod);

    this.infections = new ModifiabilityMap<>(this.mod, infections);
  }

  public Map<String, String> getMetas() {
    return this.metas;
  }

  public void setMetas(Map<String, String> metas) {
    Form.checkModifiable(this.mod);

    this.metas = new ModifiabilityMap<>(this.mod, metas);
  }

  public Map<String, String> getFlags() {
    return this.flags;
  }

  public void setFlags(Map<String, String> flags) {
    Form.checkModifiable(this.mod);

    this.flags = new ModifiabilityMap<>(this.mod, flags);
  }

  public Object clone() {
    // Passes a null mod, so the copy's own setters and wrappers are never locked.
    return this.clone(null);
  }

  /**
   * Deep copy: every nested object is cloned with the given mod.
   */
  public Object clone(Modifiability mod) {
    try {
      // The shallow copy already carries every string setting. The steps below replace each nested
      // object and collection so that the copy shares none of them with this field.
      Field cloneObj = (Field) super.clone();

      // The single nested objects are optional, and a null one stays null in the copy.
      if (this.defaul != null) {
        cloneObj.defaul = (Default) this.defaul.clone(mod);
      }
      if (this.widget != null) {
        cloneObj.widget = (Widget) this.widget.clone(mod);
      }
      if (this.reference != null) {
        cloneObj.reference = (Reference) this.reference.clone(mod);
      }

      // Checks and relations keep their list order. Facets go into a LinkedHashMap to keep
      // definition order. Infections and severity levels go into HashMaps, so their order is not
      // kept.
      List<Check> cloneChecks = new ArrayList<>(this.checks.size());
      for (Check c : this.checks) {
        cloneChecks.add((Check) c.clone(mod));
      }
      cloneObj.checks = new ModifiabilityList<>(mod, cloneChecks);

      List<Relation> cloneRelations = new ArrayList<>(this.relations.size());
      for (Relation r : this.relations) {
        cloneRelations.add((Relation) r.clone(mod));
      }
      cloneObj.relations = new ModifiabilityList<>(mod, cloneRelations);

      Map<String, Facet> cloneFacets = new LinkedHashMap<>(this.facets.size());
      for (Map.Entry<String, Facet> e : this.facets.entrySet()) {
        cloneFacets.put(e.getKey(), (Facet) e.getValue().clone(mod));
      }
      cloneObj.facets = new ModifiabilityMap<>(mod, cloneFacets);

      Map<String, Infection> cloneInfections = new HashMap<>(this.infections.size());
      for (Map.Entry<String, Infection> e : this.infections.entrySet()) {
        cloneInfections.put(e.getKey(), (Infection) e.getValue().clone(mod));
      }
      cloneObj.infections = new ModifiabilityMap<>(mod, cloneInfections);

      Map<String, SeverityLevel> cloneLevels = new HashMap<>(this.severityLevels.size());
      for (Map.Entry<String, SeverityLevel> e : this.severityLevels.entrySet()) {
        cloneLevels.put(e.getKey(), (SeverityLevel) e.getValue().clone(mod));
      }
      cloneObj.severityLevels = new ModifiabilityMap<>(mod, cloneLevels);

      // Metas and flags hold only strings, so copying their entries into a new HashMap is enough.
      cloneObj.metas = new ModifiabilityMap<>(mod, new HashMap<>(this.metas));
      cloneObj.flags = new ModifiabilityMap<>(mod, new HashMap<>(this.flags));
      // Every assignment above writes to fields directly rather than through setters. The source's
      // mod, which the shallow copy carried over, therefore never blocks building the copy. Only
      // here does the copy get the new mod.
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      // Field implements Cloneable, so super.clone is not expected to fail. Wrapping the exception
      // keeps checked exceptions out of the signature.
      throw new IllegalStateException(e);
    }
  }

}
