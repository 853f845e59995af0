/*
 * Builds the TLS socket factory and trust manager pair that OkHttp needs, plus the platform's
 * default hostname verifier. createSslConfig reads optional X.509 certificate streams into an
 * in-memory key store, and an optional BKS client key store. Without usable certificates it trusts
 * the platform store alone; otherwise it installs FallbackTrustManager, which tries the platform
 * store before the custom one. The returned SslConfig holds the socket factory and the same trust
 * manager it was built from.
 */
package com.belvalin.android.module.http.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {
    /**
     * Returns the first X509TrustManager in the array, or null when there is none. The array
     * itself must not be null.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    public static class SslConfig {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig createSslConfig(InputStream[] certificates, InputStream keyStore, String keyStorePassword) {
        SslConfig sslConfig = new SslConfig();
        try {
            // A null result here covers both no certificates and a certificate that failed to
            // load. In both cases the platform store is used, after any stack trace is printed.
            TrustManager[] trustManagers = createTrustManagers(certificates);
            // Null when the key store or password is missing, or when loading fails.
            KeyManager[] keyManagers = createKeyManagers(keyStore, keyStorePassword);

            SSLContext sslContext = SSLContext.getInstance("TLS");

            X509TrustManager trustManager;
            if (trustManagers != null) {

                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // No custom certificates: use the platform's trust store
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManager = findX509TrustManager(factory.getTrustManagers());
            }

            // Only the one chosen trust manager is installed, and the null random source lets the
            // platform pick its default.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            sslConfig.sslSocketFactory = sslContext.getSocketFactory();
            // The same manager is handed back because OkHttp's sslSocketFactory(factory,
            // trustManager) expects the manager the factory was built with.
            sslConfig.trustManager = trustManager;
            return sslConfig;

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // These checked exceptions become an Error, so a caller catching Exception will not
            // catch them.
            throw new AssertionError(e);
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Checks server certificates against the system trust store first,
     * then against the custom certificates.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager customTrustManager;

        /**
         * Loads the platform trust store at construction and keeps the custom manager as passed.
         */
        public FallbackTrustManager(X509TrustManager customTrustManager) throws NoSuchAlgorithmException, KeyStoreException {

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(factory.getTrustManagers());

            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain passes if either store accepts it. The platform check runs first, and only
            // its CertificateException leads to the custom check, whose own exception then reaches
            // the caller.
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {

                customTrustManager.checkServerTrusted(chain, authType);

            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Returns null for a null or empty argument and for any failure, after printing the stack
     * trace.
     */
    private static TrustManager[] createTrustManagers(InputStream... certificates) {


        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");


                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store to hold the certificates.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {

                    // Aliases are the stream positions, so three streams are stored as "0", "1"
                    // and "2".
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                    // Each stream is closed right after its certificate is parsed, and a failed
                    // close is ignored.
                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                        }
                    }
                }


                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                return trustManagerFactory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    private static KeyManager[] createKeyManagers(InputStream keyStore, String password) {

        // Both a key store and a password are needed; otherwise no client keys are made.
        if(keyStore == null || password == null){
            return null;
        }
        try {

            // The stream must be in BKS format, and the same password unlocks the store and its
            // keys.
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(keyStore, password.toCharArray());


            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Any failure is printed and yields null, as if no key store was given.
        return null;
    }
}
