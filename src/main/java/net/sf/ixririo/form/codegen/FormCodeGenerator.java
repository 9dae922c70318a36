/*
 * Contract for a named generator that turns a form source into a list of generated code.
 */
package net.sf.ixririo.form.codegen;

import java.util.List;
import java.util.Locale;

public interface FormCodeGenerator {

    public String getName();
    public String getLabel(Locale locale);

    /**
     * Returning a list lets one source produce several code results.
     */
    public List<FormCode> generate(FormSource source);
}
