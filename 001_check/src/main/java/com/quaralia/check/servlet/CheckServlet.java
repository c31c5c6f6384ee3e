/*
 * Front servlet of the check tool. init fills the BeanContainer from fixed packages, builds an
 * ordered list of request handlers, sets up database plugins from the host framework's data
 * source, starts them and the timer tasks, and logs any duplicate jars. Every request then walks
 * that handler list through a fresh RequestHandlerChain and renders its result. The plugins are
 * kept in a static list reachable through getPLUGINS, and destroy stops them along with the timer
 * tasks.
 */
package com.quaralia.check.servlet;

import com.quaralia.check.core.BeanContainer;
import com.quaralia.check.db.dialect.OracleDialect;
import com.quaralia.check.db.dialect.SqlServerDialect;
import com.quaralia.check.factory.ReadXmlFactory;
import com.quaralia.check.mvc.RequestHandlerChain;
import com.quaralia.check.mvc.handle.ControllerHandler;
import com.quaralia.check.mvc.handle.Handler;
import com.quaralia.check.mvc.handle.PreRequestHandler;
import com.quaralia.check.mvc.handle.SimpleUrlHandler;
import com.quaralia.check.plugin.DruidPlugin;
import com.quaralia.check.plugin.IPlugin;
import com.quaralia.check.plugin.RecordPlugin;
import com.quaralia.check.service.JardulicateService;
import com.quaralia.check.timertask.TimerTaskProvider;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckSysFileUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * epoint-check主servlet
 *
 */
public class CheckServlet extends HttpServlet
{

	private static final long serialVersionUID = -4050360956759136260L;

	/**
	 * Handlers in the order they are tried for each request; the list is filled once in init and
	 * only iterated afterwards.
	 */
	private final List<Handler> HANDLER = new ArrayList<>();

	/**
	 * Static, so the list is shared by all instances. initDB fills it before the start loop in
	 * init, so only plugins registered by then are started.
	 */
	private static final List<IPlugin> PLUGINS = new ArrayList<>();

	private static final Logger logger = LoggerFactory.getLogger(CheckServlet.class);

	@Override
	public void init() throws ServletException {
		// 初始化bean容器
		BeanContainer beanContainer = BeanContainer.getInstance();
		// Beans must be loaded first because the handler list below reads the personalized
		// handlers from the container.
		beanContainer.loadBeans("com.quaralia.check.controller");
		beanContainer.loadBasicInfoApis("com.quaralia.check.basicapi");
		beanContainer.loadRuleMethods("com.quaralia.check.rule");
		beanContainer.loadProductInfoApi("com.quaralia.check.info");
		beanContainer.loadPersonalizedMvcHandle("com.quaralia.check.mvc.personalized.handle");

		// 构建request请求处理链
		HANDLER.add(new PreRequestHandler());
		//加载自定义mvc处理类
		if (CheckStringUtil.isNotEmpty(beanContainer.getPersonalizedMvcHandleList())) {
			for (Handler handler : beanContainer.getPersonalizedMvcHandleList()) {
				HANDLER.add(handler);
			}
		}

		// Order matters: PreRequestHandler runs first, custom handlers next, then URL mapping, and
		// finally controller dispatch.
		HANDLER.add(new SimpleUrlHandler(getServletContext(), getServletConfig()));
		HANDLER.add(new ControllerHandler());

		// 初始化数据库连接池
		initDB();

		// 启动插件
		for (IPlugin plugin : PLUGINS) {
			// Plugins start in list order, so the DruidPlugin pool starts before the RecordPlugin
			// built on it.
			plugin.start();
		}

		// 启动定时任务
		TimerTaskProvider.getInstance().startTimerTask();

		// 启动jar包重复检查
		checkJarDuplicate();
	}

	/**
	 * 启动jar包重复检查
	 */
	private void checkJarDuplicate() {
		// The duplicate scan runs before the location check, so it is computed even when its
		// result is never logged.
		Map<String, Object> jarMap = new JardulicateService().checkjarduplicateList(null);

		String webInfPath = CheckSysFileUtil
				.createFile(CheckJarInfoUtil.class.getResource("/").getFile()).getParent()
				+ File.separator;
		// In a build under target, the warning is logged only when a war file exists next to the
		// class path root; otherwise the method returns without logging.
		if (webInfPath.contains("target")) {
			List<File> files = CheckSysFileUtil.getFileListByDirectory(webInfPath, "war", null);
			// 没有war包不进行jar包检测
			if (files == null || files.isEmpty()) {
				return;
			}
		}

		if (jarMap.get("duplicateJar") != null && !((List) jarMap.get("duplicateJar")).isEmpty()) {
			logger.info("当前应用存在冲突Jar包：" + jarMap.get("duplicateJar") + " 详情查看自检工具Jar包冲突检测，请尽快处理冲突问题。");
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// A new chain is built per request from a fresh iterator over the shared handler list, so
		// concurrent requests do not share iteration state. Handling finishes before rendering
		// starts.
		RequestHandlerChain handlerChain = new RequestHandlerChain(HANDLER.iterator(), request, response);
		handlerChain.doHandlerChain();
		handlerChain.doRender();
	}

	@Override
	public void destroy() {
		// 停止插件
		for (IPlugin plugin : PLUGINS) {
			// Plugins are stopped before the servlet's own destroy, and the timer tasks are
			// stopped after it.
			plugin.stop();
		}
		super.destroy();

		// 关闭定时任务
		TimerTaskProvider.getInstance().stopTimerTask();
	}

	/**
	 * 初始化数据库连接池
	 */
	@SuppressWarnings("unchecked")
	public void initDB() {
		try {
			// getFrameDs is called with no target object, and its result is then queried through
			// DataSourceConfig accessors found by name.
			Class<?> clazz = Class.forName("com.quaralia.database.jdbc.config.DataSourceFactory");
			Method method = CheckReflectUtil.findMethod(clazz, "getFrameDs");
			Object dataSourceConfig = CheckReflectUtil.invokeMethod(method, null);
			Class<?> dataSourceConfigClass = Class.forName("com.quaralia.database.jdbc.connection.DataSourceConfig");
			Method getDatabase = CheckReflectUtil.findMethod(dataSourceConfigClass, "getDatabase");
			String dataBase = (String) CheckReflectUtil.invokeMethod(getDatabase, dataSourceConfig);
			DruidPlugin druidPlugin = null;

			// For the URL and the user name, the decrypting accessor is preferred, and the plain
			// getter is used when it is missing.
			Method getUrl = CheckReflectUtil.findMethod(dataSourceConfigClass, "getDecryptUrl");
			if (getUrl == null) {
				getUrl = CheckReflectUtil.findMethod(dataSourceConfigClass, "getUrl");
			}
			Method getUsername = CheckReflectUtil.findMethod(dataSourceConfigClass, "getDecryptUsername");
			if (getUsername == null) {
				getUsername = CheckReflectUtil.findMethod(dataSourceConfigClass, "getUsername");
			}
			Method getPassword = CheckReflectUtil.findMethod(dataSourceConfigClass, "getDecryptPwd");
			String encryptKey = "";
			Method getPwd = null;
			// Without getDecryptPwd, the next choice is getDecrypt(String, String). If
			// getEncryptKey also exists, the raw getPassword value is later decrypted with that
			// key, which falls back to a built-in default when empty. If getEncryptKey is missing,
			// a no-argument getDecrypt is used instead. If there is no two-argument getDecrypt,
			// the plain getPassword is used.
			if (getPassword == null) {
				getPwd = CheckReflectUtil.findMethod(dataSourceConfigClass, "getPassword");
				getPassword = CheckReflectUtil.findMethod(dataSourceConfigClass, "getDecrypt", String.class,
						String.class);
				if (getPassword != null) {
					Method getEncryptKey = CheckReflectUtil.findMethod(dataSourceConfigClass, "getEncryptKey");
					if (getEncryptKey != null) {
						encryptKey = (String) CheckReflectUtil.invokeMethod(getEncryptKey, dataSourceConfig);
						if (CheckStringUtil.isEmpty(encryptKey)) {
							encryptKey = "keyFinal";
						}
					}
					else {
						getPassword = CheckReflectUtil.findMethod(dataSourceConfigClass, "getDecrypt");
					}
				}
				else {
					getPassword = getPwd;
				}
			}
			String url = (String) CheckReflectUtil.invokeMethod(getUrl, dataSourceConfig);
			// With no configured URL no plugins are registered, so init starts no database
			// plugins.
			if (url == null || url.trim().length() == 0) {
				return;
			}
			String username = (String) CheckReflectUtil.invokeMethod(getUsername, dataSourceConfig);
			String password = "";
			// An empty key marks the no-argument accessor paths. A non-empty key means the raw
			// password is passed, together with the key, to the two-argument decrypt.
			if (CheckStringUtil.isEmpty(encryptKey)) {
				password = (String) CheckReflectUtil.invokeMethod(getPassword, dataSourceConfig);
			}
			else {
				String pwd = (String) CheckReflectUtil.invokeMethod(getPwd, dataSourceConfig);
				password = (String) CheckReflectUtil.invokeMethod(getPassword, dataSourceConfig, pwd, encryptKey);
			}

			druidPlugin = new DruidPlugin(url, username, password);
			RecordPlugin recordPlugin = new RecordPlugin(druidPlugin);
			// Oracle and SQL Server get their own dialects and dm keeps the RecordPlugin default.
			// kingbase8 rebuilds both plugins with an explicit driver class, so the new
			// RecordPlugin wraps the new pool.
			if ("oracle".equalsIgnoreCase(dataBase)) {
				recordPlugin.setDialect(new OracleDialect());
			}
			else if ("sqlserver".equalsIgnoreCase(dataBase)) {
				recordPlugin.setDialect(new SqlServerDialect());
			}
			else if ("dm".equalsIgnoreCase(dataBase)) {
			}
			else if ("kingbase8".equalsIgnoreCase(dataBase)) {
				druidPlugin = new DruidPlugin(url, username, password, "com.kingbase8.Driver", "kingbase8");
				recordPlugin = new RecordPlugin(druidPlugin);
			}

			recordPlugin.setDatebaseName(dataBase);
			// Both plugins are added only at the end, so any exception above leaves PLUGINS
			// without database plugins.
			PLUGINS.add(druidPlugin);
			PLUGINS.add(recordPlugin);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 数据库信息初始化
	 */
	public Map<String, String> dbInit() {
		Map<String, String> map = new HashMap<>();
		try {

			// persistence.xml takes precedence and jdbc.properties is the fallback. With neither
			// present, the thrown exception is caught below and an empty map is returned.
			URL persistemPath = CheckClassUtil.getDefaultClassLoader().getResource("META-INF/persistence.xml");
			if (persistemPath == null) {
				persistemPath = CheckClassUtil.getDefaultClassLoader().getResource("jdbc.properties");
				if (persistemPath == null) {
					throw new RuntimeException("数据源配置文件不存在，请配置");
				}
				map.put("url", CheckClassPathUtil.getConfigValue("jdbc", "url"));
				map.put("username", CheckClassPathUtil.getConfigValue("jdbc", "username"));
				map.put("password", CheckClassPathUtil.getConfigValue("jdbc", "password"));
			}
			else {
				CheckReadXML readXML = ReadXmlFactory.getReadXml(persistemPath.getFile());
				List<CheckXMLNode> xmlNodes = readXML.getXMLNodeListByTag("property");

				// Each property element contributes its name and value attributes only when both
				// are non-empty; a repeated name overwrites the earlier value.
				for (CheckXMLNode xmlNode : xmlNodes) {
					List<CheckXMLNode> attributes = xmlNode.getAttribute();
					String name = "";
					String value = "";
					for (CheckXMLNode attribute : attributes) {
						String tagName = attribute.getTagName();
						if (tagName.equals("name")) {
							name = attribute.getTextValue();
						}
						if (tagName.equals("value")) {
							value = attribute.getTextValue();
						}
					}
					if (CheckStringUtil.isNotEmpty(name) && CheckStringUtil.isNotEmpty(value)) {
						map.put(name, value);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns the static list itself, so callers see, and can change, the registered plugins.
	 */
	public static List<IPlugin> getPLUGINS() {
		return PLUGINS;
	}

}
