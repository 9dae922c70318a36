/*
 * One Flow entry: a hidden string and the Block it places, with its own Modifiability that guards
 * both setters through Block.checkModifiable. clone(modifi) clones the block and gives the copy
 * modifi in place of the original's Modifiability.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class FlowItem implements Cloneable, Serializable {

	private static final long serialVersionUID = -8703075181143906410L;

	private String hidden;

	private Block block;

	private Modifiability mod;

	public FlowItem() {

		this(null);
	}

	public FlowItem(Modifiability mod) {
		this.mod = mod;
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
			FlowItem cloneObj = (FlowItem) super.clone();
			cloneObj.hidden = hidden;
			// A null block stays null; otherwise the block is cloned with the same modifi.
			cloneObj.block = block == null ? null : (Block) block.clone(modifi);
			cloneObj.mod = modifi;
			return cloneObj;
		} catch (CloneNotSupportedException e) {

			throw new IllegalStateException(e);
		}
	}
}
