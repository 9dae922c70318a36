/*
 * Holds the ordered tab items of a tab folder; clone rebuilds the list with a clone of each item,
 * and each item clone in turn clones its label and block.
 */
package net.sf.ixririo.formlayout.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabFolderDefinition extends BlockDefinition{

	private List<TabItemDefinition> items;
	
	public TabFolderDefinition(){
		this.items = new ArrayList<TabItemDefinition>(1);
	}
	
	public List<TabItemDefinition> getItems() {
		// Returns the live list, so items added through it belong to this folder.
		return items;
	}

	public void setItems(List<TabItemDefinition> items) {
		this.items = items;
	}

	public Object clone(){
		TabFolderDefinition cloneObj = (TabFolderDefinition)super.clone();
		
		Iterator it = items.iterator();
		List clonedItems = new ArrayList(items.size());
		while(it.hasNext()){
			TabItemDefinition item = (TabItemDefinition)it.next();
			clonedItems.add(item.clone());
		}
		
		cloneObj.items = clonedItems;
		
		return cloneObj;
				
	}
	
}
