/*
 * Stand-in for the deploy agent's published-files service (GET /rest/plat/deploy-agent/v1/pub-files),
 * served from the folder of the setting stub.pubfiles.dir, one folder per published set named
 * <project-name>-<stage-name>-<service-name>-<process-type>:
 * - with those four parameters: the set's listing {"port", "files": {"<path in the set>": "<etag>"}},
 *   the etag being the SHA-256 of the file's content and the port the one the agent was called at
 *   (X-Forwarded-Host when the call was redirected here, else this server's); an unknown set is
 *   refused (404);
 * - with "file-etag": the content of the file with that etag, as text; an unknown one is refused (404).
 */
package stub.server.plat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.common.HttpContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

import stub.StubSettings;

@Component
@Path("/plat/deploy-agent/v1")
public class PubFilesServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @GET
    @Path("/pub-files")
    @Produces("text/plain")
    public String pubFiles(HttpContext context, @QueryParam("file-etag") String etag,
        @QueryParam("project-name") String project, @QueryParam("stage-name") String stage,
        @QueryParam("service-name") String service, @QueryParam("process-type") String process)
        throws ServiceException {
        java.nio.file.Path root = Paths.get(StubSettings.get("stub.pubfiles.dir"));
        if (etag != null) {
            for (java.nio.file.Path file : files(root)) {
                if (etag.equals(etag(file))) {
                    return read(file);
                }
            }
            throw new ServiceException("no published file with the etag " + etag, 404);
        }
        String set = project + "-" + stage + "-" + service + "-" + process;
        java.nio.file.Path dir = root.resolve(set).normalize();
        if (!set.matches("[\\w.]+(-[\\w.]+){3}") || !dir.startsWith(root) || !Files.isDirectory(dir)) {
            throw new ServiceException("no published set " + set, 404);
        }
        Map<String, String> listing = new TreeMap<>();
        for (java.nio.file.Path file : files(dir)) {
            listing.put(dir.relativize(file).toString().replace('\\', '/'), etag(file));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("port", port(context.getHttpServletRequest()));
        answer.put("files", listing);
        try {
            return MAPPER.writeValueAsString(answer);
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
    }

    private static String port(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-Host");
        if (forwarded != null && forwarded.matches(".*:\\d+")) {
            return forwarded.substring(forwarded.lastIndexOf(':') + 1);
        }
        return String.valueOf(request.getLocalPort());
    }

    private static List<java.nio.file.Path> files(java.nio.file.Path dir) throws ServiceException {
        try (Stream<java.nio.file.Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new ServiceException("cannot list " + dir + ": " + e.getMessage(), 500);
        }
    }

    private static String etag(java.nio.file.Path file) throws ServiceException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new ServiceException("cannot read " + file + ": " + e.getMessage(), 500);
        }
    }

    private static String read(java.nio.file.Path file) throws ServiceException {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException("cannot read " + file + ": " + e.getMessage(), 500);
        }
    }
}
