/*
 * Builds one mail document from a directory of .xls files: each file becomes a table rendered by
 * createSingleHtml through an XlsReader, and all tables sit between the shared header and bottom.
 */
package com.misara.app.report.handler.mail.process;

import com.misara.app.report.handler.mail.reader.DataReader;
import com.misara.app.report.handler.mail.reader.XlsReader;
import com.misara.cbb.common.log.MisaRaLogger;
import com.misara.cbb.common.log.MisaRaLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class XlsProcessor extends CommonProcessor {
    private static final MisaRaLogger LOGGER = MisaRaLoggerFactory.getLogger(XlsProcessor.class);

    /**
     * Replaced for each rendered file; makeReader returns whichever reader was assigned last, so
     * the assignment must precede createSingleHtml.
     */
    private DataReader dataReader;

    @Override
    public DataReader makeReader() {
        return this.dataReader;
    }

    public String process(String filePath, String tempHtmlFilePath) {
        LOGGER.warn("print filePath: {}", filePath);
        LOGGER.warn("print tempHtmlFilePath: {}", tempHtmlFilePath);
        File dir = new File(filePath);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; the caller then
        // gets null instead of HTML.
        if (files == null) {
            LOGGER.error("files is null");
            return null;
        }
        LOGGER.warn(
            "XlsProcessor filePath={},  file size={}", filePath, files.length);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getCommonHeader());
        Set<String> titles = new HashSet<>();
        for (File file : files) {
            // The extension check is case-sensitive, so "A.XLS" is ignored.
            if (!file.isDirectory() && file.getName().endsWith(".xls")) {
                String fileName = file.getName();
                String title = getSplitStr(fileName);
                LOGGER.warn("file Name is {} title is {}", fileName, title);
                // Files sharing a shortened title render once: "Cpu_Daily.xls" and
                // "Cpu_Weekly.xls" both map to "Cpu", and only the first in listFiles order, which
                // is unspecified, is used.
                if (titles.add(title)) {
                    try {
                        String canonicalPath = file.getCanonicalPath();
                        dataReader = new XlsReader(canonicalPath);
                    }
                    catch (IOException e) {
                        // On failure, no table is rendered for this file.
                        LOGGER.error("files path error {}", e.getMessage());
                        continue;
                    }
                    stringBuilder.append(createSingleHtml(title));
                }
            }
        }
        stringBuilder.append(getCommonBottom());
        return stringBuilder.toString();
    }

}
