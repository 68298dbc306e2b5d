/*
 * Carries the settings for one fiscal online operation: an int operation code plus nine string
 * fields, each with a getter and a setter. The strings start as empty strings rather than null, so
 * a field that is never set reads "". The setters can still store null, and nothing here checks
 * any value.
 */
package com.pax.base.mis;

public class BaseFiscalOnlineProcessParam {
	/**
	 * Defaults to 0 when unset, and no range is checked here.
	 */
	private int op;
	private String mouPath = "";
	private String certPath = "";
	private String pin = "";
	private String ip = "";
	private String port = "";
	private String serverPath = "";
	private String serviceId = "";
	private String nsrsbh = "";
	private String inputInfo = "";

	public int getOp() {
		return op;
	}
	public void setOp(int op) {
		this.op = op;
	}
	public String getMouPath() {
		return mouPath;
	}
	public void setMouPath(String mouPath) {
		this.mouPath = mouPath;
	}
	public String getCertPath() {
		return certPath;
	}
	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getServerPath() {
		return serverPath;
	}
	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getNsrsbh() {
		return nsrsbh;
	}
	public void setNsrsbh(String nsrsbh) {
		this.nsrsbh = nsrsbh;
	}
	public String getInputInfo() {
		return inputInfo;
	}
	public void setInputInfo(String inputInfo) {
		this.inputInfo = inputInfo;
	}
}
