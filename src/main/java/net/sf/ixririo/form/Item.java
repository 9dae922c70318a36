package net.sf.ixririo.form;

import java.io.Serializable;

/**
 * A named member of a form: a Field or a Subform.
 */
public interface Item extends Serializable {

  String getName();

}
