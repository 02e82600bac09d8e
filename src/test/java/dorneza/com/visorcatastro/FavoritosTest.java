/*
 * Checks the favourites list against the count shown on the map. Two favourites saved from
 * separate maps appear in a fresh map's count and list. One is deleted through the confirm dialog,
 * and the other's map button returns to the map with that parcel selected. The map is paused while
 * the list is in front and resumed after the list's result is handed back, as on a real return.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import dorneza.com.visorcatastro.views.InmueblesActivity;
import dorneza.com.visorcatastro.views.MapsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The favourites list opened from the map's menu, and the count the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    /**
     * Returns a view inside the row at an adapter position. findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so callers pass positions that are on screen.
     */
    static View fila(RecyclerView filas, int posicion, int idVista) {
        return filas.findViewHolderForAdapterPosition(posicion).itemView.findViewById(idVista);
    }

    /**
     * Counts the live threads named Picasso-Dispatcher in the whole JVM; comparing counts before
     * and after a step shows how many loaders it created.
     */
    private static long cargadoresDeImagenes() {
        return Thread.getAllStackTraces().keySet().stream().filter(hilo -> hilo.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void dosFavoritosSeListanYCuentanUnoSeBorraYElOtroVuelveAlMapa() {
        LatLng enParcelaC = new LatLng(40.40250, -3.88150);
        ParcelaTest.guardarComoFavorito(ParcelaTest.datosDeParcelaTocada(ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_B), ParcelaTest.EN_PARCELA_B), "Casa");
        ParcelaTest.guardarComoFavorito(ParcelaTest.datosDeParcelaTocada(ParcelaTest.mapaEn(enParcelaC), enParcelaC), "Finca");
        ActivityController<MapsActivity> inicio = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity mapa = inicio.get();
        TextView cantidad = mapa.findViewById(R.id.tvCantidad);
        Pruebas.esperar(() -> "Mis inmuebles: 2".equals(cantidad.getText().toString()));

        Pruebas.elegirMenu(mapa, R.id.btnMisInmuebles);
        Intent pedido = shadowOf(mapa).getNextStartedActivityForResult().intent;
        inicio.pause();
        // Taken before the list is built, so the later count can add exactly the loader the list
        // creates.
        long cargadores = cargadoresDeImagenes();
        InmueblesActivity lista = Robolectric.buildActivity(InmueblesActivity.class, pedido).setup().get();
        RecyclerView filas = lista.findViewById(R.id.rvFavInmuebles);
        assertEquals(2, filas.getAdapter().getItemCount());
        // The rows share one image loader, with its own thread.
        assertEquals(cargadores + 1, cargadoresDeImagenes());
        assertEquals("Casa", ((TextView) fila(filas, 0, R.id.tvFavPTitle)).getText().toString());

        fila(filas, 0, R.id.ibDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the deleted row is gone, only position 0 remains laid out.
        Pruebas.esperar(() -> filas.findViewHolderForAdapterPosition(1) == null);
        assertEquals(1, ParcelaTest.favoritos());
        assertEquals("Finca", ((TextView) fila(filas, 0, R.id.tvFavPTitle)).getText().toString());
        fila(filas, 0, R.id.ibMap).performClick();
        assertTrue(lista.isFinishing());

        // Hands the list's result to the map before resuming it, in the order a real return would
        // follow.
        shadowOf(mapa).receiveResult(pedido, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        inicio.resume();
        // Finca, saved at parcel C, is the favourite left, so the map selects parcel C's
        // reference.
        ParcelaTest.verSeleccionada(mapa, "28025A00700123");
        Pruebas.esperar(() -> "Mis inmuebles: 1".equals(cantidad.getText().toString()));
    }
}
