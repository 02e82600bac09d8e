/*
 * Gives an RMNota the next free id and stores it in the default Realm on a worker thread, then
 * reports success to the listener on the UI thread.
 */
package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.beans.RMNota;

import android.os.AsyncTask;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class AsyncNotaSaver extends AsyncTask<RMNota,Integer,RMNota> {

    private Listener listener;

    public AsyncNotaSaver(Listener listener){
        this.listener = listener;
    }

    public interface Listener{
        public void onSaved(boolean saved);
    }


    @Override
    protected RMNota doInBackground(RMNota... parametros) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RMNota> notaResults = null;
        RMNota nota = parametros[0];

        // The new id is the highest stored id plus one. With stored ids 1, 2 and 5, the ascending
        // sort puts 5 last and the note gets 6; with no notes it gets 1. The id is set on the
        // passed object, which is also the returned value.
        notaResults = realm.where(RMNota.class).findAll().sort("id", Sort.ASCENDING);

        if(notaResults == null || notaResults.isEmpty()){
            nota.setId(1);
        }
        else {
            nota.setId(notaResults.last().getId() + 1);
        }

        realm.beginTransaction();
        RMNota nuevaNota = realm.copyToRealm(nota);
        realm.insertOrUpdate(nuevaNota);
        realm.commitTransaction();

        realm.close();

        return nota;
    }

    @Override
    protected void onPostExecute(RMNota nota) {
        super.onPostExecute(nota);
        if(nota != null)
            listener.onSaved(true);
    }
}
