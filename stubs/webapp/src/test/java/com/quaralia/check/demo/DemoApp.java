package com.quaralia.check.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the exploded stand-in web app (build/demo) in an embedded Jetty once per test run, and talks
 * to it over HTTP with its own session cookie.
 */
public class DemoApp {

    private static Server server;

    /** The web app's root; the tool is under /check. */
    private static String root;

    private static String base;

    private String cookie;

    private String[] header;

    /** Starts the web app on a free port, once. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new Server(0);
            WebAppContext context = new WebAppContext("build/demo", "/demo");
            context.setClassLoader(newClassLoader(context));
            server.setHandler(context);
            server.start();
            root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/demo";
            base = root + "/check";
        }
    }

    /** The port the web app listens on. */
    public static int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Restarts the web app with a new class loader, as a restart of the server would. */
    public static synchronized void restart() throws Exception {
        WebAppContext context = (WebAppContext) server.getHandler();
        context.stop();
        context.setClassLoader(newClassLoader(context));
        context.start();
    }

    /** As in a real container, the web app sees the JDK and the container, not the test class path. */
    private static ClassLoader newClassLoader(WebAppContext context) throws IOException {
        ClassLoader testLoader = DemoApp.class.getClassLoader();
        ClassLoader containerLoader = new ClassLoader(ClassLoader.getSystemClassLoader().getParent()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (name.startsWith("javax.servlet.") || name.startsWith("org.eclipse.jetty.")) {
                    return testLoader.loadClass(name);
                }
                throw new ClassNotFoundException(name);
            }
        };
        return new WebAppClassLoader(containerLoader, context);
    }

    /** Replaces text in a file of the exploded web app (build/demo) and answers its former content. */
    public static byte[] edit(String path, String from, String to) throws IOException {
        Path file = Paths.get("build/demo", path);
        byte[] original = Files.readAllBytes(file);
        String text = new String(original, StandardCharsets.UTF_8);
        if (!text.contains(from)) {
            throw new IllegalArgumentException(path + " holds no " + from);
        }
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        return original;
    }

    /** Puts back a file of the exploded web app. */
    public static void restore(String path, byte[] original) throws IOException {
        Files.write(Paths.get("build/demo", path), original);
    }

    /** Runs statements on the stand-in database; the first column of the last query's first row. */
    public static String sql(String... statements) throws Exception {
        // the web app's driver is registered for its own class loader only
        Class.forName("com.mysql.cj.jdbc.Driver");
        try (Connection conn = DriverManager.getConnection(
                "jdbc:mysql://127.0.0.1:3307/checkhost?useSSL=false&allowPublicKeyRetrieval=true", "check", "check");
                Statement statement = conn.createStatement()) {
            String result = null;
            for (String sql : statements) {
                if (statement.execute(sql)) {
                    try (ResultSet rs = statement.getResultSet()) {
                        result = rs.next() ? rs.getString(1) : null;
                    }
                }
            }
            return result;
        }
    }

    /** The objects of a JSON array by the value of one key. */
    public static Map<String, JSONObject> byKey(String json, String key) {
        Map<String, JSONObject> map = new HashMap<>();
        for (Object item : JSON.parseArray(json)) {
            map.put(((JSONObject) item).getString(key), (JSONObject) item);
        }
        return map;
    }

    /** A client signed in to the host (rest/login) as the given user. */
    public static DemoApp hostLoggedIn(String loginId, String password) throws Exception {
        DemoApp app = new DemoApp();
        app.post(root + "/rest/login", "loginid=" + loginId + "&password=" + password);
        return app;
    }

    /** A client signed in to the host as its administrator and logged in to the tool. */
    public static DemoApp loggedIn() throws Exception {
        DemoApp app = hostLoggedIn("admin", "frame123");
        app.post("/submitLogin", "loginUsername=admin&loginPassword=check123");
        return app;
    }

    /** Sends a header with every later request, as a proxy in front of the server would. */
    public DemoApp withHeader(String name, String value) {
        header = new String[] {name, value};
        return this;
    }

    /** The items of one group of the menu that index.html builds (check/getMenuJson). */
    public JSONArray menuItems(String group) throws IOException {
        for (Object each : JSON.parseArray(get("/check/getMenuJson").body)) {
            if (group.equals(((JSONObject) each).getString("name"))) {
                return ((JSONObject) each).getJSONArray("children");
            }
        }
        return null;
    }

    /** The JSON object an endpoint answers. */
    public JSONObject json(String path) throws IOException {
        return JSON.parseObject(get(path).body);
    }

    /** A request to the tool's path, or to a whole URL. */
    public Response get(String path) throws IOException {
        return send("GET", path, null);
    }

    public Response post(String path, String body) throws IOException {
        return send("POST", path, body);
    }

    /** A POST with a body of the given content type, e.g. a multipart upload. */
    public Response post(String path, String contentType, String body) throws IOException {
        return send("POST", path, contentType, body);
    }

    private Response send(String method, String path, String body) throws IOException {
        return send(method, path, "application/x-www-form-urlencoded", body);
    }

    private Response send(String method, String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (header != null) {
            connection.setRequestProperty(header[0], header[1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        Response response = new Response();
        response.status = connection.getResponseCode();
        response.location = connection.getHeaderField("Location");
        response.contentType = connection.getContentType();
        InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        response.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return response;
    }

    /** Status, redirect target, content type and body of one answer. */
    public static class Response {
        public int status;
        public String location;
        public String contentType;
        public String body;
    }
}
