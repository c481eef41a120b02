package com.huawei.clouddragon.utrafficreportservice;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

import stub.StubSettings;

/**
 * The web application as jetty:run starts it (same web.xml), once per test run, on a free port.
 */
public final class TestServer {
    /**
     * The user of the legacy portal file (two tabs of the metro dashboard) that the start-up imports.
     */
    public static final String LEGACY_PORTAL_USER = "jlegacy" + System.nanoTime();

    /**
     * Null until the first port() call, so it also marks whether the start-up has run.
     */
    private static Server server;

    private static int port;

    private TestServer() {
    }

    public static synchronized int port() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the socket is closed so Jetty can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // The REST clients reach the stand-in servers of this same application on this port.
            System.setProperty("jetty.http.port", String.valueOf(port));
            // Written before start() because the start-up imports it; the nanoTime suffix makes
            // the user new on each run.
            Path portal = Paths.get(StubSettings.get("var.path"), "data", "metro_portal.json");
            Files.createDirectories(portal.getParent());
            Files.writeString(portal, "[{\"userid\":\"" + LEGACY_PORTAL_USER + "\",\"wallList\":[{\"id\":\"lw1\","
                + "\"name\":\"Legacy ops\",\"brickList\":[{\"id\":\"lb1\"},{\"id\":\"lb2\"}]},{\"id\":\"lw2\","
                + "\"name\":\"Legacy rings\",\"brickList\":[{\"id\":\"lb3\"}]}]}]");
            server = new Server(port);
            WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
            // Classes on the test class path take precedence over those of the web application.
            webApp.setParentLoaderPriority(true);
            // A start-up failure makes start() throw, so the first test fails at once instead of
            // getting errors from an unavailable context.
            webApp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webApp);
            server.start();
        }
        return port;
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    public static HttpResponse<String> post(String path, String body) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static URI uri(String path) throws Exception {
        // Each request goes through port(), so whichever test sends first starts the server.
        return URI.create("http://127.0.0.1:" + port() + path);
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
        // A new client for each request; the body is read fully as a string.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
