package net.sf.ixririo.form.codegen;

import net.sf.ixririo.XMLFormPastport;
import net.sf.ixririo.form.XMLForm;

class FormSource {

    private XMLForm form;
    private XMLFormPastport pastport;

    /**
     * Private, so only this class can create instances; nothing here reassigns either field
     * afterwards.
     */
    private FormSource(XMLFormPastport pastport, XMLForm form) {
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
