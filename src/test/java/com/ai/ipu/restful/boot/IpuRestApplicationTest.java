/*
 * Tests IpuRestApplication three ways: started standalone on a free port, refused without a port,
 * and booted inside an embedded Tomcat. The standalone test names this class as a Spring source,
 * so Spring calls setApplicationContext. The static context then lets the test fetch the Feign
 * client bean, which reaches the same server through the discovery name self.
 */
package com.ai.ipu.restful.boot;

import static org.junit.jupiter.api.Assertions.*;

import com.ai.ipu.basic.util.MainUtil;
import feign.FeignException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.*;
import java.net.*;
import java.util.Set;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.*;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.bind.annotation.GetMapping;

class IpuRestApplicationTest implements ApplicationContextAware {
    /**
     * Static so the test method can read the context that Spring injects into its own bean
     * instance of this class.
     */
    static ApplicationContext context;

    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * Resolved through the simple discovery instance named self, which the test points back at its
     * own server.
     */
    @FeignClient("self")
    interface Self {
        @GetMapping("/ping")
        void ping();

        @GetMapping("/none")
        String none();
    }

    @WebServlet("/ping")
    public static class Ping extends HttpServlet {
        /**
         * Writes nothing, so the response keeps the default 200 status and an empty body, which
         * ping() accepts.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    @Test
    void startsOnPortAndReachesServiceByName() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port, and closing the socket releases it for
        // the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        IpuRestApplication.start(new String[] {"--server.port=" + port, "--spring.main.sources=" + getClass().getName(),
                "--spring.cloud.discovery.client.simple.instances.self[0].uri=http://localhost:" + port});
        // start must have stored this test class, the one named in spring.main.sources, in
        // MainUtil's private mainClass field.
        assertEquals(getClass(), ReflectionTestUtils.getField(MainUtil.class, "mainClass"));
        Self self = context.getBean(Self.class);
        self.ping();
        // Nothing maps /none, so the server answers 404 and Feign raises NotFound.
        assertThrows(FeignException.NotFound.class, self::none);
    }

    @Test
    void refusesStartWithoutPort() {
        // start must throw with exactly this message when the arguments carry no port.
        assertEquals("需要指定[--server.port]参数",
                assertThrows(RuntimeException.class, () -> IpuRestApplication.start(new String[0])).getMessage());
    }

    @Test
    void runsInServletContainer() throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir("target");
        // Port 0 makes Tomcat bind a free port, read back after start.
        tomcat.getConnector().setPort(0);
        // Passes IpuRestApplication as a WebApplicationInitializer candidate, as a WAR deployed
        // under context path /shop would be.
        tomcat.addContext("/shop", null).addServletContainerInitializer(new SpringServletContainerInitializer(),
                Set.of(IpuRestApplication.class));
        tomcat.start();
        URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/shop/none");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Asking for JSON makes the error reply a JSON body with a status field rather than an
        // HTML page.
        conn.setRequestProperty("Accept", "application/json");
        assertEquals(404, conn.getResponseCode());
        // The body comes from the error stream, since a 404 reply is not readable through the
        // normal input stream.
        assertTrue(new String(conn.getErrorStream().readAllBytes()).contains("\"status\":404"));
    }
}
