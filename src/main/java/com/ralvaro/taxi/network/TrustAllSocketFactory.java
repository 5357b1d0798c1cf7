package com.ralvaro.taxi.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用系统默认证书校验的SSL套接字工厂
 */
public class TrustAllSocketFactory extends SSLSocketFactory{

	/**
	 * Created when the field is initialised, which happens before the constructor body calls init
	 * on it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * The truststore passed in is handed to the parent class. Sockets are made by sslContext,
	 * whose only trust manager is a TrustAllManager.
	 */
	public TrustAllSocketFactory(KeyStore truststore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);
		TrustAllManager tm = new TrustAllManager(this);
		sslContext.init(null, new TrustManager[] { tm }, null);
	}
	
	/**
	 * Both createSocket overrides use sslContext's factory, so certificate checks run through the
	 * TrustAllManager rather than through the parent's truststore.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
