/*
 * Checks client-requested versions against a fixed set of accepted versions and against a required
 * minimum. Each form definition records its required minimum version in its metas under
 * META_MINVERSION, and setMinVersion only ever raises that value. Checking a request against an
 * XMLForm first takes the highest minimum across its forms, then applies the plain version check.
 */
package net.sf.ixririo.data.impl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.ixririo.XMLFormException;
import net.sf.ixririo.config.FormDefinition;
import net.sf.ixririo.form.Form;
import net.sf.ixririo.form.XMLForm;

/**
 * 版本处理工具.
 * 
 *
 */
public class VersionHelper {
   
    /**
     * Only these exact strings pass the first check in checkRequestVersion.
     */
    private static Set<String> VERSIONS = new HashSet<String>() {
        {
            add("1.0");
            add("2.0");
        }
    };


    /**
     * 检查客户端传递过来的版本是否是一个可以接受的版本.
     * @param minimumVersion 最小版本
     * @param requestVersion 客户端传递过来的版本
     */
    public static void checkRequestVersion(String minimumVersion, String requestVersion) {
        if(!VERSIONS.contains(requestVersion)) {
            throw new XMLFormException("c.form.version", "Invalid version");
        }
        // Plain string order is used, so "2.0" against a request of "1.0" gives a positive result
        // and is rejected.
        if(minimumVersion.compareTo(requestVersion) > 0) {
            throw new XMLFormException("c.form.version", "The minimum version required is " + minimumVersion);
        }
    }


    /**
     * On equal versions the second argument is returned.
     */
    public static String maxVersion(String version1, String version2) {
        return compareVersion(version1, version2) > 0 ? version1 : version2;
    }


    public static String minVersion(String version1, String version2) {
        return compareVersion(version1, version2) < 0 ? version1 : version2;
    }
    
    //默认认为所有的版本都是类似 “3.0” 这种标准的版本格式.
    public static int compareVersion(String version1, String version2) {
        return version1.compareTo(version2);
    }
  
    

    /**
     * 此方法会自己寻找最小的版本。
     * @param def
     * @param minVersion
     */
    public static void setMinVersion(FormDefinition def, String minVersion) {
        Map<String, String> meta = def.getMetas();
        String old = meta.get(META_MINVERSION);
        if(old == null) {
            meta.put(META_MINVERSION, minVersion);
        }
        else {
            // Keeps the higher value: an old "1.0" and a new "2.0" store "2.0", while an old "2.0"
            // stays.
            if(VersionHelper.compareVersion(old, minVersion) < 0) {
                meta.put(META_MINVERSION, minVersion);
            }
        }
    }


    public static void checkRequestVersion(XMLForm xmlform, String requestVersion) {
        // The request version is the starting value, so this throws only when some form needs a
        // higher version: request "1.0" with a form needing "2.0" gives "2.0" and fails.
        String formVersion = getFormMinVersion(xmlform, requestVersion);
        checkRequestVersion(formVersion, requestVersion);
    }


    /**
     * Folds maxVersion over the forms that carry the meta; with no forms or no metas the default
     * comes back unchanged.
     */
    public static String getFormMinVersion(XMLForm xmlform, String defaultVersion) {
        if(xmlform == null) return defaultVersion;
        Iterator<Form> it = xmlform.getForms().values().iterator();
        while(it.hasNext()) {
            Form form = it.next();
            String ver = form.getMetas().get(META_MINVERSION);
            if(ver == null) continue;
            defaultVersion = maxVersion(ver, defaultVersion);
        }
        return defaultVersion;
    }
    
    
    public static final String META_MINVERSION = "xmlform.minversion";

}
