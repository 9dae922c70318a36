package net.sf.ixririo.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The forms and types read from one source, each keyed by name.
 */
public class ConfigParseResult {
	private Map<String, FormDefinition> forms = new HashMap<String, FormDefinition>();

	private Map<String, TypeDefinition> types = new HashMap<String, TypeDefinition>();

	public Map<String, FormDefinition> getForms() {
		return forms;
	}

	public void setForms(Map forms) {
		this.forms = forms;
	}

	public Map<String, TypeDefinition> getTypes() {
		return types;
	}

	public void setTypes(Map types) {
		this.types = types;
	}
}
