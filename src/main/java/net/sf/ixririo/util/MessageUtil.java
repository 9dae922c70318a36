/*
 * Looks up message patterns in per-class XML bundles and fills them with MessageFormat arguments,
 * and also replaces ${name}-style placeholders with values from MessageParameters. Each Class gets
 * one XMLResourceBundle, built on first use and cached in _classes, so its files load once. The
 * fixed-argument getMessage overloads only wrap their arguments into an array for the main
 * overload.
 */
package net.sf.ixririo.util;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MessageUtil {

    /**
     * Cache from Class to its XMLResourceBundle, shared by all threads, so access goes through a
     * synchronized wrapper.
     */
    static Map _classes = Collections.synchronizedMap(new HashMap());

    private static String getResourceBundle(Locale local, Class clazz,
                                            String key) {
        XMLResourceBundle res = checkAndGetResource(local, clazz);
        return res.getString(local, key);
    }

    private static XMLResourceBundle checkAndGetResource(Locale local,
                                                         Class clazz) {
        if (!_classes.containsKey(clazz)) {
            // Locking the wrapper itself, the monitor synchronizedMap uses, makes the second check
            // and the put one atomic step, so a class never gets two bundles.
            synchronized (_classes) {
                if (!_classes.containsKey(clazz))
                    _classes.put(clazz, new XMLResourceBundle(clazz, "message"));
            }
        }
        return (XMLResourceBundle) _classes.get(clazz);
    }

    public static String getMessage(Locale local, Class clazz, String key) {
        return getMessage(local, clazz, key, new String[0]);
    }

    public static String getMessage(Locale local, Class clazz, String key,
                                    String arg0) {
        return getMessage(local, clazz, key, new String[]{arg0});
    }

    public static String getMessage(Locale local, Class clazz, String key,
                                    String arg0, String arg1) {
        return getMessage(local, clazz, key, new String[]{arg0, arg1});
    }

    public static String getMessage(Locale local, Class clazz, String key,
                                    String arg0, String arg1, String arg2) {
        return getMessage(local, clazz, key, new String[]{arg0, arg1, arg2});
    }

    /**
     * get Local Message String by Class
     *
     * @param local select Locale
     * @param clazz Message Class
     * @param key   message key String
     * @param args  parameter
     * @return local Message, or the key if no pattern is found
     */
    public static String getMessage(Locale local, Class clazz, String key,
                                    String[] args) {
        String pattern = getResourceBundle(local, clazz, key);
        if (pattern == null) return key;

        // MessageFormat fills {0}, {1} and so on from args; for example, pattern "File {0} has {1}
        // lines" with args a and 3 gives "File a has 3 lines".
        return MessageFormat.format(pattern, args);
    }

    private static String FORMAT_PREFIX = "${";
    private static String FORMAT_SUFFIX = "}";

    /**
     * format message, replacing ${name} placeholders
     *
     * @param text message template
     * @param map  params value
     * @return formatted message
     */
    public static String formatMessage(String text, MessageParameters map) {
        // Trace: "Hi ${name}!" with name mapped to Bob finds begin 3 and end 9, appends "Hi ",
        // looks up "name", appends Bob, resumes at 10, finds no further prefix, then appends "!"
        // to give "Hi Bob!".
        StringBuffer sb = new StringBuffer();
        int beginIdx = text.indexOf(FORMAT_PREFIX);
        int endIdx = text.indexOf(FORMAT_SUFFIX, beginIdx);
        int oldEnd = 0;
        while (beginIdx >= 0 && endIdx >= 0) {
            sb.append(text.substring(oldEnd, beginIdx));
            // The offsets 2 and 1 are the lengths of FORMAT_PREFIX and FORMAT_SUFFIX; changing
            // either constant requires changing them too.
            String key = text.substring(beginIdx + 2, endIdx);
            String value = map.getParameter(key);
            // A parameter with no value drops the whole placeholder from the output rather than
            // keeping it.
            if (value != null) sb.append(value);
            oldEnd = endIdx + 1;
            beginIdx = text.indexOf(FORMAT_PREFIX, endIdx + 1);
            endIdx = text.indexOf(FORMAT_SUFFIX, beginIdx);
        }
        // A prefix with no closing suffix ends the loop, so it and the rest of the text are copied
        // literally.
        sb.append(text.substring(oldEnd));
        return sb.toString();
    }

    public static String formatMessage(String text, MessageParameters map,
                                       String prefix, String suffix) {
        StringBuffer sb = new StringBuffer();
        int beginIdx = text.indexOf(prefix);
        // The suffix search starts at the prefix, so a suffix appearing earlier in the text is
        // ignored.
        int endIdx = text.indexOf(suffix, beginIdx);
        int oldEnd = 0;
        while (beginIdx >= 0 && endIdx >= 0) {
            sb.append(text.substring(oldEnd, beginIdx));
            String key = text.substring(beginIdx + prefix.length(), endIdx);
            String value = map.getParameter(key);
            if (value != null) sb.append(value);
            oldEnd = endIdx + suffix.length();
            beginIdx = text.indexOf(prefix, endIdx + suffix.length());
            endIdx = text.indexOf(suffix, beginIdx);
        }
        sb.append(text.substring(oldEnd));
        return sb.toString();
    }

}
