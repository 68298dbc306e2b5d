/*
 * Stand-in for the PAX GL commhelper library: a link over a TCP client socket.
 */
package com.pax.gl.commhelper;

public interface ICommTcpClient extends IComm {
}
