package net.sf.ixririo.form.codegen;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.form.XMLForm;

public class FormSource {

    private XMLForm form;
    private XMLFormPastport pastport;

    /**
     * The source handed to FormCodeGenerator.generate; nothing here reassigns either field
     * afterwards.
     */
    public FormSource(XMLFormPastport pastport, XMLForm form) {
        this.pastport = pastport;
        this.form = form;
    }

    public XMLForm getForm() {
        return form;
    }

    public XMLFormPastport getPastport() {
        return pastport;
    }

}
