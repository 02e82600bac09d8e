/*
 * Client for remote Sentinel imagery endpoints. Map points are converted to MGRS, and the first
 * token of that string names the tile used in the availability and scene-check URLs. NDVI requests
 * are posted to a separate canvas endpoint. Each call builds a fresh WebClientService and returns
 * its JSON result, and a static helper turns an encoded polyline path into map bounds.
 */
package dorneza.com.visorcatastro.data.nvdiTeledeteccion;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SentinelServiceClient {

    public static final String URL_BASE_CANVAS = "https://canvas-api.example/production/";
    public static final String URL_BASE_SENTINEL = "https://sentinel-api.example/production/sentinel/";

    public JSONObject getDisponibilidad(LatLng latLng) {
        // latLon2MGRS returns a space-separated string, and only its first token goes into the
        // URL.
        String coordinates = GeoCoordinateConverter.getInstance().latLon2MGRS(latLng.latitude, latLng.longitude);
        return this.getDisponibilidad(coordinates.split(" ")[0]);
    }

    public JSONObject getDisponibilidad(String mgrsStr) {

        WebClientService rest = new WebClientService("GET", SentinelServiceClient.URL_BASE_SENTINEL + "disponibilidad/" + mgrsStr, null);
        return rest.retrieveData();

    }

    public JSONObject checkScene(LatLng latLng, int year, int week) {

        String coordinates = GeoCoordinateConverter.getInstance().latLon2MGRS(latLng.latitude, latLng.longitude);
        String mgrsStr = coordinates.split(" ")[0];

        WebClientService rest = new WebClientService("GET", URL_BASE_SENTINEL + "checkscene/" + mgrsStr + "/" + year + "/" + week, null);

        // The response is tagged with the year, week and tile used, so the caller can tell which
        // request it answers.
        JSONObject json = rest.retrieveData();
        try {
            json.put("year", year);
            json.put("week", week);
            json.put("mgrsstr", mgrsStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject checkScene(LatLng latLng, Date date) {

        String coordinates = GeoCoordinateConverter.getInstance().latLon2MGRS(latLng.latitude, latLng.longitude);
        String mgrsStr = coordinates.split(" ")[0];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The week number follows the default locale's Calendar rules, so the same date can give a
        // different week in another locale. Unlike the year/week overload, this one returns the
        // response untagged.
        int year = calendar.get(Calendar.YEAR);

        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        WebClientService rest = new WebClientService("GET", URL_BASE_SENTINEL + "checkscene/" + mgrsStr + "/" + year + "/" + week, null);

        return rest.retrieveData();
    }

    public JSONObject getNDVI(JSONObject jsonBody) {

        // The caller builds the whole request body, which is posted as it is.
        WebClientService rest = new WebClientService("POST", URL_BASE_CANVAS + "teledeteccionappvid", jsonBody);
        return rest.retrieveData();
    }


    /**
     * Decodes a Google encoded polyline and returns the smallest box holding every vertex. An
     * empty path makes build() throw IllegalStateException, since no point was included.
     */
    public static LatLngBounds getBoundsFromPath(String path) {
        List<LatLng> puntosPoligono = PolyUtil.decode(path);
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLnPoligono : puntosPoligono) {
            builder.include(latLnPoligono);
        }
        return builder.build();
    }
}
