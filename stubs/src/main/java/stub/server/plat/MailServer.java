/*
 * Stand-in for the platform's mail forwarder (POST /rest/plat/rnsvc/v1/email/action?action-id=forward,
 * body {"groupIds": [..], "subject", "content", "restFile": [{"fileName", "content" (Base64)}]}).
 * Instead of sending, it writes each mail into a new folder of the outbox (the setting
 * stub.outbox.dir): mail.txt with the recipients (the e-mail addresses of the members of the mail
 * groups in stubs/data/users.json), the subject and the body, and the attachments as files. Answers
 * {"retCode": 0}; a mail without groups, with an unknown group or with an unsafe file name gets
 * retCode 3 (parameter verification error), another action id a 404.
 */
package stub.server.plat;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

import stub.StubSettings;
import stub.server.StubData;

@Component
@Path("/plat/rnsvc/v1/email")
public class MailServer {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    @POST
    @Path("/action")
    public Object action(@QueryParam("action-id") String actionId, String body) throws ServiceException {
        if (!"forward".equals(actionId)) {
            throw new ServiceException("unknown action: " + actionId, 404);
        }
        JsonNode mail = read(body);
        List<String> recipients = recipients(mail.path("groupIds"));
        boolean safeNames = true;
        for (JsonNode file : mail.path("restFile")) {
            safeNames &= file.path("fileName").asText("").matches("[^/\\\\.][^/\\\\]*");
        }
        if (recipients.isEmpty() || !safeNames) {
            return Map.of("retCode", 3);
        }
        String folder = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS", Locale.ROOT))
            + "-" + SEQUENCE.incrementAndGet();
        java.nio.file.Path dir = Paths.get(StubSettings.get("stub.outbox.dir"), folder);
        try {
            Files.createDirectories(dir);
            StringBuilder text = new StringBuilder();
            text.append("To: ").append(String.join(", ", recipients)).append('\n');
            text.append("Subject: ").append(mail.path("subject").asText("")).append('\n');
            List<String> names = new ArrayList<>();
            for (JsonNode file : mail.path("restFile")) {
                String name = file.path("fileName").asText();
                Files.write(dir.resolve(name), file.path("content").isNull() ? new byte[0]
                    : Base64.getDecoder().decode(file.path("content").asText("")));
                names.add(name);
            }
            text.append("Attachments: ").append(String.join(", ", names)).append("\n\n");
            text.append(mail.path("content").asText("")).append('\n');
            Files.write(dir.resolve("mail.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            throw new ServiceException("cannot write the mail to " + dir + ": " + e.getMessage(), 500);
        }
        return Map.of("retCode", 0);
    }

    /**
     * The addresses of the members of the groups, in order, each once; none when a group is unknown.
     */
    private static List<String> recipients(JsonNode groupIds) {
        JsonNode data = StubData.json(UserRegionServer.USERS_FILE);
        List<String> addresses = new ArrayList<>();
        for (JsonNode groupId : groupIds) {
            JsonNode group = UserRegionServer.find(data.path("mailGroups"), groupId.asText());
            if (group == null) {
                return new ArrayList<>();
            }
            for (JsonNode member : group.path("members")) {
                JsonNode user = UserRegionServer.find(data.path("users"), member.asText());
                String address = user == null ? "" : user.path("email").asText();
                if (!addresses.contains(address)) {
                    addresses.add(address);
                }
            }
        }
        return addresses;
    }

    /**
     * The body as JSON; an unreadable one is refused (400).
     */
    private static JsonNode read(String body) throws ServiceException {
        JsonNode node = StubData.body(body);
        if (node == null || !node.isObject()) {
            throw new ServiceException("no mail in the body", 400);
        }
        return node;
    }
}
