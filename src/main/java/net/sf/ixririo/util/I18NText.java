package net.sf.ixririo.util;

import java.util.Locale;

/**
 * One text in one locale.
 */
public class I18NText implements Cloneable
{
    private Locale locale;

    private String text;

    /**
     * A text without a locale belongs to the default locale (English).
     */
    public I18NText(String text)
    {
        this(FormUtils.parseLocale(null), text);
    }

    public I18NText(Locale locale, String text)
    {
        this.locale = locale;
        this.text = text;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
