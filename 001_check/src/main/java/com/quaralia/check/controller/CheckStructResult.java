/*
 * Carries one row of a table-structure comparison: for a single field, its type, length and JD
 * value on the sql side and on the mis side, plus three booleans supplied by the caller, one for
 * each of those attributes. It is a plain holder, filled through the constructor and read through
 * getters.
 */
package com.quaralia.check.controller;

class CheckStructResult {
	/**
	 * tableName and misTableName hold the sql-side and mis-side table names, which are kept
	 * separately and can differ.
	 */
	private String tableName;
	private String misTableName;
	private String fieldName;
	private String sqlFieldType;
	private String misFieldType;
	private String sqlFieldLength;
	private String misFieldLength;
	private String sqlJD;
	private String misJD;
	/**
	 * The three flags follow the same order as the compared pairs: type, length, JD.
	 */
	private boolean typeFlag;
	private boolean lengthFlag;
	private boolean jDFlag;

	/**
	 * Arguments are positional: each attribute is given sql value first and mis value second, then
	 * the flags in type, length, JD order; all ten text values are Strings, so swapping two of
	 * them still compiles.
	 */
	public CheckStructResult(String tableName, String misTableName, String fieldName, String sqlFieldType,
			String misFieldType, String sqlFieldLength, String misFieldLength, String sqlJD, String misJD,
			boolean typeFlag, boolean lengthFlag, boolean jDFlag) {
		super();
		this.tableName = tableName;
		this.misTableName = misTableName;
		this.fieldName = fieldName;
		this.sqlFieldType = sqlFieldType;
		this.misFieldType = misFieldType;
		this.sqlFieldLength = sqlFieldLength;
		this.misFieldLength = misFieldLength;
		this.sqlJD = sqlJD;
		this.misJD = misJD;
		this.typeFlag = typeFlag;
		this.lengthFlag = lengthFlag;
		this.jDFlag = jDFlag;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getMisTableName() {
		return misTableName;
	}

	public void setMisTableName(String misTableName) {
		this.misTableName = misTableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getSqlFieldType() {
		return sqlFieldType;
	}

	/**
	 * This setter is spelled with a lowercase f, so name-based lookups that pair it with
	 * getSqlFieldType will not find it; callers must use this exact name.
	 */
	public void setSqlfieldType(String sqlFieldType) {
		this.sqlFieldType = sqlFieldType;
	}

	public String getMisFieldType() {
		return misFieldType;
	}

	/**
	 * Like setSqlfieldType, this setter name differs in case from its getter getMisFieldType.
	 */
	public void setMisfieldType(String misFieldType) {
		this.misFieldType = misFieldType;
	}

	public String getSqlFieldLength() {
		return sqlFieldLength;
	}

	public void setSqlFieldLength(String sqlFieldLength) {
		this.sqlFieldLength = sqlFieldLength;
	}

	public String getMisFieldLength() {
		return misFieldLength;
	}

	public void setMisFieldLength(String misFieldLength) {
		this.misFieldLength = misFieldLength;
	}

	public String getSqlJD() {
		return sqlJD;
	}

	public void setSqlJD(String sqlJD) {
		this.sqlJD = sqlJD;
	}

	public String getMisJD() {
		return misJD;
	}

	public void setMisJD(String misJD) {
		this.misJD = misJD;
	}

	public boolean isTypeFlag() {
		return typeFlag;
	}

	public void setTypeFlag(boolean typeFlag) {
		this.typeFlag = typeFlag;
	}

	public boolean isLengthFlag() {
		return lengthFlag;
	}

	public void setLengthFlag(boolean lengthFlag) {
		this.lengthFlag = lengthFlag;
	}

	public boolean isJDFlag() {
		return jDFlag;
	}

	public void setJDFlag(boolean jDFlag) {
		this.jDFlag = jDFlag;
	}

}
