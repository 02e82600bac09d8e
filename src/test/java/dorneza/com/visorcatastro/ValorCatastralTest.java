/*
 * Drives the reference-value flow from the property page of parcel B, which ParcelaTest's helpers
 * open through the map. A click on the value row shows the identification dialog, Aceptar
 * validates the DNI and IDESP, and an accepted pair loads the official page into the row's
 * WebView. The tests fire onPageFinished on the stored client and read the javascript: URL it
 * loads, then call the bridge from a separate thread. A pair saved in the datosValorCatastral
 * preferences skips the dialog, and an error from the bridge shows an alert and deletes that pair.
 * One test also recreates the activity while the dialog is open.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dorneza.com.visorcatastro.views.adapters.InmuebleAdapter;

import java.util.Calendar;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reference value of a property, from its page of the parcel data. The WebView runs no page here, so
 * the tests call its client and its "Android" bridge as the official page would.
 */
@RunWith(RobolectricTestRunner.class)
public class ValorCatastralTest {

    /**
     * Built the way the adapter builds the address, with the base URL followed by the current
     * year's digits, so the expected value follows the clock of the test run.
     */
    private static final String PAGINA_OFICIAL = InmuebleAdapter.UR_VALOR_CATASTRAL + Calendar.getInstance().get(Calendar.YEAR);

    @BeforeClass
    public static void servicios() {
        // Starts the shared services once, before any test opens the map.
        Pruebas.arrancarServicios();
    }

    /** The one property page of parcel (b), opened from the map. */
    private static View paginaDeParcelaB() {
        // Pages are bound after layout, so the list is polled until it has a child before the
        // first one is taken.
        RecyclerView paginas = ParcelaTest.datosDeParcelaTocada(ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_B), ParcelaTest.EN_PARCELA_B)
                .findViewById(R.id.rvInmuebles);
        Pruebas.esperar(() -> paginas.getChildCount() > 0);
        return paginas.getChildAt(0);
    }

    private static SharedPreferences datos() {
        // Robolectric resets application data for each test, so this file starts empty unless a
        // test writes to it first, as the third test does.
        return RuntimeEnvironment.getApplication().getSharedPreferences("datosValorCatastral", Context.MODE_PRIVATE);
    }

    private static Dialog pedirValor(View pagina) {
        pagina.findViewById(R.id.llValCatastral).performClick();
        Pruebas.esperar(() -> true);
        // This is the last dialog shown: the identification dialog, or, when a pair is already
        // saved, a dialog without the dni field, which the third test checks.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The first test calls this three times on the same dialog, so a rejected pair must leave that
     * dialog usable for the next attempt.
     */
    private static void identificar(Dialog dialogo, String dni, String idesp) {
        ((EditText) dialogo.findViewById(R.id.dni)).setText(dni);
        ((EditText) dialogo.findViewById(R.id.idesp)).setText(idesp);
        ParcelaTest.pulsar(dialogo, R.id.btnAceptar);
    }

    /** The page calls the bridge on the WebView's own thread, not on the main thread. */
    private static void desdeLaPagina(WebView web, Consumer<InmuebleAdapter.AndroidJSInterface> llamada) throws InterruptedException {
        // Robolectric keeps the object registered with addJavascriptInterface under its name, so
        // this is the same bridge the page would call.
        InmuebleAdapter.AndroidJSInterface puente = (InmuebleAdapter.AndroidJSInterface) shadowOf(web).getJavascriptInterface("Android");
        // An exception thrown on another thread would not fail the test by itself, so it is
        // captured here and rethrown as an AssertionError after join().
        Throwable[] fallo = new Throwable[1];
        Thread hilo = new Thread(() -> llamada.accept(puente));
        hilo.setUncaughtExceptionHandler((t, e) -> fallo[0] = e);
        hilo.start();
        hilo.join();
        // After join(), any work the bridge posted to the main thread runs before the caller reads
        // the views.
        Pruebas.esperar(() -> true);
        if (fallo[0] != null) throw new AssertionError("El puente falla en el hilo de la página", fallo[0]);
    }

    @Test
    public void laIdentificacionSeCompruebaSeGuardaYElValorSePinta() throws Exception {
        View pagina = paginaDeParcelaB();
        WebView web = pagina.findViewById(R.id.wvValorCatastral);
        Dialog dialogo = pedirValor(pagina);
        ((CheckBox) dialogo.findViewById(R.id.cbDatosValorCatastral)).setChecked(true);
        // With the remember box ticked, the check letter of 12345678 is Z (12345678 mod 23 = 14,
        // the Z of the standard DNI table), so the A is rejected. Next, AB1234567 is rejected as
        // an IDESP while ABC123456 later passes.
        identificar(dialogo, "12345678A", "ABC123456");
        assertEquals("El dni introducido no es válido", ShadowToast.getTextOfLatestToast());
        identificar(dialogo, "12345678Z", "AB1234567");
        assertEquals("El IDESP introducido no es válido", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt stores the pair or loads a page.
        assertFalse(datos().contains("identification"));
        assertNull(shadowOf(web).getLastLoadedUrl());

        identificar(dialogo, "12345678Z", "ABC123456");
        // The accepted pair is kept as dni:idesp under the key identification, and only then is
        // the official page requested.
        assertEquals("12345678Z:ABC123456", datos().getString("identification", null));
        assertEquals(PAGINA_OFICIAL, shadowOf(web).getLastLoadedUrl());
        // The finished-load callback answers with a javascript: URL that fills the page's fields
        // with the DNI, the IDESP and 3743102VK2573N0001MY.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGINA_OFICIAL);
        String guion = shadowOf(web).getLastLoadedUrl();
        assertTrue(guion, guion.startsWith("javascript:") && guion.contains("val(\"12345678Z\")")
                && guion.contains("val(\"ABC123456\")") && guion.contains("val(\"3743102VK2573N0001MY\")"));

        // The value arrives on the bridge's thread and must appear unchanged in the row's text
        // view.
        desdeLaPagina(web, puente -> puente.onValorCatastral("98.765,43 €"));
        assertEquals("98.765,43 €", ((TextView) pagina.findViewById(R.id.tvValCatastral)).getText().toString());
    }

    @Test
    public void alGirarLaPantallaConElDialogoAbiertoEsteSeCierraSinFallar() {
        View pagina = paginaDeParcelaB();
        Dialog dialogo = pedirValor(pagina);
        ((Activity) pagina.getContext()).recreate();
        Pruebas.esperar(() -> true);
        assertFalse(dialogo.isShowing());
        // The rebuilt screen shows no identification dialog that could answer nobody.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.dni) != null));
    }

    @Test
    public void conLaIdentificacionGuardadaVaDirectoYUnErrorLaOlvida() throws Exception {
        // commit() writes synchronously, so the saved pair is already there when the page is
        // opened.
        datos().edit().putString("identification", "12345678Z:ABC123456").commit();
        View pagina = paginaDeParcelaB();
        WebView web = pagina.findViewById(R.id.wvValorCatastral);
        // With a pair saved, the click loads the official page straight away and no identification
        // dialog is shown.
        assertNull(pedirValor(pagina).findViewById(R.id.dni));
        assertEquals(PAGINA_OFICIAL, shadowOf(web).getLastLoadedUrl());

        // An error from the page shows its text in an alert and deletes the saved pair, so the
        // next click asks for the identification again.
        desdeLaPagina(web, puente -> puente.onError("Los datos introducidos no son correctos"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Los datos introducidos no son correctos", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(datos().contains("identification"));
        assertNotNull(pedirValor(pagina).findViewById(R.id.dni));
    }
}
