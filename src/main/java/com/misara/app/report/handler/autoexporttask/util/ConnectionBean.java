package com.misara.app.report.handler.autoexporttask.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The connectionBean function class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectionBean {
	/** The JSON connection method.*/
    @JsonProperty("sendmethod")
	private String sendmethod = null;
    /** The JSON sftp ip.*/
    @JsonProperty("sftpip")
    private String sftpIp;
    /** The JSON sftp port.*/
    @JsonProperty("sftpport")
    private String sftpport = null;
    /** The JSON sftp path.*/
    @JsonProperty("sftppath")
    private String sftpPath;
    /** The JSON sftp user name.*/
    @JsonProperty("sftpuser")
    private String sftpuser = null;
    /** The JSON sftp password.*/
    @JsonProperty("sftppwd")
    private String sftppwd = null;

    /**
     * Get the send method.
     *
     * @return The send method.
     */
	public String getSendmethod() {
		// Null when the JSON has no "sendmethod" key. Unknown JSON keys are ignored, not rejected.
		return sendmethod;
	}

	/**
     * Get the SFTP server ip address.
     *
     * @return The SFTP server ip.
     */
	public String getSftpIp() {
		// checkSFTP treats null as empty and rejects the request with code "0".
		return sftpIp;
	}

	/**
     * Get the SFTP server port number.
     *
     * @return The SFTP server port.
     */
	public String getSftpport() {
		// The port is kept as text. checkSFTP never reads it and always connects on its own port
		// field, 22.
		return sftpport;
	}

	/**
     * Get the SFTP server file path.
     *
     * @return The SFTP server file path.
     */
	public String getSftpPath() {
		// When null or empty, checkSFTP creates its test entry in the login directory of the SFTP
		// user.
		return sftpPath;
	}

	/**
     * Get the SFTP server user name.
     *
     * @return The SFTP server user name.
     */
	public String getSftpuser() {
		return sftpuser;
	}

	/**
     * Get the SFTP server password.
     *
     * @return The SFTP server password.
     */
	public String getSftppwd() {
		// checkSFTP needs this to be non-empty before it tries to connect.
		return sftppwd;
	}

    /**
     * Set the send method.
     *
     * @param sendmethod the send method.
     */
	@JsonProperty("sendmethod")
	public void setSendmethod(String sendmethod) {
		// The setter annotation uses the same key as the field, so the JSON name maps to one
		// property.
		this.sendmethod = sendmethod;
	}

    /**
     * Set The ip address of SFTP server.
     *
     * @param sftpIp The ip address of SFTP server.
     */
	@JsonProperty("sftpip")
	public void setSftpIp(String sftpIp) {
		this.sftpIp = sftpIp;
	}

	/**
     * Set the SFTP server port.
     *
     * @param sftpport The SFTP server port.
     */
	@JsonProperty("sftpport")
	public void setSftpport(String sftpport) {
		this.sftpport = sftpport;
	}

	/**
     * Set the SFTP file path.
     *
     * @param sftpPath the SFTP file path.
     */
	@JsonProperty("sftppath")
	public void setSftpPath(String sftpPath) {
		this.sftpPath = sftpPath;
	}

	/**
     * Set the SFTP user name.
     *
     * @param sftpuser the SFTP user name.
     */
	@JsonProperty("sftpuser")
	public void setSftpuser(String sftpuser) {
		this.sftpuser = sftpuser;
	}

	/**
     * Set the SFTP user password.
     *
     * @param sftppwd the SFTP user password.
     */
	@JsonProperty("sftppwd")
	public void setSftppwd(String sftppwd) {
		this.sftppwd = sftppwd;
	}

}
