/*
 * Describes a name/value pair with an optional description, guarded by a Modifiability that each
 * setter checks through Form.checkModifiable. The three-argument constructor fills name and value
 * directly without going through that check.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Facet implements Cloneable, Serializable {
  private static final long serialVersionUID = 3965003149986060937L;

  private String name;
  private String value;
  private String desc;
  private Modifiability mod;

  public Facet() {
    this(null);
  }

  public Facet(Modifiability mod) {
    this.mod = mod;
  }

  /**
   * desc is left null here; only setDesc fills it.
   */
  public Facet(Modifiability mod, String name, String value) {
    this.mod = mod;
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    Form.checkModifiable(this.mod);

    this.name = name;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    Form.checkModifiable(this.mod);

    this.value = value;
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
   * The copy shares the three strings and takes the given mod, so later setter calls on either
   * object are checked against that object's own guard.
   */
  public Object clone(Modifiability mod) {
    try {
      Facet cloneObj = (Facet) super.clone();

      cloneObj.value = this.value;
      cloneObj.name = this.name;
      cloneObj.desc = this.desc;

      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
