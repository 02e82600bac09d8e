/*
 * Loads lists of municipalities, polygons or parcels as JSON arrays over HTTPS in the background
 * and turns them into EntidadTerritorialDto lists. The type set at construction chooses both the
 * URL path in doInBackground and the leading prompt entry in generaListaEntidadesFromArray, so
 * setTipo affects a run only if it is called before execute. getFegaContent first tries the
 * installed HttpResponseCache and reads from the network after any failure there. An I/O or JSON
 * error yields null, and that null is still passed to the listener together with the type.
 */
package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.DatosServiceHandler;
import dorneza.com.visorcatastro.data.beans.EntidadTerritorialDto;

import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CacheResponse;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class AsyncListadosFega extends AsyncTask<String, Integer, List<EntidadTerritorialDto>> {

    private static final String TAG = "AsyncListadosFega";
    private static final String URL_BASE = "https://sigpac.mapa.es/fega/ServiciosVisorSigpac/query/";


    public static final int TIPO_PROVINCIA = 0;
    public static final int TIPO_MUNICIPIO = 1;
    public static final int TIPO_POLIGONO = 2;
    public static final int TIPO_PARCELA = 3;

    public interface ListadoFegaListener{
        void onListadoLoaded(int tipo, List<EntidadTerritorialDto> listado);
    }

    private ListadoFegaListener listener;
    private int tipo; // 0 Provincias, 1 Municipios, 2 Poligonos, 3 Parcelas

    public AsyncListadosFega(int tipo, ListadoFegaListener listener){
        this.tipo = tipo;
        this.listener = listener;
    }

    @Override
    protected List<EntidadTerritorialDto> doInBackground(String... strings) {
        String endpoint = strings[0];
        String urlLlamada = "";

        // The province type and any unknown type return null without sending a request. For
        // example, TIPO_POLIGONO with endpoint E requests URL_BASE + "poligonos/E.json".
        switch (tipo){
            case TIPO_PROVINCIA:
            default: {
                // No se implementa la recuperación de listado de provincias
                return null;
            }
            case TIPO_POLIGONO: {
                urlLlamada = URL_BASE.concat("poligonos/" + endpoint + ".json");
                break;
            }
            case TIPO_PARCELA: {
                urlLlamada = URL_BASE.concat("parcelas/" + endpoint + ".json");
                break;
            }
            case TIPO_MUNICIPIO:{
                urlLlamada = URL_BASE.concat("municipios/" + endpoint + ".json");
                break;
            }
        }

        try{
            String listaContent = getFegaContent(urlLlamada);
            JSONArray jsonArray = new JSONArray(listaContent);
            return generaListaEntidadesFromArray(jsonArray);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private List<EntidadTerritorialDto> generaListaEntidadesFromArray(JSONArray jsonArray) throws JSONException {
        List<EntidadTerritorialDto> listado = new ArrayList<>();

        // For the three list types, a prompt entry built from a label comes first, so the result
        // holds one more entry than the array; an empty array gives only the prompt.
        switch (tipo) {
            case TIPO_PROVINCIA:
                break;
            case TIPO_MUNICIPIO:
                listado.add(new EntidadTerritorialDto("Seleccione Municipio"));
                break;
            case TIPO_POLIGONO:
                listado.add(new EntidadTerritorialDto("Seleccione Poligono"));
                break;
            case TIPO_PARCELA:
                listado.add(new EntidadTerritorialDto("Seleccione Parcela"));
                break;
        }


        // Every array element must be a JSON object; any other element throws JSONException and
        // makes the whole result null.
        for(int i = 0; i < jsonArray.length(); i++){
            listado.add(new EntidadTerritorialDto(jsonArray.getJSONObject(i)));
        }

        return listado;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    // Métodos privados

    private String getFegaContent(String urlLlamada) throws IOException {
        String result = "";

        URL url = new URL(urlLlamada);
        Log.d(TAG, "Peticion a "+url);

        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        try{
            // The cached body is read as GZIP. A missing cache entry, a missing installed cache
            // (getInstalled returns null) or a body that is not GZIP all throw, and the catch then
            // reads from the network instead.
            CacheResponse cacheResponse = HttpResponseCache.getInstalled().get(url.toURI(), "GET", urlConnection.getRequestProperties());

            if(cacheResponse != null){
                InputStream inputStream = new GZIPInputStream(cacheResponse.getBody());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = bufferedReader.readLine()) != null) {
                    response.append(inputLine);
                }
                bufferedReader.close();
                result = response.toString();
            }
            else{
                throw new Exception("Cache not exists");
            }
        }
        catch (Exception e){
            // Opening the input stream sends the GET. An IOException here propagates to
            // doInBackground after the finally block disconnects.
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = bufferedReader.readLine()) != null) {
                response.append(inputLine);
            }
            bufferedReader.close();
            result = response.toString();
        } finally {
            // Also when the network read fails.
            urlConnection.disconnect();
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<EntidadTerritorialDto> listaResultados) {
        super.onPostExecute(listaResultados);
        // This runs on the UI thread even when the list is null, so listeners must accept a null
        // listado.
        listener.onListadoLoaded(tipo, listaResultados);
    }
}
