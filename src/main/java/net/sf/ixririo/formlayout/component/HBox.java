/*
 * A block that lines up HBoxColumn entries with a single gap, which is 0 when built. The columns
 * sit in a ModifiabilityList bound to the block's Modifiability, and both setters run
 * checkModifiable first. clone(modifi) copies the gap and clones each column with modifi into a
 * new list.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class HBox extends Block {

	private static final long serialVersionUID = 3310744043112695820L;

	private short gap;

	private ModifiabilityList<HBoxColumn> columns;

	public HBox() {

		this(null);
	}

	public HBox(Modifiability mod) {
		super(mod);
		this.gap = 0;
		this.columns = new ModifiabilityList<HBoxColumn>(mod, 1);
	}

	public short getGap() {
		return gap;
	}

	public void setGap(short gap) {
		this.checkModifiable();
		this.gap = gap;
	}

	public List<HBoxColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<HBoxColumn> columns) {
		this.checkModifiable();
		// Stores a new ModifiabilityList over the given columns under the current Modifiability.
		this.columns = new ModifiabilityList<HBoxColumn>(getModifiability(), columns);
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		HBox cloneObj = (HBox) super.clone(modifi);
		cloneObj.gap = gap;

		Iterator it = this.columns.iterator();
		List bs = new ArrayList(columns.size());
		while (it.hasNext()) {
			HBoxColumn b = (HBoxColumn) it.next();
			bs.add(b.clone(modifi));
		}
		cloneObj.columns = new ModifiabilityList(modifi, bs);
		return cloneObj;
	}

}
