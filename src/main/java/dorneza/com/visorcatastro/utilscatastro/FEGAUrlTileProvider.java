/*
 * Supplies orthophoto map tiles by fetching JPEG images from a WMTS GetTile service that uses the
 * EPSG:3857 tile matrix set. getTileUrl places the zoom, column and row in the request, and
 * getTile downloads the bytes into a Tile sized by the constructor.
 */
package dorneza.com.visorcatastro.utilscatastro;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FEGAUrlTileProvider implements TileProvider {

    private static final String TAG = "FEGAURLTILEPROVIDER";
    private int width, height;

    public FEGAUrlTileProvider(int width, int height){
        this.width = width;
        this.height = height;
    }

    public URL getTileUrl(int tileX, int tileY, int zoom) {
        // Tile coordinates go in unchanged: zoom 5, column 15, row 12 give
        // TileMatrix=5&TileCol=15&TileRow=12.
        String query = "https://www.ign.es/wmts/pnoa-ma?layer=OI.OrthoimageCoverage&tilematrixset=EPSG:3857&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image/jpeg&TileMatrix="+zoom+"&TileCol="+tileX+"&TileRow="+tileY;
        String query2 = "&TileMatrix="+zoom+"&TileCol="+tileX+"&TileRow="+tileY;
        Log.d(TAG, "https://sigpac.mapa.es/SDG/wmts/wmtsservice.aspx?layer=ORTOFOTOS&style=default&tilematrixset=EPSG3857&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fjpeg"+query2);
        // Stays null if the string is not a valid URL.
        URL url = null;
        try {
            url = new URL(query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public Tile getTile(int tileX, int tileY, int zoom) {
        URL url = getTileUrl(tileX, tileY, zoom);
        // Left null on any IOException, so null is returned for that tile.
        Tile tile = null;
        HttpsURLConnection con = null;
        try {
            con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
            con.setRequestMethod("GET");
            InputStream is = con.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The stream is copied 4096 bytes at a time until read returns -1.
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The bytes are passed as they arrived, still undecoded JPEG.
            tile = new Tile(width, height, baos.toByteArray());
        } catch (IOException e) {

        } finally {
            // Releases the stream and the connection, whether the tile came or not.
            if (con != null) {
                con.disconnect();
            }
        }
        return tile;
    }
}
