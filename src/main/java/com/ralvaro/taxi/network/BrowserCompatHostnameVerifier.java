package com.ralvaro.taxi.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 主机名校验
 */
class BrowserCompatHostnameVerifier implements HostnameVerifier {

    final NetworkManager manager;

    BrowserCompatHostnameVerifier(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegates to Apache's browser-compatible hostname rule.
        return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
    }
	
}
