/*
 * Plain holder for two SQL strings, a check query and an export query, with getters and setters
 * and no logic of its own.
 */
package com.quaralia.check.db.record;

public class SqlexportModel {
	private String checksql;
	private String exportsql;

	public String getChecksql() {
		return checksql;
	}

	public void setChecksql(String checksql) {
		this.checksql = checksql;
	}

	public String getExportsql() {
		return exportsql;
	}

	public void setExportsql(String exportsql) {
		this.exportsql = exportsql;
	}

}
