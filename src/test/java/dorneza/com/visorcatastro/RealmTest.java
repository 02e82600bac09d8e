/*
 * Checks that the app, started over a stored file from version 5, upgrades it on launch and keeps
 * numbering notes. ArranqueSobreVersion5 puts the old file in place before the application's own
 * start. The test then reads the file back as JSON to check the schema version, the fields of both
 * classes and the kept favourite, and finally saves a new note.
 */
package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;

import dorneza.com.visorcatastro.data.asynctasks.AsyncNotaSaver;
import dorneza.com.visorcatastro.data.beans.RMNota;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's storage as its own code uses it (the backup and restore are in AjustesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RealmTest {

    /**
     * The app starting where a version 5 install left its default file.
     */
    public static class ArranqueSobreVersion5 extends VisorApplication {
        @Override
        public void onCreate() {
            // The copy must come before super.onCreate(), which starts the app on the file.
            // Files.copy throws if the file already exists, and the IOException is rethrown
            // unchecked so the start fails.
            try (InputStream v5 = RealmTest.class.getResourceAsStream("/default_v5.realm")) {
                Files.copy(v5, new File(getFilesDir(), "default.realm").toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.onCreate();
        }
    }

    @BeforeClass
    public static void servicios() {
        Pruebas.arrancarServicios();
    }

    @Test
    @Config(application = ArranqueSobreVersion5.class)
    public void elArranqueLlevaUnArchivoDeVersion5ALa13YLasNotasSiguenNumerandose() throws Exception {
        // After the upgrade the stored file is read as JSON text.
        JSONObject guardado = new JSONObject(new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm").toPath())));
        assertEquals(13, guardado.getLong("schemaVersion"));
        JSONObject clases = guardado.getJSONObject("classes");
        assertEquals("[\"refCatastral\",\"inmuebleData\",\"alias\"]", clases.getJSONObject("RMInmueble").getJSONArray("fields").toString());
        assertEquals("[\"id\",\"refCatastral\",\"tipo\",\"content\",\"timestamp\"]", clases.getJSONObject("RMNota").getJSONArray("fields").toString());
        assertEquals("id", clases.getJSONObject("RMNota").getString("primaryKey"));
        assertEquals(1, ParcelaTest.favoritos());

        RMNota nota = new RMNota();
        boolean[] guardada = new boolean[1];
        new AsyncNotaSaver(resultado -> guardada[0] = resultado).execute(nota);
        Pruebas.esperar(() -> guardada[0]);
        // The saver assigns the note's id, which must be 5 and not a fresh start.
        assertEquals(Integer.valueOf(5), nota.getId());
    }
}
