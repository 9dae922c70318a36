/*
 * A Cell that names the field it labels through the _for value, which is set only after
 * checkModifiable and carried over by clone(modifi) after Cell's own copy.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class LabelCell extends Cell {

	private static final long serialVersionUID = -2721399204138735155L;

	/**
	 * Named with a leading underscore because for is a Java keyword.
	 */
	private String _for;

	public LabelCell() {

		this(null);
	}

	public LabelCell(Modifiability mod) {
		super(mod);
	}

	public String getLabelFor() {
		return _for;
	}

	public void setLabelFor(String name) {
		checkModifiable();
		this._for = name;
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		LabelCell cloneObj = (LabelCell) super.clone(modifi);
		cloneObj._for = this._for;
		return cloneObj;
	}
}
