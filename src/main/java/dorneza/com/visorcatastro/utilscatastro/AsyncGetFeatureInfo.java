/*
 * Fetches cadastral property data on a background thread and hands the result to a Listener.
 * doInBackground runs in one of two modes: with refsCatastrales set, it queries the Consulta_DNPRC
 * service for each reference, converts the XML to JSON and enriches it with the unit table scraped
 * from the additional HTML page; otherwise it queries the single reference in params[0] and, if
 * that yields exactly one property, switches to the first mode for it. Progress is published per
 * reference as (total, index) and reordered in onProgressUpdate, and onPostExecute delivers a
 * non-null result on the main thread. The result carries either "completeFeatures" or
 * "simpleFeatures".
 */
package dorneza.com.visorcatastro.utilscatastro;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AsyncGetFeatureInfo extends AsyncTask<String, Integer, JSONObject> {

    /**
     * The reference is appended unencoded at the very end, with Provincia and Municipio left
     * empty.
     */
    public static final String URL_BASE_MAIN = "https://ovc.catastro.meh.es/ovcservweb/OVCSWLocalizacionRC/OVCCallejero.asmx/Consulta_DNPRC?Provincia=&Municipio=&RC=";
    public static final String URL_BASE_ADITIONAL = "https://www1.sedecatastro.gob.es/CYCBienInmueble/OVCConCiud.aspx?";

    private static final String TAG = "ASYNCGETINFO";

    /**
     * Both callbacks run on the main thread, from onPostExecute and onProgressUpdate.
     */
    public interface Listener {
        void onFeatureFetched(JSONObject feature);
        void onFeaturesProgress(Integer loaded, Integer total);
    }

    private Listener listener;
    /**
     * A non-empty list selects the complete mode of doInBackground; doInBackground also sets it
     * itself in the single-match case.
     */
    private List<String> refsCatastrales;
    /**
     * Maps class codes read from the XML to display names; built lazily by getClases.
     */
    private HashMap<String, String> clases;

    public HashMap<String, String> getClases() {
        // The nested getClases() calls run after clases is assigned, so they return the new map
        // instead of recursing again.
        if (clases == null) {
            clases = new HashMap<>();
            getClases().put("UR", "URBANO");
            getClases().put("RU", "RÚSTICO");
        }
        return clases;
    }

    public void setClases(HashMap<String, String> clases) {
        this.clases = clases;
    }

    public List<String> getRefsCatastrales() {
        return refsCatastrales;
    }

    public void setRefsCatastrales(List<String> refsCatastrales) {
        this.refsCatastrales = refsCatastrales;
    }

    public AsyncGetFeatureInfo(Listener listener){
        this.listener = listener;
    }

    /**
     * Result shapes: {"completeFeatures":[...]} when refsCatastrales is non-empty,
     * {"simpleFeatures":[...]} when the lookup of params[0] finds zero or several properties, and
     * null only if reading the reference back from the single match throws JSONException.
     */
    @Override
    protected JSONObject doInBackground(String... params) {

        JSONObject completeFeature = null;

        if (refsCatastrales != null && !refsCatastrales.isEmpty()) {
            // PETICION DE DATOS COMPLETOS
            JSONArray completeFeatures = new JSONArray();
            // i is 1-based and published before each fetch, so three references report (3,1),
            // (3,2), (3,3).
            int i = 1;
            for(String refCatastral : refsCatastrales) {
                try {
                    publishProgress(refsCatastrales.size(), i);
                    // Any failure fetching or parsing this reference drops it from
                    // completeFeatures and moves on; i still advances so progress stays aligned
                    // with the list.
                    String xmlMain = getFeatureMainInfo(refCatastral);
                    JSONObject mainJson = new JSONObject();
                    xmlMaintoJson(xmlMain, mainJson);
                    // Overwrites the reference parsed from the XML with the one requested, so the
                    // output matches the input list.
                    mainJson.put("referenciaCatastral", refCatastral);

                    // Needs cp, cmc and referenciaCatastral already in mainJson; if the extra page
                    // fails, the feature is still kept, just without unidades and
                    // urlImagenParcela.
                    try {
                        fetchFeatureAditionalInfo(mainJson);
                    } catch (Exception e) {
                        Log.d(TAG, "No se han podido obtener las unidades constructivas");
                    }
                    completeFeatures.put(mainJson);

                } catch (Exception e) {
                    Log.e(TAG, "Error al obtener feature", e);
                }
                i++;
            }
            completeFeature = new JSONObject();

            try {
                completeFeature.put("completeFeatures", completeFeatures);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // PETICION DE DATOS SIMPLES
            JSONArray simpleFeatures = new JSONArray();
            // A failed request or parse leaves simpleFeatures empty, giving an empty
            // "simpleFeatures" list rather than null.
            try {
                xmlMaintoFeaturesList(getFeatureMainInfo(params[0]), simpleFeatures);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exactly one match: its reference is stored in refsCatastrales and doInBackground is
            // re-entered without params; the list is now non-empty, so it takes the complete
            // branch and its result is returned unchanged. refsCatastrales stays set on this task
            // afterwards.
            if (simpleFeatures.length() == 1) {
                // Si solo hay un elemento, se realiza la peticion a la función de obtener datos completos
                refsCatastrales = new ArrayList<String>();
                try {
                    refsCatastrales.add(simpleFeatures.getJSONObject(0).getString("referenciaCatastral"));
                    completeFeature = doInBackground();
                } catch (JSONException e) {
                    e.printStackTrace();
                    completeFeature = null;
                }
            } else {
                // Zero or several matches are returned as the simple list without further
                // requests.
                completeFeature = new JSONObject();
                try {
                    completeFeature.put("simpleFeatures", simpleFeatures);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return completeFeature;
    }

    /**
     * Builds one entry per property from rcdnp elements, or from bi elements only when no rcdnp
     * exists. The reference is the text of pc1, pc2, car, cc1 and cc2 joined in that order;
     * missing es, pt or pu become "-". Each of pc1 to cc2 must exist, since first() gives null for
     * an absent tag and the call then throws.
     */
    private void xmlMaintoFeaturesList(String xmlMain, JSONArray simpleFeatures) throws JSONException {
        Document xmlFeature = Jsoup.parse(xmlMain);

        if (xmlFeature.select("rcdnp").size() > 0) {
            for(Element rcdnp : xmlFeature.select("rcdnp")) {
                JSONObject attr = new JSONObject();
                attr.put("referenciaCatastral", rcdnp.select("pc1").first().text() + rcdnp.select("pc2").first().text() + rcdnp.select("car").first().text() + rcdnp.select("cc1").first().text() + rcdnp.select("cc2").first().text());
                if (rcdnp.select("es").size() > 0) {
                    attr.put("escalera",rcdnp.select("es").first().text());
                } else {
                    attr.put("escalera","-");
                }
                if (rcdnp.select("pt").size() > 0) {
                    attr.put("planta",rcdnp.select("pt").first().text());
                } else {
                    attr.put("planta","-");
                }
                if (rcdnp.select("pu").size() > 0) {
                    attr.put("puerta",rcdnp.select("pu").first().text());
                } else {
                    attr.put("puerta","-");
                }

                simpleFeatures.put(attr);
            }
        } else if (xmlFeature.select("bi").size() > 0) {
            for(Element bi : xmlFeature.select("bi")) {
                JSONObject attr = new JSONObject();
                attr.put("referenciaCatastral", bi.select("pc1").first().text() + bi.select("pc2").first().text() + bi.select("car").first().text() + bi.select("cc1").first().text() + bi.select("cc2").first().text());

                if (bi.select("es").size() > 0) {
                    attr.put("escalera",bi.select("es").first().text());
                } else {
                    attr.put("escalera","-");
                }
                if (bi.select("pt").size() > 0) {
                    attr.put("planta",bi.select("pt").first().text());
                } else {
                    attr.put("planta","-");
                }
                if (bi.select("pu").size() > 0) {
                    attr.put("puerta",bi.select("pu").first().text());
                } else {
                    attr.put("puerta","-");
                }

                simpleFeatures.put(attr);
            }
        }
    }

    /**
     * When cudnp is above 1, returns the joined reference of every rcdnp and leaves mainJson
     * untouched; otherwise fills mainJson through xmlMaintoJson and returns an empty list. cudnp
     * must be present and numeric or this throws.
     */
    private List<String> xmlMaintoRefList(String xmlMain, JSONObject mainJson) throws JSONException {
        List<String> refsCatastrales = new ArrayList<String>();
        Document xmlFeature = Jsoup.parse(xmlMain);

        int num_ueBi = Integer.parseInt(xmlFeature.select("cudnp").first().text());
        if (num_ueBi > 1) {
            for(Element rcdnp : xmlFeature.select("rcdnp")) {
                refsCatastrales.add(rcdnp.select("pc1").first().text() + rcdnp.select("pc2").first().text() + rcdnp.select("car").first().text() + rcdnp.select("cc1").first().text() + rcdnp.select("cc2").first().text());
            }
        } else {
            xmlMaintoJson(xmlMain, mainJson);
        }
        return refsCatastrales;
    }

    /**
     * Adds to ue a "unidades" array with one object per data row of the tblLocales table, plus a
     * parcel image URL built from the same cp, cmc and reference.
     */
    private void fetchFeatureAditionalInfo(JSONObject ue) throws JSONException, IOException {

        String stringAditionalInfoUe = getFeatureAditionalInfo(ue);

        Document aditionalInfo = Jsoup.parse(stringAditionalInfoUe);
        Elements rowsTable = aditionalInfo.select("#ctl00_Contenido_tblLocales tr");

        JSONArray ues = new JSONArray();

        for(Element rowTable : rowsTable) {

            // Header rows have no td cells and are skipped; each data row needs at least seven
            // cells or get(i) throws.
            if (rowTable.select("td").size() > 0) {

                JSONObject ubi = new JSONObject();
                ubi.put("uso", rowTable.select("td").get(0).text());
                ubi.put("escalera", rowTable.select("td").get(1).text());
                ubi.put("planta", rowTable.select("td").get(2).text());
                ubi.put("puerta", rowTable.select("td").get(3).text());
                ubi.put("superficie", rowTable.select("td").get(4).text());
                ubi.put("tipoReforma", rowTable.select("td").get(5).text());
                ubi.put("fechaReforma", rowTable.select("td").get(6).text());

                ues.put(ubi);
            }
        }

        // Both keys are put only after the whole table parsed, so any earlier failure leaves ue
        // without either.
        String url_parcela = "https://www1.sedecatastro.gob.es/Cartografia/GeneraGraficoParcela.aspx?AnchoPixels=120&AltoPixels=120&del="+ue.getString("cp")+"&mun="+ue.getString("cmc")+"&refcat="+ue.getString("referenciaCatastral");
        ue.put("urlImagenParcela", url_parcela);
        ue.put("unidades", ues);
    }

    private String getFeatureAditionalInfo(JSONObject ue) throws JSONException, IOException {
        String stringUrlInfoBi = URL_BASE_ADITIONAL + "del="+ue.getString("cp")+"&mun="+ue.getString("cmc")+"&RefC="+ue.getString("referenciaCatastral");
        URL urlInfoBi = new URL(stringUrlInfoBi);

        Log.d(TAG, "Peticion a " + urlInfoBi);
        // The socket factory from the context returned by DatosServiceHandler.getSecureContext()
        // replaces the default one for this connection.
        HttpsURLConnection con_feat = (HttpsURLConnection) urlInfoBi.openConnection();
        con_feat.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
        con_feat.setRequestMethod("GET");

        try {
            InputStream in_feat = con_feat.getInputStream();
            BufferedReader reader_feat = new BufferedReader(new InputStreamReader(in_feat));
            StringBuilder stringBuilder_feat = new StringBuilder();
            String line_feat = null;
            // readLine drops line breaks, so the page comes back as one string; Jsoup parsing does
            // not need them.
            while ((line_feat = reader_feat.readLine()) != null) {
                stringBuilder_feat.append(line_feat);
            }

            reader_feat.close();

            return stringBuilder_feat.toString();
        } finally {
            // Also after a read or server error.
            con_feat.disconnect();
        }
    }

    /**
     * Copies fields from the main XML into mainJson: direccion, cp, cmc, clase and the reference
     * must be present, while usoppal, superficie and anno are added only when found.
     */
    private void xmlMaintoJson(String xmlMain, JSONObject mainJson) throws JSONException {

        Document xmlFeature = Jsoup.parse(xmlMain);

        mainJson.put("direccion", xmlFeature.select("bi ldt").first().text());

        if (xmlFeature.select("bi debi luso").size() > 0) {
            mainJson.put("usoppal", xmlFeature.select("bi debi luso").first().text());
        }
        // A surface of "0", or none under debi, falls back to the first lspr spr dspr ssp value;
        // if that is absent too, no superficie key is set.
        if (xmlFeature.select("bi debi sfc").size() > 0 && !"0".equals(xmlFeature.select("bi debi sfc").first().text())) {
            mainJson.put("superficie", xmlFeature.select("bi debi sfc").first().text());
        } else {
            if (xmlFeature.select("lspr spr dspr ssp").size() > 0) {
                mainJson.put("superficie", xmlFeature.select("lspr spr dspr ssp").first().text());
            }
        }
        if (xmlFeature.select("bi debi ant").size() > 0) {
            mainJson.put("anno", xmlFeature.select("bi debi ant").first().text());
        }

        mainJson.put("cp", xmlFeature.select("bi dt loine cp").first().text());
        mainJson.put("cmc", xmlFeature.select("bi dt cmc").first().text());

        String clase = xmlFeature.select("bi cn").first().text();
        // UR and RU become URBANO and RÚSTICO; any other code is stored unchanged.
        if (getClases().containsKey(clase)) {
            clase = getClases().get(clase);
        }
        mainJson.put("clase", clase);

        // Unlike the list parser, this takes the first pc1 to cc2 anywhere in the document.
        mainJson.put("referenciaCatastral", xmlFeature.select("pc1").first().text() + xmlFeature.select("pc2").first().text() + xmlFeature.select("car").first().text() + xmlFeature.select("cc1").first().text() + xmlFeature.select("cc2").first().text());
    }

    /**
     * Returns the raw Consulta_DNPRC response body for the reference.
     */
    private String getFeatureMainInfo(String referenciaCatastral) throws IOException {
        String url = URL_BASE_MAIN + referenciaCatastral;
        URL objetourl = new URL(url);

        Log.d(TAG, "Peticion a " + objetourl);
        HttpsURLConnection con = (HttpsURLConnection) objetourl.openConnection();
        con.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
        con.setRequestMethod("GET");
        con.setRequestProperty("User-Agent", "Chrome/108.0.0.0");
        con.setRequestProperty("Host", "ovc.catastro.meh.es");

        // getResponseCode sends the request and waits for the status; for an error status
        // getInputStream below throws an IOException.
        Log.d(TAG, "StatusCode: " + con.getResponseCode());

        try {
            InputStream in = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            reader.close();

            return stringBuilder.toString();
        } finally {
            // Also after a read or server error.
            con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(JSONObject feature) {
        super.onPostExecute(feature);

        // A null result only comes from the single-match JSONException path, and the listener is
        // not told in that case.
        if (feature != null) {
            listener.onFeatureFetched(feature);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Values arrive as (total, loaded) from publishProgress and are swapped here: (3, 1)
        // becomes onFeaturesProgress(1, 3).
        listener.onFeaturesProgress(values[1], values[0]);
    }
}
