/*
 * Forwards every trust check to the platform's X.509 trust manager. The constructor builds a
 * TrustManagerFactory for the default algorithm and initialises it with a null KeyStore, so it
 * uses the default trust store. It then takes the factory's first X509TrustManager, and each
 * override passes its arguments straight to that manager.
 */
package com.quadarix.livedata;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the broker's TLS connection on old platforms. Every decision goes to the
 * platform's default trust manager.
 */
class TrustManagerAdapter implements X509TrustManager {
    private final X509TrustManager platformTrustManager;

    TrustManagerAdapter(MqttSubscriptionClient client) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects init(KeyStore) rather than the overload that takes
        // ManagerFactoryParameters.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            // Construction fails here instead of leaving the delegate null.
            throw new IllegalStateException("No X509TrustManager available");
        }
        platformTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the platform rejects throws CertificateException back to the caller unchanged.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
