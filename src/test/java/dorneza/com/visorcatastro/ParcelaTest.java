/*
 * Covers choosing a parcel and what follows from it: the bar text and outline after a tap, the
 * notice where there is no parcel, the choice of units on the data screen, and saving and deleting
 * a favourite. The static helpers are shared with the other test classes. mapaEn builds a map over
 * a point. tocarParcela and datosDeParcelaTocada select a parcel and open its data,
 * verSeleccionada checks a selection, and favoritos counts stored favourites. The helpers wait on
 * what the screen shows, because replies arrive in the background.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.PolyUtil;

import dorneza.com.visorcatastro.data.asynctasks.AsyncInmuebleSaver;
import dorneza.com.visorcatastro.data.beans.RMInmueble;
import dorneza.com.visorcatastro.views.InmueblesActivity;
import dorneza.com.visorcatastro.views.MapsActivity;
import dorneza.com.visorcatastro.views.ParcelaInfoActivity;
import dorneza.com.visorcatastro.views.ParcelasDialog;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Pick a parcel on the map, read its data, keep it as a favourite and delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelaTest {

    /**
     * Two points in different parcels; the first lies in the parcel whose corners
     * MedidorEditorTest names.
     */
    static final LatLng EN_PARCELA_A = new LatLng(40.40519, -3.87702);
    static final LatLng EN_PARCELA_B = new LatLng(40.40712, -3.87489);

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    static MapsActivity mapaEn(LatLng punto) {
        // Each call builds a new map and moves it at once to zoom 18 over the point, so later taps
        // convert to screen points at that scale.
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Pruebas.mapa(mapa).moveCamera(CameraUpdateFactory.newLatLngZoom(punto, 18));
        return mapa;
    }

    /**
     * A tap on the parcel, then its data screen from the bar at the top, as the user goes.
     */
    static ParcelaInfoActivity datosDeParcelaTocada(MapsActivity mapa, LatLng punto) {
        tocarParcela(mapa, punto);
        mapa.findViewById(R.id.tvInfoText).performClick();
        // Clicking the bar starts the data screen, which is then built from that intent.
        Intent datos = shadowOf(mapa).getNextStartedActivity();
        return Robolectric.buildActivity(ParcelaInfoActivity.class, datos).setup().get();
    }

    /**
     * A tap on the parcel, until its bar at the top shows it selected.
     */
    static void tocarParcela(MapsActivity mapa, LatLng punto) {
        Pruebas.tocarMapa(mapa, punto);
        TextView barra = mapa.findViewById(R.id.tvInfoText);
        Pruebas.esperar(() -> barra.getVisibility() == View.VISIBLE);
    }

    static void pulsar(Dialog dialogo, int idBoton) {
        dialogo.findViewById(idBoton).performClick();
        // Idles the main looper once, so whatever the click posted runs before the caller checks.
        Pruebas.esperar(() -> true);
    }

    static void guardarComoFavorito(ParcelaInfoActivity info, String alias) {
        RecyclerView paginas = info.findViewById(R.id.rvInmuebles);
        // The save action needs the data loaded, which shows as the pages adapter being set.
        Pruebas.esperar(() -> paginas.getAdapter() != null);
        // The options menu is inflated into a new MenuBuilder and the save item is run by its id,
        // as the action bar would do.
        MenuBuilder menu = new MenuBuilder(info);
        info.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menu_save_parcela, 0);
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pregunta.findViewById(R.id.etalias)).setText(alias);
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the toast means the favourite is stored before the caller counts.
        Pruebas.esperar(() -> "Inmueble Guardado".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The parcel is drawn as the selection, its reference is in the bar and the camera is on it.
     */
    static void verSeleccionada(MapsActivity mapa, String referencia) {
        TextView barra = mapa.findViewById(R.id.tvInfoText);
        Pruebas.esperar(() -> barra.getText().toString().startsWith(referencia + " - "));
        GoogleMap googleMap = Pruebas.mapa(mapa);
        List<Polygon> poligonos = googleMap.getPolygons();
        // The camera target must lie inside the last polygon drawn, the newest selection; false
        // means straight edges, not geodesic ones.
        assertTrue(PolyUtil.containsLocation(googleMap.getCameraPosition().target, poligonos.get(poligonos.size() - 1).getPoints(), false));
    }

    static long favoritos() {
        // Opens its own default instance and closes it after counting, so no instance is left open
        // between checks.
        Realm realm = Realm.getDefaultInstance();
        long cuenta = realm.where(RMInmueble.class).count();
        realm.close();
        return cuenta;
    }

    @Test
    public void unToqueSeleccionaLaParcelaConSuReferenciaYSuperficie() {
        MapsActivity mapa = mapaEn(EN_PARCELA_A);
        GoogleMap googleMap = Pruebas.mapa(mapa);
        Pruebas.tocarMapa(mapa, EN_PARCELA_A);
        TextView barra = mapa.findViewById(R.id.tvInfoText);
        Pruebas.esperar(() -> barra.getVisibility() == View.VISIBLE);

        // Either a point or a comma is accepted as the decimal separator, and the area must lie
        // from 2750 up to 2759.99 m².
        assertTrue(barra.getText().toString(), barra.getText().toString().matches("3542907VK2573N - 275\\d[.,]\\d\\d m²"));
        assertEquals(1, googleMap.getPolygons().size());
        assertTrue(googleMap.getPolygons().get(0).getPoints().contains(new LatLng(40.40541, -3.87735)));
    }

    @Test
    public void unToqueDondeNoHayParcelaLoAvisa() {
        LatLng campo = new LatLng(40.41, -3.86);
        MapsActivity mapa = mapaEn(campo);
        Pruebas.tocarMapa(mapa, campo);
        Pruebas.esperar(() -> "No hay ninguna parcela catastral en ese punto".equals(ShadowToast.getTextOfLatestToast()));
        // Where nothing is found, the bar stays hidden.
        assertEquals(View.GONE, mapa.findViewById(R.id.tvInfoText).getVisibility());
    }

    @Test
    public void losDatosDeDosInmueblesElegidosSeVenEnDosPaginas() {
        ParcelaInfoActivity info = datosDeParcelaTocada(mapaEn(EN_PARCELA_A), EN_PARCELA_A);
        Pruebas.esperar(() -> ShadowDialog.getLatestDialog() instanceof ParcelasDialog);
        ParcelasDialog eleccion = (ParcelasDialog) ShadowDialog.getLatestDialog();
        RecyclerView lista = eleccion.findViewById(R.id.rvInmuebles);
        // Three units are listed; ticking the second and third must give two pages.
        assertEquals(3, lista.getAdapter().getItemCount());
        ((CheckBox) lista.getChildAt(1).findViewById(R.id.cbRefCatastral)).setChecked(true);
        ((CheckBox) lista.getChildAt(2).findViewById(R.id.cbRefCatastral)).setChecked(true);
        pulsar(eleccion, R.id.btnAceptar);

        RecyclerView paginas = info.findViewById(R.id.rvInmuebles);
        Pruebas.esperar(() -> paginas.getAdapter() != null);
        assertEquals(2, paginas.getAdapter().getItemCount());
        assertEquals("Inmueble 1 de 2", ((TextView) info.findViewById(R.id.tvPag)).getText().toString());
        View pagina = paginas.getChildAt(0);
        String referencia = ((TextView) pagina.findViewById(R.id.tvRefCatastral)).getText().toString();
        assertTrue(referencia.startsWith("3542907VK2573N000"));
        RecyclerView unidades = pagina.findViewById(R.id.rvListaRecintos);
        assertTrue(unidades.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void unFavoritoGuardadoConAliasSeBorraDesdeSusDatos() throws Exception {
        ParcelaInfoActivity info = datosDeParcelaTocada(mapaEn(EN_PARCELA_B), EN_PARCELA_B);
        // Data without an alias is not saved, and the screen says so.
        new AsyncInmuebleSaver(info).execute(new JSONObject().put("referenciaCatastral", "3743102VK2573N0001MY"));
        Pruebas.esperar(() -> "No se ha podido guardar el inmueble".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, favoritos());
        guardarComoFavorito(info, "Casa de la calle Mayor");
        assertEquals(1, favoritos());

        InmueblesActivity lista = Robolectric.buildActivity(InmueblesActivity.class).setup().get();
        RecyclerView filas = lista.findViewById(R.id.rvFavInmuebles);
        assertEquals("Casa de la calle Mayor", ((TextView) filas.getChildAt(0).findViewById(R.id.tvFavPTitle)).getText().toString());
        filas.getChildAt(0).findViewById(R.id.ibDetails).performClick();
        ParcelaInfoActivity favorito = Robolectric.buildActivity(ParcelaInfoActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        MenuBuilder menu = new MenuBuilder(favorito);
        favorito.onCreateOptionsMenu(menu);
        // Opened from the favourites list, the data screen offers delete; confirming it finishes
        // the screen and removes the stored favourite.
        assertTrue(menu.findItem(R.id.menu_delete_parcela).isVisible());
        menu.performIdentifierAction(R.id.menu_delete_parcela, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar(favorito::isFinishing);
        assertEquals(0, favoritos());
    }
}
