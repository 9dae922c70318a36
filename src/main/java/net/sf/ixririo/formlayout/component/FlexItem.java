/*
 * One entry of a Flex: grow, shrink and order as shorts, starting at 0, 1 and 0, plus basis, align
 * and hidden strings and the Block it places. It keeps its own Modifiability and guards each
 * setter through the static Block.checkModifiable(mod). clone(modifi) copies the values, clones
 * the block and replaces the Modifiability with modifi.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class FlexItem implements Cloneable, Serializable {

	private static final long serialVersionUID = -776451064884791609L;

	private short grow;

	private short shrink;

	private short order;

	private String basis;

	private String align;

	private String hidden;

	private Block block;

	/**
	 * Held here because FlexItem is not a Block; it is null when the item is built with the
	 * no-argument constructor.
	 */
	private Modifiability mod;

	public FlexItem() {

		this(null);
	}

	public FlexItem(Modifiability mod) {
		this.grow = 0;
		this.shrink = 1;
		this.order = 0;
		this.mod = mod;
	}

	public short getGrow() {
		return grow;
	}

	public void setGrow(short grow) {
		Block.checkModifiable(mod);
		this.grow = grow;
	}

	public short getShrink() {
		return shrink;
	}

	public void setShrink(short shrink) {
		Block.checkModifiable(mod);
		this.shrink = shrink;
	}

	public short getOrder() {
		return order;
	}

	public void setOrder(short order) {
		Block.checkModifiable(mod);
		this.order = order;
	}

	public String getBasis() {
		return basis;
	}

	public void setBasis(String basis) {
		Block.checkModifiable(mod);
		this.basis = basis;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		Block.checkModifiable(mod);
		this.align = align;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		Block.checkModifiable(mod);
		this.hidden = hidden;
	}

	public Block getBlock() {
		return block;
	}

	public void setBlock(Block block) {
		Block.checkModifiable(mod);
		this.block = block;
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	public Object clone(Modifiability modifi) {

		try {
			FlexItem cloneObj = (FlexItem) super.clone();
			cloneObj.grow = grow;
			cloneObj.shrink = shrink;
			cloneObj.order = order;
			cloneObj.basis = basis;
			cloneObj.align = align;
			cloneObj.hidden = hidden;
			// The nested block is cloned with the same modifi; a null block stays null.
			cloneObj.block = block == null ? null : (Block) block.clone(modifi);
			cloneObj.mod = modifi;
			return cloneObj;
		} catch (CloneNotSupportedException e) {

			// Cannot happen, since the class implements Cloneable; it is wrapped as unchecked so
			// callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
