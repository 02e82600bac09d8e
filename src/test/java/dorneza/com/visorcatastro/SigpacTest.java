/*
 * Walks the map's SIGPAC panel from province down to parcel and checks that the chosen parcel ends
 * up selected on the map. It also checks a province the server has no list for. The same menu
 * action opens and closes the panel. Each pick goes through Pruebas.elegirEnLista, so the spinner
 * reports it once.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import dorneza.com.visorcatastro.views.MapsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The SIGPAC lists of the map's panel, province to parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class SigpacTest {

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    private static MapsActivity mapaConPanel() {
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Pruebas.elegirMenu(mapa, R.id.menu_advanced_search);
        return mapa;
    }

    @Test
    public void provinciaMunicipioPoligonoYParcelaLlevanElMapaALaParcelaSeleccionada() {
        MapsActivity mapa = mapaConPanel();
        Pruebas.elegirEnLista(mapa.findViewById(R.id.selBuscadorProvincia), 28, "28-MADRID");
        Pruebas.elegirEnLista(mapa.findViewById(R.id.selBuscadorMunicipio), 1, "BOADILLA DEL MONTE");
        Pruebas.elegirEnLista(mapa.findViewById(R.id.selBuscadorPoligono), 1, "7");
        // Each pick fills the next spinner, so a position is valid only after the previous list
        // has loaded, which elegirEnLista waits for.
        Pruebas.elegirEnLista(mapa.findViewById(R.id.selBuscadorParcela), 1, "123");
        ParcelaTest.verSeleccionada(mapa, "28025A00700123");
    }

    @Test
    public void unaListaQueElServidorNoTieneLoAvisaYElMenuCierraElPanel() {
        MapsActivity mapa = mapaConPanel();
        Pruebas.elegirEnLista(mapa.findViewById(R.id.selBuscadorProvincia), 29, "29-MALAGA");
        Pruebas.esperar(() -> "No se ha podido obtener el listado del SIGPAC".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the municipality list stays empty.
        assertEquals(0, ((Spinner) mapa.findViewById(R.id.selBuscadorMunicipio)).getCount());

        Pruebas.elegirMenu(mapa, R.id.menu_advanced_search);
        assertEquals(View.GONE, mapa.findViewById(R.id.llBuscadorProgresivo).getVisibility());
    }
}
