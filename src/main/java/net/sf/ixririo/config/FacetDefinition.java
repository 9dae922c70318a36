package net.sf.ixririo.config;

/**
 * A facet (see type.Facets for the names), e.g. "max-length" = "20".
 */
public class FacetDefinition implements Cloneable {
	private String name;

	private String value;

	public FacetDefinition() {
	}

	public FacetDefinition(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
