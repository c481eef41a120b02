/*
 * Groups enhancement settings as a switch state, a send method, an SFTP host and path, and an
 * ordered list of per-report configurations that each hold their own rules.
 */
package com.huawei.nce.reportservice.model;

import com.huawei.nce.reportservice.enums.SendType;
import com.huawei.nce.reportservice.enums.SwitchType;

import java.util.LinkedList;

public class EnhanceConfig {
    private SwitchType switchType;

    private SendType sendMethod;

    private String sftpIp;

    private String sftpPath;

    /**
     * Starts as an empty list, so a fresh instance never returns null here; the getter hands out
     * this same list, so callers can add entries in place.
     */
    private LinkedList<EnhanceReportConfig> reportConfigList = new LinkedList<>();

    public EnhanceConfig() {
    }

    public SwitchType getSwitchType() {
        return switchType;
    }

    public SendType getSendMethod() {
        return sendMethod;
    }

    public String getSftpIp() {
        return sftpIp;
    }

    public String getSftpPath() {
        return sftpPath;
    }

    public LinkedList<EnhanceReportConfig> getReportConfigList() {
        return reportConfigList;
    }

    public void setSwitchType(SwitchType switchType) {
        this.switchType = switchType;
    }

    public void setSendMethod(SendType sendMethod) {
        this.sendMethod = sendMethod;
    }

    public void setSftpIp(String sftpIp) {
        this.sftpIp = sftpIp;
    }

    public void setSftpPath(String sftpPath) {
        this.sftpPath = sftpPath;
    }

    /**
     * Stores the given reference as is, replacing the default empty list; passing null makes the
     * getter return null.
     */
    public void setReportConfigList(LinkedList<EnhanceReportConfig> reportConfigList) {
        this.reportConfigList = reportConfigList;
    }
}
