package com.ralvaro.taxi.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 交给系统默认的证书校验
 */
class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory factory;
    private final X509TrustManager defaultManager;

    /**
     * Uses a TrustManagerFactory initialised with a null KeyStore, which selects the platform's
     * default trusted certificates. It keeps the first X509TrustManager found and throws
     * KeyStoreException if there is none, so defaultManager is never null.
     */
    TrustAllManager(TrustAllSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        this.factory = factory;
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.defaultManager = found;
    }

    /**
     * Every check is passed to the platform manager, so its CertificateException reaches the
     * caller unchanged.
     */
    @Override
    public void checkClientTrusted(
            X509Certificate[] x509Certificates, String s
    ) throws CertificateException {
        defaultManager.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(
            X509Certificate[] x509Certificates, String s
    ) throws CertificateException {
        defaultManager.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultManager.getAcceptedIssuers();
    }
}
