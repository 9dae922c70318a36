/*
 * A block with up to five regions (north, south, center, west and east), each optional and null
 * until set. Every setter runs checkModifiable before it stores the region. clone(modifi) copies
 * only the regions that are present and gives each copy the same Modifiability.
 */
package net.sf.ixririo.formlayout.component;

import net.sf.ixririo.util.Modifiability;

public class Border extends Block {

	private static final long serialVersionUID = -1557733658398290447L;

	private BorderRegion north;

	private BorderRegion south;

	private BorderRegion center;

	private BorderRegion west;

	private BorderRegion east;

	public Border() {

		this(null);
	}

	public Border(Modifiability mod) {
		super(mod);
	}

	public BorderRegion getNorth() {
		return north;
	}

	public void setNorth(BorderRegion north) {
		checkModifiable();
		this.north = north;
	}

	public BorderRegion getSouth() {
		return south;
	}

	public void setSouth(BorderRegion south) {
		checkModifiable();
		this.south = south;
	}

	public BorderRegion getCenter() {
		return center;
	}

	public void setCenter(BorderRegion center) {
		checkModifiable();
		this.center = center;
	}

	public BorderRegion getWest() {
		return west;
	}

	public void setWest(BorderRegion west) {
		checkModifiable();
		this.west = west;
	}

	public BorderRegion getEast() {
		return east;
	}

	public void setEast(BorderRegion east) {
		checkModifiable();
		this.east = east;
	}

	@Override
	public Object clone() {

		// clone() is clone(null), so the copy and its regions carry no Modifiability.
		return clone(null);
	}

	@Override
	public Object clone(Modifiability modifi) {

		Border cloneObj = (Border) super.clone(modifi);
		// Absent regions are skipped, so only regions that exist are cloned, each with the same
		// modifi.
		if (north != null)
			cloneObj.north = (BorderRegion) north.clone(modifi);
		if (south != null)
			cloneObj.south = (BorderRegion) south.clone(modifi);
		if (center != null)
			cloneObj.center = (BorderRegion) center.clone(modifi);
		if (west != null)
			cloneObj.west = (BorderRegion) west.clone(modifi);
		if (east != null)
			cloneObj.east = (BorderRegion) east.clone(modifi);
		return cloneObj;
	}
}
