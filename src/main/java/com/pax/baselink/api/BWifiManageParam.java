/*
 * Carries a Wi-Fi management request: the management type, the SSID and password, the access-point
 * address pool, mask and gateway, and whether the SSID is broadcast. All fields start as null, and
 * setters store values without checks.
 */
package com.pax.baselink.api;

public class BWifiManageParam {

    /* AP SSID */
    private String ssid;
    
    /* 管理类型 */
    private EWifiManageType manageType;

    /* AP密码 */
    private String passwd;

    /* AP开始IP */
    private String apIpPoolStart;

    /* AP结束IP */
    private String apIpPoolEnd;

    /* AP子网掩码 */
    private String apMask;

    /* AP网关 */
    private String apGateway;
    
    /* SSID广播类型 */
    private Boolean isShowSsid;

    public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

    public EWifiManageType getManageType() {
        return manageType;
    }

    /**
     * The parameter is named wifiManageType but sets the manageType field.
     */
    public void setManageType(EWifiManageType wifiManageType) {
        this.manageType = wifiManageType;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * Pool start and end are independent strings; nothing checks that they are addresses or that
     * the start comes before the end.
     */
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

    /**
     * isShowSsid is a boxed Boolean with three states: true, false, or null when never set;
     * unboxing null throws NullPointerException.
     */
    public Boolean getIsShowSsid() {
        return isShowSsid;
    }

    public void setIsShowSsid(Boolean isShowSsid) {
        this.isShowSsid = isShowSsid;
    }
}
