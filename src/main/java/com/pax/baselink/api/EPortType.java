/*
 * Names the six port kinds: two serial ports, the PIN-pad port, USB, modem and USB-COM.
 */
package com.pax.baselink.api;

public enum EPortType {
    RS232A, RS232B, PINPAD, USB, MODEM,

    USBCOM
}
