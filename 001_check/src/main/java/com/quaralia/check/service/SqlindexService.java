/*
 * Compares a database's live indexes with expected index definitions read from text files under
 * the deployed application, and can run the statements needed to bring a table in line.
 * checkSqlindex resolves and vets the folder. getAllSqlInfo then picks the file that matches the
 * current database name and passes its lines to getIndexInfo, which parses table blocks and calls
 * addCompareResult for each table. addCompareResult queries the table's live indexes, matches them
 * through hasIndex and records the statements to run. getAllWarningInfo separately classifies the
 * indexes of tables with at least 500 rows. The statements are kept per table in a static map, so
 * updateSqlindex can only act after some check has filled it.
 */
package com.quaralia.check.service;

import com.quaralia.check.db.record.CheckRecord;
import com.quaralia.check.db.record.Db;
import com.quaralia.check.model.IndexCompareInfo;
import com.quaralia.check.model.IndexInfo;
import com.quaralia.check.model.IndexWarningInfo;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 *  数据库索引检查的方法
 */
public class SqlindexService {
	
	/**
	 * Set to true by addCompareResult when any table ends with status 1 or 3, and reset at the
	 * start of each checkSqlindex call.
	 */
	private boolean ischecked=false;//是否有表的索引不符合要求
	
	/**
	 * Relative to the deploy path; both the folder lookup and the containment check are built on
	 * it.
	 */
	private static final String INDEXLIBPATH="check/index/";
	
	//[全部类型:[文件类型：索引list]]
	private Map<String,Map<String,List<IndexInfo>>> indexTypeList=new ConcurrentHashMap<String, Map<String,List<IndexInfo>>>();
	
	//key=目录名 value=[表名:比较结果]
	private Map<String, Map<String,IndexCompareInfo>> indexCompareList=new ConcurrentHashMap<String, Map<String,IndexCompareInfo>>();
	
	//key=表名 value=警告信息
	private Map<String, IndexWarningInfo> indexWarningList=new ConcurrentHashMap<String, IndexWarningInfo>();
	
	 /**
	  * Lower-cased database name; it chooses the index file name, the query dialect and the drop
	  * syntax.
	  */
	 private String dbName;
	 
	 /**
	  * Static, so it is shared by all instances: table name to the ordered statements from that
	  * table's latest compare. A later compare of the same table name, from any folder, replaces
	  * the earlier set.
	  */
	 private static Map<String,Set<String>> tableSqlMap=new ConcurrentHashMap<String, Set<String>>();
	
	 /**
	  * The table name is appended directly; rows are read by key_name and column_name, one row per
	  * indexed column.
	  */
	 public static final String MYSQLINDEXSQL="show index from ";
	 
	 /**
	  * Rows are read by index_name and index_keys, with the index's columns comma-separated in one
	  * value.
	  */
	 public static final String SQLINDEXSQL="EXEC sp_helpindex ";
	 
	 /**
	  * Ordering by column_position keeps composite column order in the insertion-ordered sets
	  * built from these rows.
	  */
	 public static final String ORAINDEXSQL="select index_name, column_name from user_ind_columns where table_name= upper(?) order by column_position";
	 
	 /**
	  * Used only when dbName is dm, so primary-key columns appear under their constraint name
	  * beside the ordinary indexes.
	  */
	 public static final String ORAPKSQL="select i.CONSTRAINT_NAME,j.COLUMN_NAME  from user_constraints i,user_cons_columns j where i.CONSTRAINT_NAME=j.CONSTRAINT_NAME and i.table_name = upper(?) and i.constraint_type ='P'";
	/**
	 * 
	 *  数据库索引检查的方法
	 * @param indexFolderPath  如果为空，则取frame目录，否则从指定路径中取
	 * @return 比较结果
	 */
	public Map<String,Object> checkSqlindex(String indexFolderPath){
		Map<String,Object> sqlIndexmap=new LinkedHashMap<String,Object>();
		// Resetting the flag and rereading the name on each call stops a repeated check from
		// carrying over the previous result.
		ischecked=false;
		dbName=getDbName();
		String indexPath="";
		// For example "abc" gives deployPath + "check/index/abc", while an empty argument falls
		// back to the "frame" folder.
		if(CheckStringUtil.isNotEmpty(indexFolderPath)){
			indexPath=CheckClassPathUtil.getDeployWarPath()+INDEXLIBPATH+indexFolderPath;
		}else{
			indexPath=CheckClassPathUtil.getDeployWarPath()+INDEXLIBPATH+"frame";
		}
	    File file=CheckSysFileUtil.createFile(indexPath);
	    // A folder argument such as "../x" that resolves outside the library is rejected; then
	    // only ischecked, still false, is returned. Parsing runs before the warning scan, which
	    // relies on dbName set above.
	    if(file.exists()&&isInsideIndexLib(file)){
	    	getAllSqlInfo(file);
	    	getAllWarningInfo();
	    	sqlIndexmap.put("indextypelist", indexTypeList);
	    	sqlIndexmap.put("indexcomparelist", indexCompareList);
	    	sqlIndexmap.put("indexwarninglist", indexWarningList);
	    }
	    sqlIndexmap.put("ischecked", ischecked);
		return sqlIndexmap;
	}
	
	private String getDbName(){
		// The comparisons elsewhere use lower-case literals such as "mysql", so the name is
		// normalised once here.
		return CheckStringUtil.toLowerCase(CheckSqlUtil.getDataBaseName().trim());
    }
	
	//索引目录必须位于索引库目录之下
	private boolean isInsideIndexLib(File file){
		try {
			String basePath=new File(CheckClassPathUtil.getDeployWarPath()+INDEXLIBPATH).getCanonicalPath();
			String filePath=file.getCanonicalPath();
			return filePath.equals(basePath)||filePath.startsWith(basePath+File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 
	 *  读取目录下当前数据库对应的索引文件
	 * @param f 索引目录
	 */
	public void getAllSqlInfo(File f){
		try {
			
			if(f.isDirectory()) {
				String txtType= f.getName();
				Map<String,List<IndexInfo>> tableIndexMap =new LinkedHashMap<String,List<IndexInfo>>();
				Map<String,IndexCompareInfo> tableCompareMap =new LinkedHashMap<String,IndexCompareInfo>();
			    File[] sqlFiles=f.listFiles();
				for(File sql:sqlFiles){
					File finalSqlFile=null;
					if(sql.isFile()){
						// Accepts "<dbName>_index.txt", plus "sql_index.txt" for sqlserver or
						// "ora_index.txt" for oracle. Several matching files feed the same maps,
						// and getIndexInfo keeps the first block for each table name.
						if((dbName+"_index.txt").equals(sql.getName())){
							finalSqlFile=sql;
						}else{
							if("sqlserver".equals(dbName)&&"sql_index.txt".equals(sql.getName())){
								finalSqlFile=sql;
							}
							if("oracle".equals(dbName)&&"ora_index.txt".equals(sql.getName())){
								finalSqlFile=sql;
							}
						}
					}
					
					if(finalSqlFile!=null){
						List<String> lineList=CheckSysFileUtil.getContentFromSystemByLine(finalSqlFile.getPath());
						getIndexInfo(lineList,tableIndexMap,tableCompareMap);
					}
				}
		    	// A folder is recorded only if at least one table was parsed, and it replaces any
		    	// earlier entry with the same folder name.
		    	if(tableIndexMap!=null && tableIndexMap.size()>0){
		    		indexTypeList.put(txtType, tableIndexMap);
		    	}
		    	if(tableCompareMap!=null && tableCompareMap.size()>0){
		    		indexCompareList.put(txtType, tableCompareMap);
		    	}
		    	
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
	}
	
	/**
	 * 
	 *  索引信息解析 表内容-暂定索引
	 * @param lineList 索引文件的行内容
	 * @param tableIndexMap 表名与索引信息
	 * @param tableCompareMap 表名与比较结果
	 */
	public void getIndexInfo(List<String> lineList,Map<String,List<IndexInfo>> tableIndexMap,Map<String,IndexCompareInfo> tableCompareMap){
		// The flag is 3 while waiting for a table name, 0 when a definition is expected and 1 when
		// its SQL line is expected.
		int lineFlag=3;	//行标记: 0-可识别的索引内容行  1-可执行的索引sql行  3-表名或第一行
        String currentTableName="";
        int lineSize=lineList.size();
        // Files shorter than three lines cannot hold a name, a definition and its SQL, so they are
        // ignored.
        if(lineSize<3){
        	return;
        }
        // Two blank lines are appended to the caller's list so the last block is flushed by the
        // blank-line branch below.
        if(CheckStringUtil.isNotEmpty(lineList.get(lineSize-1))||CheckStringUtil.isNotEmpty(lineList.get(lineSize-2))){
        	lineList.add("");
        	lineList.add("");
        }
        List<IndexInfo> currentIndexList =new ArrayList<IndexInfo>();
        IndexInfo currentInfo=null;//当前索引信息
        for(String line:lineList){
     		String lineContent=line.replace("--", "").replace("\r\n", "").replace("\n", "").replace("\r", "").trim();
     		if(CheckStringUtil.isEmpty(lineContent)){
     			lineFlag=3;
     			// A table seen earlier keeps its first block, and a block with no complete
     			// definition and SQL pair is neither stored nor compared.
     			if(CheckStringUtil.isNotEmpty(currentTableName) && !tableIndexMap.containsKey(currentTableName)&&!currentIndexList.isEmpty()){
     				tableIndexMap.put(currentTableName, currentIndexList);//前一个表与索引信息加入缓存
     				addCompareResult(tableCompareMap,currentTableName,currentIndexList);
     			}
     			currentTableName="";
     	        currentIndexList =new ArrayList<IndexInfo>();
     			continue;
     		}else{
     			if(lineFlag==3){
     				lineFlag=0;
     				currentTableName=lineContent;
     				continue;
     			}else if(lineFlag==0){
     				String[] lineArray= lineContent.split(";");
     				currentInfo=new IndexInfo();
     				// A line with fewer than two parts is skipped and the flag stays 0, so the
     				// next line is read as a definition too.
     				if(lineArray.length>=2){
     					String indexType=lineArray[0].trim();
     					 if(CheckStringUtil.isNotEmpty(indexType)){
     	     				currentInfo.setIndexType(indexType);
     					 }
     					
     					String[] fields=lineArray[1].split(",");
     					Set<String> fieldSet=new LinkedHashSet<String>();
     					for(String field:fields){
     						field=field.trim();
     						if(CheckStringUtil.isNotEmpty(field)){
     							fieldSet.add(field.toLowerCase());
     						}
     					}
     					if(fieldSet!=null && !fieldSet.isEmpty()){
     						currentInfo.setIndexKeys(fieldSet);
     					}
     					if(lineArray.length>=3){
     						currentInfo.setIndexName(CheckStringUtil.toLowerCase(lineArray[2].trim()));
     					}else{
     						// Without a third part the lower-cased type becomes the name; for
     						// example "PRIMARY;id" is named "primary", which addCompareResult
     						// looks for.
     						currentInfo.setIndexName(CheckStringUtil.toLowerCase(currentInfo.getIndexType()));
     					}
     				}else{
     					currentInfo=null;
     					continue;
     				}
     				
     				lineFlag=1;
     				continue;
     			}else if(lineFlag==1){
     				// After its SQL line an index is complete, and the flag returns to 0 so
     				// further pairs can follow in the same block.
     				if(null!=currentInfo){
	     				currentInfo.setSql(lineContent);
	 	     			currentIndexList.add(currentInfo);
	 	     			lineFlag=0;
     				}
     			}
     		}
     		
     	}
        
	}
	
	//表索引信息与当前服务器比较
	private void addCompareResult(Map<String,IndexCompareInfo> tableCompareMap,String tableName,List<IndexInfo> currentIndexList){
		IndexCompareInfo compareInfo=new IndexCompareInfo();
		compareInfo.setSyncStatus(0);
		Set<String> needExecuteList=new LinkedHashSet<String>();
		List<CheckRecord> list = null;
		Map<String,Set<String>> sqlIndexMap=new LinkedHashMap<String,Set<String>>();
		
		// getIndexInfo is public, so this can run without checkSqlindex having set dbName.
		if(CheckStringUtil.isEmpty(dbName)){
			this.dbName=getDbName();
		}
		if("mysql".equals(dbName)){
			try {
				list=new ArrayList<CheckRecord>();
				List<CheckRecord> tmplist=CheckSqlUtil.find(MYSQLINDEXSQL+tableName);
				if(tmplist !=null && !tmplist.isEmpty()){
					for(CheckRecord tempc:tmplist){
						tempc.setColumnsMap(tempc.getColumns());
						list.add(tempc);
					}
				} 
			} catch (Exception e) {
				//表不存在
				compareInfo.setSyncStatus(3);
			}
			
			// After a failed query the list is empty, so sqlIndexMap stays empty and the status-1
			// branch below keeps status 3.
			if (list != null && !list.isEmpty()) {	
				// Key_name value=索引key的集合
				for (CheckRecord indexc : list) {
					String keyName = CheckStringUtil.toLowerCase(indexc.getStr("key_name"));
					String columnName = CheckStringUtil.toLowerCase(indexc.getStr("column_name"));
					if (sqlIndexMap.containsKey(keyName)) {
						sqlIndexMap.get(keyName).add(columnName);
					} else {
						Set<String> columnSet = new LinkedHashSet<String>();
						columnSet.add(columnName);
						sqlIndexMap.put(keyName, columnSet);
					}
				}
			}
			
		}else if("sqlserver".equals(dbName)){
			try {
				list=CheckSqlUtil.find(SQLINDEXSQL+tableName);
			} catch (Exception e) {
                //表不存在
				compareInfo.setSyncStatus(3);
			}
			if(list !=null && !list.isEmpty()){
				for (CheckRecord indexc: list) {
					String keyName = CheckStringUtil.toLowerCase(indexc.getStr("index_name"));
					String columnNames = CheckStringUtil.toLowerCase(indexc.getStr("index_keys"));
					Set<String> columnSet = new LinkedHashSet<String>();
					// For example an index_keys value of "id, name" becomes {id, name} after
					// trimming each part.
					String[] columnNameArray=columnNames.split(",");
					for(String columnName:columnNameArray){
						columnSet.add(columnName.trim());
					}
					sqlIndexMap.put(keyName, columnSet);
				}
			}
		}else{
			//oracle
			if("dm".equals(dbName)){
				//达梦数据库 有主键
				list=CheckSqlUtil.find(ORAPKSQL,tableName);
				if(list !=null && !list.isEmpty()){
					for (CheckRecord indexc : list) {
						String keyName = CheckStringUtil.toLowerCase(indexc.getStr("constraint_name"));
						String columnName = CheckStringUtil.toLowerCase(indexc.getStr("column_name"));
						if (sqlIndexMap.containsKey(keyName)) {
							sqlIndexMap.get(keyName).add(columnName);
						} else {
							Set<String> columnSet = new LinkedHashSet<String>();
							columnSet.add(columnName);
							sqlIndexMap.put(keyName, columnSet);
						}
					}
				}
			}
			// Any name other than mysql or sqlserver uses these dictionary queries. With no catch
			// here, a failure reaches getAllSqlInfo and the whole folder is dropped. The list is
			// reassigned, so only index rows are kept as dbIndexList.
			list=CheckSqlUtil.find(ORAINDEXSQL,tableName);
			if(list !=null && !list.isEmpty()){
				// Key_name value=索引key的集合
				for (CheckRecord indexc : list) {
					String keyName = CheckStringUtil.toLowerCase(indexc.getStr("index_name"));
					String columnName = CheckStringUtil.toLowerCase(indexc.getStr("column_name"));
					if (sqlIndexMap.containsKey(keyName)) {
						sqlIndexMap.get(keyName).add(columnName);
					} else {
						Set<String> columnSet = new LinkedHashSet<String>();
						columnSet.add(columnName);
						sqlIndexMap.put(keyName, columnSet);
					}
				}
			}
			
		}
		
		// No live index at all: every configured SQL is queued, and status 1 is set unless the
		// query already failed with 3.
		if(sqlIndexMap.size()==0){
			if(compareInfo.getSyncStatus() ==0){
				compareInfo.setSyncStatus(1);
			}
			for(IndexInfo indexInfo:currentIndexList){
				needExecuteList.add(indexInfo.getSql());
			}
		}else{
			//查询到有索引信息
			//是否需要更新比较标志 0-索引与配置文件匹配 1-不匹配需要更新
			int syncStatus=0;
			for(IndexInfo indexInfo:currentIndexList){
				boolean hasIndex=hasIndex(indexInfo, sqlIndexMap);
				if(!hasIndex){
					syncStatus=1;
	        		// A live index with the configured name but other columns is dropped before
	        		// recreation, for example "drop index idx_a on t_user" for mysql.
	        		if(sqlIndexMap.containsKey(indexInfo.getIndexName())){
	        			String dropSql="drop index "+indexInfo.getIndexName();
		            	//mysql 和sqlserver
		            	if("mysql".equals(dbName)||"sqlserver".equals(dbName)){
		            		dropSql+=" on "+tableName;
		            	}
		            	needExecuteList.add(dropSql);
	        		}
	        		
                   needExecuteList.add(indexInfo.getSql());
				}
			}
			compareInfo.setSyncStatus(syncStatus);
		}
		
		// Only a full match is checked for extras. A live index whose name starts with "index" and
		// whose columns equal the configured primary key is discounted. For example primary{id},
		// index_x{id}, idx{name} against two configured entries gives 3, then 2 after removal, so
		// the status stays 0.
		if(compareInfo.getSyncStatus()==0){
			//检查sqlIndexMap有的索引 表格里没有的 判断为多余
			if(sqlIndexMap.size()!=currentIndexList.size()){
				Set<String> primary=null;
				for(IndexInfo info:currentIndexList) {
					if("primary".equalsIgnoreCase(info.getIndexName())){
						primary=info.getIndexKeys();
						break;
					}
				}
				
				String removeKey="";
				for(Map.Entry<String, Set<String>> item:sqlIndexMap.entrySet()){
					
					if(primary!=null && primary.equals(item.getValue())&&item.getKey().startsWith("index")){
						removeKey=item.getKey();
					}
				}
				if(CheckStringUtil.isNotEmpty(removeKey)){
					sqlIndexMap.remove(removeKey);
				}
				
				if(sqlIndexMap.size()!=currentIndexList.size()){
					compareInfo.setSyncStatus(2);
				}
			}
		}
		
		
		compareInfo.setSqlIndexMap(sqlIndexMap);
		compareInfo.setNeedExecuteList(needExecuteList);
		compareInfo.setDbIndexList(list);
		
		// Status 2 only reports extra indexes and does not mark the check as failed.
		if(compareInfo.getSyncStatus()==1 || compareInfo.getSyncStatus()==3 ){
			ischecked=true;
		}
		tableCompareMap.put(tableName, compareInfo);
		tableSqlMap.put(tableName, needExecuteList);
	}
	
	//判断表索引信息是否与数据库包含  包含返回true 不包含返回false 
	//索引信息存在包含关系(属于不同类型的索引 但是字段一致) 等于true
	//Map<String,Set<String>> sqlIndexMap Set<String>为list对应的字段
	private boolean hasIndex(IndexInfo indexInfo,Map<String,Set<String>> sqlIndexMap){
		boolean result=false;
		 for(Set<String> valueSet:sqlIndexMap.values()){
			 if(valueSet.size()!=indexInfo.getIndexKeys().size()){
				 continue;
			 }
			 Set<String> tSet=new HashSet<String>();
			 tSet.addAll(valueSet);
			 tSet.addAll(indexInfo.getIndexKeys());
			 if(tSet.size()==valueSet.size()){
				 result=true;
				 break;
			 }
		 }
		 
		 //已有索引的字段以配置索引的字段开头时也视为已包含
		 if(!result){
			 for(Set<String> valueSet:sqlIndexMap.values()){
				 // The prefix test depends on column order, which comes from insertion-ordered
				 // sets: a configured {a} matches a live a,b because "a,b," starts with "a,".
				 String[] curIndexValueArr=valueSet.toArray(new String[valueSet.size()]);
				 String[] indexValueArr=indexInfo.getIndexKeys().toArray(new String[indexInfo.getIndexKeys().size()]);
				 // 按整列比较，配置的列 col 不算作已有列 column 的开头
				 if((CheckStringUtil.join(curIndexValueArr)+",").startsWith(CheckStringUtil.join(indexValueArr)+",")){
					 result=true;
					 break;
				 }
			 }
		 }
		 return result;
	}
	
	/**
	 * Only tables whose dictionary statistics show at least 500 rows are examined, and the warning
	 * map is cleared first, so it reflects the latest run only.
	 */
	private void getAllWarningInfo(){
		indexWarningList.clear();
		boolean isMySql=false;
		boolean isOracle=false;
		boolean isSqlserver=false;
		if("mysql".equals(dbName)){
			isMySql=true;
		}else if("oracle".equals(dbName)){
			isOracle=true;
		}else if("sqlserver".equals(dbName)){
			isSqlserver=true;
		}

		 int limintCount=500;
	     String countSql="";
	     String mysqlCountSql="select table_name,table_rows from information_schema.tables where TABLE_SCHEMA = database() and table_rows>="+limintCount+" order by table_name";
	     String oracleCountSql="select table_name,num_rows as table_rows from user_tables where num_rows>="+limintCount+" order by table_name";
	     String sqlserverCountSql="SELECT object_name(i.id) as table_name,ROWS as table_rows FROM sysindexes i INNER JOIN sysObjects o ON (o.id = i.id AND o.xType = 'U ') WHERE indid < 2 and ROWS>="+limintCount+" ORDER BY table_name";
	     List<CheckRecord> tableList=null;
		 if(isMySql){
			countSql=mysqlCountSql;
		 }else if(isOracle){
			 countSql=oracleCountSql;
		 }else if(isSqlserver) {
		     countSql=sqlserverCountSql;
		 }else{
			 // Any database name other than the three handled above uses the Oracle-style
			 // row-count query.
			 countSql=oracleCountSql;
		 }
		 tableList=Db.find(countSql);
		 if(tableList!=null && !tableList.isEmpty()){
			 List<CheckRecord> list=null;
			 for(CheckRecord tableRecord:tableList){
				 list=null;
				 String tableName=CheckStringUtil.toLowerCase(tableRecord.getStr("table_name"));
				 String tableRowCountStr=CheckStringUtil.toLowerCase(tableRecord.getStr("table_rows"));
				 int tableRowCount=0;
				 if(CheckStringUtil.isNotEmpty(tableRowCountStr)){
					 tableRowCount=Integer.parseInt(tableRowCountStr);
				 }
				 String mysqlSql=MYSQLINDEXSQL+tableName;
				 String oraSql="select i.index_name,c.column_name from user_indexes i, user_ind_columns c where i.index_name = c.index_name and lower(i.TABLE_NAME)=?";
				 String sql = SQLINDEXSQL + tableName;
				 IndexWarningInfo  warningInfo=new IndexWarningInfo();
				 //检查表是否创建索引 
				 //warnstatus-0 无索引 1-只有主键索引 2-存在其他索引 3-获取索引信息异常
				 warningInfo.setWarnStatus(2);
				 Map<String,Set<String>> sqlIndexMap=new LinkedHashMap<String,Set<String>>();
				 if(isMySql){
					 try {
						 list=CheckSqlUtil.find(mysqlSql);
					} catch (Exception e) {
						warningInfo.setWarnStatus(3);
					}
					if(list !=null && !list.isEmpty()){
						// Key_name value=索引key的集合
						for (CheckRecord indexc : list) {
							String keyName = CheckStringUtil.toLowerCase(indexc.getStr("key_name"));
							String columnName = CheckStringUtil.toLowerCase(indexc.getStr("column_name"));
							if (sqlIndexMap.containsKey(keyName)) {
								sqlIndexMap.get(keyName).add(columnName);
							} else {
								// Plain HashSets here, so column order is not kept in the warning
								// data.
								Set<String> columnSet = new HashSet<String>();
								columnSet.add(columnName);
								sqlIndexMap.put(keyName, columnSet);
							}
						}
					}
					
				 }else if(isSqlserver) {
					 try {
						 list=CheckSqlUtil.find(sql);
					} catch (Exception e) {
						warningInfo.setWarnStatus(3);
					}
					if(list !=null && !list.isEmpty()){
						for (CheckRecord indexc: list) {
							String keyName = CheckStringUtil.toLowerCase(indexc.getStr("index_name"));
							String columnNames = CheckStringUtil.toLowerCase(indexc.getStr("index_keys"));
							Set<String> columnSet = new HashSet<String>();
							String[] columnNameArray=columnNames.split(",");
							for(String columnName:columnNameArray){
								columnSet.add(CheckStringUtil.toLowerCase(columnName).trim());
							}
							sqlIndexMap.put(keyName, columnSet);
						}
					}
				 }else{
					 // Used for oracle and every other unmatched name; the table name is bound
					 // lower-cased against lower(TABLE_NAME), and no catch surrounds this query.
					 list=Db.find(oraSql,CheckStringUtil.toLowerCase(tableName));
					 if(list !=null && !list.isEmpty()){
						 for(CheckRecord indexc: list){
							 String keyName = CheckStringUtil.toLowerCase(indexc.getStr("index_name"));
							 String columnName = CheckStringUtil.toLowerCase(indexc.getStr("column_name"));
							 if (sqlIndexMap.containsKey(keyName)) {
								 sqlIndexMap.get(keyName).add(columnName);
							 } else {
								 Set<String> columnSet = new HashSet<String>();
								 columnSet.add(columnName);
								 sqlIndexMap.put(keyName, columnSet);
							 }
						 }
					 }
				 }
				 
				 // A single index whose name contains "primary" gives status 1; Oracle tables with
				 // one index stay at 2.
				 if(sqlIndexMap.size()==1 && !isOracle){
					 //判断是否只有主键索引
					 for(String indexName:sqlIndexMap.keySet()){
						 if(CheckStringUtil.toLowerCase(indexName).contains("primary")){
							 warningInfo.setWarnStatus(1);
						 }
					 }
				 }else if(sqlIndexMap.size()<1){
					 //没获取到索引信息，异常情况 只处理未异常情况下
					 if(warningInfo.getWarnStatus()!=3){
						 warningInfo.setWarnStatus(0);
					 }
				 }
				 warningInfo.setSqlIndexMap(sqlIndexMap);
				 warningInfo.setTableRowCount(tableRowCount);
				 indexWarningList.put(tableName, warningInfo);
			 }
		 }
	}
	
	
	/**
	 * Runs the statements stored for that exact table name, in insertion order so a drop precedes
	 * its create. Semicolons are removed anywhere in each statement, and the first failure stops
	 * the run after earlier statements have already executed. The "result" key holds "OK" or a
	 * message.
	 */
	public Map<String, Object>  updateSqlindex(String tablename){
		Map<String,Object> indexmap=new HashMap<String,Object>();
		if(CheckStringUtil.isEmpty(tablename)){
			indexmap.put("result", "未获取到数据表名称");
			return indexmap;
		}
		// The static map stays empty until some check has run in this process.
		if(tableSqlMap==null || tableSqlMap.isEmpty()){
			indexmap.put("result", "未获取到索引语句集合");
			return indexmap;
		}
		if(tableSqlMap.get(tablename)==null || tableSqlMap.get(tablename).isEmpty()){
			indexmap.put("result", "未获取到表："+tablename+"对应的索引语句集合");
			return indexmap;
		}
		
		try {
			for(String sql:tableSqlMap.get(tablename)){
				CheckSqlUtil.excute(sql.replace(";", ""));
			}
		} catch (Exception e) {
			indexmap.put("result", "执行索引语句出错！"+e.getMessage());
			e.printStackTrace();
			return indexmap;
		}
		
		indexmap.put("result", "OK");
		return indexmap;
	}
	
	
}
