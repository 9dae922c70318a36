/*
 * A block that arranges Cell entries by a column count. When built, autolabel is on and both gaps
 * are 0; cols starts at 0 because the constructor never sets it. The cell list is a
 * ModifiabilityList under the block's Modifiability, and each setter runs checkModifiable first.
 * clone(modifi) copies the scalar settings and clones each cell with modifi into a new list.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class Grid extends Block {

	private static final long serialVersionUID = -7995933438143891112L;

	private int cols;

	private boolean autolabel;

	private short hgap;

	private short vgap;

	private ModifiabilityList<Cell> cells;

	public Grid() {

		this(null);
	}

	public Grid(Modifiability mod) {
		super(mod);
		this.autolabel = true;
		this.hgap = 0;
		this.vgap = 0;
		this.cells = new ModifiabilityList<Cell>(mod, 1);
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		checkModifiable();
		this.cols = cols;
	}

	public boolean isAutoLabel() {
		return this.autolabel;
	}

	public void setAutoLabel(boolean autolabel) {
		checkModifiable();
		this.autolabel = autolabel;
	}

	public short getHGap() {
		return hgap;
	}

	public void setHGap(short hgap) {
		checkModifiable();
		this.hgap = hgap;
	}

	public short getVGap() {
		return vgap;
	}

	public void setVGap(short vgap) {
		checkModifiable();
		this.vgap = vgap;
	}

	public List<Cell> getCells() {
		return cells;
	}

	public void setCells(List<Cell> cells) {
		checkModifiable();
		// The given cells are wrapped under the block's current Modifiability rather than kept as
		// given.
		this.cells = new ModifiabilityList<Cell>(getModifiability(), cells);
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		Grid cloneObj = (Grid) super.clone(modifi);
		// cols, autolabel and the gaps are primitives, so plain assignment gives the copy its own
		// values.
		cloneObj.cols = cols;
		cloneObj.autolabel = autolabel;
		cloneObj.hgap = hgap;
		cloneObj.vgap = vgap;

		Iterator it = cells.iterator();
		List cs = new ArrayList(cells.size());
		while (it.hasNext()) {
			Cell c = (Cell) it.next();
			cs.add(c.clone(modifi));
		}

		cloneObj.cells = new ModifiabilityList(modifi, cs);
		return cloneObj;
	}

}
