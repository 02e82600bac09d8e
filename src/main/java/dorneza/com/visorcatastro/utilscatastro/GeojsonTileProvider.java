/*
 * Uses the map's tile requests as a trigger to download GeoJSON features per tile, instead of
 * images. Each getTileUrl call starts its own single-thread executor, which fills baseUrl with the
 * tile coordinates, fetches the JSON through getFeatures, turns each feature into a polygon
 * GeoJsonFeature and posts the list to the Listener on the main thread. getTileUrl itself returns
 * null at once, so no image is loaded for the tile.
 */
package dorneza.com.visorcatastro.utilscatastro;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.Gson;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonPolygon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeojsonTileProvider extends UrlTileProvider {
    private Listener listener;
    /**
     * A format string that takes x, y and z in that order: "t/%d/%d/%d" with x=3, y=5, z=4 gives
     * "t/3/5/4".
     */
    private String baseUrl;
    public GeojsonTileProvider(int width, int height) {
        super(width, height);
    }

    public GeojsonTileProvider(int width, int height, Listener listener, String baseUrl) {
        super(width, height);
        this.listener = listener;
        this.baseUrl = baseUrl;
    }

    /*
    Descarga las features de la tile en segundo plano y las entrega al listener;
    no se devuelve URL de imagen.
     */
    @Override
    public URL getTileUrl(int x, int y, int z) {
        // A new executor is made per tile, so downloads for different tiles run on separate
        // threads and their results arrive in whatever order they finish.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(()->{
            String query = String.format(baseUrl,x,y,z);
            List<GeoJsonFeature> features = new ArrayList<>();
            try {
                Gson gson = new Gson();
                // The response must be an object with a "features" array, and each entry needs a
                // "geometry" with polygon "coordinates" and a "properties" value.
                JSONArray jsonArray = new JSONObject(getFeatures(query)).getJSONArray("features");
                for (int i=0; i < jsonArray.length();i++){
                    // Each geometry is read as a polygon, its GeoJSON rings of [longitude, latitude]
                    // positions turned into LatLng rings. The id is the index within this tile, so
                    // ids repeat across tiles. The properties object stays one JSON string under
                    // "jsonproperties".
                    double[][][] anillos = gson.fromJson(jsonArray.getJSONObject(i).getJSONObject("geometry").getString("coordinates"), double[][][].class);
                    List<List<LatLng>> coordenadas = new ArrayList<>();
                    for (double[][] anillo : anillos) {
                        List<LatLng> puntos = new ArrayList<>();
                        for (double[] posicion : anillo) {
                            puntos.add(new LatLng(posicion[1], posicion[0]));
                        }
                        coordenadas.add(puntos);
                    }
                    GeoJsonPolygon polygon = new GeoJsonPolygon(coordenadas);
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("jsonproperties",jsonArray.getJSONObject(i).getString("properties"));
                    features.add(new GeoJsonFeature(polygon, String.valueOf(i),properties ,null));
                }
            } catch (JSONException e) {
                // A failure partway through the array keeps the features already converted: if
                // entry 3 of 5 fails, entries 0 to 2 are still delivered.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Posted after the try, so the listener is called on the main thread even when the
            // download or parsing failed, possibly with an empty list.
            handler.post(()->{
                listener.onGeojsonDownloaded(features);
            });
        });
        // shutdown lets the submitted task finish, then ends the executor's thread.
        executorService.shutdown();
        return null;
    }

    /**
     * Reads the whole response as one string, with lines joined without separators. Connection
     * failures and HTTP error statuses reach the caller as IOException.
     */
    private String getFeatures(String query) throws IOException {
        URL url = new URL(query);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
        con.setRequestMethod("GET");
        try {
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            reader.close();
            return jsonString.toString();
        } finally {
            // Also after a read or server error.
            con.disconnect();
        }
    }

    public interface Listener{
        void onGeojsonDownloaded(List<GeoJsonFeature> features);
    }
}
