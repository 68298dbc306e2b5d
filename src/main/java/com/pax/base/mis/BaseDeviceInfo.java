/*
 * Holds device details and Wi-Fi state as plain strings, each with a getter and a setter and no
 * checks, so any field reads null until it is set. Nothing here parses or validates the values, so
 * their format is whatever the filling code puts in. toString joins the values into one bracketed
 * name=value line for logging.
 */
package com.pax.base.mis;

public class BaseDeviceInfo {
	private String model;
	private String vendor;
	private String productSN;
	private String customerSN;
	private String prolinAppVer;
	private String prolinOSVer;
	private String exDeviceInfo;
	/**
	 * From here on the Wi-Fi mode and status are strings, not enums or numbers. Callers compare
	 * them as text, and this class defines no allowed values.
	 */
	private String wifiWorkMode;
	private String wifiStatus;
	private String wifiSsid;
	private String wifiPasswd;
	/**
	 * The access-point pool bounds, mask and gateway are kept as text, and this class does not
	 * check that they form a valid range or subnet.
	 */
	private String apIpPoolStart;
	private String apIpPoolEnd;
	/**
	 * Held apart from wifiSsid and wifiPasswd, so setting these two leaves the values reported in
	 * those fields unchanged.
	 */
	private String wifiSsidToBeConnected;
	private String wifiPwdToBeConnected;
	private String apMask;
	private String apGateway;

	public String getModel() {
		return model;
	}

	/**
	 * Each setter stores the reference as given, including null or an empty string, without
	 * trimming or copying.
	 */
	public void setModel(String model) {
		this.model = model;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getProductSN() {
		return productSN;
	}

	public void setProductSN(String productSN) {
		this.productSN = productSN;
	}

	public String getCustomerSN() {
		return customerSN;
	}

	public void setCustomerSN(String customerSN) {
		this.customerSN = customerSN;
	}

	public String getProlinAppVer() {
		return prolinAppVer;
	}

	public void setProlinAppVer(String prolinAppVer) {
		this.prolinAppVer = prolinAppVer;
	}

	public String getProlinOSVer() {
		return prolinOSVer;
	}

	public void setProlinOSVer(String prolinOSVer) {
		this.prolinOSVer = prolinOSVer;
	}

	public String getExDeviceInfo() {
		return exDeviceInfo;
	}

	public void setExDeviceInfo(String exDeviceInfo) {
		this.exDeviceInfo = exDeviceInfo;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiWorkMode() {
		return wifiWorkMode;
	}

	public void setWifiWorkMode(String wifiWorkMode) {
		this.wifiWorkMode = wifiWorkMode;
	}

	public String getWifiStatus() {
		return wifiStatus;
	}

	public void setWifiStatus(String wifiStatus) {
		this.wifiStatus = wifiStatus;
	}

	public String getWifiPasswd() {
		return wifiPasswd;
	}

	public void setWifiPasswd(String wifiPasswd) {
		this.wifiPasswd = wifiPasswd;
	}

	public String getWifiSsidToBeConnected() {
		return wifiSsidToBeConnected;
	}

	public void setWifiSsidToBeConnected(String wifiSsidToBeConnected) {
		this.wifiSsidToBeConnected = wifiSsidToBeConnected;
	}

	public String getWifiPwdToBeConnected() {
		return wifiPwdToBeConnected;
	}

	public void setWifiPwdToBeConnected(String wifiPwdToBeConnected) {
		this.wifiPwdToBeConnected = wifiPwdToBeConnected;
	}

	public String getApIpPoolStart() {
		return apIpPoolStart;
	}

	public void setApIpPoolStart(String apIpPoolStart) {
		this.apIpPoolStart = apIpPoolStart;
	}

	public String getApIpPoolEnd() {
		return apIpPoolEnd;
	}

	public void setApIpPoolEnd(String apIpPoolEnd) {
		this.apIpPoolEnd = apIpPoolEnd;
	}

	public String getApMask() {
		return apMask;
	}

	public void setApMask(String apMask) {
		this.apMask = apMask;
	}

	public String getApGateway() {
		return apGateway;
	}

	public void setApGateway(String apGateway) {
		this.apGateway = apGateway;
	}

	@Override
	public String toString() {
		// Unset fields print as the text "null" through string concatenation. From wifiWorkMode
		// on, entries are joined with "," and no space.
		return "BaseDeviceInfo [model=" + model + ", vendor=" + vendor
				+ ", productSN=" + productSN + ", customerSN=" + customerSN
				+ ", prolinAppVer=" + prolinAppVer + ", prolinOSVer="
				+ prolinOSVer + ", exDeviceInfo=" + exDeviceInfo
				+ ",wifiWorkMode=" + wifiWorkMode + ",wifiStatus=" + wifiStatus
				+ ",wifiSsid=" + wifiSsid + ",wifiPasswd=" + wifiPasswd
				+ ",apIpPoolStart=" + apIpPoolStart + ",apIpPoolEnd="
				+ apIpPoolEnd + ",wifiSsidToBeConnected="
				+ wifiSsidToBeConnected + ",wifiPwdToBeConnected="
				+ wifiPwdToBeConnected + "]";
	}
}
