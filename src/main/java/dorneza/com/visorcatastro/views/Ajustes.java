/*
 * Settings screen with three buttons. The first saves default map options into the "visorsigpac"
 * preferences and into HandlePreferences, then closes. The second starts a Realm backup. The third
 * opens a system file picker whose chosen URI comes back through onActivityResult and is handed to
 * the restore.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.RealmBackupRestore;
import dorneza.com.visorcatastro.data.sharedpreferences.HandlePreferences;
import dorneza.com.visorcatastro.data.sharedpreferences.PreferencesTranfers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;

public class Ajustes extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "AJUSTESJAVA";

    private RadioGroup rgCapaBase, rgCapaPrincipal;
    private static final int OPEN_VISOR_BACKUP_FILE = 44;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.AppTheme);

        getSupportActionBar().setTitle("VisorSIGPAC - Ajustes");

        setContentView(R.layout.activity_ajustes);

        // guardarOpcionesDefecto writes MAINLAYER and FEGAENABLED into this private file.
        prefs = getApplicationContext().getSharedPreferences(
                "visorsigpac", Context.MODE_PRIVATE);

        // Must run after setContentView, since it looks up views in the inflated layout.
        refChildren();
    }

    private void refChildren() {

        rgCapaBase = findViewById(R.id.rgMapTypes);
        rgCapaPrincipal = findViewById(R.id.rgLayerType);

        ((Button)findViewById(R.id.btnSaveOptionsDefault)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnBackup)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnRestore)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btnSaveOptionsDefault){

            guardarOpcionesDefecto();
        }else if(v.getId() == R.id.btnBackup){
            copiaSeguridad();
        }else  if(v.getId() == R.id.btnRestore){

            recuperarCopia();

        }
    }

    private void recuperarCopia() {
        Intent fileIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        // Any file type can be picked as a backup
        fileIntent.setType("*/*");

        // The picked file comes back in onActivityResult under request code 44.
        startActivityForResult(fileIntent, OPEN_VISOR_BACKUP_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled picks and other request codes are ignored, so restore only runs on a URI the
        // user chose.
        if (requestCode == OPEN_VISOR_BACKUP_FILE && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document that
            // the user selected.
            Uri uri = resultData.getData();

            Log.d(TAG,"Archivo: " + uri.toString());

            RealmBackupRestore realmBackupRestore = new RealmBackupRestore(Ajustes.this);
            realmBackupRestore.restore(uri);
        }
    }

    private void copiaSeguridad() {
        RealmBackupRestore realmBackupRestore = new RealmBackupRestore(Ajustes.this);
        realmBackupRestore.backup();
    }

    private void guardarOpcionesDefecto() {

        SharedPreferences.Editor editor = prefs.edit();

        // Only rbRecintos yields "RECINTO"; rbParcelas, no selection (-1) or any other id all
        // yield "PARCELA".
        String mainLayer = rgCapaPrincipal.getCheckedRadioButtonId() != R.id.rbParcelas ? ( rgCapaPrincipal
                .getCheckedRadioButtonId() == R.id.rbRecintos ? "RECINTO" : "PARCELA" ): "PARCELA" ;
        editor.putString("MAINLAYER",mainLayer);

        boolean isFegaEnabled = false;

        // Writing false first overwrites a previously saved true unless FEGA is chosen again
        // below.
        editor.putBoolean("FEGAENABLED", isFegaEnabled);

        // The first three tests follow from the last one, so this is true exactly when rbFega is
        // checked.
        if( rgCapaBase.getCheckedRadioButtonId() != R.id.rbMap && rgCapaBase
                .getCheckedRadioButtonId() != R.id.rbHib &&  rgCapaBase
                .getCheckedRadioButtonId() != R.id.rbSat && rgCapaBase
                .getCheckedRadioButtonId() == R.id.rbFega){

            isFegaEnabled = true;
            editor.putBoolean("FEGAENABLED",isFegaEnabled);

        }

        // The map type under FEGA (or no choice) stays as saved; the other values are written back as read.
        HandlePreferences handlePreferences = HandlePreferences.getInstance(this);
        PreferencesTranfers actuales = handlePreferences.getPrefs();
        int capaBase = rgCapaBase.getCheckedRadioButtonId();
        // For example, rbSat gives GoogleMap.MAP_TYPE_SATELLITE, while rbFega or no selection
        // falls back to the stored tipoMapa.
        int tipoMapa = capaBase == R.id.rbMap ? GoogleMap.MAP_TYPE_NORMAL : capaBase == R.id.rbSat ? GoogleMap.MAP_TYPE_SATELLITE
                : capaBase == R.id.rbHib ? GoogleMap.MAP_TYPE_HYBRID : actuales.getTipoMapa();
        // Only the map type can change here; the main layer type, advanced-edit flag and simplify
        // factor are written back as read.
        handlePreferences.setPrefs(tipoMapa, actuales.getTipoCapaPrincipal(), actuales.isEditAdvanced(), actuales.getSimplifyFactor());

        // commit is synchronous, so the values are stored before finish closes the screen.
        editor.commit();

        Toast.makeText(this,"Opciones por defecto guardadas",Toast.LENGTH_SHORT).show();

        finish();

    }
}
