/*
 * Opens the NDVI dialog from the map's satellite action and checks what it shows for a selected
 * parcel: the mean value, the image, the list of weeks, and then a chosen week. A second case
 * checks the notice given when no parcel is selected. It also checks the notice for a parcel,
 * brought in through the search screen's result, in a tile with no weeks. Each check waits on the
 * dialog's text, because the data are loaded in the background.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonPolygon;

import dorneza.com.visorcatastro.views.BuscadorParcelaActivity;
import dorneza.com.visorcatastro.views.MapsActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The NDVI of the selected parcel from the Sentinel service, and the MGRS tile it is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class NdviTest {

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    /**
     * Reads the bitmap out of the dialog's NDVI image view, so that two weeks' images can be told
     * apart by identity.
     */
    private static Bitmap imagen(Dialog dialogo) {
        return ((BitmapDrawable) ((ImageView) dialogo.findViewById(R.id.ivNdvi)).getDrawable()).getBitmap();
    }

    @Test
    public void elNdviUsaLaSemanaMasRecienteYLuegoLaElegida() {
        MapsActivity mapa = ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_A);
        ParcelaTest.tocarParcela(mapa, ParcelaTest.EN_PARCELA_A);
        Pruebas.elegirMenu(mapa, R.id.ibSatellite);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView ndvi = dialogo.findViewById(R.id.tvNdvi);
        ListView semanas = dialogo.findViewById(R.id.rvSemanas);
        // Before anything is chosen, the dialog loads week 22, which is the last entry of the five
        // in the list.
        Pruebas.esperar(() -> ndvi.getText().toString().contains("\"week\":22"));
        assertTrue(ndvi.getText().toString(), ndvi.getText().toString().startsWith("NDVI medio: 0.549\n"));
        Bitmap reciente = imagen(dialogo);
        assertNotNull(reciente);
        assertEquals(5, semanas.getAdapter().getCount());
        assertEquals("2024_9", semanas.getAdapter().getItem(0));
        assertEquals("2024_22", semanas.getAdapter().getItem(4));

        // A click on position 1 starts a load for that entry; the text then names week 11 and a
        // new bitmap replaces the first.
        semanas.performItemClick(null, 1, 1);
        Pruebas.esperar(() -> ndvi.getText().toString().contains("\"week\":11"));
        assertTrue(ndvi.getText().toString(), ndvi.getText().toString().startsWith("NDVI medio: 0.598\n"));
        assertNotSame(reciente, imagen(dialogo));
    }

    @Test
    public void unLugarSinSemanasAcabaConUnAviso() {
        MapsActivity mapa = ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_A);
        Pruebas.elegirMenu(mapa, R.id.ibSatellite);
        // Without a selected parcel the action shows only a toast.
        assertEquals("Selecciona primero una parcela en el mapa", ShadowToast.getTextOfLatestToast());

        // A parcel from the search in another Sentinel tile (31TDF), where the service has no weeks.
        List<LatLng> anillo = Arrays.asList(new LatLng(41.39, 2.17), new LatLng(41.391, 2.17), new LatLng(41.391, 2.171));
        // The bounds run from the first ring point, the south-west corner, to the third, the
        // north-east one, the order LatLngBounds expects.
        GeoJsonFeature lejana = new GeoJsonFeature(new GeoJsonPolygon(Collections.singletonList(anillo)), "08019A00100001",
                null, new LatLngBounds(anillo.get(0), anillo.get(2)));
        Pruebas.elegirMenu(mapa, R.id.menu_search);
        // The search screen's result goes to the map by hand, with the feature as Gson JSON under
        // FEATURE_FOUND.
        shadowOf(mapa).receiveResult(shadowOf(mapa).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(BuscadorParcelaActivity.FEATURE_FOUND, new Gson().toJson(lejana)));
        Pruebas.elegirMenu(mapa, R.id.ibSatellite);
        TextView ndvi = ShadowDialog.getLatestDialog().findViewById(R.id.tvNdvi);
        // With no weeks, the toast and the dialog's text carry the same notice.
        Pruebas.esperar(() -> "No hay datos NDVI para esta parcela".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No hay datos NDVI para esta parcela", ndvi.getText().toString());
    }
}
