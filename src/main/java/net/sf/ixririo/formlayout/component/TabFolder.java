/*
 * A block holding an ordered list of TabItem entries in a ModifiabilityList tied to its
 * Modifiability. setItems runs checkModifiable and wraps the given list. clone(modifi) clones
 * every tab with modifi into a new list and keeps the tab order.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class TabFolder extends Block {

	private static final long serialVersionUID = 4431114792757096135L;

	private ModifiabilityList<TabItem> items;

	public TabFolder() {

		this(null);
	}

	public TabFolder(Modifiability mod) {
		super(mod);
		this.items = new ModifiabilityList<TabItem>(mod, 1);
	}

	public List<TabItem> getItems() {
		return items;
	}

	public void setItems(List<TabItem> items) {
		checkModifiable();
		this.items = new ModifiabilityList<TabItem>(getModifiability(), items);
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {
		TabFolder cloneObj = (TabFolder) super.clone(modifi);

		// Each tab is cloned with the same modifi, so the copy shares no TabItem with this folder.
		Iterator it = items.iterator();
		List bs = new ArrayList(items.size());
		while (it.hasNext()) {
			TabItem b = (TabItem) it.next();
			bs.add(b.clone(modifi));
		}
		cloneObj.items = new ModifiabilityList(modifi, bs);

		return cloneObj;
	}
}
