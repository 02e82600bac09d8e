/*
 * Lists the saved properties (RMInmueble records from the default Realm) and handles each row's
 * actions: details, show on map, notes and delete. The Realm instance opened in onCreate stays
 * open for the activity's life and is closed in onDestroy. On every resume the list is queried
 * again and a new adapter is set, so changes made on other screens appear on return. Row callbacks
 * receive an adapter position and read the record through the adapter.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.beans.RMInmueble;
import dorneza.com.visorcatastro.views.adapters.RMInmuebleAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONException;
import org.json.JSONObject;

public class InmueblesActivity extends AppCompatActivity implements RMInmuebleAdapter.Listener{

    private RecyclerView rvFavInmuebles;
    private Realm rm;
    private RMInmuebleAdapter adapter;
    public static final int SHOW_PARCELA=1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inmuebles);
        getSupportActionBar().setTitle(getResources().getString(R.string.misInmuebles));
        rm = Realm.getDefaultInstance();
        initUI();
    }

    private void initUI() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvFavInmuebles = (RecyclerView) findViewById(R.id.rvFavInmuebles);
        rvFavInmuebles.setLayoutManager(manager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // findAll returns live RealmResults tied to rm, so they stay usable only while rm is open.
        RealmResults<RMInmueble> inmuebles = rm.where(RMInmueble.class).findAll();
        adapter = new RMInmuebleAdapter(inmuebles, false, this);
        rvFavInmuebles.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rm.close();
    }

    @Override
    public void onGotoDetails(int position) {
        FirebaseAnalytics.getInstance(this).logEvent("INMUEBLES_DETAIL", null);
        // The stored JSON string is passed through unchanged, with ISFAVORITO set to true.
        String inmuebleData = adapter.getItem(position).getInmuebleData();
        Intent goDetail = new Intent(InmueblesActivity.this, ParcelaInfoActivity.class);
        goDetail.putExtra(ParcelaInfoActivity.INMUEBLEDETAIL, inmuebleData);
        goDetail.putExtra(ParcelaInfoActivity.ISFAVORITO, true);
        startActivity(goDetail);
    }

    @Override
    public void onGotoMap(int position) {
        FirebaseAnalytics.getInstance(this).logEvent("INMUEBLES_MAP", null);
        // Hands the record's feature field back to the caller under FEATURE_FOUND and closes. If
        // the stored JSON cannot be parsed or has no feature string, getString throws and the
        // caller gets RESULT_CANCELED instead.
        Intent data = new Intent();
        try {
            data.putExtra(BuscadorParcelaActivity.FEATURE_FOUND,
                    new JSONObject(adapter.getItem(position).getInmuebleData()).getString("feature"));
            setResult(Activity.RESULT_OK,data);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onDelete(final int position) {
        // The event is logged as soon as the dialog opens, whether or not the user confirms;
        // deletion happens only through the positive button.
        FirebaseAnalytics.getInstance(this).logEvent("INMUEBLES_DELETE", null);
        AlertDialog dialog =new AlertDialog.Builder(this)
                .setTitle("Eliminar Inmueble")
                .setMessage(getResources().getString(R.string.confirmarBorrarInmueble))
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmarBorrarInmueble(position);
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onGotoNotes(int position) {
        FirebaseAnalytics.getInstance(this).logEvent("INMUEBLES_NOTES", null);
        // The notes screen is keyed by the cadastral reference, and the alias is passed alongside
        // it.
        String refcat = adapter.getItem(position).getRefCatastral();
        String alias = adapter.getItem(position).getAlias();
        Intent nota = new Intent(this, LibretaActivity.class);
        nota.putExtra(LibretaActivity.REF_CATASTRAL, refcat);
        nota.putExtra(LibretaActivity.ALIAS, alias);
        startActivity(nota);
    }

    /**
     * Deletes inside a Realm write transaction, then tells the adapter that only this one row went
     * away. The position must still refer to the same record when the dialog is confirmed.
     */
    private void confirmarBorrarInmueble(int position) {
        rm.beginTransaction();
        adapter.getItem(position).deleteFromRealm();
        rm.commitTransaction();
        adapter.notifyItemRemoved(position);
    }
}
