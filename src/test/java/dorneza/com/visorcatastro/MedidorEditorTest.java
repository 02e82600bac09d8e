/*
 * Drives the measuring screen and the outline editor with touches on the map. medidor() opens the
 * measuring screen from the map over parcel A, and anadirVertice drags each corner to the centre
 * before adding it. The tests then compare the polylines, markers and info text with
 * SphericalUtil's own area and length. editarYGuardar taps vertices in the editor, applies a move
 * or a delete, saves, and passes the result back to the map, which must then show the edited
 * outline and its area.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import dorneza.com.visorcatastro.views.EditParcela;
import dorneza.com.visorcatastro.views.GeometryActivity;
import dorneza.com.visorcatastro.views.MapsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Measure an outline by panning the map, and edit the selected parcel's outline.
 */
@RunWith(RobolectricTestRunner.class)
public class MedidorEditorTest {

    // The corners of parcel (a).
    static final LatLng A = new LatLng(40.40500, -3.87740), B = new LatLng(40.40541, -3.87735),
            C = new LatLng(40.40538, -3.87665), D = new LatLng(40.40497, -3.87668);

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    private static ActivityController<GeometryActivity> medidor() {
        // The measuring screen is built from the intent the map started after the measure action,
        // so it gets the same extras a user's launch would.
        MapsActivity mapa = ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_A);
        Pruebas.elegirMenu(mapa, R.id.fabMedir);
        return Robolectric.buildActivity(GeometryActivity.class, shadowOf(mapa).getNextStartedActivity()).setup();
    }

    private static void anadirVertice(GeometryActivity medidor, LatLng punto) {
        // A vertex is taken at the map centre, so the corner is first dragged there; the point
        // added is wherever the drag left the centre.
        Pruebas.centrarMapa(medidor, punto);
        medidor.findViewById(R.id.btnAddVector).performClick();
    }

    private static ActivityController<EditParcela> editor(MapsActivity mapa) {
        // The edit action needs a selected parcel, so parcel A is tapped first. The intent comes
        // from startActivityForResult so that editarYGuardar can hand the result back.
        ParcelaTest.tocarParcela(mapa, ParcelaTest.EN_PARCELA_A);
        Pruebas.elegirMenu(mapa, R.id.fabEditPoints);
        return Robolectric.buildActivity(EditParcela.class, shadowOf(mapa).getNextStartedActivityForResult().intent).setup();
    }

    /**
     * Taps the vertices, moves the map centre to the destination (if any), presses the button and saves; the
     * map gets the result. Gives the outline the map then shows as the selected parcel.
     */
    private static List<LatLng> editarYGuardar(LatLng destino, int idBoton, LatLng... vertices) {
        MapsActivity mapa = ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_A);
        EditParcela editor = editor(mapa).get();
        for (LatLng vertice : vertices) {
            Pruebas.tocarMapa(editor, vertice);
        }
        if (destino != null) {
            Pruebas.centrarMapa(editor, destino);
        }
        editor.findViewById(idBoton).performClick();
        // Saving must come after the move or delete button and must finish the editor, or there is
        // no result to return.
        editor.findViewById(R.id.btnGuardarGeometria).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not carry a result between separately built activities, so the editor's
        // code and intent go to the map as onActivityResult would receive them.
        shadowOf(mapa).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        List<LatLng> contorno = Pruebas.mapa(mapa).getPolygons().get(0).getPoints();
        String barra = ((TextView) mapa.findViewById(R.id.tvInfoText)).getText().toString();
        // The bar's area is that of the outline actually drawn, formatted to two decimals in the
        // default locale, as this format call does.
        assertEquals(String.format("3542907VK2573N - %.2f m²", SphericalUtil.computeArea(contorno)), barra);
        return contorno;
    }

    private static void cerca(LatLng esperado, LatLng punto) {
        // One metre of slack, since a drag cannot land exactly on a coordinate.
        assertTrue(punto + " lejos de " + esperado, SphericalUtil.computeDistanceBetween(esperado, punto) < 1);
    }

    @Test
    public void tresVerticesYElCentroSobreElPrimeroDanElAreaDelTrianguloYDeshacerQuitaElUltimo() {
        GeometryActivity medidor = medidor().get();
        GoogleMap mapa = Pruebas.mapa(medidor);
        TextView info = medidor.findViewById(R.id.tvInfoPar);
        for (LatLng vertice : new LatLng[]{A, B, C}) {
            anadirVertice(medidor, vertice);
        }
        assertTrue(info.getText().toString().startsWith("Area: Cierre el polígono"));
        // Bringing the centre back over the first vertex closes the shape; the line still holds
        // three points, with no repeated first one.
        Pruebas.centrarMapa(medidor, A);
        List<LatLng> trazo = mapa.getPolylines().get(0).getPoints();
        assertEquals(3, trazo.size());
        cerca(A, trazo.get(0));
        cerca(B, trazo.get(1));
        cerca(C, trazo.get(2));
        double area = SphericalUtil.computeArea(trazo);
        // The 20 m² tolerance absorbs the drag error in each vertex.
        assertEquals(SphericalUtil.computeArea(Arrays.asList(A, B, C)), area, 20);
        assertEquals(String.format("Area: %.2f m² - %.2f Has.\nDistancia: %.2f m", area, area / 10000,
                SphericalUtil.computeLength(trazo)), info.getText().toString());

        medidor.findViewById(R.id.btnDeshacer).performClick();
        // A condition already true makes esperar idle the main looper once and return, so the work
        // posted by the undo click runs.
        Pruebas.esperar(() -> true);
        List<LatLng> quedan = mapa.getPolylines().get(0).getPoints();
        assertEquals(trazo.subList(0, 2), quedan);
        // Two vertex markers and the length label between them.
        assertEquals(3, mapa.getMarkers().stream().filter(Marker::isVisible).count());
        assertTrue(info.getText().toString().endsWith(String.format("Distancia: %.2f m", SphericalUtil.computeLength(quedan))));
    }

    @Test
    public void deshacerConDosVerticesEmpiezaDeNuevoSobreLaOrtofotoYConLaLineaHastaElCentro() {
        // The orthophoto flag is written with the synchronous commit() before the screen is built,
        // so the screen reads it when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("visorsigpac", Context.MODE_PRIVATE).edit()
                .putBoolean("FEGAENABLED", true).commit();
        GeometryActivity medidor = medidor().get();
        GoogleMap mapa = Pruebas.mapa(medidor);
        assertEquals(1, mapa.getTileOverlays().size());
        anadirVertice(medidor, A);
        anadirVertice(medidor, B);
        medidor.findViewById(R.id.btnDeshacer).performClick();
        // Undo with two vertices clears them all instead of going back to one.
        assertTrue(mapa.getMarkers().isEmpty());
        anadirVertice(medidor, C);
        Pruebas.centrarMapa(medidor, D);
        // The vertex line and the dashed line from the vertex to the map centre, over the FEGA orthophoto.
        assertEquals(2, mapa.getPolylines().size());
        assertEquals(1, mapa.getTileOverlays().size());
    }

    @Test
    public void unVerticeMovidoYGuardadoVuelveAlMapaConSuNuevaArea() {
        LatLng nuevo = new LatLng(40.40525, -3.87715);
        List<LatLng> contorno = editarYGuardar(nuevo, R.id.btnAceptarMov, B);
        assertEquals(4, contorno.size());
        // The moved vertex comes back last in the saved outline, at index 3.
        cerca(nuevo, contorno.get(3));
        assertEquals(SphericalUtil.computeArea(Arrays.asList(A, nuevo, C, D)), SphericalUtil.computeArea(contorno), 20);
    }

    @Test
    public void unVerticeBorradoDejaUnoMenos() {
        // A delete moves no coordinates, so the area must match A, B and D within 1 m².
        List<LatLng> contorno = editarYGuardar(null, R.id.btnBorrar, C);
        assertEquals(3, contorno.size());
        assertEquals(SphericalUtil.computeArea(Arrays.asList(A, B, D)), SphericalUtil.computeArea(contorno), 1);
    }

    @Test
    public void tocarOtroVerticeDuranteLaEdicionLoEligeSinPerderElPrimero() {
        // While A is selected, B is the first vertex of the list being edited, the index A had.
        List<LatLng> contorno = editarYGuardar(null, R.id.btnBorrar, A, B);
        assertEquals(3, contorno.size());
        assertEquals(SphericalUtil.computeArea(Arrays.asList(A, C, D)), SphericalUtil.computeArea(contorno), 1);
    }

    @Test
    public void noVolverAMostrarQuitaElConsejoDelMedidorYDelEditor() {
        consejoHastaNoVolverAMostrar(medidor());
        consejoHastaNoVolverAMostrar(editor(ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_A)));
    }

    private static void consejoHastaNoVolverAMostrar(ActivityController<?> pantalla) {
        AlertDialog consejo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consejo.isShowing());
        // The positive button only closes the tip, so after a pause and resume the same dialog
        // shows again.
        consejo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pruebas.esperar(() -> !consejo.isShowing());
        pantalla.pause().resume();
        assertTrue(consejo.isShowing());
        // The negative button stops the tip for good: after the next resume it stays hidden.
        consejo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Pruebas.esperar(() -> !consejo.isShowing());
        pantalla.pause().resume();
        assertFalse(consejo.isShowing());
    }
}
