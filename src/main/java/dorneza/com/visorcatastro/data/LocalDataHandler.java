/*
 * Reads JSON bundled as raw resources. getJsonFromFile turns a resource into a String, and
 * getCultivosAsList parses the crops file into a sorted list of names.
 */
package dorneza.com.visorcatastro.data;

import dorneza.com.visorcatastro.R;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataHandler {

    /**
     * Expects a top-level object whose values are objects with a "nombre" string; the outer keys
     * are discarded.
     */
    public static List getCultivosAsList(Context c) throws JSONException, IOException {
        String jsonString = getJsonFromFile(c,R.raw.cultivos);
        JSONObject jsonBody = new JSONObject(jsonString);
        List cultivos = new ArrayList();
        Iterator<String> keys = jsonBody.keys();
        while( keys.hasNext() ) {
            String key = keys.next();
            JSONObject cultivoJson = jsonBody.getJSONObject(key);
            // Throws JSONException when an entry is not an object or lacks "nombre", so one bad
            // entry fails the whole list.
            cultivos.add(cultivoJson.getString("nombre"));
        }
        // Natural String order, which is case-sensitive, so the file's key order does not matter.
        Collections.sort(cultivos);
        return cultivos;
    }

    /**
     * Decodes the whole resource as UTF-8 in 1024-character chunks; the stream is closed in
     * finally even when reading throws.
     */
    public static String getJsonFromFile(Context c, int file_id) throws IOException {
        InputStream inputStream = c.getResources().openRawResource(file_id);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return writer.toString();
    }
}
