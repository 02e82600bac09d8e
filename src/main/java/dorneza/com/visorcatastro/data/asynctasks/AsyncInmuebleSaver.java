package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.beans.RMInmueble;

import android.os.AsyncTask;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncInmuebleSaver extends AsyncTask<JSONObject, Integer, RMInmueble> {

    private Listener listener;
    private RMInmueble inmuebleBean;
    private JSONObject params;

    public interface Listener{
        void onSaved(boolean result);
    }

    public AsyncInmuebleSaver(Listener listener){
        this.listener = listener;
    }

    @Override
    protected RMInmueble doInBackground(JSONObject... parametros) {
        Realm realm = Realm.getDefaultInstance();
        inmuebleBean = new RMInmueble();
        params = parametros[0];

        try {
            // Requires the keys "referenciaCatastral" and "alias"; the full JSON is stored as
            // inmuebleData. A missing key throws before the transaction begins, so nothing is
            // written and the result is null.
            inmuebleBean.setRefCatastral(params.getString("referenciaCatastral"));
            inmuebleBean.setInmuebleData(params.toString());
            inmuebleBean.setAlias(params.getString("alias"));
            realm.beginTransaction();
            realm.insertOrUpdate(inmuebleBean);
            realm.commitTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return inmuebleBean;
    }

    @Override
    protected void onPostExecute(RMInmueble rmInmueble) {
        super.onPostExecute(rmInmueble);
        // A null bean means nothing was saved.
        listener.onSaved(rmInmueble != null);
    }
}
