package com.pax.base.mis;

public class BaseDeviceInfo {

    private String model;//机型编号
    private String vendor;//厂商
    private String productSN;//产品序列号
    private String customerSN;//客户序列号
    private String prolinAppVer;//Prolin组件版本号
    private String prolinOSVer;//Prolin系统版本号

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

    @Override
    public String toString() {
        return "BaseDeviceInfo [model=" + model + ", vendor=" + vendor
                + ", productSN=" + productSN + ", customerSN=" + customerSN
                + ", prolinAppVer=" + prolinAppVer + ", prolinOSVer="
                + prolinOSVer + "]";
    }
}
