package dorneza.com.visorcatastro.data.readers;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.LocalDataHandler;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads a list of codes from the raw resources. "ConsultaProvincia" gives the prompt "Seleccione Provincia"
 * and then the provinces of res/raw/provincias as "code-NAME", in code order; any other query, or a read error,
 * gives null.
 */
public class ListCodigosReader extends AsyncTask<String, Integer, ArrayList<String>> {

    private Context context;
    private Listener listener;

    public interface Listener {
        void onListaObtained(ArrayList<String> lcods);
    }

    public ListCodigosReader(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(String... consultas) {
        if (!"ConsultaProvincia".equals(consultas[0])) {
            return null;
        }
        try {
            JSONArray provincias = new JSONArray(LocalDataHandler.getJsonFromFile(context, R.raw.provincias));
            ArrayList<String> lista = new ArrayList<>();
            lista.add("Seleccione Provincia");
            for (int i = 0; i < provincias.length(); i++) {
                lista.add(provincias.getString(i));
            }
            return lista;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> lista) {
        listener.onListaObtained(lista);
    }
}
