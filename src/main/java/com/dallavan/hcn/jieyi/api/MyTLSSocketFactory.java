/*
 * Decorates another SSLSocketFactory. Cipher-suite queries are forwarded unchanged, and every
 * createSocket overload asks the delegate for the socket, then passes it through enableTls before
 * returning it.
 */
package com.dallavan.hcn.jieyi.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so that every socket it makes has TLS 1.2 (and 1.1) enabled, which older
 * Android versions support but leave off.
 */
public class MyTLSSocketFactory extends SSLSocketFactory {

    /**
     * Passed whole to setEnabledProtocols, so this list replaces the socket's enabled set and any
     * protocol not named here, such as TLSv1, is switched off. A name the platform does not
     * support makes that call throw IllegalArgumentException.
     */
    public static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    public final SSLSocketFactory delegate;

    public MyTLSSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over the already connected socket s. autoClose decides whether
        // closing the returned socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    public Socket enableTls(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }
}
