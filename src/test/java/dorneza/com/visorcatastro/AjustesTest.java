/*
 * Drives the settings screen, opened from the map's menu, under Robolectric. It checks that saved
 * map choices take effect once the map goes through a stop and restart. It also checks that backup
 * and restore move the favourites in and out of a dated file. Each test reaches Ajustes through
 * the map's menu with ajustes, and every restore goes through restaurar, which answers the file
 * chooser by hand. Favourites are counted through ParcelaTest, so each count depends on the
 * favourites the test saves itself.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import dorneza.com.visorcatastro.data.asynctasks.AsyncDeleteParcela;
import dorneza.com.visorcatastro.views.Ajustes;
import dorneza.com.visorcatastro.views.MapsActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen from the launcher's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    /**
     * Runs once for the class, before any map or settings screen is built.
     */
    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    /**
     * Picks the settings item on the map's menu, then builds Ajustes from the intent the map
     * started. Robolectric does not launch that activity by itself, so the helper sets it up and
     * returns the live instance.
     */
    private static Ajustes ajustes(MapsActivity mapa) {
        Pruebas.elegirMenu(mapa, R.id.menu_ajustes);
        return Robolectric.buildActivity(Ajustes.class, shadowOf(mapa).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks restore and checks that it asks for a file with ACTION_GET_CONTENT. It then answers
     * that request with RESULT_OK and a file URI, as a picker would. The URI is passed as is, so a
     * missing or unrelated file reaches the restore code too.
     */
    private static void restaurar(Ajustes ajustes, File archivo) {
        ajustes.findViewById(R.id.btnRestore).performClick();
        Intent eleccion = shadowOf(ajustes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, eleccion.getAction());
        shadowOf(ajustes).receiveResult(eleccion, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
    }

    /**
     * Decodes the tile's bytes as an image and scans it column by column for a pixel whose alpha,
     * the top 8 bits of the ARGB value, is not zero. For 0x80FF0000 the shift leaves 0x80, so the
     * tile draws something; a fully transparent 0x00FFFFFF gives 0 and the scan goes on. A read
     * error fails the test instead of being declared.
     */
    private static boolean dibujaAlgo(Tile tesela) {
        try {
            BufferedImage imagen = ImageIO.read(new ByteArrayInputStream(tesela.data));
            for (int x = 0; x < imagen.getWidth(); x++) {
                for (int y = 0; y < imagen.getHeight(); y++) {
                    if ((imagen.getRGB(x, y) >>> 24) != 0) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void elSateliteYLuegoLosRecintosSobreLaOrtofotoFegaElegidosSeVenEnElMapa() {
        ActivityController<MapsActivity> controlador = Robolectric.buildActivity(MapsActivity.class).setup();
        // By default the cadastre layer draws parcel (c) in the tile that holds it.
        GoogleMap inicial = Pruebas.mapa(controlador.get());
        // At zoom 17 on this point the tiles requested include the one that holds the parcel.
        inicial.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4025, -3.8815), 17));
        TileOverlay catastro = inicial.getTileOverlays().get(0);
        Pruebas.esperar(() -> catastro.getTiles().stream().anyMatch(AjustesTest::dibujaAlgo));

        Ajustes satelite = ajustes(controlador.get());
        satelite.findViewById(R.id.rbSat).performClick();
        satelite.findViewById(R.id.btnSaveOptionsDefault).performClick();
        // The map type is checked only after this stop and restart round trip, which is what lets
        // the map pick up the saved default.
        controlador.pause().stop().restart().start().resume();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Pruebas.mapa(controlador.get()).getMapType());

        Ajustes ajustes = ajustes(controlador.get());
        ajustes.findViewById(R.id.rbFega).performClick();
        ajustes.findViewById(R.id.rbRecintos).performClick();
        ajustes.findViewById(R.id.btnSaveOptionsDefault).performClick();
        // Saving as default also closes the settings screen.
        assertTrue(ajustes.isFinishing());
        controlador.pause().stop().restart().start().resume();

        GoogleMap mapa = Pruebas.mapa(controlador.get());
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4025, -3.8815), 17));
        LatLng verticeDelRecinto = new LatLng(40.40290, -3.88210);
        // Waits until some polygon has this exact vertex. LatLng is compared by equality, so the
        // coordinates must match those of the drawn outline.
        Pruebas.esperar(() -> mapa.getPolygons().stream().anyMatch(p -> p.getPoints().contains(verticeDelRecinto)));
        assertEquals(GoogleMap.MAP_TYPE_NONE, mapa.getMapType());
        // The FEGA layer is told apart from the other overlays by z-index 1; if no overlay has it,
        // get throws and the test fails.
        TileOverlay fega = mapa.getTileOverlays().stream().filter(capa -> capa.getZIndex() == 1f).findFirst().get();
        Pruebas.esperar(() -> !fega.getTiles().isEmpty());
    }

    @Test
    public void unaCopiaDeSeguridadDevuelveElFavoritoBorradoUnaAntiguaSeMigraYUnArchivoAjenoNoTocaLosDatos() throws Exception {
        LatLng enParcelaC = new LatLng(40.40250, -3.88150);
        ParcelaTest.guardarComoFavorito(ParcelaTest.datosDeParcelaTocada(ParcelaTest.mapaEn(enParcelaC), enParcelaC), "Finca");
        MapsActivity mapa = ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_B);
        ParcelaTest.guardarComoFavorito(ParcelaTest.datosDeParcelaTocada(mapa, ParcelaTest.EN_PARCELA_B), "Casa");
        Ajustes ajustes = ajustes(mapa);
        ajustes.findViewById(R.id.btnBackup).performClick();
        // The backup is expected in the public Downloads folder, named Respaldo_ plus today's date
        // as yyyyMMdd and the .visigpac extension. The toast must end with that name.
        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Respaldo_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".visigpac");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(copia.getName()));
        // A one-element array lets the callback lambda flag completion, since a local variable it
        // assigned would not be effectively final.
        boolean[] borrado = new boolean[1];
        new AsyncDeleteParcela(() -> borrado[0] = true).execute("28025A007001230000OO");
        Pruebas.esperar(() -> borrado[0]);
        // Of the two favourites saved above, one is left after the delete.
        assertEquals(1, ParcelaTest.favoritos());

        // Restoring the backup taken with two favourites brings the deleted one back.
        restaurar(ajustes, copia);
        assertEquals("Copia de seguridad restaurada. ", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ParcelaTest.favoritos());
        // A file that cannot be read restores nothing, not even the copy read before it.
        restaurar(ajustes, new File(ajustes.getFilesDir(), "borrada.visigpac"));
        assertEquals("ERROR. No se ha realizado la copia. ", ShadowToast.getTextOfLatestToast());

        // A backup in an older database layout, copied from the test resources, is accepted and
        // replaces the current data; the count after it is 1.
        File antigua = new File(ajustes.getFilesDir(), "antigua_v5.visigpac");
        Files.copy(AjustesTest.class.getResourceAsStream("/default_v5.realm"), antigua.toPath());
        restaurar(ajustes, antigua);
        assertEquals("Copia de seguridad restaurada. ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ParcelaTest.favoritos());

        // A plain text file is refused and leaves the single favourite from the old backup in
        // place.
        File ajeno = new File(ajustes.getFilesDir(), "lista.txt");
        Files.write(ajeno.toPath(), "no es una copia".getBytes());
        restaurar(ajustes, ajeno);
        assertEquals("ERROR. No se ha realizado la copia. ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ParcelaTest.favoritos());
    }
}
