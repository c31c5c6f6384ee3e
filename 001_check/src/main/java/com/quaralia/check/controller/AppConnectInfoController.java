/*
 * Builds one JSON report on the database, Redis and RabbitMQ connections the application is set up
 * to use, served by GET /check/getConnectInfo. Each of the three sections reads its settings from
 * configuration and pulls host and port out of URL-like strings. It then opens a real connection
 * and records the outcome as a per-endpoint "connect" flag. For Redis clusters, the private helper
 * parses each node's CLUSTER NODES reply so that configured entries can be tagged as master or
 * replica. The sections share no state and are assembled into one object at the end.
 */
package com.quaralia.check.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.check.core.annotation.CheckController;
import com.quaralia.check.db.record.DbPro;
import com.quaralia.check.mvc.annotation.CheckRequestMapping;
import com.quaralia.check.mvc.annotation.CheckRequestMethod;
import com.quaralia.check.mvc.annotation.CheckResponseBody;
import com.quaralia.check.service.CheckConfigService;
import com.quaralia.check.util.CheckClassPathUtil;
import com.quaralia.check.util.CheckClassUtil;
import com.quaralia.check.util.CheckFileUtil;
import com.quaralia.check.util.CheckJarInfoUtil;
import com.quaralia.check.util.CheckJdbcUrlUtil;
import com.quaralia.check.util.CheckReflectUtil;
import com.quaralia.check.util.CheckSqlUtil;
import com.quaralia.check.util.CheckStringUtil;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

@CheckController
@CheckRequestMapping("/check")
public class AppConnectInfoController {

    /**
     * Class name of the RabbitMQ client factory, loaded by reflection so the RabbitMQ probe is
     * skipped when that class is not on the class path.
     */
    private static final String ConnectionFactory = "com.rabbitmq.client.ConnectionFactory";

    /**
     * 数据库、redis、rabbitmq的配置和连接信息
     *
     * @return
     * {"db":{...},"rabbitMq":{...},"redis":{...}}
     */
    @CheckRequestMapping(value = "/getConnectInfo", method = CheckRequestMethod.GET)
    @CheckResponseBody
    public String getConnectInfo() {

        JSONObject resObj = new JSONObject();

        // Passing true makes fastjson keep insertion order, so each section prints its keys in the
        // order they are put; the top-level resObj is created without it.
        JSONObject dbInfoObj = new JSONObject(true);
        JSONArray dbObjArr = new JSONArray();
        JSONObject dbObj = new JSONObject(true);
        // The configured JDBC URL is the default; for one framework version range a non-empty map
        // read from persistence.xml replaces it with its "url" entry, while a null or empty map
        // leaves it unchanged.
        String connUrl = CheckFileUtil.getConfigValue("jdbc", "url");
        if (CheckJarInfoUtil.isInFrameCheckVersionRange("9.1~9.1")) {
            Map<String, String> persistenceXmlMap = CheckJdbcUrlUtil.readPersistenceXml();
            if (persistenceXmlMap != null && !persistenceXmlMap.isEmpty()) {
                connUrl = persistenceXmlMap.get("url");
            }
        }
        String dbHost = "";
        String dbPort = "";
        // sqlserver带实例名（host\instance）时的特殊处理
        if ("sqlserver".equalsIgnoreCase(CheckSqlUtil.getDataBaseName()) && connUrl.indexOf('\\') != -1) {
            String hostAndPort = connUrl.substring(connUrl.indexOf("//") + 2, connUrl.indexOf('\\'));
            if (hostAndPort.split(":").length > 1) {
                dbHost = hostAndPort.split(":")[0];
                dbPort = hostAndPort.split(":")[1];
            } else {
                dbHost = hostAndPort;
            }
        } else {
            dbHost = CheckJdbcUrlUtil.getHostFromUrl(connUrl);
            dbPort = CheckJdbcUrlUtil.getPortFromUrl(connUrl);
        }

        dbObj.put("host", dbHost);
        dbObj.put("port", dbPort);
        // A trivial query is the connectivity probe; any exception, not only a connection failure,
        // records connect as false, and the db section always holds exactly one connectInfo entry.
        try {
            new DbPro().query("select 1");
            dbObj.put("connect", true);
        } catch (Exception e) {
            dbObj.put("connect", false);
        }
        dbObjArr.add(dbObj);
        dbInfoObj.put("dbname", CheckSqlUtil.getDataBaseName());
        dbInfoObj.put("url", connUrl);
        dbInfoObj.put("connectInfo", dbObjArr);

        // redis信息
        JSONObject redisInfoObj = new JSONObject(true);
        JSONArray redisObjArr = new JSONArray();
        String redisSetting = CheckClassPathUtil.getConfigValue("epointframe", "redisSetting");
        // 配置中的密码不返回
        redisInfoObj.put("url", CheckConfigService.hideRedisPassword(redisSetting));
        // With no Redis setting, a single placeholder entry with empty host and port and connect
        // false is reported.
        if (CheckStringUtil.isEmpty(redisSetting)) {
            JSONObject redisObj = new JSONObject(true);
            redisObj.put("host", "");
            redisObj.put("port", "");
            redisObj.put("connect", false);
            redisObjArr.add(redisObj);
        } else {

            if (redisSetting.split(";").length > 1) {
                // 如果有";jedis客户端判定为集群模式
                // 定义server集合
                Set<HostAndPort> nodes = new HashSet<HostAndPort>();
                if (redisSetting.indexOf("://") != -1) {
                    redisSetting = redisSetting.substring(redisSetting.indexOf("://") + 3);
                }
                String password = null;
                // 判断是否有@,若有则截取后半部分为password,前半部分:为server地址集合,无则直接以:作为分割
                String[] parts = redisSetting.split("@");
                // The password is taken only when the setting splits into exactly two parts on
                // '@'; otherwise it stays null, and parts[0] still supplies the node list.
                if (parts.length == 2) {
                    password = parts[1];
                }
                String[] urls = parts[0].split(";");
                for (String url : urls) {
                    // Each node must be written as host:port with a numeric port, or the split
                    // indexing or parseInt throws out of this method.
                    String[] ipports = url.split(":");
                    nodes.add(new HostAndPort(ipports[0], Integer.parseInt(ipports[1])));
                    JSONObject redisObj = new JSONObject(true);
                    redisObj.put("host", ipports[0]);
                    redisObj.put("port", ipports[1]);
                    // Every configured node starts with connect false; it becomes true only when
                    // the cluster client reports a pool keyed by exactly the same host:port text.
                    redisObj.put("connect", false);
                    redisObjArr.add(redisObj);
                }
                // 定义jedis连接池的配置默认配置
                GenericObjectPoolConfig gopc = new GenericObjectPoolConfig();
                // These pool limits apply to each per-node pool the cluster client creates: 32
                // connections at most, 4 idle, and a 3000 ms wait for a free connection.
                gopc.setMaxTotal(32);
                gopc.setMaxIdle(4);
                gopc.setMaxWaitMillis(3000);
                // 定义map集合保存每个server的jedispool连接池
                Map<String, JedisPool> jedisPoolMap = null;
                // 循环遍历集合获取连接redis
                JedisCluster cluster = null;
                try {
                    if (password == null) {
                        // The arguments are 2000 ms connection timeout, 2000 ms socket timeout and
                        // 3 attempts; only failures per node are caught below, so an error
                        // building the client leaves the method after the finally block closes
                        // what exists.
                        cluster = new JedisCluster(nodes, 2000, 2000, 3, gopc);
                    } else {
                        cluster = new JedisCluster(nodes, 2000, 2000, 3, password, gopc);
                    }
                    // The map is keyed by host:port for every node the client discovered, which
                    // can include nodes that are not configured; those nodes only affect
                    // configured entries whose text matches.
                    jedisPoolMap = cluster.getClusterNodes();
                    for (Map.Entry<String, JedisPool> entry : jedisPoolMap.entrySet()) {
                        String connectHostAndPort = entry.getKey();
                        JedisPool jedispool = entry.getValue();
                        try {
                            Jedis jedis = jedispool.getResource();
                            String clusterNodesStr = jedis.clusterNodes();
                            // Roles come from the node's own view of the cluster and are matched
                            // to configured entries by exact string, so a configured hostname
                            // never matches an address the cluster reports as an IP.
                            List<Map<String, String>> nodeInfoList = analysisClusterNodes(clusterNodesStr);
                            for (Map<String, String> nodeInfoMap : nodeInfoList) {
                                for (Object obj : redisObjArr) {
                                    JSONObject redisObj = (JSONObject) obj;
                                    String hostandport = redisObj.get("host") + ":" + redisObj.get("port");
                                    if (hostandport.equals(nodeInfoMap.get("hostandport"))) {
                                        if ("true".equals(nodeInfoMap.get("ismaster"))) {
                                            redisObj.put("ismaster", true);
                                        } else {
                                            redisObj.put("ismaster", false);
                                            redisObj.put("master", nodeInfoMap.get("master"));
                                        }
                                    }
                                }
                            }
                            for (Object obj : redisObjArr) {
                                JSONObject redisObj = (JSONObject) obj;
                                // The node that answered is marked connected; this point is
                                // reached only if borrowing a connection and parsing its reply
                                // both succeeded.
                                if (connectHostAndPort.equals(redisObj.get("host") + ":" + redisObj.get("port"))) {
                                    redisObj.put("connect", true);
                                }
                            }
                        } catch (RuntimeException e) {
                            // A failure on one node is printed and the loop goes on to the next
                            // node, so that node's entry keeps connect false.
                            e.printStackTrace();
                        }
                    }
                } finally {
                    try {
                        if (cluster != null) {
                            // The cluster client is closed in finally whether or not probing
                            // failed; errors while closing are only printed.
                            cluster.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (redisSetting.startsWith("pika://")) {
                JSONObject redisObj = new JSONObject(true);
                String hostAndPort = "";
                if (redisSetting.indexOf('@') != -1) {
                    Integer startIndex = redisSetting.indexOf('@') + 1;
                    Integer endIndex = redisSetting.lastIndexOf('/') > startIndex ? redisSetting.lastIndexOf('/')
                            : redisSetting.length();
                    hostAndPort = redisSetting.substring(startIndex, endIndex);
                } else {
                    Integer startIndex = redisSetting.indexOf("pika://") + "pika://".length();
                    Integer endIndex = redisSetting.lastIndexOf('/') > startIndex ? redisSetting.lastIndexOf('/')
                            : redisSetting.length();
                    hostAndPort = redisSetting.substring(startIndex, endIndex);
                }
                // The extracted address must contain ':' followed by a port, or the index [1]
                // below throws.
                redisObj.put("host", hostAndPort.split(":")[0]);
                redisObj.put("port", hostAndPort.split(":")[1]);
                JedisPool jedispool = null;
                try {
                    // The pool is built from the whole setting, so any password or database index
                    // in the URI is used; the probe borrows one connection and returns it.
                    jedispool = new JedisPool(new URI(redisSetting));
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
                try {
                    Jedis jedis = jedispool.getResource();
                    jedis.close();
                    jedispool.destroy();
                    redisObj.put("connect", true);
                } catch (RuntimeException e) {
                    // Any runtime failure while borrowing the connection records connect as false
                    // for this single entry.
                    redisObj.put("connect", false);
                } finally {
                    if (jedispool != null) {
                        jedispool.close();
                    }
                }
                redisObjArr.add(redisObj);
            } else {
                // 单机模式
                JSONObject redisObj = new JSONObject(true);
                redisObj.put("host", "");
                redisObj.put("port", "");
                if (redisSetting.startsWith("redis://")) {
                    String hostAndPort = "";
                    if (redisSetting.indexOf('@') != -1) {
                        Integer startIndex = redisSetting.indexOf('@') + 1;
                        Integer endIndex = redisSetting.lastIndexOf('/') > startIndex ? redisSetting.lastIndexOf('/')
                                : redisSetting.length();
                        hostAndPort = redisSetting.substring(startIndex, endIndex);
                    } else {
                        Integer startIndex = redisSetting.indexOf("redis://") + "redis://".length();
                        Integer endIndex = redisSetting.lastIndexOf('/') > startIndex ? redisSetting.lastIndexOf('/')
                                : redisSetting.length();
                        hostAndPort = redisSetting.substring(startIndex, endIndex);
                    }
                    redisObj.put("host", hostAndPort.split(":")[0]);
                    redisObj.put("port", hostAndPort.split(":")[1]);

                    try {
                        Jedis jedis = new Jedis(redisSetting);
                        jedis.connect();
                        // The flag is the connection state straight after an explicit connect; a
                        // failure to connect throws and is recorded as false in the catch.
                        redisObj.put("connect", jedis.isConnected());
                        jedis.close();
                    } catch (RuntimeException e) {
                        redisObj.put("connect", false);
                    }
                } else {
                    redisObj.put("connect", false);
                }
                redisObjArr.add(redisObj);
            }

        }

        redisInfoObj.put("connectInfo", redisObjArr);

        // 远程缓存通道
        String extendRedisChannel = CheckClassPathUtil.getConfigValue("epointframe", "extendRedisChannel");// redis频道
        JSONArray channelArr = new JSONArray();
        // The channel list always starts with a fixed label for the framework cache channel,
        // followed by any extra channels configured, split on ';'.
        channelArr.add("框架缓存频道");
        if (CheckStringUtil.isNotEmpty(extendRedisChannel)) {
            channelArr.addAll(Arrays.asList(extendRedisChannel.split(";")));
        }
        redisInfoObj.put("channel", channelArr);

        // rabbitmq信息
        JSONObject rabbitMqInfoObj = new JSONObject(true);
        JSONArray rabbitMqObjArr = new JSONArray();

        Map<String, Object> rbmap = new CheckConfigService().getRabbitmqConfigValue();
        String[] hostArr = null;
        String username = "";
        String password = "";
        // Two configuration layouts are read: an "addresses" key holding comma-separated host:port
        // pairs with separate username and password keys, or otherwise a
        // "rabbit:connection-factory" string.
        if (CheckStringUtil.isNotEmpty(rbmap)) {
            if (CheckStringUtil.isNotEmpty(rbmap.get("addresses"))) {
                hostArr = rbmap.get("addresses").toString().split(",");
                username = rbmap.get("username").toString();
                password = rbmap.get("password").toString();
            } else {
                // Only the text before the first '}' is used, and everything after "host=" is
                // split on commas into addresses: "{username=u,password=p,host=h1:5672}" yields
                // username "u", password "p" and the single host "h1:5672".
                String rabbitConfig = rbmap.get("rabbit:connection-factory").toString().split("}")[0];
                hostArr = rabbitConfig.split("host=")[1].split(",");
                username = rabbitConfig.split("username=")[1].split(",")[0];
                password = rabbitConfig.split("password=")[1].split(",")[0];
            }

            for (String host : hostArr) {
                JSONObject rabbitMqObj = new JSONObject(true);
                // Each address must be host:port with a numeric port, or parsing throws out of
                // this method before the probe.
                Integer port = Integer.parseInt(host.split(":")[1]);
                rabbitMqObj.put("host", host.split(":")[0]);
                rabbitMqObj.put("port", port);
                rabbitMqObj.put("connect", false);

                // The probe creates a factory, sets host, port and credentials by reflection and
                // opens a connection; every exception is swallowed, so only a non-null connection
                // sets connect to true.
                if (CheckClassUtil.isExistClass(ConnectionFactory)) {
                    try {
                        Class<?> dataBean = CheckClassUtil.getClass(ConnectionFactory);
                        Object dataBeanset = dataBean.newInstance();
                        Method setHost = CheckReflectUtil.findMethod(dataBean, "setHost", null);
                        Method setPort = CheckReflectUtil.findMethod(dataBean, "setPort", null);
                        Method setUsername = CheckReflectUtil.findMethod(dataBean, "setUsername", null);
                        Method setPassword = CheckReflectUtil.findMethod(dataBean, "setPassword", null);

                        CheckReflectUtil.invokeMethod(setHost, dataBeanset, host.split(":")[0]);
                        CheckReflectUtil.invokeMethod(setPort, dataBeanset, port);
                        CheckReflectUtil.invokeMethod(setUsername, dataBeanset, username);
                        CheckReflectUtil.invokeMethod(setPassword, dataBeanset, password);
                        Method newConnection = CheckReflectUtil.findMethod(dataBean, "newConnection", new Class<?>[0]);
                        try {
                            Object conn = CheckReflectUtil.invokeMethod(newConnection, dataBeanset);
                            if (conn != null) {
                                rabbitMqObj.put("connect", true);
                                // close is looked up on the connection's runtime class and invoked
                                // so the probe does not leave the connection open.
                                Class<?> connClass = CheckClassUtil.loadClass(conn.getClass().getName());
                                Method method = CheckReflectUtil.findMethod(connClass, "close");
                                CheckReflectUtil.invokeMethod(method, conn);
                            }

                        } catch (UndeclaredThrowableException e) {
                        }
                    } catch (Exception e) {
                    }
                }
                rabbitMqObjArr.add(rabbitMqObj);
            }
        } else {
            // Without RabbitMQ configuration a single placeholder entry with connect false is
            // reported, mirroring the empty Redis case.
            JSONObject rabbitMqObj = new JSONObject(true);
            rabbitMqObj.put("host", "");
            rabbitMqObj.put("port", "");
            rabbitMqObj.put("connect", false);
            rabbitMqObjArr.add(rabbitMqObj);
        }

        rabbitMqInfoObj.put("connectInfo", rabbitMqObjArr);
        resObj.put("db", dbInfoObj);
        resObj.put("rabbitMq", rabbitMqInfoObj);
        resObj.put("redis", redisInfoObj);
        return resObj.toJSONString();
    }

    /**
     * 解析jedis的集群命令信息
     *
     * @param clusterNodesStr
     */
    private List<Map<String, String>> analysisClusterNodes(String clusterNodesStr) {
        // Parses the raw CLUSTER NODES text into one map per line holding id, hostandport,
        // ismaster and, for replicas, masterid and then master; fields are read by position after
        // splitting on single spaces.
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> masterMap = new HashMap<>();
        // 按照换行符分割成每个节点的信息
        String[] clusterNodesArr = clusterNodesStr.split("\n|\r");
        for (String clusterNodeInfo : clusterNodesArr) {
            Map<String, String> map = new HashMap<>();
            String[] nodeInfoArr = clusterNodeInfo.split(" ");
            // Every node's id is recorded against its address, so replicas can later be resolved
            // to their master's host:port.
            masterMap.put(nodeInfoArr[0], nodeInfoArr[1]);
            map.put("id", nodeInfoArr[0]);
            map.put("hostandport", nodeInfoArr[1]);
            // Flags are compared as whole strings, so only these three exact values count as
            // master, and any other flag combination is treated as a replica whose fourth field is
            // its master id.
            if ("master".equals(nodeInfoArr[2]) || "myself,master".equals(nodeInfoArr[2])
                    || "master,fail".equals(nodeInfoArr[2])) {
                map.put("ismaster", "true");
            } else {// 记录主redis的id值
                map.put("ismaster", "false");
                map.put("masterid", nodeInfoArr[3]);
            }
            list.add(map);
        }
        for (Map<String, String> map : list) {
            if (CheckStringUtil.isNotEmpty(map.get("masterid"))) {
                map.put("master", masterMap.get(map.get("masterid")));
            }
        }
        return list;
    }

}
