/*
 * Keeps one CA certificate for TLS, taken from the first source that works: a file in app storage,
 * then a bundled asset, then a base64 value in Firebase Remote Config. initialize reports the
 * certificate it finds to the callback and then asks Remote Config in the background for a newer
 * one. A new certificate replaces the in-memory copy, the cache file and a hash in
 * SharedPreferences, so the next start reads it from the cache file. cachedCertificate stays null
 * until one load succeeds.
 */
package dorneza.com.visorcatastro.data;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public class CertificateManager {
    private static final String TAG = "CertificateManager";
    private static final String REMOTE_CONFIG_CERT_KEY = "ca_certificate_base64";
    private static final String CACHE_FILE_NAME = "ca_certificate.crt";
    private static final String PREFS_NAME = "certificate_prefs";
    private static final String PREFS_CERT_HASH = "cert_hash";
    /**
     * Remote Config throttles fetches to this interval; a fetchAndActivate inside the window is
     * served from the last fetched values.
     */
    private static final long FETCH_INTERVAL_SECONDS = 3600; // 1 hora

    private final Context context;
    private final FirebaseRemoteConfig remoteConfig;
    private Certificate cachedCertificate;

    public interface CertificateLoadCallback {
        void onCertificateLoaded(Certificate certificate);
        void onError(Exception e);
    }

    public CertificateManager(Context context) {
        // Holds the application context, so the manager can outlive the context it was built with.
        this.context = context.getApplicationContext();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        // Configuración de Remote Config
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(FETCH_INTERVAL_SECONDS)
                .build();
        // The settings are applied asynchronously and are not awaited before the first fetch.
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    public void initialize(CertificateLoadCallback callback) {
        // Primero intentar cargar desde caché
        try {
            Certificate cachedCert = loadFromCache();
            if (cachedCert != null) {
                this.cachedCertificate = cachedCert;
                Log.d(TAG, "Certificado cargado desde caché");

                // Notificar inmediatamente y luego actualizar en segundo plano
                callback.onCertificateLoaded(cachedCert);
                // With a null callback the refresh can still replace the cache and
                // cachedCertificate, but the caller is not told and any error is dropped by
                // handleLoadError.
                updateFromRemoteConfig(null);
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "Error cargando certificado desde caché", e);
        }

        // Si no hay caché, cargar desde assets (respaldo)
        try {
            Certificate assetCert = loadFromAssets();
            if (assetCert != null) {
                this.cachedCertificate = assetCert;
                // Saving the asset copy makes the next start take the cache path above.
                saveToCacheAndPrefs(assetCert);
                Log.d(TAG, "Certificado cargado desde assets");
                callback.onCertificateLoaded(assetCert);

                // Intentar actualizar desde Remote Config en segundo plano
                updateFromRemoteConfig(null);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error cargando certificado desde assets", e);
        }

        // Como último recurso, intentar con Remote Config
        updateFromRemoteConfig(callback);
    }

    public void updateFromRemoteConfig(CertificateLoadCallback callback) {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Remote Config actualizado: " + task.getResult());

                            String certBase64 = remoteConfig.getString(REMOTE_CONFIG_CERT_KEY);

                            // Remote Config returns an empty string for a key with no value, which
                            // lands in the error branch.
                            if (!certBase64.isEmpty()) {
                                try {
                                    // When the decoded certificate matches the current one,
                                    // nothing is saved and no callback runs, not even onError.
                                    Certificate certificate = loadFromBase64(certBase64);

                                    // Verificar si es diferente al actual
                                    if (certificate != null && isDifferentCertificate(certificate)) {
                                        // Actualizar caché y variable en memoria
                                        cachedCertificate = certificate;
                                        saveToCacheAndPrefs(certificate);
                                        Log.d(TAG, "Nuevo certificado obtenido desde Remote Config");

                                        if (callback != null) {
                                            callback.onCertificateLoaded(certificate);
                                        }

                                        // Notificar que se actualizó (para reiniciar conexiones)
                                        notifyCertificateUpdated();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error procesando certificado desde Remote Config", e);
                                    // Bad base64 or a value that is not a valid X.509 certificate
                                    // ends here.
                                    handleLoadError(callback, e);
                                }
                            } else {
                                Log.w(TAG, "No hay certificado configurado en Remote Config");
                                handleLoadError(callback, new Exception("Certificado no configurado"));
                            }
                        } else {
                            Log.e(TAG, "Error al obtener Remote Config", task.getException());
                            // Fetch failure, for example no network: the current certificate, if
                            // any, stays in use.
                            handleLoadError(callback, task.getException());
                        }
                    }
                });
    }

    /**
     * Null until initialize or a refresh has loaded a certificate in this process;
     * DatosServiceHandler.initSecureContextSync relies on that.
     */
    public Certificate getCachedCertificate() {
        return cachedCertificate;
    }

    private Certificate loadFromCache() throws CertificateException, IOException {
        // A missing file returns null; a corrupt file throws, and initialize logs it and moves on
        // to the asset.
        File cacheFile = new File(context.getFilesDir(), CACHE_FILE_NAME);
        if (!cacheFile.exists()) {
            return null;
        }

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try (InputStream cacheStream = new FileInputStream(cacheFile)) {
            return cf.generateCertificate(cacheStream);
        }
    }

    private Certificate loadFromAssets() throws CertificateException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try (InputStream assetStream = new BufferedInputStream(
                context.getAssets().open("ca_firmaprofesional.crt"))) {
            return cf.generateCertificate(assetStream);
        }
    }

    private Certificate loadFromBase64(String base64Cert) throws CertificateException {
        // Decode errors from Base64 throw IllegalArgumentException, which the caller's catch of
        // Exception handles.
        byte[] certBytes = Base64.decode(base64Cert, Base64.DEFAULT);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        try (InputStream certStream = new ByteArrayInputStream(certBytes)) {
            return cf.generateCertificate(certStream);
        } catch (IOException e) {
            throw new CertificateException("Error al decodificar certificado", e);
        }
    }

    /**
     * Writes the DER bytes from getEncoded, the same form loadFromCache parses back. Failures are
     * only logged, so the in-memory certificate may be newer than the file.
     */
    private void saveToCacheAndPrefs(Certificate certificate) {
        try {
            // Guardar en archivo de caché
            File cacheFile = new File(context.getFilesDir(), CACHE_FILE_NAME);
            try (FileOutputStream cacheOutput = new FileOutputStream(cacheFile)) {
                cacheOutput.write(certificate.getEncoded());
            }

            // Guardar hash en SharedPreferences
            String certHash = Integer.toString(Arrays.hashCode(certificate.getEncoded()));
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(PREFS_CERT_HASH, certHash)
                    .apply();

            Log.d(TAG, "Certificado guardado en caché");
        } catch (Exception e) {
            Log.e(TAG, "Error guardando certificado en caché", e);
        }
    }

    /**
     * Compares Arrays.hashCode of the encoded bytes: byte-identical certificates give equal hashes
     * and count as the same. A null current certificate, or an encoding error, counts as
     * different, so the new one is adopted.
     */
    private boolean isDifferentCertificate(Certificate newCert) {
        if (cachedCertificate == null) return true;

        try {
            String newCertHash = Integer.toString(Arrays.hashCode(newCert.getEncoded()));
            String currentCertHash = Integer.toString(Arrays.hashCode(cachedCertificate.getEncoded()));
            return !newCertHash.equals(currentCertHash);
        } catch (Exception e) {
            Log.e(TAG, "Error comparando certificados", e);
            return true; // Si hay error, asumir que es diferente
        }
    }

    /**
     * Only logs; SSL contexts already built from the earlier certificate are not rebuilt here.
     */
    private void notifyCertificateUpdated() {
        Log.i(TAG, "Certificado actualizado - se recomienda reiniciar conexiones SSL");
    }

    /**
     * Null callbacks come from background refreshes, so their errors are silently dropped.
     */
    private void handleLoadError(CertificateLoadCallback callback, Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
