/*
 * Walks nested lists along a dotted path such as "rows.items.qty", passing each leaf property
 * value and its index trail to a visitor. The first segment names a list value in the context, and
 * each later segment is a bean property read from every element. iterateLevel recurses depth-first
 * and writes one index slot per level into one shared array.
 */
package net.sf.ixririo.expression.impl;

import java.util.ArrayList;
import java.util.List;

import net.sf.ixririo.expression.ExpressionContext;
import net.sf.ixririo.expression.ListValue;
import net.sf.ixririo.expression.Value;
import net.sf.ixririo.util.FormUtils;

public class AggregateIterator {

	
	@SuppressWarnings("unchecked")
	public static boolean it(ExpressionContext context , String name , AggregateVistor vistor){
		 
		if(name == null || name.length() == 0) {return false;}
		String[] parts = name.split("\\.");
		Value subData = context.getNamedValue(parts[0]);
		if(subData == null || !(subData instanceof ListValue)) {return false;}
		
		List data;
		if(subData.getValue() == null) {
			data = new ArrayList();
		}else {
			data = (List)subData.getValue();
		}
		
		// There is one slot per segment after the first, so a bare name such as "rows" gives zero
		// slots and returns false.
		long[] indexes = new long[parts.length -1];
		if(indexes.length == 0) {return false;}
		
		return iterateLevel(indexes , parts , 0 , data , vistor);
		
	}
	
	@SuppressWarnings("rawtypes")
	private static boolean iterateLevel(long[] indexes , String[] names , int level , List data , AggregateVistor vistor) {
		int nextLevel = level + 1;
		boolean call = indexes.length == nextLevel;
		int size = data.size();
		for(int i=0; i<size; i++) {
			indexes[level] = i;
			
			Object value = FormUtils.getBeanProperty(data.get(i), names[level + 1]);
			
			if(call) {
				// The same array is reused for every visit, so a visitor that keeps the indexes
				// must copy them.
				vistor.visit(indexes, value);
			}else {
				if(!(value instanceof List)) {
					return false;
				}
				if(!iterateLevel(indexes , names , nextLevel , (List)value , vistor)) {
					return false;
				}
			}
		}
		return true;
	}
}
