/*
 * Runs a fixed sequence of deployment security checks and returns one pass/fail BasicInfoModel per
 * check. Each entry carries a check name and, on failure, text naming the setting that is
 * required. The constructor reads the framework version once and keeps it as integers;
 * checkSecurityInfo uses those numbers to choose which config key names apply and which
 * version-dependent checks run. Values come from properties files through CheckClassPathUtil, from
 * the frame_config table through CheckFrameConfig.dao, from files under the deployed web root,
 * from web.xml, from the request's cookies and, by reflection, from framework security utilities.
 * The private helpers are called only from checkSecurityInfo.
 */
package com.quaralia.check.service;

import com.quaralia.check.factory.ReadXmlFactory;
import com.quaralia.check.model.CheckFrameConfig;
import com.quaralia.check.mvc.bean.BasicInfoModel;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.util.CheckVersionUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 安全配置检测service类
 */
public class SecurityApisService {
	/**
	 * Passed unchanged as an argument to the reflective getModuleMsg and getRepeatUrlModule calls;
	 * nothing in this class assigns it.
	 */
	private static boolean jdbcexits = true;

	/**
	 * Dot-separated parts of the framework version before any '-' suffix, or null when no version
	 * string was found. Each version-dependent check tests for null first, and a null leaves those
	 * checks skipped or failing.
	 */
	int[] frameVersionNumbers = null;
	/**
	 * Raw version string from CheckVersionUtil; it is only tested for emptiness and parsed, never
	 * copied into a result.
	 */
	String frameVersion = null;
	/**
	 * These initial key names stay in use unless the constructor detects a 9.x version with minor
	 * 4 or above. Failure messages embed the active name, so the key a user is told to set is the
	 * one that was read.
	 */
	String enableEncodeParam = "enableEncodeParam";
	String enableFileNumLimitCheck = "enableFileNumLimitCheck";
	String enableReplayAttackDefence = "enableReplayAttackDefence";
	String requestMethodIntercept = "requestMethodIntercept";
	String urlCopyDefenseList = "urlCopyDefenseList";
	String forceChangePassword = "ForceChangePassword";
	String showErrorMsgClient = "showErrorMsgClient";
	String validPasswordDays = "ValidPasswordDays";

	/**
	 * Sets frameVersion, frameVersionNumbers and the key-name fields that checkSecurityInfo and
	 * its helpers read; when the version is empty, all of these keep their initial values.
	 */
	public SecurityApisService() {
		frameVersion = CheckVersionUtil.getFrameVersion();
		if (CheckStringUtil.isNotEmpty(frameVersion)) {
			// Only the part before the first '-' is parsed: "9.4.1-SNAPSHOT" becomes "9.4.1" and
			// then [9, 4, 1]. Every part must be a plain integer or strArrayToIntArray throws, and
			// the next line needs at least two parts.
			frameVersionNumbers = strArrayToIntArray(frameVersion.split("-")[0].split("\\."));
			// Only major 9 with minor 4 or more switches the key names: 9.4.0 and 9.5.2 switch,
			// while 9.3.5 and 10.0.0 keep the initial names.
			if (frameVersionNumbers[0] == 9 && frameVersionNumbers[1] >= 4) {
				enableEncodeParam = "security_urlparam_encode_enable";
				enableFileNumLimitCheck = "security_upload_filenum_check_enable";
				enableReplayAttackDefence = "security_replayattack_defense_enable";
				requestMethodIntercept = "security_request_methodintercept";
				urlCopyDefenseList = "security_urlcopydefense_list";
				forceChangePassword = "usermanage_user_password_forcechange";
				showErrorMsgClient = "ui_errormsg_show";
				validPasswordDays = "usermanage_user_password_validdays";
			}
		}
	}

	/**
	 * Every check block appends exactly one entry, pass or fail, so the list order follows the
	 * order of the blocks below. The count depends on the version only through the two password
	 * entries, which are added just for 9.x with minor below 4. The request is used only for its
	 * cookies.
	 */
	public List<BasicInfoModel> checkSecurityInfo(HttpServletRequest request) {
		List<BasicInfoModel> basicinfo = new ArrayList<>();
		// 检测上传文件类型
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "allowUploadExtensions")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "allowUploadExtensions"))) {
			// Template and live values must match as exact strings, so an added, removed or
			// reordered extension, or different spacing, fails the entry. equals is called on the
			// template value, so that lookup must return a non-null string.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("允许上传文件的扩展名");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("允许上传文件的扩展名");
			basicinfo.add(temp);
		}

		// 开启单引号拦截 安全配置中CheckComma为空或者为true
		if ("".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "CheckComma")) || "true"
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "CheckComma"))) {
			// An empty CheckComma counts as enabled; any value other than "" or "true", including
			// "false" or "1", fails.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启单引号拦截");
			basicinfo.add(temp);

		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启单引号拦截");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中CheckComma为空或者为true");
			basicinfo.add(temp);

		}

		// 密码复杂度检查
		if (frameVersionNumbers != null && frameVersionNumbers[0] == 9 && frameVersionNumbers[1] < 4) {
			// Runs only when the version is known and is 9.x with minor below 4; all other
			// versions add neither of the two password entries.
			List<CheckFrameConfig> complexPassWord = CheckFrameConfig.dao
					.find("select configvalue from frame_config where configname ='ComplexPassWord'");
			// Passes only at level "3". A missing row, or level "1", "2" or "4", fails this entry,
			// even though the default-password check below accepts those levels.
			if (complexPassWord.size() != 0 && "3".equals(complexPassWord.get(0).getConfigValue())) {
				BasicInfoModel temp = new BasicInfoModel();
				temp.setIsPass(true);
				temp.setCheckName("密码复杂度检查");
				basicinfo.add(temp);

			} else {
				BasicInfoModel temp = new BasicInfoModel();
				temp.setIsPass(false);
				temp.setCheckName("密码复杂度检查");
				temp.setCheckResult("系统参数中ComplexPassWord要配置为3");
				basicinfo.add(temp);

			}

			// 默认密码复杂度检查
			List<CheckFrameConfig> defaultPassWord = CheckFrameConfig.dao
					.find("select configvalue from frame_config where configname ='DefaultPassWord'");
			// Stays false when either row is missing or the level is not one of "1" to "4", so
			// those cases fail the default-password entry.
			boolean ischecked = false;
			if (defaultPassWord.size() != 0 && complexPassWord.size() != 0) {
				if ("1".equals(complexPassWord.get(0).getConfigValue())) {// 只需大于8位
					// Level 1 asks only for eight or more characters of any kind: "abcdefgh"
					// passes and the seven-character "abc1234" fails.
					if (Pattern.matches("^.{8,}$", defaultPassWord.get(0).getConfigValue())) {
						ischecked = true;
					}
				} else if ("2".equals(complexPassWord.get(0).getConfigValue())) {// 数字、字母、特殊字符中两种类型组合
					// Level 2: each negative lookahead rejects a password made of a single class,
					// so "abcdefgh" and "12345678" fail while "abcd1234" passes, given eight or
					// more characters.
					if (Pattern.matches("^((?![a-z]+$)(?![A-Z]+$)(?!\\d+$)(?![!@#$%^&*_]+$)).{8,}$",
							defaultPassWord.get(0).getConfigValue())) {
						ischecked = true;
					}
				} else if ("3".equals(complexPassWord.get(0).getConfigValue())) {// 数字、字母大写、字母小写、特殊字符中三种类型组合
					// Level 3: the lookaheads reject passwords drawn from only one or two of
					// lowercase, uppercase, digits and the listed specials. For example,
					// "abcd1234" fails on the first lookahead, while "Abcd1234" clears all six and
					// passes.
					if (Pattern
							.matches(
									"^((?![a-z\\d]+$)(?![A-Z\\d]+$)(?![a-z!@#$%^&*_]+$)(?![a-zA-Z]+$)(?![A-Z!@#$%^&*_]+$)(?![\\d!@#$%^&*_]+$)).{8,}$",
									defaultPassWord.get(0).getConfigValue())) {
						ischecked = true;
					}
				} else if ("4".equals(complexPassWord.get(0).getConfigValue())) {// 数字、字母大写、字母小写、特殊字符组合
					// Level 4: each lookahead rejects a password that lacks one of the four
					// classes, so "Abcd1234" fails for want of a special character and "Abcd123!"
					// passes.
					if (Pattern.matches(
							"^((?![a-zA-Z\\d]+$)(?![a-zA-Z!@#$%^&*_]+$)(?![a-z\\d!@#$%^&*_]+$)(?![A-Z\\d!@#$%^&*_]+$)).{8,}$",
							defaultPassWord.get(0).getConfigValue())) {
						ischecked = true;
					}
				}
			}
			// The entry name differs from the level entry above, so a 9.0 to 9.3 system always
			// shows both password results side by side.
			if (!ischecked) {
				BasicInfoModel temp = new BasicInfoModel();
				temp.setIsPass(false);
				temp.setCheckName("默认密码复杂度检查");
				temp.setCheckResult("系统参数中DefaultPassWord要配置的值要符合密码的复杂度要求");
				basicinfo.add(temp);

			} else {
				BasicInfoModel temp = new BasicInfoModel();
				temp.setIsPass(true);
				temp.setCheckName("默认密码复杂度检查");
				basicinfo.add(temp);

			}
		}
		// 参数加密功能
		if ("0".equals(getFrameConfigPropertiesPrior(this.enableEncodeParam))) {
			// Only an explicit "0" fails. An empty value in both epointframe.properties and
			// frame_config passes, unlike the replay check below, which needs "1".
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("参数加密功能");
			temp.setCheckResult("epointframe.properties配置" + this.enableEncodeParam + "为1");
			basicinfo.add(temp);

		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("参数加密功能");
			basicinfo.add(temp);
		}
		// 附件上传数量校验
		if ("0".equals(getFrameConfigPropertiesPrior(this.enableFileNumLimitCheck))) {
			// Same rule as parameter encryption: only "0" fails, and the value comes from
			// epointframe.properties first, then frame_config.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("附件上传数量校验");
			temp.setCheckResult("epointframe.properties配置" + this.enableFileNumLimitCheck + "为1");
			basicinfo.add(temp);

		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("附件上传数量校验");
			basicinfo.add(temp);
		}
		// 重放攻击拦截
		if (!"1".equals(getFrameConfigPropertiesPrior(this.enableReplayAttackDefence))) {
			// Only "1" passes, so an unset value fails this entry.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("重放攻击拦截");
			temp.setCheckResult("epointframe.properties配置" + this.enableReplayAttackDefence + "为1");
			basicinfo.add(temp);
		} else {
			// Only the passing entry carries a detail link; the failing one gives just the key to
			// set.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("重放攻击拦截");
			temp.setDetail("<a href='../pages/zz.html' target='view_window'>详情</a>");
			basicinfo.add(temp);
		}
		// 删除 ewebeditor管理页面
		if (new File(CheckClassPathUtil.getDeployWarPath() + "frame/ewebeditor/admin").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/ewebeditor/_example").exists()) {
			// Either directory existing fails the entry. Paths are appended directly to
			// getDeployWarPath(), so that value needs a trailing separator.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("ewebeditor管理页面删除");
			temp.setCheckResult("ewebeditor/admin  ewebeditor/_example 整个目录删除");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("ewebeditor管理页面删除");
			basicinfo.add(temp);
		}
		// 删除不必要的文件
		if (new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/pages/test").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/pages/skinTest").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/miniui/ext").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/epoint/epoint.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/dist/miniui.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/miniui/miniui.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/common.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/commondto.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/js/autoUpdateCache.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/gulpfile.js").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/package.json").exists()
				|| new File(CheckClassPathUtil.getDeployWarPath() + "frame/fui/package-lock.json").exists()) {
			// Any single listed path existing fails the entry, and the message lists every path,
			// not only the ones found.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("删除不必要的文件");
			temp.setCheckResult(
					"文件夹fui/pages/test\r\n" + "fui/pages/skinTest\r\n" + "fui/js/miniui/ext\r\n" + "文件fui/js/epoint/epoint.js\r\n"
							+ "fui/js/dist/miniui.js\r\n" + "fui/js/miniui/miniui.js\r\n" + "fui/js/common.js\r\n"
							+ "fui/js/commondto.js\r\n" + "fui/js/autoUpdateCache.js\r\n"
							+ "fui/gulpfile.js\r\n" + "fui/package.json\r\n" + "fui/package-lock.json删除");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("删除不必要的文件");
			basicinfo.add(temp);
		}
		// 开启默认密码强制修改
		if (!"1".equals(getFrameConfigValue(this.forceChangePassword))) {
			// Read from frame_config only, never from epointframe.properties; a missing row
			// returns "" and fails.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启默认密码强制修改");
			temp.setCheckResult("系统参数中" + this.forceChangePassword + "要配置为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启默认密码强制修改");
			basicinfo.add(temp);
		}
		// 开启CSRF防护中的TOKEN验证
		if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isCheckCSRFCookie"))) {
			// Strict "1": unlike isCheckHTML and isOpenCSRFDenfense below, an empty value fails
			// here.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启CSRF防护中的TOKEN验证");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isCheckCSRFCookie为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启CSRF防护中的TOKEN验证");
			basicinfo.add(temp);
		}
		// 开启HTML代码检测
		if ("".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isCheckHTML"))
				|| "1".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isCheckHTML"))) {
			// Empty or "1" passes, so the check counts as on unless set to some other value such
			// as "0".
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启HTML代码检测");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启HTML代码检测");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isCheckHTML为1，默认为1");
			basicinfo.add(temp);
		}
		// 开启CSRF验证
		if ("".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpenCSRFDenfense"))
				|| "1".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpenCSRFDenfense"))) {
			// Same empty-or-"1" rule as isCheckHTML.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启CSRF验证");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启CSRF验证");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isOpenCSRFDenfense为空或者为1");
			basicinfo.add(temp);
		}
		// 目录动态文件执行防护
		if ("".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpenDynamicUrlDenfense"))
				|| "1".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpenDynamicUrlDenfense"))) {
			// Same empty-or-"1" rule as isCheckHTML.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("目录动态文件执行防护");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("目录动态文件执行防护");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isOpenDynamicUrlDenfense为空或者为1");
			basicinfo.add(temp);
		}
		// 开启外链检测
		if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpenExternalLinkCheck"))) {
			// Strict "1", like isCheckCSRFCookie: an empty value fails.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启外链检测");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isOpenExternalLinkCheck为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启外链检测");
			basicinfo.add(temp);
		}
		// 开启XSS注入的防护
		if ("false".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpen_JSSecurityDefense"))) {
			// Only the literal "false" fails; an empty value, "0" or any other value passes.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启XSS注入的防护");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isOpen_JSSecurityDefense设为false关闭，默认为开启");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启XSS注入的防护");
			basicinfo.add(temp);
		}
		// 开启SQL注入的防护
		if ("false".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpen_SQLSecurityDefense"))) {
			// Same rule as the XSS entry: only "false" counts as switched off.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启SQL注入的防护");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isOpen_SQLSecurityDefense设为false关闭，默认为开启");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启SQL注入的防护");
			basicinfo.add(temp);
		}
		// 文件上传防护
		if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "isOpenUploadCheck"))) {
			// Strict "1": an empty value fails.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("文件上传防护");
			temp.setCheckResult("EpointSecurityConfig.properties安全配置文件中isOpenUploadCheck为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("文件上传防护");
			basicinfo.add(temp);
		}
		// jar包版本检测
		String shiro = CheckVersionUtil.getVersion(CheckClassUtil.loadClass("org.apache.shiro.subject.Subject"));
		String fastjson = CheckVersionUtil.getVersion(CheckClassUtil.loadClass("com.alibaba.fastjson.JSON"));
		// Parsed as dot-separated integers, so "1.2.83" gives [1, 2, 83]. The comparisons below
		// can reach the third part, so three numeric parts are expected.
		int[] shirotype = strArrayToIntArray(shiro.split("\\."));
		int[] fastjsontype = strArrayToIntArray(fastjson.split("\\."));
		// ischeck is reused later for the remote-login and jQuery entries, and each of those
		// blocks resets it before use.
		boolean ischeck = true;
		// Shiro below 1.3.2 fails: 1.2.6 fails at the minor test and 1.3.1 at the patch test,
		// while 1.3.2 or any 2.x matches no branch and passes.
		if (shirotype[0] < 1) {
			ischeck = false;
		} else if (shirotype[0] == 1 && shirotype[1] < 3) {
			ischeck = false;
		} else if (shirotype[0] == 1 && shirotype[1] == 3 && shirotype[2] < 2) {
			ischeck = false;
		}
		// fastjson below 1.2.58 fails through the same cascade: 1.2.57 fails, while 1.2.58 and
		// 1.2.83 pass. Either library failing fails the shared entry.
		if (fastjsontype[0] < 1) {
			ischeck = false;
		} else if (fastjsontype[0] == 1 && fastjsontype[1] < 2) {
			ischeck = false;
		} else if (fastjsontype[0] == 1 && fastjsontype[1] == 2 && fastjsontype[2] < 58) {
			ischeck = false;
		}
		if (!ischeck) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("jar包版本检测");
			temp.setCheckResult("Shiro版本\u2002>=\u20021.3.2\u2002     fastjson版本 >= 1.2.58\u2002");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("jar包版本检测");
			basicinfo.add(temp);
		}
		// 密码错误锁定机制
		if ("close".equals(CheckClassPathUtil.getConfigValue("EpointSSOClient", "loginFailedLock"))) {
			// Only the literal "close" fails; an empty value passes.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启密码错误锁定机制");
			temp.setCheckResult("配置文件EpointSSOClient.properties中的loginFailedLock不能为close");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启密码错误锁定机制");
			basicinfo.add(temp);
		}
		// 异地登录检测功能，版本未知时不通过
		ischeck = false;
		// An unknown version skips this block, so ischeck stays false and the entry fails.
		if (frameVersionNumbers != null) {
			ischeck = true;
			// 10.x, 9.4 onward and 9.3.3 onward need session_control set to "1" in
			// EpointSSOClient. For example, 9.3.2 misses the 9.3.3 branch because 2 < 3 and falls
			// to the last branch, which reads checkMultipleLogin from epointframe instead.
			if (frameVersionNumbers[0] > 9) {
				if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_control"))) {
					ischeck = false;
				}
			} else if (frameVersionNumbers[0] == 9 && frameVersionNumbers[1] > 3) {
				if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_control"))) {
					ischeck = false;
				}
			} else if (frameVersionNumbers[0] == 9 && frameVersionNumbers[1] == 3 && frameVersionNumbers[2] >= 3) {
				if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_control"))) {
					ischeck = false;
				}
			} else if (frameVersionNumbers[0] <= 9 && (frameVersionNumbers[1] < 3 || (frameVersionNumbers[1] == 3 && frameVersionNumbers[2] < 3))) {
				if (!"1".equals(CheckClassPathUtil.getConfigValue("epointframe", "checkMultipleLogin"))) {
					ischeck = false;
				}
			}
		}
		if (!ischeck) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("异地登录检测功能");
			temp.setCheckResult(
					"配置文件epointframe.properties中checkMultipleLogin要配置为1 "
							+ " F9.3.3+版本配置文件EpointSSOClient.properties中session_control要配置为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("异地登录检测功能");
			basicinfo.add(temp);
		}
		// 登录验证码功能
		if (!"1".equals(CheckClassPathUtil.getConfigValue("EpointSSOClient", "openVerifyCode"))) {
			// Strict "1": an empty value fails.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启登录验证码功能");
			temp.setCheckResult("配置文件EpointSSOClient.properties中openVerifyCode要配置为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启登录验证码功能");
			basicinfo.add(temp);
		}
		// 请求类型防御
		if (!"1".equals(getFrameConfigPropertiesPrior(this.requestMethodIntercept))) {
			// The key name depends on the version chosen in the constructor; only "1" passes.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("请求类型防御");
			temp.setCheckResult("epointframe.properties配置" + this.requestMethodIntercept + "为1");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("请求类型防御");
			basicinfo.add(temp);
		}

		// The result depends only on whether web.xml contains a session-timeout element; its value
		// is not read.
		boolean sessionTimeout = checkSessionTimeout();
		// 超时断开空闲会话
		if (!sessionTimeout) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("检查超时断开空闲会话");
			temp.setCheckResult("web.xml文件session-timeout不为空");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("检查超时断开空闲会话");
			basicinfo.add(temp);
		}
		// 后台运行参数：服务器详细错误信息不返回给前台
		if (!"0".equals(getFrameConfigValue(this.showErrorMsgClient))) {
			// Passes only on "0". A missing row gives "" and fails.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("服务器详细错误信息不返回给前台");
			temp.setCheckResult("系统参数中" + this.showErrorMsgClient + "要配置为0");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("服务器详细错误信息不返回给前台");
			basicinfo.add(temp);
		}
		// 忽略检测的HTML代码的URL地址
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "SkipCheckHtmlUrl")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "SkipCheckHtmlUrl"))) {
			// Same exact-match rule as the upload-extension entry; each block from here through
			// Sql_SkipURL compares one skip-list key between epointtemplate and
			// EpointSecurityConfig.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("忽略检测的HTML代码的URL地址");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("忽略检测的HTML代码的URL地址");
			basicinfo.add(temp);
		}
		// 忽略检测的cookie头参数名称
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "Skip_CookieNames")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "Skip_CookieNames"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("忽略检测的cookie头参数名称");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("忽略检测的cookie头参数名称");
			basicinfo.add(temp);
		}
		// 忽略CSRF检测的URL地址
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "SkipCSRFCheckUrl")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "SkipCSRFCheckUrl"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("忽略CSRF检测的URL地址");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("忽略CSRF检测的URL地址");
			basicinfo.add(temp);
		}
		// 跳过目录浏览防护的页面
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "SkipDirectoryBrowseCheckUrl")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "SkipDirectoryBrowseCheckUrl"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("跳过目录浏览防护的页面");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("跳过目录浏览防护的页面");
			basicinfo.add(temp);
		}
		// 忽略进行目录动态文件执行的URL地址
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "SkipDynamicSrcUrls")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "SkipDynamicSrcUrls"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("忽略进行目录动态文件执行的URL地址");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("忽略进行目录动态文件执行的URL地址");
			basicinfo.add(temp);
		}
		// 忽略进行文件扩展名检测的url地址
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "SkipforbiddenSrcUrl")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "SkipforbiddenSrcUrl"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("忽略进行文件扩展名检测的url地址");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("忽略进行文件扩展名检测的url地址");
			basicinfo.add(temp);
		}
		// 忽略检测的Header头参数名称
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "Skip_HeaderName")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "Skip_HeaderName"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("忽略检测的Header头参数名称");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("忽略检测的Header头参数名称");
			basicinfo.add(temp);
		}
		// 全局忽略检测参数值
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "Sql_SkipValue")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "Sql_SkipValue"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("全局忽略检测参数值");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("全局忽略检测参数值");
			basicinfo.add(temp);
		}
		// 全局忽略检测的参数名称
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "Sql_SkipPara")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "Sql_SkipPara"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("全局忽略检测的参数名称");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("全局忽略检测的参数名称");
			basicinfo.add(temp);

		}
		// 全局忽略检测的URL
		if (!CheckClassPathUtil.getConfigValue("epointtemplate", "Sql_SkipURL")
				.equals(CheckClassPathUtil.getConfigValue("EpointSecurityConfig", "Sql_SkipURL"))) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("全局忽略检测的URL");
			temp.setCheckResult("配置的和标准版本有差别");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("全局忽略检测的URL");
			basicinfo.add(temp);
		}
		// 删除超级密码功能
		List<CheckFrameConfig> superPasswordValue = CheckFrameConfig.dao
				.find("select configvalue from frame_config where configname ='SuperPasswordValue'");
		// Any non-empty SuperPasswordValue fails; a missing row or an empty value passes.
		if (superPasswordValue.size() != 0 && CheckStringUtil.isNotEmpty(superPasswordValue.get(0).getConfigValue())) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("删除超级密码功能");
			temp.setCheckResult("系统参数中不允许出现SuperPasswordValue配置");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("删除超级密码功能");
			basicinfo.add(temp);
		}
		// URL防拷贝功能
		if (CheckStringUtil.isEmpty(getFrameConfigPropertiesPrior(this.urlCopyDefenseList))) {
			// Passes when either source is non-empty; a non-empty properties value is used without
			// consulting frame_config.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("URL防拷贝功能");
			temp.setCheckResult("epointframe.properties配置" + this.urlCopyDefenseList + "不为空");
			basicinfo.add(temp);

		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("URL防拷贝功能");
			basicinfo.add(temp);
		}
		// 开启登录密码有效期检查
		if ("0".equals(getFrameConfigValue(this.validPasswordDays))) {
			// Only "0" fails. A missing row gives "" and passes, the opposite of the error-message
			// entry above.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启登录密码有效期检查");
			temp.setCheckResult("系统参数中" + this.validPasswordDays + "要配置非零");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启登录密码有效期检查");
			basicinfo.add(temp);
		}
		// 开启登录频率限制
		if (CheckStringUtil
				.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "loginFrequency"))) {
			// Any non-empty loginFrequency passes; its value is not otherwise checked.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("开启登录频率限制");
			temp.setCheckResult("配置文件EpointSSOClient.properties中loginFrequency不能为空");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("开启登录频率限制");
			basicinfo.add(temp);
		}
		// path检测
		boolean pathflag = true;
		// Only the cookies sent with this request are inspected, not any cookie the response sets.
		Cookie[] cookies = request.getCookies();
		// 请求不带cookie时getCookies返回null
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// A cookie with an empty path is ignored. One non-empty path that does not end in
				// "/" fails the whole entry: "/app" fails, "/app/" passes.
				if (CheckStringUtil.isNotEmpty(cookie.getPath()) && !cookie.getPath().endsWith("/")) {
					pathflag = false;
				}
			}
		}
		if (!pathflag) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("检查cookie的path属性");
			temp.setCheckResult("查看响应信息中的set-cookie响应头的Path属性，是否是以“/”结尾");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("检查cookie的path属性");
			basicinfo.add(temp);
		}
		// mypasswordmodify检测
		String[] login = getLoginHtml().split("type=\"password\"");
		String[] modify = mypasswordmodify().split("type=\"password\"");
		boolean autocomplete = true;
		for (int i = 1; i < login.length; i++) {
			// split(">")[0] keeps the rest of the tag up to its first '>', so autocomplete="off"
			// is found only when it follows type="password" within the same tag.
			if (!login[i].split(">")[0].contains("autocomplete=\"off\"")) {
				autocomplete = false;
			}
		}
		for (int i = 1; i < modify.length; i++) {
			if (!modify[i].split(">")[0].contains("autocomplete=\"off\"")) {
				autocomplete = false;
			}
		}
		// A page that cannot be read yields "", a single element, and therefore no failure from
		// that page; both pages must pass for the entry to pass.
		if (!autocomplete) {// 不等于true，说明实际修改的内容与标准不符合
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("禁用密码控件自动完成功能");
			temp.setCheckResult("将所有密码控件(input元素的type为password)都添加autocomplete属性并且值配置为off。");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("禁用密码控件自动完成功能");
			basicinfo.add(temp);
		}
		// 检验模块权限的分配和url重复检测
		boolean islow = false;
		// These keep their initial values whenever the reflective block below is skipped or
		// throws.
		boolean isChild = false;
		String lowmd = "";
		String allmdauth = "";
		String repeaturl = null;
		boolean isRepeat = false;
		// The module checks call framework classes by reflection. When either class cannot be
		// loaded the block is skipped, and when any call throws, the exception is swallowed. In
		// both cases islow and isChild stay false, so the module grant entry below reports failure
		// with whatever lowmd and allmdauth were read.
		try {
			Class<?> SecurityModuleUtil = CheckClassUtil.loadClass("com.quaralia.frame.security.util.SecurityModuleUtil");
			Class<?> SecurityStringUtil = CheckClassUtil.loadClass("com.quaralia.frame.security.util.SecurityStringUtil");
			if (SecurityModuleUtil != null && SecurityStringUtil != null) {
				// 权限
				Method getModuleMsg = CheckReflectUtil.findMethod(SecurityModuleUtil, "getModuleMsg", null);
				Method isBlank = CheckReflectUtil.findMethod(SecurityStringUtil, "isBlank", null);
				Map<String, String> modulemsg = null;
				// The map is read for "lowmdauth" and "allmdauth"; the entry below passes only
				// when both are blank.
				modulemsg = (Map<String, String>) CheckReflectUtil.invokeMethod(getModuleMsg,
						SecurityModuleUtil.newInstance(), jdbcexits, 4);
				lowmd = modulemsg.get("lowmdauth");
				allmdauth = modulemsg.get("allmdauth");
				// 判断权限是否存在
				if ((Boolean) CheckReflectUtil.invokeMethod(isBlank, SecurityStringUtil.newInstance(), lowmd)) {
					// 权限key不存在
					islow = true;
				}
				if ((Boolean) CheckReflectUtil.invokeMethod(isBlank, SecurityStringUtil.newInstance(), allmdauth)) {
					// 权限字符串不存在
					isChild = true;
				}
				// url
				Method getRepeatUrlModule = CheckReflectUtil.findMethod(SecurityModuleUtil, "getRepeatUrlModule", null);
				Method isNotBlank = CheckReflectUtil.findMethod(SecurityStringUtil, "isNotBlank", null);
				// A non-blank return sets isRepeat, and the same string becomes the failure
				// message.
				repeaturl = (String) CheckReflectUtil.invokeMethod(getRepeatUrlModule, SecurityModuleUtil.newInstance(),
						jdbcexits);
				if ((Boolean) CheckReflectUtil.invokeMethod(isNotBlank, SecurityStringUtil.newInstance(), repeaturl)) {
					// 字符串存在 有重复
					isRepeat = true;
				}
			}
		} catch (Exception e) {

		}
		// 页面模块分配检验结果
		if (!islow || !isChild) {
			// Passes only when both strings were blank. On failure, lowmd followed by a line break
			// is shown only when lowmd is not blank, and allmdauth always follows.
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("模块权限配置检测");
			temp.setCheckResult((islow ? "" : lowmd.toString() + "</br>") + allmdauth.toString());
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("模块权限配置检测");
			basicinfo.add(temp);
		}
		// 页面url重复检验结果
		if (isRepeat) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("模块url重复检测");
			temp.setCheckResult((isRepeat ? repeaturl : ""));
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("模块url重复检测");
			basicinfo.add(temp);
		}
		// 隐藏jquery版本号的控制参数查看
		List<CheckFrameConfig> hideJQueryVersion = CheckFrameConfig.dao
				.find("select configvalue from frame_config where configname ='hideJQueryVersion'");
		// A missing hideJQueryVersion row or an unknown version leaves this false, so the entry
		// fails.
		ischeck = false;
		if (frameVersionNumbers != null && hideJQueryVersion.size() != 0) {
			// Needs the value "true" and a version of 10.x, 9.4 or later, 9.3.3 or later, or 9.2.9
			// or later within 9.2. For example, 9.2.8 or 9.1.0 fail even when the value is "true".
			if (frameVersionNumbers[0] > 9) {
				if ("true".equals(hideJQueryVersion.get(0).getConfigValue())) {
					ischeck = true;
				}
			} else if (frameVersionNumbers[0] == 9 && frameVersionNumbers[1] > 3) {
				if ("true".equals(hideJQueryVersion.get(0).getConfigValue())) {
					ischeck = true;
				}
			} else if (((frameVersionNumbers[0] == 9 && frameVersionNumbers[1] == 3 && frameVersionNumbers[2] >= 3)
					|| (frameVersionNumbers[0] == 9 && frameVersionNumbers[1] == 2 && frameVersionNumbers[2] >= 9))
					&& "true".equals(hideJQueryVersion.get(0).getConfigValue())) {
				ischeck = true;
			}
		}
		if (!ischeck) {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(false);
			temp.setCheckName("隐藏jQuery版本号");
			temp.setCheckResult("后台管理系统参数hideJQueryVersion设置为true");
			basicinfo.add(temp);
		} else {
			BasicInfoModel temp = new BasicInfoModel();
			temp.setIsPass(true);
			temp.setCheckName("隐藏jQuery版本号");
			basicinfo.add(temp);
		}
		// The list is built anew on each call; no result is cached between calls.
		return basicinfo;
	}

	/**
	 * 字符串转为数字
	 * 
	 * @param strings
	 *            需要转换的数组
	 * @return
	 */
	public static int[] strArrayToIntArray(String[] strings) {
		// Each string goes through Integer.parseInt, so an empty array gives an empty result, and
		// a part such as "" or "1-rc" throws NumberFormatException to the caller.
		int[] result = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			result[i] = Integer.parseInt(strings[i]);
		}
		return result;
	}

	/**
	 * 检测web.xml的session-config中是否配置了session-timeout
	 * 
	 */
	private boolean checkSessionTimeout() {
		// Becomes true as soon as any session-config element has a direct session-timeout child,
		// even an empty one.
		boolean result = false;
		CheckReadXML xml = ReadXmlFactory.getReadXml(CheckClassPathUtil.getDeployWarPath() + "WEB-INF/web.xml");
		List<CheckXMLNode> xmlNodes = xml.getXMLNodeListByTag("session-config");
		// Every session-config element is scanned, and only its direct children are examined.
		for (CheckXMLNode xmlNode : xmlNodes) {
			List<CheckXMLNode> childXmlNodes = xmlNode.getChildren();
			for (CheckXMLNode childXmlNode : childXmlNodes) {
				if ("session-timeout".equals(childXmlNode.getTagName())) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 获取登录页面内容
	 * 
	 * @return
	 */
	private String getLoginHtml() {
		// Prefers pages/login/login.html and falls back to frame/pages/login/login.html without
		// checking that the fallback exists.
		String path = CheckClassPathUtil.getDeployWarPath() + "pages/login/login.html";
		File newfile = new File(path);
		if (!newfile.exists()) {
			path = CheckClassPathUtil.getDeployWarPath() + "frame/pages/login/login.html";
			newfile = new File(path);
		}
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			is = new FileInputStream(newfile);
			if (is != null) {
				// InputStreamReader without a charset decodes with the platform default encoding.
				// Lines are rejoined with "\n", which is enough for the caller's split on
				// attribute text.
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String s = "";
				while ((s = br.readLine()) != null) {
					sb.append(s).append("\n");
				}
				br.close();
			}
		} catch (Exception e) {
			// A missing or unreadable file makes FileInputStream or the read throw; the trace is
			// printed and whatever was read so far, possibly "", is returned.
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 获取更改密码页面内容
	 * 
	 * @return
	 */
	private String mypasswordmodify() {
		// Reads the password-modify page the same way getLoginHtml reads the login page, trying
		// the pages/frame path first and then the frame/pages/basic path.
		String path = CheckClassPathUtil.getDeployWarPath() + "pages/frame/sysconf/personalset/mypasswordmodify.html";
		File newfile = new File(path);
		if (!newfile.exists()) {
			path = CheckClassPathUtil.getDeployWarPath() + "frame/pages/basic/personalset/mypasswordmodify.html";
			newfile = new File(path);
		}
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			is = new FileInputStream(newfile);
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String s = "";
				while ((s = br.readLine()) != null) {
					sb.append(s).append("\n");
				}
				br.close();
			}
		} catch (Exception e) {
			// Same failure handling as getLoginHtml: text read so far, often "", is returned.
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 优先读取epointframe.properties 里面的值，如果没有则从frame_config表中获取
	 * 
	 * @param configName
	 * @return
	 */
	private String getFrameConfigPropertiesPrior(String configName) {
		// epointframe.properties takes priority, and frame_config is read only when the property
		// is empty, so a non-empty property hides any database value.
		String result = CheckClassPathUtil.getConfigValue("epointframe", configName);
		if (CheckStringUtil.isEmpty(result)) {
			result = getFrameConfigValue(configName);
		}
		return result;
	}

	/**
	 * 获取frame_config表中对应配置参数configName的值
	 * 
	 * @param configName
	 * @return
	 */
	private String getFrameConfigValue(String configName) {
		// When several rows share a configname, only the first is used; when there are none, "" is
		// returned, which callers treat as unset.
		List<CheckFrameConfig> frameConfigValue = CheckFrameConfig.dao
				.find("select configvalue from frame_config where configname ='" + configName + "'");
		if (frameConfigValue.size() != 0) {
			return frameConfigValue.get(0).getConfigValue();
		}
		return "";
	}
}
