/*
 * One tab: a label and the Block shown under it, guarded by its own Modifiability through
 * Block.checkModifiable. clone(modifi) copies the label, clones the block and sets modifi on the
 * copy; clone() does the same with null.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class TabItem implements Cloneable, Serializable {

	private static final long serialVersionUID = -7084804260858087999L;

	private String label;

	private Block block;

	private Modifiability mod;

	public TabItem() {

		this(null);
	}

	public TabItem(Modifiability mod) {
		this.mod = mod;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		Block.checkModifiable(mod);
		this.label = label;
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
			TabItem cloneObj = (TabItem) super.clone();
			cloneObj.label = label;
			// A null block stays null; a present one is cloned with the same modifi.
			cloneObj.block = block == null ? null : (Block) block.clone(modifi);
			cloneObj.mod = modifi;
			return cloneObj;
		} catch (CloneNotSupportedException e) {

			throw new IllegalStateException(e);
		}
	}
}
