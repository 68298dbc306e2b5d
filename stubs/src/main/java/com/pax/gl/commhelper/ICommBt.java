/*
 * Stand-in for the PAX GL commhelper library: a link over a Bluetooth RFCOMM (serial port) socket.
 */
package com.pax.gl.commhelper;

public interface ICommBt extends IComm {
}
