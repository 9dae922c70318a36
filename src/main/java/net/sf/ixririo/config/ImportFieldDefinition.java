/*
 * Holds one import-field entry: the name of the form to import from, a list of field names, and
 * whether that list names the fields to include or the ones to exclude. The override flags are
 * kept as strings. FormFactory stores null for any flag that is absent, so null means the imported
 * field's own value is kept. Cloning gives the copy its own fields array, while the flag strings
 * are shared, which is harmless because strings are immutable.
 */
package net.sf.ixririo.config;

/**
 * 导入字段定义，按表单导入字段并进行字段覆盖。
 */
public class ImportFieldDefinition implements Cloneable {

	/**
	 * 被导入表单名称
	 */
	private String form;

	/**
	 * true包含以下字段,false:除以下字段
	 */
	private boolean include = false;

	/**
	 * 被导入的字段字段
	 */
	private String[] fields = new String[0];

	/**
	 * OVERRIDE-只读标志
	 */
	private String isReadOnly;

	/**
	 * OVERRIDE-必填标志
	 */
	private String isRequired;

	/**
	 * OVERRIDE-保留字段
	 */
	private String isReserved;

	/**
	 * OVERRIDE-关键字段
	 */
	private String isKey;

	/**
	 * OVERRIDE-默认录入标记
	 */
	private String isInsertable;

	/**
	 * OVERRIDE-默认值标记
	 */
	private String isDefault;

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public boolean isInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public String getReadonly() {
		return isReadOnly;
	}

	public void setReadonly(String readOnly) {
		isReadOnly = readOnly;
	}

	public String getRequired() {
		return isRequired;
	}

	public void setRequired(String required) {
		isRequired = required;
	}

	public String getReserved() {
		return isReserved;
	}

	public void setReserved(String reserved) {
		isReserved = reserved;
	}

	public String getKey() {
		return isKey;
	}

	public void setKey(String key) {
		isKey = key;
	}

	public String getDefault() {
		return isDefault;
	}

	public void setDefault(String defaul) {
		isDefault = defaul;
	}

	public String getInsertable() {
		return isInsertable;
	}

	public void setInsertable(String insertable) {
		isInsertable = insertable;
	}

	/**
	 * Returns the stored array itself, so changes made through it reach this object.
	 */
	public String[] getFields() {
		return fields;
	}

	public void setFields(String[] fields) {
		// Stores the given array without copying it. A null array would make clone fail when it
		// reads the array length.
		this.fields = fields;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	protected Object clone() {
		try {
			// super.clone already copies every field, so the assignments below change nothing.
			// Only the new fields array makes the copy independent: changing an element of the
			// clone's array leaves the original untouched.
			ImportFieldDefinition cloneObj = (ImportFieldDefinition) super.clone();
			cloneObj.include = this.include;
			cloneObj.isReadOnly = this.isReadOnly;
			cloneObj.isRequired = this.isRequired;
			cloneObj.isReserved = this.isReserved;
			cloneObj.isKey = this.isKey;
			cloneObj.isDefault = this.isDefault;
			cloneObj.isInsertable = this.isInsertable;
			cloneObj.fields = new String[this.fields.length];
			System.arraycopy(this.fields, 0, cloneObj.fields, 0, this.fields.length);
			return cloneObj;
		}
		catch (CloneNotSupportedException e) { // should not happen
			throw new IllegalStateException(e); // don't declare it
		}
	}
}
