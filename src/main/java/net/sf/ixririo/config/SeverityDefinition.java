package net.sf.ixririo.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds a severity expression together with its levels, keyed by name. The expression string is
 * shared by a clone, while the level map is rebuilt.
 */
public class SeverityDefinition implements Cloneable {
	/**
	 * 级别表达式
	 */
	private String exp;

	/**
	 * 级别项
	 */
	private Map<String, SeverityLevelDefinition> levels = new HashMap<String, SeverityLevelDefinition>();

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public Map<String, SeverityLevelDefinition> getLevels() {
		return levels;
	}

	public void setLevels(Map<String, SeverityLevelDefinition> levels) {
		this.levels = levels;
	}
	

	

	public Object clone() {
		try {
			SeverityDefinition cloneObj = (SeverityDefinition) super.clone();
			cloneObj.exp = this.exp;
			// Builds a new map with room for the current number of levels, so adding or removing
			// levels in the clone leaves the original map untouched.
			cloneObj.levels = new HashMap<String, SeverityLevelDefinition>(this.levels.size());

			String key;
			for (Iterator lvIt = this.levels.keySet().iterator(); lvIt.hasNext();) {
				key = (String) lvIt.next();
				// Each level is cloned as well, so the two maps never share level objects. A null
				// level value would throw here.
				cloneObj.levels.put(key, (SeverityLevelDefinition) this.levels.get(key).clone());
			}
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
