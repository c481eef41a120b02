/*
 * Sends a JSON POST over HTTPS carrying a single reqname field and returns the reply body as text.
 * initOneWay must run first to build a TLS 1.2 socket factory from the platform's default key and
 * trust managers. The factory is the only state and is reused by every doPost call. If it is
 * missing, including when initOneWay failed and only logged the error, doPost returns null without
 * connecting.
 */
package com.misara.website.app.report.service.impl;

import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SSLClientVerify {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(ReportService.class);
    private SSLSocketFactory ssLSocketFactory;

    public void initOneWay() {
        try {
            // If TLSv1.2 or initialisation is unavailable, the exception is only logged and the
            // factory stays null, so later doPost calls return null.
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");

            // default trust managers verify the server certificate chain
            ctx.init(null, null, null);

            this.ssLSocketFactory = ctx.getSocketFactory();

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LOGGER.error(e.getMessage());
        }
    }

    public String doPost(String path, String admin) throws IOException {
        // Guards against calling doPost before a successful initOneWay.
        if (this.ssLSocketFactory == null) {
            LOGGER.error("ERROR: ssLSocketFactory is null");
            return null;
        }
        URL myURL = new URL(path);
        HttpsURLConnection httpsConn = (HttpsURLConnection) myURL.openConnection();
        // Applies the prepared TLS 1.2 factory to this connection only.
        httpsConn.setSSLSocketFactory(ssLSocketFactory);
        String encoding = "UTF-8";
        httpsConn.setRequestMethod("POST");
        httpsConn.setDoOutput(true);
        httpsConn.setRequestProperty("Content-Type", "application/json; charset=" + encoding);
        httpsConn.setRequestProperty("Accept", "application/json");
        httpsConn.setRequestProperty("Accept-Type", "application/json");
        httpsConn.setRequestProperty("Accept-Type", "application/json");

        OutputStream outStream = httpsConn.getOutputStream();
        // escape the name so it stays a single JSON string value
        String reqName = admin == null ? null : admin.replace("\\", "\\\\").replace("\"", "\\\"");
        String params = "{\"reqname\":\"" + reqName + "\"}";

        try {
            outStream.write(params.getBytes(encoding));
            outStream.flush();
        } finally {
            outStream.close();
        }

        // For an error HTTP status, getInputStream throws IOException, which propagates to the
        // caller instead of returning a body.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream(), "UTF-8"))) {
            String line = reader.readLine();
            String result = null;
            // All lines are kept, joined by newlines, and an empty body returns null.
            while (line != null) {
                result = result == null ? line : result + "\n" + line;
                line = reader.readLine();
            }
            return result;
        }
    }

}
