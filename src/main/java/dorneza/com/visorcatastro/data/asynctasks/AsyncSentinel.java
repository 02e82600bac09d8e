/*
 * Fetches an NDVI analysis for a polygon in the background through SentinelServiceClient and
 * reports its parts to a SentinelListener. setCoordenates must be called before execute: the first
 * vertex selects the scene and all vertices are sent as the area. With three arguments, the second
 * and third are parsed as year and week. Otherwise the available weeks are fetched, sorted and
 * reported, and the latest week is used. Listener calls made from doInBackground run on the
 * background thread; only onFinish arrives on the UI thread.
 */
package dorneza.com.visorcatastro.data.asynctasks;

import dorneza.com.visorcatastro.data.nvdiTeledeteccion.SentinelServiceClient;
import dorneza.com.visorcatastro.data.nvdiTeledeteccion.geointerfaz.SentinelListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSentinel extends AsyncTask<String, Integer, Void> {

    private SentinelListener listener;
    private List<LatLng> poligono;

    public List<LatLng> getCoordenates() {
        return poligono;
    }

    public void setCoordenates(List<LatLng> coordenates) {
        this.poligono = coordenates;
    }

    public AsyncSentinel(SentinelListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... strings) {

        SentinelServiceClient sentinelServiceClient = new SentinelServiceClient();
        // In this branch strings[0] is not read; strings[1] and strings[2] must be integer strings
        // giving the year and the week.
        if (strings.length == 3) {
            int anyo = Integer.parseInt(strings[1]);
            int semana = Integer.parseInt(strings[2]);
            JSONObject scene = sentinelServiceClient.checkScene(poligono.get(0), anyo, semana);
            try {
                obtenerNDVI(poligono, scene, sentinelServiceClient);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject disponibilidad = sentinelServiceClient.getDisponibilidad(poligono.get(0));
            try {
                // Week labels have the form year_week. The sorted list goes to the listener before
                // any scene is requested.
                JSONArray arraySemanas = disponibilidad.getJSONArray("semanas");
                // The sort compares the numbers, so for weeks 9 and 10 of the same year week 10
                // ends up last, whereas a plain string sort would place week 9 last.
                List<String> listadoSemanas = ordenarSemanas(arraySemanas);
                listener.onSemanasDisponibles(listadoSemanas);
                // With no weeks there is no scene to ask for; onFinish then reports the lack of data.
                if (listadoSemanas.isEmpty()) {
                    return null;
                }
                // Sacamos el último elemento de la lista, que es el más reciente:
                int anyo = Integer.parseInt(listadoSemanas.get(listadoSemanas.size() - 1).split("_")[0]);
                int semana = Integer.parseInt(listadoSemanas.get(listadoSemanas.size() - 1).split("_")[1]);
                JSONObject scene = sentinelServiceClient.checkScene(poligono.get(0), anyo, semana);
                obtenerNDVI(poligono, scene, sentinelServiceClient);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    private void obtenerNDVI(List<LatLng> coordinates, JSONObject scene, SentinelServiceClient sentinelServiceClient) throws JSONException {
        JSONObject request = new JSONObject();
        // Nothing is reported unless the scene reply has result "OK"; the scene id is built from
        // its mgrsstr, year and week fields.
        if (scene != null && scene.has("result") && "OK".equals(scene.getString("result"))) {
            // Each vertex is sent as a [longitude, latitude] pair, the GeoJSON order.
            request.put("coords", generarGeoJsonCoords(coordinates));
            request.put("tilesize", 512);

            String sceneId = "https://sentinel-api.example/production/sentinel/processing_gc/" + scene.getString("mgrsstr")
                    + "/" + scene.getInt("year") + "/" + scene.getInt("week") + "/";

            request.put("sceneid", sceneId);
            JSONObject responseNDVI = sentinelServiceClient.getNDVI(request);

            // The three parts of the reply are each optional and reported independently, so the
            // listener may receive any subset of them.
            if (responseNDVI != null && responseNDVI.has("indicesNDVI")) {
                JSONArray indicesNDVI = responseNDVI.getJSONArray("indicesNDVI");
                listener.onIndiceNDVI(calcularMedia(indicesNDVI));
            }

            if (responseNDVI != null && responseNDVI.has("imagedata")) {
                String imageData = responseNDVI.getString("imagedata");

                listener.onImagenNDVI(calcularImagen(imageData));
            }

            if (responseNDVI != null && responseNDVI.has("satellite")) {
                JSONObject satelliteData = responseNDVI.getJSONObject("satellite");
                listener.onSateliteInfo(satelliteData);
            }
        }
    }

    private Bitmap calcularImagen(String imageData) {
        // The image data is expected as a data URI. The part after the first comma is
        // Base64-decoded, and decodeByteArray returns null if the bytes do not form an image.
        String encodedImage = imageData.split(",")[1];
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Sums the values that parse as numbers and divides by how many there were; an entry that is
     * not a number is logged and left out of both the sum and the count. For example, [0.2, 0.4,
     * "x"] gives 0.6 / 2 = 0.3.
     */
    private Double calcularMedia(JSONArray indicesNDVI) {
        Double media = 0.0;
        List<Double> valoresNDVI = new ArrayList<Double>();
        for (int i = 0; i < indicesNDVI.length(); i++) {
            try {
                valoresNDVI.add(indicesNDVI.getDouble(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (Double value : valoresNDVI) {
            media = media + value;
        }

        return media / valoresNDVI.size();
    }

    private JSONArray generarGeoJsonCoords(List<LatLng> coordenadas) {
        JSONArray jsonCoordinates = new JSONArray();
        for (LatLng coordenada : coordenadas) {
            JSONArray jsonCoordinate = new JSONArray();
            try {
                jsonCoordinate.put(coordenada.longitude);
                jsonCoordinate.put(coordenada.latitude);
                jsonCoordinates.put(jsonCoordinate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonCoordinates;
    }

    private List<String> ordenarSemanas(JSONArray arraySemanas) throws JSONException {
        List<String> listaSalida = new ArrayList<>();

        for (int i = 0; i < arraySemanas.length(); i++) {
            listaSalida.add(arraySemanas.getString(i));
        }

        // Orders labels by year, then by week, both compared as integers, so the most recent label
        // comes last.
        Collections.sort(listaSalida, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {

                int anyoIzda = Integer.parseInt(lhs.split("_")[0]);
                int semanaIzda = Integer.parseInt(lhs.split("_")[1]);
                int anyoDcha = Integer.parseInt(rhs.split("_")[0]);
                int semanaDcha = Integer.parseInt(rhs.split("_")[1]);

                if (anyoIzda < anyoDcha) {
                    return -1;
                } else if (anyoIzda > anyoDcha) {
                    return 1;
                } else {
                    if (semanaIzda < semanaDcha) {
                        return -1;
                    } else if (semanaIzda > semanaDcha) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        return listaSalida;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onFinish runs on the UI thread after any partial results have been delivered, including
        // when no week or scene was available.
        listener.onFinish();
    }

}
