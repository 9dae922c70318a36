/*
 * Keeps a name plus two field names, field and textfield, each written only after
 * Form.checkModifiable has been called with the instance's Modifiability. clone returns copies
 * that share the strings but receive a new guard; the no-argument clone and the no-argument
 * constructor both use null.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Infection implements Cloneable, Serializable {
  private static final long serialVersionUID = 703618542509160757L;

  private String name;
  private String field;
  private String textfield;
  private Modifiability mod;

  public Infection() {
    this(null);
  }

  public Infection(Modifiability mod) {
    this.mod = mod;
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

  public String getTextfield() {
    return this.textfield;
  }

  public void setTextfield(String textfield) {
    Form.checkModifiable(this.mod);

    this.textfield = textfield;
  }

  public Object clone() {
    return this.clone(null);
  }

  /**
   * super.clone() already duplicated all four fields, so the lines below restate the three
   * strings. mod is then replaced, making it the only field that differs in the copy.
   */
  public Object clone(Modifiability mod) {
    try {
      Infection cloneObj = (Infection) super.clone();

      cloneObj.name = this.name;
      cloneObj.field = this.field;
      cloneObj.textfield = this.textfield;

      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
