/*
 * Holds device identity data (model, vendor, serial and customer numbers, application and OS
 * version strings, extra info) together with Wi-Fi state and access-point address settings. Every
 * field starts as null and is filled only through its setter, which stores the value without
 * checks. toString joins all fifteen fields into one line.
 */
package com.pax.baselink.api;

/**
 * Has no explicit constructor, so instances come from the implicit no-argument one and must be
 * filled in field by field.
 */
public class BDeviceInfo {
	/*
	 * 设备型号
	 */
	private String model;

	/*
	 * 供应商名称
	 */
	private String vendor;

	/*
	 * 设备的序列号
	 */
	private String productSN;

	/*
	 * 客户号
	 */
	private String customerSN;

	/*
	 * ProLin应用版本号
	 */
	private String prolinAppVer;

	/*
	 * ProLin驱动版本号
	 */
	private String prolinOSVer;

	/*
	 * 设备扩展信息
	 */
	private String exDeviceInfo;

    /*
     * WiFi管理类型
     */
    private EWifiManageType wifiManageType;

    /*
     * WiFi状态
     */
    private String wifiStatus;

    /*
     * SSID
     */
    private String wifiSsid;

    /*
     * Password
     */
    private String wifiPasswd;

    /*
     * AP start ip
     */
    private String apIpPoolStart;

    /*
     * AP end ip
     */
    private String apIpPoolEnd;

    /*
     * AP subnet mask
     */
    private String apMask;

    /*
     * AP gateway
     */
    private String apGateway;

	public String getModel() {
		return model;
	}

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
    /**
     * The label reads BaseDeviceInfo and the wifiManageType field appears as wifiWorkMode, so
     * searches of this output must use those names rather than the class and field names.
     */
    @Override
    public String toString() {
        // Null fields print as "null" through string concatenation, and the enum prints its
        // constant name. The wifiPasswd value is included as stored, and the fields after
        // exDeviceInfo have no space after their commas.
        return "BaseDeviceInfo [model=" + model + ", vendor=" + vendor + ", productSN=" + productSN + ", customerSN="
                + customerSN + ", prolinAppVer=" + prolinAppVer + ", prolinOSVer=" + prolinOSVer + ", exDeviceInfo="
                + exDeviceInfo + ",wifiWorkMode=" + wifiManageType +  ",wifiStatus=" + wifiStatus + 
                ",wifiSsid=" + wifiSsid + ",wifiPasswd=" + wifiPasswd + ",apIpPoolStart=" + apIpPoolStart + 
                ",apIpPoolEnd=" + apIpPoolEnd + ",apMask=" + apMask + ",apGateway=" + apGateway +  "]";
    }

    /**
     * Returns null until setWifiManageType is called; a switch on a null enum throws
     * NullPointerException, so callers must handle that case first.
     */
    public EWifiManageType getWifiManageType() {
        return wifiManageType;
    }

    public void setWifiManageType(EWifiManageType wifiManageType) {
        this.wifiManageType = wifiManageType;
    }

    /**
     * The status is a free-form string; no fixed set of values is enforced here.
     */
    public String getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getWifiPasswd() {
        return wifiPasswd;
    }

    public void setWifiPasswd(String wifiPasswd) {
        this.wifiPasswd = wifiPasswd;
    }

    /**
     * The four access-point address fields are plain strings; nothing checks address format or
     * that the pool start comes before the end.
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
}
