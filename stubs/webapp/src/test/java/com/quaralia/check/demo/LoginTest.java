package com.quaralia.check.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaralia.check.demo.DemoApp.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login and access through CheckServlet in the stand-in web app.
 */
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        DemoApp.start();
    }

    @Test
    public void withoutSessionPagesAndEndpointsRedirectToLogin() throws Exception {
        DemoApp app = new DemoApp();
        for (String path : new String[] {"/", "/index.html", "/check/getConnectInfo"}) {
            Response response = app.get(path);
            assertEquals(path, 302, response.status);
            assertTrue(path, response.location.endsWith("/demo/check/login.html"));
        }
        // the login page asks for a host sign-in first: the host's root leads to its login page
        Response login = app.get("/login.html");
        assertEquals(302, login.status);
        Response root = app.get(app.get(login.location).location);
        assertTrue(root.body.contains("url=frame/pages/login/login.html"));
    }

    @Test
    public void aHostUserWhoIsNoAdministratorIsRefused() throws Exception {
        DemoApp app = DemoApp.hostLoggedIn("zhangsan", "zhangsan123");
        Response login = app.get("/login.html");
        assertEquals(200, login.status);
        assertTrue(login.body.contains("submitLogin"));
        assertEquals("{\"state\":\"adminfail\"}",
                app.post("/submitLogin", "loginUsername=admin&loginPassword=check123").body);
        assertEquals(302, app.get("/index.html").status);
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheTool() throws Exception {
        DemoApp app = DemoApp.hostLoggedIn("admin", "frame123");
        assertEquals("{\"state\":\"identityfail\"}",
                app.post("/submitLogin", "loginUsername=admin&loginPassword=wrong").body);
        assertEquals(302, app.get("/index.html").status);

        assertEquals("{\"state\":\"success\"}",
                app.post("/submitLogin", "loginUsername=admin&loginPassword=check123").body);
        Response index = app.get("/index.html");
        assertEquals(200, index.status);
        assertTrue(index.contentType.startsWith("text/html"));
    }

    @Test
    public void theAllowListHoldsTheConnectingAddressNotAForwardedOne() throws Exception {
        // a proxy on the loopback address, which the allow list holds, passing on its client's address
        DemoApp app = DemoApp.hostLoggedIn("admin", "frame123").withHeader("X-Forwarded-For", "192.0.2.7");
        assertEquals("{\"state\":\"success\"}",
                app.post("/submitLogin", "loginUsername=admin&loginPassword=check123").body);
    }
}
