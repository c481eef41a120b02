/*
 * Holds one integer file status, which starts at -1 until a caller sets it.
 */
package com.misara.app.report.model.historydata;

public class FileStatus {
    private int fileStatus =  -1;

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }
}
