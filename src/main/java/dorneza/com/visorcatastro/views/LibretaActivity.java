package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.asynctasks.AsyncNotaSaver;
import dorneza.com.visorcatastro.data.beans.RMNota;
import dorneza.com.visorcatastro.views.adapters.RMNotaAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.realm.Realm;

import java.io.File;
import java.util.Date;

/**
 * The notebook of one favourite: its text, audio and image notes. Audio and image notes are files under
 * files/notas, which the FileProvider shares.
 */
public class LibretaActivity extends AppCompatActivity implements RMNotaAdapter.Listener, AsyncNotaSaver.Listener {

    public static final String REF_CATASTRAL = "com.dorneza.visorcatastro.REF_CATASTRAL";
    public static final String ALIAS = "com.dorneza.visorcatastro.ALIAS";
    private static final int REQ_AUDIO = 2001;
    private static final int REQ_IMAGEN = 2002;

    private Realm realm;
    private RecyclerView rvNotas;
    private String refCatastral;
    private File archivoPendiente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libreta);
        refCatastral = getIntent().getStringExtra(REF_CATASTRAL);
        getSupportActionBar().setTitle(getIntent().getStringExtra(ALIAS));
        realm = Realm.getDefaultInstance();

        rvNotas = findViewById(R.id.rvNotas);
        rvNotas.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        findViewById(R.id.fabTexto).setOnClickListener(v -> pedirNotaTexto());
        findViewById(R.id.fabAudio).setOnClickListener(v -> grabarAudio());
        findViewById(R.id.fabImagen).setOnClickListener(v -> tomarImagen());
        onForceRefresh();

        // The first time the notebook opens, the intro shows its two notes slides.
        SharedPreferences prefs = getSharedPreferences("visorsigpac", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("INTRONOTASSHOWN", false)) {
            prefs.edit().putBoolean("INTRONOTASSHOWN", true).apply();
            startActivity(new Intent(this, VisorCatastroIntro.class).putExtra("skipintro", true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onForceRefresh() {
        rvNotas.setAdapter(new RMNotaAdapter(realm.where(RMNota.class).equalTo("refCatastral", refCatastral).findAll(), false, this));
    }

    private void pedirNotaTexto() {
        View vista = getLayoutInflater().inflate(R.layout.nota_texto_dialog, null);
        new AlertDialog.Builder(this).setTitle(R.string.text_note).setView(vista)
                .setPositiveButton(R.string.aceptar, (dialog, i) ->
                        guardarNota(RMNota.TIPO_TEXTO, ((EditText) vista.findViewById(R.id.etNota)).getText().toString()))
                .setNegativeButton(R.string.cancelar, null).show();
    }

    private File nuevoArchivo(String extension) {
        File carpeta = new File(getFilesDir(), "notas");
        carpeta.mkdirs();
        return new File(carpeta, System.currentTimeMillis() + extension);
    }

    private void grabarAudio() {
        archivoPendiente = nuevoArchivo(".m4a");
        Intent grabar = new Intent(this, AudioRecorderActivity.class);
        grabar.putExtra(AudioRecorderActivity.AUDIO_FILE_PATH, archivoPendiente.getAbsolutePath());
        startActivityForResult(grabar, REQ_AUDIO);
    }

    private void tomarImagen() {
        archivoPendiente = nuevoArchivo(".jpg");
        Intent captura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName(), archivoPendiente));
        captura.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(captura, REQ_IMAGEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQ_AUDIO) {
            guardarNota(RMNota.TIPO_AUDIO, archivoPendiente.getAbsolutePath());
        } else if (resultCode == RESULT_OK && requestCode == REQ_IMAGEN) {
            guardarNota(RMNota.TIPO_IMAGEN, archivoPendiente.getAbsolutePath());
        }
    }

    private void guardarNota(String tipo, String contenido) {
        RMNota nota = new RMNota();
        nota.setRefCatastral(refCatastral);
        nota.setTipo(tipo);
        nota.setContent(contenido);
        nota.setTimestamp(new Date());
        new AsyncNotaSaver(this).execute(nota);
    }

    @Override
    public void onSaved(boolean saved) {
        onForceRefresh();
    }
}
