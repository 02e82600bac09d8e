/*
 * Covers three start-up matters under Robolectric. First, the intro slides shown on the first map
 * start and from the notes screen. Second, push messages handled by VisorMessagingService while
 * the map is in front or paused. Third, how DatosServiceHandler picks the certificate authority
 * its OkHttp client trusts. The certificate test resets the handler's static state through
 * reflection before each start, so each arrancar call behaves like a new process; the order of its
 * steps matters, since each starts from the cache file the previous step left.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorneza.com.visorcatastro.data.DatosServiceHandler;
import dorneza.com.visorcatastro.services.VisorMessagingService;
import dorneza.com.visorcatastro.views.LibretaActivity;
import dorneza.com.visorcatastro.views.MapsActivity;
import dorneza.com.visorcatastro.views.VisorCatastroIntro;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The intro, push messages and the secure connection's certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroMensajesCertificadosTest {

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    /**
     * Builds the intro from the intent, finds views whose content description contains next, and
     * presses the first one until the intro finishes. The number of presses is the number of
     * slides passed. The cap of 10 ends the loop if the intro never finishes, so a result of 10
     * means it did not.
     */
    private static int diapositivas(Intent intent) {
        VisorCatastroIntro intro = Robolectric.buildActivity(VisorCatastroIntro.class, intent).setup().get();
        ArrayList<View> siguiente = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(siguiente, "next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        int pulsaciones = 0;
        while (!intro.isFinishing() && pulsaciones < 10) {
            siguiente.get(0).performClick();
            pulsaciones++;
        }
        return pulsaciones;
    }

    @Test
    public void laIntroSaleSoloAlPrimerArranqueYConSkipintroSoloLasDeNotas() {
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // The first map start launches an intro that takes six presses; a second map start
        // launches nothing.
        assertEquals(6, diapositivas(shadowOf(mapa).getNextStartedActivity()));
        assertNull(shadowOf(Robolectric.buildActivity(MapsActivity.class).setup().get()).getNextStartedActivity());

        // Opening the notes of a favourite launches a shorter intro of two slides.
        LibretaActivity libreta = Robolectric.buildActivity(LibretaActivity.class, new Intent()
                .putExtra(LibretaActivity.REF_CATASTRAL, "3743102VK2573N0001MY").putExtra(LibretaActivity.ALIAS, "Casa")).setup().get();
        assertEquals(2, diapositivas(shadowOf(libreta).getNextStartedActivity()));
    }

    @Test
    public void unMensajeConElMapaDelanteSeMuestraYAbreSuEnlace() throws Exception {
        // The maps of earlier tests stay registered in the process-wide LocalBroadcastManager: a new one
        // stands for this test's process.
        Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries the messaging action and this package, so resolving it checks that
        // the manifest routes it to VisorMessagingService.
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra(VisorMessagingService.NOTIFICATION_CONTENT, "Nueva cartografía disponible")
                .putExtra(VisorMessagingService.NOTIFICATION_URL, "https://www.example.org/novedades");
        assertEquals(VisorMessagingService.class.getName(), app.getPackageManager().resolveService(mensaje, 0).serviceInfo.name);
        ActivityController<MapsActivity> controlador = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity mapa = controlador.get();
        // Consumes the intro the map started, so the next started activity read is the one opened
        // by the message's link.
        shadowOf(mapa).getNextStartedActivity();

        // Delivers the message as the system would, with start id 1.
        Robolectric.buildService(VisorMessagingService.class, mensaje).create().startCommand(0, 1);
        Pruebas.esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView texto = dialogo.findViewById(R.id.tvMensaje);
        assertEquals("Nueva cartografía disponible", texto.getText().toString());
        ((View) texto.getParent()).performClick();
        assertEquals("https://www.example.org/novedades", shadowOf(mapa).getNextStartedActivity().getDataString());

        // With the map paused, a second message must not open a new dialog; the latest dialog is
        // still the first.
        controlador.pause();
        Robolectric.buildService(VisorMessagingService.class, mensaje).create().startCommand(0, 2);
        Pruebas.esperar(() -> true);
        assertSame(dialogo, ShadowDialog.getLatestDialog());
    }

    /**
     * Writes a static field of DatosServiceHandler by name, which ties the test to those private
     * names.
     */
    private static void estatico(String campo, Object valor) throws Exception {
        Field f = DatosServiceHandler.class.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }

    /** What VisorApplication.onCreate does with the secure connection in a new process. */
    private static void arrancar(Application app) throws Exception {
        estatico("certificateManager", null);
        estatico("isInitialized", false);
        DatosServiceHandler.initSecureContext(app);
        Pruebas.esperar(() -> true);
    }

    /**
     * True when the given CA is among the issuers the client's trust manager accepts.
     */
    private static boolean confiaEn(X509Certificate ca) {
        return Arrays.asList(DatosServiceHandler.getOkHttpClient().x509TrustManager().getAcceptedIssuers()).contains(ca);
    }

    @Test
    public void elCertificadoSeTomaDeLaCacheDelAssetODeRemoteConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cache file lives in the app's files folder. The asset holds the bundled authority,
        // and the stub server's key store supplies a second one.
        File cache = new File(app.getFilesDir(), "ca_certificate.crt");
        X509Certificate incluido = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(app.getAssets().open("ca_firmaprofesional.crt"));
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream p12 = new FileInputStream("target/stub-server.p12")) {
            almacen.load(p12, "stubserver".toCharArray());
        }
        X509Certificate otro = (X509Certificate) almacen.getCertificate(almacen.aliases().nextElement());

        // With no cache, starting writes the bundled certificate to it and trusts that
        // certificate.
        cache.delete();
        arrancar(app);
        assertArrayEquals(incluido.getEncoded(), Files.readAllBytes(cache.toPath()));
        assertTrue(confiaEn(incluido));

        // A valid certificate in the cache wins over the asset and is kept as is.
        Files.write(cache.toPath(), otro.getEncoded());
        arrancar(app);
        assertFalse(confiaEn(incluido));
        assertArrayEquals(otro.getEncoded(), Files.readAllBytes(cache.toPath()));

        // Bytes that do not parse as a certificate are replaced by the asset's.
        Files.write(cache.toPath(), "no es un certificado".getBytes());
        arrancar(app);
        assertTrue(confiaEn(incluido));
        assertArrayEquals(incluido.getEncoded(), Files.readAllBytes(cache.toPath()));

        File remoto = new File(app.getCacheDir(), "remoteconfig.json");
        // A remote config file holds the other certificate as Base64 and is found through a system
        // property. Its certificate replaces the cache. The property is cleared in finally so
        // later tests do not see it.
        Files.write(remoto.toPath(), ("{\"ca_certificate_base64\":\"" + Base64.getEncoder().encodeToString(otro.getEncoded()) + "\"}").getBytes());
        System.setProperty("firebase.remoteconfig.file", remoto.getPath());
        try {
            arrancar(app);
        } finally {
            System.clearProperty("firebase.remoteconfig.file");
        }
        assertArrayEquals(otro.getEncoded(), Files.readAllBytes(cache.toPath()));

        // After a reset, the synchronous start throws CertificateException but still marks the
        // handler initialized. A second call then completes without trusting the asset.
        estatico("certificateManager", null);
        estatico("isInitialized", false);
        try {
            DatosServiceHandler.initSecureContextSync(app);
            fail("Sin certificado conocido debe fallar");
        } catch (CertificateException esperada) {
            assertTrue(DatosServiceHandler.isInitialized());
        }
        DatosServiceHandler.initSecureContextSync(app);
        assertFalse(confiaEn(incluido));
    }
}
