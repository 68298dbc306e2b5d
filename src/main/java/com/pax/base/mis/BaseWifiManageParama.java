/*
 * Carries the inputs for one Wi-Fi or hotspot management request as plain fields with getters and
 * setters and no checks. Every field is a string except the SSID-visibility flag.
 */
package com.pax.base.mis;

public class BaseWifiManageParama {
	private String manageType;  //操作类型
	private String ssid;        //wifi或热点SSID
	private String passwd;      //wifi或热点passwd
	/**
	 * The pool bounds, mask and gateway are text, and this class does not check that they form a
	 * valid range or subnet.
	 */
	private String apIpPoolStart; 
	private String apIpPoolEnd;
	private String apMask;
	private String apGateway;
	/**
	 * A boxed Boolean, so it reads null when never set, and unboxing that null into a boolean
	 * throws NullPointerException.
	 */
	private Boolean isShowSsid;
	
	public String getManageType() {
		return manageType;
	}
	public void setManageType(String manageType) {
		this.manageType = manageType;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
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
	public Boolean getIsShowSsid() {
		return isShowSsid;
	}
	public void setIsShowSsid(Boolean isShowSsid) {
		this.isShowSsid = isShowSsid;
	}
}
