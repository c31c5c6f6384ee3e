/*
 * Plain bean that describes one table field: its id, name, type, length, not-null flag, display
 * type, owning table id and fieldJd, with getters and setters only.
 */
package com.quaralia.check.model;

public class CheckTableStruct {
	private Integer fieldId;

	private String fieldName;

	private String fieldType;

	private Integer fieldLength;

	/**
	 * A primitive that defaults to false, so an instance whose flag was never set reads as
	 * not-not-null.
	 */
	private boolean notNull;

	private String fielddisplaytype;

	private Integer tableId;

	private Integer fieldJd;

	/**
	 * Accessor names lower-case the word after the prefix (getFieldid, not getFieldId), so bean
	 * property names are fieldid, fieldname and so on.
	 */
	public Integer getFieldid() {
		return this.fieldId;
	}

	public void setFieldid(Integer fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldname() {
		return this.fieldName;
	}

	public void setFieldname(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldtype() {
		return this.fieldType;
	}

	public void setFieldtype(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * The Integer values stay null until set, so unboxing an unset length throws
	 * NullPointerException.
	 */
	public Integer getFieldlength() {
		return this.fieldLength;
	}

	public void setFieldlength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}

	public boolean getNotnull() {
		return this.notNull;
	}

	public void setNotnull(boolean notNull) {
		this.notNull = notNull;
	}

	public String getFielddisplaytype() {
		return this.fielddisplaytype;
	}

	public void setFielddisplaytype(String fielddisplaytype) {
		this.fielddisplaytype = fielddisplaytype;
	}

	public Integer getTableid() {
		return this.tableId;
	}

	public void setTableid(Integer tableId) {
		this.tableId = tableId;
	}

	public Integer getFieldjd() {
		return this.fieldJd;
	}

	public void setFieldjd(Integer fieldJd) {
		this.fieldJd = fieldJd;
	}

}
