/*
 * Reads the logged-in user and the frame's module and module-right data by reflection, so none of
 * the frame types appears in this code at compile time. Most public methods load the service class
 * by name and create a fresh instance. They pass it to a private helper that picks the service
 * method from the frame version string (below 9.3.0 versus 9.3.0 and up) and closes the instance
 * in a finally block. They then copy selected getters of each returned object into
 * CheckFrameModule or CheckFrameModuleRight. Failures are printed and swallowed, so callers mostly
 * get an empty list, empty object or false rather than an exception.
 */
package com.quaralia.check.util;

import com.quaralia.check.model.CheckFrameModule;
import com.quaralia.check.model.CheckFrameModuleRight;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CheckFrameInfoUtil {

	/**
	 * UserSession
	 */
	private static final String USERSESSION_CLASS = "com.quaralia.basic.authentication.UserSession";
	/**
	 * FrameModuleService9类
	 */
	private static final String FRAMEMODULESERVICE9_CLASS = "com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9";
	/**
	 * FrameModule实体类
	 */
	private static final String FRAMEMODULE_CLASS_OLD = "com.quaralia.basic.bizlogic.uiset.menu.module.domain.FrameModule";
	/**
	 * Entity class used by getAllFrameModule for 9.3.0 and later, while FRAMEMODULE_CLASS_OLD
	 * serves versions below 9.3.0.
	 */
	private static final String FRAMEMODULE_CLASS_NEW = "com.quaralia.frame.service.ui.uiset.module.entity.FrameModule";

	/**
	 * 获取当前用户信息
	 * @return
	 */
	public static Map<String, Object> userInfo() {
		Map<String, Object> mapInfo = new HashMap<String, Object>();
		// getInstance is looked up with a null parameter-type array and invoked with a null
		// target, that is, as a static call; the session it returns is the receiver for the five
		// getters below.
		Class userSessionClass = CheckClassUtil.getClass(USERSESSION_CLASS);
		Method getInstance = CheckReflectUtil.findMethod(userSessionClass, "getInstance", null);
		Object userSession = CheckReflectUtil.invokeMethod(getInstance, null);
		Method isAdminAction = CheckReflectUtil.findMethod(userSessionClass, "isAdmin", new Class[0]);
		Method getBaseOUGuid = CheckReflectUtil.findMethod(userSessionClass, "getBaseOUGuid", new Class[0]);
		Method getOuGuid = CheckReflectUtil.findMethod(userSessionClass, "getOuGuid", new Class[0]);
		Method getUserGuid = CheckReflectUtil.findMethod(userSessionClass, "getUserGuid", new Class[0]);
		Method getLoginID = CheckReflectUtil.findMethod(userSessionClass, "getLoginID", new Class[0]);

		// Values are cast, not converted: isAdmin must return a Boolean and the others Strings, or
		// a ClassCastException escapes, because this method catches nothing.
		mapInfo.put("isAdmin", (Boolean) CheckReflectUtil.invokeMethod(isAdminAction, userSession));
		mapInfo.put("baseOUGuid", (String) CheckReflectUtil.invokeMethod(getBaseOUGuid, userSession));
		mapInfo.put("ouGuid", (String) CheckReflectUtil.invokeMethod(getOuGuid, userSession));
		mapInfo.put("userGuid", (String) CheckReflectUtil.invokeMethod(getUserGuid, userSession));
		mapInfo.put("loginID", (String) CheckReflectUtil.invokeMethod(getLoginID, userSession));

		return mapInfo;
	}

	/**
	 * 获取所有有权限的模块
	 * @param moduleCode 起始模块编码
	 * @param maxLevel 最大层级
	 * @return
	 */
	public static List<CheckFrameModule> getAllModule(String moduleCode, Integer maxLevel) {
		List<CheckFrameModule> moduleList = new ArrayList<>();

		try {
			Class frameModuleService9Class = CheckClassUtil.getClass(FRAMEMODULESERVICE9_CLASS);
			List<Object> objList = new ArrayList<>();
			// userInfo() is read once here, and the same map is passed down to every recursion
			// level.
			getAllFrameModule(moduleCode, objList, frameModuleService9Class.newInstance(), userInfo());

			if (objList != null && objList.size() > 0) {
				for (Object obj : objList) {
					CheckFrameModule frameModule = new CheckFrameModule();
					frameModule.setModuleGuid(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleCode"));
					frameModule.setModuleCode(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleGuid"));
					frameModule.setModuleName(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleName"));
					frameModule.setModuleUrl(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleUrl"));
					// With maxLevel, a module is kept only when the string stored as its guid is
					// non-empty and its length divided by 4 (integer division) is at most
					// maxLevel. For example, length 8 gives 2 and is kept for maxLevel 2 or more,
					// and length 11 also gives 2. Without maxLevel every module is kept.
					if (maxLevel != null) {
						if (CheckStringUtil.isNotEmpty(frameModule.getModuleGuid())
								&& frameModule.getModuleGuid().length() / 4 <= maxLevel) {
							moduleList.add(frameModule);
						}
					} else {
						moduleList.add(frameModule);
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return moduleList;
	}

	/**
	 * 
	 * getAllFrameModule：递归获取有权限的子模块
	 *  
	 * @param moduleCode
	 * @param objectList
	 * @param targetObj
	 * @param userInfo
	 */
	@SuppressWarnings({ "unchecked" })
	private static void getAllFrameModule(String moduleCode, List<Object> objectList, Object targetObj,
			Map<String, Object> userInfo) {
		// The service method takes two booleans, four Strings and an int; it is invoked below with
		// true, true, the user's base OU, OU and user guids, the parent code and 1.
		Method getModuleListByCodeHasRight = CheckReflectUtil.findMethod(targetObj.getClass(),
				"getModuleListByCodeHasRight", boolean.class, boolean.class, String.class, String.class, String.class,
				String.class, int.class);
		String curVersion = CheckVersionUtil.getFrameVersion();
		if (CheckStringUtil.isNotEmpty(curVersion)) {
			Method getModuleCodeMethod = null;
			// Versions in the range 9.3.0- but not 9.3.0 itself read child codes through the old
			// entity class, and 9.3.0+ through the new one. An empty version skips the whole
			// lookup and adds nothing.
			if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
					&& !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
				getModuleCodeMethod = CheckReflectUtil
						.findMethod(CheckClassUtil.getClass(FRAMEMODULE_CLASS_OLD), "getModuleCode");
			} else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
				getModuleCodeMethod = CheckReflectUtil
						.findMethod(CheckClassUtil.getClass(FRAMEMODULE_CLASS_NEW), "getModuleCode");
			}
			try {
				List<Object> objList = (List<Object>) getModuleListByCodeHasRight.invoke(targetObj, true, true,
						userInfo.get("baseOUGuid"), userInfo.get("ouGuid"), userInfo.get("userGuid"), moduleCode, 1);
				if (objList != null && !objList.isEmpty()) {
					// Depth-first: each child is appended before its own descendants, so the list
					// comes out in preorder, e.g. A, then A's subtree, then B.
					for (Object moduleObj : objList) {
						objectList.add(moduleObj);
						String objModuleCode = (String) getModuleCodeMethod.invoke(moduleObj);
						getAllFrameModule(objModuleCode, objectList, targetObj, userInfo);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This finally runs at every recursion level, calling close on the shared service
				// instance and on the CommonDao instance. An exception inside one level is printed
				// and ends only that level's loop, keeping the modules already added.
				CheckReflectUtil.invokeMethodWithObj(targetObj, "close");
				CheckReflectUtil.invokeMethodWithObj(
						CheckReflectUtil.invokeStaticMethod("com.quaralia.core.dao.CommonDao", "getInstance",
								new Object[0]),
						"close");
			}
		}
	}

	/**
	 * 获取所有模块list
	 * @param request
	 * @param curVersion 当前版本
	 * @return
	 */
	public static List<CheckFrameModule> listAllModule(HttpServletRequest request, String curVersion) {
		List<CheckFrameModule> moduleList = new ArrayList<>();

		// An empty version returns null rather than an empty list, unlike the failure paths below,
		// which return the empty list.
		if (CheckStringUtil.isEmpty(curVersion)) {
			return null;
		}
		try {
			Class frameModuleService9Class = CheckClassUtil.getClass(FRAMEMODULESERVICE9_CLASS);
			List<Object> objList = new ArrayList<>();
			listAllModule(objList, frameModuleService9Class.newInstance(), curVersion);

			if (objList != null && objList.size() > 0) {
				for (Object obj : objList) {
					CheckFrameModule frameModule = new CheckFrameModule();
					frameModule.setModuleGuid(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleGuid"));
					frameModule.setModuleCode(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleCode"));
					frameModule.setModuleName(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleName"));
					frameModule.setModuleUrl(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleUrl"));

					moduleList.add(frameModule);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return moduleList;

	}

	/**
	 * 获取所有模块（包含隐藏）方法：listAllModule
	 * @param objectList
	 * @param targetObj 
	 * @param curVersion 当前版本
	 */
	@SuppressWarnings("unchecked")
	private static void listAllModule(List<Object> objectList, Object targetObj, String curVersion) {
		Method listAllModule = null;
		if (CheckStringUtil.isNotEmpty(curVersion)) {
			// Below 9.3.0 the no-argument service method is getAllModule, and from 9.3.0 on it is
			// listAllModule. If neither range matches, nothing is invoked and close is not called.
			if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
					&& !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
				listAllModule = CheckReflectUtil.findMethod(targetObj.getClass(), "getAllModule");
			} else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
				listAllModule = CheckReflectUtil.findMethod(targetObj.getClass(), "listAllModule");
			}
		}
		if (listAllModule != null) {
			try {
				// A null result throws when iterated; the catch prints it and leaves objectList as
				// it was, and close still runs.
				List<Object> objList = (List<Object>) listAllModule.invoke(targetObj);
				for (Object moduleObj : objList) {
					objectList.add(moduleObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CheckReflectUtil.invokeMethodWithObj(targetObj, "close");
			}
		}
	}

	/**
	 * 
	 * listModuleByCode：根据父级编码获取下一级模块
	 *  
	 * @param parentModuleCode
	 * @param baseOuGuid
	 * @param showType
	 * @param level
	 * @param request
	 * @param curVersion
	 * @return
	 */
	public static List<CheckFrameModule> listModuleByCode(String parentModuleCode, String baseOuGuid, String showType,
			int level, HttpServletRequest request, String curVersion) {
		List<CheckFrameModule> moduleList = new ArrayList<>();
		try {
			Class frameModuleService9Class = CheckClassUtil.getClass(FRAMEMODULESERVICE9_CLASS);
			List<Object> objList = new ArrayList<>();
			listModuleByCode(objList, parentModuleCode, baseOuGuid, showType, level,
					frameModuleService9Class.newInstance(), curVersion);

			if (objList != null && objList.size() > 0) {

				for (Object obj : objList) {
					CheckFrameModule frameModule = new CheckFrameModule();
					frameModule.setModuleGuid(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleGuid"));
					frameModule.setModuleCode(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleCode"));
					frameModule.setModuleName(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleName"));
					frameModule.setModuleUrl(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleUrl"));

					moduleList.add(frameModule);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return moduleList;
	}

	/**
	 * 
	 * listModuleByCode：按版本调用getModuleListByCode或listModuleByCode方法
	 *  
	 * @param objectList
	 * @param parentModuleCode
	 * @param baseOuGuid
	 * @param showType
	 * @param level
	 * @param targetObj
	 * @param curVersion
	 */
	@SuppressWarnings("unchecked")
	private static void listModuleByCode(List<Object> objectList, String parentModuleCode, String baseOuGuid,
			String showType, int level, Object targetObj, String curVersion) {
		Method listModuleByCode = null;
		if (CheckStringUtil.isNotEmpty(curVersion)) {
			// Both versions take (String, String, String, int) and receive parentModuleCode,
			// baseOuGuid, showType and level in that order; only the method name differs. An empty
			// version adds nothing and skips close.
			if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
					&& !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
				listModuleByCode = CheckReflectUtil.findMethod(targetObj.getClass(), "getModuleListByCode",
						String.class, String.class, String.class, int.class);
			} else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
				listModuleByCode = CheckReflectUtil.findMethod(targetObj.getClass(), "listModuleByCode", String.class,
						String.class, String.class, int.class);
			}

			if (listModuleByCode != null) {
				try {
					List<Object> objList = (List<Object>) listModuleByCode.invoke(targetObj, parentModuleCode,
							baseOuGuid, showType, level);
					for (Object moduleObj : objList) {
						objectList.add(moduleObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					CheckReflectUtil.invokeMethodWithObj(targetObj, "close");
				}
			}
		}
	}

	/**
	 * 获取模块信息
	 * @param parentModuleCode
	 * @param request
	 * @param curVersion
	 * @return
	 */
	public static CheckFrameModule getModuleByCode(String parentModuleCode, HttpServletRequest request,
			String curVersion) {
		CheckFrameModule frameModule = new CheckFrameModule();
		Object serviceObj = null;
		try {
			Class frameModuleServiceClass = CheckClassUtil.getClass(FRAMEMODULESERVICE9_CLASS);
			// object starts as a plain Object, not null, so the null check below skips mapping
			// only when the service call itself returns null.
			Object object = new Object();
			serviceObj = frameModuleServiceClass.newInstance();
			Method getModuleByCode = null;

			if (CheckStringUtil.isNotEmpty(curVersion)) {
				// Both version ranges resolve the same getFrameModuleByCode(String). A version
				// outside both leaves getModuleByCode null, so no setter is called on the result.
				if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0-")
						&& !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
					getModuleByCode = CheckReflectUtil.findMethod(frameModuleServiceClass, "getFrameModuleByCode",
							String.class);
				} else if (CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0+")) {
					getModuleByCode = CheckReflectUtil.findMethod(frameModuleServiceClass, "getFrameModuleByCode",
							String.class);
				}
				if (getModuleByCode != null) {
					try {
						object = getModuleByCode.invoke(serviceObj, parentModuleCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (object != null) {
						frameModule
								.setModuleGuid((String) CheckReflectUtil.invokeMethodWithObj(object, "getModuleGuid"));
						frameModule
								.setModuleCode((String) CheckReflectUtil.invokeMethodWithObj(object, "getModuleCode"));
						frameModule
								.setModuleName((String) CheckReflectUtil.invokeMethodWithObj(object, "getModuleName"));
						frameModule
								.setModuleUrl((String) CheckReflectUtil.invokeMethodWithObj(object, "getModuleUrl"));
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// serviceObj is null only when loading or instantiating the class failed, so close is
			// skipped then.
			if (serviceObj != null) {
				CheckReflectUtil.invokeMethodWithObj(serviceObj, "close");
			}
		}

		// Always returns a non-null CheckFrameModule, even when no module was found or a call
		// failed.
		return frameModule;
	}

	/**
	 * 获取模块权限列表
	 * @param moduleGuid 模块id
	 * @param baseOuGuid 
	 * @return
	 */
	public static List<CheckFrameModuleRight> getModuleRightListByModuleGuid(String moduleGuid, String baseOuGuid) {
		List<CheckFrameModuleRight> rightList = new ArrayList<>();
		try {
			Class frameModuleService9Class = CheckClassUtil.getClass(FRAMEMODULESERVICE9_CLASS);

			List<Object> objList = new ArrayList<>();
			getModuleRightListByModuleGuid(objList, moduleGuid, baseOuGuid, frameModuleService9Class.newInstance());
			if (objList != null && objList.size() > 0) {
				for (Object obj : objList) {
					CheckFrameModuleRight frameModuleRight = new CheckFrameModuleRight();
					// Each right object contributes four strings (module guid, allowTo, allowType,
					// rightType) read by getter name.
					frameModuleRight.setModuleGuid(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getModuleGuid"));
					frameModuleRight.setAllowTo(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getAllowTo"));
					frameModuleRight.setAllowType(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getAllowType"));
					frameModuleRight.setRightType(
							(String) CheckReflectUtil.invokeMethodWithObj(obj, "getRightType"));
					rightList.add(frameModuleRight);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rightList;
	}

	/**
	 * 
	 * getModuleRightListByModuleGuid：获取模块权限列表
	 *  
	 * @param objectList
	 * @param moduleGuid
	 * @param baseOuGuid
	 * @param targetObj
	 */
	@SuppressWarnings("unchecked")
	private static void getModuleRightListByModuleGuid(List<Object> objectList, String moduleGuid, String baseOuGuid,
			Object targetObj) {
		// Unlike the module lookups, this one has no version branch: the same (String, String)
		// method is called for every frame version, and the service is closed in the finally
		// block.
		Method getModuleRightListByModuleGuid = CheckReflectUtil.findMethod(targetObj.getClass(), "getModuleRightListByModuleGuid",
				String.class, String.class);
		try {
			List<Object> objList = (List<Object>) getModuleRightListByModuleGuid.invoke(targetObj, moduleGuid, baseOuGuid);
			for (Object moduleObj : objList) {
				objectList.add(moduleObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CheckReflectUtil.invokeMethodWithObj(targetObj, "close");
		}
	}

	/**
	 * 判断模块是否是all权限
	 * @param moduleGuid 模块id
	 * @param baseOuGuid
	 * @return
	 */
	public static boolean checkModuleIsAllowToAll(String moduleGuid, String baseOuGuid) {
		boolean result = false;
		Object serviceObj = null;
		try {
			Class frameModuleService9Class = CheckClassUtil.getClass(FRAMEMODULESERVICE9_CLASS);
			serviceObj = frameModuleService9Class.newInstance();
			Method checkModuleIsAllowToAll = CheckReflectUtil.findMethod(frameModuleService9Class,
					"checkModuleIsAllowToAll", String.class, String.class);
			// The result is unboxed, so a null return throws NullPointerException, which is
			// caught. The method therefore returns false on any failure as well as on a false
			// answer.
			result = (Boolean) checkModuleIsAllowToAll.invoke(serviceObj, moduleGuid, baseOuGuid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (serviceObj != null) {
				CheckReflectUtil.invokeMethodWithObj(serviceObj, "close");
			}
		}
		return result;
	}

}
