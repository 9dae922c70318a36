package net.sf.ixririo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ixririo.config.ConfigurationProvider;
import net.sf.ixririo.data.DataFormat;
import net.sf.ixririo.data.DataMocker;
import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.MockerProvider;
import net.sf.ixririo.data.ResultData;
import net.sf.ixririo.data.SourceType;
import net.sf.ixririo.data.impl.DataFormatContextImpl;
import net.sf.ixririo.data.impl.DataMockContextImpl;
import net.sf.ixririo.data.impl.SourceParseContextImpl;
import net.sf.ixririo.expression.fun.FunctionProvider;
import net.sf.ixririo.form.XMLForm;
import net.sf.ixririo.impl.DefaultBaseTypeProvider;
import net.sf.ixririo.impl.DefaultConfigurationProvider;
import net.sf.ixririo.impl.DefaultMockerProvider;
import net.sf.ixririo.type.BaseTypeProvider;
import net.sf.ixririo.util.Modifiability;

/**
 * Entry point of the library: builds runtime forms from the definitions of the configuration
 * provider, and parses, formats and mocks data against them.
 * 
 * Forms are built once per name and locale, frozen and cached; every caller gets the same
 * unmodifiable instance (XMLForm.clone() gives a copy that can be changed).
 */
public class XMLFormPastport {

	private ConfigurationProvider _configurationProvider = new DefaultConfigurationProvider();

	private BaseTypeProvider _baseTypeProvider = new DefaultBaseTypeProvider();

	private FunctionProvider _functionProvider;

	private MockerProvider _mockerProvider = new DefaultMockerProvider();

	private boolean _cacheable = true;

	/**
	 * Built forms keyed by "name:locale", e.g. "order:en".
	 */
	private Map<String, XMLForm> _cachedForms = new ConcurrentHashMap<String, XMLForm>();

	/**
	 * One instance is shared by every object of one built form; clearing the flag freezes them
	 * all.
	 */
	private static class InnerModifiability implements Modifiability {

		boolean modifiable = true;

		public boolean isModifiable() {
			return modifiable;
		}
	}

	public ConfigurationProvider getConfigurationProvider() {
		return _configurationProvider;
	}

	public void setConfigurationProvider(ConfigurationProvider configurationProvider) {
		_configurationProvider = configurationProvider;
	}

	public BaseTypeProvider getBaseTypeProvider() {
		return _baseTypeProvider;
	}

	public void setBaseTypeProvider(BaseTypeProvider baseTypeProvider) {
		_baseTypeProvider = baseTypeProvider;
	}

	public FunctionProvider getFunctionProvider() {
		return _functionProvider;
	}

	public void setFunctionProvider(FunctionProvider functionProvider) {
		_functionProvider = functionProvider;
	}

	public MockerProvider getMockerProvider() {
		return _mockerProvider;
	}

	public void setMockerProvider(MockerProvider mockerProvider) {
		_mockerProvider = mockerProvider;
	}

	public boolean isCacheable() {
		return _cacheable;
	}

	/**
	 * Turning caching off drops every cached form.
	 */
	public void setCacheable(boolean cacheable) {
		_cacheable = cacheable;
		if (!cacheable) {
			_cachedForms.clear();
		}
	}

	/**
	 * The form and every form reachable through its subforms, with texts for the locale.
	 * 
	 * @throws XMLFormException s.form.definition for an unknown form, s.type.unknown for an
	 *             unknown type, s.type.attribute.invalid for invalid facets
	 */
	public XMLForm getXMLForm(LocaleContext localeContext, String formName) {
		String cacheKey = formName + ":" + localeContext.getLocale();
		XMLForm xmlform = _cachedForms.get(cacheKey);
		if (xmlform != null) {
			return xmlform;
		}
		InnerModifiability innerModifiability = new InnerModifiability();
		xmlform = new XMLFormBuilder(localeContext, innerModifiability, _configurationProvider,
				_baseTypeProvider, _functionProvider).build(formName);
		innerModifiability.modifiable = false;
		if (_cacheable) {
			// Of two concurrent builds, the first one cached is handed out.
			XMLForm cached = _cachedForms.putIfAbsent(cacheKey, xmlform);
			if (cached != null) {
				return cached;
			}
		}
		return xmlform;
	}

	/**
	 * Parses the source against the named form; a null formName is for the formless sources. A
	 * ResultData without a form gets this one.
	 */
	public <T> T parse(LocaleContext localeContext, String formName, DataSource<T> source)
			throws DataSourceException {
		return parse(localeContext, formName, source, SourceType.FORM);
	}

	/**
	 * As {@link #parse(LocaleContext, String, DataSource)}; SourceType.QUERY skips the facet checks,
	 * so query criteria may be partial.
	 */
	public <T> T parse(LocaleContext localeContext, String formName, DataSource<T> source,
			SourceType sourceType) throws DataSourceException {
		SourceParseContextImpl ctx = new SourceParseContextImpl();
		ctx.setLocaleContext(localeContext);
		ctx.setForm(formName == null ? null : getXMLForm(localeContext, formName));
		ctx.setBaseTypeProvider(_baseTypeProvider);
		ctx.setFunctionProvider(_functionProvider);
		ctx.setSourceType(sourceType);
		T result = source.parse(ctx);
		// Result sources leave the form unset; the formats need it to write the body.
		if (result instanceof ResultData && ((ResultData) result).getForm() == null) {
			((ResultData) result).setForm(ctx.getForm());
		}
		return result;
	}

	public <T> T format(LocaleContext localeContext, DataFormat<T> format) {
		return format.format(new DataFormatContextImpl(localeContext, _baseTypeProvider, _functionProvider));
	}

	public <T> T mock(LocaleContext localeContext, String formName, DataMocker<T> mocker) {
		return mocker.mock(new DataMockContextImpl(localeContext, getXMLForm(localeContext, formName),
				_mockerProvider));
	}
}
