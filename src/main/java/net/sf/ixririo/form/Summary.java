/*
 * Holds an expression, a target field and a boolean always flag, and each setter checks the
 * instance's Modifiability via Form.checkModifiable before writing. Subform calls
 * clone(Modifiability) to copy its summary under the Subform's new mod.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Summary implements Cloneable, Serializable {
  private static final long serialVersionUID = -3399621252029971424L;

  private String exp = null;
  private String field = null;
  /**
   * Defaults to false, since it is a primitive with no initializer.
   */
  private boolean always;
   private Modifiability mod;

  public Summary() {
    this(null);
  }

  public Summary(Modifiability mod) {
    this.mod = mod;
  }

  public String getExp() {
    return this.exp;
  }

  public void setExp(String exp) {
  	Form.checkModifiable( this.mod );

    this.exp = exp;
  }

  public String getField() {
    return this.field;
  }

  public void setField(String field) {
  	Form.checkModifiable( this.mod );

    this.field = field;
  }

  public boolean getAlways() {
    return this.always;
  }

  public void setAlways( boolean always ) {
  	Form.checkModifiable( this.mod );

    this.always = always;
  }

  public Object clone() {
  	return this.clone( null );
  }

  /**
   * The flag is a primitive, so the copy's value is independent of this one; the strings are
   * shared.
   */
  public Object clone( Modifiability mod ) {
    try {
      Summary cloneObj = ( Summary ) super.clone();

      cloneObj.exp = this.exp;
      cloneObj.field = this.field;
      cloneObj.always = this.always;

      cloneObj.mod = mod;

      return cloneObj;
    }
    catch ( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }

}
