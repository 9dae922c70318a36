/*
 * Describes a nested form entry: its name, the form it refers to, a label, occurrence bounds and
 * an insertable flag, all stored as strings. It also holds an optional Widget and Summary and two
 * string maps, metas and flags. Setters check the instance's Modifiability through
 * Form.checkModifiable, and both maps are ModifiabilityMap instances bound to the same mod.
 * Equality and hashing rest on the name alone.
 */
package net.sf.ixririo.form;

import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

public class Subform implements Item, Cloneable {
  private static final long serialVersionUID = 2391921344658861099L;

  private String label;
  private String name;
  private String form;

  /**
   * The defaults are insertable "1", at least "0" occurrences and at most "2147483647", which is
   * Integer.MAX_VALUE written out in decimal.
   */
  private String isInsertable = "1";
  private String minoccurs = "0";
  private String maxoccurs = "2147483647";

  /**
   * Both stay null until set; clone copies them only when they are present.
   */
  private Widget widget = null;
  private Summary summary = null;

  private Modifiability mod;

  private ModifiabilityMap<String, String> metas;
  private ModifiabilityMap<String, String> flags;

  public Subform() {
    this(null);
  }

  public Subform(Modifiability mod) {
    this.mod = mod;
    this.metas = new ModifiabilityMap<>(mod, 1);
    this.flags = new ModifiabilityMap<>(mod, 1);
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    Form.checkModifiable(this.mod);

    this.name = name;
  }

  public String getForm() {
    return this.form;
  }

  public void setForm(String form) {
    Form.checkModifiable(this.mod);

    this.form = form;
  }

  public String getMinoccurs() {
    return this.minoccurs;
  }

  public void setMinoccurs(String minoccurs) {
    Form.checkModifiable(this.mod);

    this.minoccurs = minoccurs;
  }

  public String getMaxoccurs() {
    return this.maxoccurs;
  }

  public void setMaxoccurs(String maxoccurs) {
    Form.checkModifiable(this.mod);

    this.maxoccurs = maxoccurs;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    Form.checkModifiable(this.mod);

    this.label = label;
  }

  public String getInsertable() {
    return this.isInsertable;
  }

  public void setInsertable(String insertable) {
    Form.checkModifiable(this.mod);

    this.isInsertable = insertable;
  }

  public Map<String, String> getMetas() {
    return this.metas;
  }

  /**
   * The given map is wrapped in a new ModifiabilityMap under this object's mod instead of being
   * stored as is; setFlags does the same.
   */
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

  public Widget getWidget() {
    return this.widget;
  }

  public void setWidget(Widget widget) {
    Form.checkModifiable(this.mod);

    this.widget = widget;
  }

  public Summary getSummary() {
    return this.summary;
  }

  public void setSummary(Summary summary) {
    Form.checkModifiable(this.mod);

    this.summary = summary;
  }

  /**
   * Two Subforms with the same name are equal whatever their label, bounds or maps. hashCode
   * hashes that same name, so equal objects hash alike in hash collections.
   */
  public boolean equals(Object obj) {
    if (obj == null)
      return false;
    if (!(obj instanceof Subform))
      return false;
    Subform sf = (Subform) obj;
    return sf.name.equals(name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public Object clone() {
    return this.clone(null);
  }

  public Object clone(Modifiability mod) {
    try {
      Subform cloneObj = (Subform) super.clone();

      cloneObj.form = form;
      cloneObj.label = label;
      cloneObj.maxoccurs = maxoccurs;
      cloneObj.minoccurs = minoccurs;
      cloneObj.isInsertable = isInsertable;
      cloneObj.name = name;

      // The widget and summary are cloned with the new mod rather than shared, so setter calls on
      // the copy's parts do not alter this instance's parts.
      if (this.widget != null) {
        cloneObj.widget = (Widget) this.widget.clone(mod);
      }

      if (this.summary != null) {
        cloneObj.summary = (Summary) this.summary.clone(mod);
      }

      // Each map is first copied into a new HashMap, which detaches the copy's entries from this
      // object's maps.
      cloneObj.metas = new ModifiabilityMap<>(mod,
              new HashMap(this.metas));
      cloneObj.flags = new ModifiabilityMap<>(mod,
              new HashMap(this.flags));
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
