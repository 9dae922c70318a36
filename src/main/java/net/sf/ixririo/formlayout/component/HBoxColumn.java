/*
 * One HBox column: a hidden string and the Block it holds, guarded by its own Modifiability
 * through Block.checkModifiable. clone(modifi) clones the block and assigns modifi to the copy, so
 * the Modifiability a parent clone passes down reaches the nested block too.
 */
package net.sf.ixririo.formlayout.component;

import java.io.Serializable;

import net.sf.ixririo.util.Modifiability;

public class HBoxColumn implements Cloneable, Serializable {

	private static final long serialVersionUID = 8760679554076628002L;

	private String hidden;

	private Block block;

	private Modifiability mod;

	public HBoxColumn() {

		this(null);
	}

	public HBoxColumn(Modifiability mod) {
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
			HBoxColumn cloneObj = (HBoxColumn) super.clone();
			cloneObj.hidden = hidden;
			// A null block stays null in the copy; otherwise it is cloned with the same modifi.
			cloneObj.block = block == null ? null : (Block) block.clone(modifi);
			cloneObj.mod = modifi;
			return cloneObj;
		} catch (CloneNotSupportedException e) {

			throw new IllegalStateException(e);
		}
	}
}
