/*
 * Looks up an organization unit by its GUID through a platform service class that is loaded by
 * name via reflection, then copies five of that unit's properties into a CheckFrameOu.
 */
package com.quaralia.check.util;

import com.quaralia.check.model.CheckFrameOu;

import java.lang.reflect.Method;

/**
 * 单位信息工具类
 */

public class CheckOuInfoUtil
{
    private static final String FRAMEOUSERVICE9_CLASS = "com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9";

    /**
     * Returns a new CheckFrameOu on every path, never null; exceptions are printed, not thrown.
     */
    public static CheckFrameOu getOuByOuGuid(String ouGuid) {
        CheckFrameOu frameOu = new CheckFrameOu();
        try
        {
            // 使用反射动态加载class
            Object obj = new Object();
            Class FrameOuService9 = CheckClassUtil.getClass(FRAMEOUSERVICE9_CLASS);
            Method getOuByOuGuid = CheckReflectUtil.findMethod(CheckClassUtil.getClass(FRAMEOUSERVICE9_CLASS),
                    "getOuByOuGuid", String.class);
            try
            {
                // Each call creates a new service instance through its no-argument constructor.
                obj = getOuByOuGuid.invoke(FrameOuService9.newInstance(), ouGuid);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // When the service returns null, frameOu is returned with none of its fields set.
            if (obj != null) {
                frameOu.setOuGuid((String) CheckReflectUtil.invokeMethodWithObj(obj, "getOuguid"));
                frameOu.setOuName((String) CheckReflectUtil.invokeMethodWithObj(obj, "getOuname"));
                frameOu.setBaseOuGuid((String) CheckReflectUtil.invokeMethodWithObj(obj, "getBaseOuguid"));
                frameOu.setParentOuGuid((String) CheckReflectUtil.invokeMethodWithObj(obj, "getParentOuguid"));
                frameOu.setOuCodeLevel((String) CheckReflectUtil.invokeMethodWithObj(obj, "getOucodeLevel"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return frameOu;
    }
}
