package net.sf.ixririo.data.impl;

import net.sf.ixririo.LocaleContext;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.type.BaseTypeProvider;

/**
 * 配置解析上下文.
 * 
 */
public class SourceParseContextImpl implements SourceParseContext {

    /**
     * Plain holder with no validation. Fields are package-private, so code in this package can set
     * them without the setters. Any value never set reads back as null.
     */
    LocaleContext localeContext;
    SourceType sourceType;
    XMLForm xmlForm;
    FunctionProvider functionProvider;
    BaseTypeProvider baseTypeProvider;
    
    /**
     * @return the localeContext
     */
    public LocaleContext getLocaleContext() {
        return localeContext;
    }
    
    
    /**
     * @param localeContext the localeContext to set
     */
    public void setLocaleContext(LocaleContext localeContext) {
        this.localeContext = localeContext;
    }
    
    
    /**
     * @return the xmlForm
     */
    public XMLForm getForm() {
        // getForm and setForm read and write the xmlForm field.
        return xmlForm;
    }
    
    
    /**
     * @param xmlForm the xmlForm to set
     */
    public void setForm(XMLForm xmlForm) {
        this.xmlForm = xmlForm;
    }
    
    
    /**
     * @return the functionProvider
     */
    public FunctionProvider getFunctionProvider() {
        return functionProvider;
    }
    
    
    /**
     * @param functionProvider the functionProvider to set
     */
    public void setFunctionProvider(FunctionProvider functionProvider) {
        this.functionProvider = functionProvider;
    }


    /**
     * @return the sourceType
     */
    public SourceType getSourceType() {
        return sourceType;
    }


    /**
     * @param sourceType the sourceType to set
     */
    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }


    /**
     * @return the baseTypeProvider
     */
    public BaseTypeProvider getBaseTypeProvider() {
        return baseTypeProvider;
    }


    /**
     * @param baseTypeProvider the baseTypeProvider to set
     */
    public void setBaseTypeProvider(BaseTypeProvider baseTypeProvider) {
        this.baseTypeProvider = baseTypeProvider;
    }
    
}
