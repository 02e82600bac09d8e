/*
 * Sends a JSON search to a remote HTTPS endpoint in the background and hands the parsed JSON reply
 * to a listener on the UI thread. The input object must carry an "endpoint" string, which is
 * appended to URL_BASE and copied into the reply, and a "query" object, which is sent as the POST
 * body. queryDireccion does the exchange using the shared socket factory from DatosServiceHandler.
 * doInBackground parses the reply text, and onPostExecute calls the listener only for a non-null
 * result, so I/O and parse failures produce no callback.
 */
package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncCatastroDireccionTask extends AsyncTask<JSONObject, Integer, JSONObject> {

    public final String URL_BASE = "https://www1.sedecatastro.gob.es/CYCBienInmueble/OVCBusqueda.aspx/";
    private Listener listener;

    public interface Listener{
        void onFetchedResult(JSONObject json);
    }

    public AsyncCatastroDireccionTask(Listener listener){
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        try {

            // Only the first argument is used. The reply must be a JSON object; otherwise
            // JSONException leads to the null result.
            JSONObject resultado = new JSONObject(queryDireccion(jsonObjects[0]));
            resultado.put("endpoint", jsonObjects[0].getString("endpoint"));
            return resultado;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(jsonObject != null){
            listener.onFetchedResult(jsonObject);
        }
    }

    private String queryDireccion(JSONObject jsonObject) throws IOException, JSONException {

        // URL_BASE already ends with a slash, so with an endpoint E the request goes to URL_BASE
        // followed directly by E.
        URL destino = new URL(URL_BASE+jsonObject.getString("endpoint"));
        HttpsURLConnection connection = (HttpsURLConnection) destino.openConnection();
        connection.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-type", "application/json; charset=UTF-8");

        try {
            String parametros = jsonObject.getJSONObject("query").toString();
            OutputStream salida = connection.getOutputStream();
            salida.write(parametros.getBytes("UTF-8"));

            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String inputLine;
            StringBuilder response = new StringBuilder();

            // readLine drops line breaks, so a reply spread over several lines is joined into one
            // string before parsing.
            while ((inputLine = bufferedReader.readLine()) != null) {
                response.append(inputLine);
            }

            bufferedReader.close();

            return response.toString();
        } finally {
            // Also after a read or server error.
            connection.disconnect();
        }
    }
}
