/*
 * A guarded pair of strings, an expression and its text, whose setters call Form.checkModifiable
 * with the instance's Modifiability before writing. clone(Modifiability) returns a copy that
 * shares both strings but carries the supplied guard instead of this one's.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Check implements Cloneable, Serializable {
  private static final long serialVersionUID = 3374754668984022655L;

  private String exp;
  private String text;
  private Modifiability mod;

  public Check() {
    this(null);
  }

  public Check(Modifiability mod) {
    this.mod = mod;
  }

  public String getExp() {
    return this.exp;
  }

  public void setExp(String exp) {
    Form.checkModifiable(this.mod);

    this.exp = exp;
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    Form.checkModifiable(this.mod);

    this.text = text;
  }

  /**
   * Passing null gives the copy the same mod that the no-argument constructor sets.
   */
  public Object clone() {
    return this.clone(null);
  }

  public Object clone(Modifiability mod) {
    try {
      Check cloneObj = (Check) super.clone();

      cloneObj.exp = this.exp;
      cloneObj.text = this.text;

      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
