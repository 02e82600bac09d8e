/*
 * Drives the notes screen of a favourite. It covers text notes typed in a dialog, audio notes from
 * the recorder activity, image notes from the camera, and rows that must not keep another note's
 * state when the list scrolls. Each test saves a favourite at parcel B and reaches its notes
 * through the map's favourites list with libretaDeFavorito. Activities are built one by one, so
 * the tests pass each started intent and returned result by hand. They also write the files the
 * recorder and camera would have produced.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import dorneza.com.visorcatastro.data.beans.RMNota;
import dorneza.com.visorcatastro.views.AudioRecorderActivity;
import dorneza.com.visorcatastro.views.InmueblesActivity;
import dorneza.com.visorcatastro.views.LibretaActivity;
import dorneza.com.visorcatastro.views.MapsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import io.realm.Realm;

/**
 * The notes of a favourite, from the favourites list of the launcher screen.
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

    /**
     * Saves a favourite with an alias, opens the favourites list from the map and presses the
     * notes button of its first row. The notes screen built from that intent must show the alias
     * as its title.
     */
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

    /**
     * Waits until the adapter reports the count and the same number of rows are attached, because
     * tests read rows with getChildAt right after. For 2, both numbers must reach 2.
     */
    private static RecyclerView notas(LibretaActivity libreta, int cuantas) {
        RecyclerView notas = libreta.findViewById(R.id.rvNotas);
        Pruebas.esperar(() -> notas.getAdapter().getItemCount() == cuantas && notas.getChildCount() == cuantas);
        return notas;
    }

    /**
     * Adds a text note through the text button's dialog and waits until the list holds cuantas
     * notes.
     */
    private static void notaDeTexto(LibretaActivity libreta, String texto, int cuantas) {
        libreta.findViewById(R.id.fabTexto).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.etNota)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        notas(libreta, cuantas);
    }

    /**
     * Reads the recorder's private mediaRecorder field and returns its shadow's state, so tests
     * can see whether recording started or the recorder was released.
     */
    private static int estadoDelGrabador(AudioRecorderActivity grabadora) throws Exception {
        Field grabador = AudioRecorderActivity.class.getDeclaredField("mediaRecorder");
        grabador.setAccessible(true);
        return shadowOf((MediaRecorder) grabador.get(grabadora)).getState();
    }

    /**
     * With the microphone granted earlier. The file is written as the recorder would (Robolectric's records
     * nothing); the recorder's result goes back.
     */
    private static Intent grabar(LibretaActivity libreta, boolean guardar) throws Exception {
        shadowOf(libreta.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        libreta.findViewById(R.id.fabAudio).performClick();
        Intent pedido = shadowOf(libreta).getNextStartedActivity();
        ActivityController<AudioRecorderActivity> controlador = Robolectric.buildActivity(AudioRecorderActivity.class, pedido).setup();
        AudioRecorderActivity grabadora = controlador.get();
        // With the microphone granted, the recorder is already recording once it is set up.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, estadoDelGrabador(grabadora));
        // Writes 64 zero bytes at the path the notes screen chose, so a saved result points at an
        // existing file.
        Files.write(new File(pedido.getStringExtra(AudioRecorderActivity.AUDIO_FILE_PATH)).toPath(), new byte[64]);
        if (guardar) {
            grabadora.findViewById(R.id.btnSave).performClick();
        } else {
            // Leaving with back instead of save, then destroying the activity, must release the
            // recorder.
            grabadora.getOnBackPressedDispatcher().onBackPressed();
            controlador.pause().stop().destroy();
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, estadoDelGrabador(grabadora));
        }
        assertTrue(grabadora.isFinishing());
        ShadowActivity resultado = shadowOf(grabadora);
        // Hands the recorder's result back to the notes screen, as happens on return.
        shadowOf(libreta).receiveResult(pedido, resultado.getResultCode(), resultado.getResultIntent());
        return resultado.getResultIntent();
    }

    @Test
    public void unaGrabacionSinGuardarNoAnadeNotaYLasDeTextoYAudioSeListanConSuFecha() throws Exception {
        LibretaActivity libreta = libretaDeFavorito();
        // The unsaved recording adds nothing: the text note after it waits for exactly one note.
        grabar(libreta, false);
        notaDeTexto(libreta, "Revisar la linde", 1);
        // A saved recording comes back as a content URI, the kind FileProvider gives.
        assertEquals("content", grabar(libreta, true).getData().getScheme());
        RecyclerView notas = notas(libreta, 2);
        assertEquals("Revisar la linde", ((TextView) notas.getChildAt(0).findViewById(R.id.notaTexto)).getText().toString());
        assertEquals(View.VISIBLE, notas.getChildAt(1).findViewById(R.id.notaAudio).getVisibility());
        for (int i = 0; i < 2; i++) {
            // Each date has the form dd/mm/yyyy followed by a space and eight digits or colons,
            // such as a time hh:mm:ss.
            assertTrue(((TextView) notas.getChildAt(i).findViewById(R.id.tvFecha)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} [\\d:]{8}"));
        }
    }

    @Test
    public void laPrimeraVezLaGrabadoraEsperaAQueSeConcedaElMicrofono() throws Exception {
        // The microphone is not granted here, so the recorder asks for it and has no save button
        // yet.
        LibretaActivity libreta = libretaDeFavorito();
        libreta.findViewById(R.id.fabAudio).performClick();
        ActivityController<AudioRecorderActivity> grabadora = Robolectric.buildActivity(AudioRecorderActivity.class,
                shadowOf(libreta).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest pregunta = shadowOf(grabadora.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, pregunta.requestedPermissions[0]);
        assertNull(grabadora.get().findViewById(R.id.btnSave));

        shadowOf(libreta.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Passing the granted answer to the recorder brings up its save button and starts
        // recording.
        grabadora.get().onRequestPermissionsResult(pregunta.requestCode, pregunta.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Pruebas.esperar(() -> grabadora.get().findViewById(R.id.btnSave) != null);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, estadoDelGrabador(grabadora.get()));
    }

    @Test
    public void alDesplazarLaListaLasFilasReutilizadasMuestranSoloSuNota() throws Exception {
        LibretaActivity libreta = libretaDeFavorito();
        // Writes 40 notes for this favourite straight into Realm. Ids 1 to 20 are text notes Nota
        // 1 to Nota 20; ids 21 to 40 are image notes whose paths point at files under notas that
        // are never created.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 1; i <= 40; i++) {
            RMNota nota = new RMNota();
            nota.setId(i);
            nota.setRefCatastral(libreta.getIntent().getStringExtra(LibretaActivity.REF_CATASTRAL));
            nota.setTipo(i <= 20 ? RMNota.TIPO_TEXTO : RMNota.TIPO_IMAGEN);
            nota.setContent(i <= 20 ? "Nota " + i : new File(libreta.getFilesDir(), "notas/" + i + ".jpg").getPath());
            nota.setTimestamp(new Date());
            realm.copyToRealm(nota);
        }
        realm.commitTransaction();
        realm.close();

        // A new notes screen is built so that its list loads the notes just written.
        RecyclerView notas = Robolectric.buildActivity(LibretaActivity.class, libreta.getIntent()).setup().get().findViewById(R.id.rvNotas);
        // Long-pressing the first row, Nota 1, opens its bar; the loop then checks that the bar
        // does not leak into reused rows.
        notas.getChildAt(0).performLongClick();
        // Rows scrolled off the top are bound again at the bottom: only note 1 may show the open bar.
        for (int paso = 0; paso < 100; paso++) {
            // 100 steps of 40 pixels scroll 4000 pixels in all, checking every attached row after
            // each step.
            notas.scrollBy(0, 40);
            for (int i = 0; i < notas.getChildCount(); i++) {
                View fila = notas.getChildAt(i);
                TextView texto = fila.findViewById(R.id.notaTexto);
                // A row shows its text only when its image part is hidden, and the reverse.
                assertEquals(fila.findViewById(R.id.notaImagen).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE, texto.getVisibility());
                assertTrue(fila.findViewById(R.id.llFabsNotes).getVisibility() == View.GONE || "Nota 1".equals(texto.getText().toString()));
            }
        }
    }

    @Test
    public void unaNotaDeImagenSeVeEnGrandeYUnaPulsacionLargaBorraOtra() throws Exception {
        LibretaActivity libreta = libretaDeFavorito();
        notaDeTexto(libreta, "Para borrar", 1);
        libreta.findViewById(R.id.fabImagen).performClick();
        // The camera intent names the output URI. Since no camera runs, the test writes an 8 by 8
        // PNG to that path under the files folder.
        Intent camara = shadowOf(libreta).getNextStartedActivity();
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream foto = new FileOutputStream(new File(libreta.getFilesDir(), salida.getPath()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, foto);
        }
        // The result is passed with null data, since the photo is already at the output path.
        shadowOf(libreta).receiveResult(camara, Activity.RESULT_OK, null);
        RecyclerView notas = notas(libreta, 2);
        ImageView imagen = notas.getChildAt(1).findViewById(R.id.ivNotaImagen);
        // The thumbnail appears only after a wait, so the click waits for a drawable.
        Pruebas.esperar(() -> imagen.getDrawable() != null);
        imagen.performClick();
        // Clicking the thumbnail opens the image in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View texto = notas.getChildAt(0);
        // A long press on the text note opens its bar. That bar's delete button removes the note
        // and leaves only the image note.
        texto.performLongClick();
        assertEquals(View.VISIBLE, texto.findViewById(R.id.llFabsNotes).getVisibility());
        texto.findViewById(R.id.fabDeleteNote).performClick();
        assertEquals(View.VISIBLE, notas(libreta, 1).getChildAt(0).findViewById(R.id.notaImagen).getVisibility());
    }
}
