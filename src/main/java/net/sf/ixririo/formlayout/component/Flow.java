/*
 * A block that places FlowItem entries with horizontal and vertical gaps, both starting at 0. The
 * items live in a ModifiabilityList bound to the block's Modifiability, and each setter runs
 * checkModifiable first. clone(modifi) copies the gaps and clones every item with modifi into a
 * new list.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class Flow extends Block {

	private static final long serialVersionUID = 5932110237697658415L;

	private short hgap;

	private short vgap;

	private ModifiabilityList<FlowItem> items;

	public Flow() {

		this(null);
	}

	public Flow(Modifiability mod) {
		super(mod);
		this.hgap = 0;
		this.vgap = 0;
		this.items = new ModifiabilityList<FlowItem>(mod, 1);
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

	public List<FlowItem> getItems() {
		return items;
	}

	public void setItems(List<FlowItem> items) {
		checkModifiable();
		// Wraps the given list under the block's current Modifiability instead of storing it
		// directly.
		this.items = new ModifiabilityList<FlowItem>(getModifiability(), items);
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		Flow cloneObj = (Flow) super.clone(modifi);
		cloneObj.hgap = hgap;
		cloneObj.vgap = vgap;

		// Items are cloned one by one in order, so the copy holds no FlowItem of this flow.
		Iterator it = items.iterator();
		List bs = new ArrayList(items.size());
		while (it.hasNext()) {
			FlowItem b = (FlowItem) it.next();
			bs.add(b.clone(modifi));
		}
		cloneObj.items = new ModifiabilityList(modifi, bs);
		return cloneObj;
	}
}
