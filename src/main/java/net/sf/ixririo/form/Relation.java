/*
 * Links a name to a field with an optional description, and each public setter first passes the
 * current Modifiability to Form.checkModifiable. Code in the same package can replace the guard
 * afterwards through setMod, which performs no such check.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Relation implements Cloneable, Serializable {
  private static final long serialVersionUID = -6046035906485193965L;

  private String name;
  private String field;
  private String desc;
  private Modifiability mod;

  public Relation() {
    this(null);
  }

  public Relation(Modifiability mod) {
    this.mod = mod;
  }

  /**
   * Sets name and field directly, without the setter check; desc stays null.
   */
  public Relation(Modifiability mod, String name, String field) {
    this.mod = mod;
    this.name = name;
    this.field = field;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    Form.checkModifiable(this.mod);

    this.name = name;
  }

  public String getField() {
    return this.field;
  }

  public void setField(String field) {
    Form.checkModifiable(this.mod);

    this.field = field;
  }

  public String getDesc() {
    return this.desc;
  }

  public void setDesc(String desc) {
    Form.checkModifiable(this.mod);

    this.desc = desc;
  }

  public Object clone() {
    return this.clone(null);
  }

  /**
   * The copy shares the strings; its guard is the argument, or null when reached through clone().
   */
  public Object clone(Modifiability mod) {
    try {
      Relation cloneObj = (Relation) super.clone();

      cloneObj.name = this.name;
      cloneObj.field = this.field;
      cloneObj.desc = this.desc;
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Package-private, so only code in this package can rebind the guard after construction.
   */
  void setMod(Modifiability m) {
    this.mod = m;
  }

}
