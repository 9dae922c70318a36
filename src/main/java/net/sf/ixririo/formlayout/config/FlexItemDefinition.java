/*
 * Settings for one item inside a flex box: grow, shrink, order, basis, align, a hidden condition
 * and the nested block. clone() copies every field and replaces the block with its clone, so the
 * block must be set first.
 */
package net.sf.ixririo.formlayout.config;

/**
 * 弹性盒中项目的定义
 */

public class FlexItemDefinition implements Cloneable{
	/**
	 * grow 0, shrink 1 and order 0 match the CSS flex item defaults. An item with nothing set does
	 * not grow, shrinks in proportion with its siblings and keeps its source order.
	 */
	private short grow = 0;
	private short shrink = 1;
	private short order = 0;
	private String basis;
	private String align;
	private String hidden;
	private BlockDefinition block;
	
	private boolean mod = true; //是否可以编辑对象内部数据
	
	
	public short getGrow() {
		return grow;
	}
	public void setGrow(short grow) {
		this.grow = grow;
	}
	public short getShrink() {
		return shrink;
	}
	public void setShrink(short shrink) {
		this.shrink = shrink;
	}
	public short getOrder() {
		return order;
	}
	public void setOrder(short order) {
		this.order = order;
	}
	public String getBasis() {
		return basis;
	}
	public void setBasis(String basis) {
		this.basis = basis;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public boolean isMod() {
		return mod;
	}
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	public BlockDefinition getBlock() {
		return block;
	}
	public void setBlock(BlockDefinition block) {
		this.block = block;
	}
	
	@Override
	public Object clone(){
		try{
			FlexItemDefinition cloneObj = (FlexItemDefinition)super.clone();
			cloneObj.grow = this.grow;
			cloneObj.shrink = this.shrink;
			cloneObj.order = this.order;
			cloneObj.basis = this.basis;
			cloneObj.align = this.align;
			cloneObj.hidden = this.hidden;
			cloneObj.block = (BlockDefinition)this.block.clone();
			cloneObj.mod = this.mod;
			return cloneObj;
		}catch(CloneNotSupportedException e){
			throw new IllegalStateException(e);
		}
		
	}
	/**
	 * Package-private, so only classes in this config package can change the flag, while isMod()
	 * is public.
	 */
	void setMod(boolean m){
		this.mod = m;
	}
}
