package dorneza.com.visorcatastro.data;

import dorneza.com.visorcatastro.data.beans.RMInmueble;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Backs up the default Realm to the public Downloads folder, and restores RMInmueble objects from
 * a chosen file. The Realm opened at construction is closed by backup() or restore(), so each
 * instance serves one of them.
 */
public class RealmBackupRestore {

    private Context context;
    private static final String TAG = RealmBackupRestore.class.getName();
    /**
     * Id to identify a WRITE_EXTERNAL_STORAGE permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Permissions required to read and write external storage.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private File EXPORT_REALM_PATH =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private String  EXPORT_REALM_FILE_NAME = "congeladosnavarra.realm";
    private String  IMPORT_REALM_FILE_NAME = "default.realm";
    private String  TEMP_REALM_FILE_NAME = "temprestore.realm";

    /**
     * Opened on the thread that builds this object. Realm instances are bound to their thread, so
     * backup() must run on that same thread.
     */
    private Realm realm = Realm.getDefaultInstance();

    public RealmBackupRestore(Context context){
        this.context = context;
    }

    public void backup() {
        checkStoragePermissions(context);
        Log.d(TAG, "Realm DB Path = " + dbPath());

        EXPORT_REALM_PATH.mkdirs();
        // The name holds only the day (yyyyMMdd), so a second backup on the same day replaces the
        // first.
        String fileName = "Respaldo_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".visigpac";
        File expotRealmFile = new File(EXPORT_REALM_PATH, fileName);
        // Delete file if exists
        expotRealmFile.delete();
        try {
            // Copy file to a writable location
            realm.writeCopyTo(expotRealmFile);
            String mensaje = "Copia de seguridad guardada en: " + EXPORT_REALM_PATH +"/" + fileName;
            Toast.makeText(context, mensaje, Toast.LENGTH_LONG ).show();
            Log.d(TAG, mensaje);
        } finally {
            realm.close();
        }

    }

    /**
     * Copies the picked file into the files dir, opens it at the app's schema version 13 with the migration,
     * and reads every RMInmueble. It then replaces the whole default Realm with them; objects of
     * any other class are removed by deleteAll.
     */
    public void restore(Uri oldFilePath) {

        checkStoragePermissions(context);
        // The instance opened at construction is not used here.
        realm.close();

        Log.d(TAG, "oldFilePath = " + oldFilePath);
        // Init Realm (no encryption). A file that cannot be read restores nothing, so an earlier
        // temp file is never taken for it.
        if (copyBundledRealmFile(oldFilePath, TEMP_REALM_FILE_NAME) == null) {
            Toast.makeText(context, "ERROR. No se ha realizado la copia. ", Toast.LENGTH_LONG ).show();
            return;
        }

        try {
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .directory(context.getFilesDir())
                    .name(TEMP_REALM_FILE_NAME)
                    .schemaVersion(13)
                    .migration(new MyMigration(null))
                    .build();

            Realm oRealm = Realm.getInstance(config);

            Realm realm = Realm.getDefaultInstance();

            // copyFromRealm detaches the objects so they can still be read after oRealm is closed
            // below.
            List<RMInmueble> inmuebles = oRealm.copyFromRealm(oRealm.where(RMInmueble.class).findAll());

            oRealm.close();

            // Deletion and insertion share one transaction, so other readers never see the emptied
            // Realm.
            realm.beginTransaction();
            realm.deleteAll();
            realm.copyToRealmOrUpdate(inmuebles);
            realm.commitTransaction();
            realm.close();

            Toast.makeText(context, "Copia de seguridad restaurada. ", Toast.LENGTH_LONG ).show();
            Log.d(TAG, "Data restore is done");
            // TODO Borrar realm temporal

        } catch (Exception e) {
            Toast.makeText(context, "ERROR. No se ha realizado la copia. ", Toast.LENGTH_LONG ).show();
        }

    }


    /**
     * Streams the uri's content into the files dir under fileName, overwriting any earlier file
     * there. Returns the absolute path, or null on IOException.
     */
    private String copyBundledRealmFile(Uri uri, String fileName) {
        File outFile = new File(context.getFilesDir(), fileName);
        // Both streams are closed, also on an error; the source is opened first.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(outFile)) {

            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, bytesRead);
            }
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Checks if the app has permission to write to device storage.
     * The result is not used and no permission request is made.
     *
     * @param context
     */
    private void checkStoragePermissions(Context context) {
        // Check if we have write permission
        ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String dbPath() {
        return realm.getPath();
    }

}
