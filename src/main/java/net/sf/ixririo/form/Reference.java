/*
 * Describes a link from a form field to other fields through an action, a key field name and a
 * text field name. It also holds two string-keyed maps, one of Argument objects and one of plain
 * properties. Every setter checks the instance's Modifiability via Form.checkModifiable, and both
 * maps are ModifiabilityMap instances built with that same mod. clone(Modifiability) rebuilds each
 * Argument and the properties map under the new guard.
 */
package net.sf.ixririo.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

/**
 * <code>Reference</code> object describes the relationship between this form
 * field and other form field.
 */

public class Reference implements Cloneable, Serializable {
  private static final long serialVersionUID = -3419314454520020821L;

  private String action;
  private String keyField;
  private String textField;
  private Modifiability mod;
  //Map <String (name value) , <code>Argument</code>>
  private ModifiabilityMap<String, Argument> arguments;
  /**
   * Free-form string properties, copied entry for entry when the object is cloned.
   */
  private ModifiabilityMap<String, String> properties;

  public Reference() {
    this(null);
  }

  /**
   * Both maps are created with the constructor's mod; the no-argument constructor passes null.
   */
  public Reference(Modifiability mod) {
    this.mod = mod;
    arguments = new ModifiabilityMap<>(mod, 3);
    properties = new ModifiabilityMap<>(mod, 3);
  }

  public String getKeyField() {
    return this.keyField;
  }

  public void setKeyField(String keyField) {
    Form.checkModifiable(this.mod);

    this.keyField = keyField;
  }

  public String getTextField() {
    return this.textField;
  }

  public void setTextField(String textField) {
    Form.checkModifiable(this.mod);

    this.textField = textField;
  }

  public String getAction() {
    return this.action;
  }

  public void setAction(String action) {
    Form.checkModifiable(this.mod);

    this.action = action;
  }

  public Map<String, Argument> getArguments() {
    return this.arguments;
  }

  /**
   * The caller's map is wrapped in a new ModifiabilityMap bound to this object's mod, so
   * getArguments then returns that wrapper, not the map that was passed in.
   */
  public void setArguments(Map<String, Argument> arguments) {
    Form.checkModifiable(this.mod);

    this.arguments = new ModifiabilityMap<>(this.mod, arguments);
  }

  public Map<String, String> getProperties() {
    return this.properties;
  }

  /**
   * Wraps the given map the same way setArguments does.
   */
  public void setProperties(Map<String, String> properties) {
    Form.checkModifiable(this.mod);

    this.properties = new ModifiabilityMap<>(this.mod, properties);
  }

  public Object clone() {
    return this.clone(null);
  }

  public Object clone(Modifiability mod) {
    try {
      Reference cloneObj = (Reference) super.clone();

      cloneObj.action = this.action;
      cloneObj.keyField = this.keyField;
      cloneObj.textField = this.textField;

      // Arguments are cloned one by one with the given mod. The new map is keyed by each copy's
      // name, not the original key, so two arguments sharing a name leave only the last one iterated.
      Map cloneArgs = new HashMap<>(this.arguments.size());
      {
        Argument ra;
        for (Iterator it = this.arguments.values().iterator(); it.hasNext(); ) {
          ra = (Argument) ((Argument) it.next()).clone(mod);
          cloneArgs.put(ra.getName(), ra);
        }
      }
      cloneObj.arguments = new ModifiabilityMap<>(mod,
              cloneArgs);

      // Properties are first copied into a new HashMap, so later entries put into this object's
      // map do not reach the clone. The string values themselves are shared.
      cloneObj.properties = new ModifiabilityMap<>(mod,
              new HashMap(this.properties));
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
