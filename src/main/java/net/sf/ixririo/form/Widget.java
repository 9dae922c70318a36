/*
 * Represents a widget by a type string and a map of string parameters. Both are governed by the
 * instance's Modifiability, which setters check through Form.checkModifiable and which the params
 * ModifiabilityMap is built with. Subform copies its widget through clone(Modifiability), so the
 * copy follows the new guard.
 */
package net.sf.ixririo.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

public class Widget implements Cloneable, Serializable {
  private static final long serialVersionUID = 3483555633150369375L;

  private String type;
  private Modifiability mod;

  private ModifiabilityMap<String, String> params;

  public Widget() {
    this(null);
  }

  public Widget(Modifiability mod) {
    this.mod = mod;
    this.params = new ModifiabilityMap<>(mod, 0);
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    Form.checkModifiable(this.mod);

    this.type = type;
  }

  public Map<String, String> getParams() {
    return this.params;
  }

  /**
   * The caller's map is wrapped anew under this object's mod rather than stored directly.
   */
  public void setParams(Map<String, String> params) {
    Form.checkModifiable(this.mod);

    this.params = new ModifiabilityMap<>(this.mod, params);
  }

  public Object clone() {
    return this.clone(null);
  }

  public Object clone(Modifiability mod) {
    try {
      Widget cloneObj = (Widget) super.clone();

      cloneObj.type = this.type;
      // Params are copied into a new HashMap first, so entries later added to this widget's map do
      // not appear in the copy.
      cloneObj.params = new ModifiabilityMap<>(mod, new HashMap(
              this.params));
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
