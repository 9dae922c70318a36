/*
 * A block that wraps one nested Block under a form name, and FormLayout keys its panel map by that
 * name when cloning. Setters run checkModifiable first. clone(modifi) copies the name and clones
 * the nested block with modifi, leaving a null block as null.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class Panel extends Block {

	private static final long serialVersionUID = 5165940685480171904L;

	private String form;

	private Block block;

	public Panel() {

		this(null);
	}

	public Panel(Modifiability mod) {
		super(mod);
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		checkModifiable();
		this.form = form;
	}

	public Block getBlock() {
		return block;
	}

	public void setBlock(Block block) {
		checkModifiable();
		this.block = block;
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		Panel cloneObj = (Panel) super.clone(modifi);
		cloneObj.form = form;
		cloneObj.block = block == null ? null : (Block) block.clone(modifi);
		return cloneObj;
	}

}
