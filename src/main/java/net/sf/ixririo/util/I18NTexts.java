/*
 * Keeps at most one I18NText per Locale in a HashMap. It picks the text for a requested locale by
 * walking the fallback chain from FormUtils.parseLocaleLevel, then the English chain. clone copies
 * every entry, so a copy can be changed independently.
 */
package net.sf.ixririo.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Chained with Locale, just a map adapter.
 * 
 */
public class I18NTexts implements Cloneable
{
    private Map<Locale, I18NText> texts = new HashMap<Locale, I18NText>(2);

    public I18NTexts()
    {
    }

    public void put(I18NText text)
    {
        // The text's own locale is the key, so a second text for the same locale replaces the
        // first.
        texts.put(text.getLocale(),
                text);
    }

    public I18NText get(Locale language)
    {
        if (!texts.containsKey(language))
        {
            return null;
        }
        return texts.get(language);
    }

    public void clear()
    {
        texts.clear();
    }

    public int size()
    {
        return texts.size();
    }

    public void putAll(I18NTexts texts)
    {
        this.texts.putAll(texts.texts);
    }

    public boolean contains(Locale language)
    {
        return texts.containsKey(language);
    }

    public I18NText remove(Locale language)
    {
        I18NText text = get(language);
        texts.remove(language);
        return text;
    }

    public Set<Locale> getLocales()
    {
        // Returns the map's live key view; removing a key from it removes that entry here.
        return texts.keySet();
    }

    public String getText(Locale locale)
    {
        if (texts.size() == 0)
        {
            return null;
        }
        if (locale == null)
        {
            locale = Locale.ENGLISH;
        }
        // A single entry is returned whatever locale is requested.
        if (texts.size() == 1)
        {
            return texts.get(texts.keySet().iterator().next()).getText();
        }
        // With entries {en, zh_CN}, a request for zh_TW checks the chain [zh_TW, zh] and finds
        // nothing, then [en] gives the English text.
        I18NText res =
                findI18NText(FormUtils.parseLocaleLevel(locale));
        if (res != null)
        {
            return res.getText();
        }
        res =
                findI18NText(FormUtils.parseLocaleLevel(FormUtils
                        .parseLocale(null)));
        return res == null ? null : res.getText();
    }

    private I18NText findI18NText(List list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (texts.containsKey(list.get(i)))
            {
                return texts.get(list.get(i));
            }
        }
        return null;
    }

    @Override
    public Object clone()
    {
        try
        {
            I18NTexts cloneObj = (I18NTexts)super.clone();
            cloneObj.texts = new HashMap<Locale, I18NText>();
            Iterator<I18NText> iIt = texts.values().iterator();
            while (iIt.hasNext())
            {
                // Each text is cloned and filed under the clone's locale.
                I18NText text = (I18NText)iIt.next().clone();
                cloneObj.texts.put(text.getLocale(), text);
            }
            return cloneObj;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
