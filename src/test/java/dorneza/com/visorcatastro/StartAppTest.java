/*
 * Launches the map screen under Robolectric on a fixed 360 by 640 dp xhdpi screen and checks what
 * start-up prepared: a secure context, a trust manager that accepts the certificate shipped in the
 * assets, and a default Realm with its file on disk. The activity, built through its full life
 * cycle, must put a tile overlay on its map, start the intro screen and fill in the property
 * count. textosVisibles then walks the view tree recursively and collects its texts, and the
 * options menu titles are added before everything is printed. Last, the laid-out decor view is
 * drawn into a bitmap. The services are started once, in the @BeforeClass method, before any
 * activity exists.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.appcompat.view.menu.MenuBuilder;

import dorneza.com.visorcatastro.data.DatosServiceHandler;
import dorneza.com.visorcatastro.views.MapsActivity;
import dorneza.com.visorcatastro.views.VisorCatastroIntro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;

/**
 * The app's start, as the launcher starts it; also the start command of the README, which prints what the
 * launcher screen holds and writes its picture to target/screenshots/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @BeforeClass
    public static void servicios() {
        // Runs once for the class, so the services are in place before MapsActivity is built
        // below.
        Pruebas.arrancarServicios();
    }

    @Test
    public void arrancaConSusServiciosYAbreElMapa() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // VisorApplication.onCreate: the SSL context that trusts the bundled certificate, and the default Realm.
        assertNotNull(DatosServiceHandler.getSecureContext());
        // The shipped certificate is parsed so that contains() can match it, by equality, against
        // the issuers accepted by the OkHttp client's trust manager.
        try (InputStream asset = app.getAssets().open("ca_firmaprofesional.crt")) {
            Certificate bundled = CertificateFactory.getInstance("X.509").generateCertificate(asset);
            assertTrue(Arrays.asList(DatosServiceHandler.getOkHttpClient().x509TrustManager().getAcceptedIssuers()).contains(bundled));
        }
        Realm realm = Realm.getDefaultInstance();
        // A file on disk shows that the default Realm's configuration was set up and could be
        // opened; close() releases the instance this test took.
        assertTrue(new File(realm.getPath()).exists());
        realm.close();

        // setup() drives create, start, post-create, resume and visible, so the map fragment has a
        // view and its posted callbacks can run.
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertFalse(Pruebas.mapa(mapa).getTileOverlays().isEmpty());
        // Robolectric records the intent that the map screen starts, and does not launch the
        // intro, so the test reads its target class from the shadow.
        assertEquals(VisorCatastroIntro.class.getName(), shadowOf(mapa).getNextStartedActivity().getComponent().getClassName());
        TextView cantidad = mapa.findViewById(R.id.tvCantidad);
        // The count is written after start-up, so the test waits for any text before comparing it.
        Pruebas.esperar(() -> cantidad.getText().length() > 0);
        assertEquals("Mis inmuebles: 0", cantidad.getText().toString());

        StringBuilder textos = new StringBuilder("Pantalla de inicio: " + mapa.getTitle() + "\n");
        textosVisibles(mapa.getWindow().getDecorView(), textos);
        // The options menu is inflated by hand into a MenuBuilder so that its titles can be listed
        // after the screen texts.
        Menu menu = new MenuBuilder(mapa);
        mapa.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            textos.append("  menú: ").append(menu.getItem(i).getTitle()).append('\n');
        }
        System.out.print(textos);

        View decor = mapa.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() paint real pixels. The size comes from the configured
        // screen: 360 by 640 dp at xhdpi's factor of 2 gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/launcher.png");
        // mkdirs() creates target/screenshots when it is missing. Its result is ignored, so a
        // folder that already exists is fine.
        png.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored. compress() returns false if the
            // encoding or the write fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Captura: " + png.getAbsolutePath());
    }

    /**
     * Depth-first and in child order: a view that is not VISIBLE is skipped together with all of
     * its children, even visible ones, and every non-empty TextView is appended, including
     * buttons, since Button extends TextView.
     */
    private static void textosVisibles(View vista, StringBuilder textos) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.append("  ").append(((TextView) vista).getText()).append('\n');
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textosVisibles(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
