/*
 * Finds a cadastral parcel either by cadastral reference or by an address built from chained
 * lists. Provinces load from ListCodigosReader at start. Picking a province requests its
 * municipalities, and picking a municipality requests its streets, both through
 * AsyncCatastroDireccionTask, whose replies are told apart by their "endpoint" field. The two
 * buttons set queryTarget and run AsyncGetParcelaCatastral. onParcelaCatastral then either returns
 * the feature as JSON to the caller or opens ParcelaInfoActivity. A single ProgressDialog is shown
 * before each request and hidden in the matching callback.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.asynctasks.AsyncCatastroDireccionTask;
import dorneza.com.visorcatastro.data.readers.ListCodigosReader;
import dorneza.com.visorcatastro.utilscatastro.AsyncGetParcelaCatastral;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.SingleSpinnerListener;
import com.androidbuts.multispinnerfilter.SingleSpinnerSearch;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.maps.android.geojson.GeoJsonFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscadorParcelaActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, ListCodigosReader.Listener, AsyncCatastroDireccionTask.Listener,
        SingleSpinnerListener, AsyncGetParcelaCatastral.Listener, View.OnClickListener {

    private static final String TAG = "BUSCADOR_PARCELA";
    private ProgressDialog progressloading;

    private String consultacodigos;
    private Spinner selProvincia;
    private SingleSpinnerSearch selMunicipio;
    private SingleSpinnerSearch selCalle;
    private EditText etNumero, etRefCatastral;
    private static final int MAPA = 1;
    private static final int DATOS = 2;
    /**
     * Set by onClick to MAPA or DATOS before each search; while it is still 0, a found feature is
     * ignored.
     */
    private int queryTarget;
    public static final int REQ_PARCELA = 1001;

    /**
     * Result extra key holding the found feature serialised with Gson.
     */
    public static final String FEATURE_FOUND = "com.dorneza.visorcatastro.FEATURE_FOUND";

    /**
     * Maps the first two characters of each province entry to its spinner position, e.g. "28-..."
     * at index 28, after the prompt, gives "28" -> 28.
     */
    private HashMap<String, Integer> lcodsprovincias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the window and action bar use it.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buscador_parcela);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        initUI();
    }

    private void initUI() {

        selProvincia = (Spinner) findViewById(R.id.selProvincia);
        selProvincia.setOnItemSelectedListener(this);

        selMunicipio = (SingleSpinnerSearch) findViewById(R.id.selLocalidad);
        selMunicipio.setSearchHint(getResources().getString(R.string.search_hint));
        selMunicipio.setSearchEnabled(true);

        selCalle = (SingleSpinnerSearch) findViewById(R.id.selCalle);

        etNumero = (EditText) findViewById(R.id.etNumero);
        etRefCatastral = (EditText) findViewById(R.id.etReferenciaCastral);

        ((Button) findViewById(R.id.btnVerMapa)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnVerDatos)).setOnClickListener(this);

        progressloading = new ProgressDialog(this);

        ListCodigosReader reader = new ListCodigosReader(this, this);
        // Stored before the read so onListaObtained knows which list arrived.
        this.consultacodigos = "ConsultaProvincia";
        this.showprogress("Cargando listado de provincias...");
        reader.execute(this.consultacodigos);

    }

    private void showprogress(String message) {
        this.progressloading.setMessage(message);
        this.progressloading.show();
    }

    private void hideprogress() {
        // hide rather than dismiss keeps the same dialog reusable for later requests.
        this.progressloading.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is only hidden between requests; its window goes with the screen.
        this.progressloading.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes the screen as cancelled.
        setResult(RESULT_CANCELED);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 never starts a query. For an entry "28-...", split("-")[0] gives "28".
        if (parent.getId() == R.id.selProvincia && position > 0) {

            try {

                this.showprogress("Cargando municipios ...");
                JSONObject jQuery = generarConsultaMunicipios(((String) parent.getAdapter().getItem(position)).split("-")[0]);
                AsyncCatastroDireccionTask catastroDireccionTask = new AsyncCatastroDireccionTask(this);
                catastroDireccionTask.execute(jQuery);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private JSONObject generarConsultaMunicipios(String provincia) throws JSONException {
        JSONObject jobject = new JSONObject();
        jobject.put("endpoint", "ObtenerMunicipios");
        jobject.put("query", new JSONObject());
        jobject.getJSONObject("query").put("filtro", "");
        // The code is sent as an integer, for example "08" becomes 8, giving
        // {"endpoint":"ObtenerMunicipios","query":{"filtro":"","provincia":8}}.
        jobject.getJSONObject("query").put("provincia", Integer.valueOf(provincia));
        return jobject;
    }

    private JSONObject generarConsultaCalles(String municipio) throws JSONException {
        JSONObject jobject = new JSONObject();
        jobject.put("endpoint", "ObtenerVias");
        jobject.put("query", new JSONObject());
        jobject.getJSONObject("query").put("filtro", "");
        // Here the province code goes as the string prefix of the selected entry, for example
        // "08", alongside the municipality Codigo.
        jobject.getJSONObject("query").put("provincia", ((String) this.selProvincia.getSelectedItem()).split("-")[0]);
        jobject.getJSONObject("query").put("municipio", municipio);
        return jobject;
    }

    @Override
    public void onListaObtained(ArrayList<String> lcods) {
        hideprogress();

        // Only the province list is handled; a null list leaves the spinner without an adapter.
        if (this.consultacodigos.equals("ConsultaProvincia") && lcods != null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lcods);
            this.lcodsprovincias = new HashMap<>();
            Integer index = 0;
            for (String provincia : lcods) {
                // Keys are the two-character prefixes; if two entries shared a prefix, the later
                // index would overwrite the earlier one.
                this.lcodsprovincias.put(provincia.substring(0, 2), index);
                index++;
            }
            this.selProvincia.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void onFetchedResult(JSONObject jresult) {

        try {
            hideprogress();
            // The reply carries its request's endpoint, which routes municipalities and streets to
            // their own spinners.
            if (jresult.getString("endpoint").equals("ObtenerMunicipios")) {
                this.selMunicipio.setItems(generarKeyPairList(jresult.getJSONArray("d")), this);
            } else if (jresult.getString("endpoint").equals("ObtenerVias")) {
                this.selCalle.setItems(generarViasKeyPairList(jresult.getJSONArray("d")), this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "No se ha podido obtener el listado", Toast.LENGTH_SHORT).show();
        }

        // The full reply is logged even when parsing failed.
        Log.d(TAG, jresult.toString());
    }

    /**
     * Each street keeps its whole JSON object so getSelectedVia can later read its "Codigo"; ids
     * are 1-based, since i + 1 is used.
     */
    private List<KeyPairBoolData> generarViasKeyPairList(JSONArray jVias) throws JSONException {
        List<KeyPairBoolData> oList = new ArrayList<>();
        for (int i = 0; i < jVias.length(); i++) {
            KeyPairBoolData kpaux = new KeyPairBoolData();

            kpaux.setName(jVias.getJSONObject(i).getString("DenominacionCompleta"));
            kpaux.setObject(jVias.getJSONObject(i));
            kpaux.setId(i + 1);
            kpaux.setSelected(false);
            oList.add(kpaux);
        }
        return oList;
    }

    /**
     * Each municipality stores only its "Codigo" string, which onItemsSelected and
     * getSelectedMunicipio rely on.
     */
    private List<KeyPairBoolData> generarKeyPairList(JSONArray jMunicipios) throws JSONException {
        List<KeyPairBoolData> oList = new ArrayList<>();
        for (int i = 0; i < jMunicipios.length(); i++) {
            KeyPairBoolData kpaux = new KeyPairBoolData();

            kpaux.setName(jMunicipios.getJSONObject(i).getString("Denominacion"));
            kpaux.setObject(jMunicipios.getJSONObject(i).getString("Codigo"));
            kpaux.setId(i + 1);
            kpaux.setSelected(false);
            oList.add(kpaux);
        }
        return oList;
    }

    @Override
    public void onItemsSelected(KeyPairBoolData keyPairBoolData) {

        // A String object marks a municipality; street items hold a JSONObject, so choosing a
        // street issues no request.
        if (String.class.isInstance(keyPairBoolData.getObject())) {
            if (keyPairBoolData.isSelected()) {
                try {

                    // Hidden again in onFetchedResult once the street list arrives.
                    this.showprogress("Obteniendo vias...");
                    JSONObject jQuery = generarConsultaCalles((String) keyPairBoolData.getObject());
                    AsyncCatastroDireccionTask catastroDireccionTask = new AsyncCatastroDireccionTask(this);
                    catastroDireccionTask.execute(jQuery);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClear() {

    }

    private void buscarParcela() throws JSONException {

        // A non-empty reference takes priority, and the address fields are then ignored.
        if (etRefCatastral.getText() != null && !etRefCatastral.getText().toString().isEmpty()) {
            AsyncGetParcelaCatastral asyncGetParcelaCatastral = new AsyncGetParcelaCatastral(this);
            asyncGetParcelaCatastral.setRefCatastral(etRefCatastral.getText().toString());
            asyncGetParcelaCatastral.execute(null, null);
        } else {

            try {
                JSONObject jQuery = new JSONObject();
                // If no street is selected, getSelectedVia returns null and the call below throws;
                // the catch then turns that into the toast.
                jQuery.put("provincia", ((String) this.selProvincia.getSelectedItem()).split("-")[0]);
                jQuery.put("municipio", getSelectedMunicipio());
                jQuery.put("via", getSelectedVia().getString("Codigo"));
                jQuery.put("numero", etNumero.getText().toString());
                AsyncGetParcelaCatastral asyncGetParcelaCatastral = new AsyncGetParcelaCatastral(this);
                asyncGetParcelaCatastral.setQuery(jQuery);
                asyncGetParcelaCatastral.execute(null, null);
            } catch (Exception ex) {
                // Hides the dialog that onClick showed before calling this method.
                hideprogress();
                Toast.makeText(this, "No podemos realizar la búsqueda con esos criterios", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns the "Codigo" of the first selected municipality, or null when none is selected.
     */
    private String getSelectedMunicipio() {

        for (KeyPairBoolData temp : selMunicipio.getSelectedItems()) {
            if (temp.isSelected()) {
                return String.class.cast(temp.getObject());
            }
        }

        return null;
    }

    /**
     * Returns the stored JSON of the first selected street, or null when none is selected.
     */
    private JSONObject getSelectedVia() {
        for (KeyPairBoolData temp : selCalle.getSelectedItems()) {
            if (temp.isSelected()) {
                return JSONObject.class.cast(temp.getObject());
            }
        }
        return null;
    }

    @Override
    public void onParcelaCatastral(GeoJsonFeature feature) {
        Log.d(TAG, "Hemos encontrado la parcela");
        // Hidden whether or not a feature was found.
        hideprogress();

        if (feature != null) {

            switch (queryTarget) {

                case MAPA:
                    try {
                        Intent mapReturnIntent = new Intent();
                        // Serialisation errors, including StackOverflowError, are reported to
                        // Crashlytics with the parcel id and shown in a dialog instead of crashing
                        // the screen.
                        mapReturnIntent.putExtra(FEATURE_FOUND,new Gson().toJson(feature));
                        setResult(RESULT_OK, mapReturnIntent);
                        finish();
                    } catch (Exception | StackOverflowError ex) {
                        FirebaseCrashlytics.getInstance().setCustomKey("parcela", feature.getId());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        mostrarDialogoErrorParcela();
                    }
                    break;
                case DATOS:
                    // The details screen opens on top, so after returning the user can search
                    // again.
                    Intent intent = new Intent(this, ParcelaInfoActivity.class);
                    // The feature id and the feature itself are passed; this search screen stays open underneath.
                    intent.putExtra(ParcelaInfoActivity.PARCELADETAIL, feature.getId());
                    intent.putExtra(ParcelaInfoActivity.PARCELA_FEATURE, new Gson().toJson(feature));

                    startActivity(intent);

                    break;
            }
        } else {

            Toast.makeText(this, "No hemos encontrado ninguna parcela con esos criterios", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View v) {
        // Shown before the search starts; onParcelaCatastral or the address-failure catch hides
        // it.
        showprogress("Buscando parcela catastral...");

        // A click from any other view leaves the previous queryTarget unchanged.
        if (v.getId() == R.id.btnVerMapa) {

            queryTarget = MAPA;

        } else if (v.getId() == R.id.btnVerDatos) {

            queryTarget = DATOS;

        }

        try {
            buscarParcela();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void mostrarDialogoErrorParcela() {

        AlertDialog.Builder builder;
        // Title and message come from string resources; the dialog has no buttons of its own.
        builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.errorParcelaTitle))
                .setMessage(getResources().getString(R.string.errorParcelaMessage));

        AlertDialog dialog = builder.create();

        dialog.show();
    }

}
