/*
 * Stand-in for the verify server of business visibility, which the service signs in to over HTTPS
 * (the url of "sig" in verifyInfo.json). Unlike the other stand-in servers it runs beside the web
 * application: the JDK's HTTPS server on 127.0.0.1, the port stub.verify.port, with the self-signed
 * certificate for 127.0.0.1 of the key store stub.verify.keystore (password stub.verify.password),
 * which the build also gives the JVM as its trust store.
 * - POST /sig/v1/verify, body {"reqname": name}: {"reqid": a fresh id} for a user name that
 *   stubs/data/users.json knows; another name is refused (403), a body without a name 400, another
 *   method 405.
 * When the port is taken (another start of the service on this machine), that server answers.
 */
package stub.server.visibility;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.springframework.stereotype.Component;

import stub.StubSettings;
import stub.server.StubData;

@Component
public class VerifyServer {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(VerifyServer.class);

    private HttpsServer server;

    @PostConstruct
    public void start() throws IOException, GeneralSecurityException {
        char[] password = StubSettings.get("stub.verify.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(StubSettings.get("stub.verify.keystore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        int port = Integer.parseInt(StubSettings.get("stub.verify.port"));
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            LOGGER.warn("port {} is taken, the verify server there answers", port);
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sig/v1/verify", this::verify);
        server.start();
    }

    @PreDestroy
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void verify(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "";
        try (InputStream in = exchange.getRequestBody()) {
            JsonNode req = StubData.body(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (req == null || !req.path("reqname").isTextual()) {
                status = 400;
            } else if (!knows(req.path("reqname").asText())) {
                status = 403;
            } else {
                answer = "{\"reqid\":\"" + UUID.randomUUID() + "\"}";
            }
        } catch (ServiceException e) {
            status = e.getHttpCode();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean knows(String name) {
        for (JsonNode user : StubData.json("users.json").path("users")) {
            if (user.path("name").asText().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
