/*
 * Holds a key, a value and a display text, each written only after Form.checkModifiable has been
 * called with the instance's Modifiability. Text has two setters: setTexts does the work and
 * setText forwards to it, so both pass through the same check. Code in the same package can
 * replace the guard unchecked via setMod.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class SeverityLevel implements Cloneable, Serializable {
  private static final long serialVersionUID = -3005216399974623452L;

  private String key;
  private String value;
  private String text;
  private Modifiability mod;

  public SeverityLevel() {
    this(null);
  }

  public SeverityLevel(Modifiability mod) {
    this.mod = mod;
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    Form.checkModifiable(this.mod);

    this.key = key;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    Form.checkModifiable(this.mod);

    this.value = value;
  }

  public String getText() {
    return this.text;
  }

  public void setTexts(String text) {
    Form.checkModifiable(this.mod);

    this.text = text;
  }

  /**
   * Delegates so that the guard check lives in one place; calling either name has the same effect.
   */
  public void setText(String text) {
    setTexts(text);
  }

  public Object clone() {
    return this.clone(null);
  }

  /**
   * Copies all three strings and installs the given mod, which is null when reached through
   * clone().
   */
  public Object clone(Modifiability mod) {
    try {
      SeverityLevel cloneObj = (SeverityLevel) super.clone();

      cloneObj.value = this.value;
      cloneObj.key = this.key;
      cloneObj.text = this.text;

      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  void setMod(Modifiability mod) {
    this.mod = mod;
  }

}
