/*
 * Fetches one cadastral parcel on a background thread and turns the XML answer into a map polygon.
 * doInBackground picks the request: a LatLng gives a tiny bounding-box query, a stored reference
 * gives a query by reference, and otherwise the address codes in query are first sent to a lookup
 * service whose answer yields the reference. xmlToJson builds the feature, and onPostExecute
 * passes it, or null after any exception, to the Listener on the UI thread. With a null LatLng,
 * setRefCatastral or setQuery must be called before execute.
 */
package dorneza.com.visorcatastro.utilscatastro;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonPolygon;
import com.google.maps.android.geojson.GeoJsonPolygonStyle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class AsyncGetParcelaCatastral extends AsyncTask<LatLng, Integer , GeoJsonFeatureSerial>{
    private static final String TAG     = "ASYNCGETPARC";
    /**
     * Each base URL ends with a parameter left open for its value: URL_BASE takes the bbox,
     * URL_BASE_BY_REF takes the reference, and URL_BASE_BUSQUEDA takes the parameters that
     * getFeatureMainInfo appends.
     */
    public static final String URL_BASE = "https://ovc.catastro.meh.es/INSPIRE/wfsCP.aspx?service=wfs" +
            "&request=getfeature" +
            "&Typenames=cp.cadastralparcel" +
            "&SRSname=EPSG::4326" +
            "&bbox=", URL_BASE_BY_REF = "httpS://ovc.catastro.meh.es/INSPIRE/wfsCP.aspx?" +
            "service=wfs&version=2&request=GetFeature&STOREDQUERIE_ID=GetParcel" +
            "&srsname=EPSG::4326" +
            "&refcat=", URL_BASE_BUSQUEDA = "https://ovc.catastro.meh.es/ovcservweb/OVCSWLocalizacionRC/" +
            "OVCCallejeroCodigos.asmx/Consulta_DNPLOC_Codigos?Escalera=&Planta=&Puerta=&" +
            "&Bloque=" +
            "&codigoMunicipioINE=";
    private Listener listener;
    private JSONObject query;
    /**
     * Also filled in by doInBackground after an address lookup, and getRefCatastral can read it
     * afterwards.
     */
    private String refCatastral;

    public JSONObject getQuery() {
        return query;
    }

    public void setQuery(JSONObject query) {
        this.query = query;
    }

    public String getRefCatastral() {
        return refCatastral;
    }

    public void setRefCatastral(String refCatastral) {
        this.refCatastral = refCatastral;
    }

    @Override
    protected GeoJsonFeatureSerial doInBackground(LatLng... latLngs) {
        try {
            // A LatLng takes priority over a stored reference. Calling execute with no arguments
            // makes this index throw, and the catch below turns that into a null result.
            LatLng latLng = latLngs[0];
            if (latLng != null)
                return xmlToJson(getParcelaCatastral(latLng));
            else if (this.refCatastral != null)
                return xmlToJson(getParcelaCatastral(null));
            else{
                // Address path: the reference is looked up and stored first, then queried, so two
                // requests run in that order.
                setRefCatastral(xmlMaintoRefCatastral(getFeatureMainInfo()));
                return xmlToJson(getParcelaCatastral(null));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public AsyncGetParcelaCatastral(Listener listener){
        this.listener = listener;
    }

    private GeoJsonFeatureSerial xmlToJson(String xml) {
        // Se quita el prefijo de espacio de nombres para poder seleccionar la etiqueta con Jsoup
        xml = xml.replaceAll("gml:posList", "gmlposList");

        List coord = new ArrayList();
        Document doc = Jsoup.parse(xml);
        // Only the first localId and the first posList are read, so only the first coordinate list
        // is kept. With no parcel in the answer, first() returns null and the exception ends in
        // doInBackground.
        String fid = doc.select("localId").first().text();
        String polig = doc.select("gmlposList").first().text();
        // Values are taken in pairs, read as latitude then longitude, and an odd count makes
        // coords[i+1] throw. For "40.1 -3.2 40.2 -3.1" the ring is (40.1,-3.2),(40.2,-3.1), and
        // the bounds span both points.
        String[] coords = polig.split(" ");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i<coords.length;i=i+2){
            coord.add(new LatLng(Double.valueOf(coords[i]),Double.valueOf(coords[i+1])));
            builder.include(new LatLng(Double.valueOf(coords[i]),Double.valueOf(coords[i+1])));
        }
        GeoJsonPolygon polygon = new GeoJsonPolygon(Collections.singletonList((List<LatLng>) coord));
        GeoJsonFeatureSerial feature = new GeoJsonFeatureSerial(polygon,fid,null,builder.build());
        GeoJsonPolygonStyle style = new GeoJsonPolygonStyle();
        // White fill with alpha 150 of 255, so the map under the parcel stays partly visible.
        style.setFillColor(Color.argb(150,255,255,255));
        feature.setPolygonStyle(style);
        // The style must not keep the feature as its observer: the feature goes to Gson, which would
        // follow that loop back to the feature without end.
        style.deleteObservers();
        return feature;
    }

    @Override
    protected void onPostExecute(GeoJsonFeatureSerial geoJsonFeature) {
        super.onPostExecute(geoJsonFeature);
        listener.onParcelaCatastral(geoJsonFeature);
    }

    private String getParcelaCatastral(LatLng latLng) throws IOException, JSONException {
        String query;
        // The box starts at the point and reaches 0.00000005 degrees north and east of it, with
        // latitude before longitude in each corner. Latitude 40.0 and longitude -3.0 give roughly
        // 40.0,-3.0,40.00000005,-2.99999995.
        if (latLng != null)
            query = URL_BASE +
                    latLng.latitude +
                    "," +
                    latLng.longitude +
                    "," +
                    (latLng.latitude + 0.00000005) +
                    "," +
                    (latLng.longitude + 0.00000005);
        else
            query = URL_BASE_BY_REF + getRefCatastral();
        URL url = new URL(query);
        Log.d(TAG, "Peticion a " + url);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
        con.setRequestMethod("GET");
        try {
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder xmlString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                xmlString.append(line);
            }
            reader.close();
            return xmlString.toString();
        } finally {
            // Also after a read or server error.
            con.disconnect();
        }
    }

    private String getFeatureMainInfo() throws IOException, JSONException {
        // getString throws JSONException when any of the four keys is absent, which ends the task
        // with a null result.
        String provincia = this.query.getString("provincia"), municipio = this.query.getString("municipio")
                , via = this.query.getString("via"), portal = this.query.getString("numero");
        String query = URL_BASE_BUSQUEDA+
                "&CodigoProvincia=" + provincia +
                "&CodigoMunicipio="+ municipio +
                "&CodigoVia="+via+
                "&Numero="+portal;
        URL url = new URL(query);
        Log.d(TAG, "Peticion a " + url);
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
        con.setRequestMethod("GET");
        try {
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder xmlString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                xmlString.append(line);
            }
            reader.close();
            return xmlString.toString();
        } finally {
            // Also after a read or server error.
            con.disconnect();
        }
    }

    private String xmlMaintoRefCatastral(String xml){
        Document doc = Jsoup.parse(xml);

        // The reference is the texts of the first pc1, pc2, car, cc1 and cc2 elements, joined in
        // that order. A missing element makes first() null and the call throw.
        return doc.select("pc1").first().text()+
                doc.select("pc2").first().text()+
                doc.select("car").first().text()+
                doc.select("cc1").first().text()+
                doc.select("cc2").first().text();
    }
    /**
     * Receives the parcel on the UI thread, or null when any step failed.
     */
    public interface Listener{
        void onParcelaCatastral(GeoJsonFeature geoJsonFeature);
    }
}
