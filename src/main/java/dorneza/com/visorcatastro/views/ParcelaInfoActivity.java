/*
 * Shows the catastral data of a parcel's properties (inmuebles) as a horizontally paged list, and
 * lets the user save the property on screen as a favourite or delete it. The launching intent
 * picks the path. A parcel reference starts an AsyncGetFeatureInfo fetch, whose result either
 * fills the list or, when only simple features come back, opens a ParcelasDialog; the references
 * chosen there start a second fetch. A single property passed as JSON is shown directly. Paging
 * keeps currentInmueblePosition up to date, and that position picks the property that saving sends
 * to AsyncInmuebleSaver. One progress dialog and one error alert, built in refChildren, are shared
 * by every step, so refChildren must run before handleIntent.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.DatosServiceHandler;
import dorneza.com.visorcatastro.data.asynctasks.AsyncDeleteParcela;
import dorneza.com.visorcatastro.data.asynctasks.AsyncInmuebleSaver;
import dorneza.com.visorcatastro.utilscatastro.AsyncGetFeatureInfo;
import dorneza.com.visorcatastro.views.adapters.InmuebleAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcelaInfoActivity extends AppCompatActivity implements MenuItem.OnMenuItemClickListener,
        AsyncInmuebleSaver.Listener, AsyncDeleteParcela.Listener, AsyncGetFeatureInfo.Listener, ParcelasDialog.Listener {
    /**
     * Set only on the single-property path of handleIntent and used as the key for the map result
     * and for deletion, so after a parcel fetch it stays null.
     */
    private String currentpath;
    private String currentpid;
    private HashMap<String, Object> currentp;
    /**
     * Intent extra keys read by handleIntent; PATH, RECINTOREQUEST and POSTACIONREQUESTCODE are
     * not read anywhere in this class.
     */
    public static final String PATH = "com.dorneza.visorsigpac.PATH";
    public static final String PARCELADETAIL = "com.dorneza.visorsigpac.PARCELADETAIL";
    public static final String INMUEBLEDETAIL = "com.dorneza.visorcatastro.INMUEBLEDETAIL";
    public static final String PARCELA_FEATURE = "com.dorneza.visorcatastro.PARCELA_FEATURE";
    public static final String ISFAVORITO = "com.dorneza.visorsigpac.ISFAVORITO";
    /**
     * Result code sent back with a PARCELAID extra when the map item is chosen.
     */
    public static final int GOTOMAPCODE = 1;
    public static final int POSTACIONREQUESTCODE = 112;
    public static final String RECINTOREQUEST = "com.dorneza.visorsigpac.RECINTOREQUEST";
    /**
     * Comes from the ISFAVORITO extra and decides whether the menu offers save or delete.
     */
    private boolean favorito;
    private static final String TAG = "PARCELAINFOACTIVITY";

    private ActionBar bar;
    private InmuebleAdapter inmuebleAdapter;
    private TextView tvRefCat;
    private TextView tvPag;
    private RecyclerView rvInmuebles;
    private LinearLayoutManager mLayoutManager;
    private PagerSnapHelper snapHelper;
    private ProgressDialog progressloading;
    private AlertDialog alertError;
    /**
     * Page counter state: totalInmuebles is the list length, and currentInmueblePosition is the
     * zero-based index of the snapped card.
     */
    private int totalInmuebles;
    private int currentInmueblePosition;
    private ParcelasDialog parcelasDialog;
    /**
     * Raw PARCELA_FEATURE extra, copied into the saved JSON under "feature".
     */
    private String parcela_feature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        Realm.init(getApplicationContext());
        setContentView(R.layout.inmueble_info_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // Order matters here: handleIntent writes to tvRefCat and may call showprogress, and both
        // are prepared by refChildren.
        refChildren();
        handleIntent();
    }

    private void handleIntent() {
        String parcela = getIntent().getStringExtra(PARCELADETAIL);

        String inmueble = getIntent().getStringExtra(INMUEBLEDETAIL);
        parcela_feature = getIntent().getStringExtra(PARCELA_FEATURE);
        // When both extras are present, PARCELADETAIL wins; when neither is, nothing loads and the
        // list stays empty.
        if (parcela != null) {
            tvRefCat.setText(String.format("Parcela catastral:\n%s", parcela));
            showprogress("Obteniendo información del catastro...");
            // The answer arrives later through onFeaturesProgress and onFeatureFetched.
            new AsyncGetFeatureInfo(this).execute(new String[]{parcela});
        } else if (inmueble != null) {
            try {
                // The single property is wrapped in a one-element array so that loadData and the
                // adapter get the same shape as a fetch result; the counter then reads "Inmueble 1
                // de 1".
                JSONArray inmuebles = new JSONArray();
                inmuebles.put(new JSONObject(inmueble));
                currentpid = inmuebles.getJSONObject(0).getString("referenciaCatastral");
                // Only the first 14 characters of the property's reference are shown as the parcel
                // reference.
                tvRefCat.setText(String.format("Parcela catastral:\n%s", currentpid.substring(0, 14)));
                // A property saved while its extra page failed has no image, and its data still shows.
                cargarImagen(inmuebles.getJSONObject(0).optString("urlImagenParcela", null));
                loadData(inmuebles);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // favorito can only be switched on here; invalidateOptionsMenu makes onCreateOptionsMenu
        // run again so the delete item replaces save.
        if(getIntent().getBooleanExtra(ISFAVORITO,false)){
            favorito = true;
            invalidateOptionsMenu();
        }
    }

    /**
     * Sets the total before resetting the counter so it reads "Inmueble 1 de N", then replaces any
     * earlier adapter. Errors the adapter reports go to the shared alert, and an error that
     * arrives while the alert is open is dropped.
     */
    private void loadData(JSONArray inmueble) {
        totalInmuebles = inmueble.length();
        actualizarPaginacion(0);
        this.inmuebleAdapter = new InmuebleAdapter(inmueble, this, error -> {
            if (!alertError.isShowing()) {
                alertError.setMessage(error);
                alertError.show();
            }
        });
        this.rvInmuebles.setAdapter(this.inmuebleAdapter);
    }

    private void refChildren() {
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.rvInmuebles = findViewById(R.id.rvInmuebles);
        this.rvInmuebles.setLayoutManager(this.mLayoutManager);
        this.rvInmuebles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On each scroll, the card the snap helper centres gives the page. For example,
                // swiping to the third of five cards shows "Inmueble 3 de 5", and a save then
                // takes index 2.
                View centerView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                int position = recyclerView.getLayoutManager().getPosition(centerView);
                actualizarPaginacion(position);

            }
        });
        // The listener above reads this field only when scrolling happens, so assigning it after
        // registering the listener still works.
        this.snapHelper = new PagerSnapHelper();
        this.snapHelper.attachToRecyclerView(this.rvInmuebles);
        this.progressloading = new ProgressDialog(this);
        this.tvRefCat = findViewById(R.id.tvRefCat);
        this.tvPag = findViewById(R.id.tvPag);
        // The alert cannot be cancelled, so only its "Cerrar" button closes it.
        this.alertError = new AlertDialog.Builder(this)
                .setTitle("Error al obtener valor de referencia")
                .setCancelable(false)
                .setNegativeButton("Cerrar", (dialogInterface, i) -> {
                    runOnUiThread(dialogInterface::dismiss);
                }).create();

    }

    private void actualizarPaginacion(int position) {
        currentInmueblePosition = position;
        this.tvPag.setText(String.format("Inmueble %d de %d", position + 1, totalInmuebles));
    }

    /**
     * Any item that reaches this method, including the home-up arrow, ends the screen with
     * RESULT_CANCELED. The three parcelamenu items don't reach it, because their click listener
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        setResult(RESULT_CANCELED);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideprogress only hides the dialog; its window goes with the screen.
        progressloading.dismiss();
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.parcelamenu, menu);
        menu.findItem(R.id.menu_save_parcela).setOnMenuItemClickListener(this);
        menu.findItem(R.id.menu_delete_parcela).setOnMenuItemClickListener(this);
        menu.findItem(R.id.menu_mapa_parcela).setOnMenuItemClickListener(this);

        // Save shows only for a non-favourite and delete only for a favourite; the map item is
        // always hidden.
        menu.findItem(R.id.menu_save_parcela).setVisible(!favorito);
        menu.findItem(R.id.menu_delete_parcela).setVisible(favorito);
        menu.findItem(R.id.menu_mapa_parcela).setVisible(false);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_save_parcela) {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("PARCELAINFO_SAVE",null);
            // Asks for an alias first; the save itself starts in addParcelaAlias.
            generateAlias();
        } else if (menuItem.getItemId() == R.id.menu_mapa_parcela) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("PARCELAINFO_MAP",null);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("PARCELAID", currentpid);
            setResult(GOTOMAPCODE, returnIntent);
            finish();
        } else if (menuItem.getItemId() == R.id.menu_delete_parcela) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("PARCELAINFO_DELETE",null);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Eliminar Inmueble")
                    .setMessage(getResources().getString(R.string.confirmarBorrarInmueble))
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletion runs in the background, and onDeleted closes the screen.
                            deleteParcela();
                        }
                    })
                    .create();
            dialog.show();
        }
        return true;
    }

    private void deleteParcela() {
        new AsyncDeleteParcela(this).execute(currentpid);
    }

    private void generateAlias() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.promptparcelaname, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle("Guardar Inmueble");

        // The text is read only when OK is pressed; an empty alias is passed on unchanged.
        final EditText userInput = (EditText) promptsView.findViewById(R.id.etalias);
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addParcelaAlias(userInput.getText().toString());
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.show();
    }

    /**
     * Takes the property on the current page, adds the feature and alias keys, and saves it in the
     * background; onSaved later hides the progress. If building the JSON fails, no save starts, so
     * the progress is hidden here instead.
     */
    private void addParcelaAlias(String alias) {
        showprogress("Guardando Parcela "+alias);
        try {
            JSONObject jsonObject = inmuebleAdapter.getInmueble(currentInmueblePosition);
            jsonObject.put("feature",parcela_feature);
            jsonObject.put("alias",alias);
            AsyncInmuebleSaver asyncInmuebleSaver= new AsyncInmuebleSaver(this);
            asyncInmuebleSaver.execute(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            hideprogress();
        }
    }

    @Override
    public void onSaved(boolean saved) {
        hideprogress();
        Toast.makeText(this,saved ? "Inmueble Guardado" : "No se ha podido guardar el inmueble",Toast.LENGTH_SHORT).show();
    }

    private void showprogress(String msg){
        this.progressloading.setMessage(msg);
        this.progressloading.show();
    }

    private void hideprogress(){
        // hide keeps the dialog so that later steps can show it again.
        this.progressloading.hide();
    }

    @Override
    public void onDeleted() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onFeatureFetched(JSONObject completeinmuebles) {
        hideprogress();
        if (completeinmuebles.has("completeFeatures")) {
            try {
                JSONArray inmuebles = completeinmuebles.getJSONArray("completeFeatures");
                loadData(inmuebles);
                // loadData runs before this line, so a missing image URL, which throws here, still
                // leaves the list shown.
                cargarImagen(completeinmuebles.getJSONArray("completeFeatures").getJSONObject(0).getString("urlImagenParcela"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(completeinmuebles.has("simpleFeatures")){
            try {
                ParcelasDialog dialog =(ParcelasDialog)new ParcelasDialog.Builder(this,completeinmuebles.getJSONArray("simpleFeatures"),this).create();
                this.parcelasDialog = dialog;
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a new Picasso each call, downloading through the OkHttp client from
     * DatosServiceHandler, and loads into ivParcela.
     */
    private void cargarImagen(String url) {
        Picasso picassoObject = new Picasso.Builder(this).downloader(new OkHttp3Downloader(DatosServiceHandler
                .getOkHttpClient())).build();
        picassoObject.load(url).into((ImageView) findViewById(R.id.ivParcela));
    }


    private void cancelarActivity() {
        finish();
    }

    @Override
    public void onFeaturesProgress(Integer dones, Integer total) {
        // Each update fills the inmuebles_progress string with the done and total counts and shows
        // the shared dialog again.
        showprogress(getResources().getString(R.string.inmuebles_progress, dones, total));
    }

    @Override
    public void onAceptar(List<String> selectedInmuebles) {
        AsyncGetFeatureInfo async = new AsyncGetFeatureInfo(this);
        async.setRefsCatastrales(selectedInmuebles);
        async.execute();
    }

    @Override
    public void onCancel() {
        finish();
    }
}
