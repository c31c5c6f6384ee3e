/*
 * Reads settings from the epointframe and EpointSSOClient configuration through
 * CheckClassPathUtil.getConfigValue and returns them as ordered name-to-value maps for display.
 * Empty settings become the 未配置 placeholder, and app keys, client secrets and Redis passwords pass
 * through hideStr or hideRedisPassword first. checkframeCfg sorts the same settings into eleven
 * groups and adds a report of keys defined twice in the same property file. That report is built
 * by repValueCheck, getrepconfig and getContentFromSystemByLine in the repconfig field, which
 * persists for the life of the instance. getConfigValue answers single lookups with the same
 * masking, and getRabbitmqConfigValue reads RabbitMQ connection settings from a properties file or
 * an XML context file.
 */
package com.quaralia.check.service;

import com.quaralia.check.factory.ReadXmlFactory;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckStringUtil;
import com.quaralia.check.xml.CheckReadXML;
import com.quaralia.check.xml.CheckXMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CheckConfigService
{

    /**
     * Holds the duplicate-key report that getrepconfig fills and repValueCheck returns as the same
     * object. Nothing in this class clears it, so findings from earlier calls on this instance
     * stay in it. Entries keep the order in which duplicates were found.
     */
    LinkedHashMap<String, String> repconfig = new LinkedHashMap<String, String>();

    /**
     * Returns the SOA and message settings from epointframe in display order. The app key, the app
     * secret and every extend remind key are masked through hideStr. getConfigValue rebuilds this
     * map to mask a single lookup.
     */
    public Map<String, String> checksoaCfg() {
        LinkedHashMap<String, String> soacfgmap = new LinkedHashMap<String, String>();
        String hide = "";
        // split below needs a non-null value; when the setting is absent, hide stays the empty
        // string.
        if (CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret") != null)
        {
            String[] keyArray = CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret").split(";");
            String appKey = keyArray[0];
            String appKeySecret = "";
            // Only a value with exactly one ';' supplies a secret. "key" alone or "a;b;c" leaves
            // appKeySecret empty, and with three parts everything after the first part is dropped.
            if (keyArray.length == 2)
            {
                appKeySecret = keyArray[1];
            }

            // Key and secret are masked separately and rejoined with ';'. For example, a
            // 30-character key ABCDEFGHIJKLMNOPQRSTUVWXYZ1234 gives ABCDEFGHI*****XYZ1234. A part
            // shorter than 23 characters makes hideStr return "", so a short key with no secret
            // yields just ";".
            hide = hideStr(appKey, 10, 23) + ";" + hideStr(appKeySecret, 10, 23);
        }
        // Every entry follows the same rule: a value that CheckStringUtil.isEmpty treats as empty
        // becomes 未配置, otherwise the stored value is used. The lookup is repeated for the test and
        // for the value, and the LinkedHashMap keeps this insertion order for callers.
        soacfgmap.put("SOAAddress", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress")) ? "未配置" : CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress"));
        soacfgmap.put("SOA_Appkey_secret", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret")) ? "未配置" : hide);
        soacfgmap.put("IsOAuthEnabled", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "IsOAuthEnabled")) ? "未配置"
                : CheckClassPathUtil.getConfigValue("epointframe", "IsOAuthEnabled"));
        soacfgmap.put("FrameOU", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameOU")) ? "未配置" : CheckClassPathUtil.getConfigValue("epointframe", "FrameOU"));
        soacfgmap.put("FrameUser", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameUser")) ? "未配置"
                : CheckClassPathUtil.getConfigValue("epointframe", "FrameUser"));
        soacfgmap.put("FrameRole", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameRole")) ? "未配置"
                : CheckClassPathUtil.getConfigValue("epointframe", "FrameRole"));
        soacfgmap.put("FrameRoleType",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameRoleType")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "FrameRoleType"));
        soacfgmap.put("soaFrameOUIntoDB",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "soaFrameOUIntoDB")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "soaFrameOUIntoDB"));
        soacfgmap.put("soaFrameUserIntoDB",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "soaFrameUserIntoDB")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "soaFrameUserIntoDB"));
        //消息
        soacfgmap.put("MessagesCenterSOAAddress",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "MessagesCenterSOAAddress"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "MessagesCenterSOAAddress"));
        soacfgmap.put("F9MessageRemindClass",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "F9MessageRemindClass")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "F9MessageRemindClass"));
        String extendhide = "";
        // Each ';'-separated remind app key is masked on its own. If the setting is empty,
        // extendhide stays "" and is not used, because the placeholder is stored instead.
        if (CheckStringUtil.isNotEmpty(CheckClassPathUtil.getConfigValue("epointframe", "extendRemindAppKey")))
        {
            String[] extendkeyArray = CheckClassPathUtil.getConfigValue("epointframe", "extendRemindAppKey")
                    .split(";");
            // All parts except the last get a trailing ';', and the last is appended bare. So
            // k1;k2;k3 becomes h(k1);h(k2);h(k3), where h is hideStr. String.split drops trailing
            // empty parts, so a value ending in ';' has no empty last key.
            for (int i = 0; i < extendkeyArray.length - 1; i++)
            {
                extendhide += hideStr(extendkeyArray[i], 10, 23) + ";";
            }
            extendhide += hideStr(extendkeyArray[extendkeyArray.length - 1], 10, 23);
        }
        soacfgmap.put("extendRemindAppKey",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "extendRemindAppKey")) ? "未配置"
                        : extendhide);
        return soacfgmap;
    }

    /**
     * Returns the EpointSSOClient settings in display order. client_id and client_secret are
     * masked only when longer than 23 characters; all other entries are reported as stored.
     * getConfigValue merges this map with checksoaCfg's to mask single lookups.
     */
    public Map<String, String> checkssoCfg() {
        LinkedHashMap<String, String> ssocfgmap = new LinkedHashMap<String, String>();
        ssocfgmap.put("verification_type",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "verification_type")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "verification_type"));
        // Masking starts at 24 characters. A 32-character id keeps its first 9 characters, then
        // *****, then its last 9 (32 minus 23). The isEmpty test inside this branch only matters
        // if the same setting is read differently on the second lookup.
        if (CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id") != null
                && CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id").length() > 23)
        {
            ssocfgmap.put("client_id", (CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient",
                    "client_id")) ? "未配置"
                            : hideStr(CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id"), 10, 23)));
        }
        else
        {
            // At 23 characters or fewer, or when unset, the stored value or the placeholder is
            // shown as is.
            ssocfgmap.put("client_id",
                    CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id")) ? "未配置"
                            : CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id"));
        }
        if (CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret") != null
                && CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret").length() > 23)
        {
            ssocfgmap.put("client_secret",
                    (CheckStringUtil
                            .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret")) ? "未配置"
                                    : hideStr(
                                            CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret"), 10,
                                            23)));
        }
        else
        {
            ssocfgmap.put("client_secret",
                    CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret"))
                            ? "未配置"
                            : CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret"));
        }

        ssocfgmap.put("server_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_url"));
        ssocfgmap.put("server_intranet_url",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_intranet_url")) ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_intranet_url"));
        ssocfgmap.put("redirect_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_url"));
        ssocfgmap.put("redirect_intranet_url",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_intranet_url"))
                                ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_intranet_url"));
        ssocfgmap.put("scope",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "scope")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "scope"));
        ssocfgmap.put("ssoenabled",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "ssoenabled")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "ssoenabled"));
        ssocfgmap.put("clustered_enabeld",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "clustered_enabeld")) ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "clustered_enabeld"));
        return ssocfgmap;
    }

    /**
     * Masks s by keeping its first start-1 characters and everything from index end on, with *****
     * between them. With 10 and 23 that is the first 9 characters and all characters after the
     * 23rd. Any exception, such as a null s or one shorter than end, is caught, and the method
     * then returns "" instead of failing.
     */
    public String hideStr(String s, int start, int end) {
        String result = "";
        try
        {
            // start counts from one here. substring(0, start - 1) keeps start - 1 characters, so
            // with 10 and 23 indexes 0 to 8 stay and the 14 characters at indexes 9 to 22 are
            // replaced by five asterisks.
            String s1 = s.substring(0, start - 1);
            String s2 = s.substring(end, s.length());
            String splitStr = "*****";
            result = s1 + splitStr + s2;
        }
        catch (Exception e)
        {

        }
        // A 23-character input returns its first 9 characters plus *****, because substring(23) is
        // then empty. A 22-character input returns "".
        return result;
    }

    /**
     * Builds eleven groups: soa, rep, message, workflow, security, redis, client, login, cas,
     * server and session. Each group becomes a list of rows keyed configname and configvalue,
     * stored under a short group name. The soa, message and client groups repeat the lookups and
     * masking of checksoaCfg and checkssoCfg but split the keys up differently.
     */
    public Map<String, Object> checkframeCfg() {
        LinkedHashMap<String, String> soacfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> workflowcfgmap = new LinkedHashMap<String, String>();

        LinkedHashMap<String, String> rediscfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> securitycfgmap = new LinkedHashMap<String, String>();

        LinkedHashMap<String, String> messagecfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> clientcfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> logincfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> cascfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> servercfgmap = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> sessioncfgmap = new LinkedHashMap<String, String>();
        List<LinkedHashMap<String, String>> repcfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> soacfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> workflowcfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> rediscfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> securitycfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> messagecfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> clientcfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> logincfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> cascfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> servercfglist = new ArrayList<LinkedHashMap<String, String>>();
        List<LinkedHashMap<String, String>> sessioncfglist = new ArrayList<LinkedHashMap<String, String>>();

        LinkedHashMap<String, Object> framecfgmap = new LinkedHashMap<String, Object>();

        // The value is split with no null test, so a call needs SOA_Appkey_secret to be present. A
        // null lookup would throw NullPointerException here, before any group is built.
        String[] keyArray = CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret").split(";");
        String appKey = keyArray[0];

        String appKeySecret = "";
        if (keyArray.length == 2)
        {
            appKeySecret = keyArray[1];
        }
        // 与SOA配置检测一样，key与secret分别隐藏
        String hide = hideStr(appKey, 10, 23) + ";" + hideStr(appKeySecret, 10, 23);
        // 工作流
        workflowcfgmap.put("Workflow_Cache_Enable",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Workflow_Cache_Enable"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Workflow_Cache_Enable"));
        // Workflow settings are copied unmasked. Putting an existing key again into a
        // LinkedHashMap replaces its value but keeps its first position.
        workflowcfgmap.put("Workflow_Observer",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Workflow_Observer")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Workflow_Observer"));
        workflowcfgmap.put("Workflow_OrgaService",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Workflow_OrgaService"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Workflow_OrgaService"));
        workflowcfgmap.put("Workflow_OrgaService",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Workflow_OrgaService"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Workflow_OrgaService"));
        workflowcfgmap.put("Workflow_MessageService",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Workflow_MessageService"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Workflow_MessageService"));
        workflowcfgmap.put("UserSmsAwoke",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "UserSmsAwoke")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "UserSmsAwoke"));
        workflowcfgmap.put("Is_SendSMS_DefaultChecked",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Is_SendSMS_DefaultChecked"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Is_SendSMS_DefaultChecked"));
        workflowcfgmap.put("Workflow_OverTimeLimit",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "Workflow_OverTimeLimit"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "Workflow_OverTimeLimit"));
        // redis
        rediscfgmap.put("redisSetting",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "redisSetting")) ? "未配置"
                        : hideRedisPassword(CheckClassPathUtil.getConfigValue("epointframe", "redisSetting")));
        // In the redis group only redisSetting, the entry above, goes through hideRedisPassword.
        // Channel, key prefix and subscriber scope are reported as stored.
        rediscfgmap.put("extendRedisChannel",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "extendRedisChannel"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "extendRedisChannel"));
        rediscfgmap.put("redisKeyPrefix",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "redisKeyPrefix")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "redisKeyPrefix"));
        rediscfgmap.put("redisSubscriberScope",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "redisSubscriberScope"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "redisSubscriberScope"));
        // security
        securitycfgmap.put("modulepermissionfilter",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "modulepermissionfilter"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "modulepermissionfilter"));
        securitycfgmap.put("openActions",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "openActions")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "openActions"));
        securitycfgmap.put("openPages",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "openPages")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "openPages"));
        securitycfgmap.put("checkMultipleLogin",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "checkMultipleLogin"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "checkMultipleLogin"));
        securitycfgmap.put("enableResolvePage",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "enableResolvePage"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "enableResolvePage"));

        // soa
        soacfgmap.put("SOAAddress", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress")) ? "未配置" : CheckClassPathUtil.getConfigValue("epointframe", "SOAAddress"));
        soacfgmap.put("SOA_Appkey_secret", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "SOA_Appkey_secret")) ? "未配置" : hide);
        soacfgmap.put("IsOAuthEnabled", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "IsOAuthEnabled")) ? "未配置"
                : CheckClassPathUtil.getConfigValue("epointframe", "IsOAuthEnabled"));
        soacfgmap.put("FrameOU", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameOU")) ? "未配置" : CheckClassPathUtil.getConfigValue("epointframe", "FrameOU"));
        soacfgmap.put("FrameUser", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameUser")) ? "未配置"
                : CheckClassPathUtil.getConfigValue("epointframe", "FrameUser"));
        soacfgmap.put("FrameRole", CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameRole")) ? "未配置"
                : CheckClassPathUtil.getConfigValue("epointframe", "FrameRole"));
        soacfgmap.put("FrameRoleType",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "FrameRoleType")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "FrameRoleType"));
        soacfgmap.put("soaFrameOUIntoDB",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "soaFrameOUIntoDB")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "soaFrameOUIntoDB"));
        soacfgmap.put("soaFrameUserIntoDB",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "soaFrameUserIntoDB"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "soaFrameUserIntoDB"));
        // 消息

        messagecfgmap.put("MessagesCenterSOAAddress",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "MessagesCenterSOAAddress"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "MessagesCenterSOAAddress"));
        messagecfgmap.put("F9MessageRemindClass",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "F9MessageRemindClass")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "F9MessageRemindClass"));
        // messageRemindSendMode, remindQueue and organServerAddress appear only in this group;
        // checksoaCfg does not report them.
        messagecfgmap.put("messageRemindSendMode",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "messageRemindSendMode"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "messageRemindSendMode"));
        messagecfgmap.put("remindQueue",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "remindQueue")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "remindQueue"));
        messagecfgmap.put("organServerAddress",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "organServerAddress")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("epointframe", "organServerAddress"));
        // Same per-key masking as checksoaCfg: each ';'-separated app key goes through hideStr,
        // and the results are rejoined with ';'.
        String extendhide = "";
        if (CheckStringUtil.isNotEmpty(CheckClassPathUtil.getConfigValue("epointframe", "extendRemindAppKey")))
        {
            String[] extendkeyArray = CheckClassPathUtil.getConfigValue("epointframe", "extendRemindAppKey")
                    .split(";");
            for (int i = 0; i < extendkeyArray.length - 1; i++)
            {
                extendhide += hideStr(extendkeyArray[i], 10, 23) + ";";
            }
            extendhide += hideStr(extendkeyArray[extendkeyArray.length - 1], 10, 23);
        }
        messagecfgmap.put("extendRemindAppKey",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("epointframe", "extendRemindAppKey")) ? "未配置"
                        : extendhide);
        // 单点客户配置
        clientcfgmap.put("verification_type",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "verification_type"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "verification_type"));

        // client_id and client_secret are added only when longer than 23 characters, and then
        // masked. A shorter or absent value leaves no row for that key, whereas checkssoCfg
        // reports the stored value or the placeholder.
        if (CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id") != null
                && CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id").length() > 23)
        {
            clientcfgmap.put("client_id", (CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient",
                    "client_id")) ? "未配置"
                            : hideStr(CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_id"), 10, 23)));
        }
        if (CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret") != null
                && CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret").length() > 23)
        {
            clientcfgmap.put("client_secret",
                    (CheckStringUtil
                            .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret")) ? "未配置"
                                    : hideStr(
                                            CheckClassPathUtil.getConfigValue("EpointSSOClient", "client_secret"), 10,
                                            23)));
        }
        clientcfgmap.put("server_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_url"));
        clientcfgmap.put("server_intranet_url",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_intranet_url")) ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_intranet_url"));
        clientcfgmap.put("server_intranet_url",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_intranet_url")) ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "server_intranet_url"));
        clientcfgmap.put("redirect_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_url"));
        clientcfgmap.put("redirect_intranet_url",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_intranet_url")) ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "redirect_intranet_url"));
        clientcfgmap.put("ssoenabled",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "ssoenabled")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "ssoenabled"));
        // The login, cas, server and session groups read only EpointSSOClient keys and store them
        // as found, or as 未配置 when empty.
        logincfgmap.put("success_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "success_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "success_url"));
        logincfgmap.put("logout_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "logout_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "logout_url"));
        logincfgmap.put("failure_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "failure_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "failure_url"));
        logincfgmap.put("login_url",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "login_url")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "login_url"));
        cascfgmap.put("iscasenabled",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "iscasenabled"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "iscasenabled"));
        cascfgmap.put("casServerLoginUrl",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "casServerLoginUrl"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "casServerLoginUrl"));
        cascfgmap.put("casServerUrlPrefix",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "casServerUrlPrefix"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "casServerUrlPrefix"));
        cascfgmap.put("casService",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "casService")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "casService"));
        servercfgmap.put("clientmanager",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "clientmanager"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "clientmanager"));
        servercfgmap.put("servermanager",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "servermanager"))
                        ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "servermanager"));
        servercfgmap.put("usermanager",
                CheckStringUtil.isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "usermanager")) ? "未配置"
                        : CheckClassPathUtil.getConfigValue("EpointSSOClient", "usermanager"));
        // clustered_enabeld, which checkssoCfg puts in its flat map, is reported here under the
        // session group.
        sessioncfgmap.put("clustered_enabeld",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "clustered_enabeld")) ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "clustered_enabeld"));
        sessioncfgmap.put("session_expired_time",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_expired_time"))
                                ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_expired_time"));
        sessioncfgmap.put("session_delayed_ignore",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_delayed_ignore"))
                                ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "session_delayed_ignore"));
        sessioncfgmap.put("noneed_clusedsession_page",
                CheckStringUtil
                        .isEmpty(CheckClassPathUtil.getConfigValue("EpointSSOClient", "noneed_clusedsession_page"))
                                ? "未配置"
                                : CheckClassPathUtil.getConfigValue("EpointSSOClient", "noneed_clusedsession_page"));

        // repValueCheck returns the shared repconfig field, so these rows show every duplicate
        // this instance has found so far. When none were found on the first scan, there is a
        // single row whose configname is the empty string.
        LinkedHashMap<String, String> repcfgmap = repValueCheck();
        // Each group map becomes a list of two-entry maps in the map's insertion order. For
        // example, SOAAddress set to a value v gives one row: configname SOAAddress, configvalue
        // v.
        for (String key : repcfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", repcfgmap.get(key));
            repcfglist.add(temp);
        }

        for (String key : soacfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", soacfgmap.get(key));
            soacfglist.add(temp);
        }

        for (String key : messagecfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", messagecfgmap.get(key));
            messagecfglist.add(temp);
        }
        for (String key : workflowcfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", workflowcfgmap.get(key));
            workflowcfglist.add(temp);
        }

        for (String key : securitycfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", securitycfgmap.get(key));
            securitycfglist.add(temp);
        }

        for (String key : rediscfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", rediscfgmap.get(key));
            rediscfglist.add(temp);
        }

        for (String key : clientcfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", clientcfgmap.get(key));
            clientcfglist.add(temp);
        }
        for (String key : logincfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", logincfgmap.get(key));
            logincfglist.add(temp);
        }
        for (String key : cascfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", cascfgmap.get(key));
            cascfglist.add(temp);
        }
        for (String key : servercfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", servercfgmap.get(key));
            servercfglist.add(temp);
        }
        for (String key : sessioncfgmap.keySet())
        {
            LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
            temp.put("configname", key);
            temp.put("configvalue", sessioncfgmap.get(key));
            sessioncfglist.add(temp);
        }

        // A caller iterating the result sees the groups in this insertion order. Each value is a
        // List of row maps, not a plain map.
        framecfgmap.put("soa", soacfglist);
        framecfgmap.put("rep", repcfglist);
        framecfgmap.put("message", messagecfglist);
        framecfgmap.put("workflow", workflowcfglist);
        framecfgmap.put("security", securitycfglist);
        framecfgmap.put("redis", rediscfglist);
        framecfgmap.put("client", clientcfglist);
        framecfgmap.put("login", logincfglist);
        framecfgmap.put("cas", cascfglist);
        framecfgmap.put("server", servercfglist);
        framecfgmap.put("session", sessioncfglist);
        return framecfgmap;
    }

    /**
     * Looks up the one setting named by the configname request parameter and returns null when
     * that parameter is empty. The name is trimmed before every lookup and comparison below.
     */
    public String getConfigValue(HttpServletRequest request) {
        String configname = request.getParameter("configname");
        if (CheckStringUtil.isEmpty(configname))
        {
            return null;
        }
        // epointframe is tried first. EpointSSOClient is consulted only when that gives an empty
        // value, so a name defined in both files resolves to the epointframe value.
        String configvalue = CheckClassPathUtil.getConfigValue("epointframe", configname.trim());
        if (CheckStringUtil.isEmpty(configvalue))
        {
            configvalue = CheckClassPathUtil.getConfigValue("EpointSSOClient", configname.trim());
        }
        // 密钥类参数与其他检测一样隐藏后返回
        if (CheckStringUtil.isNotEmpty(configvalue) && Arrays.asList("SOA_Appkey_secret", "extendRemindAppKey",
                "client_id", "client_secret").contains(configname.trim()))
        {
            // For the four secret names, the raw value is replaced by the entry from freshly built
            // checksoaCfg and checkssoCfg maps, so the masking matches those checks. Their keys do
            // not overlap, so putAll loses nothing. SOA and extend keys always pass through
            // hideStr; client_id and client_secret are masked only beyond 23 characters.
            Map<String, String> hidden = checksoaCfg();
            hidden.putAll(checkssoCfg());
            configvalue = hidden.get(configname.trim());
        }
        // redisSetting is masked even when the lookup found nothing; hideRedisPassword returns an
        // empty value unchanged.
        if ("redisSetting".equals(configname.trim()))
        {
            configvalue = hideRedisPassword(configvalue);
        }
        return configvalue;
    }

    /**
     * redis配置中的密码隐藏后返回：集群配置为 地址;地址@密码，单机配置为 redis://[用户]:密码@地址
     */
    public static String hideRedisPassword(String redisSetting) {
        // A null or empty setting is returned as is, so callers can pass a lookup that found
        // nothing.
        if (CheckStringUtil.isEmpty(redisSetting))
        {
            return redisSetting;
        }
        return redisSetting.split(";").length > 1 ? redisSetting.replaceFirst("@[^@]*$", "@*****")
                : redisSetting.replaceFirst("//[^/]*@", "//*****@");
    }

    /**
     * Scans property files for keys defined more than once and returns the accumulated report,
     * which is the repconfig field itself.
     */
    public LinkedHashMap<String, String> repValueCheck() {
        URL url = this.getClass().getClassLoader().getResource("repcheck.properties");
        if (url != null)
        {
            // When repcheck.properties is on the classpath, its RepCheck value is read as a
            // ';'-separated list of resource names, each scanned like the fixed files below. A
            // listed name that is also one of those files is scanned twice, which only puts the
            // same entries again.
            String[] repCheck = CheckClassPathUtil.getConfigValue("repcheck", "RepCheck").split(";");
            for (String string : repCheck)
            {
                getrepconfig(string);
            }
        }
        String epointFrame = "epointframe.properties";// 框架配置文件
        String epointSSOClient = "EpointSSOClient.properties";// sso配置文件
        String EpointSecurityConfig = "EpointSecurityConfig.properties";
        // These three files are scanned on every call, after any names from RepCheck. A file
        // missing from the classpath is skipped silently.
        getrepconfig(epointFrame);
        getrepconfig(epointSSOClient);
        getrepconfig(EpointSecurityConfig);
        // The placeholder row uses the empty string as its key. Because repconfig is never
        // cleared, a later call on the same instance still holds this placeholder and earlier
        // findings, and it returns them with any new ones.
        if (repconfig.isEmpty())
        {
            repconfig.put("", "无参数重复");
        }
        return repconfig;
    }

    /**
     * Reads one classpath resource line by line. Each repeated key is recorded in repconfig under
     * "<resource>中<key>" with the value 参数重复, and the method returns that same shared map.
     */
    private LinkedHashMap<String, String> getrepconfig(String properties) {
        URL url = this.getClass().getClassLoader().getResource(properties);
        if (url != null)
        {
            // URL.getPath keeps percent-escapes such as %20, and a resource inside a jar has no
            // plain file path. In those cases the existence check in getContentFromSystemByLine
            // fails, and no lines are read.
            File file = new File(url.getPath());
            List<String> list = getContentFromSystemByLine(file.getPath());
            List<String> configlist = new LinkedList<String>();
            for (String str : list)
            {
                // A line counts only if it is non-empty, does not start with '#', and contains
                // '='. A line with spaces before '#' therefore counts, while lines that use ':' as
                // the separator are ignored.
                if ((CheckStringUtil.isNotEmpty(str) && (!str.startsWith("#"))) && (str.indexOf("=") != -1))
                {
                    // The key is the raw text before the first '=', not trimmed. So "a=1" and "a
                    // =2" give different keys, "a" and "a ", and neither is reported.
                    String config = str.substring(0, str.indexOf("="));
                    // configlist is local to this call, so duplicates are found only within one
                    // file; the same key in two different files is not reported. A key that
                    // appears three times builds the same report key twice, which leaves one row.
                    if (!configlist.contains(config))
                    {
                        configlist.add(config);
                    }
                    else
                    {
                        this.repconfig.put(properties + "中" + config, "参数重复");
                        continue;
                    }
                }
            }
        }
        return repconfig;
    }

    /**
     * Returns every line of the named file, or an empty list when the file does not exist.
     * FileReader decodes with the platform default charset.
     */
    public List<String> getContentFromSystemByLine(String fileName)
    {
        List<String> lineOf = new ArrayList<String>();
        if (isExist(fileName, false))
        {
            String line = null;
            BufferedReader reader;
            try
            {
                // Lines are collected until readLine returns null. On an IOException partway
                // through, the stack trace is printed and the lines read so far are returned.
                reader = new BufferedReader(new FileReader(new File(fileName)));
                while ((line = reader.readLine()) != null)
                {
                    lineOf.add(line);
                }
                reader.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return lineOf;
    }

    /**
     * Reports whether fileName existed when the call began. The return value ignores any creation
     * below, so a path created by this call still returns false. The only caller in this class
     * passes create as false.
     */
    public boolean isExist(String fileName, boolean create)
    {
        File file = new File(fileName);
        boolean exist = file.exists();
        if (!exist)
        {
            if (create)
            {
                // mkdirs turns the whole path into directories. When the name contains a '.', the
                // last directory is removed as if it were a file name, leaving only its parents:
                // logs/a/b.txt leaves logs/a. A '.' anywhere in the path counts, so v1.2/data also
                // ends with only v1.2 created.
                file.mkdirs();
                if (fileName.indexOf(".") != -1)
                {
                    file.delete();
                }
            }
        }
        return exist;
    }

    /**
     * Returns RabbitMQ connection settings, preferring rabbitmq.properties and otherwise parsing
     * appcontext-rabbitmq.xml from the classpath.
     */
    public Map<String, Object> getRabbitmqConfigValue() {
        Map<String, Object> rbmap = new HashMap<String, Object>();
        URL url = this.getClass().getClassLoader().getResource("rabbitmq.properties");
        if (url != null)
        {
            // The three values are read through CheckFileUtil with the prefixed rabbitmq keys and
            // stored exactly as returned.
            rbmap.put("addresses", CheckFileUtil.getConfigValue("rabbitmq", "rabbitmq.addresses"));
            rbmap.put("username", CheckFileUtil.getConfigValue("rabbitmq", "rabbitmq.username"));
            rbmap.put("password", CheckFileUtil.getConfigValue("rabbitmq", "rabbitmq.password"));
        }
        // The XML file is consulted only when CheckStringUtil.isEmpty reports rbmap as empty. When
        // the properties file was found, rbmap already holds three keys at this point.
        if (CheckStringUtil.isEmpty(rbmap))
        {
            URL oUrl = this.getClass().getClassLoader().getResource("appcontext-rabbitmq.xml");
            if (oUrl != null)
            {
                String path = oUrl.getPath();
                CheckReadXML read = ReadXmlFactory.getReadXml(path);
                // The first element tagged beans is taken as the root, so the file must contain at
                // least one; its direct children are the entries read below.
                List<CheckXMLNode> beans = read.getXMLNodeListByTag("beans");
                List<CheckXMLNode> children = beans.get(0).getChildren();
                for (CheckXMLNode node : children)
                {
                    Map<String, String> temp = new HashMap<String, String>();
                    // Each child's attributes become a map from attribute name to text, stored
                    // under the child's own tag name. Because rbmap is keyed by tag, two children
                    // with the same tag, such as two bean elements, leave only the attributes of
                    // the last one.
                    for (CheckXMLNode childnode : node.getAttribute())
                    {
                        temp.put(childnode.getTagName(), childnode.getTextValue());
                    }
                    rbmap.put(node.getTagName(), temp);
                }
            }
        }

        return rbmap;
    }
}
