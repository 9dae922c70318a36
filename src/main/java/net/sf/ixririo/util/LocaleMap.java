/*
 * Holds one value per Locale and picks one for a requested locale by trying, in order, the
 * fallback levels FormUtils.parseLocaleLevel lists for it.
 */
package net.sf.ixririo.util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 国际化文本键值对。
 */
public class LocaleMap<T> extends HashMap<Locale, T> {

    /**
     * 获取指定语言环境的i18n文本。
     * <p>如果locale为null则按英语查找，找不到时回退到默认语言环境，如果无则返回null。</p>
     *
     * @param locale 语言环境
     * @return 某个语言环境的i18n文本
     */
    public T getValue(Locale locale) {
        if (size() == 0) return null;
        if (locale == null) locale = Locale.ENGLISH;

        // With a single entry its value is returned whatever the locale is, and level matching is
        // skipped.
        if (size() == 1) {
            return get(keySet().iterator().next());
        }
        T res = findI18NText(FormUtils.parseLocaleLevel(locale));
        if (res != null) return res;
        return findI18NText(FormUtils.parseLocaleLevel(FormUtils
                .parseLocale(null)));
    }

    /**
     * Returns the value of the first list entry present as a key, so list order sets priority;
     * null when none match.
     */
    private T findI18NText(List list) {
        for (int i = 0; i < list.size(); i++) {
            if (containsKey(list.get(i))) {
                return get((Locale) list.get(i));
            }
        }
        return null;
    }

}
