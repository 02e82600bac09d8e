/*
 * Deletes the stored RMInmueble whose refCatastral equals the first argument, inside one Realm
 * write transaction on a worker thread, then calls onDeleted on the UI thread.
 */
package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.beans.RMInmueble;

import android.os.AsyncTask;

import io.realm.Realm;

public class AsyncDeleteParcela extends AsyncTask<String, Integer, Integer> {

    private Listener listener;

    public interface Listener{
        void onDeleted();
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public AsyncDeleteParcela(Listener listener){
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // findFirst returns a live managed object, so deleteFromRealm has to run while this
        // transaction is open.
        RMInmueble inmuebleResult = realm.where(RMInmueble.class).equalTo("refCatastral", strings[0]).findFirst();
        inmuebleResult.deleteFromRealm();
        realm.commitTransaction();
        realm.close();
        return 1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        listener.onDeleted();
    }
}
