/*
 * Uploads a test attachment into the framework's attachment service through reflection, then
 * reports which data source attachments use. The framework version picks one of two class sets.
 * The older set builds a storage object and calls an eight-argument addFrameAttach. The newer set
 * also fills a separate attachment-info entity and calls a two-argument addFrameAttach. upLoadTest
 * resets the static resultMap and, only when the add returns non-null, calls getConfig. getConfig
 * writes its message into that same map, so it depends on upLoadTest having created the map first.
 * Reflection failures are printed or swallowed rather than rethrown, so callers learn of failure
 * only from a missing "status" key.
 */
package com.quaralia.check.util;

import com.quaralia.check.model.CheckFrameAttachInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 附件检测工具类
 * 
 */
public class CheckAttachUtil {

    /**
     * Fully qualified names resolved at runtime. OLD names are used when the version is in the
     * "9.3.0-" range but not in the "9.3.0" range, and NEW names when it is in the "9.3.0+" range.
     */
    private final static String FRAMEATTACHSERVICE_CLASS_OLD = "com.quaralia.basic.bizlogic.base.attach.service.FrameAttachInfoNewService9";

    private final static String FRAMEATTACHSERVICE_CLASS_NEW = "com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9";

    private final static String FRAMECONFIGSERVICE_CLASS_OLD = "com.quaralia.frame.others.attach.bizlogic.FrameAttachConfigService";

    private final static String FRAMECONFIGSERVICE_CLASS_NEW = "com.quaralia.frame.service.attach.service.AttachConfigServiceImpl";

    private final static String FRAMEATTACHINFO_CLASS_NEW = "com.quaralia.frame.service.attach.entity.FrameAttachInfo";

    private final static String FRAMEATTACHSTORAGE_CLASS_OLD = "com.quaralia.basic.bizlogic.base.attach.domain.FrameAttachStorage";

    private final static String FRAMEATTACHSTORAGE_CLASS_NEW = "com.quaralia.frame.service.attach.entity.FrameAttachStorage";

    /**
     * Shared by both methods. It holds "status" only after a successful add and "message" only
     * when getConfig reaches its put.
     */
    private static Map<String, Object> resultMap;

    public static Map<String, Object> upLoadTest(CheckFrameAttachInfo frameAttachInfo, InputStream inputStream)
            throws Exception {
        resultMap = new HashMap<>();
        
        Object addResult = null;
        Object serviceObj = null;
        Object frameAttachStorage = null;
        // When no framework version is found, neither branch runs, addResult stays null, and an
        // empty map is returned.
        String curVersion = CheckVersionUtil.getFrameVersion();
        try {    
            if (CheckStringUtil.isNotEmpty(curVersion)) {
                if(CheckJarInfoUtil.isInCheckVersionRange(curVersion,"9.3.0-") && !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
                    frameAttachStorage = CheckReflectUtil.getObjByClassName(FRAMEATTACHSTORAGE_CLASS_OLD);
                    // Setter names, including setCliengGuid and setCliengTag, must match the
                    // target class exactly. The Class arrays choose the overload: setSize is
                    // looked up with primitive long, so a null attachment length makes the
                    // reflective invoke throw, and that is caught below.
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setAttachFileName",
                            new Object[] { frameAttachInfo.getAttachFileName() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setContentType",
                            new Object[] { frameAttachInfo.getContentType() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setCliengGuid",
                            new Object[] { frameAttachInfo.getCliengGuid() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setContent",
                            new Object[] { inputStream }, new Class[] { InputStream.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setSize",
                            new Object[] { frameAttachInfo.getAttachLength() }, new Class[] { long.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setCliengTag",
                            new Object[] { frameAttachInfo.getCliengTag() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setFilePath",
                            new Object[] { frameAttachInfo.getFilePath() }, new Class[] { String.class });

                    serviceObj = CheckReflectUtil.getObjByClassName(FRAMEATTACHSERVICE_CLASS_OLD);
                    // The older addFrameAttach takes the storage object plus seven String
                    // parameters, all passed as null here. The parameter types must be listed so
                    // the method can be found by its exact signature.
                    addResult = CheckReflectUtil.invokeMethodWithObjHasParame(serviceObj, "addFrameAttach",
                            new Object[] { frameAttachStorage, null, null, null, null, null, null, null }, 
                            new Class[] { CheckClassUtil.getClass(FRAMEATTACHSTORAGE_CLASS_OLD), String.class, String.class, String.class,
                                    String.class, String.class, String.class, String.class });
                    
                }else if(CheckJarInfoUtil.isInCheckVersionRange(curVersion,"9.3.0+")) {
                    // The newer path sets the same fields and additionally sets attachGuid on the
                    // storage object.
                    frameAttachStorage = CheckReflectUtil.getObjByClassName(FRAMEATTACHSTORAGE_CLASS_NEW);
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setAttachFileName",
                            new Object[] { frameAttachInfo.getAttachFileName() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setContentType",
                            new Object[] { frameAttachInfo.getContentType() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setCliengGuid",
                            new Object[] { frameAttachInfo.getCliengGuid() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setContent",
                            new Object[] { inputStream }, new Class[] { InputStream.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setSize",
                            new Object[] { frameAttachInfo.getAttachLength() }, new Class[] { long.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setCliengTag",
                            new Object[] { frameAttachInfo.getCliengTag() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setFilePath",
                            new Object[] { frameAttachInfo.getFilePath() }, new Class[] { String.class });
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttachStorage, "setAttachGuid",
                            new Object[] { frameAttachInfo.getAttachGuid() }, new Class[] { String.class });

                    // The newer service also expects an attachment-info entity. Its
                    // setAttachLength is looked up with the Long wrapper type, not the primitive
                    // long that setSize uses.
                    Object frameAttchInfo2 =  CheckReflectUtil.getObjByClassName(FRAMEATTACHINFO_CLASS_NEW);
                    CheckReflectUtil.invokeMethodWithObjHasParame(frameAttchInfo2, "setAttachLength",
                            new Object[] { frameAttachInfo.getAttachLength() }, new Class[] { Long.class });
                    
                    serviceObj = CheckReflectUtil.getObjByClassName(FRAMEATTACHSERVICE_CLASS_NEW);
                    addResult = CheckReflectUtil.invokeMethodWithObjHasParame(serviceObj, "addFrameAttach",
                            new Object[] { frameAttachStorage, frameAttchInfo2 }, 
                            new Class[] { CheckClassUtil.getClass(FRAMEATTACHSTORAGE_CLASS_NEW), CheckClassUtil.getClass(FRAMEATTACHINFO_CLASS_NEW) });  
                }
            }

        }
        catch (Exception e) {
            // Exceptions are only printed, so a failed add leaves addResult null and the returned
            // map has no status key.
            e.printStackTrace();
        }
        finally {
            // The dao is closed whenever a service object was created, even if addFrameAttach
            // threw. Anything thrown here is not caught and leaves through the method's throws
            // clause.
            if (serviceObj != null) {
                Object daobj = CheckReflectUtil.invokeMethodWithObj(serviceObj, "getDao");
                CheckReflectUtil.invokeMethodWithObj(daobj, "close");
            }
        }
        // getConfig runs before "status" is put, so on success the map holds both "message" and
        // "status".
        if (addResult != null) {
            getConfig();
            resultMap.put("status", "ok");
        }
        return resultMap;
    }

    /**
     * Reads the enabled attachment configuration by reflection and records its database type as
     * "message" in resultMap. If it is called before any upLoadTest has created the map, the put
     * throws a NullPointerException, which the empty catch hides.
     */
    public static void getConfig(){
        Object config = null;
        Object dataSourceConfig = null;
        Object serviceObj = null;
        String dataSourceType = "";
        String curVersion = CheckVersionUtil.getFrameVersion();
        try {
            if (CheckStringUtil.isNotEmpty(curVersion)) {
                if(CheckJarInfoUtil.isInCheckVersionRange(curVersion,"9.3.0-") && !CheckJarInfoUtil.isInCheckVersionRange(curVersion, "9.3.0")) {
                    // The older config service is built with the framework data source, which it
                    // gets from a static factory method, passed to its constructor.
                    dataSourceConfig = CheckReflectUtil.invokeStaticMethod("com.quaralia.database.jdbc.config.DataSourceFactory", "getFrameDs", new Object[]{});
                    serviceObj = CheckReflectUtil.getObjByClassNameAndParameter(FRAMECONFIGSERVICE_CLASS_OLD,new Object[] {dataSourceConfig});
                    config = CheckReflectUtil.invokeMethodWithObj(serviceObj, "getEnableAttachConfig");
                    if(serviceObj != null) {
                        // closeEm runs only when no earlier call in this branch has thrown,
                        // because an exception jumps straight to the empty catch.
                        CheckReflectUtil.invokeMethodWithObj(serviceObj, "closeEm");
                    }
                }else if(CheckJarInfoUtil.isInCheckVersionRange(curVersion,"9.3.0+")) {
                    // The newer config service is created with its no-argument constructor and is
                    // not closed afterwards.
                    serviceObj = CheckClassUtil.getClass(FRAMECONFIGSERVICE_CLASS_NEW).newInstance();
                    config = CheckReflectUtil.invokeMethodWithObj(serviceObj, "getEnableAttachConfig");
                }
            }
            // A null config, which also covers an empty or unmatched version, gives the
            // default-database message. An exception anywhere in the method leaves "message"
            // unset.
            if(config != null) {
                dataSourceType = (String) CheckReflectUtil.invokeMethodWithObj(config, "getDatabaseType");
                resultMap.put("message", "附件数据源类型为" + dataSourceType);
            }else{
                resultMap.put("message", "附件数据源未配置，启用默认数据库");
            }
            
        }catch (Exception e) {
        }
    }
    
}
