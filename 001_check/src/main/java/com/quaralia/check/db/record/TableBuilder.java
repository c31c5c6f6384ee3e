/*
 * Builds column-type metadata for a list of CheckTable entries. For each table it runs the
 * dialect's query on one shared connection, reads the result-set metadata and records a Java class
 * for every column. A table is put into TableMapping, and its model class is linked to the data
 * source config, only after its columns are built. The connection goes back through the config in
 * the finally block.
 */
package com.quaralia.check.db.record;

import com.quaralia.check.db.CheckDataSourceConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

public class TableBuilder {
	/**
	 * Turns the class name reported by the driver into a Java class; a null result sends the
	 * column to the JDBC type-code fallback in doBuild.
	 */
	private JavaType javaType = new JavaType();

	/**
	 * 数据库的映射
	 * 
	 * @param dataSourceConfig
	 */
	public void build(List<CheckTable> tableList,CheckDataSourceConfig dataSourceConfig) {
		
		CheckTable table = null;
		Connection connection = null; 
		try {
			// One connection serves every table; a table whose metadata query fails is printed and
			// left unregistered, and the later tables are still registered.
			connection = dataSourceConfig.getDataSource().getConnection();
			for(CheckTable checkTable : tableList)
			{
				table=checkTable;
				try {
					doBuild(table, connection,dataSourceConfig);
				} catch (SQLException e) {
					e.printStackTrace();
					continue;
				}
				TableMapping.me().putTable(table);
				DbKit.addModelToConfigMapping(table.getModelClass(), dataSourceConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dataSourceConfig.close(connection);
		}
	}

	/**
	 * 构建表
	 *
	 * @param checkTable
	 * @param connection
	 * @param dataSourceConfig
	 * @throws SQLException 
	 */
	private void doBuild(CheckTable checkTable,Connection connection,CheckDataSourceConfig dataSourceConfig) throws SQLException {
		// Tables without an explicit primary key take the dialect's default before the query runs.
		if (checkTable.getPrimaryKey() == null)
			checkTable.setPrimaryKey(dataSourceConfig.getCheckDialect().getDefaultPrimaryKey());

		String sql = dataSourceConfig.getCheckDialect().forTableBuilderDoBuild(checkTable.getName());
		// Backticks are removed from the generated SQL, so identifiers quoted that way reach the
		// database unquoted.
		sql=sql.replace("`", "");
		try (Statement stm = connection.createStatement(); ResultSet rs = stm.executeQuery(sql)) {
			ResultSetMetaData rsmd = rs.getMetaData();

			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				String colName = rsmd.getColumnName(i);
				String colClassName = rsmd.getColumnClassName(i);
				Class<?> clazz = javaType.getType(colClassName);
				if (clazz != null) {
					checkTable.setColumnType(colName, clazz);
					continue;
				}

				// Fallback by JDBC type code: binary kinds become byte[], character LOBs String,
				// TIMESTAMP and DATE their java.sql classes, OTHER Object, and every other code
				// String.
				int type = rsmd.getColumnType(i);
				if (type == Types.BINARY || type == Types.VARBINARY || type == Types.BLOB) 
					checkTable.setColumnType(colName, byte[].class);
				else if (type == Types.CLOB || type == Types.NCLOB)
					checkTable.setColumnType(colName, String.class);
				else if (type == Types.TIMESTAMP)
					checkTable.setColumnType(colName, java.sql.Timestamp.class);
				else if (type == Types.DATE)
					checkTable.setColumnType(colName, java.sql.Date.class);
				else if (type == Types.OTHER)
					checkTable.setColumnType(colName, Object.class);
				else
					checkTable.setColumnType(colName, String.class);
			}
		}

	}

}
