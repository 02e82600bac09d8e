/*
 * Static holder for the app's TLS setup: an SSLContext and an OkHttpClient that trust the platform
 * roots plus the CA supplied by CertificateManager. initSecureContext loads the CA through
 * callbacks and builds the context from the first certificate delivered. If the load reports an
 * error, it builds a context from system roots only. initSecureContextSync instead builds at once
 * from a certificate already in memory, or starts the async load and throws. All fields are static
 * and shared, and the getters return null until one build path has finished.
 */
package dorneza.com.visorcatastro.data;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class DatosServiceHandler {


    private static final String TAG = "DatosServiceHandler";
    private static SSLContext sslContext;
    private static CertificateManager certificateManager;
    /**
     * Set by the first successful build of either kind; afterwards, certificates delivered by
     * callbacks no longer rebuild the context.
     */
    private static boolean isInitialized = false;
    private static OkHttpClient okHttpClient;

    public static void initSecureContext(Context context) {
        // Inicializar CertificateManager
        if (certificateManager == null) {
            // One manager per process; later calls reuse it and its in-memory certificate.
            certificateManager = new CertificateManager(context);
        }

        // Cargar certificado inicial
        certificateManager.initialize(new CertificateManager.CertificateLoadCallback() {
            @Override
            public void onCertificateLoaded(Certificate certificate) {
                try {
                    // Only the first certificate builds the context; a later one is logged but
                    // leaves sslContext and okHttpClient as they are.
                    if (!isInitialized) {
                        initializeSSLContext(certificate);
                        isInitialized = true;
                        Log.d(TAG, "SSL Context inicializado correctamente");
                    } else {
                        // Si ya está inicializado, solo se registra la actualización
                        Log.d(TAG, "Certificado actualizado en segundo plano");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error inicializando SSL Context", e);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error cargando certificado", e);
                // Usar certificado por defecto del sistema como fallback
                try {
                    // Reached only when cache and asset both failed and the Remote Config fetch
                    // also failed, because background refreshes pass no callback.
                    initializeSSLContextWithSystemCerts();
                    Log.w(TAG, "Usando certificados del sistema como fallback");
                } catch (Exception ex) {
                    Log.e(TAG, "Error inicializando con certificados del sistema", ex);
                }
            }
        });
    }

    public static void initSecureContextSync(Context context) throws CertificateException,
            IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Inicializar CertificateManager
        if (certificateManager == null) {
            certificateManager = new CertificateManager(context);
        }

        // Intentar obtener certificado en caché
        Certificate certificate = certificateManager.getCachedCertificate();

        // Null when no load has completed yet in this process, for example when this runs before
        // initSecureContext.
        if (certificate == null) {
            // Si no hay caché, iniciar la carga asíncrona y avisar al llamante
            initSecureContext(context);
            // The async load keeps going, so the caller can retry once isInitialized() turns true.
            throw new CertificateException("Certificado no disponible aún, inicializando...");
        }

        initializeSSLContext(certificate);
        // Unlike the callback path, this rebuilds the context on every call from the current
        // cached certificate.
        isInitialized = true;
    }

    private static void initializeSSLContext(Certificate ca) throws CertificateException,
            KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // The cast holds because CertificateManager only builds certificates with an X.509
        // factory.
        Log.d(TAG, "Inicializando SSL Context con CA: " +
                ((X509Certificate) ca).getSubjectDN());

        // Crear TrustManager personalizado
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // Loading with null creates an empty in-memory keystore, so the custom CA is its only
            // entry.
            keyStore.load(null, null);
        } catch (IOException e) {
            throw new CertificateException("Error inicializando KeyStore", e);
        }
        keyStore.setCertificateEntry("custom_ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        // Obtener TrustManagers del sistema
        TrustManagerFactory defaultTmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory use the platform's default trusted roots.
        defaultTmf.init((KeyStore) null);

        final X509TrustManager finalDefaultTm = findX509TrustManager(defaultTmf.getTrustManagers());
        final X509TrustManager finalCustomTm = findX509TrustManager(tmf.getTrustManagers());
        // Fails only if both are missing; with one missing, the checks below skip it.
        if (finalDefaultTm == null && finalCustomTm == null) {
            throw new IllegalStateException("No hay X509TrustManager disponible");
        }

        // Crear un TrustManager que combine ambos
        X509TrustManager combinedTm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                if (finalDefaultTm != null) {
                    try {
                        finalDefaultTm.checkClientTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        // Continuar con los siguientes
                    }
                }
                if (finalCustomTm != null) {
                    finalCustomTm.checkClientTrusted(chain, authType);
                    return;
                }
                throw new CertificateException("No se pudo validar el certificado de cliente");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                // System roots are tried first; if they reject the chain, the custom CA is tried
                // and its exception, if any, reaches the caller. Example: a server chained only to
                // the bundled CA fails the system check, passes the custom one and returns.
                if (finalDefaultTm != null) {
                    try {
                        finalDefaultTm.checkServerTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        // Continuar con los siguientes
                    }
                }
                if (finalCustomTm != null) {
                    finalCustomTm.checkServerTrusted(chain, authType);
                    return;
                }
                // Reached only when system validation failed and there is no custom trust manager.
                throw new CertificateException("No se pudo validar el certificado del servidor");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Union of both issuer lists; a CA that is also a system root may appear twice.
                List<X509Certificate> issuers = new ArrayList<>();
                if (finalDefaultTm != null) {
                    issuers.addAll(Arrays.asList(finalDefaultTm.getAcceptedIssuers()));
                }
                if (finalCustomTm != null) {
                    issuers.addAll(Arrays.asList(finalCustomTm.getAcceptedIssuers()));
                }
                return issuers.toArray(new X509Certificate[0]);
            }
        };

        // Configurar SSLContext
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate, and a null SecureRandom uses the default.
        // The OkHttpClient built next takes the same combined trust manager along with its socket
        // factory.
        sslContext.init(null, new TrustManager[]{combinedTm}, null);

        // Configurar OkHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), combinedTm)
                .build();
    }

    /**
     * Replaces any earlier context and client with ones trusting system roots only, and marks the
     * handler initialised so later certificate callbacks do not rebuild it.
     */
    private static void initializeSSLContextWithSystemCerts() throws NoSuchAlgorithmException,
            KeyStoreException, KeyManagementException {

        // Obtener certificados del sistema
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        X509TrustManager systemTm = findX509TrustManager(tmf.getTrustManagers());
        if (systemTm == null) {
            throw new IllegalStateException("No hay X509TrustManager del sistema disponible");
        }

        // Configurar SSLContext con los certificados del sistema
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{systemTm}, null);

        okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), systemTm)
                .build();

        isInitialized = true;
    }

    /**
     * Returns the first X509TrustManager in the array, or null for a null array or when none is
     * present.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        if (trustManagers == null) return null;
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    public static SSLContext getSecureContext() {

        // Both getters return the object current at call time; a later rebuild swaps the static
        // fields, but references callers already hold keep their old trust.
        return sslContext;
    }

    public static OkHttpClient getOkHttpClient() {

        return okHttpClient;
    }

    /**
     * Does nothing until initSecureContext or initSecureContextSync has created the manager. The
     * fetch still obeys the one-hour Remote Config interval, and a new certificate updates the
     * cache but not the current SSL context, since the callback only logs.
     */
    public static void updateCertificate() {
        // Forzar actualización del certificado
        if (certificateManager != null) {
            certificateManager.updateFromRemoteConfig(new CertificateManager.CertificateLoadCallback() {
                @Override
                public void onCertificateLoaded(Certificate certificate) {
                    Log.d(TAG, "Certificado actualizado manualmente");
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Error actualizando certificado manualmente", e);
                }
            });
        }
    }

    public static boolean isInitialized() {
        return isInitialized;
    }


}
