/*
 * Stand-in for the PAX GL commhelper library: the TCP client link, over java.net.Socket.
 */
package com.pax.gl.commhelper.impl;

import com.pax.gl.commhelper.ICommTcpClient;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

class CommTcpClient extends StreamComm implements ICommTcpClient {
    private final String host;
    private final int port;

    CommTcpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    protected Closeable open(int timeoutMs) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        socket.setTcpNoDelay(true);
        attach(socket.getInputStream(), socket.getOutputStream());
        return socket;
    }
}
