/*
 * Holds one attribute string for each of four serial ports (RS232A, RS232B, PINPAD, USB-COM), each
 * defaulting to an empty string.
 */
package com.pax.baselink.api;

public class BUartAttr {
	private String attrRs232A = "";
	
	private String attrRs232B = "";
	
	private String attrPinpad = "";
	
	private String attrUsbcom = "";

	public String getAttrRs232A() {
		return attrRs232A;
	}

	/**
	 * Setters replace the stored string as given, so null is accepted and later getters then
	 * return null.
	 */
	public void setAttrRs232A(String attr) {
		attrRs232A = attr;
	}

	public String getAttrRs232B() {
		return attrRs232B;
	}

	public void setAttrRs232B(String attr) {
		attrRs232B = attr;
	}

	public String getAttrPinpad() {
		return attrPinpad;
	}

	public void setAttrPinpad(String attr) {
		attrPinpad = attr;
	}

    public String getAttrUsbcom() {
        return attrUsbcom;
    }

    public void setAttrUsbcom(String attr) {
        attrUsbcom = attr;
    }
}
