/*
 * A block that lays out FlexItem entries using four string settings: direction, wrap, justify and
 * align, which start at row, nowrap, flex-start and stretch. The item list is a ModifiabilityList
 * tied to the block's Modifiability, and every setter runs checkModifiable first. clone(modifi)
 * copies the settings and builds a new list of item clones, each carrying modifi.
 */
package net.sf.ixririo.formlayout.component;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ixririo.util.Modifiability;
import net.sf.ixririo.util.ModifiabilityList;

public class Flex extends Block {

	private static final long serialVersionUID = -8869318373074604541L;

	private String direction;

	private String wrap;

	private String justify;

	private String align;

	private ModifiabilityList<FlexItem> items;

	public Flex() {

		this(null);
	}

	public Flex(Modifiability mod) {
		super(mod);
		this.direction = "row";
		this.wrap = "nowrap";
		this.justify = "flex-start";
		this.align = "stretch";
		this.items = new ModifiabilityList<FlexItem>(mod, 1);
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		checkModifiable();
		this.direction = direction;
	}

	public String getWrap() {
		return wrap;
	}

	public void setWrap(String wrap) {
		checkModifiable();
		this.wrap = wrap;
	}

	public String getJustify() {
		return justify;
	}

	public void setJustify(String justify) {
		checkModifiable();
		this.justify = justify;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		checkModifiable();
		this.align = align;
	}

	public List<FlexItem> getItems() {
		return items;
	}

	public void setItems(List<FlexItem> items) {
		checkModifiable();
		// The given list is wrapped in a new ModifiabilityList under getModifiability() rather
		// than stored as it is.
		this.items = new ModifiabilityList<FlexItem>(getModifiability(), items);
	}

	@Override
	public Object clone() {

		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		Flex cloneObj = (Flex) super.clone(modifi);
		cloneObj.direction = direction;
		cloneObj.wrap = wrap;
		cloneObj.justify = justify;
		cloneObj.align = align;

		// Each item is cloned with modifi and the copies are gathered in the same order, so the
		// clone shares no FlexItem with this block.
		Iterator it = items.iterator();
		List bs = new ArrayList(items.size());
		while (it.hasNext()) {
			FlexItem b = (FlexItem) it.next();
			bs.add(b.clone(modifi));
		}
		cloneObj.items = new ModifiabilityList(modifi, bs);
		return cloneObj;
	}

}
