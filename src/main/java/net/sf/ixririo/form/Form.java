/*
 * Holds one form: scalar settings, fields and subforms, uniques, severity levels, metas and flags,
 * all sharing one Modifiability with their wrappers. checkModifiable is the package-wide guard
 * that Field and XMLForm setters also call. clone(mod) rebuilds the form and its nested objects
 * under a new lock.
 */
package net.sf.ixririo.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;
import net.sf.ixririo.util.ModifiabilityMap;

/**
 * Runtime form: fields and subforms keyed by name in definition order, texts resolved for one
 * locale. Every setter and every map or list checks the shared Modifiability.
 */
public class Form implements Cloneable, Serializable {
  private static final long serialVersionUID = -1405960458376339651L;

  private String name;
  private String caption;
  private Class formClass;
  /**
   * A new form is removable ("1") unless set otherwise.
   */
  private String removable = "1";
  private String severity;
  private Modifiability mod;

  private ModifiabilityMap<String, Field> fields;
  private ModifiabilityMap<String, Subform> subforms;
  private ModifiabilityMap<String, String> metas;
  private ModifiabilityMap<String, String> flags;
  private ModifiabilityMap<String, SeverityLevel> severityLevels;
  private ModifiabilityList<Unique> uniques;

  public Form() {
    // A null mod means this form is never locked.
    this(null);
  }

  public Form(Modifiability mod) {
    this.mod = mod;
    // Fields and subforms start as LinkedHashMaps so that they can be iterated in insertion order.
    // The other wrappers only get a number passed through.
    this.fields = new ModifiabilityMap<>(mod, new LinkedHashMap<>());
    this.subforms = new ModifiabilityMap<>(mod, new LinkedHashMap<>());
    this.metas = new ModifiabilityMap<>(mod, 1);
    this.flags = new ModifiabilityMap<>(mod, 1);
    this.severityLevels = new ModifiabilityMap<>(mod, 1);
    this.uniques = new ModifiabilityList<>(mod, 1);
  }

  /**
   * Null means no restriction; otherwise UnsupportedOperationException while isModifiable() is
   * false.
   */
  static void checkModifiable(Modifiability m) {
    if (m == null)
      return;
    // The flag is read on each call, so switching one shared Modifiability off later freezes every
    // object that holds it at once.
    if (!m.isModifiable()) {
      throw new UnsupportedOperationException("Unmodifiable object");
    }
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    checkModifiable(this.mod);

    this.name = name;
  }

  public String getCaption() {
    return this.caption;
  }

  public void setCaption(String caption) {
    checkModifiable(this.mod);

    this.caption = caption;
  }

  /**
   * The bean class of this form's records; java.util.HashMap when the definitions name none.
   */
  public Class getFormClass() {
    return this.formClass;
  }

  public void setFormClass(Class formClass) {
    checkModifiable(this.mod);

    this.formClass = formClass;
  }

  public String getRemovable() {
    return this.removable;
  }

  public void setRemovable(String removable) {
    checkModifiable(this.mod);

    this.removable = removable;
  }

  /**
   * The severity expression; its result is a key of getSeverityLevels().
   */
  public String getSeverity() {
    return this.severity;
  }

  public void setSeverity(String severity) {
    checkModifiable(this.mod);

    this.severity = severity;
  }

  public Map<String, SeverityLevel> getSeverityLevels() {
    return this.severityLevels;
  }

  public void setSeverityLevels(Map<String, SeverityLevel> severityLevels) {
    checkModifiable(this.mod);

    // The map must not be null, because its values are walked first. Each level takes this form's
    // mod, so locking the form also covers the levels.
    for (SeverityLevel level : severityLevels.values()) {
      level.setMod(this.mod);
    }
    this.severityLevels = new ModifiabilityMap<>(this.mod, severityLevels);
  }

  public Map<String, Field> getFields() {
    return this.fields;
  }

  public void setFields(Map<String, Field> fields) {
    checkModifiable(this.mod);

    this.fields = new ModifiabilityMap<>(this.mod, fields);
  }

  public Map<String, Subform> getSubforms() {
    return this.subforms;
  }

  public void setSubforms(Map<String, Subform> subforms) {
    checkModifiable(this.mod);

    this.subforms = new ModifiabilityMap<>(this.mod, subforms);
  }

  public Map<String, String> getMetas() {
    return this.metas;
  }

  public void setMetas(Map<String, String> metas) {
    checkModifiable(this.mod);

    this.metas = new ModifiabilityMap<>(this.mod, metas);
  }

  public Map<String, String> getFlags() {
    return this.flags;
  }

  public void setFlags(Map<String, String> flags) {
    checkModifiable(this.mod);

    this.flags = new ModifiabilityMap<>(this.mod, flags);
  }

  public List<Unique> getUniques() {
    return this.uniques;
  }

  public void setUniques(List<Unique> uniques) {
    checkModifiable(this.mod);

    this.uniques = new ModifiabilityList<>(this.mod, uniques);
  }

  public Object clone() {
    // A null mod yields a copy whose own setters never throw.
    return this.clone(null);
  }

  /**
   * Deep copy: fields, subforms, uniques and severity levels are cloned with the given mod, and
   * the maps keep their order.
   */
  public Object clone(Modifiability mod) {
    try {
      // The shallow copy keeps the name, caption, class, removable and severity. Every collection
      // is replaced below, so the copy shares none with this form.
      Form cloneObj = (Form) super.clone();

      // Fields and subforms are rebuilt in LinkedHashMaps to keep definition order. Severity
      // levels use a HashMap, so their order is not kept.
      Map<String, Field> cloneFields = new LinkedHashMap<>(this.fields.size());
      for (Map.Entry<String, Field> e : this.fields.entrySet()) {
        cloneFields.put(e.getKey(), (Field) e.getValue().clone(mod));
      }
      cloneObj.fields = new ModifiabilityMap<>(mod, cloneFields);

      Map<String, Subform> cloneSubforms = new LinkedHashMap<>(this.subforms.size());
      // Each subform and field is cloned with the same new mod, so the whole copied tree shares
      // one lock.
      for (Map.Entry<String, Subform> e : this.subforms.entrySet()) {
        cloneSubforms.put(e.getKey(), (Subform) e.getValue().clone(mod));
      }
      cloneObj.subforms = new ModifiabilityMap<>(mod, cloneSubforms);

      Map<String, SeverityLevel> cloneLevels = new HashMap<>(this.severityLevels.size());
      for (Map.Entry<String, SeverityLevel> e : this.severityLevels.entrySet()) {
        cloneLevels.put(e.getKey(), (SeverityLevel) e.getValue().clone(mod));
      }
      cloneObj.severityLevels = new ModifiabilityMap<>(mod, cloneLevels);

      // Uniques keep their list order, each cloned with the new mod.
      List<Unique> cloneUniques = new ArrayList<>(this.uniques.size());
      for (Unique u : this.uniques) {
        cloneUniques.add((Unique) u.clone(mod));
      }
      cloneObj.uniques = new ModifiabilityList<>(mod, cloneUniques);

      // Metas and flags hold only strings, so copying their entries is enough.
      cloneObj.metas = new ModifiabilityMap<>(mod, new HashMap<>(this.metas));
      cloneObj.flags = new ModifiabilityMap<>(mod, new HashMap<>(this.flags));
      // The collections were assigned directly, not through setters, so the source's lock, which
      // the shallow copy carried, never blocked the copy. The new mod is set last.
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      // Form implements Cloneable, so this is not expected to happen. Wrapping it keeps checked
      // exceptions out of the signature.
      throw new IllegalStateException(e);
    }
  }

}
