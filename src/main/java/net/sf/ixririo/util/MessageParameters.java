package net.sf.ixririo.util;

/**
 * Supplies the values for the ${name} placeholders that MessageUtil.formatMessage replaces.
 */
public interface MessageParameters {

    /**
     * 获取参数值,会以toString()方法返回对应参数的值
     *
     * @param key key
     * @return 相对于key的值
     */
    String getParameter(String key);


}
