package net.sf.ixririo.form.codegen;

/**
 * One generated unit: its name (file or unit name) and its text.
 */
public class FormCode {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
