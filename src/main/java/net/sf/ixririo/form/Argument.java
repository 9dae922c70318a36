/*
 * Holds a name, a field and a value as a mutable bean whose setters each pass the Modifiability
 * given at construction to Form.checkModifiable before storing. Reference keys its cloned
 * arguments map by getName(), so the name also serves as a lookup key.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

/**
 * Title: for {@link Reference#getArguments()}
 * <p/>
 */

public class Argument implements Cloneable, Serializable {
  private static final long serialVersionUID = 7210401948759276016L;

  private String name;
  private String field;
  private String value;
  private Modifiability mod;

  public Argument() {
    this(null);
  }

  public Argument(Modifiability mod) {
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

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    Form.checkModifiable(this.mod);

    this.value = value;
  }

  /**
   * Passing null gives the copy the same mod that the no-argument constructor sets.
   */
  public Object clone() {
    return this.clone(null);
  }

  /**
   * super.clone() already copies every field, so the explicit assignments restate it. Only mod is
   * swapped for the argument, which leaves the copy with its own guard.
   */
  public Object clone(Modifiability mod) {
    try {
      Argument cloneObj = (Argument) super.clone();

      cloneObj.name = this.name;
      cloneObj.field = this.field;
      cloneObj.value = this.value;

      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
