/*
 * Border layout definition with five optional regions (north, south, center, west, east), each a
 * BorderRegionDefinition. clone() starts from BlockDefinition's copy and replaces each region that
 * is set with its own clone. Each region clone in turn copies its style map and nested block, so
 * the whole region tree is duplicated. Regions that are null are left untouched.
 */
package net.sf.ixririo.formlayout.config;

public class BorderDefinition extends BlockDefinition {
	private BorderRegionDefinition north;
	private BorderRegionDefinition south;
	private BorderRegionDefinition center;
	private BorderRegionDefinition west;
	private BorderRegionDefinition east;


	public BorderRegionDefinition getNorth() {
		return north;
	}


	public void setNorth(BorderRegionDefinition north) {
		this.north = north;
	}


	public BorderRegionDefinition getSouth() {
		return south;
	}


	public void setSouth(BorderRegionDefinition south) {
		this.south = south;
	}


	public BorderRegionDefinition getCenter() {
		return center;
	}


	public void setCenter(BorderRegionDefinition center) {
		this.center = center;
	}


	public BorderRegionDefinition getWest() {
		return west;
	}


	public void setWest(BorderRegionDefinition west) {
		this.west = west;
	}


	public BorderRegionDefinition getEast() {
		return east;
	}


	public void setEast(BorderRegionDefinition east) {
		this.east = east;
	}


	@Override
	public Object clone(){
		BorderDefinition cloneObj = (BorderDefinition)super.clone(); 
		// Each region is checked on its own, so any subset of the five may be absent without
		// affecting how the others are copied.
		if(this.north != null){
			cloneObj.north = (BorderRegionDefinition)this.north.clone();
		}
		if(this.south != null){
			cloneObj.south = (BorderRegionDefinition)this.south.clone();
		}
		if(this.center != null){
			cloneObj.center = (BorderRegionDefinition)this.center.clone();
		}
		if(this.west != null){
			cloneObj.west = (BorderRegionDefinition)this.west.clone();
		}
		if(this.east != null){
			cloneObj.east = (BorderRegionDefinition)this.east.clone();
		}
		return cloneObj;
	}	
}
