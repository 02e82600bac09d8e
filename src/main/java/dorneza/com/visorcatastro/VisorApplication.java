/*
 * Application startup hook that prepares process-wide services before any screen runs: ad SDK, the
 * TLS trust setup in DatosServiceHandler, the Realm database with a schema migration, and
 * Firebase. It also holds a small JSON summary of two Realm tables' field names, filled by
 * setInfoAboutRealmSchema or with placeholders on first read.
 */
package dorneza.com.visorcatastro;

import dorneza.com.visorcatastro.data.DatosServiceHandler;
import dorneza.com.visorcatastro.data.MyMigration;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

import org.json.JSONException;
import org.json.JSONObject;

public class VisorApplication extends Application{

    public static final String CONSEJOS = "com.dorneza.visor.CONSEJOS";
    public static final String CONSEJO_MEDIDOR = "com.dorneza.visor.CONSEJO_MEDIDOR";
    public static final String CONSEJO_EDITOR = "com.dorneza.visor.CONSEJO_EDITOR";

    private JSONObject infoAboutRealmSchema;

    @Override
    public void onCreate() {
        super.onCreate();
        // Ad SDK initialisation is asynchronous; the listener only logs the reported adapter
        // status.
        MobileAds.initialize(this, initializationStatus -> {
            Log.d("APPICATION", initializationStatus.toString());
        });
        // Starts the certificate load; the SSL context may be ready only later, when a Remote
        // Config fetch completes.
        DatosServiceHandler.initSecureContext(this);
        Realm.init(getApplicationContext());
        // Schema version 13 matches the highest threshold MyMigration checks (oldVersion < 13), so
        // raising it needs a matching migration step.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(13)
                .migration(new MyMigration(this))
                .build();
        Realm.setDefaultConfiguration(configuration);

        // Opening the default instance here runs MyMigration at startup when the stored schema
        // version is below 13, not on first data access. Nothing else uses this instance.
        Realm realm = Realm.getDefaultInstance();
        realm.close();

        FirebaseApp.initializeApp(this);

    }

    /**
     * Precondition: both RMParcela and RMDiarioParcela must exist in the schema, since get() is
     * dereferenced directly. Each value is a comma-joined list of field names and replaces any
     * earlier summary.
     */
    public void setInfoAboutRealmSchema(RealmSchema schema){
        infoAboutRealmSchema = new JSONObject();
        try {
            infoAboutRealmSchema.put("Tabla_Parcela", TextUtils.join(",",schema.get("RMParcela").getFieldNames()));
            infoAboutRealmSchema.put("Tabla_Diario_Parcela", TextUtils.join(",",schema.get("RMDiarioParcela").getFieldNames()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily stores "Sin datos" placeholders when no schema summary was set; later calls return
     * the same object, including any summary set afterwards by the setter.
     */
    public JSONObject getInfoAboutRealmSchema(){
        if(infoAboutRealmSchema == null){
            infoAboutRealmSchema = new JSONObject();
            try {
                infoAboutRealmSchema.put("Tabla_Parcela", "Sin datos");
                infoAboutRealmSchema.put("Tabla_Diario_Parcela", "Sin datos");
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return infoAboutRealmSchema;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
