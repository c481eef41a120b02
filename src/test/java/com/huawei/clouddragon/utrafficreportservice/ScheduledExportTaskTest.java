/*
 * Drives scheduled export tasks through the autoexportsend routes. The main test creates a
 * template and an hourly mail task for it, then moves the export time back to DUE so the server's
 * timer treats the task as due. It then polls the outbox folder until a mail whose subject is the
 * task name arrives, and checks the recipient and the zipped xlsx attachment. Cleanup in finally
 * deletes the task and the template even when an assertion fails. The other tests check that a
 * non-numeric email group is refused with error 10010 and that a connection test against an SFTP
 * server that refuses the login reports failure.
 */
package com.huawei.clouddragon.utrafficreportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import stub.StubSettings;

/**
 * The scheduled export tasks of the website: a task is created, listed, modified and deleted through
 * its routes, and the hourly timer exports a due task and mails the report to the mail stand-in's
 * outbox.
 */
class ScheduledExportTaskTest {
    /**
     * Prefix of the export task routes; each job name is appended directly.
     */
    private static final String WEB = "/rest/utrafficreportservice/v1/web/autoexportsend/";

    /**
     * 2024-05-01T02:10Z: the timer exports the hour before it, which the sample data holds.
     */
    private static final long DUE = 1714529400000L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void mailTaskIsListedModifiedExportedByTheTimerAndDeleted() throws Exception {
        String name = "jtask_mail_" + System.currentTimeMillis();
        // The template selects property 1002 and indicator 10024 of type 2030; the reply body is
        // its id, used below as reportFrameworkId.
        String template = TestServer.post("/rest/reportframework/v1/report/template?path=/jtask&name=" + name
            + "&type=1&ds=Misara&dsbasicurl=/x&modelType=perf&userdefineFlag=0", "{\"name\":\"" + name
            + "\",\"ds\":{\"name\":\"Misara\"},\"namemap\":[{\"p_id\":\"1002\",\"name\":\"Name\"},"
            + "{\"i_id\":\"10024\",\"name\":\"Rate\"}],\"query_condition\":{\"resTypeId\":2030,"
            + "\"iCondition\":[{\"id\":\"10024\",\"name\":\"rate\",\"resTypeID\":\"2030\"}],"
            + "\"pCondition\":[{\"id\":\"1002\",\"name\":\"showName\",\"resTypeID\":\"2030\"}],\"oCondition\":[]}}")
            .body();
        // The task runs from now for one day, 86400000 ms.
        long start = System.currentTimeMillis();
        // Fields shared by the create and modify bodies, kept without braces so both can embed
        // them.
        String task = "\"taskName\":\"" + name + "\",\"startTime\":" + start + ",\"endTime\":" + (start + 86400000L)
            + ",\"period\":\"h\",\"reportFrameworkId\":\"" + template
            + "\",\"exportType\":\"xlsx\",\"sendMethod\":\"smtp\",\"dataSource\":\"Misara\"";
        JsonNode created = json(TestServer.post(WEB + "createexportsendtask", "{\"exportTaskInfo\":{" + task
            + "},\"sendTaskInfo\":{\"sendmethod\":\"smtp\",\"emailuser\":\"1\"}}"));
        // errorCode 0 marks success; the reply also carries the new taskId.
        assertEquals(0, created.path("errorCode").asInt(), created.toString());
        long id = created.path("taskId").asLong();
        try {
            // The list is filtered by data source and searched by name, since other tasks may be
            // stored.
            JsonNode listed = find(json(TestServer.get(WEB + "showtasklist?dataSource=Misara")), name);
            assertNotNull(listed);
            // On creation the next export time lies after the start time.
            assertTrue(listed.path("exportTime").asLong() > start);

            // Due now, mailed to group 2 (the Xian operator) instead of group 1.
            JsonNode modified = json(TestServer.post(WEB + "modifyexporttask", "{\"exportTaskInfo\":{\"taskId\":" + id
                + "," + task + ",\"exportTime\":" + DUE + "},\"sendTaskInfo\":{\"taskid\":" + id
                + ",\"sendmethod\":\"smtp\",\"emailuser\":\"2\",\"sftpip\":\"\",\"sftpcatlg\":\"\"}}"));
            assertEquals(0, modified.path("errorCode").asInt(), modified.toString());
            JsonNode stored = json(TestServer.get(WEB + "queryexportsendtask?taskId=" + id));
            // The stored export time is exactly DUE, so the modify replaced the one computed at
            // creation.
            assertEquals(DUE, stored.path("exportTaskInfo").get(0).path("exportTime").asLong());
            assertEquals("2", stored.path("sendTaskInfo").get(0).path("emailuser").asText());

            // Waits up to three minutes, polling once a second, for the timer's mail.
            Path mail = waitForMail(name, 180_000L);
            String text = new String(Files.readAllBytes(mail.resolve("mail.txt")), StandardCharsets.UTF_8);
            // The recipient line comes first and names group 2's address, showing that the
            // modified emailuser took effect.
            assertTrue(text.startsWith("To: xian_op@example.com\n"), text);
            assertTrue(text.contains("Attachments: " + name + ".zip\n"), text);
            // The attachment is a zip named after the task, which must hold a non-empty xlsx
            // entry.
            try (ZipFile zip = new ZipFile(mail.resolve(name + ".zip").toFile())) {
                assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith(".xlsx") && e.getSize() > 0));
            }
        } finally {
            // deletetask is a GET route and must also answer errorCode 0.
            JsonNode deleted = json(TestServer.get(WEB + "deletetask?taskId=" + id));
            assertEquals(0, deleted.path("errorCode").asInt(), deleted.toString());
            // The reply of the template delete is not checked.
            TestServer.post("/rest/reportframework/v1/report/template/delete?ids=" + template, "");
        }
        // Once deleted, the task no longer appears in the list.
        assertNull(find(json(TestServer.get(WEB + "showtasklist?dataSource=Misara")), name));
    }

    @Test
    void mailTaskWithANonNumericEmailGroupIsRefused() throws Exception {
        long start = System.currentTimeMillis();
        String name = "jtask_badmail_" + start;
        // reportFrameworkId is the placeholder x; the create is refused because emailuser abc is
        // not a number.
        JsonNode created = json(TestServer.post(WEB + "createexportsendtask", "{\"exportTaskInfo\":{\"taskName\":\""
            + name + "\",\"startTime\":" + start + ",\"endTime\":" + (start + 86400000L) + ",\"period\":\"h\","
            + "\"reportFrameworkId\":\"x\",\"exportType\":\"xlsx\",\"sendMethod\":\"smtp\",\"dataSource\":\"Misara\"},"
            + "\"sendTaskInfo\":{\"sendmethod\":\"smtp\",\"emailuser\":\"abc\"}}"));
        assertEquals(10010, created.path("errorCode").asInt(), created.toString());
        // A refused create leaves no task behind.
        assertNull(find(json(TestServer.get(WEB + "showtasklist?dataSource=Misara")), name));
    }

    @Test
    void connectionTestReportsALoginFailureForARefusedServer() throws Exception {
        // Points an SFTP test at the loopback address, where the server refuses the connection.
        JsonNode refused = json(TestServer.post(WEB + "testconnect", "{\"sendmethod\":\"SFTP\",\"sftpip\":\"127.0.0.1\","
            + "\"sftpuser\":\"jtask\",\"sftppwd\":\"secret1\",\"sftppath\":\"/upload\"}"));
        // resultStatus is the text false, and resultErrorCode 1 marks the login failure.
        assertEquals("false", refused.path("resultStatus").asText(), refused.toString());
        assertEquals("1", refused.path("resultErrorCode").asText());
    }

    private static JsonNode json(HttpResponse<String> rsp) throws Exception {
        assertEquals(200, rsp.statusCode(), rsp.body());
        return MAPPER.readTree(rsp.body());
    }

    private static JsonNode find(JsonNode tasks, String name) {
        // Returns the first task with the given name, or null when none matches.
        for (JsonNode task : tasks) {
            if (name.equals(task.path("taskName").asText())) {
                return task;
            }
        }
        return null;
    }

    /**
     * The outbox folder of the first mail whose subject is the task name.
     */
    private static Path waitForMail(String subject, long timeoutMillis) throws Exception {
        // The outbox folder is read from the setting stub.outbox.dir.
        File outbox = new File(StubSettings.get("stub.outbox.dir"));
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // listFiles answers null while the folder is missing; that is treated as empty, so
            // polling continues.
            File[] mails = outbox.listFiles();
            for (File dir : mails == null ? new File[0] : mails) {
                Path text = dir.toPath().resolve("mail.txt");
                // The subject must fill a whole line between newlines, so a task name that is a
                // prefix of another name does not match.
                if (Files.isRegularFile(text) && new String(Files.readAllBytes(text), StandardCharsets.UTF_8)
                    .contains("\nSubject: " + subject + "\n")) {
                    return Paths.get(dir.getPath());
                }
            }
            Thread.sleep(1000L);
        }
        // Past the deadline the test fails, naming the folder's absolute path.
        throw new AssertionError("no mail '" + subject + "' in " + outbox.getAbsolutePath());
    }
}
