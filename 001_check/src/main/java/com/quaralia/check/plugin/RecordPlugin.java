/*
 * Sets up database access for record models by gathering a data source, a dialect and
 * table-to-model mappings into one CheckDataSourceConfig. On start it builds the tables and
 * registers that config with DbKit. Mappings and the dialect must be added before start, because
 * start hands tableList and the config to TableBuilder a single time. Start also scans a fixed
 * package for model classes and adds their mappings itself. Repeated start calls do nothing until
 * stop resets the flag.
 */
package com.quaralia.check.plugin;

import com.quaralia.check.db.CheckDataSourceConfig;
import com.quaralia.check.db.annotation.TableEntity;
import com.quaralia.check.db.dialect.CheckDialect;
import com.quaralia.check.db.record.CheckModel;
import com.quaralia.check.db.record.CheckTable;
import com.quaralia.check.db.record.DbKit;
import com.quaralia.check.db.record.IDataSourceProvider;
import com.quaralia.check.db.record.TableBuilder;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

/**
 * 数据库记录插件
 */
public class RecordPlugin implements IPlugin {

  // 数据源接口
  private IDataSourceProvider dataSourceProvider;

  // 数据库名
  private String datebaseName;

  // 数据库配置类
  protected CheckDataSourceConfig checkDataSourceConfig;

  // 数据库表集合
  protected List<CheckTable> tableList = new ArrayList<>();

  // 插件是否被启动
  protected boolean isStarted = false;

  /**
   * @param dataSourceProvider 数据源
   */
  public RecordPlugin(IDataSourceProvider dataSourceProvider) {
    this("main", dataSourceProvider);
  }

  /**
   *
   * @param configName         链接名
   * @param dataSourceProvider 数据源
   */
  public RecordPlugin(String configName, IDataSourceProvider dataSourceProvider) {
    // The data source is left null here and taken from the provider in start, so the provider is
    // queried only once the plugin starts.
    this.dataSourceProvider = dataSourceProvider;
    checkDataSourceConfig = new CheckDataSourceConfig(configName, null);
  }

  /**
   * 
   * @param configName 链接名
   * @param dataSource 数据源
   */
  public RecordPlugin(String configName, DataSource dataSource) {
    // This constructor rejects an empty name or a null data source up front and leaves
    // dataSourceProvider null, so start uses this data source as given.
    if (CheckStringUtil.isEmpty(configName)) {
      throw new IllegalArgumentException("configName can not be blank");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("dataSource can not be null");
    }
    checkDataSourceConfig = new CheckDataSourceConfig(configName, dataSource);
  }

  /**
   * 设置数据库方言
   *
   * @param checkDialect 数据库方言
   * @return this
   */
  public RecordPlugin setDialect(CheckDialect checkDialect) {
    checkDataSourceConfig.setCheckDialect(checkDialect);
    return this;
  }

  /**
   * 添加映射
   * 
   * @param tableName  表名
   * @param primaryKey 主键
   * @param model      实体类
   * @return this
   */
  public RecordPlugin addMapping(String tableName, String primaryKey, Class<? extends CheckModel<?>> model) {
    // Mappings only accumulate; nothing checks for an existing entry with the same table or model.
    tableList.add(new CheckTable(tableName, primaryKey, model));
    return this;
  }

  public RecordPlugin addMapping(String tableName, Class<? extends CheckModel<?>> model) {
    tableList.add(new CheckTable(tableName, model));
    return this;
  }

  public String getDatebaseName() {
    return datebaseName;
  }

  public void setDatebaseName(String datebaseName) {
    this.datebaseName = datebaseName;
  }

  @Override
  public boolean start() {
    if (isStarted) {
      return true;
    }

    // datasource
    if (checkDataSourceConfig.getDataSource() == null && dataSourceProvider != null) {
      // A data source given to the constructor wins; the provider is asked only when none is set.
      checkDataSourceConfig.setDataSource(dataSourceProvider.getDataSource());
    }

    // Every CheckModel class in this package is registered by its TableEntity value; a missing or
    // empty value aborts start.
    Set<Class<?>> classSet = CheckClassUtil.getPackageClass("com.quaralia.check.model");
    
    classSet.stream().filter(clz -> {
      if (CheckModel.class.isAssignableFrom(clz)) {
        return true;
      }
      return false;
    }).forEach(clz -> {
      TableEntity tableEntity = clz.getAnnotation(TableEntity.class);
      // Throwing here leaves isStarted false, while the mappings of classes already visited stay
      // in tableList.
      if (tableEntity == null || CheckStringUtil.isEmpty(tableEntity.value())) {
        throw new RuntimeException("无法解析" + clz + "对应的表名");
      }

      @SuppressWarnings("unchecked")
      Class<? extends CheckModel<?>> converClz = (Class<? extends CheckModel<?>>) clz;
      this.addMapping(tableEntity.value(), converClz);
    });

    new TableBuilder().build(tableList, checkDataSourceConfig);
    DbKit.addConfig(checkDataSourceConfig);

    isStarted = true;
    return true;
  }

  @Override
  public boolean stop() {
    // Only the flag is reset; tableList and the registered config are kept, so a later start scans
    // the package and adds its mappings again.
    isStarted = false;
    return true;
  }

}
