/*
 * Counts the stored RMInmueble objects on a worker thread and passes the count to the listener on
 * the UI thread.
 */
package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.beans.RMInmueble;

import android.os.AsyncTask;

import io.realm.Realm;

public class AsyncCuentaFavoritos extends AsyncTask<Void, Integer, Integer> {

    private Listener listener;

    public interface Listener{
        void onCuentaObtained(int cuenta);
    }

    public AsyncCuentaFavoritos(Listener listener){
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The instance is opened and closed on the worker thread because Realm instances are bound
        // to the thread that opened them; the long count is narrowed to int.
        Realm realm = Realm.getDefaultInstance();
        int cuenta = Long.valueOf(realm.where(RMInmueble.class).count()).intValue();
        realm.close();
        return cuenta;
    }

    @Override
    protected void onPostExecute(Integer cuenta) {
        listener.onCuentaObtained(cuenta);
    }
}
