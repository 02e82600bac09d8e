package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import dorneza.com.visorcatastro.views.AudioRecorderActivity;
import dorneza.com.visorcatastro.views.InmueblesActivity;
import dorneza.com.visorcatastro.views.LibretaActivity;
import dorneza.com.visorcatastro.views.MapsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 8 and 9: the notes of a favourite, from the favourites list of the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LibretaTest {

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    /**
     * FileProvider keeps the roots of the first files folder it saw, and each test has its own.
     */
    @Before
    public void olvidarRaicesDeFileProvider() throws Exception {
        Field raices = FileProvider.class.getDeclaredField("sCache");
        raices.setAccessible(true);
        ((Map<?, ?>) raices.get(null)).clear();
    }

    private static LibretaActivity libretaDeFavorito() throws Exception {
        MapsActivity mapa = ParcelaTest.mapaEn(ParcelaTest.EN_PARCELA_B);
        ParcelaTest.guardarComoFavorito(ParcelaTest.datosDeParcelaTocada(mapa, ParcelaTest.EN_PARCELA_B), "Casa de la calle Mayor");
        Pruebas.elegirMenu(mapa, R.id.btnMisInmuebles);
        InmueblesActivity lista = Robolectric.buildActivity(InmueblesActivity.class,
                shadowOf(mapa).getNextStartedActivityForResult().intent).setup().get();
        ((RecyclerView) lista.findViewById(R.id.rvFavInmuebles)).getChildAt(0).findViewById(R.id.ibDiario).performClick();
        LibretaActivity libreta = Robolectric.buildActivity(LibretaActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        assertEquals("Casa de la calle Mayor", libreta.getSupportActionBar().getTitle());
        return libreta;
    }

    private static RecyclerView notas(LibretaActivity libreta, int cuantas) {
        RecyclerView notas = libreta.findViewById(R.id.rvNotas);
        Pruebas.esperar(() -> notas.getAdapter().getItemCount() == cuantas && notas.getChildCount() == cuantas);
        return notas;
    }

    private static void notaDeTexto(LibretaActivity libreta, String texto, int cuantas) {
        libreta.findViewById(R.id.fabTexto).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.etNota)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        notas(libreta, cuantas);
    }

    /**
     * The file is written as the recorder would (Robolectric's records nothing); the recorder's result goes back.
     */
    private static Intent grabar(LibretaActivity libreta, boolean guardar) throws Exception {
        libreta.findViewById(R.id.fabAudio).performClick();
        Intent pedido = shadowOf(libreta).getNextStartedActivity();
        AudioRecorderActivity grabadora = Robolectric.buildActivity(AudioRecorderActivity.class, pedido).setup().get();
        Files.write(new File(pedido.getStringExtra(AudioRecorderActivity.AUDIO_FILE_PATH)).toPath(), new byte[64]);
        if (guardar) {
            grabadora.findViewById(R.id.btnSave).performClick();
        } else {
            grabadora.getOnBackPressedDispatcher().onBackPressed();
        }
        assertTrue(grabadora.isFinishing());
        ShadowActivity resultado = shadowOf(grabadora);
        shadowOf(libreta).receiveResult(pedido, resultado.getResultCode(), resultado.getResultIntent());
        return resultado.getResultIntent();
    }

    @Test
    public void unaGrabacionSinGuardarNoAnadeNotaYLasDeTextoYAudioSeListanConSuFecha() throws Exception {
        LibretaActivity libreta = libretaDeFavorito();
        grabar(libreta, false);
        notaDeTexto(libreta, "Revisar la linde", 1);
        assertEquals("content", grabar(libreta, true).getData().getScheme());
        RecyclerView notas = notas(libreta, 2);
        assertEquals("Revisar la linde", ((TextView) notas.getChildAt(0).findViewById(R.id.notaTexto)).getText().toString());
        assertEquals(View.VISIBLE, notas.getChildAt(1).findViewById(R.id.notaAudio).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertTrue(((TextView) notas.getChildAt(i).findViewById(R.id.tvFecha)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} [\\d:]{8}"));
        }
    }

    @Test
    public void unaNotaDeImagenSeVeEnGrandeYUnaPulsacionLargaBorraOtra() throws Exception {
        LibretaActivity libreta = libretaDeFavorito();
        notaDeTexto(libreta, "Para borrar", 1);
        libreta.findViewById(R.id.fabImagen).performClick();
        Intent camara = shadowOf(libreta).getNextStartedActivity();
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream foto = new FileOutputStream(new File(libreta.getFilesDir(), salida.getPath()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, foto);
        }
        shadowOf(libreta).receiveResult(camara, Activity.RESULT_OK, null);
        RecyclerView notas = notas(libreta, 2);
        ImageView imagen = notas.getChildAt(1).findViewById(R.id.ivNotaImagen);
        Pruebas.esperar(() -> imagen.getDrawable() != null);
        imagen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View texto = notas.getChildAt(0);
        texto.performLongClick();
        assertEquals(View.VISIBLE, texto.findViewById(R.id.llFabsNotes).getVisibility());
        texto.findViewById(R.id.fabDeleteNote).performClick();
        assertEquals(View.VISIBLE, notas(libreta, 1).getChildAt(0).findViewById(R.id.notaImagen).getVisibility());
    }
}
