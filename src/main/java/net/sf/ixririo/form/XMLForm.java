package net.sf.ixririo.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityMap;

/**
 * A requested form with every form reachable through its subforms, keyed by form name; the root
 * form comes first.
 */
public class XMLForm implements Cloneable, Serializable {
  private static final long serialVersionUID = -4127018541573922474L;

  private Form rootForm;
  private Modifiability mod;
  private ModifiabilityMap<String, Form> forms;

  public XMLForm() {
    this(null);
  }

  public XMLForm(Modifiability mod) {
    this.mod = mod;
    this.forms = new ModifiabilityMap<>(mod, new LinkedHashMap<>());
  }

  public Form getRootForm() {
    return this.rootForm;
  }

  public void setRootForm(Form rootForm) {
    Form.checkModifiable(this.mod);

    this.rootForm = rootForm;
  }

  /**
   * The root form and every form reached through Subform.getForm(), each once.
   */
  public Map<String, Form> getForms() {
    return this.forms;
  }

  public void setForms(Map<String, Form> forms) {
    Form.checkModifiable(this.mod);

    this.forms = new ModifiabilityMap<>(this.mod, forms);
  }

  /**
   * A null Modifiability counts as modifiable.
   */
  public boolean isModifiable() {
    return this.mod == null || this.mod.isModifiable();
  }

  public Object clone() {
    return this.clone(null);
  }

  /**
   * Deep copy with the given mod; clone() or clone(null) gives a copy that can be changed.
   */
  public Object clone(Modifiability mod) {
    try {
      XMLForm cloneObj = (XMLForm) super.clone();

      Map<String, Form> cloneForms = new LinkedHashMap<>(this.forms.size());
      for (Map.Entry<String, Form> e : this.forms.entrySet()) {
        cloneForms.put(e.getKey(), (Form) e.getValue().clone(mod));
      }
      cloneObj.forms = new ModifiabilityMap<>(mod, cloneForms);
      if (this.rootForm != null) {
        Form root = cloneForms.get(this.rootForm.getName());
        cloneObj.rootForm = root != null ? root : (Form) this.rootForm.clone(mod);
      }
      cloneObj.mod = mod;

      return cloneObj;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

}
