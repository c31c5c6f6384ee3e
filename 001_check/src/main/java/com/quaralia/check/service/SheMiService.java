/*
 * Runs decryption or encryption repair in a host framework whose classes are reached only by name
 * through reflection. updateFsm lists anti-tamper configurations through paginatorAntiTamper,
 * deletes each one, then calls createViewFrameUser with false. updateSm first inserts an
 * anti-tamper record for FRAME_USER and FRAME_ATTACHINFO where isExistTableName returns false,
 * then calls createViewFrameUser with true. Both return "OK", or an error message with CRLF line
 * breaks turned into HTML breaks.
 */
package com.quaralia.check.service;

import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 加解密修复或撤回的接口
 *
 */
public class SheMiService {
    private final String FRAMEANTITAMPERSERVICE = "com.quaralia.basic.bizlogic.orga.secret.tamper.service.FrameAntiTamperService";
    private final String PAGEDATA = "com.quaralia.database.peisistence.crud.impl.model.PageData";
    private final String FRAMEUSERSERVICE9 = "com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9";
    private final String ANTITAMPER = "com.quaralia.frame.service.organ.secret.tamper.entity.AntiTamper";

    private Map<String, Class<?>> mapClass = new HashMap<>();


    /**
     * 解密修复
     */
    public String updateFsm() {
        String msg = "";
        try {

            Class<?> frameAntiTamperService = CheckClassUtil.getClass(FRAMEANTITAMPERSERVICE);
            // When the anti-tamper service class cannot be loaded, no step runs and "OK" is
            // returned.
            if (frameAntiTamperService != null) {
                Object serviceIns = frameAntiTamperService.newInstance();
                Method method = CheckReflectUtil.findMethod(frameAntiTamperService, "paginatorAntiTamper", null);
                Method deleteAntiTamper = CheckReflectUtil.findMethod(frameAntiTamperService, "deleteAntiTamper", null);
                Object result = null;
                if (method != null) {
                    // Called with fixed arguments; the returned page object is unwrapped through
                    // PageData.getList below.
                    result = CheckReflectUtil.invokeMethod(method, serviceIns, "", 0, 10000, "", "");
                }
                // 删除查询到的所有防篡改配置
                Class<?> pageData = CheckClassUtil.getClass(PAGEDATA);
                Method getList = CheckReflectUtil.findMethod(pageData, "getList", null);
                List<?> antiTamperList = (List<?>) CheckReflectUtil.invokeMethod(getList, result);
                // Each listed configuration is deleted one by one through deleteAntiTamper on the
                // same service instance.
                for (Object anti : antiTamperList) {
                    CheckReflectUtil.invokeMethod(deleteAntiTamper, serviceIns, anti);
                }
                // 解密所有的列
                Class<?> userService = CheckClassUtil.getClass(FRAMEUSERSERVICE9);
                Method createViewFrameUser = CheckReflectUtil.findMethod(userService, "createViewFrameUser", null);
                // The false argument here is what separates decryption from the encryption path in
                // updateSm, which passes true.
                CheckReflectUtil.invokeMethod(createViewFrameUser, userService.newInstance(), false);
            }
        } catch (Exception e) {
            // The first exception stops all remaining steps; its text becomes the returned
            // message.
            msg += "出错,错误信息：<br/>" + e.toString();
            e.printStackTrace();
        }
        // Converts CRLF so the message displays on separate lines in an HTML page.
        msg = msg.replace("\r\n", "<br />");
        if (msg == "") {
            msg = "OK";
        }
        return msg;
    }

    /**
     * 加密修复
     */
    public String updateSm() {
        String msg = "";
        try {
            // 通过isExistTableName方法的存在判断版本
            versionChangeSm("FRAME_USER");
            versionChangeSm("FRAME_ATTACHINFO");
            Class<?> userService = CheckClassUtil.getClass(FRAMEUSERSERVICE9);
            Method createViewFrameUser = CheckReflectUtil.findMethod(userService, "createViewFrameUser", null);
            // Runs even if versionChangeSm inserted nothing, since that method swallows its own
            // failures.
            CheckReflectUtil.invokeMethod(createViewFrameUser, userService.newInstance(), true);
        } catch (Exception e) {
            msg += "出错,错误信息：<br/>" + e.toString();
            e.printStackTrace();
        }
        msg = msg.replace("\r\n", "<br />");
        if (msg == "") {
            msg = "OK";
        }
        return msg;
    }

    /**
     * 针对加密修复版本不一样的处理
     */
    private void versionChangeSm(String tableName) {
        // 根据isExistTableName处理
        Class<?> service = CheckClassUtil.getClass(FRAMEANTITAMPERSERVICE);
        if (service != null) {
            Method isExistTableName = CheckReflectUtil.findMethod(service, "isExistTableName", null);
            Object serviceins = null;
            // Starts as true so that if instantiation or the existence check throws, the exception
            // is swallowed and no record is inserted.
            boolean isExit = true;
            try {
                serviceins = service.newInstance();
                // Passes the table name and a null second argument; the boolean result says
                // whether the table is already registered.
                isExit = (boolean) CheckReflectUtil.invokeMethod(isExistTableName, serviceins, tableName, null);
            } catch (Exception e) {
            }
            // A record is inserted only for a non-empty table name that the check reported absent.
            if (CheckStringUtil.isNotEmpty(tableName) && !isExit) {
                // 反射insertAntiTamper方法
                Class<?> dataBean = CheckClassUtil.getClass(ANTITAMPER);
                try {
                    Method setRowGuid = CheckReflectUtil.findMethod(dataBean, "setRowGuid", null);
                    Method setTableName = CheckReflectUtil.findMethod(dataBean, "setTableName", null);
                    Method setIsMj = CheckReflectUtil.findMethod(dataBean, "setIsMj", null);
                    Method setAntiColumns = CheckReflectUtil.findMethod(dataBean, "setAntiColumns", null);
                    Method setStatus = CheckReflectUtil.findMethod(dataBean, "setStatus", null);
                    Method setSecretLevel = CheckReflectUtil.findMethod(dataBean, "setSecretLevel", null);
                    Method insertAntiTamper = CheckReflectUtil.findMethod(service, "insertAntiTamper", null);
                    Object dataBeanset = dataBean.newInstance();
                    // Each new record gets a random UUID as its row guid.
                    CheckReflectUtil.invokeMethod(setRowGuid, dataBeanset, UUID.randomUUID().toString());
                    CheckReflectUtil.invokeMethod(setTableName, dataBeanset, tableName);
                    CheckReflectUtil.invokeMethod(setIsMj, dataBeanset, true);
                    CheckReflectUtil.invokeMethod(setAntiColumns, dataBeanset, "");
                    CheckReflectUtil.invokeMethod(setStatus, dataBeanset, 0);
                    CheckReflectUtil.invokeMethod(setSecretLevel, dataBeanset, 0);
                    CheckReflectUtil.invokeMethod(insertAntiTamper, serviceins, dataBeanset);
                } catch (Exception e) {
                    // Failures here are only printed, so updateSm goes on and can still return
                    // "OK".
                    e.printStackTrace();
                }
            }
        }
    }
}
