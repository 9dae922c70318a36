/*
 * A Cell with no fields of its own; clone(modifi) relies wholly on Cell's copy, and clone() passes
 * a null Modifiability.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class SpacerCell extends Cell {

	private static final long serialVersionUID = 8110929640852807809L;

	public SpacerCell() {
		this(null);
	}

	public SpacerCell(Modifiability mod) {
		super(mod);
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		SpacerCell cloneObj = (SpacerCell) super.clone(modifi);
		return cloneObj;
	}

}
