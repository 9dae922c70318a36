/*
 * Describes a uniqueness rule over a set of field names with an optional description, and its
 * setters are guarded by Form.checkModifiable using the instance's Modifiability. clone copies the
 * field array into a new one, and toString renders the names as a comma-separated list.
 */
package net.sf.ixririo.form;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class Unique implements Cloneable, Serializable {
  private static final long serialVersionUID = 5769709255897994216L;

  private String fields[];

  /**
   * Package-private, so code in the same package can assign it directly without the modifiability
   * check.
   */
  String desc;

  private Modifiability mod;

  public Unique() {
    this( null );
  }

  public Unique(Modifiability mod) {
    this.mod = mod;
  }

  /**
   * The array is kept by reference, as is the one passed to setFields and the one returned by
   * getFields, so writes into it show through this object.
   */
  public Unique( Modifiability mod, String fields[] ) {
    this.mod = mod;
    this.fields = fields;
  }

  public String[] getFields() {
    return this.fields;
  }

  public void setFields( String[] fields ) {
  	Form.checkModifiable( this.mod );

    this.fields = fields;
  }

  public String getDesc() {
    return this.desc;
  }

  public void setDesc( String desc ) {
  	Form.checkModifiable( this.mod );

    this.desc = desc;
  }

  public Object clone() {
  	return this.clone( null );
  }

  public Object clone( Modifiability mod ) {
    try {
      Unique cloneObj = ( Unique ) super.clone();

      // A new array of equal length receives the names, so element writes on either array stay
      // local.
      cloneObj.fields = new String[ this.fields.length ];
      System.arraycopy( this.fields, 0, cloneObj.fields, 0, this.fields.length );

      cloneObj.desc = this.desc;

      cloneObj.mod = mod;

      return cloneObj;
    }
    catch ( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }

  /**
   * For fields {"a","b"} the loop yields "unique field: a,b"; a zero-length array yields just
   * "unique field".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append( "unique field" );
    for ( int i = 0; i < fields.length; i++ ) {
      if ( i == 0 ) {
        sb.append( ": " );
      }
      else {
        sb.append( "," );
      }
      sb.append( fields[ i ] );
    }

    return sb.toString();
  }

}
