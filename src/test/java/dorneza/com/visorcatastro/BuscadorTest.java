/*
 * Exercises the parcel search screen that the map opens for a result, searching either by
 * province, town, street and number or by cadastral reference. Each Robolectric activity is built
 * on its own, so the tests carry intents and results between them by hand. The map's request
 * builds the search screen, and the search's result code and intent are fed back to the map with
 * receiveResult. Only then is the map's selection checked.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorneza.com.visorcatastro.views.BuscadorParcelaActivity;
import dorneza.com.visorcatastro.views.InmueblesActivity;
import dorneza.com.visorcatastro.views.MapsActivity;
import dorneza.com.visorcatastro.views.ParcelaInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The parcel search screen, by address or by reference, opened from the map's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BuscadorTest {

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    /**
     * Takes the intent the map started for a result, then empties the map's queue of started
     * activities. Later reads of that queue therefore see only what is started afterwards.
     */
    private static BuscadorParcelaActivity abrirBuscador(MapsActivity mapa) {
        Pruebas.elegirMenu(mapa, R.id.menu_search);
        Intent pedido = shadowOf(mapa).getNextStartedActivityForResult().intent;
        shadowOf(mapa).clearNextStartedActivities();
        return Robolectric.buildActivity(BuscadorParcelaActivity.class, pedido).setup().get();
    }

    /**
     * Writes the reference, which is empty for an address search, and presses the given button:
     * show on map or show data.
     */
    private static void buscar(BuscadorParcelaActivity buscador, String referencia, int idBoton) {
        ((EditText) buscador.findViewById(R.id.etReferenciaCastral)).setText(referencia);
        buscador.findViewById(idBoton).performClick();
    }

    @Test
    public void porDireccionVerMapaDejaLaParcelaSeleccionadaEnElMapa() {
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        BuscadorParcelaActivity buscador = abrirBuscador(mapa);
        Pruebas.elegirEnLista(buscador.findViewById(R.id.selProvincia), 28, "28-MADRID");
        Pruebas.elegirEnLista(buscador.findViewById(R.id.selLocalidad), 1, "BOADILLA DEL MONTE");
        Pruebas.elegirEnLista(buscador.findViewById(R.id.selCalle), 1, "CALLE MAYOR");
        ((EditText) buscador.findViewById(R.id.etNumero)).setText("41");
        // With the address filled in and no reference, show on map is expected to finish the
        // screen once the search returns.
        buscar(buscador, "", R.id.btnVerMapa);
        Pruebas.esperar(buscador::isFinishing);

        // Hands the search's result to the map, as the system would on return.
        shadowOf(mapa).receiveResult(buscador.getIntent(), shadowOf(buscador).getResultCode(), shadowOf(buscador).getResultIntent());
        ParcelaTest.verSeleccionada(mapa, "3743102VK2573N");
    }

    @Test
    public void porReferenciaVerDatosAbreLosDatosDeLaParcelaYSuFavoritoVuelveAlMapa() {
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        BuscadorParcelaActivity buscador = abrirBuscador(mapa);
        buscar(buscador, "3743102VK2573N", R.id.btnVerDatos);
        // Show data starts the parcel info screen instead of finishing; the wait ends when that
        // start is queued.
        Pruebas.esperar(() -> shadowOf(buscador).peekNextStartedActivity() != null);

        ParcelaInfoActivity info = Robolectric.buildActivity(ParcelaInfoActivity.class, shadowOf(buscador).getNextStartedActivity()).setup().get();
        RecyclerView paginas = info.findViewById(R.id.rvInmuebles);
        // Rows exist only once the adapter is set, so the first row is read after this wait.
        Pruebas.esperar(() -> paginas.getAdapter() != null);
        assertEquals("3743102VK2573N0001MY", ((TextView) paginas.getChildAt(0).findViewById(R.id.tvRefCatastral)).getText().toString());

        ParcelaTest.guardarComoFavorito(info, "Calle Mayor 12");
        // The favourite just saved is opened from the map's list. Its map button returns a result
        // that selects the same parcel, and the info bar then shows reference and area.
        Pruebas.elegirMenu(mapa, R.id.btnMisInmuebles);
        Intent pedido = shadowOf(mapa).getNextStartedActivityForResult().intent;
        InmueblesActivity lista = Robolectric.buildActivity(InmueblesActivity.class, pedido).setup().get();
        FavoritosTest.fila(lista.findViewById(R.id.rvFavInmuebles), 0, R.id.ibMap).performClick();
        shadowOf(mapa).receiveResult(pedido, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        ParcelaTest.verSeleccionada(mapa, "3743102VK2573N");
        assertEquals("3743102VK2573N - 2127.77 m²", ((TextView) mapa.findViewById(R.id.tvInfoText)).getText().toString());
    }

    @Test
    public void sinCriteriosOSinParcelaLoAvisaYSigueAbierto() {
        BuscadorParcelaActivity buscador = abrirBuscador(Robolectric.buildActivity(MapsActivity.class).setup().get());
        // With no criteria the search is refused at once, and no dialog is left showing.
        buscar(buscador, "", R.id.btnVerMapa);
        assertEquals("No podemos realizar la búsqueda con esos criterios", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An unknown reference is refused only after the lookup, hence the wait for the toast. The
        // screen stays open for another try.
        buscar(buscador, "9999999VK9999N", R.id.btnVerMapa);
        Pruebas.esperar(() -> "No hemos encontrado ninguna parcela con esos criterios".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(buscador.isFinishing());
    }
}
