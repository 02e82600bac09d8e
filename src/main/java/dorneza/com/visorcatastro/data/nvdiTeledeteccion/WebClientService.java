package dorneza.com.visorcatastro.data.nvdiTeledeteccion;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * One JSON call over HTTPS with the app's secure context. A POST sends jsonBody as JSON. A failed call
 * (network, HTTP error status or an answer that is no JSON object) gives an empty JSONObject, so callers
 * find none of the keys they look for.
 */
public class WebClientService {

    private static final String TAG = "WebClientService";
    private String method;
    private String url;
    private JSONObject jsonBody;

    public WebClientService(String method, String url, JSONObject jsonBody) {
        this.method = method;
        this.url = url;
        this.jsonBody = jsonBody;
    }

    public JSONObject retrieveData() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
            connection.setRequestMethod(method);
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream salida = connection.getOutputStream()) {
                    salida.write(jsonBody.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            connection.disconnect();
            return new JSONObject(response.toString());
        } catch (Exception e) {
            Log.e(TAG, "Error en la llamada a " + url, e);
            return new JSONObject();
        }
    }
}
