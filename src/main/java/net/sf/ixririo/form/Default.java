/*
 * Stores a value, a text and an "always" code, and every setter checks the instance's
 * Modifiability through Form.checkModifiable first. Unlike the other strings, always is normalized
 * when written, so reading it back yields one of four fixed codes.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Default implements Cloneable, Serializable {
  private static final long serialVersionUID = -2175067685926999022L;

  private String value;
  /**
   * Stays null until setAlways is first called.
   */
  private String always;
  private String text;
  private Modifiability mod;

  public Default() {
    this(null);
  }

  public Default(Modifiability mod) {
    this.mod = mod;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    Form.checkModifiable(this.mod);

    this.value = value;
  }

  public String getAlways() {
    return this.always;
  }

  /**
   * For example, setAlways(null) or setAlways("7") stores "0", while setAlways("3") stores "3".
   * Each test calls equals on the constant, so null input does not throw.
   */
  public void setAlways(String always) {
    Form.checkModifiable(this.mod);

    // anything other than "1", "2" or "3" is stored as "0"
    if ("2".equals(always)) {
      this.always = "2";
    } else if ("1".equals(always)) {
      this.always = "1";
    } else if ("3".equals(always)) {
      this.always = "3";
    } else {
      this.always = "0";
    }
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    Form.checkModifiable(this.mod);

    this.text = text;
  }

  public Object clone() {
    return this.clone(null);
  }

  /**
   * The copy keeps the already-normalized always code unchanged and differs only in mod.
   */
  public Object clone(Modifiability mod) {
    try {
      Default cloneObj = (Default) super.clone();

      cloneObj.value = this.value;
      cloneObj.text = this.text;
      cloneObj.always = this.always;

      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
