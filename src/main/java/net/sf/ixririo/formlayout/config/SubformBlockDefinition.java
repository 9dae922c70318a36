package net.sf.ixririo.formlayout.config;

/**
 * A subform shown as a block, by name only. The inherited clone copies it.
 */
public class SubformBlockDefinition extends BlockDefinition {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
